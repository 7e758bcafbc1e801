// Stand-in for the MoPub native ads SDK (not served by any registry). No ads are served:
// wraps the original adapter one to one and forwards its change notifications.
package com.mopub.nativeads;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MoPubRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView.Adapter original;
    private final List<MoPubAdRenderer> renderers = new ArrayList<>();
    private String adUnitId;
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int start, int count) {
            notifyItemRangeChanged(start, count);
        }

        @Override
        public void onItemRangeInserted(int start, int count) {
            notifyItemRangeInserted(start, count);
        }

        @Override
        public void onItemRangeRemoved(int start, int count) {
            notifyItemRangeRemoved(start, count);
        }

        @Override
        public void onItemRangeMoved(int from, int to, int count) {
            notifyItemMoved(from, to);
        }
    };

    public MoPubRecyclerAdapter(Context context, RecyclerView.Adapter original,
                                MoPubNativeAdPositioning.MoPubServerPositioning positioning) {
        this.original = original;
        original.registerAdapterDataObserver(observer);
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) { renderers.add(renderer); }
    // Ads are never requested: the unit id is only stored and any request parameters are dropped,
    // whereas the SDK loads ads into the list.
    public void loadAds(String adUnitId) { this.adUnitId = adUnitId; }
    public void loadAds(String adUnitId, RequestParameters parameters) { loadAds(adUnitId); }
    public void refreshAds(String adUnitId) { loadAds(adUnitId); }
    public void refreshAds(String adUnitId, RequestParameters parameters) { loadAds(adUnitId); }
    // Identity because no ad rows are ever inserted; the SDK subtracts the ad rows ahead of the
    // position.
    public int getOriginalPosition(int position) { return position; }
    public void destroy() { original.unregisterAdapterDataObserver(observer); }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return original.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        original.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return original.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return original.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return original.getItemId(position);
    }
}
