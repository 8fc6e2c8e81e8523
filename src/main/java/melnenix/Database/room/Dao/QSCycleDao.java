package melnenix.Database.room.Dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import melnenix.Database.room.Entities.QSCycle;

/**
 * Cycles (one run of a scenario). A cycle is <b>complete</b> when it has at least one test and
 * every one of its tests has started and ended (startDate and endDate set): the tracer stores a
 * test before running it, so a run that was stopped, or a test that never finished, leaves a
 * test without one of the two dates. QSCycle.isComplete is not stored, so the rule is in SQL.
 * Date orders sort on scriptDate, then on the row id for cycles of the same date.
 */
@Dao
public interface QSCycleDao {

    /** SQL condition on the row of QSCycle: the cycle is complete. */
    String COMPLETE = "EXISTS (SELECT 1 FROM QSTest t WHERE t.id_cycle = QSCycle.id)"
            + " AND NOT EXISTS (SELECT 1 FROM QSTest t WHERE t.id_cycle = QSCycle.id"
            + " AND (t.startDate IS NULL OR t.endDate IS NULL))";

    @Insert
    long insert(QSCycle cycle);

    @Update
    int update(QSCycle cycle);

    @Query("SELECT * FROM QSCycle WHERE id = :id")
    QSCycle getCycle(int id);

    @Query("DELETE FROM QSCycle WHERE id = :id")
    int deleteQSCycleWithId(int id);

    /** Cycles not uploaded yet, oldest first. */
    @Query("SELECT * FROM QSCycle WHERE sent = 0 ORDER BY id ASC")
    List<QSCycle> getAllCyclesToSend();

    @Query("SELECT * FROM QSCycle ORDER BY scriptDate ASC, id ASC")
    List<QSCycle> getCyclesSortedByDateAscending();

    @Query("SELECT * FROM QSCycle ORDER BY scriptDate DESC, id DESC")
    List<QSCycle> getCyclesSortedByDateDescending();

    @Query("SELECT * FROM QSCycle WHERE " + COMPLETE + " ORDER BY scriptDate ASC, id ASC")
    List<QSCycle> getCompleteCyclesSortedByDateAscending();

    @Query("SELECT * FROM QSCycle WHERE " + COMPLETE + " ORDER BY scriptDate DESC, id DESC")
    List<QSCycle> getCompleteCyclesSortedByDateDescending();

    /** As getCompleteCyclesSortedByDateAscending, observed (updated when cycles or tests change). */
    @Query("SELECT * FROM QSCycle WHERE " + COMPLETE + " ORDER BY scriptDate ASC, id ASC")
    LiveData<List<QSCycle>> getAllCompleteCyclesSortedByDateAscending();

    /** Number of complete cycles, observed (updated when cycles or tests change). */
    @Query("SELECT COUNT(*) FROM QSCycle WHERE " + COMPLETE)
    LiveData<Integer> getCompleteCycleNumber();

    /** Size of the history: the number of complete cycles (what getCompleteCycleNumber reports). */
    @Query("SELECT COUNT(*) FROM QSCycle WHERE " + COMPLETE)
    int getHistoryDataseSize();

    /** The latest cycle (latest scriptDate, then latest row), complete or not; null when there is none. */
    @Query("SELECT * FROM QSCycle ORDER BY scriptDate DESC, id DESC LIMIT 1")
    QSCycle getLastCycle();
}
