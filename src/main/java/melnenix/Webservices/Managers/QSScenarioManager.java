/*
 * Downloads the back end's scenarios, turns their JSON into scenario entities and stores them,
 * then reads them back from the database with all they hold. In getAvailableScenarios,
 * ManagerSupport.enqueue passes the content to a conversion that parses every element with parse
 * and then runs one Room transaction. That transaction deletes or deactivates the stored
 * scenarios, removes the row of each incoming objectId and inserts the scenario with store, which
 * sets row ids and foreign keys from the scenario down. Every read goes through read: one
 * onDatabase call runs the DAO query, and fill attaches children to each row.
 */
package melnenix.Webservices.Managers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import melnenix.Database.room.Entities.QSActionConfiguration;
import melnenix.Database.room.Entities.QSActionFactory;
import melnenix.Database.room.Entities.QSScenario;
import melnenix.Database.room.Entities.QSScenarioConfiguration;
import melnenix.Database.room.Entities.QSTimeoutGroup;
import melnenix.Database.room.QSDatabase;
import melnenix.TestModule.Model.ActionExtraConfiguration.QSExtraConfiguration;
import melnenix.TestModule.Model.ActionExtraConfiguration.QSExtraConfigurationDownload;
import melnenix.TestModule.Model.ActionExtraConfiguration.QSExtraConfigurationPing;
import melnenix.TestModule.Model.ActionExtraConfiguration.QSExtraConfigurationUpload;
import melnenix.TestModule.Model.ActionExtraConfiguration.QSExtraConfigurationYoutube;
import melnenix.TestModule.Model.QSActionType;
import melnenix.TestModule.Model.QSLaunchMode;
import melnenix.TestModule.Model.QSNetworkFamily;
import melnenix.TestModule.Model.QSScenarioType;
import melnenix.Webservices.APIServices.IApiCompletionHandler;
import melnenix.Webservices.ApiResponse.ApiResponseDeserialiser;
import melnenix.Webservices.ApiResponse.GenericApiResponse;
import melnenix.Webservices.ServiceGenerator;
import retrofit2.Call;
import retrofit2.http.GET;

import static melnenix.Webservices.Managers.QSServerManager.string;

/**
 * The scenarios: downloads the back end's scenarios (GET scenarios), stores each with its actions,
 * their configurations, its timeout groups and its configuration, and reads them back whole from
 * the database. A download deactivates the stored scenarios (or, with erase, deletes them first)
 * and replaces those it brings, so each scenario stands once and the active ones are those of the
 * last download; the others stay for the cycles that name them.
 */
public class QSScenarioManager {

    /**
     * GET scenarios: [{objectId, name, type, active, actions [{objectId, type, resource,
     * configurations [{objectId, default, techno, timeout, waitDuration, endlessMode, extra}]}],
     * timeoutGroups [{from, length, timeout}], configuration {objectId, name, askUserInput, launchMode, …}}].
     */
    public interface Api {
        @GET("scenarios")
        Call<GenericApiResponse> getScenarios();
    }

    public static QSScenarioManager newInstance() {
        return new QSScenarioManager();
    }

    /**
     * Keeps the stored scenarios that the download does not bring, deactivated, rather than
     * deleting them.
     */
    public void getAvailableScenarios(IApiCompletionHandler<? super ArrayList<QSScenario>> handler) {
        getAvailableScenarios(handler, false);
    }

