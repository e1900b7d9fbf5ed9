/*
 * Stand-in for the wallpaper service the Android app talks to: not the real service.
 * A small HTTP server on 127.0.0.1 over a folder of image files, for local testing.
 *
 * Images: files in the folder ending in .jpg/.jpeg/.png (any case), sorted by file name,
 * re-listed on every request. Image number i (0-based) has id "i+1" and file = name without
 * extension. Settings come from the optional "service.properties" in the folder, read on each
 * request: statuscode [1], disabled_ad [0], update_app [0], current_version_code [1], update_url [""].
 * POST bodies are application/x-www-form-urlencoded; the same params are accepted in the query
 * string. JSON responses are "application/json; charset=UTF-8".
 *
 * POST /images         offset [0], limit [12]
 *     statuscode 3 in settings: {"statuscode":3}
 *     offset >= count:          {"statuscode":0,"total_count":"<n>","imageData":[]}
 *     otherwise:                {"statuscode":S,"total_count":"<n>","imageData":[{"id":"1","file":"name"},...]}
 *                               where S is 2 (a page with ads disabled) when statuscode is 1 and disabled_ad is 1
 * GET  /image?id=<id>&size=<h>
 *     the image as image/jpeg, scaled to height h keeping the aspect ratio (size 0 or missing =
 *     original size); unknown id -> 404
 * POST /status         {"statuscode":S,"disabled_ad":D,"meta_values":{"update_app":U,
 *                       "current_version_code":V,"update_url":"URL"}}
 * POST /notifications  send_push, send_push_frequency: written to "notifications.properties"
 *                      in the folder; answers {"statuscode":1}
 * Anything else: 404.
 *
 * Run: java com.ixnotix.walls.stubs.WallpaperService <folder> [port (default 8080)]
 */
package com.ixnotix.walls.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WallpaperService {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private final File folder;
    private final int requestedPort;
    private HttpServer server;
    private ExecutorService pool;

    public WallpaperService(File folder, int port) {
        this.folder = folder;
        this.requestedPort = port;
    }

    public WallpaperService start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        server.createContext("/", this::handle);
        pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdown();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> params = params(ex);
            if (path.equals("/images") && method.equals("POST")) {
                images(ex, params);
            } else if (path.equals("/image") && method.equals("GET")) {
                image(ex, params);
            } else if (path.equals("/status") && method.equals("POST")) {
                Properties s = settings();
                json(ex, "{\"statuscode\":" + s.getProperty("statuscode")
                        + ",\"disabled_ad\":" + s.getProperty("disabled_ad")
                        + ",\"meta_values\":{\"update_app\":" + s.getProperty("update_app")
                        + ",\"current_version_code\":" + s.getProperty("current_version_code")
                        + ",\"update_url\":\"" + esc(s.getProperty("update_url")) + "\"}}");
            } else if (path.equals("/notifications") && method.equals("POST")) {
                Properties p = new Properties();
                p.setProperty("send_push", params.getOrDefault("send_push", ""));
                p.setProperty("send_push_frequency", params.getOrDefault("send_push_frequency", ""));
                try (OutputStream out = new FileOutputStream(new File(folder, "notifications.properties"))) {
                    p.store(out, null);
                }
                json(ex, "{\"statuscode\":1}");
            } else {
                notFound(ex);
            }
        } finally {
            ex.close();
        }
    }

    private void images(HttpExchange ex, Map<String, String> params) throws IOException {
        Properties s = settings();
        String status = s.getProperty("statuscode").trim();
        if (status.equals("1") && s.getProperty("disabled_ad").trim().equals("1")) {
            status = "2";
        }
        if (status.equals("3")) {
            json(ex, "{\"statuscode\":3}");
            return;
        }
        List<File> files = listImages();
        int n = files.size();
        int offset = intParam(params, "offset", 0);
        int limit = intParam(params, "limit", 12);
        if (offset >= n) {
            json(ex, "{\"statuscode\":0,\"total_count\":\"" + n + "\",\"imageData\":[]}");
            return;
        }
        StringBuilder sb = new StringBuilder("{\"statuscode\":" + status + ",\"total_count\":\"" + n + "\",\"imageData\":[");
        for (int i = Math.max(offset, 0); i < Math.min(offset + limit, n); i++) {
            String name = files.get(i).getName();
            if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
            sb.append("{\"id\":\"").append(i + 1).append("\",\"file\":\"")
                    .append(esc(name.substring(0, name.lastIndexOf('.')))).append("\"}");
        }
        json(ex, sb.append("]}").toString());
    }

    private void image(HttpExchange ex, Map<String, String> params) throws IOException {
        List<File> files = listImages();
        int index = intParam(params, "id", 0) - 1;
        BufferedImage src = index >= 0 && index < files.size() ? ImageIO.read(files.get(index)) : null;
        if (src == null) {
            notFound(ex);
            return;
        }
        int h = intParam(params, "size", 0);
        if (h <= 0) h = src.getHeight();
        int w = Math.max(1, Math.round(src.getWidth() * (float) h / src.getHeight()));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bytes);
        send(ex, 200, "image/jpeg", bytes.toByteArray());
    }

    private List<File> listImages() {
        File[] all = folder.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).matches(".*\\.(jpg|jpeg|png)"));
        List<File> files = new ArrayList<>(all == null ? List.of() : Arrays.asList(all));
        files.sort(Comparator.comparing(File::getName));
        return files;
    }

    private Properties settings() throws IOException {
        Properties s = new Properties();
        s.putAll(Map.of("statuscode", "1", "disabled_ad", "0", "update_app", "0",
                "current_version_code", "1", "update_url", ""));
        File file = new File(folder, "service.properties");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                s.load(in);
            }
        }
        return s;
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), params);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parse(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static int intParam(Map<String, String> params, String key, int def) {
        try {
            return Integer.parseInt(params.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        WallpaperService service = new WallpaperService(folder, port).start();
        System.out.println("Wallpaper service on " + service.getUrl() + " over " + folder);
    }
}
