/*
 * Lists the videos of one YouTube type, a channel or a playlist identified by typeId, uniqueId and
 * isChannel, which come from saved state or the fragment arguments. After creation it queues
 * LoadVideosRunnable on the view model's io executor, and DelayedLoadRunnable later feeds the
 * type's LiveData into VideoListAdapter.setVideos. A refresh empties the type's page token and
 * queues ClearVideosRunnable. A preference listener on the page_token key for this typeId hides
 * the refresh spinner and the load-more bar. The menu shares the channel or playlist or opens it,
 * and the list position is saved per type and restored on resume.
 */
package app.ui.entrylist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.data.AppSettings;
import app.ui.adapters.VideoListAdapter;
import app.utils.ThemeUtils;
import app.viewmodel.ClearVideosRunnable;
import app.viewmodel.LoadVideosRunnable;
import app.viewmodel.YoutubeViewModel;

import com.africanmusicapp.songs.R;
import com.google.android.youtube.player.YouTubeIntents;

import feed.reader.app.views.RecyclerEmptyErrorView;

public class YoutubeVideosFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, VideoListAdapter.Callback {

    //channel or playlist id
    public String uniqueId;
    //type identifier for youtube
    public int typeId;
    //1 if uniqueId is a channel id
    public int isChannel;

    public RecyclerEmptyErrorView videoList;
    public SwipeRefreshLayout swipeRefresh;
    public ProgressBar loadMoreProgress;

    public VideoListAdapter adapter;
    /**
     * ViewModelProvider(this) scopes the view model to this fragment, so each page gets its own
     * instance.
     */
    public YoutubeViewModel viewModel;

    /**
     * Empties the stored page token for this type, then clears the type's cached videos on the io
     * executor. Does nothing until onActivityCreated has set viewModel.
     */
    public final void refreshVideos() {
        if(this.viewModel != null){
            AppSettings.setPageToken(getActivity(), this.typeId, "");
            this.viewModel.executors.ioExecutor.execute(new ClearVideosRunnable(this.viewModel, this.typeId));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        this.viewModel = new ViewModelProvider(this).get(YoutubeViewModel.class);

        // isChannel == 1 turns the int flag into the boolean the runnable takes; any other value
        // means a playlist.
        this.viewModel.executors.ioExecutor.execute(new LoadVideosRunnable(this.viewModel,
                this.isChannel == 1, this.typeId, this.uniqueId));

        // Handler() picks up the main looper here, because lifecycle callbacks run on the main
        // thread.
        final Handler handler = new Handler();
        // The delayed step runs 150 ms after the load has been queued.
        handler.postDelayed(
                new DelayedLoadRunnable(this),
                150);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_youtube_videos, container, false);

        //read type from saved state or fragment arguments
        Bundle bundle = savedInstanceState;
        // Saved state wins over the arguments. With neither, the field defaults stay in place:
        // typeId 0, isChannel 0 and uniqueId null. The getInt defaults of 0 and 1 apply only when
        // a bundle lacks a key.
        if(bundle !=  null){

            //youtube 'type' identifier
            this.typeId = bundle.getInt("type_id", 0);
            //unique id for particular type
            this.uniqueId = bundle.getString("unique_id", "");
            //0 - playlist id 1- channel id
            this.isChannel = bundle.getInt("is_channel", 1);

        }
        else {
            bundle = this.getArguments();
            if(bundle != null){
                this.typeId = bundle.getInt("type_id", 0);
                this.uniqueId = bundle.getString("unique_id", "");
                this.isChannel = bundle.getInt("is_channel", 1);
            }
        }

        // The layout must contain video_list, which is used below without a check.
        this.swipeRefresh = root.findViewById(R.id.swipe_refresh_layout);
        this.videoList = root.findViewById(R.id.video_list);
        this.loadMoreProgress = root.findViewById(R.id.loadMoreBar);

        ImageView emptyIcon = root.findViewById(R.id.empty_icon);
        if(emptyIcon != null) {
            emptyIcon.setImageResource(R.drawable.empty_video_list);
        }

        if(this.swipeRefresh != null){
            // Both scheme colors come from ThemeUtils.getRefreshColor, which differs only by its
            // boolean argument.
            this.swipeRefresh.setColorSchemeResources(
                    ThemeUtils.getRefreshColor(getActivity(), true));
            this.swipeRefresh.setProgressBackgroundColorSchemeResource(
                    ThemeUtils.getRefreshColor(getActivity(), false));
            this.swipeRefresh.setOnRefreshListener(this);
        }

        //listings holder
        this.adapter = new VideoListAdapter(getActivity(),
                this);
        //adapter is for channel videos
        this.adapter.isChannel = this.isChannel == 1;
        this.videoList.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.videoList.setItemAnimator(new DefaultItemAnimator());
        this.videoList.setAdapter(this.adapter);
        this.videoList.setEmptyView(root.findViewById(R.id.empty_view));
        return root;
    }

