/*
 * Stands in for the app's own servers, which can't be had here: the guide API behind
 * network.InterfaceAPI (getallsocial.php, get2faguide.php) and the app-master API the code list
 * calls by Volley (check_version_code, download_app). It listens on 127.0.0.1 only and answers
 * from services.json beside this file. Runs reach it by settings: the "api.base.url" system
 * property (APIBaseClient) or the JVM's http.proxyHost/http.proxyPort for the plain-http URLs
 * the code names; a request is routed by the last segment of its path, whatever the host.
 */
package example.appserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppServer {
    /** The data file; relative paths resolve against the working directory (the project root). */
    public static final String DATA_PROPERTY = "appserver.data";
    public static final String DEFAULT_DATA = "stubs/example/appserver/services.json";
    /** Where the logo and step images named in the data file are read from, as NAME.png. */
    public static final String IMAGES_PROPERTY = "appserver.images";
    public static final String DEFAULT_IMAGES = "src/main/res/drawable";

    private final HttpServer server;
    private final JsonObject data;
    private final File images;
    private final Map<String, Integer> downloads = new ConcurrentHashMap<>();

    private AppServer(int port) throws IOException {
        try (Reader in = Files.newBufferedReader(new File(System.getProperty(DATA_PROPERTY, DEFAULT_DATA)).toPath())) {
            data = new Gson().fromJson(in, JsonObject.class);
        }
        images = new File(System.getProperty(IMAGES_PROPERTY, DEFAULT_IMAGES));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts serving on the port (0 picks a free one). */
    public static AppServer start(int port) throws IOException {
        AppServer appServer = new AppServer(port);
        appServer.server.start();
        return appServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> form = readForm(exchange);
            JsonObject answer;
            if (name.equals("getallsocial.php")) {
                answer = socialList(exchange);
            } else if (name.equals("get2faguide.php")) {
                answer = guide(exchange, form.get("title"));
            } else if (name.equals("check_version_code")) {
                answer = new JsonObject();
                int latest = data.get("latest_version_code").getAsInt();
                answer.addProperty("flag", latest > parseInt(form.get("version_code")));
                answer.addProperty("version_code", latest);
            } else if (name.equals("download_app")) {
                answer = new JsonObject();
                answer.addProperty("success", 1);
                answer.addProperty("downloads", downloads.merge(String.valueOf(form.get("package_name")), 1, Integer::sum));
            } else if (path.startsWith("/images/") && new File(images, name).isFile()) {
                send(exchange, 200, "image/png", Files.readAllBytes(new File(images, name).toPath()));
                return;
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** {"success":1,"data":[[name, logo URL, website], ...]} */
    private JsonObject socialList(HttpExchange exchange) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("services")) {
            JsonObject service = element.getAsJsonObject();
            JsonArray row = new JsonArray();
            row.add(service.get("name").getAsString());
            row.add(imageUrl(exchange, service.get("logo").getAsString()));
            row.add(service.get("website").getAsString());
            rows.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", 1);
        answer.add("data", rows);
        return answer;
    }

    /** The steps of the service named title; success 0 and an empty list for an unknown one. */
    private JsonObject guide(HttpExchange exchange, String title) {
        JsonArray steps = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("services")) {
            JsonObject service = element.getAsJsonObject();
            if (!service.get("name").getAsString().equals(title)) continue;
            for (JsonElement stepElement : service.getAsJsonArray("steps")) {
                JsonObject step = stepElement.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("title", title);
                item.addProperty("step_title", step.get("step_title").getAsString());
                item.addProperty("sub_title", step.get("sub_title").getAsString());
                item.addProperty("images", imageUrl(exchange, step.get("image").getAsString()));
                steps.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", steps.size() > 0 ? 1 : 0);
        answer.add("data", steps);
        return answer;
    }

    /** Served by this server under the host the client asked for, so a proxied client comes back here. */
    private static String imageUrl(HttpExchange exchange, String image) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + host + "/images/" + image + ".png";
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
