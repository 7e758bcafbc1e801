/*
 * Hosts a ViewPager of entry-list pages, one per category, wired to the host activity's TabLayout.
 * onCreateView installs a single blank placeholder page, and onActivityCreated starts
 * CategoryLoadTask. That task reads the categories on a worker thread, then swaps in a fresh
 * TabPagerAdapter on the main thread. A preference listener, registered in onAttach and removed in
 * onDetach, reloads the tabs when a list setting changes. When the feed language changes, it runs
 * FeedsInitTask, which wipes and re-seeds the feeds and then reloads the tabs. Most menu actions
 * only write these preferences, so their effect on the pager arrives through that listener.
 */
package app.ui.entrylist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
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
import androidx.viewpager.widget.ViewPager;

import com.africanmusicapp.songs.R;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import feed.reader.app.MyApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.AppSettings;
import app.data.EntryRepository;
import app.data.model.Category;
import app.data.model.Feed;
import app.data.model.YoutubeTypeItem;
import app.utils.ThemeUtils;

public class FeedPagerFragment extends Fragment implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {
    private static final String ARG_POSITION = "position";
    private static final String SAVED_CURRENT_ITEM = "currentItem";
    /**
     * Read from the "position" argument or from saved state, defaulting to 0. Only the value 1
     * lets the tab strip become visible.
     */
    public int initialPosition;
    public ViewPager viewPager;
    /**
     * Page index restored from saved state, and 0 on a fresh start. It is applied only after
     * CategoryLoadTask installs the real pages, because the placeholder adapter has just one page.
     */
    public int savedItem;
    /**
     * Belongs to the host activity's layout, not this fragment's view. It stays null when the
     * activity has no view with that id.
     */
    public TabLayout tabLayout;
    /**
     * Replaced as a whole by each CategoryLoadTask run rather than edited in place.
     */
    public TabPagerAdapter pagerAdapter;

    /**
     * Holds a strong reference to this fragment, so its callback checks isAdded() before acting.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrefsChangeListener(this);

    /** Loads the categories in the background and builds one tab per category. */
    public static class CategoryLoadTask extends AsyncTask<Void, Void, List<Category>> {
        /**
         * The task can outlive the fragment, so each callback re-reads this reference and checks
         * isAdded() before touching the fragment.
         */
        public final WeakReference<FeedPagerFragment> fragmentRef; //Avoid leaks

