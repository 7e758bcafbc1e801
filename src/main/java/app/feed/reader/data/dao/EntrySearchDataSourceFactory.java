/*
 * Pages search results through EntrySearchDao.getResults, so its list reloads when entry_search
 * changes rather than entries.
 */
package app.feed.reader.data.dao;

import androidx.room.RoomSQLiteQuery;

import app.data.dao.EntryQueryFactory;

public class EntrySearchDataSourceFactory extends EntryQueryFactory {
    public EntrySearchDataSourceFactory(EntrySearchDao searchDao, RoomSQLiteQuery query) {
        super(searchDao.getResults(query));
    }
}
