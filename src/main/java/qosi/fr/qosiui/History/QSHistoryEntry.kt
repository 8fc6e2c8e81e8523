/*
 * Holds one history row: the cycle, its date, score, download and upload bitrates, network family
 * and location.
 */
package qosi.fr.qosiui.History

import android.location.Location

import java.util.Date

import melnenix.Database.room.Entities.QSCycle
import melnenix.TestModule.Model.QSBitrate
import melnenix.TestModule.Model.QSNetworkFamily

data class QSHistoryEntry(var cycle: QSCycle, var date : Date, var score : Int = 0, var dl : QSBitrate, var ul : QSBitrate, var techno : QSNetworkFamily, var location : Location)
{
    /**
     * Builds an entry from the other six values with score set to 0.
     */
    constructor(cycle: QSCycle, date : Date, dl : QSBitrate, ul : QSBitrate, techno : QSNetworkFamily, location : Location) : this(cycle, date, 0, dl, ul, techno, location)
    {

    }
}
