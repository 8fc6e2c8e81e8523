package melnenix.Database.room.Dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import melnenix.Database.room.Entities.QSScenarioConfiguration;

/** The configuration of each scenario (table qstScenarioconfiguration). */
@Dao
public interface QSScenarioConfigurationDao {

    @Insert
    long insert(QSScenarioConfiguration configuration);

    @Update
    int update(QSScenarioConfiguration configuration);

    /** The configuration of the scenario (QSScenario.id), the newest if several; null when none. */
    @Query("SELECT * FROM qstScenarioconfiguration WHERE idScenario = :scenarioId ORDER BY id DESC LIMIT 1")
    QSScenarioConfiguration getQSScenarioConfigurationFromScenarioId(long scenarioId);
}
