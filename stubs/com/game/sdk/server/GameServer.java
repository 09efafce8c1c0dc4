/*
 * Stand-in for the game SDK's REST server (the platform's server is not rebuilt): a plain HTTP server on 127.0.0.1
 * answering the calls of com.game.sdk.comon.api.ApiService under /plf from what it is sent and what it stored
 * (accounts, sessions, characters, payment orders, prepaid cards, the Google Play purchases a test recorded); it writes
 * each new session's token to Firebase's force_logout/ACCOUNT_ID. Also the dashboard's web pages and the form POSTs
 * and image uploads under /plf/web and /plf/problems. Start it with port 0 and point Constants.BASE_URL_DOMAIN at url().
 */
package com.game.sdk.server;

import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Map;
import java.util.UUID;

/**
 * Three contexts share one HttpServer: the longest matching prefix sends /plf/web/ paths to web
 * and /plf/problems/ paths to upload, and handle takes every other /plf/ path. handle parses the
 * body as JSON and calls answer while holding the server's lock. answer checks the caldaza-appkey
 * header and serves the calls that need no login. For the rest it looks up the session by the
 * Bearer token and hands payment/ paths to the Payments object. A null answer becomes a 404, and
 * an exception becomes a status 9 reply. The account and session maps and the payment records live
 * in memory for the life of the server. web finds the user by the Authorization Bearer token,
 * while upload finds it by the caldaza-token header.
 */
public class GameServer {
    private final HttpServer server;
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private final Payments payments = new Payments();
    /** Account ids are unique across the servers of one run, as the platform's are (Firebase's stand-in outlives a server). */
    private static final java.util.concurrent.atomic.AtomicInteger nextAccountId = new java.util.concurrent.atomic.AtomicInteger(100000);

