/*
 * Checks how stored entries appear in the entry lists. It covers newest-first order, the per-tab
 * feed filter, the unread toggle, date-sort reversal and the bookmarks list. A recreated activity
 * must deliver each change to a list once, and tapping a row opens its URL.
 */
package feed.reader.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.africanmusicapp.songs.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import app.ui.entrylist.EntryListFragment;

public class EntryListTest extends AppTestBase {

    /**
     * Dates give the order B (3000), C (2000), A (1000); B is the only read and the only
     * bookmarked entry.
     */
    private void storeEntries() throws Exception {
        store(1, "A", "http://127.0.0.1/a", 1000, 1, 0);
        store(2, "B", "http://127.0.0.1/b", 3000, 0, 1);
        store(2, "C", "http://127.0.0.1/c", 2000, 1, 0);
        // the same url in another feed shows once
        store(1, "C", "http://127.0.0.1/c", 2000, 1, 0);
    }

    @Test
    public void listsFollowTabFilterSortAndBookmarks() throws Exception {
        launch();
        storeEntries();
        assertRows("B,C,A");
        pager().viewPager.setCurrentItem(1);
        // The second tab shows feed 2 only, so A (feed 1) is left out.
        assertRows("B,C");
        clickMenu(R.id.action_toggle_unread);
        // With the unread filter on, B disappears because it is the only read entry.
        assertRows("C,A");
        assertEquals(activity.getString(R.string.action_view_all), toolbarMenu().findItem(R.id.action_toggle_unread).getTitle());
        clickMenu(R.id.action_toggle_unread);
        clickMenu(R.id.action_sort_by_date);
        // The sort toggle reverses the order to oldest first: A (1000), C (2000), B (3000).
        assertRows("A,C,B");
        // the bookmarks list ignores the unread filter
        clickMenu(R.id.action_toggle_unread);
        nav(R.id.nav_bookmarks);
        // B is the only bookmarked entry, and it shows even though it is read.
        assertRows("B");
    }

    @Test
    public void aRecreatedListTakesEachChangeOnce() throws Exception {
        launch();
        controller.recreate();
        activity = controller.get();
        settle();
        // a restored list keeps its view model: the source of its earlier view must not feed it too
        List<int[]> deliveries = new ArrayList<>();
        for (Fragment fragment : pager().getChildFragmentManager().getFragments()) {
            if (fragment instanceof EntryListFragment) {
                int[] count = {0};
                ((EntryListFragment) fragment).entryViewModel.entryListLiveData.observeForever(list -> count[0]++);
                // observeForever delivers the current value at once, so the count is reset to
                // measure only what the store below causes.
                count[0] = 0;
                deliveries.add(count);
            }
        }
        store(1, "A", "http://127.0.0.1/a", 1000, 1, 0);
        long end = System.currentTimeMillis() + 1000;
        // Runs the looper for a full second of real time, so any second delivery would have time
        // to arrive before the counts are checked.
        waitFor(() -> System.currentTimeMillis() > end);
        for (int[] count : deliveries) {
            assertEquals(1, count[0]);
        }
    }

    @Test
    public void tappingARowOpensItsUrl() throws Exception {
        launch();
        storeEntries();
        assertRows("B,C,A");
        // Position 1 is C in the B,C,A order, so its URL is expected in the VIEW intent.
        list().entryList.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals("http://127.0.0.1/c", started.intent.getDataString());
    }
}
