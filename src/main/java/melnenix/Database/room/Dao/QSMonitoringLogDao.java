package melnenix.Database.room.Dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import melnenix.Database.room.Entities.QSMonitoringLog;

/**
 * Monitoring logs of the sessions. An upload sends the logs not sent yet and marks them sent,
 * except the last one, kept unsent on purpose as the base of the next traffic deltas: so the
 * "logs of a session" that the uploads read are its unsent logs, in the order they were taken.
 */
@Dao
public interface QSMonitoringLogDao {

    @Insert
    long insert(QSMonitoringLog log);

    @Update
    int update(QSMonitoringLog log);

    /** The unsent logs of the session, in the order they were taken. */
    @Query("SELECT * FROM qs_monitoring_log WHERE idMonitoringSession = :id AND (sent IS NULL OR sent = 0) ORDER BY id ASC")
    List<QSMonitoringLog> getAllMonitoringLogsFromIdMonitoringSession(long id);

    /** Same, for an Int session id (QSMonitoringSession.id). */
    default List<QSMonitoringLog> getAllMonitoringLogsFromIdMonitoringSession(int id) {
        return getAllMonitoringLogsFromIdMonitoringSession((long) id);
    }

    /** Every log of the session, sent or not, in the order they were taken. */
    @Query("SELECT * FROM qs_monitoring_log WHERE idMonitoringSession = :id ORDER BY id ASC")
    List<QSMonitoringLog> getMonitoringLogsOfSession(long id);

    /** Number of unsent logs of the session (an upload starts once it exceeds the batch size). */
    @Query("SELECT COUNT(*) FROM qs_monitoring_log WHERE idMonitoringSession = :sessionId AND (sent IS NULL OR sent = 0)")
    int getBddSize(long sessionId);
}
