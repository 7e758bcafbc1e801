/*
 * Marks one category read through the menu and its confirm dialog, and checks that the other
 * category's unread entries stay.
 */
package feed.reader.app;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.africanmusicapp.songs.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MarkAllReadTest extends AppTestBase {

    @Test
    public void markingACategoryReadLeavesTheOtherUnread() throws Exception {
        launch();
        // The unread filter is turned on first, so entries marked read drop out of the lists.
        clickMenu(R.id.action_toggle_unread);
        store(1, "Latest one", "http://127.0.0.1/1", 1000, 1, 0);
        store(2, "Music one", "http://127.0.0.1/2", 2000, 1, 0);
        store(2, "Music two", "http://127.0.0.1/3", 3000, 1, 0);
        pager().viewPager.setCurrentItem(1);
        assertRows("Music two,Music one");
        clickMenu(R.id.action_mark_all_as_read);
        // The dialog may show only after the handler's work has run, so this waits for it to be
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both Music entries are now read, so the filtered list is empty.
        assertRows("");
        pager().viewPager.setCurrentItem(0);
        // The Latest entry was never marked, so it is still unread and shown.
        assertRows("Latest one");
    }
}
