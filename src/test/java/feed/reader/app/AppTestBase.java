/*
 * Shared setup for the app tests under Robolectric. Before each test it clears static singletons,
 * starts a local HTTP server that answers only the paths in served, and puts the default feed
 * list, pointed at that server, into a system property. The helpers launch MainActivity, find the
 * pager and the current list, read the row titles, store entries through Room and drive menus and
 * the drawer. Every wait goes through waitFor, which runs the main looper in steps of 20 ms until
 * a condition holds or 20 seconds pass. Tests fill served before launch(), since the feeds are
 * fetched at start.
 */
package feed.reader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.WorkManagerImpl;

import com.africanmusicapp.songs.R;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import app.data.AppDatabase;
import app.data.entities.Entry;
import app.ui.entrylist.EntryListFragment;
import app.ui.entrylist.FeedPagerFragment;
import feed.reader.app.ui.activities.MainActivity;

/** Starts the app as installed fresh, with feeds served from 127.0.0.1 and given through remote config. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** Paths the feed server answers; anything else is 404. */
    protected final Map<String, String> served = new HashMap<>();
    /**
     * Bound to a free port chosen at start; its address is written into the feed URLs, so it must
     * be running before the app reads them.
     */
    protected HttpServer server;
    protected MyApplication app;
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startApp() throws Exception {
        // WorkManager and the view model factory keep static instances: start them anew for this test's application
        WorkManagerImpl.setDelegate(null);
        for (Field field : new Field[] {WorkManagerImpl.class.getDeclaredField("sDefaultInstance"),
                ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        // Port 0 lets the system pick any free port, so parallel or repeated runs do not collide.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the path is looked up, so query strings are ignored; an unknown path gives a
            // 404 with no body.
            String file = served.get(exchange.getRequestURI().getPath());
            byte[] body = new byte[0];
            if (file != null) {
                try (InputStream in = AppTestBase.class.getResourceAsStream("/feeds/" + file)) {
                    body = in.readAllBytes();
                }
            }
            // In the JDK HttpServer, a length of -1 means no response body is sent, so an empty
            // file or a 404 sends no body instead of a chunked one.
            exchange.sendResponseHeaders(file == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try (InputStream in = AppTestBase.class.getResourceAsStream("/feeds/default_feeds.json")) {
            System.setProperty("default_feeds_json", new String(in.readAllBytes())
                    .replace("SERVER", "http://127.0.0.1:" + server.getAddress().getPort()));
        }
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception {
        server.stop(0);
        // the next test's application sets Picasso's singleton again
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        // Cleared so that a following test cannot read this test's server port.
        System.clearProperty("default_feeds_json");
    }

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Waits until the pager has its seeded tabs (more than one), then for the reloads to stop,
        // so callers see a stable pager.
        waitFor(() -> pager().pagerAdapter.getCount() > 1);
        settle();
        return activity;
    }

    /** Waits until the feed tabs stop reloading (no new pager adapter for half a second). */
    protected void settle() {
        // One-element arrays act as mutable cells, because the lambda can only capture effectively
        // final locals.
        Object[] adapter = {null};
        long[] since = {0};
        waitFor(() -> {
            if (pager().pagerAdapter != adapter[0]) {
                adapter[0] = pager().pagerAdapter;
                since[0] = System.currentTimeMillis();
            }
            // The first pass sees a new adapter and stamps the time, so true comes only after 500
            // ms with the same adapter; if pagerAdapter were still null here, the check would pass
            // at once, so callers first wait for an adapter.
            return System.currentTimeMillis() - since[0] > 500;
        });
    }

    protected FeedPagerFragment pager() {
        return (FeedPagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The list of the pager's current tab, once its rows are loaded. */
    protected EntryListFragment list() {
        // Any exception while the pager or its fragments are not ready yet is swallowed by waitFor
        // and taken as "not yet".
        waitFor(() -> pager().pagerAdapter.fragments.get(pager().viewPager.getCurrentItem()) instanceof EntryListFragment
                && ((EntryListFragment) pager().pagerAdapter.fragments.get(pager().viewPager.getCurrentItem())).entryAdapter != null);
        return (EntryListFragment) pager().pagerAdapter.fragments.get(pager().viewPager.getCurrentItem());
    }

    protected static String rows(RecyclerView recyclerView) {
        return rows(recyclerView, R.id.entry_title);
    }

    /** The titles (view titleId) of the rows laid out. */
    protected static String rows(RecyclerView recyclerView, int titleId) {
        StringBuilder titles = new StringBuilder();
        // Only rows with a laid-out view holder are counted, so rows scrolled out of view are
        // skipped and an empty adapter gives "".
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                titles.append(titles.length() == 0 ? "" : ",")
                        .append(((android.widget.TextView) holder.itemView.findViewById(titleId)).getText());
            }
        }
        return titles.toString();
    }

    /** Waits for the current list (the tabs may still reload) to show these rows. */
    protected void assertRows(String expected) {
        try {
            // waitFor fails with a bare "timed out" AssertionError; catching it and asserting once
            // more reports the expected and actual rows.
            waitFor(() -> expected.equals(rows(list().entryList)));
        } catch (AssertionError timedOut) {
            assertEquals(expected, rows(list().entryList));
        }
    }

    /** Stores one entry of the given feed (the seeded feeds are 1 "News" in Latest and 2 "Music" in Music). */
    protected void store(int feedId, String title, String url, long dateMillis, int unread, int bookmarked) throws Exception {
        Entry entry = new Entry();
        entry.feedId = feedId;
        entry.title = title;
        entry.url = url;
        entry.excerpt = title + " excerpt";
        entry.dateMillis = dateMillis;
        entry.isUnread = unread;
        entry.isBookmarked = bookmarked;
        // The insert goes to the database, and the shown lists pick it up on their own through
        // their live data; callers then wait with assertRows.
        inBackground(() -> db().entryDao().insertEntries(Collections.singletonList(entry)));
    }

    /** Clicks an item of the toolbar's menu, as a tap does. */
    protected void clickMenu(int itemId) {
        waitFor(() -> toolbarMenu().findItem(itemId) != null);
        toolbarMenu().performIdentifierAction(itemId, 0);
        // A menu action may reload the tabs, so it waits for the pager to settle before the next
        // step.
        settle();
    }

    protected Menu toolbarMenu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Picks a drawer item. */
    protected void nav(int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // Only runs what is already due on the main looper; it does not wait for background work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app starts, once it has. */
    protected Intent nextStartedActivity() {
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent, because getNextStartedActivity
        // removes it from the queue.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected AppDatabase db() {
        return app.getDatabase();
    }

    /** Runs database work off the main thread, as Room requires. */
    protected <T> T inBackground(Callable<T> work) throws Exception {
        // get() blocks until the work ends and rethrows its failure wrapped in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /** Lets the main looper (its clock too), the background tasks and the work run until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // The 20-second limit is wall-clock time, not the looper's clock.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Moves the main looper's clock forward by 20 ms, so delayed posts and timers fire as
            // well as queued tasks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException ignored) {
                // not there yet
            }
            // Fails the test with "timed out" once the deadline passes; the condition has already
            // been checked one last time.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // A real sleep gives background threads, such as database, network and work, time
                // to post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
