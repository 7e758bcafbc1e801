/*
 * Wraps AppDatabase for clearing categories, feeds and entries, and for running a raw mark-as-read
 * statement. Every call does database work on the calling thread, so run these from a background
 * executor.
 */
package app.data;

import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

import app.data.model.Category;

public class EntryRepository {
    public final AppDatabase database;

    public EntryRepository(AppDatabase database) {
        this.database = database;
    }

    public List<Category> getCategories() {
        return database.feedDao().getCategories();
    }

    public void clearCategories() {
        database.feedDao().clearCategories();
    }

    public void clearFeeds() {
        database.feedDao().clearFeeds();
    }

    public void clearEntries() {
        database.entryDao().clearEntries();
    }

    /** Runs a mark-as-read UPDATE in one transaction; the lists watching entries then reload. */
    public void markAllRead(SimpleSQLiteQuery query) {
        database.runInTransaction(() -> {
            // Compiled by hand rather than through a DAO, so any SQL text works. It must be an
            // UPDATE or DELETE, since executeUpdateDelete runs it.
            SupportSQLiteStatement statement = database.compileStatement(query.getSql());
            query.bindTo(statement);
            statement.executeUpdateDelete();
        });
    }
}
