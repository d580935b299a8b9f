// Stand-in for the maker's backend server, which can't be had: it answers the app's calls (app data, gallery listings,
// shayari and ideas categories and pages) from the JSON files in stubs/backend/data and draws the pictures it lists.
// Paths and parameter names are the ones the app's EncodedValues decode to. Run: see README (port 18080, or
// -Dbackend.port=N; data folder -Dbackend.data=DIR; -Dbackend.fail=PATH answers that path with a server error).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class BackendServer {

    private static final Pattern FILE_SIZE = Pattern.compile("_(\\d+)x(\\d+)\\.");
    private static final Set<String> TEMPLATE_KEYS = Set.of("category_id", "first_id", "count");

    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping().create();

    private static HttpServer server;
    private static ExecutorService executor;
    private static String base;

    private static Map<String, Object> appData;
    private static final Map<String, List<Object>> dirs = new HashMap<>();
    private static final Map<String, List<Object>> shayariCategories = new HashMap<>();
    private static final Map<String, List<Object>> shayari = new HashMap<>();
    private static final Map<String, List<Object>> ideasCategories = new HashMap<>();
    private static final Map<String, List<Object>> ideas = new HashMap<>();

    public static void main(String[] args) throws IOException {
        start(Integer.getInteger("backend.port", 18080));
        System.out.println("Backend stand-in serving " + base);
    }

    public static synchronized void start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        load(Path.of(System.getProperty("backend.data", "stubs/backend/data")));
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", BackendServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- data

    private static void load(Path dir) throws IOException {
        dirs.clear();
        shayariCategories.clear();
        shayari.clear();
        ideasCategories.clear();
        ideas.clear();

        appData = map(read(dir.resolve("app_data.json")));
        Map<String, Object> meta = map(appData.get("meta_data"));

        Map<String, Object> gallery = map(read(dir.resolve("gallery.json")));
        for (String kind : gallery.keySet()) {
            Map<String, Object> data = map(gallery.get(kind));
            List<Object> categories = new ArrayList<>();
            for (Object item : list(data.get("categories"))) {
                Map<String, Object> category = new LinkedHashMap<>(map(item));
                List<Object> images = list(category.remove("images"));
                dirs.put(category.get("dir_path") + "" + category.get("category_id"), images);
                dirs.put((String) category.get("category_id"), images);
                categories.add(category);
            }
            meta.put(kind, data.get("default"));
            meta.put(kind + "_category", categories);
        }

        Map<String, Object> shayariData = map(read(dir.resolve("shayari.json")));
        group(list(shayariData.get("categories")), shayariCategories);
        expand(list(shayariData.get("shayari")), "story_id", shayari);
        meta.put("shayari_category", shayariCategories.get("0"));

        Map<String, Object> ideasData = map(read(dir.resolve("ideas.json")));
        group(list(ideasData.get("categories")), ideasCategories);
        expand(list(ideasData.get("images")), "id", ideas);
        meta.put("ideas_category", ideasCategories.get("0"));

        // The app reads meta_data into a String field and parses it again, so it travels as a JSON string
        appData.put("meta_data", GSON.toJson(meta));
    }

    // Reads a data file; relative picture URLs ("files/...") become absolute on this server
    private static Object read(Path file) throws IOException {
        return resolve(GSON.fromJson(Files.readString(file), Object.class));
    }

    private static Object resolve(Object value) {
        if (value instanceof Map) {
            map(value).replaceAll((key, item) -> resolve(item));
        } else if (value instanceof List) {
            list(value).replaceAll(BackendServer::resolve);
        } else if (value instanceof String && ((String) value).startsWith("files/")) {
            return base + value;
        }
        return value;
    }

    // Categories by parent_id
    private static void group(List<Object> categories, Map<String, List<Object>> byParent) {
        for (Object category : categories) {
            byParent.computeIfAbsent((String) map(category).get("parent_id"), k -> new ArrayList<>()).add(category);
        }
    }

    // A template {category_id, first_id, count, field: "text with {n}, {id}, {hash}"...} stands for count rows
    private static void expand(List<Object> templates, String idKey, Map<String, List<Object>> byCategory) {
        for (Object item : templates) {
            Map<String, Object> template = map(item);
            long firstId = ((Number) template.get("first_id")).longValue();
            int count = ((Number) template.get("count")).intValue();
            List<Object> rows = byCategory.computeIfAbsent((String) template.get("category_id"), k -> new ArrayList<>());
            for (int n = 1; n <= count; n++) {
                String id = String.valueOf(firstId + n - 1);
                String hash = String.format("%08x", id.hashCode() * 0x9E3779B1);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put(idKey, id);
                for (Map.Entry<String, Object> e : template.entrySet()) {
                    if (!TEMPLATE_KEYS.contains(e.getKey())) {
                        row.put(e.getKey(), ((String) e.getValue())
                                .replace("{n}", String.valueOf(n)).replace("{id}", id).replace("{hash}", hash));
                    }
                }
                rows.add(row);
            }
        }
    }

    // ---------------------------------------------------------------- requests

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> params = params(exchange);
            if (path.equals(System.getProperty("backend.fail"))) {
                send(exchange, 500, "text/plain", "Failing".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String parentId = params.containsKey("dir_id") ? params.get("dir_id") : params.get("parent_id");
            Object answer;
            switch (path) {
                case "api/app_data":
                    answer = appData;
                    break;
                case "api/dir_list":
                    answer = dirs.getOrDefault(parentId, List.of());
                    break;
                case "api/shayari_categories":
                    answer = rows(shayariCategories.getOrDefault(parentId, List.of()));
                    break;
                case "api/ideas_categories":
                    answer = rows(ideasCategories.getOrDefault(parentId, List.of()));
                    break;
                case "api/shayari_list":
                    answer = rows(page(shayari, "story_id", params));
                    break;
                case "api/ideas_images":
                    answer = rows(page(ideas, "id", params));
                    break;
                default:
                    answer = null;
            }
            if (answer != null) {
                send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("img/") || path.startsWith("files/")) {
                send(exchange, 200, "image/png", picture(path.split("/")));
            } else {
                send(exchange, 404, "application/json; charset=utf-8", "{\"statuscode\":0,\"msg\":\"Not found\"}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // Query string and form body (the app sends GET and POST)
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : (exchange.getRequestURI().getRawQuery() + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    // The rows of category_id not in exclude_ids (the ids the app already holds), at most limit (-1: all)
    private static List<Object> page(Map<String, List<Object>> byCategory, String idKey, Map<String, String> params) {
        Set<String> loaded = new HashSet<>(Arrays.asList(params.getOrDefault("exclude_ids", "").split(",")));
        int limit;
        try {
            limit = Integer.parseInt(params.getOrDefault("limit", "20"));
        } catch (NumberFormatException e) {
            limit = 20;
        }
        List<Object> rows = new ArrayList<>();
        for (Object row : byCategory.getOrDefault(params.get("category_id"), List.of())) {
            if ((limit < 0 || rows.size() < limit) && !loaded.contains(map(row).get(idKey))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static Map<String, Object> rows(List<Object> rows) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("statuscode", rows.isEmpty() ? 0 : 1);
        answer.put("msg", rows.isEmpty() ? "No more data" : "");
        answer.put("data", rows);
        return answer;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------- pictures

    // img/<width><height>/<name>/<hash>.jpg (the size is the two numbers joined; split in the middle) or
    // files/<kind>/<name>[_<w>x<h>].png. A PNG in a colour taken from the name; stickers, tattoos and borders are a
    // shape on a transparent ground.
    private static byte[] picture(String[] parts) throws IOException {
        String kind = parts.length > 2 ? parts[1] : "";
        String name = parts[parts.length - 1];
        int width = 64;
        int height = 64;
        if (parts[0].equals("img") && parts.length > 3 && kind.matches("\\d{2,8}")) {
            width = Integer.parseInt(kind.substring(0, kind.length() / 2));
            height = Integer.parseInt(kind.substring(kind.length() / 2));
            name = parts[2];
        }
        Matcher size = FILE_SIZE.matcher(name);
        if (size.find()) {
            width = Integer.parseInt(size.group(1));
            height = Integer.parseInt(size.group(2));
        }
        width = Math.max(1, Math.min(width, 2048));
        height = Math.max(1, Math.min(height, 2048));

        boolean shape = kind.equals("stickers") || kind.equals("tattoos") || kind.equals("border");
        BufferedImage image = new BufferedImage(width, height, shape ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.9f));
        if (kind.equals("stickers")) {
            g.fillOval(width / 8, height / 8, width * 3 / 4, height * 3 / 4);
        } else if (kind.equals("tattoos")) {
            g.fillPolygon(new int[]{width / 2, width * 7 / 8, width / 2, width / 8}, new int[]{height / 8, height / 2, height * 7 / 8, height / 2}, 4);
        } else if (kind.equals("border")) {
            int t = Math.max(2, Math.min(width, height) / 12);
            g.fillRect(0, 0, width, t);
            g.fillRect(0, height - t, width, t);
            g.fillRect(0, 0, t, height);
            g.fillRect(width - t, 0, t, height);
        } else {
            g.fillRect(0, 0, width, height);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return (List<Object>) value;
    }
}
