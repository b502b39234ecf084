package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game API server (the real one can't be had here), JDK only, on a loopback port.
 * It takes game answers as the app's ApiGameService sends them: it refuses a request without the
 * right authToken (401), checks the fields that every answer and its answer type need (400 when
 * one is missing), keeps each accepted answer with its file part so that a run can read it back,
 * and answers error_code 0.
 *
 * Run beside the app: java stubs/server/GameApiServer.java [port]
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

    private static boolean hasFile(Request request, String name) {
        Part part = request.parts.get(name);
        return part != null && part.filename != null && part.data.length > 0;
    }

    private static void reply(HttpExchange exchange, int status, int errorCode, String description) throws IOException {
        byte[] body = ("{\"error_code\":" + errorCode + ",\"error_description\":\"" + description + "\"}")
                .getBytes(StandardCharsets.UTF_8);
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
        System.out.println("Game API stand-in at " + server.url());
    }
}
