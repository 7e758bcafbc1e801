/*
 * Tests the YouTube section against a local server that answers Data API requests from a JSON
 * file, with the app pointed at it through a system property. The policy dialog at launch gates
 * the section: until it is accepted, only an empty tab shows and search is hidden. After it, the
 * stored types appear as Channel and Playlist tabs. Other checks cover search results, a refresh
 * that replaces stored videos with page one, the share text, and the player mode that switches
 * playback between the YouTube app and the browser. Several waits rely on the unique work
 * "type_update_work" having finished.
 */
package feed.reader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import com.africanmusicapp.songs.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

import app.data.AppSettings;
import app.data.model.Video;
import app.ui.entrylist.EmptyFragment;
import app.ui.entrylist.YoutubeTabsFragment;
import app.ui.entrylist.YoutubeVideosFragment;
import feed.reader.app.ui.activities.YoutubeSearchActivity;
import youtube.stub.YoutubeApiServer;

/** The YouTube section against the Data API stand-in: policy, channel and playlist pages, refresh, share, player mode. */
public class YoutubeTest extends AppTestBase {
    /**
     * The stub server; started before and stopped after each test.
     */
    private HttpServer youtube;

    @Before
    public void startYoutube() throws Exception {
        // Port 0 picks a free port, which the next line reads back from the bound address.
        youtube = YoutubeApiServer.start(0, "stubs/youtube/stub/youtube_data.json");
        System.setProperty("youtube_api_url", "http://127.0.0.1:" + youtube.getAddress().getPort() + "/");
    }

    @After
    public void stopYoutube() {
        youtube.stop(0);
        // Cleared so that a following test does not reach this test's stopped server.
        System.clearProperty("youtube_api_url");
    }

