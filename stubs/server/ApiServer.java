/*
 * Stand-in for the app's server, which is not part of this code: a small server on the JDK's
 * HttpServer. Run: java stubs/server/ApiServer.java [port] [data folder] (8080 and
 * stubs/server/data by default); the tests and the start run it in-process through start().
 *
 * An API path is answered from <data>/<path>.json, the operator's data (ads, campaigns, notice,
 * charge type), or else from <data>/users/<userId>/<path>.json for the userId that the request
 * sends (current order, enterprise status, unread messages), with code "-1" when no known user is
 * sent and no data when that user has no such file. A file's JSON is sent as the answer's data,
 * or as it is when it is a whole answer with its own "code". Other files (the ad pictures) are
 * served as they are.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ApiServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        start(port, data);
        System.out.println("ApiServer on http://localhost:" + port + "/ serving " + data.getAbsolutePath());
    }

    /** Starts the server on localhost; port 0 takes a free one. */
    public static HttpServer start(int port, final File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, data);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File data) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        File file = new File(data, path);
        if (path.contains(".") && !path.contains("..") && file.isFile()) {
            send(exchange, 200, Files.probeContentType(file.toPath()), Files.readAllBytes(file.toPath()));
            return;
        }
        String userId = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("userId");
        File operator = new File(data, path + ".json");
        File user = userId == null ? null : new File(new File(data, "users"), userId);
        String answer;
        if (operator.isFile()) {
            answer = answer(operator);
        } else if (user == null || userId.contains("..") || !user.isDirectory()) {
            answer = "{\"code\":\"-1\",\"message\":\"请先登录\"}";
        } else if (new File(user, path + ".json").isFile()) {
            answer = answer(new File(user, path + ".json"));
        } else {
            answer = "{\"code\":\"0\",\"message\":\"\",\"data\":null}";
        }
        send(exchange, 200, "application/json; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static String answer(File file) throws IOException {
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        if (json.matches("(?s)\\{\\s*\"code\"\\s*:.*")) {
            return json;
        }
        return "{\"code\":\"0\",\"message\":\"\",\"data\":" + json + "}";
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