    /**
     * Held in a field so the same listener instance registered in onAttach can be unregistered in onDetach.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrefsChangeListener(this);

    @Override
    public void onDetach() {
        // getActivity() is still set before super.onDetach runs, which is why the listener is
        // removed first.
        AppSettings.unregisterPrefsListener(getActivity(), this.prefsListener);
        super.onDetach();
    }

    @Override
    public void onRefresh() {
        //on swipe to refresh
        this.refreshVideos();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.menu_refresh) {
            this.refreshVideos();
            return true;
        } else if(item.getItemId() == R.id.menu_share) {
            // Runs on a new thread; ShareRunnable posts only the chooser launch back to the UI
            // thread.
            new Thread(new ShareRunnable(this)).start();
            return true;
        } else if(item.getItemId() == R.id.menu_open_on_youtube) {
            // Skipped when uniqueId is empty, for example the default "" read from a bundle that
            // lacks the key.
            if(!TextUtils.isEmpty(this.uniqueId) && getActivity() != null){

                boolean isVideoCreator = this.isChannel == 1;
                try {

                    Intent intent;
                    if(isVideoCreator){
                        intent = YouTubeIntents.createChannelIntent(getActivity(), this.uniqueId);
                    }
                    else {
                        intent = YouTubeIntents.createOpenPlaylistIntent(getActivity(), this.uniqueId);
                    }
                    // If building or starting the YouTube intent throws, for example when no
                    // activity can handle it, the same id is opened as a web URL instead.
                    startActivity(intent);
                } catch (Exception e) {
                    String url;
                    if(isVideoCreator){
                        url = ThemeUtils.getChannelUrl(this.uniqueId);
                    }
                    else {
                        url = ThemeUtils.getPlaylistUrl(this.uniqueId);
                    }

                    ThemeUtils.openUrl(getActivity(), url);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        if(this.swipeRefresh != null){
            // The spinner is cleared 250 ms after pausing, so a refresh left running is not still
            // showing when the page comes back.
            this.swipeRefresh.postOnAnimationDelayed(new DelayedRefreshRunnable(this), 250);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        int pos = 0;
        try {
            // Reads the per-type key made of scrolled_position and typeId, for example
            // scrolled_position7 for typeId 7. A missing key or a failed read scrolls to 0.
            pos = PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getInt("scrolled_position" + this.typeId, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(this.videoList != null)
            this.videoList.scrollToPosition(pos);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // These keys must match the ones read back in onCreateView, or the tab's identity is lost on
        // recreation.
        outState.putInt("type_id", this.typeId);
        outState.putString("unique_id", this.uniqueId);
        outState.putInt("is_channel", this.isChannel);

        // Takes the item at the top of the list, maps it to its adapter id and then back to an
        // index. For example, a first fully visible item at index 5 with id 42 is searched for by
        // id 42 and saved as 5.
        if(null != videoList && videoList.getLayoutManager() != null){
            LinearLayoutManager layoutManager = (LinearLayoutManager) videoList.getLayoutManager();
            View visibleView = layoutManager.findViewByPosition(
                    layoutManager.findFirstCompletelyVisibleItemPosition());

            // NO_POSITION when no child is fully visible. The fallback position is then taken from findFirstVisibleItemPosition().
            int position = visibleView == null ?
                    RecyclerView.NO_POSITION : layoutManager.getPosition(visibleView);

            if(position == RecyclerView.NO_POSITION)
                position = layoutManager.findFirstVisibleItemPosition();

            int id = 0;
            try{

                if(adapter != null && adapter.getItemCount() > 0){
                    // The id is narrowed to int. Any exception from the lookup leaves id at 0.
                    id = (int)adapter.getItemId(position);
                }
            }catch (Exception e){
                //pass
            }
            int newPos = -1;
            try{
                // If no id matches, newPos stays -1 and nothing is saved. An id of 0 left by a
                // failed lookup can still match an item whose id is 0.
                for(int i = 0; i < adapter.getItemCount(); i++){
                    if(id == adapter.getItemId(i)){
                        newPos = i;
                        break;
                    }
                }
            }catch (Exception e){
                //pass
            }
            if(newPos >= 0) {
                //save position to load from next time
                AppSettings.saveScrolledPosition(getActivity(),
                        this.typeId, newPos);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppSettings.registerPrefsListener(context, this.prefsListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
        // All three items show only for a positive typeId, so a page left at typeId 0 hides them.
        if(refreshItem != null)
            refreshItem.setVisible(this.typeId > 0);

        MenuItem shareItem = menu.findItem(R.id.menu_share);
        if(shareItem != null){
            shareItem.setVisible(this.typeId > 0);
            ThemeUtils.tintMenuItem(getActivity(), shareItem);
        }

        MenuItem goOnYoutubeItem = menu.findItem(R.id.menu_open_on_youtube);
        if(goOnYoutubeItem != null){
            goOnYoutubeItem.setVisible(this.typeId > 0);
            ThemeUtils.tintMenuItem(getActivity(), goOnYoutubeItem);
        }
    }

    /**
     * Registered in onAttach and removed in onDetach. It reads typeId at each callback, so it
     * follows the value set in onCreateView.
     */
    public static class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        public final YoutubeVideosFragment fragment;

