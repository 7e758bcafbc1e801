/*
 * Runs the app from a fresh install against the local feed server and checks the first screen.
 * After the seeded feeds refresh, the first tab shows all fetched entries newest first, and a
 * manual swipe refresh stores nothing twice. A second test serves only one feed and checks that
 * the failed one does not stop the other from being stored.
 */
package feed.reader.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.ui.entrylist.EntryListFragment;

/** The start: a fresh install seeds the default language and shows its category tabs. */
public class AppStartTest extends AppTestBase {

    @Test
    public void freshStartShowsSeededTabsThenRefreshedRows() {
        // Both seeded feeds are served here; "Amapiano chart" comes from music.xml, because the
        // second test serves news.xml alone and gets only the other two titles.
        served.put("/news.xml", "news.xml");
        served.put("/music.xml", "music.xml");
        launch();
        // the first list refreshes once on start: both feeds' entries, newest first
        assertRows("Amapiano chart,New album from Lagos,Festival opens in Accra");
        EntryListFragment list = list();
        // The title, tabs and rows are only printed to the test output; only the tab names are
        // asserted below.
        System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle());
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < pager().tabLayout.getTabCount(); i++) {
            tabs.append(i == 0 ? "" : " | ").append(pager().tabLayout.getTabAt(i).getText());
        }
        System.out.println("Tabs: " + tabs);
        System.out.println("Rows: " + rows(list.entryList));
        assertEquals("Latest | Music", tabs.toString());
        // a swipe fetches again: no duplicates, and the indicator stops when the work ends
        list.onRefresh();
        // Waits for the indicator to stop, then expects the same three titles, so the second fetch
        // must not add duplicate rows.
        waitFor(() -> !list().swipeRefresh.isRefreshing());
        assertRows("Amapiano chart,New album from Lagos,Festival opens in Accra");
    }

    @Test
    public void aFeedThatFailsLeavesTheOthersStored() {
        // music.xml is not in served, so that feed gets a 404, while news.xml's entries must still
        // be stored and shown.
        served.put("/news.xml", "news.xml");
        launch();
        assertRows("New album from Lagos,Festival opens in Accra");
    }
}
