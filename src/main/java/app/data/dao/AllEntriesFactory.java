/*
 * Pages entries for whatever query it is given, through EntryDao.getEntries.
 */
package app.data.dao;

import androidx.room.RoomSQLiteQuery;

public class AllEntriesFactory extends EntryQueryFactory {
    public AllEntriesFactory(EntryDao entryDao, RoomSQLiteQuery query) {
        super(entryDao.getEntries(query));
    }
}
