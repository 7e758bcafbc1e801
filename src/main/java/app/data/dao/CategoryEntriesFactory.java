/*
 * Pages the rows of the query passed in; nothing here filters by category.
 */
package app.data.dao;

import androidx.room.RoomSQLiteQuery;

public class CategoryEntriesFactory extends EntryQueryFactory {
    public CategoryEntriesFactory(EntryDao entryDao, RoomSQLiteQuery query) {
        super(entryDao.getEntries(query));
    }
}
