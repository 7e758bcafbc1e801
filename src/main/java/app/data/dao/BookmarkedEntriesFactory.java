/*
 * Wraps EntryDao.getEntries for the given query; the query alone picks the rows.
 */
package app.data.dao;

import androidx.room.RoomSQLiteQuery;

public class BookmarkedEntriesFactory extends EntryQueryFactory {
    public BookmarkedEntriesFactory(EntryDao entryDao, RoomSQLiteQuery query) {
        super(entryDao.getEntries(query));
    }
}