        public PrefsChangeListener(YoutubeVideosFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // the type's page token changes when a load finished or failed
            if (("page_token" + fragment.typeId).equals(key)) {
                // Both views are checked because the preference can change before onCreateView or
                // after the view is gone.
                if (fragment.swipeRefresh != null) {
                    fragment.swipeRefresh.setRefreshing(false);
                }
                if (fragment.loadMoreProgress != null) {
                    fragment.loadMoreProgress.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only acts while the fragment still has a view, so a destroyed layout is not touched.
     */
    public static class DelayedRefreshRunnable implements Runnable {

        public final YoutubeVideosFragment fragment;

        public DelayedRefreshRunnable(YoutubeVideosFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            if (fragment.getView() != null) {
                fragment.swipeRefresh.setRefreshing(false);
            }
        }
    }

    public static class DelayedLoadRunnable implements Runnable {

        public final YoutubeVideosFragment fragment;

        public DelayedLoadRunnable(YoutubeVideosFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // getViewLifecycleOwner() needs the view
            if (fragment.isAdded() && fragment.getView() != null) {
                // Observing with the view lifecycle owner removes the observer when the view is
                // destroyed. Each list that is delivered is passed to adapter.setVideos.
                fragment.viewModel.getVideos(fragment.typeId)
                        .observe(fragment.getViewLifecycleOwner(), fragment.adapter::setVideos);
            }
        }
    }

    /**
     * Builds a text/plain ACTION_SEND carrying the channel or playlist URL, wrapped in a chooser
     * titled youtube_action_share. Only startActivity is posted to the UI thread.
     */
    public static class ShareRunnable implements Runnable {

        public final YoutubeVideosFragment fragment;

        public ShareRunnable(YoutubeVideosFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            FragmentActivity activity = fragment.getActivity();
            // The fragment may have detached before this thread runs; in that case nothing is
            // shared.
            if (activity == null) {
                return;
            }
            String url = fragment.isChannel == 1 ? ThemeUtils.getChannelUrl(fragment.uniqueId)
                    : ThemeUtils.getPlaylistUrl(fragment.uniqueId);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url);
            Intent chooser = Intent.createChooser(intent, activity.getString(R.string.youtube_action_share));
            activity.runOnUiThread(() -> activity.startActivity(chooser));
        }
    }
}
