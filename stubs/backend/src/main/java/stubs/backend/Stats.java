package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * The computations of the stub back end (stubs/backend), which stands in for the product's back end: what a
 * stored cycle measured, its score, benchmark levels / performances / relative performances over the stored
 * cycles, and the aggregated logs and statistics of a monitoring session. Pure functions over the JSON the
 * SDK uploaded.
 */
final class Stats {

    private Stats() {}

    /** Action types whose value is a bitrate in kbps (higher is better); the others are durations in ms. */
    static boolean isBitrate(String action) {
        return action.equals("download") || action.startsWith("upload") || action.equals("request");
    }

    static boolean isStreaming(String action) {
        return action.equals("streaming") || action.equals("stream") || action.equals("youtube");
    }

    // ---------------------------------------------------------------- reading what a cycle measured

    /** What one uploaded cycle measured: per action type, the mean of its counted tests; and its score. */
    static final class Measure {
        final Map<String, Double> perAction = new LinkedHashMap<>();
        Double score;
        String country;
        String region;
        Double latitude;
        Double longitude;
    }

    /**
     * Reads the tests of {@code cycle} (the object under "cycle" of POST /cycle). {@code scenario} is the data
     * file's scenario of the cycle's scenario_id, or null; it gives the web/streaming timeouts of the score.
     */
    static Measure measure(JsonObject cycle, JsonObject scenario) {
        Measure m = new Measure();
        JsonArray tests = cycle.has("tests") && cycle.get("tests").isJsonArray()
                ? cycle.getAsJsonArray("tests") : new JsonArray();
        Map<String, double[]> sums = new LinkedHashMap<>(); // action -> {sum, count}
        // score parts, as the app's QSScore computes them
        double dl = 0, ul = 0, web = 0, stream = 0;
        int dlCount = 0, ulCount = 0, webCount = 0, streamCount = 0, streamTimed = 0;
        List<Long> webTimeouts = actionTimeouts(scenario, false);
        List<Long> streamTimeouts = actionTimeouts(scenario, true);
        for (JsonElement e : tests) {
            if (!e.isJsonObject()) continue;
            JsonObject t = e.getAsJsonObject();
            String action = str(t, "action", "actionType", "type");
            if (action == null) continue;
            String status = str(t, "status");
            boolean ok = status == null || status.equals("ok");
            boolean counted = ok || status.equals("timeout");
            Double value = isBitrate(action) ? bitrateKbps(t)
                    : action.equals("latency") || action.startsWith("ping") ? num(t, "avgTime", "latency", "elapsedTime", "totalDuration")
                    : isStreaming(action) ? num(t, "initialisationDelay", "launchDuration", "elapsedTime", "totalDuration")
                    : num(t, "elapsedTime", "totalDuration");
            if (value != null && counted && !action.equals("wait") && !action.equals("unhandled")) {
                double[] s = sums.computeIfAbsent(action, k -> new double[2]);
                s[0] += value;
                s[1]++;
            }
            if (action.equals("download")) {
                dlCount++;
                if (counted && value != null) dl += value;
            } else if (action.equals("uploadGenerated") || action.equals("uploadEmbedded")) {
                ulCount++;
                if (counted && value != null) ul += value;
            } else if (action.equals("web") || isStreaming(action)) {
                boolean isWeb = action.equals("web");
                List<Long> timeouts = isWeb ? webTimeouts : streamTimeouts;
                int index = isWeb ? webCount++ : streamCount++;
                Double own = num(t, "timeout");
                Long timeout = own != null ? Long.valueOf(own.longValue())
                        : timeouts.isEmpty() ? null : timeouts.get(Math.min(index, timeouts.size() - 1));
                Double elapsed = num(t, "elapsedTime", "totalDuration");
                if (!isWeb && timeout != null) streamTimed++;
                if (ok && timeout != null && timeout > 0 && elapsed != null) {
                    double part = 1 - elapsed / (1000.0 * timeout);
                    if (isWeb) web += part; else stream += part;
                }
            }
            if (m.country == null) m.country = str(t, "locationCountryCode", "location.countryCode", "location.country_code");
            if (m.region == null) m.region = str(t, "locationState", "location.state", "location.region");
            if (m.latitude == null) m.latitude = num(t, "locationLatitude", "location.latitude");
            if (m.longitude == null) m.longitude = num(t, "locationLongitude", "location.longitude");
        }
        sums.forEach((action, s) -> m.perAction.put(action, s[0] / s[1]));
        if (m.country == null) m.country = str(cycle, "sim.countryCode", "sim.country_code");
        if (dlCount > 0 && ulCount > 0 && webCount > 0) {
            double dlMean = dl / dlCount, ulMean = ul / ulCount;
            double webMean = web / webCount, streamMean = streamCount > 0 ? stream / streamCount : 0;
            double weight = 2 * dlMean / 3 + ulMean / 3;
            m.score = (double) (long) (streamTimed == 0 ? weight * webMean : weight * (webMean + streamMean) / 2);
        }
        return m;
    }

