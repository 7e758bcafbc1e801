/*
 * Pages the given query's entries; the search and bookmark rules live in its SQL.
 */
package app.data.dao;

import androidx.room.RoomSQLiteQuery;

public class SearchBookmarkedEntriesFactory extends EntryQueryFactory {
    public SearchBookmarkedEntriesFactory(EntryDao entryDao, RoomSQLiteQuery query) {
        super(entryDao.getEntries(query));
    }
}
