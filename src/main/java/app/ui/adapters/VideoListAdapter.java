/*
 * Lists a tab's videos from a plain list given to setVideos, with stable ids taken from each
 * video's database id. Binding sets the title, the thumbnail and a click listener. A tap builds
 * the watch url and plays it, depending on the stored player mode, either in the YouTube app or
 * through ThemeUtils.openUrl.
 */
package app.ui.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.africanmusicapp.songs.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import app.data.AppSettings;
import app.data.model.Video;
import app.utils.ThemeUtils;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoHolder> {

    /** The host of the list. */
    public interface Callback {
    }

    private final Context context;
    /**
     * Empty until setVideos runs, so the list starts with no rows.
     */
    private List<Video> videos = new ArrayList<>();
    public boolean isChannel;

    public VideoListAdapter(Context context, Callback callback) {
        this.context = context;
        setHasStableIds(true);
    }

    public void setVideos(List<Video> videos) {
        // Keeps the caller's list itself and rebinds every row.
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public long getItemId(int position) {
        // The unique primary key, so RecyclerView keeps each video's view across setVideos calls.
        return videos.get(position).id;
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.list_item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        Video video = videos.get(position);
        holder.title.setText(video.title);
        // a null url clears the recycled image
        Picasso.get().load(TextUtils.isEmpty(video.thumbnailUrl) ? null : video.thumbnailUrl).into(holder.thumbnail);
        // Reset on every bind, so a recycled holder plays the video it now shows.
        holder.itemView.setOnClickListener(v -> play(video.videoId));
    }

    /** Plays in the YouTube app (player mode 0) or else in the browser. */
    private void play(String videoId) {
        String url = "https://www.youtube.com/watch?v=" + videoId;
        if ("0".equals(AppSettings.getYoutubePlayerMode(context))) {
            try {
                // setPackage restricts the intent to the YouTube app; if that app is not
                // installed, startActivity throws ActivityNotFoundException.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage("com.google.android.youtube"));
                return;
            } catch (ActivityNotFoundException e) {
                // no YouTube app: the browser plays it
            }
        }
        // Reached for every mode other than 0, and whenever the app launch failed.
        ThemeUtils.openUrl(context, url);
    }

    public static class VideoHolder extends RecyclerView.ViewHolder {

        final TextView title;
        final ImageView thumbnail;

        VideoHolder(View view) {
            super(view);
            title = view.findViewById(R.id.video_title);
            thumbnail = view.findViewById(R.id.video_thumbnail);
        }
    }
}