    /** Bitrate of a test in kbps: averageBitrate (number = kbps, or {kbps|value}), else traffic (testTraffic or traffic) × 8 / duration. */
    private static Double bitrateKbps(JsonObject t) {
        JsonElement b = get(t, "averageBitrate");
        if (b != null && b.isJsonPrimitive() && b.getAsJsonPrimitive().isNumber()) return b.getAsDouble();
        if (b != null && b.isJsonObject()) {
            Double kbps = num(b.getAsJsonObject(), "kbps", "value");
            if (kbps != null) return kbps;
        }
        Double bytes = num(t, "testTraffic", "dataTransfered", "traffic"); // "traffic": the SDK's QSTest upload key
        Double ms = num(t, "totalDuration", "elapsedTime");
        // in the app's order (octets per second, then kbps), so that both scores truncate alike
        return bytes != null && ms != null && ms > 0 ? bytes * 1000 / ms * 8 / 1000 : null;
    }

    /** Default-configuration timeouts (s) of the scenario's web actions, or of its streaming actions. */
    private static List<Long> actionTimeouts(JsonObject scenario, boolean streaming) {
        List<Long> out = new ArrayList<>();
        if (scenario == null) return out;
        for (JsonElement a : scenario.getAsJsonArray("actions")) {
            String type = a.getAsJsonObject().get("type").getAsString();
            if (streaming ? !isStreaming(type) : !type.equals("web")) continue;
            for (JsonElement c : a.getAsJsonObject().getAsJsonArray("configurations")) {
                JsonObject conf = c.getAsJsonObject();
                if (conf.has("default") && conf.get("default").getAsBoolean()) out.add(conf.get("timeout").getAsLong());
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- benchmark over stored cycles

    /** Levels: for p = 0, 100/n, … the p-th percentile of the scores, download and upload bitrates. */
    static JsonArray levels(List<Measure> cycles, int count) {
        JsonArray out = new JsonArray();
        if (cycles.isEmpty()) return out;
        List<Double> scores = new ArrayList<>(), dls = new ArrayList<>(), uls = new ArrayList<>();
        for (Measure m : cycles) {
            if (m.score != null) scores.add(m.score);
            Double dl = m.perAction.get("download");
            if (dl != null) dls.add(dl);
            Double ul = upload(m);
            if (ul != null) uls.add(ul);
        }
        for (int i = 0; i < count; i++) {
            int from = i * 100 / count, to = (i + 1) * 100 / count;
            JsonObject level = new JsonObject();
            level.addProperty("from", from);
            level.addProperty("to", to);
            level.addProperty("score", percentile(scores, from));
            level.addProperty("dl", percentile(dls, from));
            level.addProperty("ul", percentile(uls, from));
            out.add(level);
        }
        return out;
    }

    /** Performances: per action type, the mean over the cycles of each cycle's mean. */
    static JsonArray performances(List<Measure> cycles) {
        JsonArray out = new JsonArray();
        means(cycles).forEach((action, mean) -> {
            JsonObject p = new JsonObject();
            p.addProperty("action_type", action);
            p.addProperty("value", mean);
            out.add(p);
        });
        return out;
    }

    /**
     * Relative performances of the values sent (kbps for dl/ul, ms for the others) against the stored cycles'
     * means: gap = (value − mean) / mean × 100 for bitrates and score, (mean − value) / mean × 100 for durations,
     * so a positive gap is better than the mean; 0 when nothing is stored to compare with.
     */
    static JsonObject relative(List<Measure> cycles, Map<String, Double> sent, Double score) {
        Map<String, Double> means = means(cycles);
        double scoreSum = 0;
        int scored = 0;
        for (Measure m : cycles) {
            if (m.score != null) { scoreSum += m.score; scored++; }
        }
        JsonObject s = new JsonObject();
        s.addProperty("value", score == null ? 0 : score);
        s.addProperty("gap", score == null || scored == 0 ? 0 : gap(score, scoreSum / scored, true));
        JsonArray protocols = new JsonArray();
        sent.forEach((action, value) -> {
            Double mean = means.get(action);
            if (mean == null && action.startsWith("upload")) {
                for (Map.Entry<String, Double> e : means.entrySet()) if (e.getKey().startsWith("upload")) mean = e.getValue();
            }
            JsonObject p = new JsonObject();
            p.addProperty("protocol", action);
            p.addProperty("value", value);
            p.addProperty("gap", mean == null ? 0 : gap(value, mean, isBitrate(action)));
            protocols.add(p);
        });
        JsonObject out = new JsonObject();
        out.add("score", s);
        out.add("protocols", protocols);
        return out;
    }

    private static double gap(double value, double mean, boolean higherIsBetter) {
        if (mean == 0) return 0;
        return round2((higherIsBetter ? value - mean : mean - value) / mean * 100);
    }

    private static Map<String, Double> means(List<Measure> cycles) {
        Map<String, double[]> sums = new TreeMap<>();
        for (Measure m : cycles) {
            m.perAction.forEach((action, v) -> {
                double[] s = sums.computeIfAbsent(action, k -> new double[2]);
                s[0] += v;
                s[1]++;
            });
        }
        Map<String, Double> out = new LinkedHashMap<>();
        sums.forEach((action, s) -> out.put(action, round2(s[0] / s[1])));
        return out;
    }

    static Double upload(Measure m) {
        for (Map.Entry<String, Double> e : m.perAction.entrySet()) if (e.getKey().startsWith("upload")) return e.getValue();
        return null;
    }

    /** Nearest-rank percentile (p in 0..100) of the values; 0 when there are none. */
    private static double percentile(List<Double> values, int p) {
        if (values.isEmpty()) return 0;
        List<Double> sorted = new ArrayList<>(values);
        sorted.sort(null);
        return round2(sorted.get((int) Math.floor(p / 100.0 * (sorted.size() - 1))));
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    // ---------------------------------------------------------------- monitoring

    /**
     * Aggregated logs: the logs that carry a location, grouped by position rounded to {@code decimals} places;
     * per group the mean position, the count, the first and last dates, the most frequent network family and
     * the mean signal_dbm.
     */
    static JsonArray aggregate(List<JsonObject> logs, int decimals) {
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        double scale = Math.pow(10, decimals);
        for (JsonObject log : logs) {
            Double lat = num(log, "location.latitude"), lon = num(log, "location.longitude");
            if (lat == null || lon == null) continue;
            String key = Math.round(lat * scale) + ":" + Math.round(lon * scale);
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(log);
        }
        JsonArray out = new JsonArray();
        for (List<JsonObject> group : groups.values()) {
            double lat = 0, lon = 0, dbm = 0;
            int dbmCount = 0;
            Map<String, Integer> families = new TreeMap<>();
            String from = null, to = null;
            for (JsonObject log : group) {
                lat += num(log, "location.latitude");
                lon += num(log, "location.longitude");
                Double d = num(log, "cellular.signal_dbm");
                if (d != null) { dbm += d; dbmCount++; }
                families.merge(family(log), 1, Integer::sum);
                String date = str(log, "date");
                if (date != null && (from == null || date.compareTo(from) < 0)) from = date;
                if (date != null && (to == null || date.compareTo(to) > 0)) to = date;
            }
            JsonObject point = new JsonObject();
            point.addProperty("latitude", lat / group.size());
            point.addProperty("longitude", lon / group.size());
            point.addProperty("count", group.size());
            point.addProperty("from", from);
            point.addProperty("to", to);
            point.addProperty("family", families.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey());
            if (dbmCount > 0) point.addProperty("signal_dbm", round2(dbm / dbmCount));
            out.add(point);
        }
        return out;
    }

    /**
     * QSMonitoringStatistics of the logs, one period per ISO week of the log dates (read as UTC):
     * network (share in % of the week's logs per family), cellular (share in % of the week's cellular logs per
     * generation), data consumption (sum of the traffic deltas, bytes), end causes (count of call_endcause logs
     * per cause) and MOS scores (call_endcause logs whose extra holds "mos=<value>").
     * Pairs are {"first": <enum name>, "second": <number>} (Gson's form of kotlin.Pair); dates are ISO 8601 UTC.
     */
    static JsonObject statistics(List<JsonObject> logs) {
        Map<LocalDate, List<JsonObject>> weeks = new TreeMap<>();
        JsonObject endCauses = new JsonObject();
        Map<String, Double> causes = new LinkedHashMap<>();
        for (String cause : new String[]{"normal", "unknown", "error"}) causes.put(cause, 0.0);
        JsonArray mos = new JsonArray();
        for (JsonObject log : logs) {
            LocalDateTime date = parseDate(str(log, "date"));
            if (date == null) continue;
            LocalDate monday = date.toLocalDate().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
            weeks.computeIfAbsent(monday, k -> new ArrayList<>()).add(log);
            if ("call_endcause".equals(str(log, "type"))) {
                String extra = String.valueOf(str(log, "extra")).toLowerCase(Locale.ROOT);
                String cause = extra.contains("error") || extra.contains("fail") ? "error"
                        : extra.contains("normal") ? "normal" : "unknown";
                causes.merge(cause, 1.0, Double::sum);
                int at = extra.indexOf("mos=");
                if (at >= 0) {
                    try {
                        double score = Double.parseDouble(extra.substring(at + 4).split("[^0-9.]")[0]);
                        JsonObject s = new JsonObject();
                        s.addProperty("date", iso(date));
                        s.addProperty("mosScore", score);
                        mos.add(s);
                    } catch (NumberFormatException ignored) {
                        // no readable score after "mos="
                    }
                }
            }
        }
        JsonArray network = new JsonArray(), cellular = new JsonArray(), usage = new JsonArray();
        for (Map.Entry<LocalDate, List<JsonObject>> week : weeks.entrySet()) {
            JsonObject period = new JsonObject();
            period.addProperty("from", iso(week.getKey().atStartOfDay()));
            period.addProperty("to", iso(week.getKey().plusWeeks(1).atStartOfDay()));
            period.addProperty("week", week.getKey().get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
            Map<String, Double> net = new LinkedHashMap<>(), cell = new LinkedHashMap<>(), bytes = new LinkedHashMap<>();
            for (String f : new String[]{"wifiFamily", "cellularFamily", "ethernetFamily", "unknownFamily", "notavailableFamily"}) net.put(f, 0.0);
            for (String f : new String[]{"_2GFamily", "_3GFamily", "_4GFamily", "notavailableFamily"}) cell.put(f, 0.0);
            for (String u : new String[]{"wifiDown", "wifiUp", "cellDown", "cellUp"}) bytes.put(u, 0.0);
            int cellLogs = 0;
            for (JsonObject log : week.getValue()) {
                String family = family(log);
                boolean isCell = family.startsWith("_") || family.equals("cellularFamily");
                net.merge(isCell ? "cellularFamily" : family, 1.0, Double::sum);
                if (isCell || family.equals("notavailableFamily")) {
                    cell.merge(family.equals("cellularFamily") ? "notavailableFamily" : family, 1.0, Double::sum);
                    cellLogs++;
                }
                bytes.merge("wifiDown", orZero(num(log, "network.deltaDLWifiTraffic")), Double::sum);
                bytes.merge("wifiUp", orZero(num(log, "network.deltaULWifiTraffic")), Double::sum);
                bytes.merge("cellDown", orZero(num(log, "network.deltaDLCellularTraffic")), Double::sum);
                bytes.merge("cellUp", orZero(num(log, "network.deltaULCellularTraffic")), Double::sum);
            }
            int total = week.getValue().size(), cells = cellLogs;
            net.replaceAll((k, v) -> round2(v * 100 / total));
            cell.replaceAll((k, v) -> cells == 0 ? 0 : round2(v * 100 / cells));
            network.add(distribution(period, net));
            cellular.add(distribution(period, cell));
            usage.add(distribution(period, bytes));
        }
        endCauses.add("data", pairs(causes));
        JsonObject out = new JsonObject();
        out.add("networkEvolutionDistribution", network);
        out.add("cellularEvolutionDistribution", cellular);
        out.add("dataConsumptionEvolutionDistribution", usage);
        out.add("endCauseStat", endCauses);
        out.add("mosScores", mos);
        return out;
    }

    private static JsonObject distribution(JsonObject period, Map<String, Double> values) {
        JsonObject d = new JsonObject();
        d.add("period", period);
        d.add("data", pairs(values));
        return d;
    }

    private static JsonArray pairs(Map<String, Double> values) {
        JsonArray out = new JsonArray();
        values.forEach((k, v) -> {
            JsonObject pair = new JsonObject();
            pair.addProperty("first", k);
            pair.addProperty("second", v);
            out.add(pair);
        });
        return out;
    }

    /**
     * Network family (QSNetworkFamily name) of a monitoring log: notavailableFamily when network.connected is
     * false; else from network.techno (NR/5G, LTE/4G, UMTS/HSPA/WCDMA/EVDO/3G, GSM/GPRS/EDGE/CDMA/2G, WIFI,
     * ETHERNET); else wifiFamily when wifi.enabled and an ssid is known; else unknownFamily.
     */
    static String family(JsonObject log) {
        JsonElement connected = get(log, "network.connected");
        if (connected != null && connected.isJsonPrimitive() && !connected.getAsBoolean()) return "notavailableFamily";
        String techno = str(log, "network.techno");
        if (techno != null) {
            String t = techno.toUpperCase(Locale.ROOT);
            if (t.contains("WIFI") || t.contains("WLAN")) return "wifiFamily";
            if (t.contains("ETHERNET")) return "ethernetFamily";
            if (t.contains("NR") || t.contains("5G")) return "_5GFamily";
            if (t.contains("LTE") || t.contains("4G")) return "_4GFamily";
            if (t.matches(".*(UMTS|HSPA|HSDPA|HSUPA|WCDMA|EVDO|EHRPD|TD-?SCDMA|3G).*")) return "_3GFamily";
            if (t.matches(".*(GSM|GPRS|EDGE|CDMA|1XRTT|IDEN|2G).*")) return "_2GFamily";
            if (t.contains("NONE") || t.contains("UNAVAILABLE")) return "notavailableFamily";
            return "cellularFamily";
        }
        JsonElement wifi = get(log, "wifi.enabled");
        if (wifi != null && wifi.isJsonPrimitive() && wifi.getAsBoolean() && get(log, "wifi.ssid") != null) return "wifiFamily";
        return "unknownFamily";
    }

    // ---------------------------------------------------------------- JSON and date helpers

    private static final String SERVER_DATE = "yyyy-MM-dd HH:mm:ss";
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /** The SDK's date form "yyyy-MM-dd HH:mm:ss", read as UTC; null when absent or unreadable. */
    static LocalDateTime parseDate(String text) {
        if (text == null) return null;
        try {
            SimpleDateFormat f = new SimpleDateFormat(SERVER_DATE, Locale.ROOT);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = f.parse(text);
            return LocalDateTime.ofInstant(d.toInstant(), ZoneOffset.UTC);
        } catch (ParseException e) {
            return null;
        }
    }

    static String iso(LocalDateTime t) {
        return ISO.format(t);
    }

    private static double orZero(Double d) {
        return d == null ? 0 : d;
    }

    /**
     * The element at a dotted path of {@code o}; each name is also tried in snake_case, and a test's values
     * are also looked for under its "metrics" object.
     */
    static JsonElement get(JsonObject o, String path) {
        JsonElement cur = o;
        for (String name : path.split("\\.")) {
            if (cur == null || !cur.isJsonObject()) return null;
            JsonObject obj = cur.getAsJsonObject();
            JsonElement next = obj.get(name);
            if (next == null || next.isJsonNull()) next = obj.get(snake(name));
            if ((next == null || next.isJsonNull()) && obj.has("metrics") && obj.get("metrics").isJsonObject()) {
                JsonObject metrics = obj.getAsJsonObject("metrics");
                next = metrics.has(name) ? metrics.get(name) : metrics.get(snake(name));
            }
            cur = next == null || next.isJsonNull() ? null : next;
        }
        return cur;
    }

    static String str(JsonObject o, String... paths) {
        for (String p : paths) {
            JsonElement e = get(o, p);
            if (e != null && e.isJsonPrimitive()) return e.getAsString();
        }
        return null;
    }

    static Double num(JsonObject o, String... paths) {
        for (String p : paths) {
            JsonElement e = get(o, p);
            if (e != null && e.isJsonPrimitive()) {
                try {
                    double d = e.getAsDouble();
                    if (!Double.isNaN(d) && !Double.isInfinite(d)) return d;
                } catch (NumberFormatException ignored) {
                    // not a number: try the next name
                }
            }
        }
        return null;
    }

    private static String snake(String camel) {
        return camel.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT);
    }
}