    private YoutubeTabsFragment openYoutube() {
        nav(R.id.nav_youtube);
        return (YoutubeTabsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void acceptPolicy(AlertDialog policy) {
        policy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** YoutubeTypeSyncWorker has run. */
    private boolean typesSynced() {
        try {
            // Looks at the first WorkInfo of the unique work; if nothing is enqueued yet, get(0)
            // throws and waitFor takes it as "not yet".
            return WorkManager.getInstance(app).getWorkInfosForUniqueWork("type_update_work").get().get(0).getState().isFinished();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void tabsShowStoredTypesOnlyAfterPolicyAccepted() throws Exception {
        launch();
        // The policy dialog is the latest dialog right after launch; it is kept so it can be
        // accepted later.
        AlertDialog policy = (AlertDialog) ShadowDialog.getLatestDialog();
        YoutubeTabsFragment tabs = openYoutube();
        waitFor(this::typesSynced);
        // Gives delayed main-thread work three seconds of looper time, so the empty state is
        // checked after any pending loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, tabs.pagerAdapter.getCount());
        assertTrue(tabs.pagerAdapter.getItem(0) instanceof EmptyFragment);
        assertFalse(toolbarMenu().findItem(R.id.action_search).isVisible());

        acceptPolicy(policy);
        waitFor(() -> tabs.tabLayout.getTabCount() == 2);
        assertEquals("Channel", tabs.tabLayout.getTabAt(0).getText());
        assertEquals("Playlist", tabs.tabLayout.getTabAt(1).getText());
        assertTrue(toolbarMenu().findItem(R.id.action_search).isVisible());

        // the terms: the texts with a close button only
        toolbarMenu().performIdentifierAction(R.id.menu_youtube_terms, 0);
        // Waits for a dialog other than the policy one, since the terms dialog may be posted
        // later.
        waitFor(() -> ShadowDialog.getLatestDialog() != policy);
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.legal_close), terms.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(View.GONE, terms.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void searchScreenListsMatchingVideos() {
        launch();
        acceptPolicy((AlertDialog) ShadowDialog.getLatestDialog());
        openYoutube();
        waitFor(() -> toolbarMenu().findItem(R.id.action_search).isVisible());
        toolbarMenu().performIdentifierAction(R.id.action_search, 0);
        YoutubeSearchActivity search = Robolectric.buildActivity(YoutubeSearchActivity.class, nextStartedActivity()).setup().get();
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("palm wine", true);
        RecyclerView results = search.findViewById(R.id.search_results);
        // Three matching videos are expected, in this order.
        waitFor(() -> rows(results, R.id.video_title).equals("Afrobeats Palm Wine 9,Afrobeats Palm Wine 21,Highlife Palm Wine Live"));
    }

    @Test
    public void channelAndPlaylistPagesRefreshShareAndPlayerMode() throws Exception {
        launch();
        acceptPolicy((AlertDialog) ShadowDialog.getLatestDialog());
        YoutubeTabsFragment tabs = openYoutube();
        waitFor(this::typesSynced);
        // The channel's first page holds 20 videos.
        waitFor(() -> ((YoutubeVideosFragment) tabs.pagerAdapter.getItem(0)).adapter.getItemCount() == 20);
        YoutubeVideosFragment channel = (YoutubeVideosFragment) tabs.pagerAdapter.getItem(0);
        assertTrue(rows(channel.videoList, R.id.video_title).startsWith("Afrobeats Lagos Nights 1,Afrobeats Sunshine Groove 2,"));

        // refresh drops what is stored (here one extra row) and loads page one again
        Video extra = new Video();
        extra.typeId = channel.typeId;
        extra.videoId = "extra";
        extra.title = "Extra";
        // Room needs the insert off the main thread; the lambda returns null so it counts as a
        // Callable.
        inBackground(() -> {
            db().videoDao().insertVideos(Collections.singletonList(extra));
            return null;
        });
        // 21 shows the inserted row was picked up from the database before the refresh.
        waitFor(() -> channel.adapter.getItemCount() == 21);
        toolbarMenu().performIdentifierAction(R.id.menu_refresh, 0);
        // Back to 20: the refresh dropped the extra row and loaded page one again.
        waitFor(() -> channel.adapter.getItemCount() == 20);

        toolbarMenu().performIdentifierAction(R.id.menu_share, 0);
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text is the channel URL built from the channel id in the stub data.
        assertEquals("https://www.youtube.com/channel/UC_channel_one",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // mode 0 plays in the YouTube app; mode 1 (picked in the dialog) in the browser
        channel.videoList.findViewHolderForAdapterPosition(0).itemView.performClick();
        // In mode 0 the video intent is aimed at the YouTube app's package.
        assertEquals("com.google.android.youtube", nextStartedActivity().getPackage());
        toolbarMenu().performIdentifierAction(R.id.menu_player_options, 0);
        ListView modes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The click passes the row's view for position 1, so the mode dialog's item handler runs
        // as on a tap.
        modes.performItemClick(modes.getAdapter().getView(1, null, modes), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen mode is stored as the string "1".
        assertEquals("1", AppSettings.getYoutubePlayerMode(app));
        // Choosing a mode also dismisses the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        channel.videoList.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent browser = nextStartedActivity();
        assertEquals("https://www.youtube.com/watch?v=afro0000002", browser.getDataString());
        // Without a package, the watch URL can be opened by any app that takes it, such as a
        // browser.
        assertNull(browser.getPackage());

        tabs.viewPager.setCurrentItem(1);
        YoutubeVideosFragment playlist = (YoutubeVideosFragment) tabs.pagerAdapter.getItem(1);
        // The playlist tab loads its own 5 videos after it becomes current.
        waitFor(() -> playlist.adapter.getItemCount() == 5);
        assertEquals("Afrobeats Lagos Nights 1,Afrobeats Sunshine Groove 2,Afrobeats Dance Floor 3,"
                + "Highlife Classic Guitar,Highlife Palm Wine Live", rows(playlist.videoList, R.id.video_title));
    }
}
