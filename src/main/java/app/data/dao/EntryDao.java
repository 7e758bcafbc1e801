/*
 * Room access to the entries table: paged raw queries, a bulk insert that skips duplicates, and a
 * full delete. With IGNORE, the returned list holds -1 for each entry the unique feed_id and url
 * index skipped.
 */
package app.data.dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.List;

import app.data.entities.Entry;

@Dao
public interface EntryDao {
    /** Pages the rows of one of the entry list's queries; reloads when entries change. */
    @RawQuery(observedEntities = Entry.class)
    DataSource.Factory<Integer, Entry> getEntries(SupportSQLiteQuery query);

    /** Entries a feed already holds (same feed and url) are skipped. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    List<Long> insertEntries(List<Entry> entries);

    /**
     * Every getEntries factory observes entries, so their lists reload empty after this runs.
     */
    @Query("DELETE FROM entries")
    void clearEntries();
}
