// Stand-in for the handwriting recognizer (real recognition would outgrow its callers): a small
// HTTP server on loopback that answers the app's POST in the recognizer's shape
// ["SUCCESS",[["<id>",[candidates...],[],{}]]]. Candidates are ranked by how close the ink's
// bounding box (width / height) and its length (path length / box diagonal) come to those of a
// few simple characters; only those close enough are given.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.Map;
import java.util.stream.Collectors;

public class HandwritingServer {
    /** Each character with the aspect and the length of its ink, drawn as one run of points. */
    static final Map<String, double[]> SHAPES = Map.ofEntries(
            Map.entry("一", new double[] {10, 1}), Map.entry("丨", new double[] {0.1, 1}),
            Map.entry("丿", new double[] {0.6, 1}), Map.entry("二", new double[] {3, 2.8}),
            Map.entry("三", new double[] {1.3, 4}), Map.entry("十", new double[] {1, 1.9}),
            Map.entry("人", new double[] {1.2, 1.4}), Map.entry("八", new double[] {1.3, 1.6}),
            Map.entry("乙", new double[] {1, 1.8}), Map.entry("大", new double[] {1.1, 2.2}),
            Map.entry("小", new double[] {1, 2}), Map.entry("口", new double[] {1, 3}),
            Map.entry("山", new double[] {1.2, 2.5}), Map.entry("川", new double[] {1, 2.8}),
            Map.entry("中", new double[] {0.9, 3.2}), Map.entry("日", new double[] {0.7, 4}));

    /** Starts the server on a free loopback port and returns the address for Constants.HANDWRITING_URL. */
    public static String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/request", HandwritingServer::answer);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/request";
    }

    static void answer(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] body;
        try {
            body = candidates(request).getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String candidates(String request) throws JSONException {
        // Only the first entry of requests is answered, and only the first stroke of its ink is
        // read; a real recognizer uses every stroke.
        JSONObject first = new JSONObject(request).getJSONArray("requests").getJSONObject(0);
        JSONArray ink = first.getJSONArray("ink").getJSONArray(0);
        JSONArray xs = ink.getJSONArray(0);
        JSONArray ys = ink.getJSONArray(1);
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        double length = 0;
        for (int i = 0; i < xs.length(); i++) {
            double x = xs.getDouble(i), y = ys.getDouble(i);
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
            if (i > 0) {
                length += Math.hypot(x - xs.getDouble(i - 1), y - ys.getDouble(i - 1));
            }
        }
        // A box of one pixel at least, so that a dot or a straight line has an aspect.
        double width = Math.max(maxX - minX, 1), height = Math.max(maxY - minY, 1);
        // Past 10 to 1 either way a line is just flat or thin.
        double aspect = Math.min(Math.max(width / height, 0.1), 10);
        double stretch = Math.max(length, 1) / Math.hypot(width, height);
        JSONArray candidates = new JSONArray(SHAPES.entrySet().stream()
                .filter(e -> distance(e.getValue(), aspect, stretch) < 1.2)
                .sorted(Comparator.comparingDouble(e -> distance(e.getValue(), aspect, stretch)))
                .limit(first.getInt("max_num_results"))
                .map(Map.Entry::getKey).collect(Collectors.toList()));
        return new JSONArray().put("SUCCESS").put(new JSONArray().put(new JSONArray()
                .put(Integer.toHexString(request.hashCode())).put(candidates).put(new JSONArray()).put(new JSONObject())))
                .toString();
    }

    static double distance(double[] shape, double aspect, double stretch) {
        return Math.abs(Math.log(aspect / shape[0])) + Math.abs(Math.log(stretch / shape[1]));
    }
}
