package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the content server the app talks to. One endpoint ("/") dispatches on the
 * "action" parameter (query string or form body); other paths serve covers, publication
 * archives (with Range) and the external login service. Every
 * answer is computed from the request and the data files, which are read again on each request,
 * so edits to them show at the next request. Binds 127.0.0.1 only.
 */
public final class ContentServer {

    static final int ERROR_UNKNOWN_ACTION = 1;
    static final int ERROR_MISSING_PARAMETER = 2;
    static final int ERROR_SESSION_EXPIRED = 31;
    static final int ERROR_TITLE_NOT_AVAILABLE = 32;

    /** Data keys that only the server reads; they are not copied into a publication's answer. */
    private static final Set<String> PUBLICATION_SERVER_KEYS = new HashSet<>(Arrays.asList(
            "id", "modificationDate", "isDeleted", "releaseDate", "cover", "preview", "folder", "tags"));

    private static final class Session {
        final String username;
        final long created;

        Session(String username, long created) {
            this.username = username;
            this.created = created;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Path dataDir;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> pushTokens = new CopyOnWriteArrayList<>();
    private final Archives archives = new Archives();
    private final SecureRandom random = new SecureRandom();

    private ContentServer(HttpServer http, ExecutorService executor, Path dataDir) {
        this.http = http;
        this.executor = executor;
        this.dataDir = dataDir;
    }

    /**
     * Starts the server on 127.0.0.1:port (0 picks a free port) with the data files of dataDir.
     */
    public static ContentServer start(int port, Path dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newCachedThreadPool();
        ContentServer server = new ContentServer(http, executor, dataDir.toAbsolutePath().normalize());
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    /** "http://127.0.0.1:port/", the value for the app's base URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public Path dataDir() {
        return dataDir;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Ends the sessions of the user (all sessions when username is null); their sid then gets
     * error 31. Returns how many were ended.
     */
    public int expireSessions(String username) {
        int count = 0;
        for (Map.Entry<String, Session> entry : sessions.entrySet()) {
            if (username == null || username.equals(entry.getValue().username)) {
                if (sessions.remove(entry.getKey()) != null) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The push tokens registered so far, oldest first. */
    public List<Map<String, Object>> pushTokens() {
        return new ArrayList<>(pushTokens);
    }

    /** Standalone: ContentServer [port, default 8080] [data folder, default stubs/server/data]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        ContentServer server = start(port, data);
        System.out.println("Content server stand-in on " + server.baseUrl() + " with data " + server.dataDir());
    }

    // request handling

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            Map<String, String> params = params(exchange);
            if (path.equals("/")) {
                api(exchange, params);
            } else if (path.startsWith("/covers/")) {
                serveBytes(exchange, readFileUnder("covers", path.substring("/covers/".length())), "image/png");
            } else if (path.startsWith("/publications/") && path.endsWith(".zip")) {
                servePublicationArchive(exchange, productIdentifierOf(path, "/publications/"));
            } else if (path.equals("/login-service")) {
                loginService(exchange, params);
            } else {
                sendText(exchange, 404, "text/plain", "Not found: " + path);
            }
        } catch (Exception e) {
            System.err.println("[content-server] " + exchange.getRequestMethod() + " " + path + " failed: " + e);
            try {
                sendText(exchange, 500, "text/plain", "Server error: " + e);
            } catch (IOException ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, Map<String, String> params) throws IOException {
        String action = params.get("action");
        log(exchange, "action=" + action);
        if ("Authenticate_User".equals(action)) {
            authenticateUser(exchange, params);
        } else if ("Sync".equals(action)) {
            if (params.containsKey("title_id")) {
                viewerSync(exchange, params);
            } else {
                librarySync(exchange, params);
            }
        } else if ("Register_Push_Token".equals(action)) {
            registerPushToken(exchange, params);
        } else {
            sendCoverpage(exchange, 400, errorAnswer(ERROR_UNKNOWN_ACTION, "Unknown action: " + action));
        }
    }

    /** POST username, password → user, session id and the titles the user may read; or KO. */
    private void authenticateUser(HttpExchange exchange, Map<String, String> params) throws IOException {
        Map<String, Object> user = findUser(params.get("username"));
        if (user == null || !Objects.equals(user.get("password"), params.get("password"))) {
            Map<String, Object> custom = new LinkedHashMap<>();
            custom.put("message", settings().get("wrongCredentialsMessage"));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("response", "KO");
            answer.put("custom", custom);
            sendJson(exchange, 200, answer);
            return;
        }
        String sid = newSessionId();
        sessions.put(sid, new Session((String) user.get("username"), System.currentTimeMillis()));

        Map<String, Object> userAnswer = new LinkedHashMap<>();
        userAnswer.put("username", user.get("username"));
        userAnswer.put("sid", sid);
        userAnswer.put("id", user.get("id"));
        // In the order of the user's "titles": the app syncs the first one.
        List<Object> titles = new ArrayList<>();
        long titlesTime = mtimeSeconds("titles.json");
        List<Map<String, Object>> allTitles = list("titles.json");
        for (Object titleId : listOf(user.get("titles"))) {
            for (Map<String, Object> title : allTitles) {
                if (longOf(title.get("id")) == longOf(titleId)) {
                    titles.add(syncObject(title, titlesTime, null, exchange));
                }
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("response", "OK");
        answer.put("user", userAnswer);
        answer.put("titles", titles);
        sendJson(exchange, 200, answer);
    }

    /** GET title_id, sid → that title's publications and subscriptions, configuration, device. */
    private void viewerSync(HttpExchange exchange, Map<String, String> params) throws IOException {
        Session session = validSession(params.get("sid"));
        if (session == null) {
            sendJson(exchange, 200, errorAnswer(ERROR_SESSION_EXPIRED, "Session expired"));
            return;
        }
        Map<String, Object> user = findUser(session.username);
        long titleId = Long.parseLong(params.get("title_id"));
        if (user == null || !readableTitles(user).contains(titleId)) {
            sendJson(exchange, 200, errorAnswer(ERROR_TITLE_NOT_AVAILABLE, "Title not available"));
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("response", "OK");
        answer.put("publications", publications(exchange, Collections.singleton(titleId), 0));
        answer.put("subscriptions", subscriptions(exchange, Collections.singleton(titleId), 0));
        answer.put("applicationConfiguration", configuration(exchange));
        answer.put("device", device(exchange));
        sendJson(exchange, 200, answer);
    }

    /**
     * The library's own sync: the library title (server.json libraryTitleId) with its
     * subscriptions and publications changed after latest_modification_date (seconds; 0 or
     * absent = everything), plus configuration and device. No session needed.
     */
    private void librarySync(HttpExchange exchange, Map<String, String> params) throws IOException {
        String sinceParam = params.get("latest_modification_date");
        long since = sinceParam == null || sinceParam.isEmpty() ? 0 : Long.parseLong(sinceParam);
        long titleId = longOf(settings().get("libraryTitleId"));
        Set<Long> titleIds = Collections.singleton(titleId);

        List<Object> titles = new ArrayList<>();
        long titlesTime = mtimeSeconds("titles.json");
        for (Map<String, Object> title : list("titles.json")) {
            if (longOf(title.get("id")) == titleId) {
                Map<String, Object> out = syncObject(title, titlesTime, null, exchange);
                if (longOf(out.get("modificationDate")) > since) {
                    titles.add(out);
                }
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("response", "OK");
        answer.put("titles", titles);
        answer.put("subscriptions", subscriptions(exchange, titleIds, since));
        answer.put("publications", publications(exchange, titleIds, since));
        answer.put("applicationConfiguration", configuration(exchange));
        answer.put("device", device(exchange));
        sendJson(exchange, 200, answer);
    }

    /** push_token (required); kept in memory, replacing the same token. */
    private void registerPushToken(HttpExchange exchange, Map<String, String> params) throws IOException {
        String token = params.get("push_token");
        if (token == null || token.isEmpty()) {
            sendCoverpage(exchange, 200, errorAnswer(ERROR_MISSING_PARAMETER, "Missing push_token"));
            return;
        }
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("push_token", token);
        pushTokens.removeIf(existing -> token.equals(existing.get("push_token")));
        pushTokens.add(entry);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("response", "OK");
        sendCoverpage(exchange, 200, answer);
    }

    /**
     * The external login service (configuration loginServiceURL): POST login, password → XML,
     * version 2: status 0 with the user's purchased projects and print subscription intervals, or
     * status 1000 with the message.
     */
    private void loginService(HttpExchange exchange, Map<String, String> params) throws IOException {
        log(exchange, "login=" + params.get("login"));
        Map<String, Object> user = findUser(params.get("login"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        if (user == null || !Objects.equals(user.get("password"), params.get("password"))) {
            xml.append("<response status=\"1000\" version=\"2\"><message>")
                    .append(escapeXml(String.valueOf(settings().get("wrongCredentialsMessage"))))
                    .append("</message></response>\n");
        } else {
            xml.append("<response status=\"0\" version=\"2\"><projects>");
            for (Object product : listOf(user.get("purchasedProducts"))) {
                xml.append("<project identifier=\"").append(escapeXml(String.valueOf(product))).append("\"/>");
            }
            xml.append("</projects><subscriptions>");
            for (Object interval : listOf(user.get("printSubscriptions"))) {
                Map<?, ?> dates = (Map<?, ?>) interval;
                xml.append("<subscription notValidBefore=\"").append(escapeXml(String.valueOf(dates.get("notValidBefore"))))
                        .append("\" notValidAfter=\"").append(escapeXml(String.valueOf(dates.get("notValidAfter"))))
                        .append("\"/>");
            }
            xml.append("</subscriptions></response>\n");
        }
        sendText(exchange, 200, "text/xml; charset=utf-8", xml.toString());
    }

    // answers built from the data

    private List<Object> publications(HttpExchange exchange, Set<Long> titleIds, long since) throws IOException {
        Map<Long, Map<String, Object>> tags = new LinkedHashMap<>();
        long tagsTime = mtimeSeconds("tags.json");
        for (Map<String, Object> tag : list("tags.json")) {
            tags.put(longOf(tag.get("id")), syncObject(tag, tagsTime, null, exchange));
        }
        List<Object> result = new ArrayList<>();
        long time = mtimeSeconds("publications.json");
        String base = base(exchange);
        for (Map<String, Object> publication : list("publications.json")) {
            if (!titleIds.contains(longOf(publication.get("titleId")))) {
                continue;
            }
            Map<String, Object> out = syncObject(publication, time, PUBLICATION_SERVER_KEYS, exchange);
            if (longOf(out.get("modificationDate")) <= since) {
                continue;
            }
            String productIdentifier = (String) publication.get("appStoreProductIdentifier");
            out.put("releaseDate", seconds(publication.get("releaseDate"), time));
            Object cover = publication.get("cover");
            if (cover != null) {
                out.put("coverImageURL", base + "covers/" + cover);
                byte[] png = readFileUnder("covers", (String) cover);
                if (png != null) {
                    out.put("coverAspectRatio", pngWidth(png) / (double) pngHeight(png));
                }
            }
            out.put("libraryZIPURL", base + "publications/" + productIdentifier + ".zip");
            byte[] archive = publicationArchive(publication);
            out.put("sizeInBytes", archive == null ? 0 : archive.length);
            List<Object> publicationTags = new ArrayList<>();
            for (Object tagId : listOf(publication.get("tags"))) {
                Map<String, Object> tag = tags.get(longOf(tagId));
                if (tag != null) {
                    publicationTags.add(tag);
                }
            }
            out.put("tags", publicationTags);
            result.add(out);
        }
        return result;
    }

    private List<Object> subscriptions(HttpExchange exchange, Set<Long> titleIds, long since) throws IOException {
        List<Object> result = new ArrayList<>();
        long time = mtimeSeconds("subscriptions.json");
        for (Map<String, Object> subscription : list("subscriptions.json")) {
            if (titleIds.contains(longOf(subscription.get("titleId")))) {
                Map<String, Object> out = syncObject(subscription, time, null, exchange);
                if (longOf(out.get("modificationDate")) > since) {
                    result.add(out);
                }
            }
        }
        return result;
    }

    private Map<String, Object> configuration(HttpExchange exchange) throws IOException {
        return syncObject(object("configuration.json"), mtimeSeconds("configuration.json"), null, exchange);
    }

    /** The first device entry. */
    private Map<String, Object> device(HttpExchange exchange) throws IOException {
        List<Map<String, Object>> devices = list("devices.json");
        return devices.isEmpty() ? null : syncObject(devices.get(0), mtimeSeconds("devices.json"), null, exchange);
    }

    /**
     * A change object as BasicSyncEntity reads it: id, modificationDate (seconds; the data's
     * value or else the data file's time), isDeleted, then the data's other keys. Values of keys
     * ending in "URL" that are relative are made absolute against this server.
     */
    private Map<String, Object> syncObject(Map<String, Object> data, long fileTime, Set<String> skip, HttpExchange exchange) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", data.get("id"));
        out.put("modificationDate", seconds(data.get("modificationDate"), fileTime));
        out.put("isDeleted", Boolean.TRUE.equals(data.get("isDeleted")));
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            String key = entry.getKey();
            if (out.containsKey(key) || (skip != null && skip.contains(key))) {
                continue;
            }
            Object value = entry.getValue();
            if (key.endsWith("URL") && value instanceof String && !((String) value).isEmpty() && !((String) value).contains("://")) {
                value = base(exchange) + value;
            }
            out.put(key, value);
        }
        return out;
    }

    private static Map<String, Object> errorAnswer(int code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("response", "KO");
        answer.put("error", error);
        return answer;
    }

    // sessions and users

    private String newSessionId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sid = new StringBuilder();
        for (byte b : bytes) {
            sid.append(String.format("%02x", b));
        }
        return sid.toString();
    }

    /** The session of sid, or null when unknown or older than server.json sessionLifetimeSeconds (0 = no limit). */
    private Session validSession(String sid) throws IOException {
        Session session = sid == null ? null : sessions.get(sid);
        if (session == null) {
            return null;
        }
        long lifetime = longOf(settings().get("sessionLifetimeSeconds"));
        if (lifetime > 0 && System.currentTimeMillis() - session.created > lifetime * 1000) {
            sessions.remove(sid);
            return null;
        }
        return session;
    }

    private Map<String, Object> findUser(String username) throws IOException {
        if (username == null) {
            return null;
        }
        for (Map<String, Object> user : list("users.json")) {
            if (username.equals(user.get("username"))) {
                return user;
            }
        }
        return null;
    }

    private static Set<Long> readableTitles(Map<String, Object> user) {
        Set<Long> ids = new HashSet<>();
        for (Object id : listOf(user.get("titles"))) {
            ids.add(longOf(id));
        }
        return ids;
    }

    // data files

    private Map<String, Object> settings() throws IOException {
        return object("server.json");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> object(String file) throws IOException {
        return (Map<String, Object>) Json.parse(Files.readString(dataDir.resolve(file)));
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String file) throws IOException {
        return (List<Map<String, Object>>) Json.parse(Files.readString(dataDir.resolve(file)));
    }

    private long mtimeSeconds(String file) throws IOException {
        return Files.getLastModifiedTime(dataDir.resolve(file)).toMillis() / 1000;
    }

    /** A file directly under dataDir/folder, or null when there is none. */
    private byte[] readFileUnder(String folder, String name) throws IOException {
        Path dir = dataDir.resolve(folder);
        Path file = dir.resolve(name).normalize();
        if (!file.getParent().equals(dir) || !Files.isRegularFile(file)) {
            return null;
        }
        return Files.readAllBytes(file);
    }

    /**
     * The publication's folder with its preview folder's files merged into the same root (what
     * libraryZIPURL points at: the app unpacks it as the publication and reads info.xml from it
     * for previews). Null when the publication's folder is missing.
     */
    private byte[] publicationArchive(Map<String, Object> publication) throws IOException {
        Path preview = folderUnder("previews", (String) publication.get("preview"));
        Path folder = folderUnder("publications", (String) publication.get("folder"));
        return folder == null ? null : archives.archiveOf(folder, preview);
    }

    private Path folderUnder(String folder, String name) {
        if (name == null) {
            return null;
        }
        Path dir = dataDir.resolve(folder);
        Path source = dir.resolve(name).normalize();
        return source.getParent().equals(dir) ? source : null;
    }

    private void servePublicationArchive(HttpExchange exchange, String productIdentifier) throws IOException {
        for (Map<String, Object> publication : list("publications.json")) {
            if (productIdentifier.equals(publication.get("appStoreProductIdentifier"))) {
                serveBytes(exchange, publicationArchive(publication), "application/zip");
                return;
            }
        }
        serveBytes(exchange, null, "application/zip");
    }

    private static String productIdentifierOf(String path, String prefix) {
        return path.substring(prefix.length(), path.length() - ".zip".length());
    }

    // HTTP

    /** Query string and, for POST, the form body; body values win. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        addForm(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                addForm(body, params);
            }
        }
        return params;
    }

    private static void addForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Absolute base of this server as the client addressed it (its Host header). */
    private String base(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
    }

    /**
     * 200 with the whole body, or for "Range: bytes=from-[to]" 206 with that part (416 when from
     * is at or past the end); 404 for null. Written at server.json downloadBytesPerSecond when
     * that is above 0.
     */
    private void serveBytes(HttpExchange exchange, byte[] bytes, String type) throws IOException {
        if (bytes == null) {
            log(exchange, "404");
            sendText(exchange, 404, "text/plain", "Not found");
            return;
        }
        int from = 0;
        int to = bytes.length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring("bytes=".length()).split("-", -1);
            from = Integer.parseInt(bounds[0].trim());
            if (bounds.length > 1 && !bounds[1].trim().isEmpty()) {
                to = Math.min(to, Integer.parseInt(bounds[1].trim()));
            }
            if (from >= bytes.length) {
                log(exchange, "416 " + range);
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        log(exchange, status + (range != null ? " " + range : "") + " of " + bytes.length);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        int length = to - from + 1;
        exchange.sendResponseHeaders(status, length);
        long rate = longOf(settings().get("downloadBytesPerSecond"));
        int chunk = rate > 0 ? (int) Math.max(1, rate / 10) : length;
        try (OutputStream out = exchange.getResponseBody()) {
            for (int offset = from; offset <= to; offset += chunk) {
                out.write(bytes, offset, Math.min(chunk, to + 1 - offset));
                out.flush();
                if (rate > 0 && offset + chunk <= to) {
                    Thread.sleep(100);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The Coverpage XML form: {@code <response response="OK"/>} or
     * {@code <response response="KO" code="31"><message>...</message></response>}.
     */
    private void sendCoverpage(HttpExchange exchange, int status, Map<String, Object> answer) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response response=\"")
                .append(answer.get("response")).append('"');
        Map<?, ?> error = (Map<?, ?>) answer.get("error");
        if (error == null) {
            xml.append("/>\n");
        } else {
            xml.append(" code=\"").append(error.get("code")).append("\"><message>")
                    .append(escapeXml(String.valueOf(error.get("message")))).append("</message></response>\n");
        }
        sendText(exchange, status, "text/xml; charset=utf-8", xml.toString());
    }

    private static void sendJson(HttpExchange exchange, int status, Object answer) throws IOException {
        sendText(exchange, status, "application/json; charset=utf-8", Json.write(answer));
    }

    private static void sendText(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void log(HttpExchange exchange, String what) {
        System.out.println("[content-server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + what);
    }

    // values

    private static long longOf(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null ? 0 : Long.parseLong(value.toString());
    }

    private static List<?> listOf(Object value) {
        return value instanceof List ? (List<?>) value : Collections.emptyList();
    }

    /** Seconds since the epoch from a number, "yyyy-MM-dd" (UTC midnight) or an ISO instant; dflt when absent. */
    private static long seconds(Object value, long dflt) {
        if (value == null) {
            return dflt;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value.toString();
        if (text.length() == 10) {
            return LocalDate.parse(text).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        }
        return Instant.parse(text).getEpochSecond();
    }

    private static int pngWidth(byte[] png) {
        return ((png[16] & 0xff) << 24) | ((png[17] & 0xff) << 16) | ((png[18] & 0xff) << 8) | (png[19] & 0xff);
    }

    private static int pngHeight(byte[] png) {
        return ((png[20] & 0xff) << 24) | ((png[21] & 0xff) << 16) | ((png[22] & 0xff) << 8) | (png[23] & 0xff);
    }

    private static String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
