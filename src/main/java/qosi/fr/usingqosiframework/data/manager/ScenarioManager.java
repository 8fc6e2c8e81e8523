/*
 * Fetches test scenarios through QOSI.downloadScenarios and keeps them in a TreeMap keyed by
 * scenario name, reporting the map to a single ScenariosListener. On a successful download it
 * first migrates the legacy history database and deletes its file, then merges the scenarios and
 * notifies the listener; on error it notifies with the map already held. setScenariosListener must
 * be called before loadScenarios, since both callbacks call the listener without a null check.
 */
package qosi.fr.usingqosiframework.data.manager;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.TreeMap;

import qosi.fr.usingqosiframework.data.Constants;
import melnenix.Database.room.Entities.QSScenario;
import melnenix.Legacy.CycleHistoric;
import melnenix.Legacy.CycleHistoricBDD;
import melnenix.Legacy.QSHistoryLegacyMapper;
import melnenix.Legacy.QSLegacyMapperException;
import melnenix.QOSI;
import melnenix.TestModule.Interfaces.ICompletionHandler;
import melnenix.TestModule.Model.Exceptions.QSTestError;
import melnenix.TestModule.Model.QSScenarioType;
import melnenix.Webservices.Managers.QSScenarioManager;

/**
 * this class will manage our scenarios created or loaded in the DB . and mapp any old scenario that existed before to the new database structure
 */
public class ScenarioManager {

    /**
     * Created lazily in getInstance; the constructor is public, so other instances can exist
     * alongside this one.
     */
    private static ScenarioManager scenarioManager;

    /**
     * Keyed by scenario name, so iteration follows name order and a scenario with an existing name
     * replaces the earlier entry.
     */
    private TreeMap<String, QSScenario> mQsSenarios;
    private ScenariosListener scenariosListener;

    public ScenarioManager() {
        mQsSenarios = new TreeMap<>();
    }

    public void setScenariosListener(ScenariosListener scenariosListener) {
        this.scenariosListener = scenariosListener;
    }

    public static ScenarioManager getInstance() {
        if (scenarioManager == null) {
            synchronized (ScenarioManager.class) {
                if (scenarioManager == null)
                    scenarioManager = new ScenarioManager();
            }
        }
        return scenarioManager;
    }

    public void loadScenarios(Application mApplication) {
        QOSI.downloadScenarios(new ICompletionHandler<ArrayList<QSScenario>>() {
            @Override
            public void onSuccess(ArrayList<QSScenario> qsScenarios) {
                // Migration runs synchronously before the scenarios are stored, so the listener
                // fires only after it has finished or failed.
                mapOldDatabase(mApplication);
                setQsSenarios(qsScenarios);
            }

            // On failure the listener still receives the scenarios already held.
            @Override
            public void onError(QSTestError qsTestError, String s, Object o) {
                scenariosListener.dataLoaded(mQsSenarios);
            }
        });
    }

    /**
     * this will map the older database for the backward compatibility
     *
     * @param mApplication
     */
    private void mapOldDatabase(Application mApplication) {
        CycleHistoricBDD db = new CycleHistoricBDD(mApplication, Constants.OLD_HISTORIC_DATABASE_NAME);
        db.open();
        ArrayList<CycleHistoric> mOldEntities = db.getCyclesFromBDD(false);// get exitent data in old db
        ArrayList<CycleHistoric> successfuls = new ArrayList<CycleHistoric>(0);
        QSHistoryLegacyMapper mapper = new QSHistoryLegacyMapper(mOldEntities);
        try {
            // A migration failure is logged; the old database is then closed and kept.
            mapper.migrateData();
        } catch (QSLegacyMapperException e) {
            e.printStackTrace();
            db.close();
            return;
        }
        // The old database is closed before deleteDatabase is asked to remove it by name.
        db.close();
        Boolean deleted = mapper.deleteDatabase(Constants.OLD_HISTORIC_DATABASE_NAME);//delete old db
        Log.d("scenarioManager", "old dfatabase deleted ?" + deleted.booleanValue());
    }


    public QSScenario loadScenario(QSScenarioType type) {
        // Reads through a new QSScenarioManager rather than the downloaded map and returns the
        // first scenario of the given type.
        return QSScenarioManager.newInstance().getScenariosByType(type).get(0);
    }

    private void setQsSenarios(ArrayList<QSScenario> mQsSenarios) {
        // Entries are added to the existing map, so scenarios from earlier loads that are absent
        // from this download remain.
        for (QSScenario scenario : mQsSenarios) {
            this.mQsSenarios.put(scenario.getName(), scenario);
        }
        scenariosListener.dataLoaded(this.mQsSenarios);
    }


    /**
     * Returns the live map, so changes made by callers are seen here too.
     */
    public TreeMap<String, QSScenario> getQsSenarios() {
        return mQsSenarios;
    }

    public QSScenarioType getScenarioType(String labelName) {
        QSScenarioType scenario_Type;
        // A null or empty label, or "extra_full_test", gives FULLTEST; every other label gives
        // SPEEDTEST, as both inner branches pick it.
        if (TextUtils.isEmpty(labelName))
            scenario_Type = QSScenarioType.FULLTEST;
        else {
            if (labelName.contentEquals("extra_full_test")) {
                scenario_Type = QSScenarioType.FULLTEST;
            } else {
                if (labelName.contentEquals("extra_speed_test") && labelName.contentEquals("extra_drive_test"))
                    scenario_Type = QSScenarioType.SPEEDTEST;
                else
                    scenario_Type = QSScenarioType.SPEEDTEST;
            }
        }
        return scenario_Type;
    }

    /**
     * Receives the whole name-keyed map, after merging on success and unchanged on download error.
     */
    public interface ScenariosListener {
        void dataLoaded(TreeMap<String, QSScenario> qsScenarios);
    }
}
