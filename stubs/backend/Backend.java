// Stand-in for the app's servers (sync tables, upload, .asmx, notification, FCM and payment scripts), served on this machine.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One HTTPS server on the loopback address, port 443, for every host name the app uses (the JVM's
 * hosts file sends them all here). Everything it keeps lives in files under target/backend, so
 * each copy of this class, in any class loader, sees the same data. Requests are served one at a
 * time, which also keeps the writes in order.
 */
public class Backend {

    private static final File DIR = new File("target/backend");
    private static final String TABLE_HOST = "mobile-backend.example";
    private static final Gson GSON = new Gson();

    // Upload script -> the folder under upload/ where the app later links the file.
    private static final Map<String, String> UPLOADS = Map.of("uploadreport.php", "report",
            "uploadincident.php", "incident", "daily.php", "daily", "uploadwo.php", "workorder",
            "fuel.php", "fuel", "fuel_sign.php", "fuel_sign", "attachment.php", "workorder_attachment",
            "video.php", "video", "ehs.php", "ehs", "logo.php", "logo");

    private static final Set<String> MAIL_SCRIPTS = Set.of("defect_alert.php", "corrective_action_alert.php",
            "incident_alert.php", "meeting_task_assign.php", "send_alert_fuel_bunker.php", "fuel_approval.php",
            "wo_approver.php", "wo_assign_alert.php", "wo_status_alert.php", "observation.php",
            "observation_assign.php", "sales_alert.php");

    private static final String[] COUNTERS = {"daily", "inspection", "workorder", "schedule", "po"};

    private static boolean started;
    private static HttpsServer server;

    private static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static class Part {
        String name;
        String fileName;
        byte[] data;
    }

