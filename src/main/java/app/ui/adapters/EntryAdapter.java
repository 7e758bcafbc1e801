/*
 * Shows a paged list of entries in a RecyclerView. submitList hands each new PagedList to an
 * AsyncPagedListDiffer, which compares it with the old one off the main thread and tells this
 * adapter which rows changed. Every row uses the one layout passed in, whose excerpt and thumbnail
 * views may be absent. A tap asks the host for the entry at that position and starts a view intent
 * for its url.
 */
package app.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.paging.AsyncPagedListDiffer;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.africanmusicapp.songs.R;
import com.squareup.picasso.Picasso;

import app.data.entities.Entry;

/** Paged entry rows; a tap opens the entry's url through the listener. */
public class EntryAdapter extends RecyclerView.Adapter<EntryAdapter.ViewHolder> {

    /**
     * Implemented by the host, which supplies the entry behind a tapped row and starts the
     * activity.
     */
    public interface EntryAdapterListener {
        Entry getEntryAt(int position);

        void startActivityForResult(Intent intent, int requestCode);
    }

    private static final DiffUtil.ItemCallback<Entry> DIFF = new DiffUtil.ItemCallback<Entry>() {
        @Override
        public boolean areItemsTheSame(@NonNull Entry oldItem, @NonNull Entry newItem) {
            // Rows match by database id, so an entry keeps its row across reloads.
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(@NonNull Entry oldItem, @NonNull Entry newItem) {
            // Only url and title are compared; a change to any other field, such as is_unread or
            // thumb_url, does not rebind the row.
            return TextUtils.equals(oldItem.url, newItem.url)
                    && TextUtils.equals(oldItem.title, newItem.title);
        }
    };

    /**
     * Owns the current list; getItemCount and getItem read from it.
     */
    public final AsyncPagedListDiffer<Entry> differ = new AsyncPagedListDiffer<>(this, DIFF);
    private final LayoutInflater inflater;
    private final int rowLayout;
    private final EntryAdapterListener listener;

    public EntryAdapter(Context context, @LayoutRes int rowLayout, EntryAdapterListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.rowLayout = rowLayout;
        this.listener = listener;
    }

    public void submitList(PagedList<Entry> list) {
        differ.submitList(list);
    }

    @Override
    public int getItemCount() {
        return differ.getItemCount();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The listener is set once per holder and reads the position at tap time, so it stays
        // right after the holder is recycled.
        final ViewHolder holder = new ViewHolder(inflater.inflate(rowLayout, parent, false));
        holder.itemView.setOnClickListener(v -> {
            final Entry e = listener.getEntryAt(holder.getAdapterPosition());
            if (e != null) {
                // The host receives the activity result under request code 101.
                listener.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(e.url)), 101);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A null item is a placeholder of a page not loaded yet.
        final Entry e = differ.getItem(position);
        holder.title.setText(e == null ? null : e.title);
        holder.date.setText(e == null ? null : e.date);
        // findViewById gives null when the row layout lacks the view, so excerpt and thumbnail are
        // optional.
        if (holder.excerpt != null) {
            holder.excerpt.setText(e == null ? null : e.excerpt);
        }
        if (holder.thumbnail != null) {
            // Cleared first so a recycled row never shows the previous entry's image, either while
            // loading or when this entry has none.
            holder.thumbnail.setImageDrawable(null);
            if (e != null && !TextUtils.isEmpty(e.thumbUrl)) {
                Picasso.get().load(e.thumbUrl).into(holder.thumbnail);
            }
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, date, excerpt;
        final ImageView thumbnail;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.entry_title);
            date = view.findViewById(R.id.entry_date);
            excerpt = view.findViewById(R.id.entry_excerpt);
            thumbnail = view.findViewById(R.id.entry_thumbnail);
        }
    }
}
