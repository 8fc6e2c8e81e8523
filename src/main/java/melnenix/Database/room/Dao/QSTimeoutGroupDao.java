package melnenix.Database.room.Dao;

import java.util.List;

import melnenix.Database.room.Entities.QSTimeoutGroup;

/**
 * Timeout groups of the scenarios. Not processed by Room: the checked-in QSTimeoutGroupDao_Impl
 * implements it and QSDatabase.qsTimeoutGroupDao() hands that class out.
 */
public interface QSTimeoutGroupDao {

    long insert(QSTimeoutGroup model);

    int update(QSTimeoutGroup model);

    int deleteQSTimeoutGroupWithId(long id);

    /** The groups of the scenario (QSScenario.id), in insertion order. */
    List<QSTimeoutGroup> getAllQSTimeoutGroupFromScenarioId(long idScenario);
}
