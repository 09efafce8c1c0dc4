/*
 * Stand-in for the chat proxy server (a server, not rebuilt): see the class comment below.
 */
package com.caldaza.stubs.chat;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.HandshakeImpl1Server;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the chat proxy server that com.renrovan.sdk.chat talks to (wss://host:port/tgs/cproxy/ws).
 * Java-WebSocket's server on 127.0.0.1 with TLS, on a self-signed certificate for 127.0.0.1 that keytool makes at
 * start. Two modes, as the client picks them by its query:
 * - protocl=json: the upgrade must carry "Authorization: Bearer token"; each message is relayed to every JSON
 *   connection of the same client_id (the sender too, as a chat room echoes it).
 * - otherwise XMPP over WebSocket: stream header, SASL PLAIN (a user and a password must be given), stream restart,
 *   then bind (jid user@domain/resource), session and roster; after bind each other stanza is relayed to every bound
 *   connection of the same client_id.
 */
public class ChatProxyServer extends WebSocketServer {
    public static final String PATH = "/tgs/cproxy/ws";
    public static final String STORE_PASSWORD = "chatproxy";

    private static final Pattern ID = Pattern.compile("id=[\"']([^\"']*)[\"']");
    private static final Pattern TO = Pattern.compile("to=[\"']([^\"']*)[\"']");
    private static final Pattern RESOURCE = Pattern.compile("<resource>([^<]*)</resource>");
    private static final Pattern AUTH = Pattern.compile("<auth[^>]*mechanism=[\"']PLAIN[\"'][^>]*>([^<]*)</auth>");

    private final CountDownLatch started = new CountDownLatch(1);
    private final File trustStore;

    /** What the proxy knows of one connection. */
    private static class Session {
        boolean json;
        String clientId;
        String domain;
        String user;
        boolean authenticated;
        String jid;
    }

    /** Starts the proxy on 127.0.0.1 at the port given (0: any free one) and waits until it listens. */
    public static ChatProxyServer start(int port) throws Exception {
        File dir = File.createTempFile("chatproxy", "");
        dir.delete();
        dir.mkdirs();
        File keyStore = new File(dir, "proxy.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "proxy", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
                "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD).redirectErrorStream(true).start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("proxy", keys.getCertificate("proxy"));
        File trustStore = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trust.store(out, STORE_PASSWORD.toCharArray());
        }

        ChatProxyServer server = new ChatProxyServer(new InetSocketAddress("127.0.0.1", port), trustStore);
        server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
        server.setReuseAddr(true);
        server.start();
        if (!server.started.await(10, java.util.concurrent.TimeUnit.SECONDS)) {
            throw new IllegalStateException("chat proxy did not start");
        }
        return server;
    }

    private ChatProxyServer(InetSocketAddress address, File trustStore) {
        super(address);
        this.trustStore = trustStore;
    }

    /** A PKCS12 trust store (password STORE_PASSWORD) holding the proxy's certificate, for the device to trust. */
    public File getTrustStore() {
        return trustStore;
    }

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
                                                                       ClientHandshake request) throws InvalidDataException {
        URI uri = URI.create(request.getResourceDescriptor());
        Session session = new Session();
        String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals("client_id")) session.clientId = kv[1];
            if (kv.length == 2 && kv[0].equals("protocl")) session.json = kv[1].equals("json");
        }
        if (!PATH.equals(uri.getPath()) || session.clientId == null || session.clientId.isEmpty()) {
            throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "no chat proxy at " + uri);
        }
        if (session.json) {
            String auth = request.getFieldValue("Authorization");
            if (!auth.startsWith("Bearer ") || auth.length() == "Bearer ".length()) {
                throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "Authorization: Bearer token needed");
            }
            session.authenticated = true;
        }
        conn.setAttachment(session);
        return new HandshakeImpl1Server();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        onMessage(conn, StandardCharsets.UTF_8.decode(message).toString());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Session session = conn.getAttachment();
        if (session.json) {
            relay(session, message);
            return;
        }
        String text = message.trim();
        if (text.startsWith("<stream:stream")) {
            Matcher to = TO.matcher(text);
            session.domain = to.find() ? to.group(1) : "localhost";
            String header = "<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='"
                    + Integer.toHexString(System.identityHashCode(conn)) + "' from='" + session.domain + "' version='1.0'>";
            String caps = "<c xmlns='http://jabber.org/protocol/caps' hash='sha-1' node='proxy' ver='1'/>"
                    + "<register xmlns='http://jabber.org/features/iq-register'/>";
            conn.send(header + "<stream:features>" + (session.authenticated
                    ? "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>"
                    + "<sm xmlns='urn:xmpp:sm:2'/><sm xmlns='urn:xmpp:sm:3'/>"
                    : "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>")
                    + caps + "</stream:features>");
        } else if (text.startsWith("<auth")) {
            Matcher auth = AUTH.matcher(text);
            String[] parts = auth.find()
                    ? new String(Base64.getDecoder().decode(auth.group(1).trim()), StandardCharsets.UTF_8).split("\0", -1)
                    : new String[0];
            if (parts.length == 3 && !parts[1].isEmpty() && !parts[2].isEmpty()) {
                session.user = parts[1];
                session.authenticated = true;
                conn.send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
            } else {
                conn.send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
            }
        } else if (!session.authenticated) {
            conn.close(CloseFrame.POLICY_VALIDATION, "not authenticated");
        } else if (text.startsWith("<iq") && text.contains("urn:ietf:params:xml:ns:xmpp-bind")) {
            Matcher resource = RESOURCE.matcher(text);
            session.jid = session.user + "@" + session.domain + "/" + (resource.find() ? resource.group(1) : "proxy");
            conn.send(iqResult(text, "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><jid>" + session.jid + "</jid></bind>"));
        } else if (text.startsWith("<iq") && text.contains("urn:ietf:params:xml:ns:xmpp-session")) {
            conn.send(iqResult(text, ""));
        } else if (text.startsWith("<iq") && text.contains("jabber:iq:roster")) {
            conn.send(iqResult(text, "<query xmlns=\"jabber:iq:roster\"></query>"));
        } else if (session.jid != null) {
            relay(session, message);
        }
    }

    private static String iqResult(String request, String payload) {
        Matcher id = ID.matcher(request);
        return "<iq id=\"" + (id.find() ? id.group(1) : "") + "\" type=\"result\" xmlns=\"jabber:client\">" + payload + "</iq>";
    }

    private void relay(Session from, String message) {
        for (WebSocket conn : getConnections()) {
            Session to = conn.getAttachment();
            if (conn.isOpen() && to != null && to.json == from.json && from.clientId.equals(to.clientId)
                    && (to.json || to.jid != null)) {
                conn.send(message);
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("[chat proxy] " + ex);
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
