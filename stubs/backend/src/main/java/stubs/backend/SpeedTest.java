/*
 * Serves the sub-paths of /speed through com.sun.net.httpserver: handle picks a branch by path,
 * which can be a JSON index of URLs, an upload byte counter, a latency timestamp, a request echo,
 * a small HTML page, HLS playlists and segments, or a sized download read from a size query or the
 * file name. Downloads repeat a 1 MiB random buffer, and segments repeat 188-byte packets whose
 * four header bytes are set in the constructor. Both go through writeBody, which sends only
 * headers for HEAD. Most handlers read the request body to its end before replying. The page and
 * the streams are built from the JSON data object given to the constructor.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The speed-test server side of the stub back end (stubs/backend): stands in for the product's speed-test server.
 * Serves everything under /speed, without authentication (the testers call it with plain HTTP clients):
 * download bytes, an upload sink, latency, a request echo, a small web page and an HLS stream. See the table in
 * StubBackend.java.
 */
final class SpeedTest {

    private static final Pattern SIZE = Pattern.compile("(?i)^(\\d+(?:\\.\\d+)?)\\s*(b|k|kb|m|mb|g|gb)?$");
    private static final Pattern SEGMENT = Pattern.compile("^/stream/([^/]+)/seg(\\d+)\\.ts$");
    private static final Pattern MEDIA = Pattern.compile("^/stream/([^/]+)/index\\.m3u8$");
    private static final int TS_PACKET = 188;

    private final JsonObject data;
    /** 1 MiB of random bytes, written again and again by the downloads (not compressible). */
    private final byte[] noise = new byte[1 << 20];
    /** 1 MiB of MPEG-TS null packets (sync byte 0x47, PID 0x1FFF, random payload), for stream segments. */
    private final byte[] tsPackets = new byte[TS_PACKET * 5577];

    SpeedTest(JsonObject data) {
        this.data = data;
        Random random = new Random();
        random.nextBytes(noise);
        random.nextBytes(tsPackets);
        for (int p = 0; p < tsPackets.length; p += TS_PACKET) {
            tsPackets[p] = 0x47;
            tsPackets[p + 1] = 0x1F;
            tsPackets[p + 2] = (byte) 0xFF;
            tsPackets[p + 3] = 0x10;
        }
    }

    /** Handles a request whose path starts with /speed; {@code sub} is the rest of the path ("" or "/…"). */
    void handle(HttpExchange ex, String sub, String base) throws IOException {
        String method = ex.getRequestMethod();
        String query = ex.getRequestURI().getRawQuery();
        if (sub.isEmpty() || sub.equals("/")) {
            sendText(ex, 200, "application/json", index(base));
        } else if (sub.equals("/upload")) {
            upload(ex);
        } else if (sub.equals("/latency")) {
            drain(ex);
            sendText(ex, 200, "application/json", "{\"time\":" + System.currentTimeMillis() + "}");
        } else if (sub.equals("/request")) {
            long bytes = drain(ex);
            JsonObject echo = new JsonObject();
            echo.addProperty("method", method);
            echo.addProperty("path", ex.getRequestURI().getPath());
            echo.addProperty("query", query);
            echo.addProperty("bytes", bytes);
            echo.addProperty("time", System.currentTimeMillis());
            sendText(ex, 200, "application/json", echo.toString());
        } else if (sub.equals("/web") || sub.startsWith("/web/")) {
            web(ex, sub.substring(4), base);
        } else if (sub.startsWith("/stream/")) {
            stream(ex, sub);
        } else if (sub.equals("/download") || sub.startsWith("/download/") || sub.lastIndexOf('/') == 0) {
            download(ex, sub, StubBackend.queryParams(query).get("size"));
        } else {
            sendText(ex, 404, "text/plain", "no such speed-test resource: " + sub + "\n");
        }
    }

    /** GET /speed/download?size=N, /speed/download/<size>.<ext> or /speed/<size>.<ext>: that many bytes. */
    private void download(HttpExchange ex, String sub, String sizeParam) throws IOException {
        String name = sizeParam;
        if (name == null) {
            name = sub.substring(sub.lastIndexOf('/') + 1);
            int dot = name.indexOf('.');
            if (dot >= 0) name = name.substring(0, dot);
        }
        long size = parseSize(name);
        if (size < 0) {
            sendText(ex, 400, "text/plain", "size expected as bytes or with a unit (B, KB, MB, GB): " + name + "\n");
            return;
        }
        drain(ex);
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        writeBody(ex, size, noise);
    }

    /** POST or PUT /speed/upload: reads and counts the body, keeps nothing. */
    private void upload(HttpExchange ex) throws IOException {
        long start = System.nanoTime();
        long bytes = drain(ex);
        long ms = (System.nanoTime() - start) / 1_000_000;
        sendText(ex, 200, "application/json", "{\"bytes\":" + bytes + ",\"ms\":" + ms + "}");
    }

