package app.ui.entrylist;

import android.app.Activity;
import android.content.Context;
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

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class YoutubeTabsFragment extends Fragment implements TabLayout.d_2, ViewPager.i_2 {

    public ViewPager viewPager;
    public TabLayout tabLayout;

    public TabsPagerAdapter pagerAdapter;

    public int currentItem;

    @Override
    public void M(Bundle savedInstanceState) {
        this.F = true;

        //get youtube view model
        YoutubeViewModel viewModel = new d.q.c0(this).a(YoutubeViewModel.class);
        Context context = q();

        //get 'syncType' flag from settings
        boolean syncType = false;
        try {

            syncType = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("is_youtube_types_updated", false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The flag is stored as true before the work is scheduled. If scheduling throws, the error
        // is only logged and is not retried on later runs.
        if(!syncType){

            AppSettings.setYoutubeTypesUpdated(q(), true);
            Context appContext = viewModel.c.getApplicationContext();
            try {
                Map<String, Object> inputData = new HashMap<>();
                // The worker is told this sync is not a video-type update.
                inputData.put("is_type_video", false);
                d.f0.e_2 workData = new d.f0.e_2(inputData);
                d.f0.e_2.d(workData);
                d.f0.u.a builder = new d.f0.n.a(YoutubeTypeSyncWorker.class);
                builder.b.e_4 = workData;
                d.f0.n syncData = (d.f0.n) builder.b();
                // Queued under the fixed name "type_update_work" with REPLACE, so this request
                // replaces any existing work of that name.
                d.f0.x.l.d(appContext).a(
                        "type_update_work", d.f0.f_2.REPLACE, syncData).a();

            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Tabs load whether or not the sync was scheduled.
        this.loadTabs();
    }

    @Override
    public View S(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.viewpager, container, false);

        if(this.q() != null){

            Resources.Theme theme = this.q().getTheme();
            TypedValue value = new TypedValue();
            theme.resolveAttribute(R.attr.videoListBackground, value, true);

            // The background comes from the theme attribute videoListBackground, so it follows the
            // active theme.
            root.setBackgroundColor(value.data);
        }
        if(savedInstanceState != null){

            // Restored here but applied only after the tabs load, when the pager is given the new
            // adapter.
            this.currentItem = savedInstanceState.getInt("currentItem");
        }

        this.viewPager = root.findViewById(R.id.view_pager);

        this.pagerAdapter = new TabsPagerAdapter(this.s());

        //Add an empty fragment
        this.pagerAdapter.fragments.add(new EmptyFragment());
        this.pagerAdapter.titles.add("");

        //add adapter to pager
        this.viewPager.setAdapter(this.pagerAdapter);

        if(this.q() != null){

            MainActivity activity = (MainActivity)this.q();
            activity.setToolbarTitles(this.F(R.string.nav_drawer_youtube),
                    this.F(R.string.youtube_api_service));

            this.tabLayout = this.q().findViewById(R.id.tabs);

            if(this.tabLayout != null){

                this.tabLayout.m(viewPager, true, false);
                // Stops the same fragment from being added to the list twice when its view is
                // recreated.
                if(!this.tabLayout.F.contains(this)){
                    this.tabLayout.F.add(this);
                }
                //set tabs visibility
                this.tabLayout.setVisibility(this.tabLayout.getTabCount() > 1 ?
                        View.VISIBLE : View.GONE);
            }
        }
        return root;
    }

    @Override
    public void N(int requestCode, int resultCode, Intent data) {

        // Only request code 3000 reloads the tabs. Other results are ignored.
        if(requestCode == 3000){

            //load tabs again after updating
            this.loadTabs();
        }
    }

    @Override
    public void R(Menu menu, MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.menu_youtube_list, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void a0(Menu menu) {

        //privacy policy dependent menu items
        menu.setGroupVisible(R.id.onAcceptPolicy, AppSettings.isPolicyAccepted(q()));

        MenuItem searchItem = menu.findItem(R.id.action_search);
        if(searchItem != null){
            ThemeUtils.tintMenuItem(q(), searchItem);
        }
    }

    @Override
    public boolean Y(MenuItem item) {

        //user want to search videos
        if(item.getItemId() == R.id.action_search){

            Activity activity = this.q();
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
            if(this.q() != null){

                String[] sortArray = this.A()
                        .getStringArray(R.array.pref_youtube_player_modes_entries);

                // The stored mode must be a numeric string. It is used as the checked index into
                // the entries array.
                int sort = Integer.parseInt(AppSettings.getYoutubePlayerMode(this.q()));

                d.b.c.i_2.a builder =
                        new d.b.c.i_2.a(this.q());
                builder.g(R.string.youtube_player_options);
                builder.f(sortArray, sort, new PlayerModeClickListener(this, sort));
                builder.i();
            }
            return true;
        }

        //user wants to view privacy
        if(item.getItemId() == R.id.menu_youtube_terms){

            LegalDocsFragment.newInstance(false).B0(
                    this.s(), "legalDocsFragment");
            return true;
        }
        return false;
    }

    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new TabsPrefsListener(this);

    @Override
    public void c0(Bundle outState) {
        // The live pager page is saved, not the restored currentItem field.
        outState.putInt("currentItem", this.viewPager.getCurrentItem());
    }

    @Override
    public void O(Context context) {
        super.O(context);

        AppSettings.registerPrefsListener(this.q(), this.prefsListener);
    }

    @Override
    public void Q(Bundle savedInstanceState) {
        super.Q(savedInstanceState);

        this.q0(true);
    }

    @Override
    public void n(TabLayout.g_2 tab) {

        this.viewPager.setCurrentItem(tab.d);
    }

    @Override
    public void k(TabLayout.g_2 tab) {

    }

    @Override
    public void i(TabLayout.g_2 tab) {
        AppSettings.refreshYoutubeTypes(this.q());
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void g(int position) {
        this.viewPager.setCurrentItem(position);
    }

    @Override
    public void f(int state) {

    }

    /**
     * fragments and titles are parallel lists. Entry i of each describes page i, so they must
     * always be added together.
     */
    public static class TabsPagerAdapter extends d.n.b.v {

        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabsPagerAdapter(d.n.b.q fm) {
            super(fm, 1);
        }

        @Override
        public Fragment l(int position) {

            return this.fragments.get(position);
        }

        @Override
        public int c() {

            return this.fragments.size();
        }

        @Override
        public CharSequence e(int position) {
            return titles.get(position);
        }
    }

    /**
     * Types are read only after the policy is accepted. Otherwise RetryTabsRunnable is posted 1000
     * ms later on the calling thread's looper.
     */
    public final void loadTabs() {
        if(AppSettings.isPolicyAccepted(this.q())){

            //fetch types off the main thread
            new LoadTabsTask(this).execute();
        }
        else {

            Handler handler = new Handler();
            handler.postDelayed(new RetryTabsRunnable(this),
                    TimeUnit.SECONDS.toMillis(1));
        }
    }

    @SuppressWarnings("all")
    public static class LoadTabsTask extends AsyncTask<Void, Void, List<YoutubeTypeItem>> {

        /**
         * A weak reference keeps the task from holding the fragment alive. Both phases re-check it
         * before use.
         */
        public final WeakReference<YoutubeTabsFragment> fragmentRef;

        public LoadTabsTask(YoutubeTabsFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<YoutubeTypeItem> doInBackground(Void... voids) {

            try {

                YoutubeTabsFragment fragment = fragmentRef.get();
                // Returns null when the fragment is gone, fails the I() or m checks, or has no
                // activity. A null result skips the UI update entirely.
                if(fragment != null && fragment.I() && !fragment.m){

                    Activity activity = fragment.q();
                    if(activity != null){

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
                if(fragment != null && fragment.I() && !fragment.m && types != null){

                    // A fresh adapter replaces the previous one, including the placeholder page,
                    // on every load.
                    fragment.pagerAdapter = new TabsPagerAdapter(fragment.s());
                    //no types found
                    if(types.isEmpty()){
                        //Add an empty fragment
                        fragment.pagerAdapter.fragments.add(new EmptyFragment());
                        fragment.pagerAdapter.titles.add("");
                    }
                    //add fragments for each type title
                    for (YoutubeTypeItem item:
                            types) {

                        // Each page gets the same three argument keys that YoutubeVideosFragment
                        // reads back.
                        YoutubeVideosFragment videosFragment = new YoutubeVideosFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type_id", item.typeId);
                        bundle.putString("unique_id", item.uniqueId);
                        bundle.putInt("is_channel", item.isChannel);
                        videosFragment.p0(bundle);
                        fragment.pagerAdapter.fragments.add(videosFragment);
                        fragment.pagerAdapter.titles.add(item.title);
                    }
                    //provide adapter to view pager
                    if(fragment.viewPager != null){
                        fragment.viewPager.setAdapter(fragment.pagerAdapter);
                        // Reapplies the saved tab index after the adapter swap.
                        fragment.viewPager.setCurrentItem(fragment.currentItem);
                    }
                    if(fragment.tabLayout != null){
                        //set tabs visibility
                        fragment.tabLayout.setVisibility(fragment.tabLayout.getTabCount() > 0 ?
                                View.VISIBLE : View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
