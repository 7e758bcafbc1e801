/*
 * Reads and writes the app's settings as static calls on the default shared preferences. Each
 * write goes through apply(), which updates memory at once and saves to disk in the background.
 * Change listeners hear of every key that gets a new value, and the two keys written with
 * System.nanoTime() exist only to wake them. Per-tab and per-category keys append the numeric id
 * to a fixed prefix. Two parsers turn a language's JSON object into Feed and YoutubeTypeItem rows,
 * and parseFeeds also inserts the categories it finds.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data.model.Category;
import app.data.model.Feed;
import app.data.model.YoutubeTypeItem;

/** The app's settings, kept in the default shared preferences. */
public final class AppSettings {

    /**
     * No instances: every member is static.
     */
    private AppSettings() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The preferences hold listeners weakly, so the caller must keep its own reference for as long
     * as it wants callbacks, and must unregister with that same object.
     */
    public static void registerPrefsListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterPrefsListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs(context).unregisterOnSharedPreferenceChangeListener(listener);
    }

    /** "all_entries" or "unread". */
    public static String getEntryFilter(Context context) {
        // Falls back to all_entries while no filter has been stored.
        return prefs(context).getString("entry_filter", "all_entries");
    }

    public static void setEntryFilter(Context context, String filter) {
        prefs(context).edit().putString("entry_filter", filter).apply();
    }

    /** True lists the oldest entries first. */
    public static boolean isSortByDate(Context context) {
        return prefs(context).getBoolean("sort_by_date", false);
    }

    public static void setIsSearch(Context context, boolean isSearch) {
        prefs(context).edit().putBoolean("is_search", isSearch).apply();
    }

    public static void setSearchQuery(Context context, String query) {
        prefs(context).edit().putString("search_query", query).apply();
    }

    public static String getLayoutType(Context context) {
        // Defaults to layout_type_list while no layout has been stored.
        return prefs(context).getString("layout_type", "layout_type_list");
    }

    public static void setLayoutType(Context context, String layoutType) {
        prefs(context).edit().putString("layout_type", layoutType).apply();
    }

    public static String getFeedLanguageId(Context context) {
        // Returns an empty string until a language id has been stored.
        return prefs(context).getString("feed_language_id", "");
    }

    public static void setFeedLanguageId(Context context, String id) {
        prefs(context).edit().putString("feed_language_id", id).apply();
    }

    /** Tells the lists that their tab was selected again. */
    public static void notifyTabReselected(Context context) {
        // Writes a value that differs on every call, because listeners fire only when a value
        // changes; the time itself means nothing.
        prefs(context).edit().putLong("tab_reselected", System.nanoTime()).apply();
    }

    public static void setFeedsVersion(Context context, int version) {
        prefs(context).edit().putInt("feeds_version", version).apply();
    }

    public static void setCategoryFlag(Context context, int categoryId, boolean refreshed) {
        // One key per category, made by appending the id: category 3 uses is_category_refreshed_3,
        // and setCategoryCount follows the same scheme.
        prefs(context).edit().putBoolean("is_category_refreshed_" + categoryId, refreshed).apply();
    }

    public static void setCategoryCount(Context context, int categoryId, int count) {
        prefs(context).edit().putInt("category_count_" + categoryId, count).apply();
    }

    /** Stores the language's categories and returns its feeds, each with its category's id. */
    public static List<Feed> parseFeeds(AppDatabase database, JSONObject language) throws JSONException {
        JSONArray array = language.getJSONArray("feeds");
        Map<String, Integer> categoryIds = new HashMap<>();
        List<Feed> feeds = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            String categoryTitle = item.getString("category");
            if (!categoryIds.containsKey(categoryTitle)) {
                Category category = new Category();
                category.title = categoryTitle;
                // The long row id from the insert is narrowed to int to match Category.id.
                categoryIds.put(categoryTitle, (int) database.feedDao().insertCategory(category));
            }
            Feed feed = new Feed();
            feed.categoryId = categoryIds.get(categoryTitle);
            feed.title = item.getString("title");
            feed.url = item.getString("url");
            feeds.add(feed);
        }
        return feeds;
    }

    /** The language's YouTube tabs, numbered from 1 in their order. */
    public static List<YoutubeTypeItem> parseYoutubeTypeItems(JSONObject language) throws JSONException {
        JSONArray array = language.getJSONArray("youtube");
        List<YoutubeTypeItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            YoutubeTypeItem item = new YoutubeTypeItem();
            // Numbering follows array order: the third element becomes typeId 3, so a later insert
            // with REPLACE overwrites the tab at the same position.
            item.typeId = i + 1;
            item.title = json.getString("title");
            item.uniqueId = json.getString("unique_id");
            // Read as a number; a non-numeric value throws JSONException.
            item.isChannel = json.getInt("is_channel");
            items.add(item);
        }
        return items;
    }

    public static void setYoutubeTypesUpdated(Context context, boolean updated) {
        prefs(context).edit().putBoolean("is_youtube_types_updated", updated).apply();
    }

    public static boolean isPolicyAccepted(Context context) {
        return prefs(context).getBoolean("policy_accepted", false);
    }

    public static void setPolicyAccepted(Context context, boolean accepted) {
        prefs(context).edit().putBoolean("policy_accepted", accepted).apply();
    }

    /** Index into pref_youtube_player_modes_entries. */
    public static String getYoutubePlayerMode(Context context) {
        // Defaults to 0, the mode that VideoListAdapter tries in the YouTube app first.
        return prefs(context).getString("youtube_player_mode", "0");
    }

    public static void setYoutubePlayerMode(Context context, String mode) {
        prefs(context).edit().putString("youtube_player_mode", mode).apply();
    }

    /** Tells the YouTube tabs to reload the stored types. */
    public static void refreshYoutubeTypes(Context context) {
        // As with notifyTabReselected, only the change of value matters.
        prefs(context).edit().putLong("refresh_youtube_types", System.nanoTime()).apply();
    }

    public static String getPageToken(Context context, int typeId) {
        // The id is appended without a separator, so typeId 12 reads page_token12. Returns an
        // empty string when no token is stored.
        return prefs(context).getString("page_token" + typeId, "");
    }

    /** A null token removes the stored one. */
    public static void setPageToken(Context context, int typeId, String token) {
        prefs(context).edit().putString("page_token" + typeId, token).apply();
    }

    public static void saveScrolledPosition(Context context, int typeId, int position) {
        prefs(context).edit().putInt("scrolled_position" + typeId, position).apply();
    }

    public static boolean isRadioPlayback(Context context) {
        return prefs(context).getBoolean("playback", false);
    }

    public static int getPlayingStationId(Context context) {
        // Defaults to -1 while no station id has been stored.
        return prefs(context).getInt("playing_station_id", -1);
    }

    public static void setRadioPlayback(Context context, boolean playback, int playingStationId) {
        // Both values go in one edit, so readers never see the flag and the station id out of
        // step.
        prefs(context).edit().putBoolean("playback", playback).putInt("playing_station_id", playingStationId).apply();
    }
}