    /** /speed/web/ (index.html), style.css and image.svg: a small page built from the data file's "web". */
    private void web(HttpExchange ex, String file, String base) throws IOException {
        drain(ex);
        JsonObject web = data.getAsJsonObject("web");
        String title = StubBackend.escapeHtml(web.get("title").getAsString());
        switch (file) {
            case "", "/", "/index.html" -> {
                StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
                        .append("<title>").append(title).append("</title>")
                        .append("<link rel=\"stylesheet\" href=\"").append(base).append("/speed/web/style.css\">")
                        .append("</head>\n<body><h1>").append(title).append("</h1>\n");
                for (JsonElement p : web.getAsJsonArray("paragraphs")) {
                    html.append("<p>").append(StubBackend.escapeHtml(p.getAsString())).append("</p>\n");
                }
                html.append("<ul>\n");
                for (JsonElement s : data.getAsJsonArray("servers")) {
                    html.append("<li>").append(StubBackend.escapeHtml(s.getAsJsonObject().get("name").getAsString()))
                            .append("</li>\n");
                }
                html.append("</ul>\n<img src=\"").append(base).append("/speed/web/image.svg\" alt=\"")
                        .append(title).append("\">\n</body></html>\n");
                sendText(ex, 200, "text/html; charset=utf-8", html.toString());
            }
            case "/style.css" -> sendText(ex, 200, "text/css",
                    "body{font-family:sans-serif;margin:2em}h1{color:#135}img{width:12em}\n");
            case "/image.svg" -> sendText(ex, 200, "image/svg+xml",
                    "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 120 40\"><rect width=\"120\" height=\"40\""
                            + " fill=\"#135\"/><text x=\"10\" y=\"26\" fill=\"#fff\">" + title + "</text></svg>\n");
            default -> sendText(ex, 404, "text/plain", "no such web resource: " + file + "\n");
        }
    }

    /**
     * HLS: /speed/stream/master.m3u8 lists the data file's "streams"; /speed/stream/<name>/index.m3u8 lists its
     * segments; /speed/stream/<name>/seg<i>.ts holds bandwidth × segmentSeconds / 8 bytes of MPEG-TS null packets.
     */
    private void stream(HttpExchange ex, String sub) throws IOException {
        drain(ex);
        JsonArray streams = data.getAsJsonArray("streams");
        if (sub.equals("/stream/master.m3u8")) {
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n");
            for (JsonElement e : streams) {
                JsonObject s = e.getAsJsonObject();
                m3u8.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(s.get("bandwidth").getAsLong())
                        .append(",RESOLUTION=").append(s.get("resolution").getAsString()).append('\n')
                        .append(s.get("name").getAsString()).append("/index.m3u8\n");
            }
            sendText(ex, 200, "application/vnd.apple.mpegurl", m3u8.toString());
            return;
        }
        Matcher media = MEDIA.matcher(sub);
        Matcher segment = SEGMENT.matcher(sub);
        String name = media.matches() ? media.group(1) : segment.matches() ? segment.group(1) : null;
        JsonObject s = null;
        for (JsonElement e : streams) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) s = e.getAsJsonObject();
        }
        if (s == null) {
            sendText(ex, 404, "text/plain", "no such stream: " + sub + "\n");
            return;
        }
        int segments = s.get("segments").getAsInt();
        int seconds = s.get("segmentSeconds").getAsInt();
        if (media.matches()) {
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-PLAYLIST-TYPE:VOD\n")
                    .append("#EXT-X-TARGETDURATION:").append(seconds).append("\n#EXT-X-MEDIA-SEQUENCE:0\n");
            for (int i = 0; i < segments; i++) {
                m3u8.append("#EXTINF:").append(seconds).append(".0,\nseg").append(i).append(".ts\n");
            }
            sendText(ex, 200, "application/vnd.apple.mpegurl", m3u8.append("#EXT-X-ENDLIST\n").toString());
        } else if (Integer.parseInt(segment.group(2)) < segments) {
            long bytes = s.get("bandwidth").getAsLong() * seconds / 8;
            ex.getResponseHeaders().set("Content-Type", "video/mp2t");
            writeBody(ex, bytes - bytes % TS_PACKET, tsPackets);
        } else {
            sendText(ex, 404, "text/plain", "no such segment: " + sub + "\n");
        }
    }

    /** A JSON index of this side: its URLs, for people trying it by hand. */
    private String index(String base) {
        JsonObject o = new JsonObject();
        o.addProperty("download", base + "/speed/download?size=10MB");
        o.addProperty("upload", base + "/speed/upload");
        o.addProperty("latency", base + "/speed/latency");
        o.addProperty("request", base + "/speed/request");
        o.addProperty("web", base + "/speed/web/index.html");
        o.addProperty("stream", base + "/speed/stream/master.m3u8");
        return o.toString();
    }

    /** "123" = bytes; "10MB", "10M", "1.5GB", "512KB" in decimal units; -1 when unreadable. */
    static long parseSize(String text) {
        Matcher m = SIZE.matcher(text == null ? "" : text.trim());
        if (!m.matches()) return -1;
        String unit = m.group(2) == null ? "b" : m.group(2).toLowerCase();
        long factor = switch (unit.charAt(0)) {
            case 'k' -> 1_000L;
            case 'm' -> 1_000_000L;
            case 'g' -> 1_000_000_000L;
            default -> 1L;
        };
        return (long) (Double.parseDouble(m.group(1)) * factor);
    }

    /** Reads the request body to its end and returns its length. */
    static long drain(HttpExchange ex) throws IOException {
        byte[] buf = new byte[64 * 1024];
        long total = 0;
        try (InputStream in = ex.getRequestBody()) {
            for (int n; (n = in.read(buf)) > 0; ) total += n;
        }
        return total;
    }

    /** Sends {@code size} bytes taken in turn from {@code source} (nothing for HEAD). */
    private static void writeBody(HttpExchange ex, long size, byte[] source) throws IOException {
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", Long.toString(size));
        ex.sendResponseHeaders(200, head ? -1 : size == 0 ? -1 : size);
        try (OutputStream out = ex.getResponseBody()) {
            for (long left = head ? 0 : size; left > 0; ) {
                int n = (int) Math.min(left, source.length);
                out.write(source, 0, n);
                left -= n;
            }
        }
    }

    static void sendText(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(bytes);
        }
    }
}
