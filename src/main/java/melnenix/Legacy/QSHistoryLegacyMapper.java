package melnenix.Legacy;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import melnenix.Database.room.Entities.QSCycle;
import melnenix.Database.room.Entities.QSScenario;
import melnenix.Database.room.Entities.QSSwitchable;
import melnenix.Database.room.Entities.QSTest;
import melnenix.Database.room.QSDatabase;
import melnenix.Database.room.QSDatabaseHelper;
import melnenix.QOSI;
import melnenix.TestModule.Model.QSActionType;
import melnenix.TestModule.Model.QSNetworkFamily;
import melnenix.TestModule.Model.QSScenarioType;
import melnenix.TestModule.Model.QSTestStatus;

/**
 * Carries the old version's history (entries read by {@link CycleHistoricBDD}) into the SDK
 * database, so that the history queries (QSDataCollector.getCycles, the complete-cycle counts)
 * list them as cycles:
 * <ul>
 * <li>each entry becomes a QSCycle: scriptDate = the entry's date, scenarioId = the back-end id
 * of a stored scenario of its kind (full test: FULLTEST, quick test: SPEEDTEST; the history only
 * lists cycles of the active scenarios, so the scenarios must have been downloaded first), the
 * carrier (or operator) as SIM provider, and sent = true (the old version already reported these
 * runs: they are not uploaded again);</li>
 * <li>each measurement becomes a finished QSTest of the cycle, one after the other from the
 * entry's date: DL → download, UL → uploadGenerated, LATENCY → latency, WEB → web, STREAM →
 * streaming; OK → ok, TO → timeout, EC → failed; duration → totalDuration (and start/end dates),
 * bytes → traffic; position, city, and the network family of the measurement (else of the entry);
 * an entry without measurements gets a download and an upload test of 1 s from its bitrates
 * (kbit/s), when it has them;</li>
 * <li>entries without a date or without any test, and entries already carried over (a cycle of
 * the same scenario and date exists), are skipped.</li>
 * </ul>
 * The old score is not carried over: the history computes its own from the tests.
 * All rows are written in one transaction, off the calling thread.
 */
public class QSHistoryLegacyMapper {

    private static final String TAG = "QSHistoryLegacyMapper";

    private final ArrayList<CycleHistoric> entries;
    private int migrated;
    private int skipped;

    public QSHistoryLegacyMapper(ArrayList<CycleHistoric> entries) {
        this.entries = entries != null ? entries : new ArrayList<>();
    }

