/*
 * Identical wrapper over EntryDao.getEntries; ordering and filtering live entirely in the query.
 */
package app.data.dao;

import androidx.room.RoomSQLiteQuery;

public class CategoryEntriesOldestFirstFactory extends EntryQueryFactory {
    public CategoryEntriesOldestFirstFactory(EntryDao entryDao, RoomSQLiteQuery query) {
        super(entryDao.getEntries(query));
    }
}
