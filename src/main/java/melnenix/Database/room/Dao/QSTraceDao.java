package melnenix.Database.room.Dao;

import java.util.List;

import melnenix.Database.room.Entities.QSTrace;

/**
 * Traces of the tests. Not processed by Room: the checked-in QSTraceDao_Impl implements it and
 * QSDatabase.qsTraceDao() hands that class out.
 */
public interface QSTraceDao {

    long insert(QSTrace qsTrace);

    int update(QSTrace qsTrace);

    /** The traces of the test, oldest first. */
    List<QSTrace> getAllTracesFromIdTest(long id);
}
