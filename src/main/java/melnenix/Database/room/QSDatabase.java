/*
 * Declares the Room database of the SDK: its twelve entity tables, the type converters that map
 * non-column types, and one DAO accessor per data area. Room implements the nine abstract
 * accessors in its generated subclass, while the three concrete ones build the checked-in
 * implementations lazily with double-checked locking, each caching its DAO in a volatile field.
 * All three lock on the database object itself, so they share one monitor. Instances come from
 * QSDatabaseHelper.getInstance, which caches a single built database until closeInstance clears
 * it.
 */
package melnenix.Database.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import melnenix.Database.room.Converters.ArrayConverter;
import melnenix.Database.room.Converters.BatteryPluggedSourceConverter;
import melnenix.Database.room.Converters.BatteryStatusConverter;
import melnenix.Database.room.Converters.DateConverter;
import melnenix.Database.room.Converters.DuplexModeConverter;
import melnenix.Database.room.Converters.ExtraConfigurationConverter;
import melnenix.Database.room.Converters.LocationTypeConverter;
import melnenix.Database.room.Converters.MonitoringLogTypeConverter;
import melnenix.Database.room.Converters.NRStateConverter;
import melnenix.Database.room.Converters.NetworkFamilyConverter;
import melnenix.Database.room.Converters.NetworkInfoStateConverter;
import melnenix.Database.room.Converters.NetworkTypeConverter;
import melnenix.Database.room.Converters.OverrideNetworkTypeConverter;
import melnenix.Database.room.Converters.QSActionTypeConverter;
import melnenix.Database.room.Converters.QSLocationConverter;
import melnenix.Database.room.Converters.QSSwitchableConverter;
import melnenix.Database.room.Converters.ScenarioTypeConverter;
import melnenix.Database.room.Converters.ServerUrlConverter;
import melnenix.Database.room.Converters.TestStatusConverter;
import melnenix.Database.room.Converters.WifiBandWidthConverter;
import melnenix.Database.room.Dao.QSActionConfigurationDao;
import melnenix.Database.room.Dao.QSActionFactoryDao;
import melnenix.Database.room.Dao.QSCycleDao;
import melnenix.Database.room.Dao.QSIncidentTicketDao;
import melnenix.Database.room.Dao.QSMonitoringLogDao;
import melnenix.Database.room.Dao.QSMonitoringSessionDao;
import melnenix.Database.room.Dao.QSScenarioConfigurationDao;
import melnenix.Database.room.Dao.QSScenarioDao;
import melnenix.Database.room.Dao.QSServerDao;
import melnenix.Database.room.Dao.QSTestDao;
import melnenix.Database.room.Dao.QSTestDao_Impl;
import melnenix.Database.room.Dao.QSTimeoutGroupDao;
import melnenix.Database.room.Dao.QSTimeoutGroupDao_Impl;
import melnenix.Database.room.Dao.QSTraceDao;
import melnenix.Database.room.Dao.QSTraceDao_Impl;
import melnenix.Database.room.Entities.QSActionConfiguration;
import melnenix.Database.room.Entities.QSActionFactory;
import melnenix.Database.room.Entities.QSCycle;
import melnenix.Database.room.Entities.QSIncidentTicket;
import melnenix.Database.room.Entities.QSMonitoringLog;
import melnenix.Database.room.Entities.QSMonitoringSession;
import melnenix.Database.room.Entities.QSScenario;
import melnenix.Database.room.Entities.QSScenarioConfiguration;
import melnenix.Database.room.Entities.QSServer;
import melnenix.Database.room.Entities.QSTest;
import melnenix.Database.room.Entities.QSTimeoutGroup;
import melnenix.Database.room.Entities.QSTrace;

/**
 * The SDK's database (one per app: QSDatabaseHelper.getInstance). Room generates it and the DAOs
 * of the abstract accessors. The tests, traces and timeout groups use the checked-in Room output
 * (QSTestDao_Impl, QSTraceDao_Impl, QSTimeoutGroupDao_Impl): their accessors are not abstract,
 * so Room generates no second copy, and each hands out one instance made on first use.
 */
