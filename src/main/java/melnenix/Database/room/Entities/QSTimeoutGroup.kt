package melnenix.Database.room.Entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import java.io.Serializable
import java.util.Date

/**
 * A time budget shared by `length` consecutive actions of a scenario, starting at action index
 * `from`: once `timeout` seconds have passed since [startDate], the runner skips the actions of
 * the group that remain. Rows go with their scenario (cascade).
 * Table and columns are those of the checked-in QSTimeoutGroupDao_Impl.
 */
@Entity(
    tableName = "QSTimeoutGroup",
    foreignKeys = [ForeignKey(
        entity = QSScenario::class,
        parentColumns = ["id"],
        childColumns = ["id_scenario"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("id_scenario")]
)
class QSTimeoutGroup : Serializable {

    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    /** Index of the first action of the group. */
    var from: Int = 0

    /** Number of actions in the group. */
    var length: Int = 0

    /** Budget of the group in seconds. */
    var timeout: Int = 0

    /** Row id of the scenario (QSScenario.id). */
    @ColumnInfo(name = "id_scenario")
    var idScenario: Long = 0

    /** When the runner reached the first action of the group; not stored. */
    @Ignore
    var startDate: Date? = null

    /** True once [timeout] seconds have passed since [startDate]; false before the group started. */
    fun didTimeout(): Boolean {
        val start = startDate ?: return false
        return System.currentTimeMillis() >= start.time + timeout * 1000L
    }

    override fun toString(): String =
        "QSTimeoutGroup(id=$id, from=$from, length=$length, timeout=$timeout, idScenario=$idScenario)"
}