    /**
     * Downloads the scenarios, stores them in place of their stored copies (erase: after deleting
     * every stored scenario; else the others stay, deactivated) and gives the stored scenarios,
     * whole, to the handler.
     */
    public void getAvailableScenarios(IApiCompletionHandler<? super ArrayList<QSScenario>> handler, boolean erase) {
        // With the generic deserialiser, a JSON array content reaches the conversion unchanged as
        // a JsonArray; enqueue already turns null content into an error.
        Api api = ServiceGenerator.createService(Api.class, "scenarios", ServiceGenerator.authenticator, ApiResponseDeserialiser.class);
        ManagerSupport.<ArrayList<QSScenario>>enqueue(api.getScenarios(), data -> {
            ArrayList<QSScenario> scenarios = new ArrayList<>();
            // Parsing finishes before any database work, so a content that is not an array or a
            // scenario that fails to parse makes enqueue report unknownError and leaves storage
            // untouched.
            for (JsonElement e : (JsonArray) data) scenarios.add(parse(e.getAsJsonObject()));
            // onDatabase blocks until the transaction ends, so the handler is called only after
            // storage; if the callback runs on the main thread, the work moves to the managers'
            // database thread.
            ManagerSupport.onDatabase(() -> {
                QSDatabase db = ManagerSupport.database();
                // If any step throws, Room does not commit the transaction, and the exception
                // reaches enqueue as unknownError.
                db.runInTransaction(() -> {
                    // Every stored scenario is deleted or made inactive first, so after the loop
                    // the only active ones are those this download brought with active true.
                    if (erase) db.qsScenarioDao().deleteAllScenarios();
                    else db.qsScenarioDao().desactiveAllScenarios();
                    for (QSScenario s : scenarios) {
                        // Deleting by objectId before inserting keeps one row per back-end
                        // scenario when it comes again.
                        db.qsScenarioDao().deleteScenarioFromObjectId(s.getObjectId());
                        store(db, s);
                    }
                });
                return null;
            });
            // These are the parsed objects themselves, which store has given their row ids; they
            // are not read back from the database.
            return scenarios;
        }, handler);
    }

    /** Every stored scenario, whole, in storage order. */
    public ArrayList<QSScenario> getScenariosFromLocalStorage() {
        return read(db -> db.qsScenarioDao().getAllScenarios());
    }

    /** The active stored scenarios (those of the last download), whole. */
    public ArrayList<QSScenario> getActiveScenariosFromLocalStorage() {
        return read(db -> db.qsScenarioDao().getActiveScenarios());
    }

    /** The stored scenario of this back-end id (the newest row), whole; null when none. */
    public QSScenario getScenarioFromLocalStorage(long objectId) {
        // The single row is wrapped in a list so that it goes through read and gets its children
        // from fill.
        ArrayList<QSScenario> found = read(db -> {
            QSScenario s = db.qsScenarioDao().getScenarioFromObjectId(objectId);
            List<QSScenario> list = new ArrayList<>();
            if (s != null) list.add(s);
            return list;
        });
        return found.isEmpty() ? null : found.get(0);
    }

    /** The active stored scenarios of this type; when none is active, every stored one of the type, newest first. */
    public List<QSScenario> getScenariosByType(QSScenarioType type) {
        return read(db -> {
            // The fallback list is copied before being reversed, so the list the DAO returned is
            // never changed. Reversing puts the DAO's last row first.
            List<QSScenario> list = db.qsScenarioDao().getActiveScenariosByType(type);
            if (list.isEmpty()) {
                list = new ArrayList<>(db.qsScenarioDao().getScenariosByType(type));
                java.util.Collections.reverse(list);
            }
            return list;
        });
    }

    /** Deactivates every stored scenario (portal sign-out). */
    public void desactiveAllScenariosFromDatabase() {
        ManagerSupport.onDatabase(() -> ManagerSupport.database().qsScenarioDao().desactiveAllScenarios());
    }

    // ---------------------------------------------------------------------------------- storage

    private interface Rows {
        /**
         * A DAO query to run on the database that read passes in.
         */
        List<QSScenario> of(QSDatabase db);
    }

    private static ArrayList<QSScenario> read(Rows rows) {
        // The query and each fill run inside the same onDatabase call, off the main thread, and
        // the caller waits for the full result.
        return ManagerSupport.onDatabase(() -> {
            QSDatabase db = ManagerSupport.database();
            ArrayList<QSScenario> out = new ArrayList<>();
            for (QSScenario s : rows.of(db)) out.add(fill(db, s));
            return out;
        });
    }

    /** Gives the scenario read from its row its actions (with configurations), timeout groups and configuration. */
    private static QSScenario fill(QSDatabase db, QSScenario scenario) {
        ArrayList<QSActionFactory> actions = new ArrayList<>();
        // Children are found by the scenario's row id (getId), not by its back-end objectId.
        for (QSActionFactory action : db.qsActionFactoryDao().getAllQSActionFactoriesFromScenarioId(scenario.getId())) {
            action.setConfigurations(new LinkedHashSet<>(
                    db.qsActionConfigurationDao().getAllQSActionConfigurationFromActionFactoryId(action.getId())));
            // Runs after setConfigurations, once the action holds the configurations just read.
            action.setDefaultConfiguration(action.obtainDefaultConfiguration());
            actions.add(action);
        }
        scenario.setActions(actions);
        scenario.setTimeoutGroups(new ArrayList<>(db.qsTimeoutGroupDao().getAllQSTimeoutGroupFromScenarioId(scenario.getId())));
        // store inserts no configuration row for a scenario that had none.
        scenario.setConfiguration(db.qsScenarioConfigurationDao().getQSScenarioConfigurationFromScenarioId(scenario.getId()));
        return scenario;
    }