@Database(
        entities = {
                QSCycle.class, QSTest.class, QSTrace.class, QSTimeoutGroup.class,
                QSScenario.class, QSServer.class, QSActionFactory.class, QSActionConfiguration.class,
                QSScenarioConfiguration.class, QSMonitoringSession.class, QSMonitoringLog.class,
                QSIncidentTicket.class},
        version = 1,
        exportSchema = false)
@TypeConverters({
        // Converters listed here apply to every entity and DAO of this database, so each
        // non-column field type of an entity needs its converter in this list; for example
        // QSTest.wifiBandwidth goes through WifiBandWidthConverter.
        DateConverter.class, TestStatusConverter.class, OverrideNetworkTypeConverter.class,
        QSSwitchableConverter.class, WifiBandWidthConverter.class, QSActionTypeConverter.class,
        NRStateConverter.class, QSLocationConverter.class, NetworkTypeConverter.class,
        NetworkFamilyConverter.class, NetworkInfoStateConverter.class,
        ArrayConverter.class, ServerUrlConverter.class,
        LocationTypeConverter.class, DuplexModeConverter.class, MonitoringLogTypeConverter.class,
        BatteryStatusConverter.class, BatteryPluggedSourceConverter.class, ScenarioTypeConverter.class,
        ExtraConfigurationConverter.class})
public abstract class QSDatabase extends RoomDatabase {

    /** File name of the database in the app's databases folder. */
    public static final String DATABASE_NAME = "qosi_framework.db";

    // Volatile so that the unlocked fast path in the accessors below sees a fully constructed DAO
    // published by another thread; each field stays null until its accessor's first call and is
    // never reassigned after that.
    private volatile QSTestDao testDao;
    private volatile QSTraceDao traceDao;
    private volatile QSTimeoutGroupDao timeoutGroupDao;

    // Room implements these in the subclass it generates for this database.
    public abstract QSCycleDao qsCycleDao();

    public abstract QSIncidentTicketDao qsIncidentTicketDao();

    public abstract QSMonitoringLogDao qsMonitoringLogDao();

    public abstract QSMonitoringSessionDao qsMonitoringSessionDao();

    public abstract QSScenarioDao qsScenarioDao();

    public abstract QSServerDao qsServerDao();

    public abstract QSActionFactoryDao qsActionFactoryDao();

    public abstract QSActionConfigurationDao qsActionConfigurationDao();

    public abstract QSScenarioConfigurationDao qsScenarioConfigurationDao();

    // The fast path reads the volatile field once into a local and takes the lock only when that
    // is null. With two threads racing on the first call, the first builds QSTestDao_Impl under
    // the lock, the second waits, then finds the field set and returns the same instance.
    public QSTestDao qsTestDao() {
        QSTestDao dao = testDao;
        if (dao == null) {
            synchronized (this) {
                // The second check under the lock stops a thread that was waiting here from
                // replacing the DAO another thread has just built.
                if (testDao == null) {
                    testDao = new QSTestDao_Impl(this);
                }
                dao = testDao;
            }
        }
        // Returning the local avoids a second volatile read once the DAO exists.
        return dao;
    }

    // Same pattern as qsTestDao and the same monitor, so a first call here can wait while another
    // accessor builds its DAO.
    public QSTraceDao qsTraceDao() {
        QSTraceDao dao = traceDao;
        if (dao == null) {
            synchronized (this) {
                if (traceDao == null) {
                    traceDao = new QSTraceDao_Impl(this);
                }
                dao = traceDao;
            }
        }
        return dao;
    }

    // Same lazy, locked build as the two accessors above, for QSTimeoutGroupDao_Impl.
    public QSTimeoutGroupDao qsTimeoutGroupDao() {
        QSTimeoutGroupDao dao = timeoutGroupDao;
        if (dao == null) {
            synchronized (this) {
                if (timeoutGroupDao == null) {
                    timeoutGroupDao = new QSTimeoutGroupDao_Impl(this);
                }
                dao = timeoutGroupDao;
            }
        }
        return dao;
    }
}
