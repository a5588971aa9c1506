package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import jin.example.migj.util.AESCrypt;

/**
 * Stand-in for the app's backend (every *.example host the app calls stands for it; stubs/hosts
 * maps them to 127.0.0.1). Serves http on 127.0.0.1:80 and :11255 and https on :443 in this JVM,
 * dispatches by path whatever the host, and keeps its state in memory, seeded from data.json.
 * Each endpoint computes its reply from the request and that state; the *Api classes register them.
 * GET serves the pictures the state names: uploads, and a plain placeholder picture for each seeded
 * /uploads/ URL of data.json; any other path is 404.
 */
public final class Backend {

    /** One endpoint: the reply text for a request. */
    public interface Endpoint {
        String answer(Request request) throws Exception;
    }

    /** A request: its path, its form, JSON or multipart fields (and query), and uploaded files. */
    public static final class Request {
        public final String path;
        public final String body;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        Request(String path, String query, String contentType, byte[] raw) throws Exception {
            this.path = path;
            this.body = new String(raw, StandardCharsets.UTF_8);
            form(query);
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                multipart(contentType.substring(contentType.indexOf("boundary=") + 9), raw);
            } else if (body.trim().startsWith("{")) {
                JSONObject json = new JSONObject(body);
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, json.get(key).toString());
                }
            } else {
                form(body);
            }
        }

        /** Form fields, URL-decoded as a server does (the app's fields with free text are encoded). */
        private void form(String text) throws Exception {
            if (text == null) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        private void multipart(String boundary, byte[] raw) {
            String all = new String(raw, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + boundary)) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) {
                    continue;
                }
                String headers = part.substring(0, head);
                String content = part.substring(head + 4, part.length() - 2);
                int n = headers.indexOf("name=\"");
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                if (headers.contains("filename=")) {
                    files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        /** A field's value, "" when absent. */
        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    private static Backend instance;

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, String> once = new HashMap<>();
    private byte[] placeholder;
    /** The state: the seed of data.json, changed by the requests. */
    public JSONObject data;

    /** Starts the stand-in once per JVM and returns it. */
    public static synchronized Backend start() throws Exception {
        if (instance == null) {
            Backend backend = new Backend();
            backend.reset();
            backend.listen();
            instance = backend;
        }
        return instance;
    }

    private Backend() throws IOException {
        placeholder = readAll(Backend.class.getResourceAsStream("placeholder.png"));
        AccountApi.register(this);
        SuiteApi.register(this);
        InfoApi.register(this);
        BillApi.register(this);
        PayApi.register(this);
        CommunityApi.register(this);
        MainApi.register(this);
        RepairApi.register(this);
    }

    /** Puts the state back to the seed. */
    public synchronized void reset() throws Exception {
        String seed = new String(readAll(Backend.class.getResourceAsStream("data.json")), StandardCharsets.UTF_8);
        data = new JSONObject(seed);
        pictures.clear();
        for (Matcher url = Pattern.compile("https?://[^/\"]+(/uploads/[^\"]+)").matcher(seed); url.find(); ) {
            pictures.put(url.group(1), placeholder);
        }
        requests.clear();
        once.clear();
    }

    /** The next request to the path gets this text instead of its endpoint's reply (a broken server's page). */
    public synchronized void replyOnce(String path, String text) {
        once.put(path, text);
    }

    /** Registers an endpoint under its path, e.g. "/api/AppEncryption/login_check". */
    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** The paths requested so far, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Keeps an uploaded picture and returns the URL it is served under. */
    public synchronized String keepPicture(byte[] bytes) {
        String path = "/uploads/" + (pictures.size() + 1) + ".jpg";
        pictures.put(path, bytes);
        return "http://app.example" + path;
    }

    /** The first object of the state's array whose field has the value, or null. */
    public JSONObject find(String array, String field, String value) {
        JSONArray items = data.optJSONArray(array);
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && value != null && value.equals(item.optString(field))) {
                return item;
            }
        }
        return null;
    }

    /** Every object of the state's array whose field has the value. */
    public JSONArray list(String array, String field, String value) {
        JSONArray found = new JSONArray();
        JSONArray items = data.optJSONArray(array);
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && value != null && value.equals(item.optString(field))) {
                found.put(item);
            }
        }
        return found;
    }

    /** The user with this id and token, or null: the check of the endpoints that want a login. */
    public JSONObject user(Request request) {
        JSONObject user = find("users", "user_id", request.get("user_id"));
        return user != null && user.optString("token").equals(request.get("token")) ? user : null;
    }

    /** Encrypts a reply as AESCrypt decrypts it: AES/CBC/PKCS5Padding, Base64 text. */
    public static String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(AESCrypt.KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(AESCrypt.IV.getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    private void listen() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        HttpServer owner = HttpServer.create(new InetSocketAddress(loopback, 11255), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        for (HttpServer server : new HttpServer[] {http, owner, https}) {
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            server.setExecutor(Executors.newFixedThreadPool(4));
            server.start();
        }
    }

    /** The key made by keytool at build time is the one the test JVM trusts (javax.net.ssl.trustStore). */
    private static SSLContext tls() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        int code = 200;
        String type = "text/html; charset=utf-8";
        try {
            byte[] raw = readAll(exchange.getRequestBody());
            if ("GET".equals(exchange.getRequestMethod())) {
                synchronized (this) {
                    reply = pictures.get(path);
                }
                if (reply == null) {
                    code = 404;
                    reply = new byte[0];
                } else {
                    type = URLConnection.guessContentTypeFromName(path);
                }
            } else {
                Endpoint endpoint = endpoints.get(path);
                Request request = new Request(path, exchange.getRequestURI().getRawQuery(),
                        exchange.getRequestHeaders().getFirst("Content-Type"), raw);
                String text;
                synchronized (this) {
                    requests.add(path);
                    text = once.containsKey(path) ? once.remove(path) : endpoint == null ? null : endpoint.answer(request);
                }
                if (text == null) {
                    code = 404;
                    text = "";
                }
                System.out.println("[backend] " + path + " " + request.params.keySet() + " -> " + code);
                reply = text.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1; ) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toByteArray();
    }
}
