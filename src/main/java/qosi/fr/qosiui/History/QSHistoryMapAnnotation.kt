/*
 * Holds a map marker's network family, location and optional title.
 */
package qosi.fr.qosiui.History

import android.location.Location

import melnenix.TestModule.Model.QSNetworkFamily

data class QSHistoryMapAnnotation(var family : QSNetworkFamily, var location: Location, var title : String?)
{
    /**
     * These placeholders are replaced at once by the entry's location, family and download bitrate
     * text as title.
     */
    constructor(entry : QSHistoryEntry) : this(QSNetworkFamily.unknownFamily, Location(""), null)
    {
        this.location = entry.location
        this.title = entry.dl.toString()
        this.family = entry.techno
    }
}