    /** Inserts the scenario and all it holds, and gives each its row id. */
    private static void store(QSDatabase db, QSScenario scenario) {
        // The parent is inserted first because its returned row id becomes the children's foreign
        // key; each action is likewise inserted before its configurations.
        long id = db.qsScenarioDao().insert(scenario);
        scenario.setId(id);
        // parse always sets actions and timeout groups, possibly empty, so these loops can run
        // zero times but never meet a null list.
        for (QSActionFactory action : scenario.getActions()) {
            action.setIdScenario(id);
            action.setId(db.qsActionFactoryDao().insert(action));
            for (QSActionConfiguration conf : action.getConfigurations()) {
                conf.setIdActionFactory(action.getId());
                conf.setId(db.qsActionConfigurationDao().insert(conf));
            }
        }
        for (QSTimeoutGroup group : scenario.getTimeoutGroups()) {
            group.setIdScenario(id);
            group.setId((int) db.qsTimeoutGroupDao().insert(group));
        }
        QSScenarioConfiguration configuration = scenario.getConfiguration();
        if (configuration != null) {
            configuration.setIdScenario(id);
            configuration.setId((int) db.qsScenarioConfigurationDao().insert(configuration));
        }
    }

    // ---------------------------------------------------------------------------------- parsing

    static QSScenario parse(JsonObject json) {
        // objectId is required, and the type must spell a QSScenarioType constant exactly;
        // otherwise this throws and the whole download fails.
        QSScenario scenario = new QSScenario(json.get("objectId").getAsLong(), string(json, "name"),
                QSScenarioType.valueOf(string(json, "type")));
        // A missing or null "active" counts as active.
        scenario.setActive(bool(json, "active", true));
        ArrayList<QSActionFactory> actions = new ArrayList<>();
        for (JsonElement e : array(json, "actions")) {
            JsonObject a = e.getAsJsonObject();
            LinkedHashSet<QSActionConfiguration> configurations = new LinkedHashSet<>();
            // The LinkedHashSet keeps the configurations in the order the JSON lists them.
            for (JsonElement c : array(a, "configurations")) configurations.add(configuration(c.getAsJsonObject()));
            // An unknown action type becomes unhandled instead of failing the scenario.
            actions.add(new QSActionFactory(a.get("objectId").getAsLong(), actionType(string(a, "type")),
                    string(a, "resource"), configurations));
        }
        scenario.setActions(actions);
        ArrayList<QSTimeoutGroup> groups = new ArrayList<>();
        for (JsonElement e : array(json, "timeoutGroups")) {
            JsonObject g = e.getAsJsonObject();
            QSTimeoutGroup group = new QSTimeoutGroup();
            // from, length and timeout are required; a missing one throws.
            group.setFrom(g.get("from").getAsInt());
            group.setLength(g.get("length").getAsInt());
            group.setTimeout(g.get("timeout").getAsInt());
            groups.add(group);
        }
        scenario.setTimeoutGroups(groups);
        JsonElement conf = json.get("configuration");
        // The configuration is optional; without an object, none is set.
        if (conf != null && conf.isJsonObject()) scenario.setConfiguration(scenarioConfiguration(conf.getAsJsonObject()));
        return scenario;
    }

    private static QSActionConfiguration configuration(JsonObject c) {
        // objectId and timeout are required. waitDuration defaults to 0, endlessMode and default
        // to false, and an unknown or missing techno gives a null family.
        return new QSActionConfiguration(c.get("objectId").getAsLong(), family(string(c, "techno")),
                c.get("timeout").getAsLong(), integer(c, "waitDuration", 0), bool(c, "endlessMode", false),
                bool(c, "default", false), extra(c.get("extra")));
    }

