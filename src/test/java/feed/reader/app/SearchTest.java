/*
 * Checks the two entry searches. The search screen, started from the menu, lists entries whose
 * titles match the query. The in-list search filters the current list, shows the query as the
 * toolbar subtitle and restores the full list on back.
 */
package feed.reader.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.africanmusicapp.songs.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import feed.reader.app.ui.activities.EntrySearchActivity;

public class SearchTest extends AppTestBase {

    private void storeEntries() throws Exception {
        store(1, "Festival opens in Accra", "http://127.0.0.1/a", 1000, 1, 0);
        store(2, "New album from Lagos", "http://127.0.0.1/b", 2000, 1, 0);
    }

    @Test
    public void searchScreenListsTheMatches() throws Exception {
        launch();
        storeEntries();
        clickMenu(R.id.action_search);
        Intent intent = nextStartedActivity();
        // The recorded intent is turned into the search activity by hand, because Robolectric does
        // not launch it.
        EntrySearchActivity search = Robolectric.buildActivity(EntrySearchActivity.class, intent).setup().get();
        Toolbar bar = search.findViewById(androidx.appcompat.R.id.action_bar);
        // The SearchView is attached to the menu item after the menu is created, so this waits
        // before reading it.
        waitFor(() -> bar.getMenu().findItem(R.id.action_search).getActionView() != null);
        SearchView searchView = (SearchView) bar.getMenu().findItem(R.id.action_search).getActionView();
        RecyclerView results = search.findViewById(R.id.recycler_view_list);
        // The query has spaces around it and is lower case, yet it matches "Festival opens in
        // Accra".
        searchView.setQuery(" festival ", true);
        waitFor(() -> "Festival opens in Accra".equals(rows(results)));
        searchView.setQuery("nothing", true);
        // A query with no match must empty the adapter, not keep the earlier result.
        waitFor(() -> results.getAdapter().getItemCount() == 0);
    }

    @Test
    public void inListSearchShowsMatchesUntilBack() throws Exception {
        launch();
        storeEntries();
        assertRows("New album from Lagos,Festival opens in Accra");
        waitFor(() -> toolbarMenu().findItem(R.id.action_search).getActionView() != null);
        ((SearchView) toolbarMenu().findItem(R.id.action_search).getActionView()).setQuery("lagos", true);
        assertRows("New album from Lagos");
        // The active query is shown as the toolbar subtitle.
        assertEquals("lagos", activity.getSupportActionBar().getSubtitle());
        // Back ends the in-list search and brings the unfiltered rows back.
        activity.onBackPressed();
        assertRows("New album from Lagos,Festival opens in Accra");
    }
}
