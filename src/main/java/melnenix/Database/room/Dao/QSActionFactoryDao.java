package melnenix.Database.room.Dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import melnenix.Database.room.Entities.QSActionFactory;

/** Actions of the scenarios; their order in a scenario is the insertion order. */
@Dao
public interface QSActionFactoryDao {

    /** Returns the row id (QSActionFactory.id) to give to its configurations. */
    @Insert
    long insert(QSActionFactory actionFactory);

    @Update
    int update(QSActionFactory actionFactory);

    /** The actions of the scenario (QSScenario.id), in scenario order. */
    @Query("SELECT * FROM QSActionFactory WHERE idScenario = :scenarioId ORDER BY id ASC")
    List<QSActionFactory> getAllQSActionFactoriesFromScenarioId(long scenarioId);
}
