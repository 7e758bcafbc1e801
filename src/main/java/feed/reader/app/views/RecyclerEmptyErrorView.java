/*
 * A RecyclerView that swaps itself with a separate empty view. It watches its adapter with a data
 * observer and rechecks whenever items change, are inserted or removed, or the adapter or empty
 * view is set. Each check shows exactly one of the two views based on the item count.
 */
package feed.reader.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView that shows its empty view instead of itself while the adapter has no items. */
public class RecyclerEmptyErrorView extends RecyclerView {
    private View emptyView;
    /**
     * Covers the callbacks that can change the item count; range changes and moves keep it the
     * same.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public RecyclerEmptyErrorView(Context context) {
        super(context);
    }

    public RecyclerEmptyErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerEmptyErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        final Adapter old = getAdapter();
        if (old != null) {
            // The old adapter's observer is removed, so its later changes no longer toggle
            // visibility.
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        // Checked right away, as a new adapter may start either empty or full.
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        // Does nothing until both the empty view and an adapter exist.
        if (emptyView != null && getAdapter() != null) {
            final boolean empty = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            // Exactly one of the two views is visible; for example, 0 items shows the empty view
            // and hides the list.
            setVisibility(empty ? GONE : VISIBLE);
        }
    }
}
