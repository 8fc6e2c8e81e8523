package melnenix.Database.room.Dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import melnenix.Database.room.Entities.QSActionConfiguration;

/** Configurations of the actions (one per network family, and a default one). */
@Dao
public interface QSActionConfigurationDao {

    @Insert
    long insert(QSActionConfiguration configuration);

    @Update
    int update(QSActionConfiguration configuration);

    /** The configurations of the action (QSActionFactory.id), in insertion order. */
    @Query("SELECT * FROM QSActionConfiguration WHERE idActionFactory = :actionFactoryId ORDER BY id ASC")
    List<QSActionConfiguration> getAllQSActionConfigurationFromActionFactoryId(long actionFactoryId);
}
