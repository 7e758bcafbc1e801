/*
 * Refresh work for a feed list. doWork reads the source id and the is_category flag set by
 * EntryListViewModel.refresh, then loads either that category's feeds or all feeds. It downloads
 * and parses each one with jsoup's XML parser and inserts the parsed entries, counting the rows
 * the insert reports as new. The count and a refreshed flag are stored in AppSettings under the
 * source id for the list to read. parseEntries maps RSS item and Atom entry elements to Entry
 * rows.
 */
package feed.reader.app.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.data.AppDatabase;
import app.data.AppSettings;
import app.data.entities.Entry;
import app.data.model.Feed;
import feed.reader.app.MyApplication;
import timber.log.Timber;

/**
 * Downloads the RSS or Atom feeds of a list's source (every feed, or one category's feeds) and
 * stores the entries each feed did not hold yet as unread; then marks the source refreshed.
 */
public class FeedSyncWorker extends Worker {
    /**
     * Tried in order: RFC 822 style for RSS pubDate, then ISO 8601 without and with milliseconds
     * for Atom.
     */
    private static final String[] DATE_FORMATS = {"EEE, dd MMM yyyy HH:mm:ss Z", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mm:ss.SSSX"};

    public FeedSyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        AppDatabase database = ((MyApplication) context).getDatabase();
        // The id is 0 when the input lacks one.
        int id = getInputData().getInt("id", 0);
        List<Feed> feeds = getInputData().getBoolean("is_category", false)
                ? database.feedDao().getFeeds(id) : database.feedDao().getFeeds();
        // Counts the newly stored entries over all feeds of this run.
        int added = 0;
        for (Feed feed : feeds) {
            // Each feed has its own try, so one failing feed is logged and skipped while the rest
            // still load.
            try (InputStream in = new URL(feed.url).openStream()) {
                // The null charset lets jsoup detect the encoding, and feed.url resolves relative
                // links.
                Document document = Jsoup.parse(in, null, feed.url, Parser.xmlParser());
                for (long rowId : database.entryDao().insertEntries(parseEntries(feed.id, document))) {
                    // Only positive row ids count; for example, ids 12, -1 and 13 add 2.
                    added += rowId > 0 ? 1 : 0;
                }
            } catch (Exception e) {
                Timber.w(e, "feed %s not stored", feed.url);
            }
        }
        // Written even when every feed failed, in which case it stores 0.
        AppSettings.setCategoryCount(context, id, added);
        AppSettings.setCategoryFlag(context, id, true);
        // Always returns success, so WorkManager does not retry failed feeds.
        return Result.success();
    }

    static List<Entry> parseEntries(int feedId, Document document) {
        List<Entry> entries = new ArrayList<>();
        // The selector matches both RSS item and Atom entry elements, so one loop handles both
        // formats.
        for (Element item : document.select("item, entry")) {
            Entry entry = new Entry();
            entry.feedId = feedId;
            entry.title = text(item, "title");
            Element link = item.selectFirst("link");
            // Atom links carry an href, RSS links hold the address as text, and no link gives "".
            entry.url = link == null ? "" : link.hasAttr("href") ? link.attr("href") : link.text();
            // Takes the first of pubDate, published or updated in document order, or "" if there
            // is none.
            entry.date = text(item, "pubDate, published, updated");
            entry.dateMillis = parseDate(entry.date);
            // This is the text of the description, summary or content element; it is parsed below
            // as HTML to find an image and plain text.
            String html = text(item, "description, summary, content");
            // media|thumbnail is jsoup's syntax for the namespaced media:thumbnail tag.
            Element thumbnail = item.selectFirst("media|thumbnail, media|content[url], enclosure[type^=image]");
            Document body = Jsoup.parse(html);
            Element image = body.selectFirst("img[src]");
            // A thumbnail the feed gives wins over the first image in the body; for example, a
            // media:thumbnail url beats an img src.
            entry.thumbUrl = thumbnail != null ? thumbnail.attr("url") : image != null ? image.attr("src") : "";
            String excerpt = body.text();
            // Example: a 200-character text keeps its first 156 characters plus an ellipsis, 157
            // in all, while a text of up to 156 stays whole.
            entry.excerpt = excerpt.length() > 156 ? excerpt.substring(0, 156) + '\u2026' : excerpt;
            // New entries are always stored unread.
            entry.isUnread = 1;
            entries.add(entry);
        }
        return entries;
    }

    private static String text(Element item, String query) {
        Element element = item.selectFirst(query);
        // Returns "" for a missing element, so entry fields are never null.
        return element == null ? "" : element.text();
    }

    private static long parseDate(String date) {
        for (String format : DATE_FORMATS) {
            try {
                // A new formatter is made each time, as SimpleDateFormat is not thread-safe, and
                // Locale.US keeps English day and month names.
                return new SimpleDateFormat(format, Locale.US).parse(date).getTime();
            } catch (Exception ignored) {
                // try the next format
            }
        }
        // An empty or unparsable date dates the entry to now.
        return System.currentTimeMillis();
    }
}
