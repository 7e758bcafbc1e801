/*
 * Free-text YouTube search. Submitting the query runs search on the shared IO executor, which
 * calls LoadVideosRunnable's static fetch and parseVideos. It then posts the result list to the
 * adapter on the main thread. Results are only shown, never written to the database.
 */
package feed.reader.app.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.africanmusicapp.songs.R;

import java.util.List;

import app.data.model.Video;
import app.ui.adapters.VideoListAdapter;
import app.viewmodel.LoadVideosRunnable;
import feed.reader.app.MyApplication;
import timber.log.Timber;

/** Searches YouTube videos by text and lists the results. */
public class YoutubeSearchActivity extends AppCompatActivity implements VideoListAdapter.Callback {

    private VideoListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_search);
        // The activity serves as both the context and the callback for taps on a video.
        adapter = new VideoListAdapter(this, this);
        RecyclerView results = findViewById(R.id.search_results);
        results.setLayoutManager(new LinearLayoutManager(this));
        results.setAdapter(adapter);
        SearchView searchView = findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                ((MyApplication) getApplication()).getExecutors().ioExecutor.execute(() -> search(query));
                // Dropping focus hides the keyboard so the results are visible.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to SearchView's default handling; only submit
                // searches.
                return false;
            }
        });
    }

    private void search(String query) {
        try {
            // typeId 0 is given because the results belong to no stored type.
            List<Video> videos = LoadVideosRunnable.parseVideos(LoadVideosRunnable.fetch(
                    "search?part=snippet&type=video&maxResults=20&q=" + LoadVideosRunnable.encode(query)), 0);
            // results are not stored: number them for the adapter's stable ids
            for (int i = 0; i < videos.size(); i++) {
                // For example, three results get ids 1, 2 and 3.
                videos.get(i).id = i + 1;
            }
            // The adapter is touched on the main thread only.
            runOnUiThread(() -> adapter.setVideos(videos));
        } catch (Exception e) {
            // On failure the previous results stay shown.
            Timber.e(e, "YouTube search failed");
        }
    }
}
