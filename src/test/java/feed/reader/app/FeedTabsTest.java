/*
 * Checks the feed tabs and the row layouts. Choosing another language in the dialog replaces the
 * seeded tabs with that language's categories. The layout toggle cycles the list through three row
 * styles, which are read from the first row's orientation, the grid's span count and whether an
 * excerpt view is present.
 */
package feed.reader.app;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;

import com.africanmusicapp.songs.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.ui.entrylist.EntryListFragment;

public class FeedTabsTest extends AppTestBase {

    private String tabs() {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < pager().tabLayout.getTabCount(); i++) {
            titles.append(i == 0 ? "" : " | ").append(pager().tabLayout.getTabAt(i).getText());
        }
        return titles.toString();
    }

    @Test
    public void choosingAnotherLanguageReseedsTheTabs() {
        launch();
        assertEquals("Latest | Music", tabs());
        clickMenu(R.id.action_language);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The default language is the first choice, so it starts checked.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        dialog.getListView().performItemClick(null, 1, 1);
        // Reseeding runs in the background, so this waits for the new tabs instead of asserting at
        // once.
        waitFor(() -> tabs().equals("Sport | Dance | Gospel"));
    }

    /** Span count, row orientation and whether the row shows an excerpt, for the current list. */
    private String rowLayout() {
        EntryListFragment list = list();
        // Returns a marker instead of failing while the stored entry has not been laid out yet, so
        // waitFor keeps polling.
        if (list.entryList.getChildCount() == 0) {
            return "no rows";
        }
        LinearLayout row = (LinearLayout) list.entryList.getChildAt(0);
        // Assumes the list uses a GridLayoutManager and that the row root is a LinearLayout; a
        // different layout would throw, which waitFor takes as "not yet".
        return ((GridLayoutManager) list.entryList.getLayoutManager()).getSpanCount()
                + (row.getOrientation() == LinearLayout.HORIZONTAL ? " horizontal" : " vertical")
                + (row.findViewById(R.id.entry_excerpt) != null ? " excerpt" : "");
    }

    @Test
    public void layoutToggleCyclesListDoubleLarge() throws Exception {
        launch();
        store(1, "Only entry", "http://127.0.0.1/only", 1000, 1, 0);
        // The cycle is one horizontal row per line, then two vertical cards per line, then one
        // vertical card with an excerpt, then back to the start.
        waitFor(() -> rowLayout().equals("1 horizontal"));
        clickMenu(R.id.action_toggle_layout);
        waitFor(() -> rowLayout().equals("2 vertical"));
        clickMenu(R.id.action_toggle_layout);
        waitFor(() -> rowLayout().equals("1 vertical excerpt"));
        clickMenu(R.id.action_toggle_layout);
        waitFor(() -> rowLayout().equals("1 horizontal"));
    }
}
