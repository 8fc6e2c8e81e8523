package melnenix.Database.room.Dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import melnenix.Database.room.Entities.QSScenario;
import melnenix.TestModule.Model.QSScenarioType;

/**
 * Scenarios. Lookups by objectId (the back end's id, which QSCycle.scenarioId holds) return the
 * newest row of that objectId. Lists are in insertion order. Deleting a scenario deletes its
 * actions, their configurations, its timeout groups and its configuration (cascade).
 */
@Dao
public interface QSScenarioDao {

    /** Returns the row id (QSScenario.id) to give to the scenario's children. */
    @Insert
    long insert(QSScenario scenario);

    @Update
    int update(QSScenario scenario);

    @Query("SELECT * FROM QSScenario ORDER BY id ASC")
    List<QSScenario> getAllScenarios();

    @Query("SELECT * FROM QSScenario WHERE active = 1 ORDER BY id ASC")
    List<QSScenario> getActiveScenarios();

    @Query("SELECT * FROM QSScenario WHERE type = :type ORDER BY id ASC")
    List<QSScenario> getScenariosByType(QSScenarioType type);

    @Query("SELECT * FROM QSScenario WHERE type = :type AND active = 1 ORDER BY id ASC")
    List<QSScenario> getActiveScenariosByType(QSScenarioType type);

    /** The scenario of this objectId (QSCycle.scenarioId); null when there is none. */
    @Query("SELECT * FROM QSScenario WHERE objectId = :objectId ORDER BY id DESC LIMIT 1")
    QSScenario getScenario(int objectId);

    /** The scenario of this objectId; null when there is none. */
    @Query("SELECT * FROM QSScenario WHERE objectId = :objectId ORDER BY id DESC LIMIT 1")
    QSScenario getScenarioFromObjectId(long objectId);

    /** The scenario of this row id; null when there is none. */
    @Query("SELECT * FROM QSScenario WHERE id = :id")
    QSScenario getScenarioFromId(long id);

    /** Marks every scenario inactive; returns their number. */
    @Query("UPDATE QSScenario SET active = 0")
    int desactiveAllScenarios();

    /** Deletes the scenario of this objectId and, by cascade, everything that belongs to it. */
    @Query("DELETE FROM QSScenario WHERE objectId = :objectId")
    int deleteScenarioFromObjectId(long objectId);

    /** Deletes every scenario and, by cascade, everything that belongs to them. */
    @Query("DELETE FROM QSScenario")
    int deleteAllScenarios();
}
