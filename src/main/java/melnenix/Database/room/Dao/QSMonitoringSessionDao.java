package melnenix.Database.room.Dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import melnenix.Database.room.Entities.QSMonitoringSession;

/** Monitoring sessions; insert returns the local session id. */
@Dao
public interface QSMonitoringSessionDao {

    @Insert
    long insert(QSMonitoringSession session);

    @Update
    int update(QSMonitoringSession session);

    @Query("SELECT * FROM qs_monitoring_session WHERE id = :id")
    QSMonitoringSession getMonitoringCycle(long id);

    /** Sessions not uploaded yet, oldest first. */
    @Query("SELECT * FROM qs_monitoring_session WHERE sent = 0 ORDER BY id ASC")
    List<QSMonitoringSession> getMonitoringCyclesToSend();

    /** All sessions, oldest first. */
    @Query("SELECT * FROM qs_monitoring_session ORDER BY id ASC")
    List<QSMonitoringSession> getAllMonitoringSessions();
}
