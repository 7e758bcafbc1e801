/*
 * Each create() call asks the wrapped Room factory for a fresh DataSource. After an invalidation,
 * the list therefore pages the same query again.
 */
package app.data.dao;

import androidx.paging.DataSource;

import app.data.entities.Entry;

/** The paged rows of one entry query; Room's DAO maps them. */
public class EntryQueryFactory extends DataSource.Factory<Integer, Entry> {
    private final DataSource.Factory<Integer, Entry> rows;

    public EntryQueryFactory(DataSource.Factory<Integer, Entry> rows) {
        this.rows = rows;
    }

    @Override
    public DataSource<Integer, Entry> create() {
        return rows.create();
    }
}
