/*
 * Thin wrapper over EntryDao.getEntries; the query passed in selects and orders the rows.
 */
package app.data.dao;

import androidx.room.RoomSQLiteQuery;

public class UnreadEntriesFactory extends EntryQueryFactory {
    public UnreadEntriesFactory(EntryDao entryDao, RoomSQLiteQuery query) {
        super(entryDao.getEntries(query));
    }
}
