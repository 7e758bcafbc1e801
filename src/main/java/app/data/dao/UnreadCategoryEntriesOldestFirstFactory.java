/*
 * Same EntryDao wrapper; unread and category filtering, plus ordering, must be in the query.
 */
package app.data.dao;

import androidx.room.RoomSQLiteQuery;

public class UnreadCategoryEntriesOldestFirstFactory extends EntryQueryFactory {
    public UnreadCategoryEntriesOldestFirstFactory(EntryDao entryDao, RoomSQLiteQuery query) {
        super(entryDao.getEntries(query));
    }
}
