/*
 * The main screen. onCreate sets up the toolbar, the drawer toggle and the drawer's item listener,
 * and on a fresh start shows the feeds pager. On the very first start it also records that, runs
 * the feeds init task for that pager and shows the legal documents dialog. Drawer items swap the
 * content frame between the feeds pager at position 1 or 2 and the YouTube tabs, start the radio
 * player screen, or open the feedback dialog. Back first leaves an active in-list search before
 * leaving the activity.
 */
package feed.reader.app.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.africanmusicapp.songs.R;
import com.google.android.material.navigation.NavigationView;

import app.data.AppSettings;
import app.ui.entrylist.ContactDeveloperDialog;
import app.ui.entrylist.FeedPagerFragment;
import app.ui.entrylist.LegalDocsFragment;
import app.ui.entrylist.YoutubeTabsFragment;

/** The launcher: a toolbar, the tab strip, the content frame and the navigation drawer. */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.nav_drawer_open, R.string.nav_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // syncState sets the toggle icon to match the drawer's current open or closed state.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Skipped on recreation, because the fragment manager restores the shown fragment and the
        // first-start work must not repeat.
        if (savedInstanceState == null) {
            // commitNow in show attaches the pager before the init task gets it.
            FeedPagerFragment feeds = showFeeds(1);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The flag is saved before the task starts, so the seeding and the dialog run once
            // even if the app stops midway.
            if (!prefs.getBoolean("is_first_start_done", false)) {
                prefs.edit().putBoolean("is_first_start_done", true).apply();
                // Seeds the default language's feeds, then the tabs reload.
                new FeedPagerFragment.FeedsInitTask(feeds).execute();
                LegalDocsFragment.newInstance(true).show(getSupportFragmentManager(), "legalDocsFragment");
            }
        }
    }

    public void setToolbarTitles(String title, String subtitle) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setSubtitle(subtitle);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Closes the drawer whatever item was chosen.
        drawerLayout.closeDrawers();
        int id = item.getItemId();
        if (id == R.id.nav_feeds || id == R.id.nav_bookmarks) {
            // Feeds open at position 1 and bookmarks at 2.
            showFeeds(id == R.id.nav_feeds ? 1 : 2);
        } else if (id == R.id.nav_youtube) {
            show(new YoutubeTabsFragment());
        } else if (id == R.id.nav_radio) {
            // No STATION_ID extra is passed, so the player falls back to its default station.
            startActivity(new Intent(this, RadioPlayerActivity.class));
        } else if (id == R.id.nav_feedback) {
            new ContactDeveloperDialog().show(getSupportFragmentManager(), "contactDeveloperDialog");
        }
        // Returning true marks the item as selected.
        return true;
    }

    /** Back while an in-list search is shown clears the search instead of leaving. */
    @Override
    public void onBackPressed() {
        // Reads the is_search flag from the default shared preferences.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_search", false)) {
            AppSettings.setIsSearch(this, false);
            AppSettings.setSearchQuery(this, "");
            // Restores the app name and clears the subtitle.
            setToolbarTitles(getString(R.string.app_name), "");
        } else {
            super.onBackPressed();
        }
    }

    private FeedPagerFragment showFeeds(int position) {
        FeedPagerFragment fragment = new FeedPagerFragment();
        Bundle args = new Bundle();
        // The pager reads "position" from its arguments.
        args.putInt("position", position);
        fragment.setArguments(args);
        // The title is the app name for feeds and the bookmarks label otherwise.
        setToolbarTitles(getString(position == 1 ? R.string.app_name : R.string.nav_drawer_bookmarks), "");
        show(fragment);
        return fragment;
    }

    private void show(Fragment fragment) {
        // commitNow runs the replace at once instead of queueing it, so the fragment is attached
        // when the method returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
    }
}
