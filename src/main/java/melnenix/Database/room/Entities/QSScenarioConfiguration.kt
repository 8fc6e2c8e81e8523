/*
 * Room entity holding one launch and monitoring configuration for a scenario row. The launch mode
 * is persisted only as its raw string, which setLaunchMode writes and getLaunchMode parses back.
 * getKeyValues flattens the persisted fields into a fresh map whose keys depend on the launch mode
 * and on whether monitoring is enabled.
 */
package melnenix.Database.room.Entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import java.io.Serializable
import java.util.HashMap

import melnenix.TestModule.Model.QSLaunchMode

/**
 * Each row points at a QSScenario through idScenario, and deleting that scenario deletes its
 * configurations; idScenario is indexed for this foreign key.
 */
@Entity(
    tableName = "qstScenarioconfiguration",
    foreignKeys = [
        ForeignKey(
            entity = QSScenario::class,
            parentColumns = ["id"],
            childColumns = ["idScenario"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("idScenario")]
)
class QSScenarioConfiguration : Serializable {

    /* ** Attributes ** */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var name: String? = null

    var launchModeRaw: String? = null
    var autoLaunchNextDelay: Int? = null // Duration int
    var autoLaunchFirstDelay: Int? = null // Duration int
    /**
     * Defaults to 1 and, unlike loopDelay, is always put in the map for normal mode.
     */
    var loopCount: Int = 1
    var loopDelay: Int? = null // Duration int

    var monitoringEnabled: Boolean = false // Boolean
    var monitoringFrequency: Int? = null // Duration int
    var monitoringBatchSize: Int? = null // Int

    var askUserInput: Boolean = true // Boolean
    var clockMode: Boolean = false // Boolean

    var sendCycleOnFinish: Boolean = true // Boolean
    var keepTraces: Boolean = true // Boolean
    var reverseGeocoding: Boolean = true // Boolean
    var ipGeocoding: Boolean = true // Boolean

    var idScenario: Long? = 0

    var objectId: Int? = 0


    /* ** Methods ** */

    // Key Values
    fun setKeyValues(keyValues: HashMap<String, Any>?) {
        this.keyValues = keyValues
    }

    /**
     * Builds a new map on each call. For example, mode auto with autoLaunchFirstDelay 5,
     * autoLaunchNextDelay null and monitoring off gives askUserInput, launchMode,
     * autoLaunchFirstDelay, monitoringEnabled and the five flags, but no loop or monitoring-detail
     * keys.
     */
    fun getKeyValues(): HashMap<String, Any> {
        val keyValues: HashMap<String, Any> = HashMap(0)

        keyValues["askUserInput"] = askUserInput

        // getLaunchMode() returns null when launchModeRaw is null.
        if (getLaunchMode() != null) {
            this.launchModeRaw?.let {
                keyValues["launchMode"] = it
            }

            // Only auto and normal add mode-specific keys, and null optional values are left out
            // rather than stored.
            when (getLaunchMode()) {
                QSLaunchMode.auto -> {
                    this.autoLaunchFirstDelay?.let {
                        keyValues["autoLaunchFirstDelay"] = it
                    }
                    this.autoLaunchNextDelay?.let {
                        keyValues["autoLaunchNextDelay"] = it
                    }
                }
                QSLaunchMode.normal -> {
                    keyValues["loopCount"] = this.loopCount
                    this.loopDelay?.let {
                        keyValues["loopDelay"] = it
                    }
                }
                else -> {
                    /* nothing to do */
                }
            }
        }

        keyValues["monitoringEnabled"] = this.monitoringEnabled

        // Frequency and batch size are reported only when monitoring is on, even if they hold
        // values.
        if (this.monitoringEnabled) {
            this.monitoringFrequency?.let {
                keyValues["monitoringFrequency"] = it
            }
            this.monitoringBatchSize?.let {
                keyValues["monitoringBatchSize"] = it
            }
        }

        keyValues["clockMode"] = clockMode
        keyValues["sendCycleOnFinish"] = sendCycleOnFinish
        keyValues["keepTraces"] = keepTraces
        keyValues["reverseGeocoding"] = reverseGeocoding
        keyValues["ipGeocoding"] = ipGeocoding

        return keyValues
    }

    // LaunchMode
    @Ignore private var keyValues: HashMap<String, Any>? = null
    /**
     * Ignored by Room, so it is not persisted; launchModeRaw is the stored copy.
     */
    @Ignore private var launchMode: QSLaunchMode? = null

    /**
     * Passing null clears launchModeRaw. After that, getLaunchMode returns null and getKeyValues
     * omits launchMode and all loop and delay keys.
     */
    fun setLaunchMode(launchMode: QSLaunchMode?) {
        this.launchModeRaw = launchMode?.stringValue
        this.launchMode = launchMode
    }

    /**
     * Reparses launchModeRaw on every call instead of reading the cached launchMode field.
     */
    fun getLaunchMode(): QSLaunchMode? {
        // Returns null when launchModeRaw is null.
        return launchModeRaw?.let { QSLaunchMode.enumFromString(it) }
    }
}
