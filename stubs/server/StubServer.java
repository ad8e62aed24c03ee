// Stand-in for the app's server: answers on loopback every request ApiRequests builds, from the data files in stubs/server/data.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Routes: "/" app data, "/shayari_list" and "/ideas_list" pages (category_id, offset, limit),
 * "/directory" image list (id = dir_path + category_id), "/images/NAME" (height scales it),
 * "/privacy" the privacy policy page.
 * Parameters come from the form body or the query. Image URLs use the address the client called.
 */
public class StubServer {

    private static final int PAGE_SIZE = 20;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final File data;

    private StubServer(HttpServer http, File data) {
        this.http = http;
        this.data = data;
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. The data folder is "stub.data.dir" or stubs/server/data. */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer server = new StubServer(http, new File(System.getProperty("stub.data.dir", "stubs/server/data")));
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Stub server at " + start(8089).getBaseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = readParams(exchange);
            String base = exchange.getRequestHeaders().containsKey("Host")
                    ? "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" : getBaseUrl();
            if (path.startsWith("/images/")) {
                sendImage(exchange, path.substring("/images/".length()), params.get("height"));
                return;
            }
            JsonElement answer;
            switch (path) {
                case "/":
                    answer = appData(params, base);
                    break;
                case "/shayari_list":
                    answer = page(readJson("shayari.json").getAsJsonObject(), params);
                    break;
                case "/ideas_list":
                    answer = page(readJson("ideas.json").getAsJsonObject(), params);
                    break;
                case "/directory":
                    answer = directory(params.get("id"), base);
                    break;
                case "/privacy":
                    send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(new File(data, "privacy.html").toPath()));
                    return;
                default:
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
            }
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * app.json with meta_data turned into the string the app expects, the request's token echoed,
     * relative image names made absolute; statuscode 0 without a package name.
     */
    private JsonObject appData(Map<String, String> params, String base) throws IOException {
        JsonObject app = readJson("app.json").getAsJsonObject();
        app.addProperty("meta_data", GSON.toJson(app.get("meta_data")));
        app.addProperty("token", params.getOrDefault("token", ""));
        for (JsonElement related : app.getAsJsonArray("related")) {
            JsonObject item = related.getAsJsonObject();
            item.addProperty("app_icon_url", base + "images/" + item.get("app_icon_url").getAsString());
            item.addProperty("banner_url", base + "images/" + item.get("banner_url").getAsString());
        }
        app.addProperty("statuscode", params.getOrDefault("package_name", "").isEmpty() ? 0 : 1);
        return app;
    }

    /** Items offset..offset+limit of the category; statuscode 0 and no data past the end. */
    private JsonObject page(JsonObject categories, Map<String, String> params) {
        JsonArray items = categories.has(params.getOrDefault("category_id", ""))
                ? categories.getAsJsonArray(params.get("category_id")) : new JsonArray();
        int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(params.getOrDefault("limit", String.valueOf(PAGE_SIZE)));
        JsonArray pageItems = new JsonArray();
        for (int i = Math.max(offset, 0); i < items.size() && i < offset + limit; i++) {
            pageItems.add(items.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("statuscode", pageItems.size() == 0 ? 0 : 1);
        answer.addProperty("msg", pageItems.size() == 0 ? "No more data" : "Success");
        answer.add("data", pageItems);
        return answer;
    }

    /** The image URLs of one directory category; an unknown id has none. */
    private JsonArray directory(String id, String base) throws IOException {
        JsonObject directories = readJson("directory.json").getAsJsonObject();
        JsonArray urls = new JsonArray();
        if (id != null && directories.has(id)) {
            for (JsonElement name : directories.getAsJsonArray(id)) {
                urls.add(base + "images/" + name.getAsString());
            }
        }
        return urls;
    }

    private void sendImage(HttpExchange exchange, String name, String height) throws IOException {
        File file = new File(data, "images/" + name);
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        if (height != null) {
            BufferedImage source = ImageIO.read(file);
            int h = Integer.parseInt(height);
            int w = Math.max(1, source.getWidth() * h / source.getHeight());
            BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            scaled.getGraphics().drawImage(source.getScaledInstance(w, h, Image.SCALE_FAST), 0, 0, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(scaled, "png", out);
            bytes = out.toByteArray();
        }
        send(exchange, 200, "image/png", bytes);
    }

    private JsonElement readJson(String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(data, name).toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        addParams(params, exchange.getRequestURI().getRawQuery());
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            addParams(params, new String(body.toByteArray(), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void addParams(Map<String, String> params, String form) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
