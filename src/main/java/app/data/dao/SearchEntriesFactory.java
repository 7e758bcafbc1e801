/*
 * Wraps EntryDao.getEntries, so it reloads whenever the entries table changes.
 */
package app.data.dao;

import androidx.room.RoomSQLiteQuery;

public class SearchEntriesFactory extends EntryQueryFactory {
    public SearchEntriesFactory(EntryDao entryDao, RoomSQLiteQuery query) {
        super(entryDao.getEntries(query));
    }
}
