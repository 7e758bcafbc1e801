/*
 * Differs from its siblings only in name; the passed query sets the order and filter.
 */
package app.data.dao;

import androidx.room.RoomSQLiteQuery;

public class UnreadEntriesOldestFirstFactory extends EntryQueryFactory {
    public UnreadEntriesOldestFirstFactory(EntryDao entryDao, RoomSQLiteQuery query) {
        super(entryDao.getEntries(query));
    }
}
