/*
 * Shows a tab strip of YouTube types, with one pager page per type, and rebuilds the pager's
 * adapter each time the type list is read. When the fragment's activity is created, it queues a
 * one-time unique sync work unless the is_youtube_types_updated preference is already true, and
 * then calls loadTabs. loadTabs reads the types from the app database on an AsyncTask, but only
 * after the policy is accepted; otherwise RetryTabsRunnable checks again one second later and
 * keeps retrying while the fragment stays added. LoadTabsTask replaces pagerAdapter, restores
 * currentItem and shows the tabs only when there are two or more. A preference listener and
 * activity result 3000 both call loadTabs again.
 */
package app.ui.entrylist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.data.AppSettings;
import app.data.model.YoutubeTypeItem;
import app.utils.ThemeUtils;
import app.viewmodel.YoutubeViewModel;

import com.africanmusicapp.songs.R;
import com.google.android.material.tabs.TabLayout;

import feed.reader.app.MyApplication;
import feed.reader.app.service.YoutubeTypeSyncWorker;
import feed.reader.app.ui.activities.MainActivity;
import feed.reader.app.ui.activities.YoutubeSearchActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class YoutubeTabsFragment extends Fragment implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    public ViewPager viewPager;
    public TabLayout tabLayout;

    /**
     * Replaced as a whole by LoadTabsTask. onCreateView first installs an adapter holding one
     * empty page, so the pager has an adapter before the types arrive.
     */
    public TabsPagerAdapter pagerAdapter;

    /**
     * The page index to reopen. It is read from saved state in onCreateView and applied after
     * LoadTabsTask installs a new adapter. Nothing here updates it while the user pages, so it
     * holds the saved value or 0.
     */
    public int currentItem;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //get youtube view model
        YoutubeViewModel viewModel = new ViewModelProvider(this).get(YoutubeViewModel.class);
        Context context = getActivity();

        //get 'is_youtube_types_updated' flag from settings
        boolean typesUpdated = false;
        try {

            // If this read fails, typesUpdated stays false and the sync below is queued.
            typesUpdated = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("is_youtube_types_updated", false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if(!typesUpdated){

            AppSettings.setYoutubeTypesUpdated(getActivity(), true);
            // The application context outlives this fragment, so the queued work is not tied to
            // the current activity.
            Context appContext = viewModel.getApplication().getApplicationContext();
            try {
                // is_type_video is passed as false in the worker's input data.
                Data workData = new Data.Builder().putBoolean("is_type_video", false).build();
                OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(YoutubeTypeSyncWorker.class);
                builder.setInputData(workData);
                OneTimeWorkRequest syncData = builder.build();
                // With REPLACE under the fixed name type_update_work, a pending request with that
                // name is cancelled, so only the newest sync stays queued.
                WorkManager.getInstance(appContext).beginUniqueWork(
                        "type_update_work", ExistingWorkPolicy.REPLACE, syncData).enqueue();

            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs whether or not a sync was just queued, so the tabs first show whatever the database
        // holds now.
        this.loadTabs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.viewpager, container, false);

        if(this.getActivity() != null){

            Resources.Theme theme = this.getActivity().getTheme();
            TypedValue value = new TypedValue();
            // resolveRefs is true, so value.data holds the final color rather than a reference,
            // and that color becomes the page background.
            theme.resolveAttribute(R.attr.videoListBackground, value, true);

            root.setBackgroundColor(value.data);
        }
        if(savedInstanceState != null){

            // Only remembered here. The placeholder adapter has a single page, so LoadTabsTask
            // applies the index once the real pages exist.
            this.currentItem = savedInstanceState.getInt("currentItem");
        }

        this.viewPager = root.findViewById(R.id.view_pager);

        // fragments and titles are parallel lists indexed by page position, so every add to one
        // needs a matching add to the other.
        this.pagerAdapter = new TabsPagerAdapter(this.getChildFragmentManager());

        //Add an empty fragment
        this.pagerAdapter.fragments.add(new EmptyFragment());
        this.pagerAdapter.titles.add("");

        //add adapter to pager
        this.viewPager.setAdapter(this.pagerAdapter);

        if(this.getActivity() != null){

            // Casts the host to MainActivity; a host of any other type throws ClassCastException
            // here.
            MainActivity activity = (MainActivity)this.getActivity();
            activity.setToolbarTitles(this.getString(R.string.nav_drawer_youtube),
                    this.getString(R.string.youtube_api_service));

            // The TabLayout is looked up in the activity's view hierarchy, not in this fragment's
            // root.
            this.tabLayout = this.getActivity().findViewById(R.id.tabs);

            if(this.tabLayout != null){

                this.tabLayout.setupWithViewPager(viewPager);
                // Removing before adding keeps a single registration of this fragment when
                // onCreateView runs again for a recreated view.
                this.tabLayout.removeOnTabSelectedListener(this);
                this.tabLayout.addOnTabSelectedListener(this);
                //set tabs visibility
                this.tabLayout.setVisibility(this.tabLayout.getTabCount() > 1 ?
                        View.VISIBLE : View.GONE);
            }
        }
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the request code is checked, so any result code, including a cancel, reloads the
        // tabs.
        if(requestCode == 3000){

            //load tabs again after updating
            this.loadTabs();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.menu_youtube_list, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        //privacy policy dependent menu items
        menu.setGroupVisible(R.id.onAcceptPolicy, AppSettings.isPolicyAccepted(getActivity()));

        // The search item is tinted only if the inflated menu contains it.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if(searchItem != null){
            ThemeUtils.tintMenuItem(getActivity(), searchItem);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //user want to search videos
        if(item.getItemId() == R.id.action_search){

            Activity activity = this.getActivity();
            try {
                Intent intent = new Intent();
                intent.setClass(activity.getApplicationContext(),
                        YoutubeSearchActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        //user want to change player mode
        if(item.getItemId() == R.id.menu_player_options){
            if(this.getActivity() != null){

                String[] playerModes = this.getResources()
                        .getStringArray(R.array.pref_youtube_player_modes_entries);

                // PlayerModeClickListener stores the chosen index as a string, which this parses
                // back into the checked item. A value that is not a number throws
                // NumberFormatException.
                int playerMode = Integer.parseInt(AppSettings.getYoutubePlayerMode(this.getActivity()));

                AlertDialog.Builder builder =
                        new AlertDialog.Builder(this.getActivity());
                builder.setTitle(R.string.youtube_player_options);
                builder.setSingleChoiceItems(playerModes, playerMode, new PlayerModeClickListener(this));
                builder.show();
            }
            return true;
        }

        //user wants to view privacy
        if(item.getItemId() == R.id.menu_youtube_terms){

            // The dialog belongs to the child fragment manager under the tag legalDocsFragment.
            LegalDocsFragment.newInstance(false).show(
                    this.getChildFragmentManager(), "legalDocsFragment");
            return true;
        }
        // Returning false lets other fragments, such as the video pages, handle refresh, share and
        // open-on-YouTube items.
        return false;
    }

    /**
     * Kept in a final field so the same listener object is registered each time. It holds a strong
     * reference to this fragment.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new TabsPrefsListener(this);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the key that onCreateView reads back into currentItem.
        outState.putInt("currentItem", this.viewPager.getCurrentItem());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // getActivity() is already set once super.onAttach returns, so registration runs on every
        // attach.
        AppSettings.registerPrefsListener(this.getActivity(), this.prefsListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setHasOptionsMenu(true);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // Keeps the pager in step with taps on the tab strip.
        this.viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Tapping the tab that is already selected asks AppSettings to refresh the types instead
        // of changing the page.
        AppSettings.refreshYoutubeTypes(this.getActivity());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        this.viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Serves prebuilt page fragments and their titles from two parallel lists.
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the page on screen; neighbouring pages
     * stop at STARTED.
     */
    public static class TabsPagerAdapter extends FragmentStatePagerAdapter {

        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {

            // Returns the stored instance instead of creating one. The base adapter asks for it
            // only when it holds no fragment for that position.
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {

            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // titles must be at least as long as fragments, or the tab strip throws
            // IndexOutOfBoundsException here.
            return titles.get(position);
        }
    }

    /**
     * Policy acceptance gates every database read. Calls are not merged, so several quick triggers
     * can start several tasks, and the last onPostExecute to run decides the tabs.
     */
    public final void loadTabs() {
        if(AppSettings.isPolicyAccepted(this.getActivity())){

            //fetch types off the main thread
            new LoadTabsTask(this).execute();
        }
        else {

            // Handler() binds to the calling thread's looper, so loadTabs has to run on a looper
            // thread such as the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new RetryTabsRunnable(this),
                    TimeUnit.SECONDS.toMillis(1));
        }
    }

    @SuppressWarnings("all")
    public static class LoadTabsTask extends AsyncTask<Void, Void, List<YoutubeTypeItem>> {

        /**
         * A weak reference lets the fragment be collected while the query is running.
         */
        public final WeakReference<YoutubeTabsFragment> fragmentRef;

        public LoadTabsTask(YoutubeTabsFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<YoutubeTypeItem> doInBackground(Void... voids) {

            try {

                YoutubeTabsFragment fragment = fragmentRef.get();
                // Returns null when the fragment is gone, fails the isAdded() or isRemoving() checks, or has no
                // activity. A null result skips the UI update entirely.
                if(fragment != null && fragment.isAdded() && !fragment.isRemoving()){

                    Activity activity = fragment.getActivity();
                    if(activity != null){

                        // Casts the application context to MyApplication to reach its database;
                        // the query runs on the task's background thread.
                        return ((MyApplication) activity
                                .getApplicationContext()).getDatabase()
                                .getYoutubeTypes();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<YoutubeTypeItem> types) {
            try {

                YoutubeTabsFragment fragment = fragmentRef.get();
                if(fragment != null && fragment.isAdded() && !fragment.isRemoving() && types != null){

                    // The new adapter replaces the old one, and the old page fragments go with it.
                    fragment.pagerAdapter = new TabsPagerAdapter(fragment.getChildFragmentManager());
                    //no types found
                    if(types.isEmpty()){
                        //Add an empty fragment
                        fragment.pagerAdapter.fragments.add(new EmptyFragment());
                        fragment.pagerAdapter.titles.add("");
                    }
                    //add fragments for each type title
                    for (YoutubeTypeItem item:
                            types) {

                        // Each type becomes one page whose arguments use the keys that
                        // YoutubeVideosFragment reads in onCreateView. For example, three types
                        // give pages 0 to 2, with their titles in the same order.
                        YoutubeVideosFragment videosFragment = new YoutubeVideosFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type_id", item.typeId);
                        bundle.putString("unique_id", item.uniqueId);
                        bundle.putInt("is_channel", item.isChannel);
                        videosFragment.setArguments(bundle);
                        fragment.pagerAdapter.fragments.add(videosFragment);
                        fragment.pagerAdapter.titles.add(item.title);
                    }
                    //provide adapter to view pager
                    if(fragment.viewPager != null){
                        fragment.viewPager.setAdapter(fragment.pagerAdapter);
                        // ViewPager clamps an index past the end, so a saved 4 with three types
                        // shows page 2.
                        fragment.viewPager.setCurrentItem(fragment.currentItem);
                    }
                    // setupWithViewPager watches for adapter changes, so the tab count already
                    // reflects the loaded types when visibility is set.
                    if(fragment.tabLayout != null){
                        //set tabs visibility
                        fragment.tabLayout.setVisibility(fragment.tabLayout.getTabCount() > 1 ?
                                View.VISIBLE : View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads the tabs when the refresh_youtube_types key changes. The isAdded check keeps
     * loadTabs from running without an activity.
     */
    public static class TabsPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        public final YoutubeTabsFragment fragment;

        public TabsPrefsListener(YoutubeTabsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // written by a tab reselect and by the type sync
            if ("refresh_youtube_types".equals(key) && fragment.isAdded()) {
                fragment.loadTabs();
            }
        }
    }

    public static class PlayerModeClickListener implements DialogInterface.OnClickListener {

        public final YoutubeTabsFragment fragment;

        public PlayerModeClickListener(YoutubeTabsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the zero-based index in pref_youtube_player_modes_entries and is stored as
            // its decimal string, so 1 becomes "1".
            AppSettings.setYoutubePlayerMode(fragment.getActivity(), String.valueOf(which));
            dialog.dismiss();
        }
    }

    /**
     * Holds a strong reference to the fragment until it runs. Once the fragment is no longer
     * added, the retry chain stops.
     */
    public static class RetryTabsRunnable implements Runnable {

        public final YoutubeTabsFragment fragment;

        public RetryTabsRunnable(YoutubeTabsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            if (fragment.isAdded()) {
                // shows the policy group once the policy is accepted
                fragment.requireActivity().invalidateOptionsMenu();
                fragment.loadTabs();
            }
        }
    }

}
