/*
 * A stand-in for the PopAd ad server and the rank-plat API server, which are
 * not reachable here. The clients keep their fixed https:// URLs and reach this
 * server as an HTTP proxy: plain requests are passed to an HTTP server, CONNECT
 * tunnels to an HTTPS server whose certificate (for the hosts below, made by
 * keytool at start) the client trusts through javax.net.ssl.trustStore; main()
 * prints the flags. It routes on the requested host and path; the hosts below
 * are answered over HTTPS only:
 *
 *   api.popad.jp/main           the PopAd ads JSON file it was started with,
 *                               re-read at each request (it may also hold an
 *                               error body {"error_code":..,"error_message":..})
 *   clkapi.popad.jp/?ad_id=N    {"result":"true"}, the ad id is recorded
 *   api.rank-plat.com/v1/CreateUser/call.json       a new userKey for the appKey
 *   api.rank-plat.com/v1/SaveRankingData/call.json  keeps the ranking in memory
 *   anything else               404
 *
 * rank-plat requests carry a form field "params": the UTF-8 bytes of a flat
 * JSON object as signed decimals, each followed by "_", 1-3 filler chars, "_".
 * Every decoded request is printed on System.out; tests read what arrived
 * through getRankings() and getClickAdIds().
 *
 * Usage: java standin.StandInServer PORT popad-ads.json
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    private static final String PASSWORD = "standin";
    private final ServerSocket proxy;
    private final HttpServer server;
    private final HttpsServer tlsServer;
    private static File keyStore; // one per JVM: a client's default SSLContext reads its trust store once
    private final String popAdJsonFile;
    private final List<Map<String, String>> rankings = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<String> clickAdIds = Collections.synchronizedList(new ArrayList<String>());
    private final Set<String> users = Collections.synchronizedSet(new HashSet<String>()); // appKey + " " + userKey

    public StandInServer(int port, String popAdJsonFile) throws IOException {
        this.popAdJsonFile = popAdJsonFile;
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (Exception e) {
                    System.out.println("500 " + ex.getRequestURI() + ": " + e);
                    if (ex.getResponseCode() == -1) send(ex, 500, "stand-in error: " + e);
                } finally {
                    ex.close();
                }
            }
        };
        server.createContext("/", handler);
        tlsServer.createContext("/", handler);
    }

    public void start() {
        server.start();
        tlsServer.start();
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) tunnel(proxy.accept());
                } catch (IOException closed) {
                    // stopped
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
        server.stop(0);
        tlsServer.stop(0);
    }

    public int getPort() { return proxy.getLocalPort(); }

    /** The PKCS12 file (password "standin") holding the certificate the HTTPS side presents. */
    public String getTrustStore() { return keyStore.getPath(); }

    private static synchronized SSLContext sslContext() throws IOException {
        try {
            if (keyStore == null) {
                keyStore = File.createTempFile("standin", ".p12");
                keyStore.delete();
                keyStore.deleteOnExit();
                // The certificate is self-signed by keytool, so a client accepts it only through
                // the trust store printed by main(). The real hosts present certificates that a
                // default trust store accepts.
                Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD,
                        "-alias", "standin", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=standin",
                        "-ext", "SAN=dns:api.popad.jp,dns:clkapi.popad.jp,dns:api.rank-plat.com").inheritIO().start();
                if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore)) {
                ks.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Reads the proxy request head: CONNECT is answered and piped to the HTTPS server, anything else to the HTTP one. */
    private void tunnel(final Socket client) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    InputStream in = client.getInputStream();
                    ByteArrayOutputStream head = new ByteArrayOutputStream();
                    for (int last4 = 0; last4 != 0x0d0a0d0a; ) { // up to the blank line "\r\n\r\n"
                        int b = in.read();
                        if (b < 0) throw new IOException("closed");
                        head.write(b);
                        last4 = (last4 << 8) | b;
                    }
                    boolean connect = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
                    Socket target = new Socket(InetAddress.getLoopbackAddress(),
                            (connect ? tlsServer : server).getAddress().getPort());
                    if (connect) {
                        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    } else {
                        target.getOutputStream().write(head.toByteArray());
                    }
                    pipe(target.getInputStream(), client.getOutputStream(), client);
                    pipe(in, target.getOutputStream(), target);
                } catch (IOException e) {
                    try {
                        client.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }).start();
    }

    private static void pipe(final InputStream from, final OutputStream to, final Socket toSocket) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    from.transferTo(to);
                } catch (IOException ignored) {
                    // either side closed
                } finally {
                    try {
                        toSocket.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** The decoded params of each SaveRankingData accepted, in order. */
    public List<Map<String, String>> getRankings() {
        synchronized (rankings) { return new ArrayList<Map<String, String>>(rankings); }
    }

    /** The ad_id of each click measurement received, in order. */
    public List<String> getClickAdIds() {
        synchronized (clickAdIds) { return new ArrayList<String>(clickAdIds); }
    }

    private void route(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        }
        host = host.toLowerCase();
        String path = uri.getPath() == null ? "" : uri.getPath();

        if (!(ex instanceof HttpsExchange)) {
            System.out.println("404 (not https) " + ex.getRequestMethod() + " " + uri);
            send(ex, 404, "not found");
        } else if (host.equals("api.popad.jp") && path.equals("/main")) {
            System.out.println("popad ads " + uri.getRawQuery());
            send(ex, 200, new String(Files.readAllBytes(Paths.get(popAdJsonFile)), StandardCharsets.UTF_8));
        } else if (host.equals("clkapi.popad.jp") && (path.equals("/") || path.isEmpty())) {
            String adId = formParams(uri.getRawQuery()).get("ad_id");
            System.out.println("popad click ad_id=" + adId);
            clickAdIds.add(adId);
            send(ex, 200, "{\"result\":\"true\"}");
        } else if (host.equals("api.rank-plat.com") && path.matches("/v1/(CreateUser|SaveRankingData)/call\\.json")) {
            String api = path.substring(4, path.indexOf("/call"));
            Map<String, String> p = rankPlatParams(ex, api);
            String appKey = p == null ? null : p.get("appKey");
            if (appKey == null) {
                send(ex, 200, error(400, "appKey is required"));
            } else if (api.equals("CreateUser")) {
                String userKey = UUID.randomUUID().toString().replace("-", "");
                users.add(appKey + " " + userKey);
                System.out.println("rank-plat CreateUser -> userKey=" + userKey);
                send(ex, 200, "{\"resultSet\":{\"statusCode\":200,\"result\":{\"userKey\":\"" + userKey + "\"}}}");
            } else if (!users.contains(appKey + " " + p.get("userKey"))) {
                send(ex, 200, error(404, "unknown userKey"));
            } else {
                rankings.add(p);
                send(ex, 200, "{\"resultSet\":{\"statusCode\":200,\"result\":{}}}");
            }
        } else {
            System.out.println("404 " + ex.getRequestMethod() + " " + uri);
            send(ex, 404, "not found");
        }
    }

    /** Reads the form body and decodes its "params" field (empty if absent); null if malformed. */
    private Map<String, String> rankPlatParams(HttpExchange ex, String api) throws IOException {
        String params = formParams(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("params");
        try {
            Map<String, String> p = parseFlatJson(params == null ? "{}" : decode(params));
            System.out.println("rank-plat " + api + " " + p);
            return p;
        } catch (RuntimeException e) {
            System.out.println("rank-plat " + api + " undecodable params: " + e);
            return null;
        }
    }

    /** Inverse of RankPlatRequest.encode(): keep the even "_"-separated tokens as bytes. */
    static String decode(String encoded) {
        String[] tokens = encoded.split("_");
        byte[] bytes = new byte[(tokens.length + 1) / 2];
        for (int i = 0; i < tokens.length; i += 2) {
            bytes[i / 2] = Byte.parseByte(tokens[i]);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Parses a flat JSON object; values are kept as strings. */
    static Map<String, String> parseFlatJson(String s) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        int[] pos = {s.indexOf('{') + 1};
        while (true) {
            skip(s, pos, " \t\r\n,");
            if (pos[0] >= s.length() || s.charAt(pos[0]) == '}') return map;
            String key = readString(s, pos);
            skip(s, pos, " \t\r\n:");
            String value;
            if (s.charAt(pos[0]) == '"') {
                value = readString(s, pos);
            } else {
                int start = pos[0];
                while (pos[0] < s.length() && ",}".indexOf(s.charAt(pos[0])) < 0) pos[0]++;
                value = s.substring(start, pos[0]).trim();
            }
            map.put(key, value);
        }
    }

    private static void skip(String s, int[] pos, String chars) {
        while (pos[0] < s.length() && chars.indexOf(s.charAt(pos[0])) >= 0) pos[0]++;
    }

    private static String readString(String s, int[] pos) {
        if (s.charAt(pos[0]) != '"') throw new IllegalArgumentException("expected a string at " + pos[0]);
        StringBuilder sb = new StringBuilder();
        for (int i = pos[0] + 1; ; i++) {
            char c = s.charAt(i);
            if (c == '"') {
                pos[0] = i + 1;
                return sb.toString();
            }
            if (c == '\\') {
                c = s.charAt(++i);
                switch (c) {
                    case 'b': c = '\b'; break;
                    case 'f': c = '\f'; break;
                    case 'n': c = '\n'; break;
                    case 'r': c = '\r'; break;
                    case 't': c = '\t'; break;
                    case 'u': c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; break;
                    default: break; // \" \\ \/
                }
            }
            sb.append(c);
        }
    }

    private static Map<String, String> formParams(String query) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String error(int statusCode, String message) {
        return "{\"resultSet\":{\"statusCode\":" + statusCode + ",\"errors\":[{\"message\":\"" + message + "\"}]}}";
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type",
                (code == 200 ? "application/json" : "text/plain") + "; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java standin.StandInServer PORT popad-ads.json");
            System.exit(2);
        }
        StandInServer s = new StandInServer(Integer.parseInt(args[0]), args[1]);
        s.start();
        System.out.println("stand-in server on 127.0.0.1:" + s.getPort() + ", use it as HTTP proxy: -Dhttp.proxyHost=127.0.0.1"
                + " -Dhttp.proxyPort=" + s.getPort() + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + s.getPort()
                + " -Djavax.net.ssl.trustStore=" + s.getTrustStore() + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD);
    }
}
