/*
 * Stand-in for the MHD TV servers that can't be had: the app's remote config, the match list, the
 * playlist list and its M3U files, the highlights, the fetch.php link resolver, the Stalker portal
 * (load.php / portal.php), the admin events/match_controller.php and the update APK, plus the media
 * (HLS, DASH, MP4) and team logos their answers point to.
 * It binds 127.0.0.1 only and fetches nothing from outside. Every answer is worked out from the data
 * files under stubs/server/data (or the folder given by -Dmhdtv.stub.data / the first argument);
 * "{{BASE}}" in them becomes this server's own base URL. Encrypted bodies use the CryptoUtil scheme:
 * AES/CBC/PKCS5Padding, key = SHA-256 of "your_secret_password", body = standard Base64 of
 * (16-byte random IV || ciphertext).
 * Start: java -cp <test classes>:<gson jar> mhdtvstub.StubServer  (port 8089, runs until killed).
 */
package mhdtvstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StubServer {
    public static final String PASSWORD = "your_secret_password";
    public static final int DEFAULT_PORT = 8089;
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final ZoneId DHAKA = ZoneId.of("Asia/Dhaka");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final SecureRandom RNG = new SecureRandom();
    private static final String[] ADD_FIELDS = {"category", "event_name", "team1_name", "team2_name", "start_time", "status"};

    private final Path data;
    private final HttpServer server;
    private final ExecutorService pool;
    private final String base;
    private final List<Map<String, Object>> matchList;           // guarded by this
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
    private final Map<String, Object> portal;
    private final Map<String, String> links;
    private final String adminPassword;
    private final byte[] updateApk;
    private int nextId;

    public StubServer(int port, Path dataDir) throws IOException {
        data = dataDir.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        matchList = GSON.fromJson(text("matches.json"), new TypeToken<List<Map<String, Object>>>() { }.getType());
        for (Map<String, Object> m : matchList) nextId = Math.max(nextId, Integer.parseInt(String.valueOf(m.get("id"))));
        nextId++;
        portal = GSON.fromJson(text("portal.json"), new TypeToken<Map<String, Object>>() { }.getType());
        links = GSON.fromJson(text("links.json"), new TypeToken<Map<String, String>>() { }.getType());
        Map<String, String> admin = GSON.fromJson(text("admin.json"), new TypeToken<Map<String, String>>() { }.getType());
        adminPassword = admin.get("password");
        updateApk = makeUpdateFile();
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "mhdtv-stub"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on port (0 = any free port) with the data folder from -Dmhdtv.stub.data, default stubs/server/data. */
    public static StubServer start(int port) {
        return start(port, Paths.get(System.getProperty("mhdtv.stub.data", "stubs/server/data")));
    }

    public static StubServer start(int port, Path dataDir) {
        try {
            return new StubServer(port, dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        StubServer s = args.length > 0 ? start(DEFAULT_PORT, Paths.get(args[0])) : start(DEFAULT_PORT);
        System.out.println("MHD TV stub server on " + s.base() + " (data " + s.data + ")");
    }

    public int port() { return server.getAddress().getPort(); }

    public String base() { return base; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The match list as /matches serves it now (start_time worked out from start_offset_minutes). */
    public synchronized List<Map<String, Object>> matches() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : matchList) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : m.entrySet()) {
                if (e.getKey().equals("start_offset_minutes")) {
                    long minutes = ((Number) e.getValue()).longValue();
                    copy.put("start_time", ZonedDateTime.now(DHAKA).plusMinutes(minutes).format(TIME));
                } else {
                    copy.put(e.getKey(), e.getValue());
                }
            }
            out.add(copy);
        }
        return out;
    }

    /** Portal tokens issued by handshake so far. */
    public Set<String> tokens() { return Collections.unmodifiableSet(tokens); }

    /** Requests served per path, e.g. requestCounts().get("/matches"). */
    public Map<String, Integer> requestCounts() {
        Map<String, Integer> out = new TreeMap<>();
        counts.forEach((k, v) -> out.put(k, v.get()));
        return out;
    }

    public int requestCount(String path) {
        AtomicInteger n = counts.get(path);
        return n == null ? 0 : n.get();
    }

    public static String encrypt(String plain) {
        try {
            byte[] iv = new byte[16];
            RNG.nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] ct = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[16 + ct.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(ct, 0, out, 16, ct.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String body) {
        try {
            byte[] all = Base64.getMimeDecoder().decode(body.trim());
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(all, 0, 16));
            return new String(c.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec key() throws GeneralSecurityException {
        byte[] k = MessageDigest.getInstance("SHA-256").digest(PASSWORD.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(k, "AES");
    }


    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        counts.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
        try {
            Map<String, String> p = params(ex);
            if (path.equals("/config")) {
                send(ex, 200, "application/json", compact(text("config.json")));
            } else if (path.equals("/matches")) {
                send(ex, 200, "text/plain", encrypt(GSON.toJson(matches())));
            } else if (path.equals("/playlists") || path.equals("/highlights")) {
                send(ex, 200, "text/plain", encrypt(compact(text(path.substring(1) + ".json"))));
            } else if (path.startsWith("/m3u/")) {
                Path f = inside(data.resolve("m3u"), path.substring(5));
                if (f == null) notFound(ex);
                else send(ex, 200, "audio/x-mpegurl", Files.readString(f).replace("{{BASE}}", base));
            } else if (path.startsWith("/media/")) {
                Path f = inside(data.resolve("media"), path.substring(7));
                if (f == null) notFound(ex);
                else send(ex, 200, mediaType(f.toString()), Files.readAllBytes(f));
            } else if (path.startsWith("/logo/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", logo(path.substring(6)));
            } else if (path.equals("/fetch.php")) {
                fetch(ex, p);
            } else if (path.endsWith("/load.php") || path.endsWith("/portal.php")) {
                portal(ex, p);
            } else if (path.equals("/events/match_controller.php")) {
                send(ex, 200, "application/json", GSON.toJson(admin(p, ex.getRequestHeaders().getFirst("X-Admin-Pass"))));
            } else if (path.equals("/update.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", updateApk);
            } else if (path.equals("/ad") || path.equals("/telegram")) {
                send(ex, 200, "text/html", text("pages" + path + ".html"));
            } else {
                notFound(ex);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", "stub error: " + e);
        } finally {
            ex.close();
        }
    }


    private void fetch(HttpExchange ex, Map<String, String> p) throws IOException {
        String name = p.get("name");
        String target = name == null ? null : links.get(name);
        Map<String, String> out = new LinkedHashMap<>();
        if (target == null) {
            out.put("status", "error");
            out.put("message", name == null ? "Missing name" : "Unknown link: " + name);
        } else {
            out.put("status", "success");
            out.put("url", target.startsWith("/") ? base + target : target);
        }
        send(ex, 200, "text/plain", encrypt(GSON.toJson(out)));
    }

    @SuppressWarnings("unchecked")
    private void portal(HttpExchange ex, Map<String, String> p) throws IOException {
        String action = p.getOrDefault("action", "");
        if (action.equals("handshake")) {
            String mac = p.containsKey("mac") ? p.get("mac") : cookie(ex, "mac");
            boolean known = false;
            for (Object m : (List<Object>) portal.get("macs")) known |= String.valueOf(m).equalsIgnoreCase(mac);
            if (!known) {
                send(ex, 200, "application/json", js("error", "Unknown MAC address"));
                return;
            }
            byte[] raw = new byte[16];
            RNG.nextBytes(raw);
            StringBuilder token = new StringBuilder();
            for (byte b : raw) token.append(String.format("%02X", b));
            tokens.add(token.toString());
            send(ex, 200, "application/json", js("token", token.toString()));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        if (token == null || !tokens.contains(token)) {
            send(ex, 401, "application/json", js("error", "Unauthorized"));
            return;
        }
        List<Map<String, Object>> channels = (List<Map<String, Object>>) portal.get("channels");
        if (action.equals("get_all_channels")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> c : channels) {
                Map<String, Object> item = new LinkedHashMap<>();
                for (String k : new String[] {"id", "name", "logo", "tv_genre_id"}) item.put(k, c.get(k));
                item.put("cmd", "ffrt http://localhost/ch/" + c.get("id"));
                list.add(item);
            }
            send(ex, 200, "application/json", js("data", list));
        } else if (action.equals("create_link")) {
            Matcher m = Pattern.compile("/ch/(\\d+)").matcher(p.getOrDefault("cmd", ""));
            String id = m.find() ? m.group(1) : null;
            for (Map<String, Object> c : channels) {
                if (String.valueOf(c.get("id")).equals(id)) {
                    send(ex, 200, "application/json", js("cmd", "ffmpeg " + base + c.get("media")));
                    return;
                }
            }
            send(ex, 200, "application/json", js("error", "Channel not found"));
        } else {
            send(ex, 200, "application/json", js("error", "Unknown action: " + action));
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized Map<String, Object> admin(Map<String, String> p, String pass) {
        if (!adminPassword.equals(pass)) return result("error", "Invalid password");
        String action = p.getOrDefault("action", "");
        if (action.equals("add")) {
            for (String f : ADD_FIELDS) {
                if (blank(p.get(f))) return result("error", "Missing required field: " + f);
            }
            for (Map<String, Object> m : matches()) {
                if (String.valueOf(m.get("team1_name")).equalsIgnoreCase(p.get("team1_name"))
                        && String.valueOf(m.get("team2_name")).equalsIgnoreCase(p.get("team2_name"))
                        && String.valueOf(m.get("start_time")).equals(p.get("start_time"))) {
                    return result("warning", "Event already exists (id " + m.get("id") + ")");
                }
            }
            String status = p.get("status").trim();
            String upper = status.toUpperCase();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", String.valueOf(nextId++));
            m.put("category", p.get("category"));
            m.put("match_name", p.get("event_name") + (blank(p.get("match_name")) ? "" : " - " + p.get("match_name")));
            m.put("team1_name", p.get("team1_name"));
            m.put("team1_logo", base + "/logo/" + slug(p.get("team1_name")) + ".png");
            m.put("team2_name", p.get("team2_name"));
            m.put("team2_logo", base + "/logo/" + slug(p.get("team2_name")) + ".png");
            m.put("start_time", p.get("start_time"));
            m.put("status", status);
            m.put("state", upper.contains("PAUSED") ? "PAUSED" : upper.contains("LIVE") ? "LIVE" : "UPCOMING");
            m.put("source", "manual");
            m.put("is_active", 1L);
            m.put("stream_links", streamLinks(p, new ArrayList<>()));
            matchList.add(m);
            Map<String, Object> r = result("success", "Event added");
            r.put("id", m.get("id"));
            return r;
        }
        if (!action.equals("delete") && !action.equals("edit_links")) return result("error", "Unknown action: " + action);
        if (blank(p.get("id"))) return result("error", "Missing required field: id");
        for (int i = 0; i < matchList.size(); i++) {
            Map<String, Object> m = matchList.get(i);
            if (!String.valueOf(m.get("id")).equals(p.get("id").trim())) continue;
            if (action.equals("delete")) {
                matchList.remove(i);
                return result("success", "Event deleted");
            }
            if (blank(p.get("manual_link_1"))) return result("error", "Missing required field: manual_link_1");
            // Only the links sent are replaced: manual_link_1 the first, manual_link_2 the second.
            m.put("stream_links", streamLinks(p, (List<Map<String, Object>>) m.get("stream_links")));
            return result("success", "Links updated");
        }
        return result("error", "Event not found: " + p.get("id"));
    }

    private static List<Map<String, Object>> streamLinks(Map<String, String> p, List<Map<String, Object>> old) {
        List<Map<String, Object>> out = new ArrayList<>(old);
        for (int i = 1; i <= 2; i++) {
            String url = p.get("manual_link_" + i);
            if (blank(url)) continue;
            Map<String, Object> link = new LinkedHashMap<>();
            link.put("name", "Link " + i);
            link.put("url", url.trim());
            if (i <= out.size()) out.set(i - 1, link);
            else out.add(link);
        }
        return out;
    }


    private String text(String name) throws IOException {
        return Files.readString(data.resolve(name)).replace("{{BASE}}", base);
    }

    private static String compact(String json) {
        return GSON.toJson(JsonParser.parseString(json));
    }

    private static String js(String key, Object value) {
        return GSON.toJson(Map.of("js", Map.of(key, value)));
    }

    private static Map<String, Object> result(String status, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", status);
        r.put("message", message);
        return r;
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private static String slug(String s) { return s.toLowerCase().replaceAll("[^a-z0-9]", ""); }

    /** The regular file rel under dir, or null when missing or outside dir. */
    private static Path inside(Path dir, String rel) {
        Path f = dir.resolve(rel).normalize();
        return f.startsWith(dir) && Files.isRegularFile(f) ? f : null;
    }

    private static String mediaType(String name) {
        if (name.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (name.endsWith(".ts")) return "video/mp2t";
        if (name.endsWith(".mpd")) return "application/dash+xml";
        if (name.endsWith(".m4s")) return "video/iso.segment";
        if (name.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static String cookie(HttpExchange ex, String name) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** Query parameters, then form parameters of the body (which win). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (!body.isEmpty() && !body.startsWith("{")) parseForm(body, p);
        return p;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** A 64x64 PNG whose colours come from the name, standing in for a team or channel logo. */
    private static byte[] logo(String name) throws IOException {
        int h = name.hashCode();
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(h & 0x7F7F7F));
        g.fillRect(0, 0, 64, 64);
        g.setColor(new Color((h >>> 8) | 0x808080));
        g.fillOval(12, 12, 40, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The update file: a zip with one entry naming the version that /config announces. */
    private byte[] makeUpdateFile() throws IOException {
        Map<String, Map<String, String>> config = GSON.fromJson(text("config.json"),
                new TypeToken<Map<String, Map<String, String>>>() { }.getType());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("update.txt"));
            String note = "MHD TV " + config.get("AppPrefs").get("version_name") + " (version "
                    + config.get("AppPrefs").get("latest_version") + ") built " + Instant.now() + "\n";
            zip.write(note.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "Not found: " + ex.getRequestURI().getPath());
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }
}
