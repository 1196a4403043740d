/*
 * Stand-in for the app's API server (sign-in and user log service), which this machine lacks.
 * It replaces the server behind cloud.ServiceConfig / cloud.WiKidueAPI: a JDK HttpServer on
 * 127.0.0.1 that answers
 *   POST /wikiduebox/loginWikiduebox  (form: account, password as AESUtils.encrypt gives it, mac)
 *   POST /wikiduebox/addUserLog       (header X-Access-Token, form: code, content)
 * Accounts come from stubs/data/accounts.properties (account=password[,bound mac]).
 * It answers every account unpaid: the course auths are what courseAuths(account) returns, an empty
 * list here; only a test subclass may give an account course auths.
 * Point the app at it with ServiceConfig.getInstance().setIp("127.0.0.1:" + getPort()).
 */
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valtetro.ets.wikidue.utility.AESUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class ApiServer {
    public static final File DEFAULT_ACCOUNTS_FILE = new File("stubs/data/accounts.properties");

    public static final int STATUS_OK = 0;
    public static final int STATUS_WRONG_PASSWORD = 1;
    public static final int STATUS_DEVICE_INVALID = 2;
    public static final int STATUS_UNKNOWN_ACCOUNT = 3;

    /** One course auth of the login answer, as the app's data.CourseAuth reads it. */
    public static class CourseAuth {
        public final String name;
        public final String endTime;

        public CourseAuth(String name, String endTime) {
            this.name = name;
            this.endTime = endTime;
        }
    }

    /** One addUserLog call as it arrived. */
    public static class UserLogEntry {
        public final String token;
        public final int code;
        public final String content;

        UserLogEntry(String token, int code, String content) {
            this.token = token;
            this.code = code;
            this.content = content;
        }

        @Override
        public String toString() {
            return "UserLogEntry{token=" + token + ", code=" + code + ", content=" + content + "}";
        }
    }

    private static class Account {
        final String password;
        final String mac;

        Account(String password, String mac) {
            this.password = password;
            this.mac = mac;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final List<UserLogEntry> userLogs = Collections.synchronizedList(new ArrayList<UserLogEntry>());
    private final Gson gson = new Gson();
    private HttpServer server;

    public ApiServer() throws IOException {
        this(DEFAULT_ACCOUNTS_FILE);
    }

    public ApiServer(File accountsFile) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(accountsFile), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        for (String name : properties.stringPropertyNames()) {
            String[] value = properties.getProperty(name).split(",", 2);
            accounts.put(name, new Account(value[0].trim(), value.length > 1 ? value[1].trim() : ""));
        }
    }

    /** Starts on 127.0.0.1:port; port 0 takes a free port (see getPort()). */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/wikiduebox/loginWikiduebox", this::handleLogin);
        server.createContext("/wikiduebox/addUserLog", this::handleUserLog);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The addUserLog calls received so far, oldest first. */
    public List<UserLogEntry> getUserLogs() {
        synchronized (userLogs) {
            return new ArrayList<>(userLogs);
        }
    }

    /** The course auths answered for a signed-in account: none, this stand-in answers unpaid. */
    protected List<CourseAuth> courseAuths(String account) {
        return new ArrayList<>();
    }

    private void handleLogin(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "{}");
            return;
        }
        Map<String, String> form = readForm(exchange);
        String account = form.getOrDefault("account", "");
        String mac = form.getOrDefault("mac", "");
        Account stored = accounts.get(account);

        int status;
        if (stored == null) {
            status = STATUS_UNKNOWN_ACCOUNT;
        } else if (!encrypt(stored.password).equals(form.getOrDefault("password", ""))) {
            status = STATUS_WRONG_PASSWORD;
        } else if (!stored.mac.isEmpty() && !stored.mac.equalsIgnoreCase(mac)) {
            status = STATUS_DEVICE_INVALID;
        } else {
            status = STATUS_OK;
        }

        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("token", status == STATUS_OK ? UUID.randomUUID().toString() : "");
        answer.put("courseAuth", status == STATUS_OK ? courseAuths(account) : new ArrayList<CourseAuth>());
        send(exchange, 200, gson.toJson(answer));
    }

    private void handleUserLog(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "{}");
            return;
        }
        Map<String, String> form = readForm(exchange);
        String token = exchange.getRequestHeaders().getFirst("X-Access-Token");
        int code;
        try {
            code = Integer.parseInt(form.getOrDefault("code", ""));
        } catch (NumberFormatException e) {
            code = -1;
        }
        userLogs.add(new UserLogEntry(token == null ? "" : token, code, form.getOrDefault("content", "")));
        send(exchange, 200, "{\"status\":0}");
    }

    /** The password as the app sends it: AESUtils.encrypt, the app's one key and mode. */
    private static String encrypt(String password) {
        try {
            return AESUtils.encrypt(password);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
