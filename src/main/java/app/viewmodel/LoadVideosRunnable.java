/*
 * Pages YouTube Data API results into the database. run builds a channel search or playlist items
 * query and adds the page token stored in AppSettings for the type. It fetches the JSON with
 * fetch, turns the items into Video rows with parseVideos, inserts them, then stores the
 * response's next token. fetch, parseVideos and encode are static so the search screen can use
 * them without a database. All of this is blocking network and database work, so it must run off
 * the main thread.
 */
package app.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.data.AppSettings;
import app.data.model.Video;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

/** Loads the next page of a channel's or playlist's videos from the YouTube Data API and stores it. */
public class LoadVideosRunnable implements Runnable {

    /**
     * One client serves all loads so connections and threads are pooled.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final YoutubeViewModel viewModel;
    private final boolean isChannel;
    private final int typeId;
    private final String uniqueId;

    public LoadVideosRunnable(YoutubeViewModel viewModel, boolean isChannel, int typeId, String uniqueId) {
        this.viewModel = viewModel;
        this.isChannel = isChannel;
        this.typeId = typeId;
        this.uniqueId = uniqueId;
    }

    @Override
    public void run() {
        Context context = viewModel.getApplication();
        try {
            // Both forms ask for at most 20 results, and channel results come newest first.
            String path = (isChannel
                    ? "search?part=snippet&type=video&order=date&maxResults=20&channelId="
                    : "playlistItems?part=snippet&maxResults=20&playlistId=") + encode(uniqueId);
            String token = AppSettings.getPageToken(context, typeId);
            // Without a stored token the first page is requested.
            if (!TextUtils.isEmpty(token)) {
                path += "&pageToken=" + encode(token);
            }
            JSONObject page = fetch(path);
            // Videos are inserted before the token moves, so a failed insert leaves the token to
            // be cleared below.
            viewModel.database.videoDao().insertVideos(parseVideos(page, typeId));
            // the last page removes the token, which also tells the list the load ended
            AppSettings.setPageToken(context, typeId, page.optString("nextPageToken", null));
        } catch (Exception e) {
            // On any failure the token is cleared, so the next load starts again from the first
            // page.
            AppSettings.setPageToken(context, typeId, null);
            Timber.e(e, "Loading videos of type %d failed", typeId);
        }
    }

    public static String encode(String value) throws IOException {
        // Uses form encoding: a space becomes + and & becomes %26, so values cannot break the
        // query.
        return URLEncoder.encode(value, "UTF-8");
    }

    /** GETs remote config's youtube_api_url + pathAndQuery with the API key. */
    public static JSONObject fetch(String pathAndQuery) throws IOException, JSONException {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        String base = config.getString("youtube_api_url");
        // An unset remote value reads as empty, so the default API base is used.
        if (TextUtils.isEmpty(base)) {
            base = "https://www.googleapis.com/youtube/v3/";
        }
        // The key is appended with &, so pathAndQuery must already hold a ? query, as every
        // caller's path does.
        String url = base + pathAndQuery + "&key=" + encode(config.getString("youtube_api_key"));
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            // Non-2xx answers throw, with the status code and the path in the message.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + pathAndQuery);
            }
            // The try-with-resources closes the response after the body is read.
            return new JSONObject(response.body().string());
        }
    }

    /** Reads search items (id.videoId) and playlist items (snippet.resourceId.videoId). */
    public static List<Video> parseVideos(JSONObject page, int typeId) throws JSONException {
        List<Video> videos = new ArrayList<>();
        JSONArray items = page.optJSONArray("items");
        // A page without items gives an empty list.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // snippet is required; an item without it throws and drops the whole page.
            JSONObject snippet = item.getJSONObject("snippet");
            JSONObject resource = snippet.optJSONObject("resourceId");
            JSONObject thumbnails = snippet.optJSONObject("thumbnails");
            // Prefers the medium thumbnail, then the default one, else none.
            JSONObject thumbnail = thumbnails == null ? null : thumbnails.has("medium")
                    ? thumbnails.getJSONObject("medium") : thumbnails.optJSONObject("default");
            Video video = new Video();
            video.typeId = typeId;
            // Playlist items carry snippet.resourceId, while search items fall back to id.videoId.
            video.videoId = (resource != null ? resource : item.getJSONObject("id")).getString("videoId");
            video.title = snippet.optString("title");
            // Gives an empty string when no thumbnail was found.
            video.thumbnailUrl = thumbnail == null ? "" : thumbnail.optString("url");
            videos.add(video);
        }
        return videos;
    }
}
