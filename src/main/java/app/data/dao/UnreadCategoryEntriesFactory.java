/*
 * Pages the query's rows and reloads when entries change, like the other EntryDao wrappers.
 */
package app.data.dao;

import androidx.room.RoomSQLiteQuery;

public class UnreadCategoryEntriesFactory extends EntryQueryFactory {
    public UnreadCategoryEntriesFactory(EntryDao entryDao, RoomSQLiteQuery query) {
        super(entryDao.getEntries(query));
    }
}
