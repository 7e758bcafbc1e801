/*
 * As in AllEntriesFactory, the order comes only from the query passed in.
 */
package app.data.dao;

import androidx.room.RoomSQLiteQuery;

public class AllEntriesOldestFirstFactory extends EntryQueryFactory {
    public AllEntriesOldestFirstFactory(EntryDao entryDao, RoomSQLiteQuery query) {
        super(entryDao.getEntries(query));
    }
}
