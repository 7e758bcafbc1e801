/*
 * Shows one tab's list of feed entries, paged from the local database, with native ads optionally
 * mixed in and a swipe-to-refresh indicator tied to background sync work. The lifecycle order
 * matters: onCreateView reads position, sourceId and isCategory and builds entryAdapter,
 * onViewCreated wraps that adapter in the ad adapter when ads apply, and onActivityCreated then
 * uses the same fields to pick one of several Room queries. onActivityCreated pages that query
 * into the view model's mediator live data, which feeds every new list to the adapter. Refresh and
 * search run as WorkManager jobs tagged with sourceId, and observers of those tags keep the
 * indicator on while any job is unfinished.
 */
package app.ui.entrylist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.africanmusicapp.songs.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.GooglePlayServicesViewBinder;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import analytics.SearchTermRecorder;

import app.data.AppSettings;
import app.data.dao.AllEntriesFactory;
import app.data.dao.AllEntriesOldestFirstFactory;
import app.data.dao.BookmarkedEntriesFactory;
import app.data.dao.BookmarkedEntriesOldestFirstFactory;
import app.data.dao.CategoryEntriesFactory;
import app.data.dao.CategoryEntriesOldestFirstFactory;
import app.data.dao.EntryDao;
import app.data.dao.SearchBookmarkedEntriesFactory;
import app.data.dao.SearchEntriesFactory;
import app.data.dao.UnreadCategoryEntriesFactory;
import app.data.dao.UnreadCategoryEntriesOldestFirstFactory;
import app.data.dao.UnreadEntriesFactory;
import app.data.dao.UnreadEntriesOldestFirstFactory;
import app.data.entities.Entry;
import app.ui.adapters.EntryAdapter;
import app.ui.decoration.EntryItemDecoration;
import app.utils.ThemeUtils;
import app.viewmodels.EntryListViewModel;
import app.AppConstants;

