package feed.reader.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.africanmusicapp.songs.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class EntryListTest extends AppTestBase {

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
        assertRows("B,C");
        clickMenu(R.id.action_toggle_unread);
        assertRows("C,A");
        assertEquals(activity.getString(R.string.action_view_all), toolbarMenu().findItem(R.id.action_toggle_unread).getTitle());
        clickMenu(R.id.action_toggle_unread);
        clickMenu(R.id.action_sort_by_date);
        assertRows("A,C,B");
        nav(R.id.nav_bookmarks);
        assertRows("B");
    }

    @Test
    public void tappingARowOpensItsUrl() throws Exception {
        launch();
        storeEntries();
        assertRows("B,C,A");
        list().entryList.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals("http://127.0.0.1/c", started.intent.getDataString());
    }
}
