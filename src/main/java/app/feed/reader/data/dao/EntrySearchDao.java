/*
 * Keeps a table of search results: insertMatches fills entry_search from a full-text match,
 * getResults pages it, and clear empties it. Call clear before insertMatches, because copied rows
 * keep entries.id as their primary key, and a second copy of the same entry breaks the plain
 * INSERT.
 */
package app.feed.reader.data.dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import app.data.entities.Entry;
import app.data.entities.EntrySearch;

@Dao
public interface EntrySearchDao {
    /**
     * Observes entry_search, so inserting or clearing results reloads the paged list.
     */
    @RawQuery(observedEntities = EntrySearch.class)
    DataSource.Factory<Integer, Entry> getResults(SupportSQLiteQuery query);

    /** Copies the entries whose full-text row matches the query into entry_search. */
    @Query("INSERT INTO entry_search (id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked) SELECT entries.id, entries.feed_id, entries.title, entries.date, entries.date_millis, entries.url, entries.thumb_url, entries.excerpt, entries.is_unread, entries.is_recent_read, entries.is_bookmarked FROM entries JOIN entries_fts ON (entries.id = entries_fts.docid) WHERE entries_fts MATCH :query")
    void insertMatches(String query);

    @Query("DELETE FROM entry_search")
    void clear();
}