import feed.reader.app.service.FeedSyncWorker;
import feed.reader.app.ui.activities.EntrySearchActivity;
import feed.reader.app.ui.activities.MainActivity;
import feed.reader.app.views.RecyclerEmptyErrorView;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EntryListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, EntryAdapter.EntryAdapterListener {

    /**
     * Tab index and list source. Positions 1 and 2 change behaviour here: 2 selects bookmarked
     * entries, and 1 with a non-category source allows the start-up refresh. sourceId is bound as
     * the category_id in category queries and also names this list's work tags and refresh calls.
     */
    public int position, sourceId;
    /**
     * True when sourceId is a category. This switches queries to the feed-in-category subselect,
     * makes the native-ad decision consult remote config, and narrows mark-all-read to that
     * category.
     */
    public boolean isCategory;
    /**
     * Taken from the layout in onCreateView and may be null; every use except
     * DelayedRefreshRunnable checks it first.
     */
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerEmptyErrorView entryList;
    public View emptyView;
    /**
     * Built in onCreateView. It is always the adapter that receives paged lists, even when the
     * list shows the ad adapter wrapping it.
     */
    public EntryAdapter entryAdapter;
    /**
     * Null until onActivityCreated. refreshEntries and the search handler check it because a swipe
     * or menu event may arrive before then.
     */
    public EntryListViewModel entryViewModel;
    /**
     * Non-null only when onViewCreated chose to show native ads. requestAds, getEntryAt and
     * onDestroyView test it to tell whether list positions include ad slots.
     */
    public MoPubRecyclerAdapter adRecyclerAdapter;
    /**
     * Current trimmed search text; a submit with the same text is ignored.
     */
    public String searchQuery = "";
    /**
     * Built once in onViewCreated. While it is null, requestAds falls back to the id-only load and
     * refresh calls.
     */
    public RequestParameters adRequestParameters;

    /**
     * Kept in one final field so the same instance is passed to register in onAttach and to
     * unregister in onDetach.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrefsChangeListener(this);

    public EntryListFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the three values into the arguments bundle under the keys onCreateView reads back, so
     * they survive the framework recreating the fragment through the empty constructor.
     */
    public static EntryListFragment newInstance(final int position, final int id, final boolean isCategory) {
        final EntryListFragment fragment = new EntryListFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("id", id);
        args.putBoolean("is_category", isCategory);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // We have a menu item to show in action bar.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered here and unregistered in onDetach, so the tab-reselect scroll stays active
        // for the whole attached period, even while the view is destroyed. That is why the
        // listener checks entryList for null.
        AppSettings.registerPrefsListener(context, prefsListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to this fragment, so the view model and its mediator live data outlive a view
        // rebuilt on configuration change; see the source swap further down.
        entryViewModel = new ViewModelProvider(this).get(EntryListViewModel.class);

        final FragmentActivity activity = getActivity();
        boolean isSearch;
        try {
            // Each preference read is wrapped so a failure falls back to no search and an empty
            // query, which sends control to the non-search branch below.
            isSearch = PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getBoolean("is_search", false);
        } catch (Exception e) {
            e.printStackTrace();
            isSearch = false;
        }
        String query;
        try {
            query = PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getString("search_query", "");
        } catch (Exception e) {
            e.printStackTrace();
            query = "";
        }

        // Pick the entry source matching the search state, filter and sort order
        final DataSource.Factory<Integer, Entry> entryFactory;
        // A search runs only when the flag is set and the query is non-empty; for example,
        // is_search true with query "" still shows the normal list.
        if (isSearch && !TextUtils.isEmpty(query)) {
            if (2 == position) {
                final EntryDao entryDao = entryViewModel.repository.database.entryDao();
                // Full-text search: the query text is the MATCH argument against entries_fts,
                // joined back to entries by docid, and only bookmarked rows are kept for position
                // 2. GROUP BY url keeps one row per url, and rows are newest first with id as the
                // tie-break.
                final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT entries.id, entries.feed_id, entries.title, entries.date, entries.date_millis, entries.url, entries.thumb_url, entries.excerpt, entries.is_unread, entries.is_recent_read, entries.is_bookmarked FROM entries JOIN entries_fts ON (entries.id = entries_fts.docid) WHERE entries_fts MATCH ? AND (entries.is_bookmarked = 1) GROUP BY entries.url ORDER BY entries.date_millis DESC, entries.id",
                        1);
                if (query == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, query);
                }
                entryFactory = new SearchBookmarkedEntriesFactory(entryDao, statement);
            } else {
                final EntryDao entryDao = entryViewModel.repository.database.entryDao();
                // Same search without the bookmark filter, used on every position other than 2.
                final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT entries.id, entries.feed_id, entries.title, entries.date, entries.date_millis, entries.url, entries.thumb_url, entries.excerpt, entries.is_unread, entries.is_recent_read, entries.is_bookmarked FROM entries JOIN entries_fts ON (entries.id = entries_fts.docid) WHERE entries_fts MATCH ? GROUP BY entries.url ORDER BY entries.date_millis DESC, entries.id",
                        1);
                if (query == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, query);
                }
                entryFactory = new SearchEntriesFactory(entryDao, statement);
            }
        } else {
            // Any filter value other than "all_entries" shows only entries that are unread or
            // recently read. Position 2 (bookmarks) ignores the filter and lists every bookmark.
            final boolean allEntries = "all_entries".equals(AppSettings.getEntryFilter(activity));
            // When this setting is true, the queries below sort by date_millis ascending with ties
            // by id descending; otherwise they sort newest first with ties by id ascending.
            final boolean oldestFirst = AppSettings.isSortByDate(activity);
            if (allEntries || 2 == position) {
                // The six queries in this branch differ only in sort direction and in limiting
                // rows to bookmarks, to one category, or to nothing.
                if (oldestFirst) {
                    if (2 == position) {
                        final EntryDao entryDao = entryViewModel.repository.database.entryDao();
                        // Acquired with 0 arguments because this SQL has no placeholder; the
                        // category variants take one, bound to sourceId.
                        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries WHERE is_bookmarked = 1 GROUP BY url ORDER BY date_millis, id DESC",
                                0);
                        entryFactory = new BookmarkedEntriesOldestFirstFactory(entryDao, statement);
                    } else if (isCategory) {
                        final EntryDao entryDao = entryViewModel.repository.database.entryDao();
                        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries WHERE feed_id IN (SELECT id FROM feed WHERE category_id = ?) GROUP BY url ORDER BY date_millis, id DESC",
                                1);
                        // sourceId is bound as a long into the category_id subselect. For example,
                        // sourceId 4 lists entries of every feed whose category_id is 4.
                        statement.bindLong(1, sourceId);
                        entryFactory = new CategoryEntriesOldestFirstFactory(entryDao, statement);
                    } else {
                        final EntryDao entryDao = entryViewModel.repository.database.entryDao();
                        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries GROUP BY url ORDER BY date_millis, id DESC",
                                0);
                        entryFactory = new AllEntriesOldestFirstFactory(entryDao, statement);
                    }
                } else {
                    if (2 == position) {
                        final EntryDao entryDao = entryViewModel.repository.database.entryDao();
                        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries WHERE is_bookmarked = 1 GROUP BY url ORDER BY date_millis DESC, id",
                                0);
                        entryFactory = new BookmarkedEntriesFactory(entryDao, statement);
                    } else if (isCategory) {
                        final EntryDao entryDao = entryViewModel.repository.database.entryDao();
                        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries WHERE feed_id IN (SELECT id FROM feed WHERE category_id = ?) GROUP BY url ORDER BY date_millis DESC, id",
                                1);
                        statement.bindLong(1, sourceId);
                        entryFactory = new CategoryEntriesFactory(entryDao, statement);
                    } else {
                        final EntryDao entryDao = entryViewModel.repository.database.entryDao();
                        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries GROUP BY url ORDER BY date_millis DESC, id",
                                0);
                        entryFactory = new AllEntriesFactory(entryDao, statement);
                    }
                }
            } else if (oldestFirst) {
                if (isCategory) {
                    final EntryDao entryDao = entryViewModel.repository.database.entryDao();
                    // With the filter active, rows must be unread or recently read. The
                    // parentheses make the AND with the category test apply to both halves of that
                    // OR.
                    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries WHERE (is_unread = 1 OR is_recent_read = 1) AND feed_id IN (SELECT id FROM feed WHERE category_id = ?) GROUP BY url ORDER BY date_millis, id DESC",
                            1);
                    statement.bindLong(1, sourceId);
                    entryFactory = new UnreadCategoryEntriesOldestFirstFactory(entryDao, statement);
                } else {
                    final EntryDao entryDao = entryViewModel.repository.database.entryDao();
                    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries WHERE is_unread = 1 OR is_recent_read = 1 GROUP BY url ORDER BY date_millis, id DESC",
                            0);
                    entryFactory = new UnreadEntriesOldestFirstFactory(entryDao, statement);
                }
            } else {
                if (isCategory) {
                    final EntryDao entryDao = entryViewModel.repository.database.entryDao();
                    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries WHERE (is_unread = 1 OR is_recent_read = 1) AND feed_id IN (SELECT id FROM feed WHERE category_id = ?) GROUP BY url ORDER BY date_millis DESC, id",
                            1);
                    statement.bindLong(1, sourceId);
                    entryFactory = new UnreadCategoryEntriesFactory(entryDao, statement);
                } else {
                    final EntryDao entryDao = entryViewModel.repository.database.entryDao();
                    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries WHERE is_unread = 1 OR is_recent_read = 1 GROUP BY url ORDER BY date_millis DESC, id",
                            0);
                    entryFactory = new UnreadEntriesFactory(entryDao, statement);
                }
            }
        }

        // Pages hold 20 rows and the first load is hinted at 60, with the next page fetched when
        // scrolling comes within 20 items of the loaded edge. Placeholders make the list report
        // the full row count before all rows are loaded. A maximum size of Integer.MAX_VALUE keeps
        // loaded pages from being dropped.
        final PagedList.Config pagingConfig = new PagedList.Config.Builder()
                .setPageSize(20)
                .setPrefetchDistance(20)
                .setEnablePlaceholders(true)
                .setInitialLoadSizeHint(60)
                .setMaxSize(Integer.MAX_VALUE)
                .build();
        // Queries run on the view model's I/O executor. The returned live data emits a new
        // PagedList each time the data source is invalidated.
        final LiveData<PagedList<Entry>> pagedEntries = new LivePagedListBuilder<>(entryFactory, pagingConfig)
                .setFetchExecutor(entryViewModel.executors.ioExecutor)
                .build();
        // Every paged list produced by this source is forwarded into the view model's live data,
        // which the observer below watches. The view model outlives a recreated fragment, so the
        // source of the earlier view is removed first.
        if (entryViewModel.entrySource != null) {
            // Without this removal, the source built for a previous view would keep pushing lists
            // from its query into the same live data alongside the new one.
            entryViewModel.entryListLiveData.removeSource(entryViewModel.entrySource);
        }
        entryViewModel.entrySource = pagedEntries;
        // setValue forwards each list unchanged; the mediator passes sources on only while it has
        // an active observer.
        entryViewModel.entryListLiveData.addSource(pagedEntries, entryViewModel.entryListLiveData::setValue);

        String savedQuery = "";
        try {
            savedQuery = PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getString("search_query", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Replaces any value restored from saved state in onCreateView, so the stored preference
        // wins.
        searchQuery = savedQuery;

        // Entry list observer.
        entryViewModel.entryListLiveData.observe(getViewLifecycleOwner(),
                new EntryListObserver(this));

        // The tag is built from sourceId, so sourceId 7 gives "tag_feed_refresh_work7" and the
        // list reacts only to work carrying that tag. Observation ends with the view lifecycle.
        final String refreshWorkTag = "tag_feed_refresh_work" + sourceId;
        entryViewModel.workManager.getWorkInfosByTagLiveData(refreshWorkTag)
                .observe(getViewLifecycleOwner(),
                        new RefreshWorkObserver(this));

        // Passes true, so ads are not refreshed, because onViewCreated already loaded them. The
        // view model refresh runs only under the start-up conditions in refreshEntries.
        refreshEntries(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume, the indicator is scheduled to turn off after 250 ms. If tagged work is
        // still unfinished, the work observer switches it back on at its next emission.
        postRefreshIndicator();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to request code 101, and only when the remote config flag
        // "show_single_entry_detail_layout" is false.
        if (requestCode == 101
                && !FirebaseRemoteConfig.getInstance().getBoolean(
                        "show_single_entry_detail_layout")) {
            // The ad refresh waits one second; ActivityResultRunnable skips it if the fragment is
            // no longer added by then.
            new Handler().postDelayed(new ActivityResultRunnable(this),
                    TimeUnit.SECONDS.toMillis(1));
        }
    }

    @Override
    public void onDestroyView() {
        // The ad adapter is destroyed before the view goes away; any new one comes from the next
        // onViewCreated.
        if (adRecyclerAdapter != null) {
            adRecyclerAdapter.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Must pass the same listener instance that was registered in onAttach.
        AppSettings.unregisterPrefsListener(getActivity(), prefsListener);
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Keep the list state across configuration changes and restores
        outState.putInt("position", position);
        // Keys match the argument keys, so onCreateView reads either bundle the same way;
        // search_query exists only in saved state.
        outState.putInt("id", sourceId);
        outState.putBoolean("is_category", isCategory);
        outState.putString("search_query", searchQuery);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        // If we have a saved instance restore the details. This happens on orientation change.
        if (savedInstanceState != null) {
            // Saved state takes priority over the arguments bundle, which is read only on first
            // creation.
            this.position = savedInstanceState.getInt("position");
            this.sourceId = savedInstanceState.getInt("id");
            this.isCategory = savedInstanceState.getBoolean("is_category");
            this.searchQuery = savedInstanceState.getString("search_query");
        } else {
            final Bundle args = getArguments();
            // With no arguments, the fields keep their defaults: position 0, sourceId 0 and
            // isCategory false.
            if (args != null) {
                this.position = args.getInt("position");
                this.sourceId = getArguments().getInt("id");
                this.isCategory = getArguments().getBoolean("is_category");
            }
        }

        final View view = inflater.inflate(R.layout.fragment_entry_list,
                container, false);
        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        entryList = view.findViewById(R.id.entry_list);
        emptyView = view.findViewById(R.id.empty_view);

        // Check if we have a swipe refresh layout.
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeResources(ThemeUtils.getRefreshColor(getActivity(), true));
            swipeRefresh.setProgressBackgroundColorSchemeResource(ThemeUtils.getRefreshColor(getActivity(), false));
            swipeRefresh.setOnRefreshListener(this);
        }

        // The layout setting picks the row layout: "layout_type_list" gives compact,
        // "layout_type_double" gives compact with media, and any other value gives the large
        // layout. The same three-way choice is repeated for ad layouts and column counts.
        final String layoutType = AppSettings.getLayoutType(getActivity());
        int entryItemLayout;
        if ("layout_type_list".equals(layoutType)) {
            entryItemLayout = R.layout.list_item_entry_compact;
        } else if ("layout_type_double".equals(layoutType)) {
            entryItemLayout = R.layout.list_item_entry_compact_media;
        } else {
            entryItemLayout = R.layout.list_item_entry_large;
        }
        // Created here, before onViewCreated wraps it, so entryAdapter is set by the time
        // setupRecyclerView runs.
        this.entryAdapter = new EntryAdapter(getActivity(),
                entryItemLayout, this);

        return view;
    }

    @Override
    public void onViewCreated(final View view,
                              final Bundle savedInstanceState) {

        // Ads are always wanted for non-category lists; for categories they are wanted only when
        // the remote config flag is true.
        final boolean showNative = !isCategory ||
                FirebaseRemoteConfig.getInstance().getBoolean("show_natives_in_entry_list_categories");

        if (showNative) {
            final Context activity = getActivity();
            try {
                // Set the desired assets.
                EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                        RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.ICON_IMAGE,
                        RequestParameters.NativeAdAsset.MAIN_IMAGE,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT
                );

                // Sends no location and empty keywords, and requests only the listed asset types.
                adRequestParameters = new RequestParameters.Builder()
                        .location(null)
                        .keywords("")
                        .desiredAssets(desiredAssets)
                        .build();

                // Wrap the entry adapter in the MoPubRecyclerAdapter.
                adRecyclerAdapter = new MoPubRecyclerAdapter(activity, entryAdapter,
                        new MoPubNativeAdPositioning.MoPubServerPositioning());

                final String layoutType = AppSettings.getLayoutType(getActivity());

                // Each renderer gets a media layout for the double layout type and a plain one
                // otherwise, so ad rows match the entry rows chosen in onCreateView.
                final FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(
                        new FacebookAdRenderer.FacebookViewBinder.Builder("layout_type_double".equals(layoutType) ?
                        R.layout.native_ad_list_item_facebook_media : R.layout.native_ad_list_item_facebook)
                        .textId(R.id.native_ad_body)
                        .mediaViewId(R.id.native_ad_media)
                        .adIconViewId(R.id.native_ad_icon)
                        .adChoicesRelativeLayoutId(R.id.ad_choices_container)
                        .advertiserNameId(R.id.native_ad_title)
                        .callToActionId(R.id.native_ad_call_to_action)
                        .build()
                );

                GooglePlayServicesViewBinder googlePlayServicesViewBinder =
                        new GooglePlayServicesViewBinder.Builder("layout_type_double"
                                .equals(layoutType) ? R.layout.native_ad_list_item_admob_media
                                : R.layout.native_ad_list_item_admob)
                                .mediaLayoutId(R.id.native_media_layout)
                                .iconImageId(R.id.native_icon_image)
                                .titleId(R.id.native_title)
                                .textId(R.id.native_text)
                                .callToActionId(R.id.native_cta)
                                .build();

                final GooglePlayServicesAdRenderer googlePlayServicesAdRenderer =
                        new GooglePlayServicesAdRenderer(googlePlayServicesViewBinder);

                // Initialize MoPub rendering settings
                MoPubStaticNativeAdRenderer moPubAdRenderer = new MoPubStaticNativeAdRenderer(
                        new ViewBinder.Builder("layout_type_double".equals(layoutType) ?
                                R.layout.native_ad_static_list_mopub_media : R.layout.native_ad_static_list_mopub)
                                .titleId(R.id.native_title)
                                .textId(R.id.native_text)
                                .mainImageId(R.id.native_main_image)
                                .iconImageId(R.id.native_icon_image)
                                .callToActionId(R.id.native_cta)
                                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                                .build());

                // All three renderers are registered on the same ad adapter before it is
                // installed, so it can render ads for any of these networks.
                adRecyclerAdapter.registerAdRenderer(facebookAdRenderer);
                adRecyclerAdapter.registerAdRenderer(googlePlayServicesAdRenderer);
                adRecyclerAdapter.registerAdRenderer(moPubAdRenderer);

                // Set the MoPubRecyclerAdapter as the adapter for RecyclerView.
                setupRecyclerView(adRecyclerAdapter);

                // The first load uses loadAds; later calls through refreshEntries use refreshAds.
                requestAds(true);
            } catch (Exception e) {
                // Any failure while building the ad adapter falls back to the plain entry adapter,
                // so the list still appears.
                setupRecyclerView(entryAdapter);
            }
        } else {
            setupRecyclerView(entryAdapter);
        }
    }

    /**
     * Does nothing before onCreateView has set swipeRefresh or when the layout lacks it.
     */
    public final void postRefreshIndicator() {
        // Update the swipe refresh indicator after a short delay.
        if (swipeRefresh != null) {
            // The runnable turns the indicator off unconditionally. RefreshWorkObserver calls this
            // only when no tagged work is unfinished, so a running job keeps the indicator on.
            swipeRefresh.postOnAnimationDelayed(new DelayedRefreshRunnable(this),
                    250);
        }
    }

    /**
     * fromStart is true for the start-up call from onActivityCreated. It is false for the refresh
     * menu item and the swipe, which also refresh ads.
     */
    public final void refreshEntries(final boolean fromStart) {
        // Reload ads
        if (!fromStart) {
            requestAds(false);
        }

        // If Entry view model isn't available, we can't
        // perform an action. Safe guards against NPEs.
        if (entryViewModel != null) {
            // On start, refresh a single source only when its category
            // has not been refreshed yet. A manual refresh always refreshes.
            if (fromStart) {
                // Example: position 1, isCategory false and preference "is_category_refreshed_7"
                // false leads to a refresh of source 7. Any other position skips the start-up
                // refresh. If the preference read throws, the default of true means no refresh.
                if (1 == position
                        && !isCategory) {
                    boolean categoryRefreshed = true;
                    try {
                        categoryRefreshed = PreferenceManager.getDefaultSharedPreferences(getActivity())
                                .getBoolean("is_category_refreshed_" + sourceId, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!categoryRefreshed) {
                        entryViewModel.refresh(sourceId, isCategory);
                    }
                }
            } else {
                // A manual refresh always asks the view model, whatever the position.
                entryViewModel.refresh(sourceId, isCategory);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // The listener is installed each time the menu is prepared. Nothing happens if the menu
        // lacks the search item or its action view.
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            final SearchView searchView =
                    (SearchView) searchItem.getActionView();
            if (searchView != null) {
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    // Trims the query and acts only when it differs from searchQuery; for example,
                    // submitting "  jazz " after "jazz" only invalidates the menu.
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Remove leading and trailing spaces from query
                        query = query.trim();

                        // Proceed only if query is new
                        if (!searchQuery.equals(query)) {
                            // Save query
                            searchQuery = query;

                            // Remember that a search is active
                            AppSettings.setIsSearch(getActivity(), true);

                            AppSettings.setSearchQuery(getActivity(), searchQuery);

                            // Assumes the host activity is MainActivity. The first title argument
                            // is left empty and the query is passed as the second.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).setToolbarTitles("",
                                        searchQuery);
                            }

                            if (entryViewModel != null) {
                                // Observed with the fragment itself as lifecycle owner, and a
                                // further observer is added for each new query.
                                final String searchWorkTag = "tag_feed_search_work" + sourceId;
                                entryViewModel.workManager.getWorkInfosByTagLiveData(searchWorkTag)
                                        .observe(EntryListFragment.this,
                                                new SearchWorkObserver(EntryListFragment.this));

                                // Start the search work for this source, replacing any pending one
                                final Context applicationContext =
                                        entryViewModel.getApplication().getApplicationContext();
                                try {
                                    // The input carries the source id, the search flag and the
                                    // query for FeedSyncWorker to read.
                                    final Data inputData = new Data.Builder()
                                            .putInt("id", sourceId)
                                            .putBoolean("is_search", true)
                                            .putString("search_query", searchQuery)
                                            .build();
                                    final OneTimeWorkRequest searchWork =
                                            new OneTimeWorkRequest.Builder(FeedSyncWorker.class)
                                                    .setInputData(inputData)
                                                    .addTag("tag_feed_search_work" + sourceId)
                                                    .build();
                                    // Uses a unique name per source with REPLACE; for example, a
                                    // second search on source 7 under "feed_search_work_name7"
                                    // cancels the unfinished one and enqueues the new request.
                                    WorkManager.getInstance(applicationContext)
                                            .beginUniqueWork("feed_search_work_name" + sourceId,
                                                    ExistingWorkPolicy.REPLACE, searchWork)
                                            .enqueue();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Records the term only when the view model exists and the query
                                // was new.
                                SearchTermRecorder.record(getActivity(), searchQuery);
                            }
                        }

                        if (getActivity() != null) {
                            getActivity().invalidateOptionsMenu();
                        }

                        // Returning false leaves the SearchView's default submit handling in
                        // place.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String query) {
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The refresh item takes the same path as a swipe: the ad refresh and the source refresh
        // always run.
        if (item.getItemId() == R.id.menu_refresh) {
            refreshEntries(false);
            return true;
        } else if (item.getItemId() == R.id.action_search) {
            try {
                if (getActivity() == null) {
                    return false;
                }
                final Intent searchIntent = new Intent();
                searchIntent.setClass(getActivity(), EntrySearchActivity.class);
                // Opens the separate search screen without a transition animation. A failure to
                // start it is logged, and the item still counts as handled.
                searchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                getActivity().startActivity(searchIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (item.getItemId() == R.id.action_mark_all_as_read) {
            // Query building runs on a new plain thread; MarkAllReadRunnable hands the result back
            // to the main thread.
            new Thread(new MarkAllReadRunnable(this)).start();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRefresh() {
        refreshEntries(false);
    }

    /**
     * When initial is true, ads load for the first time; when false, they refresh. Both do nothing
     * while no ad adapter exists, and any exception is logged and ignored.
     */
    public final void requestAds(boolean initial) {
        try {
            if (adRecyclerAdapter != null) {
                String mopubAdId = AppConstants.getNativeAdUnitId();
                final String layoutType = AppSettings.getLayoutType(getActivity());

                // For the double layout, the ad unit comes from remote config key
                // "mopub_native_id_entry_list_tiny", with a fixed string used when that value is
                // blank. Other layouts use AppConstants.getNativeAdUnitId().
                if ("layout_type_double".equals(layoutType)) {
                    mopubAdId = FirebaseRemoteConfig.getInstance()
                            .getString("mopub_native_id_entry_list_tiny");
                    if (TextUtils.isEmpty(mopubAdId.trim())) {
                        mopubAdId = "YOUR_MOPUB_NATIVE_AD_UNIT_ID";
                    }
                }

                // Passes adRequestParameters when set, so the desired-asset list applies.
                if (initial) {
                    if (adRequestParameters != null) {
                        adRecyclerAdapter.loadAds(mopubAdId, adRequestParameters);
                    } else {
                        adRecyclerAdapter.loadAds(mopubAdId);
                    }
                } else {
                    if (adRequestParameters != null) {
                        adRecyclerAdapter.refreshAds(mopubAdId, adRequestParameters);
                    } else {
                        adRecyclerAdapter.refreshAds(mopubAdId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when any step of the lookup throws.
     */
    public final Entry getEntryAt(int position) {
        Entry entry = null;
        try {
            // This means that the entries are wrapped in an ad
            // recycler adapter
            if (adRecyclerAdapter != null) {
                // Adapter positions include ad slots, so the position is mapped back to the entry
                // index first. If the mapping throws, the unmapped position is used.
                try {
                    // Convert the position of the ad-recycler-view adapter
                    // to the one backed by a data source. That is, remove
                    // the ad view positions.
                    position = adRecyclerAdapter.getOriginalPosition(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            entry = entryAdapter.differ.getItem(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entry;
    }

    /**
     * Takes either the plain entry adapter or the ad adapter wrapping it, and is called once per
     * view from onViewCreated.
     */
    public final void setupRecyclerView(final RecyclerView.Adapter adapter) {
        final Resources resources = getResources();

        final String layoutType = AppSettings.getLayoutType(getActivity());

        // The column count comes from integer resources per layout type, so resource qualifiers
        // can give different values per configuration. The same count goes to the grid and to the
        // item decoration.
        final int entryColumns = resources.getInteger("layout_type_list".equals(layoutType) ?
                R.integer.num_entry_columns_compact : "layout_type_double".equals(layoutType) ?
                R.integer.num_entry_columns_compact_media : R.integer.num_entry_columns_large);

        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), entryColumns);

        final int sidePadding = resources.getDimensionPixelSize(R.dimen.entry_card_side_padding);
        final int topBottomPadding
                = resources.getDimensionPixelSize(R.dimen.entry_card_top_bottom_padding);
        final EntryItemDecoration itemDecoration = new EntryItemDecoration(entryColumns,
                sidePadding, topBottomPadding, true);

        entryList.setLayoutManager(layoutManager);
        entryList.addItemDecoration(itemDecoration);
        entryList.setItemAnimator(new DefaultItemAnimator());
        entryList.setAdapter(adapter);
        entryList.setEmptyView(emptyView);
    }

    /** Scrolls the list back to the top when its tab is reselected. */
    static class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        private final EntryListFragment fragment;

        PrefsChangeListener(EntryListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Reacts only to the "tab_reselected" key, and only while a view exists.
            if ("tab_reselected".equals(key) && fragment.entryList != null) {
                fragment.entryList.scrollToPosition(0);
            }
        }
    }

    /** Hands each new paged list to the adapter. */
    static class EntryListObserver implements Observer<PagedList<Entry>> {
        private final EntryListFragment fragment;

        EntryListObserver(EntryListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onChanged(PagedList<Entry> list) {
            // Runs only while the view lifecycle is at least started, because the observer is
            // registered with getViewLifecycleOwner.
            fragment.entryAdapter.submitList(list);
        }
    }

    /** Shows the refresh indicator while any work of the tag runs, else lets it stop. */
    static class RefreshWorkObserver implements Observer<List<WorkInfo>> {
        private final EntryListFragment fragment;

        RefreshWorkObserver(EntryListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onChanged(List<WorkInfo> infos) {
            // Example: infos [SUCCEEDED, RUNNING] turns the indicator on. [SUCCEEDED] or an empty
            // list leads to the delayed turn-off.
            for (WorkInfo info : infos) {
                if (!info.getState().isFinished()) {
                    if (fragment.swipeRefresh != null) {
                        fragment.swipeRefresh.setRefreshing(true);
                    }
                    return;
                }
            }
            fragment.postRefreshIndicator();
        }
    }

    /**
     * Adds nothing to RefreshWorkObserver, so search work drives the indicator the same way
     * refresh work does.
     */
    static class SearchWorkObserver extends RefreshWorkObserver {
        SearchWorkObserver(EntryListFragment fragment) {
            super(fragment);
        }
    }

    /** Stops the refresh indicator. */
    static class DelayedRefreshRunnable implements Runnable {
        private final EntryListFragment fragment;

        DelayedRefreshRunnable(EntryListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // swipeRefresh is not checked here because postRefreshIndicator posts this only when
            // it is set.
            fragment.swipeRefresh.setRefreshing(false);
        }
    }

    /** Refreshes the ads after an opened entry returns. */
    static class ActivityResultRunnable implements Runnable {
        private final EntryListFragment fragment;

        ActivityResultRunnable(EntryListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Skips the ad refresh when the fragment is no longer added, since the delayed post
            // can outlive it.
            if (fragment.isAdded()) {
                fragment.requestAds(false);
            }
        }
    }

    /** Builds the update for this list's source and the tab title, then asks on the main thread. */
    static class MarkAllReadRunnable implements Runnable {
        private final EntryListFragment fragment;

        MarkAllReadRunnable(EntryListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // For a category, clears is_unread on entries of every feed in category sourceId;
            // otherwise the update has no WHERE clause and clears it on all entries.
            // is_recent_read is left unchanged in both cases.
            final SimpleSQLiteQuery query = fragment.isCategory
                    ? new SimpleSQLiteQuery("UPDATE entries SET is_unread = 0 WHERE feed_id IN (SELECT id FROM feed WHERE category_id = ?)", new Object[]{fragment.sourceId})
                    : new SimpleSQLiteQuery("UPDATE entries SET is_unread = 0");
            // Assumes the parent is a FeedPagerFragment. The title is looked up by this fragment's
            // index in the pager adapter, and an empty title is used when the fragment is not in
            // that list.
            final FeedPagerFragment.TabPagerAdapter tabs = ((FeedPagerFragment) fragment.getParentFragment()).pagerAdapter;
            final int i = tabs.fragments.indexOf(fragment);
            final String title = i < 0 ? "" : tabs.titles.get(i);
            final FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                // Nothing is posted when the fragment is detached. Otherwise MarkAllReadTask
                // receives the query, title and repository on the main thread.
                activity.runOnUiThread(new MarkAllReadTask(fragment, title, fragment.entryViewModel.repository, query));
            }
        }
    }
}
