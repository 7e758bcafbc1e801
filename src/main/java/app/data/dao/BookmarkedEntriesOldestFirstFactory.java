/*
 * Same wrapper as BookmarkedEntriesFactory; any oldest-first order must be in the query.
 */
package app.data.dao;

import androidx.room.RoomSQLiteQuery;

public class BookmarkedEntriesOldestFirstFactory extends EntryQueryFactory {
    public BookmarkedEntriesOldestFirstFactory(EntryDao entryDao, RoomSQLiteQuery query) {
        super(entryDao.getEntries(query));
    }
}
