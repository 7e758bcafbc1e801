/*
 * Runs a text search over feed entries in the background and shows the results as a paged grid.
 * Submitting a query trims it, clears old results through the view model, enqueues a unique
 * FeedSearchWorker job with the query as input, and records the term. Results are read from the
 * entry_search table by a paged Room query whose LiveData feeds viewModel.searchResults and then
 * the adapter. A second observer on the work tag toggles the progress bar. The query survives
 * recreation through saved state and is resubmitted when the menu is prepared.
 */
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.room.RoomSQLiteQuery;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.africanmusicapp.songs.R;

import analytics.SearchTermRecorder;

import feed.reader.app.service.FeedSearchWorker;
import feed.reader.app.views.RecyclerEmptyErrorView;

import app.data.entities.Entry;
import app.feed.reader.data.dao.EntrySearchDao;
import app.feed.reader.data.dao.EntrySearchDataSourceFactory;
import app.ui.adapters.EntryAdapter;
import app.feed.reader.viewmodel.SearchViewModel;
import app.ui.decoration.EntryItemDecoration;

import java.util.List;

import org.jsoup.parser.Parser;

public class EntrySearchFragment extends Fragment implements EntryAdapter.EntryAdapterListener {

	private RecyclerEmptyErrorView recyclerView;
	private EntryAdapter adapter;
	private ProgressBar progressBar;
	private SearchView searchView;

	SearchViewModel viewModel;

	private String searchQuery;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, the options-menu callbacks below would not be called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The view model is scoped to this fragment, so it outlives view recreation but not the
		// fragment.
		viewModel = new ViewModelProvider(this).get(SearchViewModel.class);