        public CategoryLoadTask(FeedPagerFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Returns null when the fragment is gone, fails the isAdded() check, has no getActivity(), or the lookup
         * throws; onPostExecute then leaves the current adapter in place.
         */
        @Override public List<Category> doInBackground(Void[] voids) {
            try {
                FeedPagerFragment fragment = fragmentRef.get();
                if (null != fragment && fragment.isAdded() && null != fragment.getActivity()) {
                    // The cast expects the application object to be MyApplication; any other class
                    // throws here and ends in the catch below.
                    MyApplication myApp = (MyApplication) fragment.getActivity().getApplicationContext();
                    return myApp.getRepository().getCategories();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        // can use UI thread here
        @Override
        public void onPostExecute(List<Category> categories) {
            try {
                FeedPagerFragment fragment = fragmentRef.get();
                // A null list means loading failed or the fragment was gone in doInBackground, so
                // the adapter already in place is kept.
                if (null != fragment && fragment.isAdded() && null != categories) {
                    // The new adapter starts with empty lists, and fragments and titles are always
                    // appended in pairs, so each page index matches its tab title.
                    fragment.pagerAdapter = new TabPagerAdapter(fragment.getChildFragmentManager());
                    // When categories not found
                    if (categories.isEmpty()) {
                        // A blank placeholder page keeps the pager from having zero pages when the
                        // repository returns no categories.
                        fragment.pagerAdapter.fragments.add(new EmptyFragment());
                        fragment.pagerAdapter.titles.add("");
                    } else {
                        // A remote-config flag chooses between one tab per category and only the
                        // first category. For example, with the flag off and three categories, the
                        // pager gets a single page for categories.get(0).
                        if (FirebaseRemoteConfig.getInstance().getBoolean("is_show_feed_categories")) {
                            for (int i = 0; i < categories.size(); i++) {
                                // Only the first page receives false as the third argument; with
                                // three categories the pages get false, true, true.
                                boolean notFirst = i > 0;
                                Category category = categories.get(i);
                                EntryListFragment listFragment = EntryListFragment.newInstance(fragment.initialPosition, category.id, notFirst);
                                fragment.pagerAdapter.fragments.add(listFragment);
                                fragment.pagerAdapter.titles.add(category.title);
                            }
                        } else { // Load only the first category
                            Category category = categories.get(0);
                            EntryListFragment listFragment = EntryListFragment.newInstance(fragment.initialPosition, category.id, false);
                            fragment.pagerAdapter.fragments.add(listFragment);
                            fragment.pagerAdapter.titles.add(category.title);
                        }
                    }
                    if (null != fragment.viewPager) {
                        fragment.viewPager.setAdapter(fragment.pagerAdapter);
                        // The saved page is applied only now, once the real pages exist. ViewPager
                        // clamps an index past the last page to that last page.
                        fragment.viewPager.setCurrentItem(fragment.savedItem);
                    }
                    if (null != fragment.tabLayout) {
                        // Same rule as in onCreateView, re-run now that setAdapter has rebuilt the
                        // linked tabs: the strip shows only for position 1 with more than one tab.
                        if (1 == fragment.initialPosition) {
                            fragment.tabLayout.setVisibility(fragment.tabLayout.getTabCount() > 1 ? View.VISIBLE : View.GONE);
                        } else {
                            fragment.tabLayout.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                // Errors are printed and swallowed, leaving whatever adapter state had been
                // reached.
                e.printStackTrace();
            }
        }
    }

    /** Turns the options menu on. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the unregister in onDetach(); prefsListener is one final instance, so the same
        // object is removed.
        AppSettings.registerPrefsListener(context, prefsListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.viewpager, container, false);

        // Saved state takes precedence over arguments, so a recreated fragment keeps its position
        // and page. savedItem is set only on this path.
        if (null != savedInstanceState) {
            initialPosition = savedInstanceState.getInt(ARG_POSITION);
            savedItem = savedInstanceState.getInt(SAVED_CURRENT_ITEM);
        } else {
            Bundle arguments = getArguments();
            if (null != arguments) {
                // A missing key yields 0.
                initialPosition = arguments.getInt(ARG_POSITION);
            }
        }

        viewPager = view.findViewById(R.id.view_pager);

        // Initial setup
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // A blank placeholder gives the pager and tabs an adapter until CategoryLoadTask replaces
        // it.
        pagerAdapter.fragments.add(new EmptyFragment());
        pagerAdapter.titles.add("");
        viewPager.setAdapter(pagerAdapter);

        /* Setup tabs */
        if (null != getActivity()) {
            // Looked up in the activity's hierarchy because the tab strip is not part of this
            // fragment's layout.
            tabLayout = getActivity().findViewById(R.id.tabs);
            if (null != tabLayout) {
                // Linking makes the tab strip build its tabs from the adapter's page titles and
                // follow later adapter changes.
                tabLayout.setupWithViewPager(viewPager);
                // register this fragment as tab listener only once
                tabLayout.removeOnTabSelectedListener(this);
                tabLayout.addOnTabSelectedListener(this);

                if (1 == initialPosition) {
                    // At this point only the placeholder page exists, so getTabCount() is 1 and
                    // the strip starts hidden even at position 1.
                    tabLayout.setVisibility(tabLayout.getTabCount() > 1 ? View.VISIBLE : View.GONE);
                } else {
                    tabLayout.setVisibility(View.GONE);
                }
            }
        }
        // The pager always starts on page 0; the saved page is restored later by CategoryLoadTask.
        viewPager.setCurrentItem(0);

        return view;
    }

    /** Saves the start position and the current page. */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(ARG_POSITION, initialPosition);
        // Both keys are read back in onCreateView. viewPager is only set once onCreateView has
        // run.
        outState.putInt(SAVED_CURRENT_ITEM, viewPager.getCurrentItem());
    }

    /** Handles the options menu items. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Loop index for the JSON parsing below.
        int i = 0;
        if (item.getItemId() == R.id.action_language) {
            if (null == getActivity()) return false;
            final ArrayList<String> keys = new ArrayList<>();
            try {
                // The remote-config JSON takes precedence, and the bundled asset file is used when
                // the remote value is empty.
                String feedJson = FirebaseRemoteConfig.getInstance().getString("default_feeds_json");
                if (TextUtils.isEmpty(feedJson)) {
                    feedJson = ThemeUtils.readAssetFile(getActivity(), "default_feeds.json");
                }
                // Expects an object holding a "defaults" array whose items each have "id" and
                // "name". keys and options are filled at the same index, so each index names one
                // language in both.
                final JSONArray jsonArray = new JSONObject(feedJson).getJSONArray("defaults");
                String[] options = new String[jsonArray.length()];
                while (i < jsonArray.length()) {
                    keys.add(jsonArray.getJSONObject(i).getString("id"));
                    options[i] = jsonArray.getJSONObject(i).getString("name");
                    i++;
                }
                final String currentId = AppSettings.getFeedLanguageId(getActivity());
                // An id that is not in the list falls back to the first language, index 0.
                final int currentOption = keys.contains(currentId) ? keys.indexOf(currentId) : 0;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                String title = getString(R.string.pref_title_post_language);
                // single choice list of the feed languages
                builder.setTitle(title);
                // The listener receives the same keys list, so a clicked index maps back to a
                // language id.
                LanguageChoiceListener listener = new LanguageChoiceListener(this, currentOption, keys);
                builder.setSingleChoiceItems(options, currentOption, listener);
                builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true even when parsing failed and no dialog was shown.
            return true;
        }
        if (item.getItemId() == R.id.action_toggle_unread) {
            // The filter is flipped on a separate thread by ToggleUnreadRunnable.
            new Thread(new ToggleUnreadRunnable(this)).start();
            return true;
        }
        if (item.getItemId() == R.id.action_sort_by_date) {
            Context activity = getActivity();
            // Reads the setting through AppSettings but writes the raw "sort_by_date" key, which
            // is one of the keys PrefsChangeListener reloads on.
            boolean sortByDate = !AppSettings.isSortByDate(getActivity()); // flip it
            try {
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("sort_by_date", sortByDate).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        if (item.getItemId() == R.id.action_toggle_layout) {
            String chosenLayout = AppSettings.getLayoutType(getActivity());
            // Cycles list to double, double to large, and large back to list. For example,
            // "layout_type_double" becomes "layout_type_large"; any other stored value is left
            // unchanged.
            if ("layout_type_list".equals(chosenLayout) || "layout_type_double".equals(chosenLayout)) {
                String toggledLayout = "layout_type_list".equals(chosenLayout) ? "layout_type_double" : "layout_type_large";
                AppSettings.setLayoutType(getActivity(), toggledLayout);
            }
            else if ("layout_type_large".equals(chosenLayout)) {
                AppSettings.setLayoutType(getActivity(), "layout_type_list");
            }
            return true;
        }
        return false;
    }

    /** Shows the page of the chosen tab. */
    @Override public void onTabSelected(TabLayout.Tab tab) {
        // Keeps the pager on the page of the tab the user picked.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override public void onTabUnselected(TabLayout.Tab tab) {}

    @Override public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting the current tab leaves the page unchanged and only passes a notice through
        // AppSettings.
        AppSettings.notifyTabReselected(getActivity());
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override public void onPageSelected(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    /** Builds the tabs. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // marks the lifecycle call as handled, as the base method does
        super.onActivityCreated(savedInstanceState);
        // Started here, once the activity exists, because CategoryLoadTask needs getActivity() to
        // reach the repository.
        loadTabs();
    }

    /** Shows or hides the menu items for the current settings. */
    @Override public void onPrepareOptionsMenu(Menu menu) {
        MenuItem langItem = menu.findItem(R.id.action_language);
        if (null != langItem) {
            // A remote-config flag alone decides whether the language item is shown.
            langItem.setVisible(FirebaseRemoteConfig.getInstance().getBoolean("is_enable_feed_language_option"));
        }
        MenuItem toggleLayoutItem = menu.findItem(R.id.action_toggle_layout);
        if (null != toggleLayoutItem) {
            String chosenLayout = AppSettings.getLayoutType(getActivity());
            // Each icon shows the layout the toggle switches to next, matching the cycle in onOptionsItemSelected.
            if ("layout_type_list".equals(chosenLayout)) {
                toggleLayoutItem.setIcon(R.drawable.ic_layout_double);
            } else if ("layout_type_double".equals(chosenLayout)) {
                toggleLayoutItem.setIcon(R.drawable.ic_layout_large);
            } else if ("layout_type_large".equals(chosenLayout)) {
                toggleLayoutItem.setIcon(R.drawable.ic_layout_list);
            }
            ThemeUtils.tintMenuItem(getActivity(), toggleLayoutItem);
            // Visibility comes from a remote-config flag, whatever icon was chosen above.
            toggleLayoutItem.setVisible(FirebaseRemoteConfig.getInstance().getBoolean("is_enable_layout_toggle"));
        }
        MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
        if (null != refreshItem) {
            // Refresh and mark-all-as-read are always hidden on this screen.
            refreshItem.setVisible(false);
        }
        MenuItem markReadItem = menu.findItem(R.id.action_mark_all_as_read);
        if (null != markReadItem) {
            markReadItem.setVisible(false);
        }
        MenuItem toggleUnreadItem = menu.findItem(R.id.action_toggle_unread);
        if (null != toggleUnreadItem) {
            // The title and icon name the action a tap would perform: while the filter is
            // "unread", the item offers to view all entries.
            if ("unread".equals(AppSettings.getEntryFilter(getActivity()))) {
                toggleUnreadItem.setTitle(R.string.action_view_all).setIcon(R.drawable.ic_visibility_white_24dp);
                ThemeUtils.tintMenuItem(getActivity(), toggleUnreadItem);
            } else {
                toggleUnreadItem.setTitle(R.string.action_view_only_unread).setIcon(R.drawable.ic_visibility_off_white_24dp);
            }
            toggleUnreadItem.setVisible(2 != initialPosition);
            toggleUnreadItem.setVisible(false);
        }
        MenuItem sortItem = menu.findItem(R.id.action_sort_by_date);
        if (null != sortItem) {
            sortItem.setVisible(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // An inflation error is printed and swallowed, leaving the menu without these items.
            inflater.inflate(R.menu.menu_entry_list, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Unregisters the preference listener. */
    @Override
    public void onDetach() {
        AppSettings.unregisterPrefsListener(getActivity(), prefsListener);
        // marks the lifecycle call as handled, as the base method does
        super.onDetach();
    }

    /**
     * Pages are held as ready-made instances in two parallel lists, and getItem returns the stored
     * fragment instead of creating one. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the
     * visible page is resumed.
     */
    public static class TabPagerAdapter extends FragmentStatePagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override public int getCount() {
            // The page count follows fragments, so titles needs the same size for getPageTitle to
            // succeed.
            return fragments.size();
        }

        @Override public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    public void loadTabs() {
        // Each call starts a new task that builds and installs a new adapter.
        new CategoryLoadTask(this).execute();
    }

    /** Re-seeds the default feeds for the chosen language, then reloads the tabs. */
    public static class FeedsInitTask extends AsyncTask<Void, Object, Void> {
        /**
         * A weak reference lets the fragment be collected while the task runs; each callback
         * re-checks it.
         */
        public final WeakReference<FeedPagerFragment> fragmentRef; //Avoid leaks

        public FeedsInitTask(FeedPagerFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                FeedPagerFragment fragment = fragmentRef.get();
                if (null != fragment) {
                    if (fragment.isAdded() && null != fragment.getActivity()) {
                        final Context context = fragment.getActivity().getApplicationContext();
                        MyApplication myApp = (MyApplication) context;

                        EntryRepository repository = myApp.getRepository();

                        // Categories, feeds and entries are cleared before parsing starts. If
                        // parsing then throws, they stay empty until a later run succeeds.
                        repository.clearCategories();
                        repository.clearFeeds();
                        repository.clearEntries();

                        String feedJson = FirebaseRemoteConfig.getInstance().getString("default_feeds_json");
                        // Only the remote JSON path updates the stored feeds version, and only
                        // when it has a non-null "version"; the asset fallback leaves it
                        // unchanged.
                        if (TextUtils.isEmpty(feedJson)) {
                            feedJson = ThemeUtils.readAssetFile(context, "default_feeds.json");
                        }
                        else {
                            JSONObject json = new JSONObject(feedJson);
                            if (!json.isNull("version")) {
                                AppSettings.setFeedsVersion(context, json.getInt("version"));
                            }
                        }

                        final JSONArray jsonArray = new JSONObject(feedJson).getJSONArray("defaults");

                        final ArrayList<String> keys = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            keys.add(jsonArray.getJSONObject(i).getString("id"));
                        }
                        String currentId = AppSettings.getFeedLanguageId(context);
                        // Same fallback as the language dialog: an unknown id selects the first
                        // entry, index 0.
                        final int currentOption = keys.contains(currentId) ? keys.indexOf(currentId) : 0;

                        JSONObject jsonObject = jsonArray.getJSONObject(currentOption);

                        // Feeds and YouTube type items are both parsed from the one chosen
                        // language object.
                        List<Feed> feeds = AppSettings.parseFeeds(repository.database, jsonObject);
                        List<YoutubeTypeItem> youtubeTypeItems = AppSettings.parseYoutubeTypeItems(jsonObject);

                        repository.database.feedDao().insertFeeds(feeds);
                        repository.database.youtubeTypeItemDao().insertYoutubeTypeItems(youtubeTypeItems);

                        // Resets each category's flag to false and its count to 0 after the
                        // inserts. An error here is printed without undoing the inserted rows.
                        try {
                            List<Category> categories = repository.getCategories();
                            if (!categories.isEmpty()) {
                                for (Category category : categories) {
                                    int catId = category.id;
                                    AppSettings.setCategoryFlag(context, catId, false);
                                    AppSettings.setCategoryCount(context, catId, 0);
                                }
                            }
                        } catch (Exception et) {
                            et.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        // can use UI thread here
        @Override
        public void onPostExecute(Void result) {
            try {
                FeedPagerFragment fragment = fragmentRef.get();
                if (null != fragment) {
                    if (fragment.isAdded() && null != fragment.getActivity()) {
                        // Rebuilds the tabs so the pager shows the newly seeded categories.
                        fragment.loadTabs();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Reloads the tabs when a list setting changes; re-seeds the feeds when the language changes. */
    static class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        private final FeedPagerFragment fragment;

        PrefsChangeListener(FeedPagerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Changes that arrive while the fragment is not added are ignored.
            if (!fragment.isAdded()) {
                return;
            }
            // These five keys affect only how lists are shown or filtered, so the tabs are rebuilt
            // and the menu is re-prepared to refresh its icons and titles.
            if (Arrays.asList("layout_type", "entry_filter", "sort_by_date", "is_search", "search_query").contains(key)) {
                fragment.loadTabs();
                fragment.getActivity().invalidateOptionsMenu();
            } else if ("feed_language_id".equals(key)) {
                // A language change re-seeds the data first; FeedsInitTask's onPostExecute then
                // calls loadTabs.
                new FeedsInitTask(fragment).execute();
            }
        }
    }

    /** Stores the chosen feed language, then closes the dialog. */
    static class LanguageChoiceListener implements DialogInterface.OnClickListener {
        private final FeedPagerFragment fragment;
        private final int currentOption;
        private final ArrayList<String> keys;

        LanguageChoiceListener(FeedPagerFragment fragment, int currentOption, ArrayList<String> keys) {
            this.fragment = fragment;
            this.currentOption = currentOption;
            this.keys = keys;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Picking the option that is already current writes nothing, so no preference change
            // fires.
            if (which != currentOption) {
                AppSettings.setFeedLanguageId(fragment.getActivity(), keys.get(which));
            }
            dialog.dismiss();
        }
    }

    /** Flips the entry filter between all entries and unread only. */
    static class ToggleUnreadRunnable implements Runnable {
        private final FeedPagerFragment fragment;

        ToggleUnreadRunnable(FeedPagerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Null once the fragment is detached, in which case the toggle is dropped.
            final Context context = fragment.getActivity();
            if (context == null) {
                return;
            }
            // Any value other than "unread" becomes "unread", and "unread" becomes "all_entries".
            AppSettings.setEntryFilter(context, "unread".equals(AppSettings.getEntryFilter(context)) ? "all_entries" : "unread");
        }
    }
}
