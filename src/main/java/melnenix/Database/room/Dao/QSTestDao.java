package melnenix.Database.room.Dao;

import java.util.List;

import melnenix.Database.room.Entities.QSTest;

/**
 * Tests of the cycles. Not processed by Room: the checked-in QSTestDao_Impl implements it and
 * QSDatabase.qsTestDao() hands that class out. The int overloads take QSCycle.id, an Int.
 */
public interface QSTestDao {

    long insert(QSTest qsTest);

    int update(QSTest qsTest);

    /** Deletes the tests of the cycle that never started (startDate NULL); returns their number. */
    int purge(long idCycle);

    int deleteQSTest(Long qsId);

    /** The tests of the cycle, latest start first (unstarted ones last). */
    List<QSTest> getAllTestsFromIdCycle(long idCycle);

    default int purge(int idCycle) {
        return purge((long) idCycle);
    }

    default List<QSTest> getAllTestsFromIdCycle(int idCycle) {
        return getAllTestsFromIdCycle((long) idCycle);
    }
}
