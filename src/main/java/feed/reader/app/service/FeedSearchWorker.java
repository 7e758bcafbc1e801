/*
 * Background search over the stored entries, run as WorkManager work with a search_query input.
 * doWork empties the results table first so that each search shows only its own matches. It then
 * lets the DAO insert the matching entries.
 */
package feed.reader.app.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.feed.reader.data.dao.EntrySearchDao;
import feed.reader.app.MyApplication;
import timber.log.Timber;

/** Fills entry_search with the stored entries whose full-text row matches search_query. */
public class FeedSearchWorker extends Worker {

    public FeedSearchWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        EntrySearchDao searchDao = ((MyApplication) getApplicationContext()).getDatabase().entrySearchDao();
        try {
            searchDao.clear();
            // A missing input gives a null query, which is passed to the DAO as it is.
            searchDao.insertMatches(getInputData().getString("search_query"));
            return Result.success();
        } catch (Exception e) {
            Timber.w(e, "search failed");
            // Any failure, in clearing or in inserting, ends the work as failed without a retry,
            // and the table may then be empty.
            return Result.failure();
        }
    }
}
