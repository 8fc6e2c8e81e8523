package stubs.backend;

/*
 * StubBackend: a stand-in for the product's back-end API and its speed-test server, for local runs and tests.
 * It listens on 127.0.0.1 only (port given, or 0 = ephemeral) and does the real work in memory: it issues and
 * checks tokens, keeps devices, app users, portal teams, terms consents, uploaded cycles, monitoring sessions and
 * logs, incident tickets and screenshots, and computes scores, benchmark levels, performances, relative
 * performances and monitoring statistics from what it holds. Scenarios, servers, app keys, teams, HLS streams
 * and the IP geolocation table come from the data file stubs/backend/src/main/resources/backend-data.json (or the
 * file named by -Dstub.backend.data); "${base}" in its strings becomes this server's own http://127.0.0.1:<port>.
 * Nothing is persisted: a restart starts empty.
 *
 * Run: mvn -q -pl stubs/backend compile exec:java [-Dstub.backend.port=N]   (prints the URLs it listens on)
 * In tests: StubBackend b = new StubBackend(); String api = b.start(0); ... b.stop();
 *
 * ============================================================================================ API (base URL = b.baseUrl(),
 * "http://127.0.0.1:<port>/"; Retrofit paths are these without the leading slash)
 * Every API call carries the app pair as headers  X-App-Key: <key>  and  X-App-Secret: <secret>  (the data file's
 * "apps"; QSBackendAPIAuth adds them), and every call but POST /authenticate the token as
 * Authorization: Bearer <token>.  Parameters ("params") are read from the query string, a form-urlencoded body
 * or a flat JSON object body. Uploads ("JSON body") are the raw JSON document as the body (any content type), or
 * the same document in a form field "json".
 * Every answer is the envelope {"meta":{"code":<int>,"message":"<str>"},"content":<payload>}; success is HTTP 200
 * with meta.code 200, message "OK". A refused call has content null and the same code in meta and HTTP status:
 * 400 bad or missing parameter/body, 401 missing/unknown app key, token or credentials, 403 wrong app secret or
 * somebody else's monitoring session, 404 unknown id/route/location, 405 wrong method, 409 e-mail already
 * registered, 500 server fault. The terms calls (26, 27) answer a refusal with HTTP 200 and its code in meta only:
 * their callbacks read meta.code from the body, which Retrofit gives only for a 2xx status.
 *
 * | #  | method | path                          | auth  | request                                         | content on success
 * |----|--------|-------------------------------|-------|-------------------------------------------------|--------------------------------------------------
 * | 1  | POST   | /authenticate                 | app   | params uuid (required), os, model, os_version,  | {"token":"<hex>","is_app_authenticated":<bool: an
 * |    |        |                               |       | brand, device, user_agent, product              |  app user is signed in on this uuid>,
 * |    |        |                               |       |                                                 |  "is_portal_authenticated":<bool>,
 * |    |        |                               |       |                                                 |  "server_choice_policy":"<app's, if set>"}
 * |    |        |                               |       |                                                 |  (a new token each time; older ones stay valid)
 * | 2  | GET    | /geoip                        | token | -                                               | {"ip","country_code","country","region","city",
 * |    |        |                               |       |                                                 |  "latitude","longitude","isp"} of the caller's
 * |    |        |                               |       |                                                 |  address (data "geoip" by CIDR; 404 if none)
 * | 3  | GET    | /servers                      | token | param country (ISO code; default: the caller's  | [{"id","name","url","video","country",
 * |    |        |                               |       | geoip country)                                  |  "latitude","longitude"}]: that country's
 * |    |        |                               |       |                                                 |  servers, every server if it has none
 * | 4  | GET    | /scenarios                    | token | -                                               | [scenario] (data file shape, below): those with
 * |    |        |                               |       |                                                 |  no "teams" + those of the device's portal team
 * | 6  | POST   | /cycle                        | token | JSON body {"cycle":{…QSCycle.serialized…}}      | the new cycle id (number)
 * | 16 | POST   | /cycle/screenshots            | token | multipart: file part (web_screenshot) + "name"  | {"id","name","filename","bytes"}
 * | 25 | GET    | /cycle/{id}/score             | token | -                                               | {"cycle_id","score","values":{<action>:<value>}}
 * |    |        |                               |       |                                                 |  (404 unknown cycle, or no score: the score needs
 * |    |        |                               |       |                                                 |  download, upload and web tests)
 * | 7  | GET    | /benchmark/levels             | token | params scope=country|region (default country),  | [{"from","to","score","dl","ul"}] levelCount
 * |    |        |                               |       | country, region, scenario_id, cycle (a stored   |  levels (data "benchmark"): from = i*100/n, to =
 * |    |        |                               |       | cycle id: its country/region/scenario are the   |  (i+1)*100/n; score/dl/ul = the from-th
 * |    |        |                               |       | defaults); region scope needs a region          |  percentile over the cycles in scope ([] if none)
 * | 8  | GET    | /benchmark/performances       | token | same params as 7                                | [{"action_type":"<QSActionType>","value":<mean>}]
 * | 9  | GET    | /benchmark/relative           | token | same params as 7 + dl, ul (kbps), latency, web, | {"score":{"value","gap"},"protocols":[{"protocol",
 * |    |        |                               |       | streaming (ms), score — each optional           |  "value","gap"}]} one protocol per value sent
 * |    |        |                               |       |                                                 |  (download, uploadGenerated, latency, web,
 * |    |        |                               |       |                                                 |  streaming); gap = % better (+) or worse (-)
 * |    |        |                               |       |                                                 |  than the mean of the cycles in scope, 0 if none
 * | 10 | POST   | /monitoringsession            | token | JSON body {"session":{…, "logs":[…]}}           | {"sessionId":<n>}
 * | 11 | POST   | /monitoringsession/{id}/logs  | token | JSON body {"logs":[…QSMonitoringLog…]}          | {"sessionId","received","total"}
 * | 12 | GET    | /monitoringsession/{id}/logs  | token | -                                               | [{"latitude","longitude","count","from","to",
 * |    |        |                               |       |                                                 |  "family","signal_dbm"}] QSMonitoringAggregatedLog:
 * |    |        |                               |       |                                                 |  located logs grouped by rounded position
 * | 13 | GET    | /monitoringsession/{id}/stats | token | -                                               | QSMonitoringStatistics (see Stats.statistics):
 * |    |        |                               |       |                                                 |  {"networkEvolutionDistribution":[{"period":{"from",
 * |    |        |                               |       |                                                 |  "to","week"},"data":[{"first":"wifiFamily",
 * |    |        |                               |       |                                                 |  "second":<%>}]}],"cellularEvolutionDistribution",
 * |    |        |                               |       |                                                 |  "dataConsumptionEvolutionDistribution",
 * |    |        |                               |       |                                                 |  "endCauseStat":{"data":[pairs]},
 * |    |        |                               |       |                                                 |  "mosScores":[{"date","mosScore"}]}, dates ISO 8601
 * |    |        |                               |       |                                                 |  (sessions of another device: 403)
 * | 14 | POST   | /incident                     | token | JSON body {"ticket":{…QSIncidentTicket…}}       | the new ticket id (integer)
 * | 15 | PUT    | /incident/{id}  (POST too)    | token | JSON body {"ticket":{…}} (fields merged)        | the ticket id (integer); id_QSCycle (a stored
 * |    |        |                               |       |                                                 |  cycle id) links the ticket to that cycle
 * | 17 | POST   | /portal/authenticate          | token | params team (name), secret                      | {"token","team"} (new token; 401 wrong pair)
 * | 18 | POST   | /portal/disconnect            | token | -                                               | {"token"} (new token, team cleared)
 * | 19 | POST   | /appuser/authenticate         | token | params email, password                          | {"token", user fields} (401 wrong pair)
 * | 20 | POST   | /appuser                      | token | params email, password (required), username,    | {"token", user fields} (creates and signs in;
 * |    |        |                               |       | first_name, last_name, social_id                |  409 e-mail taken)
 * | 21 | GET    | /appuser                      | token | -                                               | user {"email","first_name","last_name","username",
 * |    |        |                               |       |                                                 |  "social_id"} (404 when nobody is signed in)
 * | 22 | POST   | /appuser/disconnect           | token | -                                               | {"token"} (new token, user signed out)
 * | 23 | POST   | /appuser/reset                | token | params email, url (optional link base)          | {"email","reset_code","reset_url"} (what the mail
 * |    |        |                               |       |                                                 |  would carry; 404 unknown e-mail)
 * | 23b| POST   | /appuser/reset/confirm        | token | params email, code, password                    | {"email"} (400 wrong or used code)
 * | 24 | GET    | /account/teams                | token | -                                               | [{"id","name","connected"}]
 * | 26 | GET    | /terms/consented              | token | -                                               | true once this device consented, else false
 * | 27 | POST   | /terms/consent                | token | -                                               | true (stored for the device)
 * Devices are told apart by the uuid sent to /authenticate; sign-ins, team and consent belong to the device.
 *
 * What a stored cycle measured (Stats.measure), read from each test of cycle.tests (wait tests count for nothing);
 * every name is also tried in snake_case and under the test's "metrics" object: action (QSActionType name), status
 * (ok/timeout/…; absent = ok), for download/upload*: averageBitrate (kbps number, or {kbps|value}) else
 * testTraffic or traffic (bytes) × 8 / totalDuration (ms); latency/ping*: avgTime, else elapsedTime/totalDuration (ms); web:
 * elapsedTime; streaming: initialisationDelay/launchDuration/elapsedTime (ms); locationCountryCode, locationState
 * (else location.{countryCode,state}) — the cycle's country falls back to sim.countryCode, then the uploader's geoip.
 * Score as the app's QSScore: (2·dl/3 + ul/3) × web factor (× (web + streaming)/2 with streaming), web factor =
 * mean of (ok ? 1 − elapsed / (1000 × timeout s) : 0), timeouts from the scenario's web/streaming actions.
 *
 * ============================================================================================ speed-test server
 * (base = b.speedUrl(), "http://127.0.0.1:<port>/speed"; the data file's servers point there; no auth)
 * | GET      | /speed/download?size=N, /speed/download/<N>.<ext>, /speed/<N>.<ext> | N bytes (N = 123, 10MB, 1.5GB…, decimal
 * |          |                                                                    |  units) of random data; HEAD: length only
 * | POST/PUT | /speed/upload                                                      | reads and counts the body, keeps nothing:
 * |          |                                                                    |  {"bytes":n,"ms":t}
 * | any      | /speed/latency                                                     | {"time":<server ms>} at once
 * | any      | /speed/request                                                     | {"method","path","query","bytes","time"}
 * | GET      | /speed/web/index.html (+ style.css, image.svg)                     | a small HTML page (data "web")
 * | GET      | /speed/stream/master.m3u8, /speed/stream/<name>/index.m3u8,        | HLS from data "streams": segments of
 * |          | /speed/stream/<name>/seg<i>.ts                                     |  bandwidth × segmentSeconds / 8 bytes
 *
 * ============================================================================================ data file shape
 * apps [{key, secret, server_choice_policy?}]; geoip [{cidr, country_code, country, region, city, latitude,
 * longitude, isp}]; teams [{id, name, secret}]; servers [{id, name, url "${base}/speed", video, country, latitude,
 * longitude}]; streams [{name, bandwidth (bit/s), resolution, segments, segmentSeconds}]; web {title, paragraphs};
 * benchmark {levelCount}; monitoring {aggregationDecimals};
 * scenarios [{objectId, name, type FULLTEST|SPEEDTEST|BACKGROUND, active, teams? [team ids],
 *   actions [{objectId, type <QSActionType>, resource (path under the server url, or an absolute URL),
 *     configurations [{objectId, default, techno <QSNetworkFamily>|null, timeout s, waitDuration s, endlessMode,
 *       extra {filename, fileExtension} | {count} | {size} | {quality} | null}]}],
 *   timeoutGroups [{from, length, timeout}],
 *   configuration {objectId, name, askUserInput, launchMode, autoLaunchFirstDelay?, autoLaunchNextDelay?, loopCount,
 *     loopDelay?, monitoringEnabled, monitoringFrequency?, monitoringBatchSize?, clockMode, sendCycleOnFinish,
 *     keepTraces, reverseGeocoding, ipGeocoding}}]
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubBackend {

    public static final String PORT_PROPERTY = "stub.backend.port";
    public static final String DATA_PROPERTY = "stub.backend.data";

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final JsonObject data;
    private final SpeedTest speed;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private ExecutorService pool;
    private String base; // http://127.0.0.1:<port>, no trailing slash

    // ---- what it holds (guarded by "this": API calls run one at a time, speed-test calls in parallel)
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Long, Cycle> cycles = new LinkedHashMap<>();
    private final Map<Long, Session> sessions = new LinkedHashMap<>();
    private final Map<Integer, Ticket> tickets = new LinkedHashMap<>();
    private final List<JsonObject> screenshots = new ArrayList<>();
    private final Map<Long, Integer> cycleTickets = new HashMap<>(); // cycle id -> ticket naming it (id_QSCycle)

    private record Token(String value, String appKey, String device) {}

    private static final class Device {
        final String uuid;
        JsonObject info = new JsonObject();
        String userEmail;
        Integer teamId;
        boolean consented;
        Device(String uuid) { this.uuid = uuid; }
    }

    private static final class User {
        String email, salt, hash, username, firstName, lastName, socialId, resetCode;
    }

    private record Cycle(long id, String device, JsonObject json, Stats.Measure measure) {}

    private record Session(long id, String device, JsonObject json, List<JsonObject> logs) {}

    private record Ticket(int id, String device, JsonObject json) {}

    /** A refused call: its code goes to meta.code and to the HTTP status. */
    static final class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String message) { super(message); this.code = code; }
    }

    /** One API request, as the handlers see it. */
    private final class Call {
        final HttpExchange ex;
        final Matcher path;
        final Map<String, String> params;
        final byte[] body;
        final JsonObject app;
        Token token;

        Call(HttpExchange ex, Matcher path, byte[] body, JsonObject app) {
            this.ex = ex;
            this.path = path;
            this.body = body;
            this.app = app;
            this.params = params(ex, body);
        }

        Device device() { return devices.get(token.device()); }

        String param(String name) {
            String v = params.get(name);
            return v == null || v.isBlank() ? null : v.trim();
        }

        String required(String name) {
            String v = param(name);
            if (v == null) throw new ApiError(400, name + " is required");
            return v;
        }

        Double number(String name) {
            String v = param(name);
            if (v == null) return null;
            try {
                return Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new ApiError(400, name + " must be a number: " + v);
            }
        }

        long id() {
            return Long.parseLong(path.group(1));
        }

        /** The uploaded document: the body as JSON, or the form field "json"; its member {@code key}. */
        JsonElement upload(String key) {
            JsonElement doc = null;
            try {
                String text = params.containsKey("json") ? params.get("json") : new String(body, StandardCharsets.UTF_8);
                doc = JsonParser.parseString(text);
            } catch (JsonParseException e) {
                // reported below
            }
            if (doc == null || !doc.isJsonObject() || !doc.getAsJsonObject().has(key)) {
                throw new ApiError(400, "JSON body {\"" + key + "\": …} expected");
            }
            return doc.getAsJsonObject().get(key);
        }

        String ip() {
            return ex.getRemoteAddress().getAddress().getHostAddress();
        }
    }

    private interface Handler {
        Object handle(Call c) throws IOException;
    }

    private record Route(String method, Pattern path, boolean needsToken, Handler handler) {}

    // ============================================================================================ life cycle

    /** Reads the data file named by -Dstub.backend.data, else the backend-data.json on the class path. */
    public StubBackend() {
        this(readDefaultData());
    }

    public StubBackend(Path dataFile) throws IOException {
        this(JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject());
    }

    private StubBackend(JsonObject data) {
        this.data = data;
        this.speed = new SpeedTest(data);
        defineRoutes();
    }

    /** Listens on 127.0.0.1:{@code port} (0 = any free port) and returns the API base URL, ending with '/'. */
    public synchronized String start(int port) throws IOException {
        if (server != null) throw new IllegalStateException("already started on " + base);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 64);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::exchange);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl();
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The API base URL, http://127.0.0.1:<port>/ (what QOSI.customApiBaseUrl takes). */
    public String baseUrl() {
        return base + "/";
    }

    /** The speed-test server URL, http://127.0.0.1:<port>/speed (what the served servers' "url" holds). */
    public String speedUrl() {
        return base + "/speed";
    }

    /** What it holds, for tests: {"cycles":[{id,device,cycle,score,country,region,values,ticket}], "sessions":[{id,device,
     * session,logs}], "tickets":[{id,ticket}], "users":[emails], "screenshots":[…], "devices":[{uuid,user,team,consented}]}. */
    public synchronized JsonObject snapshot() {
        JsonObject out = new JsonObject();
        JsonArray a = new JsonArray();
        for (Cycle c : cycles.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id());
            o.addProperty("device", c.device());
            o.add("cycle", c.json().deepCopy());
            o.addProperty("score", c.measure().score);
            o.addProperty("country", c.measure().country);
            o.addProperty("region", c.measure().region);
            o.add("values", GSON.toJsonTree(c.measure().perAction));
            o.addProperty("ticket", cycleTickets.get(c.id()));
            a.add(o);
        }
        out.add("cycles", a);
        a = new JsonArray();
        for (Session s : sessions.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s.id());
            o.addProperty("device", s.device());
            o.add("session", s.json().deepCopy());
            o.add("logs", GSON.toJsonTree(s.logs()));
            a.add(o);
        }
        out.add("sessions", a);
        a = new JsonArray();
        for (Ticket t : tickets.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id());
            o.add("ticket", t.json().deepCopy());
            a.add(o);
        }
        out.add("tickets", a);
        out.add("users", GSON.toJsonTree(users.keySet()));
        out.add("screenshots", GSON.toJsonTree(screenshots));
        a = new JsonArray();
        for (Device d : devices.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("uuid", d.uuid);
            o.addProperty("user", d.userEmail);
            o.addProperty("team", d.teamId);
            o.addProperty("consented", d.consented);
            a.add(o);
        }
        out.add("devices", a);
        return out;
    }

    /** Port: first argument, else -Dstub.backend.port, else 0 (any free port). Runs until killed. */
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty(PORT_PROPERTY, "0"));
        StubBackend backend = new StubBackend();
        String api = backend.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println("stub back end: API " + api + " ; speed-test server " + backend.speedUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    private static JsonObject readDefaultData() {
        String file = System.getProperty(DATA_PROPERTY);
        try (InputStream in = file != null ? Files.newInputStream(Path.of(file))
                : StubBackend.class.getResourceAsStream("/backend-data.json")) {
            if (in == null) throw new IllegalStateException("backend-data.json is not on the class path");
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the stub back end's data file: " + e.getMessage(), e);
        }
    }

    // ============================================================================================ HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/speed") || path.startsWith("/speed/")) {
                speed.handle(ex, path.substring("/speed".length()), base);
                return;
            }
            int status = 200;
            String message = "OK";
            Object content;
            try {
                byte[] body = ex.getRequestBody().readAllBytes();
                synchronized (this) {
                    content = dispatch(ex, path, body);
                }
            } catch (ApiError e) {
                status = e.code;
                message = e.getMessage();
                content = null;
            } catch (RuntimeException e) {
                status = 500;
                message = "server fault: " + e;
                content = null;
            }
            JsonObject meta = new JsonObject();
            meta.addProperty("code", status);
            meta.addProperty("message", message);
            JsonObject envelope = new JsonObject();
            envelope.add("meta", meta);
            envelope.add("content", content instanceof JsonElement j ? j : GSON.toJsonTree(content));
            SpeedTest.sendText(ex, path.startsWith("/terms/") ? 200 : status, "application/json; charset=utf-8", GSON.toJson(envelope));
        }
    }

    private Object dispatch(HttpExchange ex, String path, byte[] body) throws IOException {
        boolean pathKnown = false;
        for (Route r : routes) {
            Matcher m = r.path().matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!r.method().equals(ex.getRequestMethod())) continue;
            Call call = new Call(ex, m, body, checkApp(ex));
            if (r.needsToken()) call.token = checkToken(ex, call.app);
            return r.handler().handle(call);
        }
        throw pathKnown ? new ApiError(405, ex.getRequestMethod() + " is not allowed on " + path)
                : new ApiError(404, "no such endpoint: " + path);
    }

    /** The data file's app whose key is in X-App-Key; refuses a missing or unknown key and a wrong secret. */
    private JsonObject checkApp(HttpExchange ex) {
        String key = ex.getRequestHeaders().getFirst("X-App-Key");
        String secret = ex.getRequestHeaders().getFirst("X-App-Secret");
        if (key == null) throw new ApiError(401, "missing X-App-Key header");
        for (JsonElement e : data.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            if (!app.get("key").getAsString().equals(key)) continue;
            if (!app.get("secret").getAsString().equals(secret)) throw new ApiError(403, "wrong app secret");
            return app;
        }
        throw new ApiError(401, "unknown app key");
    }

    private Token checkToken(HttpExchange ex, JsonObject app) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            throw new ApiError(401, "missing token (Authorization: Bearer <token>); POST /authenticate first");
        }
        Token t = tokens.get(auth.substring("Bearer ".length()).trim());
        if (t == null) throw new ApiError(401, "unknown or revoked token");
        if (!t.appKey().equals(app.get("key").getAsString())) throw new ApiError(401, "token issued to another app");
        return t;
    }

    // ============================================================================================ routes

    private void route(String method, String path, Handler h) {
        routes.add(new Route(method, Pattern.compile(path), !path.equals("/authenticate"), h));
    }

    private void defineRoutes() {
        route("POST", "/authenticate", this::authenticate);
        route("GET", "/geoip", c -> geoip(c.ip()));
        route("GET", "/servers", this::servers);
        route("GET", "/scenarios", this::scenarios);
        route("POST", "/cycle", this::uploadCycle);
        route("POST", "/cycle/screenshots", this::screenshot);
        route("GET", "/cycle/(\\d+)/score", this::score);
        route("GET", "/benchmark/levels", c -> Stats.levels(scope(c), data.getAsJsonObject("benchmark").get("levelCount").getAsInt()));
        route("GET", "/benchmark/performances", c -> Stats.performances(scope(c)));
        route("GET", "/benchmark/relative", this::relative);
        route("POST", "/monitoringsession", this::uploadSession);
        route("POST", "/monitoringsession/(\\d+)/logs", this::uploadLogs);
        route("GET", "/monitoringsession/(\\d+)/logs", c -> Stats.aggregate(session(c).logs(),
                data.getAsJsonObject("monitoring").get("aggregationDecimals").getAsInt()));
        route("GET", "/monitoringsession/(\\d+)/stats", c -> Stats.statistics(session(c).logs()));
        route("POST", "/incident", this::uploadTicket);
        route("PUT", "/incident/(\\d+)", this::updateTicket);
        route("POST", "/incident/(\\d+)", this::updateTicket);
        route("POST", "/portal/authenticate", this::portalAuthenticate);
        route("POST", "/portal/disconnect", c -> {
            c.device().teamId = null;
            return tokenAnswer(renew(c));
        });
        route("POST", "/appuser/authenticate", this::appAuthenticate);
        route("POST", "/appuser", this::appUserCreate);
        route("GET", "/appuser", c -> userJson(signedIn(c)));
        route("POST", "/appuser/disconnect", c -> {
            c.device().userEmail = null;
            return tokenAnswer(renew(c));
        });
        route("POST", "/appuser/reset", this::resetPassword);
        route("POST", "/appuser/reset/confirm", this::confirmReset);
        route("GET", "/account/teams", this::teams);
        route("GET", "/terms/consented", c -> c.device().consented);
        route("POST", "/terms/consent", c -> c.device().consented = true);
    }

    // ============================================================================================ handlers

    private Object authenticate(Call c) {
        String uuid = c.required("uuid");
        Device d = devices.computeIfAbsent(uuid, Device::new);
        for (String k : new String[]{"os", "model", "os_version", "brand", "device", "user_agent", "product"}) {
            if (c.param(k) != null) d.info.addProperty(k, c.param(k));
        }
        String token = issue(c.app.get("key").getAsString(), uuid);
        JsonObject out = new JsonObject();
        out.addProperty("token", token);
        out.addProperty("is_app_authenticated", d.userEmail != null);
        out.addProperty("is_portal_authenticated", d.teamId != null);
        if (c.app.has("server_choice_policy")) out.add("server_choice_policy", c.app.get("server_choice_policy"));
        return out;
    }

    private JsonObject geoip(String ip) {
        for (JsonElement e : data.getAsJsonArray("geoip")) {
            JsonObject entry = e.getAsJsonObject();
            if (!inCidr(ip, entry.get("cidr").getAsString())) continue;
            JsonObject out = entry.deepCopy();
            out.remove("cidr");
            out.addProperty("ip", ip);
            return out;
        }
        throw new ApiError(404, "no location known for " + ip);
    }

    private Object servers(Call c) {
        String country = c.param("country") != null ? c.param("country") : geoip(c.ip()).get("country_code").getAsString();
        JsonArray all = data.getAsJsonArray("servers"), matching = new JsonArray();
        for (JsonElement s : all) {
            if (s.getAsJsonObject().get("country").getAsString().equalsIgnoreCase(country)) matching.add(s);
        }
        return withBase(matching.isEmpty() ? all : matching);
    }

    private Object scenarios(Call c) {
        Integer team = c.device().teamId;
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("scenarios")) {
            JsonObject s = e.getAsJsonObject();
            boolean forTeam = s.has("teams");
            if (forTeam && (team == null || !s.getAsJsonArray("teams").contains(new JsonPrimitive(team)))) continue;
            out.add(s);
        }
        return withBase(out);
    }

    private Object uploadCycle(Call c) {
        JsonElement cycle = c.upload("cycle");
        if (!cycle.isJsonObject()) throw new ApiError(400, "\"cycle\" must be an object");
        JsonObject json = cycle.getAsJsonObject();
        Double scenarioId = Stats.num(json, "scenario_id");
        Stats.Measure m = Stats.measure(json, scenarioId == null ? null : scenario(scenarioId.longValue()));
        if (m.country == null) m.country = geoip(c.ip()).get("country_code").getAsString();
        m.country = m.country.toUpperCase(Locale.ROOT);
        long id = cycles.size() + 1L;
        cycles.put(id, new Cycle(id, c.token.device(), json, m));
        return id;
    }

    private Object screenshot(Call c) {
        String type = c.ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (b == null || !type.startsWith("multipart/") || !b.find()) throw new ApiError(400, "multipart body expected");
        JsonObject shot = new JsonObject();
        String body = new String(c.body, StandardCharsets.ISO_8859_1); // one char per byte
        for (String part : body.split("--" + Pattern.quote(b.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (file.find()) {
                shot.addProperty("part", name.find() ? name.group(1) : null);
                shot.addProperty("filename", file.group(1));
                shot.addProperty("bytes", content.length());
            } else if (name.find() && name.group(1).equals("name")) {
                shot.addProperty("name", content);
            }
        }
        if (!shot.has("filename")) throw new ApiError(400, "no file part in the multipart body");
        shot.addProperty("id", screenshots.size() + 1);
        shot.addProperty("device", c.token.device());
        screenshots.add(shot);
        JsonObject out = shot.deepCopy();
        out.remove("device");
        out.remove("part");
        return out;
    }

    private Object score(Call c) {
        Cycle cycle = cycles.get(c.id());
        if (cycle == null) throw new ApiError(404, "no cycle " + c.id());
        if (cycle.measure().score == null) {
            throw new ApiError(404, "cycle " + c.id() + " has no score (it needs download, upload and web results)");
        }
        JsonObject out = new JsonObject();
        out.addProperty("cycle_id", cycle.id());
        out.addProperty("score", cycle.measure().score);
        out.add("values", GSON.toJsonTree(cycle.measure().perAction));
        return out;
    }

    /** The measures of the stored cycles in the scope the parameters name (see endpoint 7). */
    private List<Stats.Measure> scope(Call c) {
        String scope = c.param("scope") == null ? "country" : c.param("scope");
        if (!scope.equals("country") && !scope.equals("region")) throw new ApiError(400, "scope must be country or region");
        String country = c.param("country"), region = c.param("region");
        Double scenario = c.number("scenario_id");
        if (c.param("cycle") != null) {
            Cycle ref = cycles.get(c.number("cycle").longValue());
            if (ref == null) throw new ApiError(404, "no cycle " + c.param("cycle"));
            if (country == null) country = ref.measure().country;
            if (region == null) region = ref.measure().region;
            if (scenario == null) scenario = Stats.num(ref.json(), "scenario_id");
        }
        if (country == null) country = geoip(c.ip()).get("country_code").getAsString();
        if (scope.equals("region") && region == null) throw new ApiError(400, "region scope needs a region (or a cycle that has one)");
        List<Stats.Measure> out = new ArrayList<>();
        for (Cycle cy : cycles.values()) {
            Stats.Measure m = cy.measure();
            if (!country.equalsIgnoreCase(m.country)) continue;
            if (scope.equals("region") && !region.equalsIgnoreCase(m.region)) continue;
            Double s = Stats.num(cy.json(), "scenario_id");
            if (scenario != null && (s == null || s.longValue() != scenario.longValue())) continue;
            out.add(m);
        }
        return out;
    }

    private Object relative(Call c) {
        Map<String, Double> sent = new LinkedHashMap<>();
        String[][] names = {{"dl", "download"}, {"ul", "uploadGenerated"}, {"latency", "latency"}, {"web", "web"},
                {"streaming", "streaming"}};
        for (String[] n : names) {
            Double v = c.number(n[0]);
            if (v != null) sent.put(n[1], v);
        }
        return Stats.relative(scope(c), sent, c.number("score"));
    }

    private Object uploadSession(Call c) {
        JsonElement session = c.upload("session");
        if (!session.isJsonObject()) throw new ApiError(400, "\"session\" must be an object");
        JsonObject json = session.getAsJsonObject().deepCopy();
        List<JsonObject> logs = new ArrayList<>();
        JsonElement sent = json.remove("logs");
        if (sent != null && sent.isJsonArray()) sent.getAsJsonArray().forEach(l -> { if (l.isJsonObject()) logs.add(l.getAsJsonObject()); });
        long id = sessions.size() + 1L;
        sessions.put(id, new Session(id, c.token.device(), json, logs));
        JsonObject out = new JsonObject();
        out.addProperty("sessionId", id);
        return out;
    }

    private Object uploadLogs(Call c) {
        Session s = session(c);
        JsonElement logs = c.upload("logs");
        if (!logs.isJsonArray()) throw new ApiError(400, "\"logs\" must be an array");
        int received = 0;
        for (JsonElement l : logs.getAsJsonArray()) {
            if (l.isJsonObject()) { s.logs().add(l.getAsJsonObject()); received++; }
        }
        JsonObject out = new JsonObject();
        out.addProperty("sessionId", s.id());
        out.addProperty("received", received);
        out.addProperty("total", s.logs().size());
        return out;
    }

    /** The session of the path's id, if it belongs to the caller's device. */
    private Session session(Call c) {
        Session s = sessions.get(c.id());
        if (s == null) throw new ApiError(404, "no monitoring session " + c.id());
        if (!s.device().equals(c.token.device())) throw new ApiError(403, "monitoring session " + c.id() + " belongs to another device");
        return s;
    }

    private Object uploadTicket(Call c) {
        JsonElement ticket = c.upload("ticket");
        if (!ticket.isJsonObject()) throw new ApiError(400, "\"ticket\" must be an object");
        int id = tickets.size() + 1;
        Ticket t = new Ticket(id, c.token.device(), ticket.getAsJsonObject());
        tickets.put(id, t);
        link(t);
        return id;
    }

    private Object updateTicket(Call c) {
        Ticket t = tickets.get((int) c.id());
        if (t == null) throw new ApiError(404, "no incident ticket " + c.id());
        JsonElement ticket = c.upload("ticket");
        if (!ticket.isJsonObject()) throw new ApiError(400, "\"ticket\" must be an object");
        ticket.getAsJsonObject().entrySet().forEach(e -> t.json().add(e.getKey(), e.getValue()));
        link(t);
        return t.id();
    }

    /** A ticket naming a stored cycle (id_QSCycle = the id POST /cycle answered) is linked to it. */
    private void link(Ticket t) {
        Double cycle = Stats.num(t.json(), "id_QSCycle");
        if (cycle != null && cycles.containsKey(cycle.longValue())) cycleTickets.put(cycle.longValue(), t.id());
    }

    private Object portalAuthenticate(Call c) {
        String name = c.required("team"), secret = c.required("secret");
        for (JsonElement e : data.getAsJsonArray("teams")) {
            JsonObject team = e.getAsJsonObject();
            if (!team.get("name").getAsString().equals(name)) continue;
            if (!team.get("secret").getAsString().equals(secret)) break;
            c.device().teamId = team.get("id").getAsInt();
            JsonObject out = tokenAnswer(renew(c));
            out.addProperty("team", name);
            return out;
        }
        throw new ApiError(401, "unknown team or wrong secret");
    }

    private Object appAuthenticate(Call c) {
        String email = c.required("email").toLowerCase(Locale.ROOT), password = c.required("password");
        User u = users.get(email);
        if (u == null || !u.hash.equals(hash(u.salt, password))) throw new ApiError(401, "wrong email or password");
        c.device().userEmail = email;
        return signedInAnswer(c, u);
    }

    private Object appUserCreate(Call c) {
        String email = c.required("email").toLowerCase(Locale.ROOT), password = c.required("password");
        if (!email.matches("[^@\\s]+@[^@\\s]+")) throw new ApiError(400, "email is not an e-mail address: " + email);
        if (users.containsKey(email)) throw new ApiError(409, "an app user with this email exists");
        User u = new User();
        u.email = email;
        u.salt = HexFormat.of().formatHex(randomBytes(8));
        u.hash = hash(u.salt, password);
        u.username = c.param("username");
        u.firstName = c.param("first_name");
        u.lastName = c.param("last_name");
        u.socialId = c.param("social_id");
        users.put(email, u);
        c.device().userEmail = email;
        return signedInAnswer(c, u);
    }

    private JsonObject signedInAnswer(Call c, User u) {
        JsonObject out = userJson(u);
        out.addProperty("token", renew(c));
        return out;
    }

    private User signedIn(Call c) {
        String email = c.device().userEmail;
        if (email == null) throw new ApiError(404, "no app user is signed in on this device");
        return users.get(email);
    }

    private Object resetPassword(Call c) {
        String email = c.required("email").toLowerCase(Locale.ROOT);
        User u = users.get(email);
        if (u == null) throw new ApiError(404, "no app user with this email");
        u.resetCode = HexFormat.of().formatHex(randomBytes(4));
        JsonObject out = new JsonObject();
        out.addProperty("email", email);
        out.addProperty("reset_code", u.resetCode);
        String url = c.param("url");
        out.addProperty("reset_url", url == null ? null : url + (url.contains("?") ? "&" : "?") + "email="
                + URLEncoder.encode(email, StandardCharsets.UTF_8) + "&code=" + u.resetCode);
        return out;
    }

    private Object confirmReset(Call c) {
        String email = c.required("email").toLowerCase(Locale.ROOT), code = c.required("code");
        String password = c.required("password");
        User u = users.get(email);
        if (u == null || u.resetCode == null || !u.resetCode.equals(code)) throw new ApiError(400, "wrong or used reset code");
        u.resetCode = null;
        u.hash = hash(u.salt, password);
        JsonObject out = new JsonObject();
        out.addProperty("email", email);
        return out;
    }

    private Object teams(Call c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("teams")) {
            JsonObject team = e.getAsJsonObject(), o = new JsonObject();
            o.add("id", team.get("id"));
            o.add("name", team.get("name"));
            o.addProperty("connected", Integer.valueOf(team.get("id").getAsInt()).equals(c.device().teamId));
            out.add(o);
        }
        return out;
    }

    // ============================================================================================ helpers

    private String issue(String appKey, String device) {
        String value = HexFormat.of().formatHex(randomBytes(24));
        tokens.put(value, new Token(value, appKey, device));
        return value;
    }

    /** Revokes the caller's token and issues the device a new one (sign-in/out changes the token). */
    private String renew(Call c) {
        tokens.remove(c.token.value());
        return issue(c.token.appKey(), c.token.device());
    }

    private static JsonObject tokenAnswer(String token) {
        JsonObject out = new JsonObject();
        out.addProperty("token", token);
        return out;
    }

    private static JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("email", u.email);
        o.addProperty("first_name", u.firstName);
        o.addProperty("last_name", u.lastName);
        o.addProperty("username", u.username);
        o.addProperty("social_id", u.socialId);
        return o;
    }

    private JsonObject scenario(long objectId) {
        for (JsonElement e : data.getAsJsonArray("scenarios")) {
            if (e.getAsJsonObject().get("objectId").getAsLong() == objectId) return e.getAsJsonObject();
        }
        return null;
    }

    /** A copy of {@code json} with "${base}" replaced by this server's address in every string. */
    private JsonElement withBase(JsonElement json) {
        if (json == null || json.isJsonNull()) return JsonNull.INSTANCE;
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(json.getAsString().replace("${base}", base));
        }
        if (json.isJsonArray()) {
            JsonArray out = new JsonArray();
            json.getAsJsonArray().forEach(e -> out.add(withBase(e)));
            return out;
        }
        if (json.isJsonObject()) {
            JsonObject out = new JsonObject();
            json.getAsJsonObject().entrySet().forEach(e -> out.add(e.getKey(), withBase(e.getValue())));
            return out;
        }
        return json;
    }

    private static boolean inCidr(String ip, String cidr) {
        String[] parts = cidr.split("/");
        long a = ipv4(ip), net = ipv4(parts[0]);
        if (a < 0 || net < 0) return ip.equals(parts[0]);
        int bits = parts.length > 1 ? Integer.parseInt(parts[1]) : 32;
        long mask = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
        return (a & mask) == (net & mask);
    }

    private static long ipv4(String ip) {
        String[] q = ip.split("\\.");
        if (q.length != 4) return -1;
        long v = 0;
        for (String s : q) {
            try {
                v = v << 8 | Integer.parseInt(s);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return v;
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(sha.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    /** Query string, then a form-urlencoded body or the primitives of a flat JSON object body. */
    private static Map<String, String> params(HttpExchange ex, byte[] body) {
        Map<String, String> out = queryParams(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body, StandardCharsets.UTF_8);
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            out.putAll(queryParams(text));
        } else if (type == null || !type.startsWith("multipart/")) {
            try {
                JsonElement json = JsonParser.parseString(text);
                if (json.isJsonObject()) {
                    json.getAsJsonObject().entrySet().forEach(e -> {
                        if (e.getValue().isJsonPrimitive()) out.put(e.getKey(), e.getValue().getAsString());
                    });
                }
            } catch (JsonParseException ignored) {
                // not JSON: no parameters in the body
            }
        }
        return out;
    }

    static Map<String, String> queryParams(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
