/*
 * Stand-in for the school server, which cannot be had here: a small HTTP server on 127.0.0.1 that
 * serves every endpoint the app calls from the data file stubs/school-data.json. Each endpoint
 * answers {"result":"0","data":...}, or {"result":"<code>"} on failure; files are served raw.
 * Start it with: SchoolServer <port> [data file]
 */
package schoolserver;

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
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SchoolServer {
    public static final String DEFAULT_DATA = "stubs/school-data.json";

    /** The server's data, read from the data file; endpoints read and change it. */
    public final JsonObject data;
    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    final Gson gson = new Gson();

    /** An endpoint: returns the response's data (a byte[] is sent as a file), or throws Failure. */
    interface Route {
        Object handle(Request request) throws Exception;
    }

    /** A failed request, answered with its numeric result code. */
    static class Failure extends RuntimeException {
        final int code;

        Failure(int code) {
            super("result " + code);
            this.code = code;
        }
    }

    /**
     * A request's path and its form fields (query string, url-encoded or multipart body). A
     * multipart file part gives its file name as the field and its content in files.
     */
    static class Request {
        final String path;
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();

        Request(String path) {
            this.path = path;
        }

        String get(String name) {
            String value = params.get(name);
            if (value == null) {
                throw new Failure(60111);
            }
            return value;
        }

        int getInt(String name) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                throw new Failure(60112);
            }
        }
    }

    public SchoolServer(int port, File dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        AccountApi.register(this);
        DirectoryApi.register(this);
        ExamApi.register(this);
        WrongApi.register(this);
        StudyApi.register(this);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        SchoolServer server = new SchoolServer(port, new File(args.length > 1 ? args[1] : DEFAULT_DATA));
        server.start();
        System.out.println("School server stand-in on " + server.baseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The scheme and host that the app's settings take, without the port. */
    public String host() {
        return "http://127.0.0.1";
    }

    public String baseUrl() {
        return host() + ":" + port();
    }

    /** Registers an endpoint; a path ending in "/" serves every path below it. */
    void route(String path, Route route) {
        routes.put(path, route);
    }

    /**
     * One page (the request's pageNumber and pageSize, from 1) of items sorted newest first, in
     * groups of one day each: [{"time": day, "question": [row, ...]}, ...].
     */
    static JsonArray pageByDay(Request request, List<JsonObject> items, Function<JsonObject, String> day,
                               Function<JsonObject, JsonObject> row) {
        int pageNumber = request.getInt("pageNumber");
        int pageSize = request.getInt("pageSize");
        if (pageNumber < 1 || pageSize < 1) {
            throw new Failure(60113);
        }
        JsonArray groups = new JsonArray();
        JsonObject group = null;
        for (int i = (pageNumber - 1) * pageSize; i < Math.min(items.size(), pageNumber * pageSize); i++) {
            String time = day.apply(items.get(i));
            if (group == null || !group.get("time").getAsString().equals(time)) {
                group = new JsonObject();
                group.addProperty("time", time);
                group.add("question", new JsonArray());
                groups.add(group);
            }
            group.getAsJsonArray("question").add(row.apply(items.get(i)));
        }
        return groups;
    }

    private Route find(String path) {
        Route route = routes.get(path);
        for (int i = path.lastIndexOf('/'); route == null && i >= 0; i = path.lastIndexOf('/', i - 1)) {
            route = routes.get(path.substring(0, i + 1));
        }
        return route;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Route route = find(exchange.getRequestURI().getPath());
            if (route == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request request = parse(exchange);
            JsonObject answer = new JsonObject();
            try {
                Object result = route.handle(request);
                if (result instanceof byte[]) {
                    send(exchange, 200, "application/octet-stream", (byte[]) result);
                    return;
                }
                answer.addProperty("result", "0");
                answer.add("data", result instanceof JsonElement ? (JsonElement) result : gson.toJsonTree(result));
            } catch (Failure failure) {
                answer.addProperty("result", String.valueOf(failure.code));
            }
            send(exchange, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestURI().getPath());
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    /** Splits a multipart/form-data body at its boundary; each part's headers name it. */
    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (int at = text.indexOf(delimiter); at >= 0 && !text.startsWith("--", at + delimiter.length()); ) {
            int headersEnd = text.indexOf("\r\n\r\n", at);
            int next = text.indexOf("\r\n" + delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                return;
            }
            String headers = new String(body, at, headersEnd - at, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name != null && fileName != null) {
                request.params.put(name, fileName);
                request.files.put(name, content);
            } else if (name != null) {
                request.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }

    private static String attribute(String headers, String name) {
        Matcher matcher = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
