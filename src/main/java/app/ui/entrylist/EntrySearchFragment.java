package app.ui.entrylist;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.GridLayoutManager;

import com.africanmusicapp.songs.R;

import e.f.a4;

import feed.reader.app.service.FeedSearchWorker;
import feed.reader.app.views.RecyclerEmptyErrorView;

import app.feed.reader.data.dao.EntrySearchDao;
import app.feed.reader.data.dao.EntrySearchDataSourceFactory;
import app.feed.reader.ui.adapter.EntryAdapter2;
import app.feed.reader.viewmodel.SearchViewModel;
import app.feed.reader.decoration.EntryItemDecoration;

import java.io.StringReader;
import java.util.HashMap;
import java.util.concurrent.Executor;

/**
 * Shows paged results from the entry_search table and runs each search as background work tagged
 * "tag_x_feed_search_work". The current query is kept under "search_query" so it survives
 * recreation.
 */
public class EntrySearchFragment extends Fragment implements EntryAdapter2.EntryClickListener {

	private RecyclerEmptyErrorView recyclerView;
	private EntryAdapter2 adapter;
	private ProgressBar progressBar;
	private SearchView searchView;

	SearchViewModel viewModel;

	private String searchQuery;

	@Override
	public void Q(Bundle savedInstanceState) {
		super.Q(savedInstanceState);
		q0(true);
	}

	@Override
	public void M(Bundle savedInstanceState) {
		F = true;

		viewModel = new d.q.c0(this).a(SearchViewModel.class);

		EntrySearchDao searchDao = (EntrySearchDao) viewModel.repository.appDatabase.entrySearchDao();
		// GROUP BY url shows an entry stored more than once only once. Rows sort by id first;
		// date_millis only orders rows whose ids are equal.
		d.x.j_2 query = d.x.j_2.l("SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entry_search GROUP BY url ORDER BY id, date_millis DESC",
				0);
		EntrySearchDataSourceFactory searchResults = new EntrySearchDataSourceFactory(searchDao, query);

		// Paged list config: page size 20, initial load 20, placeholders on, prefetch 60
		d.u.h_2.e_2 config = new d.u.h_2.e_2(20, 20, true, 60, Integer.MAX_VALUE);
		Executor diskIo = viewModel.appExecutors.diskIO;
		Executor mainThread = d.c.a.a.a.d_5;
		LiveData advisoryResults = new d.u.f_2(diskIo, null, searchResults, config, mainThread, diskIo, null).b;
		d.q.q results = viewModel.advisoryResults;
		// The paged source is routed into viewModel.advisoryResults, which is the LiveData the
		// results observer below watches.
		results.k(advisoryResults, (d.q.t<d.u.h_2>) results::h);

		viewModel.advisoryResults.e(G(), new SearchResultsObserver(this));

		// Watches work by the same tag that performSearch adds to each request, so status changes
		// reach this fragment.
		viewModel.workManager.c("tag_x_feed_search_work").e(G(), new SearchWorkObserver(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_entry_search, container, false);

		if (savedInstanceState != null) {
			// Without saved state, searchQuery stays null until a search runs.
			searchQuery = savedInstanceState.getString("search_query", "");
		}

		recyclerView = view.findViewById(R.id.recycler_view_list);
		progressBar = view.findViewById(R.id.progressBar);

		adapter = new EntryAdapter2(q(), R.layout.list_item_entry_compact_tight, this);

		int columns = A().getInteger(R.integer.num_entry_columns_compact);
		GridLayoutManager layoutManager = new GridLayoutManager(q(), columns);

		Resources res = A();
		// Reads the same column-count resource as the grid, so the decoration spacing matches the
		// column count.
		EntryItemDecoration itemDecoration = new EntryItemDecoration(res.getInteger(R.integer.num_entry_columns_compact), res.getDimensionPixelSize(R.dimen.entry_card_side_padding), res.getDimensionPixelSize(R.dimen.entry_card_top_bottom_padding), true);

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.g(itemDecoration);
		recyclerView.setItemAnimator(new d.w.c.n());
		recyclerView.setAdapter(adapter);

		return view;
	}

	@Override
	public void c0(Bundle outState) {
		outState.putString("search_query", searchQuery);
	}

	@Override
	public void T() {
		viewModel.clearSearch();
		F = true;
	}

	@Override
	public void a0(Menu menu) {
		final MenuItem searchItem = menu.findItem(R.id.action_search);

		if (searchItem != null) {
			// Expanded at once so the search field is open as soon as the menu is shown.
			searchItem.expandActionView();

			searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionExpand(MenuItem item) {

					return true;
				}

				@Override
				public boolean onMenuItemActionCollapse(MenuItem item) {
					if (q() != null)
						q().onBackPressed();

					// Returning false keeps the action view expanded. Collapsing is turned into
					// back navigation instead.
					return false;
				}
			});

			searchView = (SearchView) searchItem.getActionView();

			if (searchView != null) {
				searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean a(String query) {
						return true;
					}

					@Override
					public boolean b(String query) {
						// Exceptions are logged so that they never escape the listener. The trim
						// makes a whitespace-only query empty, and an empty query is ignored.
						try {
							performSearch(query.trim());
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (searchView != null)
							searchView.clearFocus();

						return false;
					}

				});

				searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(EntrySearchFragment.this));

