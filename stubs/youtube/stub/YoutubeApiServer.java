/*
 * Stand-in for the YouTube Data API v3 server: answers GET /search (channelId and/or q against the titles)
 * and GET /playlistItems (playlistId) from a JSON data file {"videos":[{"id","title","thumbnail",
 * "channel_id","playlist_ids":[...]}]} (thumbnail, playlist_ids optional), in the API's response shapes;
 * pageToken is the start index.
 * Point remote config's youtube_api_url at http://127.0.0.1:<port>/.
 */
package youtube.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class YoutubeApiServer {

    /** Starts on 127.0.0.1:port (0 = any free port); read the port from getAddress().getPort(). */
    public static HttpServer start(int port, String dataFile) throws IOException, JSONException {
        JSONArray videos = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)),
                StandardCharsets.UTF_8)).getJSONArray("videos");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, videos);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, JSONArray videos) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        boolean search = path.equals("/search");
        if (!search && !path.equals("/playlistItems")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String channelId = query.get("channelId");
        // Matching is a lowercase substring test on the title alone, and every other parameter is
        // ignored, including part and key, which the real API requires.
        String text = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        List<JSONObject> hits = new ArrayList<>();
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = videos.getJSONObject(i);
            boolean hit = search
                    ? (channelId == null || channelId.equals(video.optString("channel_id")))
                            && video.optString("title").toLowerCase(Locale.ROOT).contains(text)
                    : inPlaylist(video, query.get("playlistId"));
            if (hit) {
                hits.add(video);
            }
        }
        String token = query.get("pageToken");
        int start = token == null || token.isEmpty() ? 0 : Integer.parseInt(token);
        // The default is 20 with no upper cap, where the real API defaults to 5 and allows at most
        // 50.
        int end = Math.min(hits.size(), start + Integer.parseInt(query.getOrDefault("maxResults", "20")));
        JSONArray items = new JSONArray();
        for (int i = start; i < end; i++) {
            JSONObject video = hits.get(i);
            JSONObject videoId = new JSONObject().put("videoId", video.getString("id"));
            JSONObject snippet = new JSONObject().put("title", video.getString("title")).put("thumbnails",
                    new JSONObject().put("medium", new JSONObject().put("url", video.optString("thumbnail"))));
            items.put(search ? new JSONObject().put("id", videoId).put("snippet", snippet)
                    : new JSONObject().put("snippet", snippet.put("resourceId", videoId)));
        }
        // Only items and, while hits remain, nextPageToken are sent; real responses also carry
        // kind, etag and pageInfo.
        JSONObject response = new JSONObject().put("items", items);
        if (end < hits.size()) {
            response.put("nextPageToken", String.valueOf(end));
        }
        byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean inPlaylist(JSONObject video, String playlistId) {
        JSONArray ids = video.optJSONArray("playlist_ids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optString(i).equals(playlistId)) {
                return true;
            }
        }
        return false;
    }

    /** args: port, data file. */
    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("YouTube Data API stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
