package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game API server (the real one can't be had here), JDK only, on a loopback port.
 * It refuses a request without the right authToken (401). It takes game answers as the app's
 * ApiGameService sends them: it checks the fields that every answer and its answer type need (400
 * when one is missing), keeps each accepted answer with its file part so that a run can read it
 * back, and answers error_code 0. It also serves the route and game unlock codes it was given
 * (ApiService): an unlock answers with the items the code opens; a lock marks the code used; a used
 * code is answered with 409, an unknown one with 404 (for a route, as the reply's error_code).
 *
 * Run beside the app: java stubs/server/GameApiServer.java [port] [CODE:route|game:ID,ID:yyyy-MM-dd HH:mm ...]
 */
public class GameApiServer {
    public static final String API_DIR = "/operation-request_v4/";
    public static final String DEFAULT_TOKEN = "YOUR_API_AUTH_TOKEN";
    private static final List<String> ANSWER_FIELDS = Arrays.asList("session_id", "game_id", "question_id",
            "user_id", "question_answered", "question_skipped", "answer_datetime", "player_name", "unlock_code",
            "game_session", "duration");

    private final HttpServer http;
    private final String token;
    private final List<Request> answers = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Code> codes = new ConcurrentHashMap<>();

    /** An unlock code: whether it opens routes or games, which ones, and until when. */
    static class Code {
        final boolean route;
        final int[] ids;
        final String validTo;
        volatile boolean used;

        Code(boolean route, int[] ids, String validTo) {
            this.route = route;
            this.ids = ids;
            this.validTo = validTo;
        }
    }

    /** One received request: its query parameters and its multipart parts by name. */
    public static class Request {
        public final String path;
        public final Map<String, String> query;
        public final Map<String, Part> parts;

        Request(String path, Map<String, String> query, Map<String, Part> parts) {
            this.path = path;
            this.query = query;
            this.parts = parts;
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(path).append(' ').append(query);
            parts.values().forEach(part -> text.append(" part ").append(part.name).append('=')
                    .append(part.filename != null ? part.filename + " (" + part.data.length + " bytes)" : part.value()));
            return text.toString();
        }
    }

    public static class Part {
        public final String name;
        public final String filename;
        public final byte[] data;

        Part(String name, String filename, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.data = data;
        }

        public String value() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    public GameApiServer(int port, String token) throws IOException {
        this.token = token;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(API_DIR, this::handle);
        http.start();
    }

    /** The API's base URL, for the app's api.url setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + API_DIR;
    }

    /** Adds a code that opens the given routes (or games) until validTo (yyyy-MM-dd HH:mm). */
    public GameApiServer withCode(String code, boolean route, String validTo, int... ids) {
        codes.put(code, new Code(route, ids, validTo));
        return this;
    }

    public List<Request> answers() {
        return answers;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange.getRequestURI().getPath().substring(API_DIR.length()),
                    parseQuery(exchange.getRequestURI().getRawQuery()),
                    parseParts(exchange.getRequestHeaders().getFirst("Content-Type"),
                            exchange.getRequestBody().readAllBytes()));
            if (!token.equals(request.query.get("authToken"))) {
                reply(exchange, 401, 401, "Unauthorized");
            } else if (request.path.equals("game/answer")) {
                answer(exchange, request);
            } else if (request.path.startsWith("routes/")) {
                routeCode(exchange, request.path.equals("routes/lock"), routeCodeByMd5(request.query.get("code")));
            } else if (request.path.startsWith("games/") && request.parts.containsKey("code")) {
                Code code = codes.get(request.parts.get("code").value());
                gameCode(exchange, request.path.equals("games/lock"), code != null && !code.route ? code : null);
            } else {
                reply(exchange, 404, 404, "Not found");
            }
        } finally {
            exchange.close();
        }
    }

    private void answer(HttpExchange exchange, Request request) throws IOException {
        for (String field : ANSWER_FIELDS) {
            if (!request.query.containsKey(field)) {
                reply(exchange, 400, 400, "Missing " + field);
                return;
            }
        }
        boolean file = hasFile(request, "encoded_picture") || hasFile(request, "encoded_video");
        if (!file && !request.query.containsKey("pressed_letters") && !request.query.containsKey("answer_text")) {
            reply(exchange, 400, 400, "Missing the answer");
            return;
        }
        answers.add(request);
        System.out.println("answer: " + request);
        reply(exchange, 200, 0, "Answer saved");
    }

    private void routeCode(HttpExchange exchange, boolean lock, Code code) throws IOException {
        if (code == null) {
            reply(exchange, 200, 404, "Unknown code");
        } else if (code.used) {
            reply(exchange, 200, 409, "The code was used");
        } else if (lock) {
            code.used = true;
            send(exchange, 200, "{\"error_code\":0,\"error_description\":\"Code locked\",\"data\":[]}");
        } else {
            send(exchange, 200, "{\"error_code\":0,\"error_description\":\"\",\"data\":{\"purchases\":{\"routes\":"
                    + items(code, "route_id") + "}}}");
        }
    }

    private void gameCode(HttpExchange exchange, boolean lock, Code code) throws IOException {
        if (code == null) {
            send(exchange, 404, "{\"status\":404,\"message\":\"Unknown code\",\"messages\":\"\"}");
        } else if (code.used) {
            send(exchange, 409, "{\"status\":409,\"message\":\"The code was used\",\"messages\":\"\"}");
        } else {
            code.used = lock;
            send(exchange, 200, "{\"status\":200,\"message\":\"" + (lock ? "Code locked" : "OK")
                    + "\",\"messages\":\"\",\"data\":{\"purchases\":{\"games\":" + items(code, "game_id") + "}}}");
        }
    }

    private static String items(Code code, String idName) {
        List<String> items = new ArrayList<>();
        for (int id : code.ids) {
            items.add("{\"" + idName + "\":" + id + ",\"valid_to\":\"" + code.validTo + "\"}");
        }
        return "[" + String.join(",", items) + "]";
    }

    private Code routeCodeByMd5(String md5) {
        for (Map.Entry<String, Code> code : codes.entrySet()) {
            if (code.getValue().route && md5(code.getKey()).equals(md5)) {
                return code.getValue();
            }
        }
        return null;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean hasFile(Request request, String name) {
        Part part = request.parts.get(name);
        return part != null && part.filename != null && part.data.length > 0;
    }

    private static void reply(HttpExchange exchange, int status, int errorCode, String description) throws IOException {
        send(exchange, status, "{\"error_code\":" + errorCode + ",\"error_description\":\"" + description + "\"}");
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** multipart/form-data parts by name; none for another body. */
    static Map<String, Part> parseParts(String contentType, byte[] body) {
        Map<String, Part> parts = new LinkedHashMap<>();
        if (contentType == null || !contentType.startsWith("multipart/")) {
            return parts;
        }
        byte[] delimiter = ("--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"))
                .getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            String filename = headers.contains("filename=\"")
                    ? headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1") : null;
            parts.put(name, new Part(name, filename, Arrays.copyOfRange(body, headersEnd + 4, next - 2)));
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public static void main(String[] args) throws IOException {
        GameApiServer server = new GameApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089, DEFAULT_TOKEN);
        for (int i = 1; i < args.length; i++) {
            String[] code = args[i].split(":", 4);
            server.withCode(code[0], code[1].equals("route"), code[3],
                    Arrays.stream(code[2].split(",")).mapToInt(Integer::parseInt).toArray());
        }
        System.out.println("Game API stand-in at " + server.url());
    }
}
