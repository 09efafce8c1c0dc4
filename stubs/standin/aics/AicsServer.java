// Stand-in for the customer-service servers (the locator, the aics HTTP API with its upload endpoint and
// WebSocket, and the log collector), which are not rebuilt. One port on 127.0.0.1 takes both HTTP and WebSocket
// traffic, as the real service's address does. It answers from what it is sent and what it stored; tests and the
// example put in the documents (FAQ, forms...) it serves and push support messages.
package standin.aics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public class AicsServer {
    /** error_code of a chat sent to a closed, unrated work order. */
    public static final int NOT_RATED = 40001;

    private final List<String> offered;
    private final Map<String, String> documents = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> history = new ConcurrentHashMap<>();
    private final Map<String, Integer> unread = new ConcurrentHashMap<>();
    private final Map<String, String> workOrders = new ConcurrentHashMap<>();
    private final Map<String, Boolean> closed = new ConcurrentHashMap<>();
    private final Map<WebSocket, String> customers = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Set<String> usedCodes = ConcurrentHashMap.newKeySet();
    /** The questionnaire answers kept, by "<questionnaire id>/<player id>". */
    public final Map<String, JSONObject> answers = new ConcurrentHashMap<>();
    /** Everything received: WebSocket frames, reports, posts, logs, in the order they came. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();

    private ServerSocket front;
    private HttpServer http;
    private Sockets ws;

    /** services: what the locator names (default aics and collector). */
    public AicsServer(String... services) {
        offered = services.length == 0 ? Arrays.asList("aics", "collector") : Arrays.asList(services);
    }

    public AicsServer start() throws Exception {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(local, 0), 0);
        http.createContext("/", this::handle);
        http.start();
        ws = new Sockets(new InetSocketAddress(local, 0));
        ws.setReuseAddr(true);
        ws.start();
        ws.started.await();
        front = new ServerSocket(0, 50, local);
        Thread accept = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket socket = front.accept();
                    new Thread(() -> route(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "aics-standin");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public void stop() throws Exception {
        front.close();
        http.stop(0);
        ws.stop(1000);
    }

    public int port() {
        return front.getLocalPort();
    }

    /** What the game is given as the locator setting. */
    public String locatorUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** A document the HTTP API serves: "faq_homepage", "faq_list/<id>", "faq_detail/<id>", "form/<id>",
     * "redemption_config/<id>", "questionnaire/<id>" (a JSON object), "redemption_code/<code>" (the answer's message),
     * "recharge_records/<customer>" (see rechargeRecords). */
    public void put(String key, String json) {
        documents.put(key, json);
    }

    /** A support agent writes to every connected player; the message is kept in their history and counts as unread. */
    public void pushChat(String text) throws Exception {
        pushChat(text, "CHAT_MESSAGE");
    }

    /** Support closes the players' work orders: they must rate before chatting again. */
    public void closeWorkOrders() {
        for (String customer : workOrders.keySet()) {
            closed.put(customer, true);
        }
    }

    public int connections() {
        return customers.size();
    }

    /** A support message of this content type (CHAT_MESSAGE, CLIENT_APP_LOG_REQUEST...) to every connected player, kept and
     * counted as pushChat(text) does; its id. */
    public String pushChat(String text, String contentType) throws Exception {
        long now = System.currentTimeMillis();
        String id = UUID.randomUUID().toString();
        for (Map.Entry<WebSocket, String> entry : customers.entrySet()) {
            JSONObject content = new JSONObject().put("content", text).put("messageType", contentType)
                    .put("sender", "CUSTOMER").put("messageId", id).put("timestamp", now);
            JSONObject frame = new JSONObject().put("type", "chat").put("source", "CUSTOMER")
                    .put("content_type", contentType).put("content", content.toString())
                    .put("message_id", id).put("timestamp", now);
            keep(entry.getValue(), frame);
            unread.merge(entry.getValue(), 1, Integer::sum);
            entry.getKey().send(frame.toString());
        }
        return id;
    }

    /** Support takes a message back: it leaves the histories and every connected player is told its id. */
    public void withdraw(String messageId) throws Exception {
        for (List<JSONObject> frames : history.values()) {
            frames.removeIf(frame -> messageId.equals(frame.optString("message_id")));
        }
        JSONObject frame = new JSONObject().put("type", "chat_withdraw").put("source", "CUSTOMER")
                .put("content_type", "CHAT_MESSAGE").put("message_id", messageId).put("timestamp", System.currentTimeMillis());
        for (WebSocket socket : customers.keySet()) {
            socket.send(frame.toString());
        }
    }

    // ---- one port for both: a WebSocket upgrade goes to the socket server, anything else to the HTTP server

    private void route(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                head.write(b);
                byte[] h = head.toByteArray();
                int n = h.length;
                if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') {
                    break;
                }
            }
            boolean upgrade = head.toString("ISO-8859-1").toLowerCase(Locale.US).contains("upgrade: websocket");
            Socket backend = new Socket("127.0.0.1", upgrade ? ws.getPort() : http.getAddress().getPort());
            backend.getOutputStream().write(head.toByteArray());
            Thread up = new Thread(() -> pipe(in, backend));
            up.start();
            pipe(backend.getInputStream(), client);
        } catch (IOException e) {
            close(client);
        }
    }

    private static void pipe(InputStream in, Socket to) {
        byte[] buffer = new byte[16384];
        try {
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the other side closed
        }
        close(to);
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> form = contentType.startsWith("application/x-www-form-urlencoded")
                    ? parseForm(new String(body, StandardCharsets.UTF_8)) : new HashMap<>();
            Map<String, String> params = new HashMap<>(query);
            params.putAll(form);
            if (path.startsWith("/aics/files/")) {
                byte[] file = files.get(path.substring("/aics/files/".length()));
                exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
                if (file != null) {
                    exchange.getResponseBody().write(file);
                }
                exchange.close();
                return;
            }
            JSONObject answer;
            switch (path) {
                case "/batchlocate":
                    answer = locate(params);
                    break;
                case "/collector":
                    answer = collect(new String(body, StandardCharsets.UTF_8));
                    break;
                case "/aics/upload":
                    answer = upload(contentType, body);
                    break;
                case "/aics/unread/message/count":
                    answer = new JSONObject().put("unread_message_count",
                            unread.getOrDefault(customer(params.get("customer_type"), params.get("customer_id"),
                                    exchange.getRequestHeaders().getFirst("Authorization")), 0));
                    break;
                case "/aics/report":
                    answer = report(params);
                    break;
                case "/aics/redemption/code":
                    answer = redeem(params);
                    break;
                case "/aics/faq/tap":
                    answer = keepIfGiven(path, params, "faq_id", "event");
                    break;
                case "/aics/net/diagnosis":
                    answer = keepIfGiven(path, params, "net_diagnosis_content");
                    break;
                case "/aics/questionnaire":
                    answer = "POST".equals(exchange.getRequestMethod()) ? saveAnswers(params)
                            : stored(null, "questionnaire/" + params.get("questionnaire_id"));
                    break;
                case "/aics":
                    answer = serviceRoot();
                    break;
                case "/aics/faq/homepage":
                    answer = stored("faq_homepage", "faq_homepage");
                    break;
                case "/aics/faq/list":
                    answer = stored("faq_list", "faq_list/" + params.get("faq_list_id"));
                    break;
                case "/aics/faq/detail":
                    answer = stored("faq_detail", "faq_detail/" + params.get("faq_detail_id"));
                    break;
                case "/aics/form":
                    answer = stored("form", "form/" + params.get("form_id"));
                    break;
                case "/aics/redemption/code/config":
                    answer = stored("redemption_config", "redemption_config/" + params.get("config_id"));
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
            }
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        }
        exchange.close();
    }

    private JSONObject locate(Map<String, String> params) throws Exception {
        if (isEmpty(params.get("client_id"))) {
            return new JSONObject().put("error_msg", "client_id is missing");
        }
        JSONObject servers = new JSONObject();
        for (String service : String.valueOf(params.get("services")).split(",")) {
            if (offered.contains(service)) {
                servers.put(service, new JSONObject().put("schema", "http").put("host", "127.0.0.1")
                        .put("https_port", String.valueOf(port())).put("path", service.equals("aics") ? "/aics" : "/collector"));
            }
        }
        return new JSONObject().put("servers", servers);
    }

    private JSONObject collect(String body) throws Exception {
        if (body.isEmpty()) {
            return new JSONObject().put("error_msg", "empty log");
        }
        received.add(new JSONObject().put("path", "/collector").put("log", body));
        return new JSONObject().put("success", true);
    }

    private JSONObject report(Map<String, String> params) throws Exception {
        if (isEmpty(params.get("been_reported_cid")) || isEmpty(params.get("reason"))) {
            return new JSONObject().put("success", false).put("code", "400").put("error_code", "400")
                    .put("error_msg", "been_reported_cid and reason are required");
        }
        received.add(new JSONObject(params).put("path", "/aics/report"));
        return new JSONObject().put("success", true).put("code", "0")
                .put("message", "report on " + params.get("been_reported_name") + " received");
    }

    private JSONObject redeem(Map<String, String> params) throws Exception {
        String message = documents.get("redemption_code/" + params.get("redemption_code"));
        received.add(new JSONObject(params).put("path", "/aics/redemption/code"));
        if (message == null) {
            return new JSONObject().put("success", false).put("error_code", "404").put("error_msg", "invalid code");
        }
        if (!usedCodes.add(params.get("redemption_code"))) {
            return refused("code already used");
        }
        return new JSONObject().put("success", true).put("code", "0").put("message", message);
    }

    /** The service's own address answers who it is (the network diagnose requests it). */
    private JSONObject serviceRoot() throws Exception {
        return new JSONObject().put("service", "aics").put("time", System.currentTimeMillis());
    }

    /** The answer to a recharge-record query: a support message carrying the records put under "recharge_records/<customer>"
     * (a JSON object {pageSize, recentRecordInDays, maxRecordLimit, queryTips, records[]}; none: no records), tied to the
     * query by its message id. customer: "device:<udid>" or "character:<token>". */
    private void rechargeRecords(WebSocket conn, String customer, JSONObject query) throws Exception {
        String stored = documents.get("recharge_records/" + customer);
        JSONObject result = new JSONObject(stored == null ? "{\"records\":[]}" : stored)
                .put("queryMessageId", query.optString("message_id"));
        long now = System.currentTimeMillis();
        String id = UUID.randomUUID().toString();
        JSONObject content = new JSONObject().put("messageType", "PLAYER_RECHARGE_RECORD_RESULT").put("sender", "SYSTEM")
                .put("messageId", id).put("timestamp", now).put("rechargeRecordsResult", result);
        JSONObject frame = new JSONObject().put("game_id", query.optString("game_id")).put("type", "chat").put("source", "SYSTEM")
                .put("content_type", "PLAYER_RECHARGE_RECORD_RESULT").put("content", content.toString())
                .put("message_id", id).put("timestamp", now);
        conn.send(frame.toString());
    }

    /** Keeps the answers by questionnaire and player; refuses an unknown questionnaire or answers that are no JSON object. */
    private JSONObject saveAnswers(Map<String, String> params) throws Exception {
        String id = params.get("questionnaire_id");
        if (!documents.containsKey("questionnaire/" + id)) {
            return refused("no questionnaire " + id);
        }
        try {
            answers.put(id + "/" + params.get("player_id"), new JSONObject(params.get("questionnaire_content")));
        } catch (Exception e) {
            return refused("questionnaire_content is not JSON");
        }
        received.add(new JSONObject(params).put("path", "/aics/questionnaire"));
        return new JSONObject().put("success", true);
    }

    /** Keeps a request that carries all these fields; refuses one without. */
    private JSONObject keepIfGiven(String path, Map<String, String> params, String... fields) throws Exception {
        for (String field : fields) {
            if (isEmpty(params.get(field))) {
                return refused(String.join(" and ", fields) + " required");
            }
        }
        received.add(new JSONObject(params).put("path", path));
        return new JSONObject().put("success", true);
    }

    private static JSONObject refused(String why) throws Exception {
        return new JSONObject().put("success", false).put("error_code", "400").put("error_msg", why);
    }

    /** A stored document: under field (as a JSON string) or, with field null, the stored object itself. */
    private JSONObject stored(String field, String key) throws Exception {
        String document = documents.get(key);
        if (document == null) {
            return new JSONObject().put("error_msg", "no " + key);
        }
        return field == null ? new JSONObject(document) : new JSONObject().put(field, document);
    }

    /** Keeps each file part; answers the URL of the first. */
    private JSONObject upload(String contentType, byte[] body) throws Exception {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String url = null;
        int at = text.indexOf(boundary);
        while (at >= 0) {
            int headEnd = text.indexOf("\r\n\r\n", at);
            int next = text.indexOf("\r\n" + boundary, headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = text.substring(at, headEnd);
            int nameAt = head.indexOf("filename=\"");
            if (nameAt >= 0) {
                String name = UUID.randomUUID() + "-" + head.substring(nameAt + 10, head.indexOf('"', nameAt + 10));
                files.put(name, Arrays.copyOfRange(body, headEnd + 4, next));
                if (url == null) {
                    url = "http://127.0.0.1:" + port() + "/aics/files/" + name;
                }
            }
            at = text.indexOf(boundary, next + 2);
        }
        if (url == null) {
            return new JSONObject().put("error_msg", "no file part");
        }
        received.add(new JSONObject().put("path", "/aics/upload").put("url", url));
        return new JSONObject().put("file_url", url).put("file_thumbnail_url", url).put("file_url_cn", url)
                .put("file_thumbnail_url_cn", url);
    }

    // ---- WebSocket

    private class Sockets extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Sockets(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            Map<String, String> query = parseForm(URI.create(handshake.getResourceDescriptor()).getRawQuery());
            if (isEmpty(query.get("game_id")) || isEmpty(query.get("client_id"))) {
                conn.close(4001, "game_id and client_id are required");
                return;
            }
            boolean device = isEmpty(query.get("token"));
            customers.put(conn, customer(device ? "device" : "character", query.get("udid"), "Bearer " + query.get("token")));
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            try {
                answer(conn, text);
            } catch (Exception e) {
                conn.close(4000, String.valueOf(e.getMessage()));
            }
        }

        private void answer(WebSocket conn, String text) throws Exception {
            String customer = customers.get(conn);
            JSONObject frame = new JSONObject(text);
            received.add(frame);
            String type = frame.optString("type");
            String id = frame.optString("message_id");
            JSONObject reply = new JSONObject().put("game_id", frame.optString("game_id")).put("message_id", id)
                    .put("source", "SYSTEM").put("content_type", frame.optString("content_type"))
                    .put("timestamp", System.currentTimeMillis());
            switch (type) {
                case "chat":
                    boolean refused = Boolean.TRUE.equals(closed.get(customer));
                    if (!refused) {
                        keep(customer, frame);
                    }
                    conn.send(reply.put("type", "feedback").put("content", receipt(!refused)).toString());
                    if (!refused && "PLAYER_RECHARGE_RECORD_REQUEST".equals(frame.optString("content_type"))) {
                        rechargeRecords(conn, customer, frame);
                    }
                    break;
                case "chat_record":
                    conn.send(reply.put("type", "chat_record").put("chat_records", page(customer, frame.optString("content"))).toString());
                    break;
                case "status":
                    JSONObject order = new JSONObject().put("work_order_id", workOrders.getOrDefault(customer, ""))
                            .put("status", Boolean.TRUE.equals(closed.get(customer)) ? "closed" : "open")
                            .put("can_chat", !Boolean.TRUE.equals(closed.get(customer)));
                    conn.send(reply.put("type", "status").put("content", order.toString()).toString());
                    break;
                case "create_workorder":
                    workOrders.putIfAbsent(customer, UUID.randomUUID().toString());
                    conn.send(reply.put("type", "feedback").put("content", receipt(true)).toString());
                    break;
                case "rating_request":
                    closed.remove(customer);
                    conn.send(reply.put("type", "rating_request").put("content", UUID.randomUUID().toString()).toString());
                    break;
                case "chat_read_all":
                    unread.put(customer, 0);
                    break;
                case "chat_read":
                    int read = new JSONObject(frame.optString("content", "{}")).optJSONArray("messageIds").length();
                    unread.put(customer, Math.max(0, unread.getOrDefault(customer, 0) - read));
                    break;
                case "ping":
                    conn.send(reply.put("type", "ping").toString());
                    break;
                default:
                    // ip, faq_tap: kept in received
                    break;
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            customers.remove(conn);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }
    }

    private static String receipt(boolean success) throws Exception {
        return new JSONObject().put("success", success).put("error_code", success ? 0 : NOT_RATED)
                .put("error_msg", success ? "" : "rate the closed work order first").toString();
    }

    private void keep(String customer, JSONObject frame) {
        history.computeIfAbsent(customer, k -> new CopyOnWriteArrayList<>()).add(frame);
    }

    /** The newest page_size messages older than timestamp (0: the newest), oldest first. */
    private JSONArray page(String customer, String request) throws Exception {
        JSONObject r = new JSONObject(request.isEmpty() ? "{}" : request);
        long before = r.optLong("timestamp");
        int size = r.optInt("page_size", 20);
        List<JSONObject> older = new ArrayList<>();
        for (JSONObject frame : history.getOrDefault(customer, new ArrayList<>())) {
            if (before == 0 || frame.optLong("timestamp") < before) {
                older.add(frame);
            }
        }
        return new JSONArray(older.subList(Math.max(0, older.size() - size), older.size()));
    }

    private static String customer(String type, String id, String authorization) {
        return "character".equals(type) ? "character:" + String.valueOf(authorization).replace("Bearer ", "") : "device:" + id;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                map.put(pair, "");
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
