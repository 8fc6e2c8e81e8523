package melnenix.Database.room.Dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import melnenix.Database.room.Entities.QSServer;

/** Test servers, keyed by the back end's id: storing a server again replaces it. */
@Dao
public interface QSServerDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertOrReplace(QSServer server);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insertOrReplace(List<QSServer> servers);

    @Query("SELECT * FROM QSServer ORDER BY id ASC")
    List<QSServer> getAllServers();

    /** The server of this id (QSCycle.serverId); null when there is none. */
    @Query("SELECT * FROM QSServer WHERE id = :id")
    QSServer getServer(int id);

    @Query("SELECT * FROM QSServer WHERE id = :id")
    QSServer getServerById(long id);

    @Query("DELETE FROM QSServer")
    int deleteAllServers();
}