    /** {filename, fileExtension}: download; {count}: ping count; {size}: upload bytes; {quality}: video quality (an itag number, else none); else none. */
    private static QSExtraConfiguration extra(JsonElement e) {
        if (e == null || !e.isJsonObject()) return null;
        JsonObject x = e.getAsJsonObject();
        // The keys are tested in this order and the first match wins: for example,
        // {"filename":"a","count":3} gives a download configuration, not a ping.
        if (x.has("filename")) {
            String ext = string(x, "fileExtension");
            // A missing fileExtension is stored as an empty string.
            return new QSExtraConfigurationDownload(string(x, "filename"), ext == null ? "" : ext);
        }
        if (x.has("count")) return new QSExtraConfigurationPing(x.get("count").getAsInt());
        if (x.has("size")) return new QSExtraConfigurationUpload(x.get("size").getAsLong());
        if (x.has("quality")) {
            JsonElement q = x.get("quality");
            // Only a JSON number is kept as the quality; for example, {"quality":"high"} gives a
            // null quality.
            boolean number = q.isJsonPrimitive() && q.getAsJsonPrimitive().isNumber();
            return new QSExtraConfigurationYoutube(number ? q.getAsInt() : null);
        }
        return null;
    }

    private static QSScenarioConfiguration scenarioConfiguration(JsonObject c) {
        QSScenarioConfiguration conf = new QSScenarioConfiguration();
        JsonElement objectId = c.get("objectId");
        // A missing or null objectId leaves it null.
        conf.setObjectId(objectId == null || objectId.isJsonNull() ? null : objectId.getAsInt());
        conf.setName(string(c, "name"));
        String mode = string(c, "launchMode");
        conf.setLaunchMode(launchMode(mode));
        // Keeps the received text when setLaunchMode recorded no raw text, as when the text
        // matches no mode and launchMode gives null.
        if (conf.getLaunchModeRaw() == null) conf.setLaunchModeRaw(mode);
        conf.setAskUserInput(bool(c, "askUserInput", true));
        conf.setAutoLaunchFirstDelay(optInt(c, "autoLaunchFirstDelay"));
        conf.setAutoLaunchNextDelay(optInt(c, "autoLaunchNextDelay"));
        Integer loopCount = optInt(c, "loopCount");
        // A missing loopCount means one loop, while the delay and monitoring numbers stay null
        // when missing.
        conf.setLoopCount(loopCount == null ? 1 : loopCount);
        conf.setLoopDelay(optInt(c, "loopDelay"));
        conf.setMonitoringEnabled(bool(c, "monitoringEnabled", false));
        conf.setMonitoringFrequency(optInt(c, "monitoringFrequency"));
        conf.setMonitoringBatchSize(optInt(c, "monitoringBatchSize"));
        conf.setClockMode(bool(c, "clockMode", false));
        // These flags default to true when missing, unlike monitoringEnabled and clockMode.
        conf.setSendCycleOnFinish(bool(c, "sendCycleOnFinish", true));
        conf.setKeepTraces(bool(c, "keepTraces", true));
        conf.setReverseGeocoding(bool(c, "reverseGeocoding", true));
        conf.setIpGeocoding(bool(c, "ipGeocoding", true));
        return conf;
    }

    /** By its text ("NORMAL") or its name ("normal"), any case; null when neither. */
    private static QSLaunchMode launchMode(String text) {
        if (text == null) return null;
        for (QSLaunchMode m : QSLaunchMode.values()) {
            // Either spelling matches ignoring case, so "normal" and "NORMAL" both find the mode
            // whose name or string value they match.
            if (m.getStringValue().equalsIgnoreCase(text) || m.name().equalsIgnoreCase(text)) return m;
        }
        return null;
    }

    private static QSActionType actionType(String name) {
        try {
            return QSActionType.valueOf(name);
        } catch (RuntimeException unknown) {
            return QSActionType.unhandled;
        }
    }

    private static QSNetworkFamily family(String name) {
        try {
            // The null test is needed because only IllegalArgumentException is caught here.
            return name == null ? null : QSNetworkFamily.valueOf(name);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }

    private static JsonArray array(JsonObject json, String key) {
        JsonElement e = json.get(key);
        // A missing or non-array member gives an empty array, so the callers' loops simply do
        // nothing.
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static boolean bool(JsonObject json, String key, boolean otherwise) {
        JsonElement e = json.get(key);
        // Only a missing member or JSON null gives the default; any other value is read with
        // getAsBoolean.
        return e == null || e.isJsonNull() ? otherwise : e.getAsBoolean();
    }

    private static long integer(JsonObject json, String key, long otherwise) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? otherwise : e.getAsLong();
    }

    private static Integer optInt(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsInt();
    }
}
