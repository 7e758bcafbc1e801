/*
 * A Room row of the entries table; EntryFts indexes its title and excerpt, and EntrySearch copies
 * its columns.
 */
package app.data.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/** One stored feed item; a feed keeps each url once. */
@Entity(tableName = "entries", indices = {@Index(value = {"feed_id", "url"}, unique = true)})
public class Entry {
    @PrimaryKey(autoGenerate = true)
    public int id;
    @ColumnInfo(name = "feed_id")
    public int feedId;
    public String title;
    public String date;
    // Numeric time, kept beside the display text held in date.
    @ColumnInfo(name = "date_millis")
    public long dateMillis;
    public String url;
    @ColumnInfo(name = "thumb_url")
    public String thumbUrl;
    public String excerpt;
    @ColumnInfo(name = "is_unread")
    public int isUnread;
    @ColumnInfo(name = "is_recent_read")
    public int isRecentRead;
    @ColumnInfo(name = "is_bookmarked")
    public int isBookmarked;
}