		EntrySearchDao searchDao = viewModel.repository.database.entrySearchDao();
		// GROUP BY url yields one row per distinct url, ordered by id and then newest date_millis.
		// The query takes zero bind arguments.
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entry_search GROUP BY url ORDER BY id, date_millis DESC",
				0);
		EntrySearchDataSourceFactory resultsFactory = new EntrySearchDataSourceFactory(searchDao, query);

		// Paged list config: page size 20, prefetch 20, placeholders on, initial load 60
		PagedList.Config config = new PagedList.Config.Builder().setPageSize(20).setPrefetchDistance(20).setEnablePlaceholders(true).setInitialLoadSizeHint(60).setMaxSize(Integer.MAX_VALUE).build();
		// Page loads run on the view model's io executor rather than on the main thread.
		LiveData<PagedList<Entry>> pagedResults = new LivePagedListBuilder<>(resultsFactory, config).setFetchExecutor(viewModel.executors.ioExecutor).build();
		// The paged source is routed into viewModel.searchResults, which is the LiveData the
		// results observer below watches.
		viewModel.searchResults.addSource(pagedResults, viewModel.searchResults::postValue);

		// Both observers are tied to the view lifecycle, so they stop delivering once the view is
		// destroyed.
		viewModel.searchResults.observe(getViewLifecycleOwner(), new SearchResultsObserver(this));

		// This tag must match the one added in performSearch, or the progress bar never reacts.
		viewModel.workManager.getWorkInfosByTagLiveData("tag_x_feed_search_work").observe(getViewLifecycleOwner(), new SearchWorkObserver(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_entry_search, container, false);

		if (savedInstanceState != null) {
			// Restores the last query. The default is "" when the key is absent.
			searchQuery = savedInstanceState.getString("search_query", "");
		}

		recyclerView = view.findViewById(R.id.recycler_view_list);
		progressBar = view.findViewById(R.id.progressBar);

		adapter = new EntryAdapter(getActivity(), R.layout.list_item_entry_compact_tight, this);

		// The same column count is passed to the item decoration so the spacing matches the grid.
		int columns = getResources().getInteger(R.integer.num_entry_columns_compact);
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns);

		Resources res = getResources();
		EntryItemDecoration itemDecoration = new EntryItemDecoration(res.getInteger(R.integer.num_entry_columns_compact), res.getDimensionPixelSize(R.dimen.entry_card_side_padding), res.getDimensionPixelSize(R.dimen.entry_card_top_bottom_padding), true);

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(itemDecoration);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter);

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved so that onCreateView can restore it and onPrepareOptionsMenu can resubmit it.
		outState.putString("search_query", searchQuery);
	}

	@Override
	public void onDestroy() {
		// Clears the view model's search results as the fragment is destroyed.
		viewModel.clearSearch();
		super.onDestroy();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		final MenuItem searchItem = menu.findItem(R.id.action_search);

		if (searchItem != null) {
			// Expanding here opens the search field as soon as the menu is prepared.
			searchItem.expandActionView();

			searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionExpand(MenuItem item) {

					return true;
				}

				@Override
				public boolean onMenuItemActionCollapse(MenuItem item) {
					// Collapsing the search item navigates back. Returning false suppresses the
					// collapse itself.
					if (getActivity() != null)
						getActivity().onBackPressed();

					return false;
				}
			});

			searchView = (SearchView) searchItem.getActionView();

			if (searchView != null) {
				searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextChange(String query) {
						// Returning true marks typing as handled, so searches start only on
						// submit.
						return true;
					}

					@Override
					public boolean onQueryTextSubmit(String query) {
						try {
							performSearch(query.trim());
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (searchView != null)
							searchView.clearFocus();

						// Returning false lets SearchView also perform its default submit action.
						return false;
					}

				});

				searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(EntrySearchFragment.this));

				// Passing true submits the restored query, which re-runs the search after
				// recreation.
				if (!TextUtils.isEmpty(searchQuery) && searchView != null)
					searchView.setQuery(searchQuery, true);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_entry_search, menu);
	}

	/**
	 * Empty queries are ignored. The query is stored and old results cleared before the new job is
	 * enqueued.
	 */
	private void performSearch(String query) {
		if (!TextUtils.isEmpty(query)) {
			searchQuery = query;
			viewModel.clearSearch();
			Context applicationContext = viewModel.getApplication().getApplicationContext();

			// Enqueue a unique search work request, replacing any pending one
			try {
				Data inputData = new Data.Builder().putString("search_query", query).build();
				OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(FeedSearchWorker.class);
				requestBuilder.setInputData(inputData);
				requestBuilder.addTag("tag_x_feed_search_work");
				OneTimeWorkRequest searchRequest = requestBuilder.build();
				// REPLACE under one unique name drops any unfinished earlier search, so rapid
				// submits leave only the latest running.
				WorkManager.getInstance(applicationContext).beginUniqueWork("feed_x_search_work_name", ExistingWorkPolicy.REPLACE, searchRequest).enqueue();
			} catch (Exception e) {
				e.printStackTrace();
			}

			SearchTermRecorder.record(getActivity(), query);
		}
	}

	/**
	 * Caps the input at 2048 characters, extracts plain text with jsoup, then truncates to 156
	 * characters plus an ellipsis. For example, 200 characters of text become 157. A parse failure
	 * returns "".
	 */
	private String extractSummary(String html) {

		String summary = "";

		if (!TextUtils.isEmpty(html)) {

			try {
				if (html.length() > 2 * 1024)
					html = html.substring(0, 2 * 1024);

				Parser parser = Parser.htmlParser();
				summary = parser.parseInput(html, "").text();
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

	@Override
	public Entry getEntryAt(int position) {
		return adapter.differ.getItem(position);
	}

	/** Shows each new page list of results. */
	static class SearchResultsObserver implements Observer<PagedList<Entry>> {
		private final EntrySearchFragment fragment;

		SearchResultsObserver(EntrySearchFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onChanged(PagedList<Entry> list) {
			fragment.adapter.submitList(list);
		}
	}

	/** Shows the progress bar while a search runs. */
	static class SearchWorkObserver implements Observer<List<WorkInfo>> {
		private final EntrySearchFragment fragment;

		SearchWorkObserver(EntrySearchFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onChanged(List<WorkInfo> infos) {
			boolean running = false;
			for (WorkInfo info : infos) {
				// The bar shows if any tagged job is unfinished. An empty list leaves running
				// false and hides it.
				running |= !info.getState().isFinished();
			}
			fragment.progressBar.setVisibility(running ? View.VISIBLE : View.GONE);
		}
	}

	/** Hides the soft keyboard when the search field loses focus. */
	static class SearchFocusListener implements View.OnFocusChangeListener {
		private final EntrySearchFragment fragment;

		SearchFocusListener(EntrySearchFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Losing focus, for example after clearFocus on submit, hides the soft keyboard for
			// this field's window.
			if (!hasFocus && fragment.getActivity() != null) {
				InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}
}
