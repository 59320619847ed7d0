package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN SERVER, not part of the app: the campus, homework and light-course APIs that the app's
 * CoreEngine talks to cannot be had here, so this small server answers them on loopback, doing the
 * work on state read from the data file stubs/standin/school.json (another file with -Dweixiao.data).
 *
 * The campus and light-course APIs: /weixiao/api.php with the operation in "op", signed with
 * __api (sid_uid_...), love and key = md5(uid + sid + love + the account's userKey); they answer
 * {"result":true|false,"message":...}. The homework API: /me2/api/[role/]operation with the token
 * that mobile/outsideLogin issued; it answers {"result":0|1,"msg":...,"data":...}.
 * Each operation is a method of one of the *Ops classes beside this file, named as the operation.
 *
 * Run alone: java -cp target/classes:GSON_JAR standin.StandInServer [port]
 */
public class StandInServer {

    private final Gson gson = new Gson();
    private final Object[] ops = {new AccountOps(this), new HomeworkOps(this), new RedDotOps(this), new ContactsOps(this), new CircleOps(this), new QuestionBankOps(this), new WeikeOps(this), new ExploreOps(this), new AnswerOps(this), new MessageOps(this), new SchoolOps(this), new ClassOps(this), new GrowthOps(this), new MeOps(this), new MainOps(this), new PigOps(this)};
    private final Map<String, String> tokens = new HashMap<>();
    private HttpServer http;
    JsonObject data;

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server at " + server.url());
    }

    /** Starts a server on that loopback port (0: a free one) with the data file's state. */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer();
        server.reset();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::handle);
        server.http.createContext("/web/", new WebOps(server)::serve);
        server.http.createContext("/classes/", new ClassOps(server)::serveAvatar);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Reads the data file again: every change made since is gone, and so are the tokens. */
    public synchronized void reset() throws IOException {
        String path = System.getProperty("weixiao.data", "stubs/standin/school.json");
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        tokens.clear();
    }

    /** An operation's refusal: the API's own failure answer with that message. */
    static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    /** One request: its parameters, its uploaded files and the account it comes from. */
    public static class Call {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JsonObject account;
        String role;

        String str(String name) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new Refusal("缺少参数" + name);
            }
            return value;
        }

        String opt(String name, String fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        long num(String name) {
            try {
                return Long.parseLong(str(name));
            } catch (NumberFormatException e) {
                throw new Refusal("参数错误" + name);
            }
        }

        JsonObject account() {
            if (account == null) {
                throw new Refusal("请先登录");
            }
            return account;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    JsonObject accountById(long uid) {
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("uid").getAsLong() == uid) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The account that a signed request comes from, or a refusal when the signature is wrong. */
    JsonObject signedAccount(Call call) {
        String[] api = call.opt("__api", "").split("_");
        if (api.length < 2) {
            throw new Refusal("签名错误");
        }
        JsonObject account;
        try {
            account = accountById(Long.parseLong(api[1]));
        } catch (NumberFormatException e) {
            account = null;
        }
        if (account == null || !api[0].equals(data.getAsJsonObject("school").get("sid").getAsString())
                || !md5(api[1] + api[0] + call.opt("love", "") + account.get("userKey").getAsString())
                .equals(call.opt("key", ""))) {
            throw new Refusal("签名错误");
        }
        return account;
    }

    synchronized String issueToken(JsonObject account, String userType) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.get("uid").getAsString() + "_" + userType);
        return token;
    }

    synchronized JsonObject tokenAccount(String token) {
        String owner = token == null ? null : tokens.get(token);
        return owner == null ? null : accountById(Long.parseLong(owner.split("_")[0]));
    }

    /** The campus API's answer. */
    static JsonObject ok(Object message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", true);
        answer.add("message", new Gson().toJsonTree(message));
        return answer;
    }

    /** The homework API's answer. */
    static JsonObject pigOk(Object data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 0);
        answer.addProperty("msg", "ok");
        answer.add("data", new Gson().toJsonTree(data));
        return answer;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Call call = parse(exchange);
            String path = exchange.getRequestURI().getPath();
            boolean homework = path.startsWith("/me2/api/");
            String op;
            if (homework) {
                String[] parts = path.substring("/me2/api/".length()).split("/");
                op = parts[parts.length - 1];
                call.role = parts.length > 1 ? parts[parts.length - 2] : "";
            } else if (path.equals("/weixiao/api.php")) {
                op = call.opt("op", "");
            } else {
                op = "";
            }
            Method method = find(op);
            if (method == null) {
                status = 404;
                body = "no such operation";
            } else {
                body = gson.toJson(run(method, call, homework, op));
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        send(exchange, status, status == 200 ? "application/json; charset=utf-8" : "text/plain", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers the request with that status, type and body. */
    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Method find(String op) {
        for (Object handler : ops) {
            for (Method m : handler.getClass().getDeclaredMethods()) {
                if (m.getName().equals(op) && m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == Call.class) {
                    return m;
                }
            }
        }
        return null;
    }

    private synchronized JsonObject run(Method method, Call call, boolean homework, String op) throws Exception {
        try {
            if (homework) {
                call.account = op.equals("outsideLogin") ? signedAccount(call) : tokenAccount(call.params.get("token"));
                if (call.account == null) {
                    throw new Refusal("token无效，请重新登录");
                }
            } else if (call.params.containsKey("__api")) {
                call.account = signedAccount(call);
            }
            for (Object handler : ops) {
                if (handler.getClass() == method.getDeclaringClass()) {
                    method.setAccessible(true);
                    return (JsonObject) method.invoke(handler, call);
                }
            }
            throw new IllegalStateException(op);
        } catch (InvocationTargetException e) {
            if (!(e.getCause() instanceof Refusal)) {
                throw e;
            }
            return refusal(homework, e.getCause().getMessage());
        } catch (Refusal r) {
            return refusal(homework, r.getMessage());
        }
    }

    private static JsonObject refusal(boolean homework, String message) {
        JsonObject answer = new JsonObject();
        if (homework) {
            answer.addProperty("result", 1);
            answer.addProperty("msg", message);
        } else {
            answer.addProperty("result", false);
            answer.addProperty("message", message);
        }
        return answer;
    }

    private static Call parse(HttpExchange exchange) throws IOException {
        Call call = new Call();
        decodeForm(exchange.getRequestURI().getRawQuery(), call.params);
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        byte[] body = buffer.toByteArray();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            decodeMultipart(body, type.substring(type.indexOf("boundary=") + 9), call);
        } else {
            decodeForm(new String(body, StandardCharsets.UTF_8), call.params);
        }
        return call;
    }

    private static void decodeForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void decodeMultipart(byte[] body, String boundary, Call call) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = between(headers, "name=\"", "\"");
            if (headers.contains("filename=\"")) {
                call.files.put(name, content);
                call.params.put(name, between(headers, "filename=\"", "\""));
            } else {
                call.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String between(String s, String from, String to) {
        int a = s.indexOf(from) + from.length();
        return s.substring(a, s.indexOf(to, a));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