    /**
     * Starts the server once per JVM and returns. A port already taken means another copy of this
     * class (another class loader) serves it.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            server.setExecutor(Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "backend");
                    thread.setDaemon(true);
                    return thread;
                }
            }));
            // The server's dispatcher thread takes the daemon state of the thread that starts it.
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    server.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (BindException e) {
            // Already running.
        } catch (Exception e) {
            throw new IllegalStateException("The backend stand-in did not start", e);
        }
        started = true;
    }

    /**
     * Stops the server this copy started, so that later tests find no backend, as on a device offline.
     */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        started = false;
    }

    /**
     * Forgets everything the server was sent.
     */
    public static void reset() {
        delete(DIR);
    }

    public static List<JsonObject> rows(String table) {
        return objects(read(tableFile(table)));
    }

    /**
     * The mail alerts posted so far: script, host, "to" (the email parameter) and all parameters.
     */
    public static List<JsonObject> mails() {
        return objects(read(logFile("mails")));
    }

    /**
     * The stored file an upload link (a URL or its path) serves, or null.
     */
    public static byte[] file(String urlPath) throws IOException {
        String path = urlPath.contains("://") ? URI.create(urlPath).getPath() : urlPath;
        File file = stored(Arrays.asList(path.split("/")));
        return file == null ? null : Files.readAllBytes(file.toPath());
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/backend/backend.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
            List<String> path = new ArrayList<>();
            for (String segment : exchange.getRequestURI().getRawPath().split("/")) {
                if (!segment.isEmpty()) {
                    path.add(URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            reply = answer(exchange.getRequestMethod(), host, path, exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body);
        } catch (Exception e) {
            reply = text(500, e + "");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
        exchange.close();
    }

    private static Reply answer(String method, String host, List<String> path, String query, String contentType,
                                byte[] body) throws IOException {
        String first = path.isEmpty() ? "" : path.get(0);
        String last = path.isEmpty() ? "" : path.get(path.size() - 1);
        boolean post = method.equals("POST");
        if (first.equals("tables") && host.equals(TABLE_HOST) && (path.size() == 2 || path.size() == 3)) {
            return table(method, path.get(1), path.size() == 3 ? path.get(2) : null, form(query), body);
        }
        if (method.equals("GET") && first.equals("upload")) {
            File file = stored(path);
            return file == null ? notFound() : new Reply(200, contentTypeOf(file.getName()), Files.readAllBytes(file.toPath()));
        }
        if (post && first.equals("upload") && path.size() == 2 && UPLOADS.containsKey(last)) {
            return upload(UPLOADS.get(last), contentType, body);
        }
        if (post && host.equals("fcm.googleapis.com") && String.join("/", path).equals("fcm/send")) {
            // The Authorization header is never read here, so every post to this path is logged
            // and answered, unlike FCM, which refuses a send that has no valid server key.
            JsonObject message = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            int count = append("fcm", message);
            JsonObject sent = new JsonObject();
            sent.addProperty("message_id", count);
            return json(200, sent);
        }
        if (post && path.size() == 2 && first.equals("notification")) {
            Map<String, String> params = form(new String(body, StandardCharsets.UTF_8));
            if (last.equals("getDateTime.php")) {
                return text(200, new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH).format(new Date()));
            }
            if (last.equals("check_click_event.php")) {
                append("clicks", entry(host, last, params));
                return text(200, "Recorded");
            }
            if (MAIL_SCRIPTS.contains(last)) {
                JsonObject mail = entry(host, last, params);
                mail.addProperty("to", params.get("email"));
                append("mails", mail);
                return text(200, "Mail sent");
            }
        }
        if (post && path.size() >= 2 && path.get(path.size() - 2).endsWith(".asmx")) {
            return asmx(last, form(new String(body, StandardCharsets.UTF_8)));
        }
        if (post && path.size() == 3 && first.equals("stripe") && path.get(1).equals("examples") && last.endsWith(".php")) {
            // No payment goes through here.
            return text(402, "Payment refused");
        }
        return notFound();
    }

    // ---- The table API of the sync client ----

    private static Reply table(String method, String name, String id, Map<String, String> query, byte[] body) {
        if (!name.matches("[A-Za-z0-9_]+")) {
            return notFound();
        }
        File file = tableFile(name);
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        for (JsonObject row : objects(read(file))) {
            rows.put(text(row, "id"), row);
        }
        if (method.equals("GET") && id == null) {
            List<JsonObject> found = new ArrayList<>();
            Predicate<JsonObject> filter = query.containsKey("$filter") ? new Filter(query.get("$filter")).parse() : null;
            for (JsonObject row : rows.values()) {
                if (filter == null || filter.test(row)) {
                    found.add(row);
                }
            }
            String orderBy = query.get("$orderby");
            if (orderBy != null && !orderBy.trim().isEmpty()) {
                String[] words = orderBy.trim().split("\\s+");
                Comparator<JsonObject> order = Comparator.comparing((JsonObject row) -> text(row, words[0]),
                        Comparator.nullsFirst(Comparator.<String>naturalOrder()));
                found.sort(words.length > 1 && words[1].equalsIgnoreCase("desc") ? order.reversed() : order);
            }
            return json(200, GSON.toJsonTree(found));
        }
        if (method.equals("GET")) {
            return rows.containsKey(id) ? json(200, rows.get(id)) : notFound();
        }
        if (method.equals("POST") && id == null) {
            JsonObject item = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            String newId = text(item, "id");
            if (newId == null) {
                newId = UUID.randomUUID().toString();
                item.addProperty("id", newId);
            }
            if (rows.containsKey(newId)) {
                return json(412, rows.get(newId));
            }
            rows.put(newId, item);
            write(file, GSON.toJsonTree(rows.values()));
            return json(201, item);
        }
        if (method.equals("PATCH") && id != null) {
            JsonObject row = rows.get(id);
            if (row == null) {
                return notFound();
            }
            for (Map.Entry<String, JsonElement> field : JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                    .getAsJsonObject().entrySet()) {
                if (!field.getKey().equals("id")) {
                    row.add(field.getKey(), field.getValue());
                }
            }
            write(file, GSON.toJsonTree(rows.values()));
            return json(200, row);
        }
        if (method.equals("DELETE") && id != null) {
            if (rows.remove(id) == null) {
                return notFound();
            }
            write(file, GSON.toJsonTree(rows.values()));
            return new Reply(204, "application/json", new byte[0]);
        }
        return notFound();
    }

    /**
     * The OData $filter the sync client writes: "field eq 'v'", "field ne 'v'" (quotes doubled
     * inside, or null), startswith(field,'v'), joined by and / or with and binding tighter, and
     * parentheses. A missing column counts as null, so "ne 'v'" matches it.
     */
    private static class Filter {

        private final List<String> tokens = new ArrayList<>();
        private int next;

        Filter(String text) {
            int i = 0;
            while (i < text.length()) {
                char c = text.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '(' || c == ')' || c == ',') {
                    tokens.add(String.valueOf(c));
                    i++;
                } else if (c == '\'') {
                    // A quoted value is kept with its opening quote, so it differs from the word null.
                    StringBuilder value = new StringBuilder("'");
                    i++;
                    while (true) {
                        if (i >= text.length()) {
                            throw new IllegalArgumentException("Unclosed quote in " + text);
                        }
                        if (text.charAt(i) == '\'') {
                            if (i + 1 < text.length() && text.charAt(i + 1) == '\'') {
                                value.append('\'');
                                i += 2;
                                continue;
                            }
                            i++;
                            break;
                        }
                        value.append(text.charAt(i++));
                    }
                    tokens.add(value.toString());
                } else {
                    int start = i;
                    while (i < text.length() && !Character.isWhitespace(text.charAt(i)) && "(),'".indexOf(text.charAt(i)) < 0) {
                        i++;
                    }
                    tokens.add(text.substring(start, i));
                }
            }
        }

        Predicate<JsonObject> parse() {
            Predicate<JsonObject> filter = or();
            if (next != tokens.size()) {
                throw new IllegalArgumentException("Unexpected " + tokens.get(next));
            }
            return filter;
        }

        private Predicate<JsonObject> or() {
            Predicate<JsonObject> filter = and();
            while (next < tokens.size() && tokens.get(next).equals("or")) {
                next++;
                filter = filter.or(and());
            }
            return filter;
        }

        private Predicate<JsonObject> and() {
            Predicate<JsonObject> filter = test();
            while (next < tokens.size() && tokens.get(next).equals("and")) {
                next++;
                filter = filter.and(test());
            }
            return filter;
        }

        private Predicate<JsonObject> test() {
            String word = take();
            if (word.equals("(")) {
                Predicate<JsonObject> inner = or();
                expect(")");
                return inner;
            }
            if (word.equals("startswith")) {
                expect("(");
                String field = take();
                expect(",");
                String prefix = value();
                expect(")");
                return row -> prefix != null && text(row, field) != null && text(row, field).startsWith(prefix);
            }
            String operator = take();
            String value = value();
            if (operator.equals("eq")) {
                return row -> Objects.equals(text(row, word), value);
            }
            if (operator.equals("ne")) {
                return row -> !Objects.equals(text(row, word), value);
            }
            throw new IllegalArgumentException("Unknown operator " + operator);
        }

        private String value() {
            String token = take();
            if (token.equals("null")) {
                return null;
            }
            if (!token.startsWith("'")) {
                throw new IllegalArgumentException("Not a value: " + token);
            }
            return token.substring(1);
        }

        private String take() {
            if (next >= tokens.size()) {
                throw new IllegalArgumentException("The filter ends too soon");
            }
            return tokens.get(next++);
        }

        private void expect(String token) {
            if (!take().equals(token)) {
                throw new IllegalArgumentException("Expected " + token);
            }
        }
    }

    // ---- Uploads ----

    /**
     * Keeps the file part as upload/{folder}/{email}/{name}.{extension of the sent file}, the link
     * the app builds (logos have no email part).
     */
    private static Reply upload(String folder, String contentType, byte[] body) throws IOException {
        Part file = null;
        Map<String, String> fields = new LinkedHashMap<>();
        for (Part part : multipart(contentType, body)) {
            if (part.fileName != null) {
                file = part;
            } else {
                fields.put(part.name, new String(part.data, StandardCharsets.UTF_8));
            }
        }
        String name = fields.get("name");
        if (file == null || name == null || name.isEmpty()) {
            return json(400, GSON.toJsonTree("No file or name"));
        }
        int dot = file.fileName.lastIndexOf('.');
        String extension = dot > 0 ? file.fileName.substring(dot) : "";
        String relative = "upload/" + folder + "/" + (fields.containsKey("email") ? fields.get("email") + "/" : "")
                + name + extension;
        File target = under(relative);
        if (target == null) {
            return json(400, GSON.toJsonTree("Bad name"));
        }
        write(target, file.data);
        return json(200, GSON.toJsonTree(relative));
    }

    private static List<Part> multipart(String contentType, byte[] body) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            throw new IllegalArgumentException("Not multipart: " + contentType);
        }
        byte[] first = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int at = indexOf(body, first, 0);
        while (at >= 0) {
            int start = at + first.length;
            // "--" after a delimiter closes the body; otherwise a line break and the part's headers follow.
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            int headersEnd = indexOf(body, blankLine, start);
            int end = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (end < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile(";\\s*filename=\"([^\"]*)\"").matcher(headers);
            part.name = name.find() ? name.group(1) : "";
            part.fileName = fileName.find() ? fileName.group(1) : null;
            part.data = Arrays.copyOfRange(body, headersEnd + 4, end);
            parts.add(part);
            at = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The stored file for an upload link; when the link's extension differs (a video sent as .3gp
     * and linked as .mp4), the file of the same base name in that folder.
     */
    private static File stored(List<String> path) {
        File file = under(String.join("/", path));
        if (file == null || file.isFile()) {
            return file;
        }
        File[] siblings = file.getParentFile().listFiles();
        if (siblings != null) {
            for (File sibling : siblings) {
                if (sibling.isFile() && baseName(sibling.getName()).equals(baseName(file.getName()))) {
                    return sibling;
                }
            }
        }
        return null;
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String contentTypeOf(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".pdf")) {
            return "application/pdf";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    // ---- .asmx services ----

    private static Reply asmx(String method, Map<String, String> form) {
        switch (method) {
            case "gethviindex": {
                // The daily screens name the account by "email", the others by "id".
                String key = form.containsKey("id") ? form.get("id") : form.get("email");
                JsonArray answer = new JsonArray();
                answer.add(index(key));
                return json(200, answer);
            }
            case "insert_index": {
                JsonArray indexes = read(dataFile("indexes"));
                if (find(indexes, "id", form.get("id")) == null) {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", form.get("id"));
                    for (String counter : COUNTERS) {
                        row.addProperty(counter, form.getOrDefault(counter, "0"));
                    }
                    indexes.add(row);
                    write(dataFile("indexes"), indexes);
                }
                return text(200, "true");
            }
            case "updateworkorderindex":
                return setIndex(form.get("id"), "workorder", form.get("workorder"));
            case "updateinspectionindex":
                return setIndex(form.get("id"), "inspection", form.get("inspection"));
            case "updatedailyindex":
                return setIndex(form.get("email"), "daily", form.get("daily"));
            case "insertLogin": {
                JsonArray logins = read(dataFile("logins"));
                JsonObject old = find(logins, "id", form.get("id"));
                if (old != null) {
                    logins.remove(old);
                }
                logins.add(GSON.toJsonTree(form));
                write(dataFile("logins"), logins);
                return text(200, "true");
            }
            case "getLoginByuser": {
                // The login rows of the account, and the user's own row.
                String account = form.getOrDefault("account_id", "");
                JsonArray answer = new JsonArray();
                for (JsonObject row : objects(read(dataFile("logins")))) {
                    if (account.equalsIgnoreCase(text(row, "account_id")) || account.equalsIgnoreCase(text(row, "id"))) {
                        row.remove("password");
                        answer.add(row);
                    }
                }
                return json(200, answer);
            }
            case "getBlockedAndAssignedUser": {
                // Employees are the account's team rows: a member is answered only for the right
                // password, and no answer carries a password.
                JsonArray answer = new JsonArray();
                for (JsonElement row : matching("Amrit_Team", form.get("account_id"), "user_id", form.get("user_id"))) {
                    if (Objects.equals(text(row.getAsJsonObject(), "password"), form.get("password"))) {
                        row.getAsJsonObject().remove("password");
                        answer.add(row);
                    }
                }
                return json(200, answer);
            }
            case "get_fuel_log": {
                JsonArray answer = matching("Amrit_Fuel_Log", form.get("account_id"), "id", form.get("id"));
                for (JsonElement row : answer) {
                    // An issue not yet made has no quantity: answered as empty text, as callers test.
                    if (text(row.getAsJsonObject(), "fuel_qty") == null) {
                        row.getAsJsonObject().addProperty("fuel_qty", "");
                    }
                }
                return json(200, answer);
            }
            case "get_fuel_bunker":
                return json(200, tanks("Amrit_Fuel_Bunker", form));
            case "get_lube_tank":
                return json(200, tanks("Amrit_Lube", form));
            case "getUpdateFuelBunker":
                return draw("Amrit_Fuel_Bunker", "fuel_level", form);
            case "getUpdateLubeTank":
                return draw("Amrit_Lube", "quantity", form);
            case "getSubscription":
                // The licence check: no plan is ever on record, so the app stays in its trial.
                return json(200, new JsonArray());
            case "insertSubscription":
            case "updateSubscriptionCount":
                return text(403, "Refused");
            default:
                return notFound();
        }
    }

    private static JsonObject index(String key) {
        JsonObject row = find(read(dataFile("indexes")), "id", key);
        if (row == null) {
            // Nothing counted yet for this account.
            row = new JsonObject();
            row.addProperty("id", key);
            for (String counter : COUNTERS) {
                row.addProperty(counter, "0");
            }
        }
        return row;
    }

    private static Reply setIndex(String key, String counter, String value) {
        if (key == null || value == null || !value.matches("\\d+")) {
            return text(400, "false");
        }
        JsonArray indexes = read(dataFile("indexes"));
        JsonObject row = find(indexes, "id", key);
        if (row == null) {
            row = index(key);
            indexes.add(row);
        }
        row.addProperty(counter, value);
        write(dataFile("indexes"), indexes);
        return text(200, "true");
    }

    /**
     * The account's tanks of the plant (a tank without a plant serves every plant). Tanks are rows
     * of the named table, posted through the table API.
     */
    private static JsonArray tanks(String table, Map<String, String> form) {
        JsonArray answer = new JsonArray();
        for (JsonObject row : rows(table)) {
            String plant = text(row, "plant_id");
            if (sameAccount(row, form.get("account_id")) && (plant == null || plant.equals(form.get("plant_id")))) {
                answer.add(row);
            }
        }
        return answer;
    }

    /**
     * Lowers the level of the account's tank by the quantity issued.
     */
    private static Reply draw(String table, String column, Map<String, String> form) {
        JsonArray rows = read(tableFile(table));
        JsonObject tank = find(rows, "id", form.get("id"));
        if (tank == null || !sameAccount(tank, form.get("account_id"))) {
            return json(404, GSON.toJsonTree("No such tank"));
        }
        BigDecimal level;
        try {
            level = new BigDecimal(text(tank, column)).subtract(new BigDecimal(form.get("filling_qty").trim()));
        } catch (RuntimeException e) {
            return json(400, GSON.toJsonTree("Bad quantity"));
        }
        tank.addProperty(column, level.stripTrailingZeros().toPlainString());
        write(tableFile(table), rows);
        return json(200, GSON.toJsonTree(level.stripTrailingZeros().toPlainString()));
    }

    private static JsonArray matching(String table, String account, String field, String value) {
        JsonArray answer = new JsonArray();
        for (JsonObject row : rows(table)) {
            if (sameAccount(row, account) && Objects.equals(text(row, field), value)) {
                answer.add(row);
            }
        }
        return answer;
    }

    /**
     * Account ids are e-mails, so they compare without case.
     */
    private static boolean sameAccount(JsonObject row, String account) {
        return account != null && account.equalsIgnoreCase(text(row, "account_id"));
    }

    // ---- Storage ----

    private static File tableFile(String table) {
        return new File(DIR, "tables/" + table + ".json");
    }

    private static File dataFile(String name) {
        return new File(DIR, "data/" + name + ".json");
    }

    private static File logFile(String name) {
        return new File(DIR, "log/" + name + ".json");
    }

    private static JsonObject entry(String host, String script, Map<String, String> params) {
        JsonObject entry = new JsonObject();
        entry.addProperty("time", new Date().getTime());
        entry.addProperty("host", host);
        entry.addProperty("script", script);
        entry.add("params", GSON.toJsonTree(params));
        return entry;
    }

    /**
     * Adds an entry to a log and returns how many it holds.
     */
    private static int append(String log, JsonObject entry) {
        JsonArray entries = read(logFile(log));
        entries.add(entry);
        write(logFile(log), entries);
        return entries.size();
    }

    /**
     * The file a relative path names under the folder, or null for a path that leaves it.
     */
    private static File under(String relative) {
        File file = DIR;
        for (String segment : relative.split("/")) {
            if (segment.equals("..")) {
                return null;
            }
            if (!segment.isEmpty() && !segment.equals(".")) {
                file = new File(file, segment);
            }
        }
        return file;
    }

    private static JsonArray read(File file) {
        try {
            return file.isFile() ? JsonParser.parseString(Files.readString(file.toPath())).getAsJsonArray() : new JsonArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(File file, JsonElement json) {
        write(file, GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes a temporary file beside the target, then renames it over the target.
     */
    private static void write(File file, byte[] data) {
        try {
            file.getParentFile().mkdirs();
            File temp = new File(file.getParentFile(), "." + file.getName() + "." + UUID.randomUUID() + ".tmp");
            Files.write(temp.toPath(), data);
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject find(JsonArray rows, String field, String value) {
        for (JsonElement row : rows) {
            if (value != null && value.equals(text(row.getAsJsonObject(), field))) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A column as text; null when missing or null.
     */
    private static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    private static Reply json(int code, JsonElement json) {
        return new Reply(code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int code, String text) {
        return new Reply(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return text(404, "Not found");
    }
}