    /**
     * Writes the entries as cycles with their tests. Does nothing when there are no entries.
     *
     * @throws QSLegacyMapperException when the SDK has no context (QOSI.init not called), no
     *                                 scenario is stored, or the database refuses the rows (then
     *                                 none is written)
     */
    public void migrateData() throws QSLegacyMapperException {
        migrated = 0;
        skipped = 0;
        if (entries.isEmpty()) return;
        Context context = context();
        if (context == null) throw new QSLegacyMapperException("no application context: QOSI.init first");
        QSDatabase db = QSDatabaseHelper.getInstance(context);
        // Room refuses the main thread: the work runs on a thread of its own and is awaited.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            worker.submit(() -> {
                write(db);
                return null;
            }).get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof QSLegacyMapperException) throw (QSLegacyMapperException) cause;
            throw new QSLegacyMapperException("old history not carried over: " + cause, cause);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new QSLegacyMapperException("old history migration interrupted", e);
        } finally {
            worker.shutdown();
        }
        Log.i(TAG, "old history carried over: " + migrated + " cycles, " + skipped + " entries skipped");
    }

    /**
     * Deletes the old database file (with its journal files) from the app's databases folder.
     *
     * @return true when a file was deleted, false when there was none (or no context)
     */
    public Boolean deleteDatabase(String name) {
        Context context = context();
        if (context == null || name == null) return Boolean.FALSE;
        File file = context.getDatabasePath(name);
        boolean existed = file.exists();
        boolean deleted = context.deleteDatabase(name);
        return existed && deleted && !file.exists();
    }

    // --------------------------------------------------------------------------------- mapping

    private static Context context() {
        Context context = QOSI.getApplicationContext();
        return context != null ? context : CycleHistoricBDD.lastContext;
    }

    private void write(QSDatabase db) throws QSLegacyMapperException {
        List<QSCycle> existing = db.qsCycleDao().getCyclesSortedByDateAscending();
        Set<String> known = new HashSet<>();
        for (QSCycle c : existing) known.add(key(c.getScenarioId(), c.getScriptDate()));
        QSScenario full = scenario(db, QSScenarioType.FULLTEST);
        QSScenario speed = scenario(db, QSScenarioType.SPEEDTEST);
        if (full == null && speed == null) {
            throw new QSLegacyMapperException("no scenario stored: download the scenarios before the migration");
        }
        db.runInTransaction(() -> {
            for (CycleHistoric entry : entries) {
                if (entry == null || entry.getTimestamp() <= 0) {
                    skipped++;
                    continue;
                }
                QSScenario scenario = isFull(entry) ? (full != null ? full : speed) : (speed != null ? speed : full);
                Date date = new Date(entry.getDate());
                List<QSTest> tests = tests(entry);
                if (tests.isEmpty() || !known.add(key(scenario.getObjectId(), date))) {
                    skipped++;
                    continue;
                }
                QSCycle cycle = cycle(entry, date, scenario);
                cycle.setId((int) db.qsCycleDao().insert(cycle));
                for (QSTest test : tests) {
                    test.setIdCycle((long) cycle.getId());
                    test.setId(db.qsTestDao().insert(test));
                }
                migrated++;
            }
        });
    }

    private static String key(Long scenarioId, Date date) {
        return scenarioId + "@" + (date != null ? date.getTime() : "");
    }

    /** The active scenario of the type, else the newest stored one of the type; null when none. */
    private static QSScenario scenario(QSDatabase db, QSScenarioType type) {
        List<QSScenario> list = db.qsScenarioDao().getActiveScenariosByType(type);
        if (!list.isEmpty()) return list.get(0);
        list = db.qsScenarioDao().getScenariosByType(type);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** A full test; without a stored kind, an entry with web or streaming measurements. */
    private static boolean isFull(CycleHistoric entry) {
        if (entry.getScenarioType() != null) return entry.getScenarioType() == CycleHistoric.ScenarioType.FULL;
        for (DetailHistoric d : entry.getDetails()) {
            if (d.getProtocol() == DetailHistoric.Protocol.WEB || d.getProtocol() == DetailHistoric.Protocol.STREAM) return true;
        }
        return false;
    }

    private static QSCycle cycle(CycleHistoric entry, Date date, QSScenario scenario) {
        QSCycle cycle = new QSCycle();
        cycle.setScriptDate(date);
        cycle.setScenarioId(scenario.getObjectId());
        String provider = notEmpty(entry.getCarrier()) ? entry.getCarrier() : entry.getOperator();
        cycle.setSimServiceProviderName(notEmpty(provider) ? provider : null);
        cycle.setSent(true);
        return cycle;
    }

    private static List<QSTest> tests(CycleHistoric entry) {
        List<QSTest> tests = new ArrayList<>();
        long start = entry.getDate();
        for (DetailHistoric d : entry.getDetails()) {
            QSActionType action = action(d.getProtocol());
            if (action == null) continue;
            long duration = Math.max(0L, d.getDuration());
            QSTest test = test(entry, action, status(d.getState()), start, duration,
                    action == QSActionType.latency ? 0L : Math.max(0L, d.getDataSize()),
                    d.getTechnoLevel() != null ? d.getTechnoLevel() : entry.getTechnoLevel());
            if (d.hasLocation()) {
                test.setLocationLatitude(d.getLatitude());
                test.setLocationLongitude(d.getLongitude());
                test.setLocationEnabled(true);
            }
            if (notEmpty(d.getCity())) test.setLocationCity(d.getCity());
            tests.add(test);
            start += duration;
        }
        if (tests.isEmpty()) {
            // no measurement kept: the entry's own bitrates, as transfers of one second
            float dl = entry.getDownloadBitrate() > 0 ? entry.getDownloadBitrate() : entry.getBitrate();
            if (dl > 0) {
                tests.add(test(entry, QSActionType.download, QSTestStatus.ok, start, 1000L, (long) (dl * 1000d / 8d), entry.getTechnoLevel()));
                start += 1000L;
            }
            if (entry.getUploadBitrate() > 0) {
                tests.add(test(entry, QSActionType.uploadGenerated, QSTestStatus.ok, start, 1000L,
                        (long) (entry.getUploadBitrate() * 1000d / 8d), entry.getTechnoLevel()));
            }
        }
        return tests;
    }

    private static QSTest test(CycleHistoric entry, QSActionType action, QSTestStatus status, long start, long duration,
                               long bytes, CycleHistoric.TechnoLevel techno) {
        QSTest test = new QSTest();
        test.setAction(action);
        test.setStatus(status);
        test.setStartDate(new Date(start));
        test.setInitializedDate(new Date(start));
        test.setLaunchDate(new Date(start));
        test.setEndDate(new Date(start + duration));
        test.setTotalDuration(duration);
        test.setLaunchDuration(0L);
        test.setTestTraffic(bytes);
        test.setNetworkQSGlobalTraffic(bytes);
        QSNetworkFamily family = family(techno);
        test.addTechno(family);
        if (family == QSNetworkFamily.wifiFamily) {
            test.setWifiEnabled(true);
            if (notEmpty(entry.getWifiName())) test.setWifiSSID(new QSSwitchable(entry.getWifiName()));
        }
        return test;
    }

    private static QSActionType action(DetailHistoric.Protocol protocol) {
        if (protocol == null) return null;
        switch (protocol) {
            case DL: return QSActionType.download;
            case UL: return QSActionType.uploadGenerated;
            case LATENCY: return QSActionType.latency;
            case WEB: return QSActionType.web;
            case STREAM: return QSActionType.streaming;
            default: return null;
        }
    }

    private static QSTestStatus status(DetailHistoric.State state) {
        if (state == null) return QSTestStatus.unspecified;
        switch (state) {
            case OK: return QSTestStatus.ok;
            case TO: return QSTestStatus.timeout;
            case EC: return QSTestStatus.failed;
            default: return QSTestStatus.unspecified;
        }
    }

    private static QSNetworkFamily family(CycleHistoric.TechnoLevel techno) {
        if (techno == null) return QSNetworkFamily.unknownFamily;
        switch (techno) {
            case _WIFI: return QSNetworkFamily.wifiFamily;
            case _2G: return QSNetworkFamily._2GFamily;
            case _3G: return QSNetworkFamily._3GFamily;
            case _4G:
            case _4G_plus: return QSNetworkFamily._4GFamily;
            case _NOTAVAILABLE: return QSNetworkFamily.notavailableFamily;
            default: return QSNetworkFamily.unknownFamily;
        }
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