				// Puts the saved query back into the search view after recreation.
				if (!TextUtils.isEmpty(searchQuery) && searchView != null)
					searchView.B(searchQuery, true);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_entry_search, menu);
	}

	/**
	 * An empty query does nothing. Otherwise the query is stored and old results are cleared. The
	 * work is then enqueued under the unique name "feed_x_search_work_name" with REPLACE, so a new
	 * search replaces one still pending. Enqueue failures are logged, not rethrown.
	 */
	private void performSearch(String trim) {
		if (!TextUtils.isEmpty(trim)) {
			searchQuery = trim;
			viewModel.clearSearch();
			Context applicationContext = viewModel.context.getApplicationContext();

			// Enqueue a unique search work request, replacing any pending one
			try {
				HashMap<String, Object> inputValues = new HashMap<>();
				inputValues.put("search_query", trim);
				d.f0.e_2 inputData = new d.f0.e_2(inputValues);
				d.f0.e_2.d(inputData);
				d.f0.u.a requestBuilder = new d.f0.n.a(FeedSearchWorker.class);
				requestBuilder.b.e_4 = inputData;
				requestBuilder.c.add("tag_x_feed_search_work");
				d.f0.n searchRequest = (d.f0.n) requestBuilder.b();
				d.f0.x.l.d(applicationContext).a("feed_x_search_work_name", d.f0.f_2.REPLACE, searchRequest).a();
			} catch (Exception e) {
				e.printStackTrace();
			}

			a4.b(q(), trim);
		}
	}

	/**
	 * Returns "" for empty input or a parse failure. Text longer than 156 characters is cut to 156
	 * and gets '…' appended, so 200 characters become 157.
	 */
	private String extractSummary(String html) {

		String summary = "";

		if (!TextUtils.isEmpty(html)) {

			try {
				// Caps parsing at 2048 characters, so a large body is never parsed whole. The cut
				// may split a tag.
				if (html.length() > 2 * 1024)
					html = html.substring(0, 2 * 1024);

				j.a.i.g_2 parser = j.a.i.g_2.a();
				summary = parser.a.d(new StringReader(html), "", parser).h0();
			} catch (Exception e) {
				return summary;
			}

			final int maxLength = 156;
			final char ellipsis = '\u2026';

			try {
				if (summary.length() > maxLength)
					summary = summary.substring(0, maxLength) + ellipsis;
			} catch (Exception e) {
			}
		}

		return summary;
	}
}