    public GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/plf/", this::handle);
        server.createContext("/plf/web/", this::web);
        server.createContext("/plf/problems/", this::upload);
        server.start();
    }

    /** The base URL the SDK's Constants.BASE_URL_DOMAIN takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/plf";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/plf/".length());
        if (path.equals("popup")) {
            byte[] page = "<html><body><h1>Event of the week</h1></body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(page);
            }
            return;
        }
        String body = read(exchange.getRequestBody());
        String text;
        try {
            synchronized (this) {
                JSONObject answer = answer(path, exchange, body.isEmpty() ? new JSONObject() : new JSONObject(body));
                text = answer == null ? null : answer.toString();
            }
        } catch (Exception e) {
            text = "{\"status\":9,\"message\":" + JSONObject.quote("Bad request: " + e.getMessage()) + "}";
        }
        if (text == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(String path, HttpExchange exchange, JSONObject request) throws Exception {
        String appKey = exchange.getRequestHeaders().getFirst("caldaza-appkey");
        if (appKey == null || appKey.isEmpty()) return status(1, "Unknown app");
        switch (path) {
            case "sdk/authen-config":
                return status(0, "").put("data", new JSONObject().put("allow_register", true).put("password_min_length", 6));
            case "auth/register": {
                String name = request.getString("username");
                if (accounts.containsKey(name)) return status(2, "This account already exists");
                accounts.put(name, new JSONObject().put("id", accounts.size() + 1).put("name", name)
                        .put("password", request.getString("password"))
                        .put("account", new JSONObject().put("account_id", String.valueOf(nextAccountId.incrementAndGet()))));
                return session(accounts.get(name));
            }
            case "auth/login": {
                JSONObject user = accounts.get(request.getString("username"));
                if (user == null) return status(3, "No such account");
                if (!user.getString("password").equals(request.getString("password"))) return status(4, "Wrong password");
                return session(user);
            }
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        JSONObject user = auth == null ? null : sessions.get(auth.replace("Bearer ", ""));
        if (user == null) return status(5, "Session expired, log in again");
        switch (path) {
            case "game/charactor":
                user.put("role_id", request.getString("role_id")).put("area_id", request.getString("area_id"));
                return status(0, "Character " + request.getString("role_id") + " saved on server " + request.getString("area_id"));
            case "game/messages": {
                JSONArray list = new JSONArray().put(new JSONObject().put("id", 1).put("title", "Welcome")
                        .put("content", "Welcome, " + user.getString("name") + "!"));
                if (user.has("role_id")) {
                    list.put(new JSONObject().put("id", 2).put("title", "Character")
                            .put("content", "Character " + user.getString("role_id") + " plays on server " + user.getString("area_id")));
                }
                return status(0, "").put("data", list);
            }
        }
        if (path.startsWith("payment/")) return payments.answer(path, user, request);
        return null;
    }

    /** Issues a prepaid card worth value, as the platform's card seller would; only a test calls it. */
    public synchronized void issueCard(String code, int value) {
        payments.cards.put(code, value);
    }

    /** Records a Google Play purchase of productId with token, as Google Play would know it; only a test calls it. */
    public synchronized void playPurchase(String token, String productId) {
        payments.playPurchases.put(token, productId);
    }

    /**
     * A new session for the user: its token, the user and the SDK settings. The token goes to force_logout/ACCOUNT_ID in
     * Firebase as the account's newest session, which logs out the account's other sessions.
     */
    private JSONObject session(JSONObject user) throws Exception {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        FirebaseDatabase.getInstance().getReference("force_logout/" + user.getJSONObject("account").getString("account_id")).setValue(token);
        JSONObject publicUser = new JSONObject().put("id", user.getInt("id")).put("name", user.getString("name"))
                .put("account", user.getJSONObject("account"));
        return status(0, "").put("access_token", token).put("user", publicUser).put("sdk_config", new JSONObject()
                .put("force_logout", 1)
                .put("menu", dashboardMenu())
                .put("ex", new JSONObject().put("show_logo", true))
                .put("pop", new JSONObject().put("url", url() + "/popup")));
    }

    /**
     * The payment calls: the product list, orders (method "2" Google Play, "1" prepaid card), verification of an
     * order's receipt (a Google Play purchase's JSON or a card code) and the retry of a Google Play purchase whose
     * order was never verified. A Google Play purchase is delivered only when playPurchase recorded it. Each order,
     * purchase token and card is delivered once; verifying a delivered order again answers its verdict again.
     */
    private static class Payments {
        private final JSONArray products = new JSONArray();
        private final Map<String, JSONObject> orders = new LinkedHashMap<>();
        private final Map<String, Integer> cards = new HashMap<>();
        private final Set<String> usedTokens = new HashSet<>();
        private final Map<String, String> playPurchases = new HashMap<>();

        Payments() {
            try {
                products.put(new JSONObject().put("product_id", "gem_100").put("name", "100 gems").put("price", 20000))
                        .put(new JSONObject().put("product_id", "gem_500").put("name", "500 gems").put("price", 90000));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        JSONObject answer(String path, JSONObject user, JSONObject request) throws Exception {
            switch (path) {
                case "payment/items":
                    return status(0, "").put("data", products);
                case "payment/initial": {
                    JSONObject product = product(request.optString("product_id"));
                    if (product == null) return status(2000, "Unknown product " + request.optString("product_id"));
                    String orderNo = "ORD" + (orders.size() + 1);
                    orders.put(orderNo, new JSONObject().put("user", user.getInt("id")).put("product", product)
                            .put("method", request.optString("method")).put("payload", request.optString("payload"))
                            .put("role_id", request.optString("character_id")).put("area_id", request.optString("area_id")));
                    return status(0, "").put("data", new JSONObject().put("order_no", orderNo)
                            .put("product_id", product.getString("product_id")));
                }
                case "payment/verify":
                    return verify(user, request);
                case "payment/retry":
                    return retry(user, request);
            }
            return null;
        }

        private JSONObject verify(JSONObject user, JSONObject request) throws Exception {
            JSONObject order = orders.get(request.optString("order_no"));
            if (order == null || order.getInt("user") != user.getInt("id")) return status(2001, "No such order");
            if (order.has("delivered")) return delivered(order, request.getString("order_no"));
            String receipt = request.getJSONObject("receipt").optString("data");
            JSONObject product = order.getJSONObject("product");
            if ("1".equals(order.getString("method"))) {
                Integer value = cards.get(receipt);
                if (value == null) return status(2005, "Unknown or used card");
                if (value < product.getInt("price")) return status(2006, "The card is worth less than the price");
                cards.remove(receipt);
            } else {
                JSONObject purchase = new JSONObject(receipt);
                if (!purchase.optString("productId").equals(product.getString("product_id"))) {
                    return status(2004, "The purchase is not for " + product.getString("product_id"));
                }
                if (!product.getString("product_id").equals(playPurchases.get(purchase.optString("purchaseToken")))) {
                    return status(2029, "Google Play knows no such purchase");
                }
                if (!usedTokens.add(purchase.optString("purchaseToken"))) return status(2028, "Purchase already delivered");
            }
            return delivered(order, request.getString("order_no"));
        }

        private JSONObject retry(JSONObject user, JSONObject request) throws Exception {
            if (!String.valueOf(user.getInt("id")).equals(request.optString("user_id"))) return status(1, "Wrong user");
            if (usedTokens.contains(request.optString("purchase_token"))) return status(2028, "Purchase already delivered");
            if (!request.optString("item_no").equals(playPurchases.get(request.optString("purchase_token")))) {
                return status(2029, "Google Play knows no such purchase");
            }
            for (Map.Entry<String, JSONObject> e : orders.entrySet()) {
                JSONObject order = e.getValue();
                if (order.getInt("user") == user.getInt("id") && "2".equals(order.getString("method"))
                        && !order.has("delivered")
                        && order.getJSONObject("product").getString("product_id").equals(request.optString("item_no"))) {
                    usedTokens.add(request.getString("purchase_token"));
                    return status(0, delivered(order, e.getKey()).getJSONObject("data").getString("message"));
                }
            }
            return status(2027, "No open order for " + request.optString("item_no"));
        }

        private JSONObject delivered(JSONObject order, String orderNo) throws Exception {
            order.put("delivered", true);
            String message = "Delivered " + order.getJSONObject("product").getString("name") + " to character "
                    + order.getString("role_id") + " on server " + order.getString("area_id");
            return status(0, "").put("data", new JSONObject().put("status", 0).put("order_no", orderNo).put("message", message));
        }

        private JSONObject product(String productId) throws Exception {
            for (int i = 0; i < products.length(); i++) {
                if (products.getJSONObject(i).getString("product_id").equals(productId)) return products.getJSONObject(i);
            }
            return null;
        }
    }

    private static JSONObject status(int status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The dashboard menu of the SDK settings: entries with their tab pages, served under /plf/web. */
    private JSONArray dashboardMenu() throws Exception {
        String other = url().replace("127.0.0.1", "localhost");
        return new JSONArray()
                .put(menu(1, "News", 1, sub(2, "News", url() + "/web/news", 0), sub(3, "Events", url() + "/web/events", 1)))
                .put(menu(4, "Account", 2, sub(4, "", url() + "/web/account", 0)))
                .put(menu(6, "Support", 0, sub(6, "Report", url() + "/web/reports", 0), sub(7, "FAQ", other + "/web/faq", 0)));
    }

    private static JSONObject menu(int id, String title, int priority, JSONObject... subs) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject sub : subs) list.put(sub);
        return new JSONObject().put("id", id).put("title", title).put("priority", priority).put("icon", "").put("iconActive", "")
                .put("subMenu", list);
    }

    private static JSONObject sub(int id, String title, String action, int priority) throws Exception {
        return new JSONObject().put("id", id).put("title", title).put("action", action).put("priority", priority);
    }

    private JSONObject sessionUser(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        synchronized (this) {
            return auth == null ? null : sessions.get(auth.replace("Bearer ", ""));
        }
    }

    /**
     * /plf/web/NAME: GET gives the page, greeting the session's user with the character the headers name; POST takes a
     * form: with a "sign" in the query (checked against the app key and the session) the answer comes in the envelope
     * {"data": Base64}, without one as plain JSON. Both echo the fields received and set a cookie counting the posts.
     */
    private void web(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/plf/web/".length());
        JSONObject user = sessionUser(exchange);
        try {
            if (exchange.getRequestMethod().equals("GET")) {
                String who = user == null ? "guest" : user.getString("name");
                String html = "<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1><p>Hello, " + who
                        + " (character " + exchange.getRequestHeaders().getFirst("charactor-id") + " on server "
                        + exchange.getRequestHeaders().getFirst("area-id") + ")</p></body></html>";
                send(exchange, "text/html", html);
                return;
            }
            JSONObject fields = new JSONObject();
            for (String pair : read(exchange.getRequestBody()).split("&")) {
                if (pair.isEmpty()) continue;
                String[] kv = pair.split("=", 2);
                fields.put(java.net.URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String query = exchange.getRequestURI().getQuery();
            String sign = null;
            for (String pair : query == null ? new String[0] : query.split("&")) if (pair.startsWith("sign=")) sign = pair.substring(5);
            JSONObject answer = user == null ? status(5, "Session expired, log in again")
                    : status(0, (sign == null ? "Plain" : "Signed") + " post to " + name + " from " + user.getString("name"));
            if (sign != null && user != null) {
                String token = exchange.getRequestHeaders().getFirst("Authorization").replace("Bearer ", "");
                if (!sign.equals(sha256(exchange.getRequestHeaders().getFirst("caldaza-appkey") + "|" + token))) {
                    answer = status(6, "Bad signature");
                }
            }
            answer.put("received", fields);
            synchronized (this) {
                posts++;
            }
            exchange.getResponseHeaders().add("Set-Cookie", "plf_posts=" + posts + "; Path=/");
            send(exchange, "application/json", sign == null ? answer.toString() : new JSONObject().put("data",
                    java.util.Base64.getEncoder().encodeToString(answer.toString().getBytes(StandardCharsets.UTF_8))).toString());
        } catch (Exception e) {
            send(exchange, "application/json", "{\"status\":9,\"message\":" + JSONObject.quote("Bad request: " + e) + "}");
        }
    }

    private int posts;

    /** /plf/problems/uploadImageIssue.json: one image as multipart form data; answers its file name, size and kind. */
    private void upload(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        JSONObject user = sessionUser(exchange.getRequestHeaders().getFirst("caldaza-token"));
        try {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            int nameAt = text.indexOf("filename=\"") + 10;
            String file = text.substring(nameAt, text.indexOf('"', nameAt));
            int start = text.indexOf("\r\n\r\n", nameAt) + 4;
            int end = text.indexOf("\r\n" + boundary + "--", start);
            boolean png = text.startsWith("\u0089PNG", start);
            JSONObject answer = user == null ? status(5, "Session expired, log in again")
                    : status(0, "Image " + file + " received from " + user.getString("name"))
                    .put("file", file).put("size", end - start).put("png", png);
            send(exchange, "application/json", answer.toString());
        } catch (Exception e) {
            send(exchange, "application/json", "{\"status\":9,\"message\":" + JSONObject.quote("Bad request: " + e) + "}");
        }
    }

    private JSONObject sessionUser(String token) {
        synchronized (this) {
            return token == null ? null : sessions.get(token);
        }
    }

    private static void send(HttpExchange exchange, String type, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
