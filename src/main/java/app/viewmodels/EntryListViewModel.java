/*
 * Holds what an entry list screen needs across configuration changes: the shared repository and
 * executors, the LiveData the list observes, and WorkManager. entryListLiveData stays the same
 * object the view observes, while entrySource, the paged source it forwards, is swapped, so
 * observers need not subscribe again. refresh hands feed downloading to FeedSyncWorker as
 * background work.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.paging.PagedList;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.data.AppExecutors;
import app.data.EntryRepository;
import app.data.entities.Entry;
import feed.reader.app.MyApplication;
import feed.reader.app.service.FeedSyncWorker;

public class EntryListViewModel extends AndroidViewModel {
    public final EntryRepository repository;
    public final AppExecutors executors;
    /**
     * Created once per view model and never replaced, so the view can observe it once.
     */
    public final MediatorLiveData<PagedList<Entry>> entryListLiveData = new MediatorLiveData<>();
    /** The paged source entryListLiveData forwards now; a list view built again replaces it. */
    public LiveData<PagedList<Entry>> entrySource;
    public final WorkManager workManager;

    public EntryListViewModel(@NonNull Application application) {
        super(application);
        repository = ((MyApplication) application).getRepository();
        executors = ((MyApplication) application).getExecutors();
        // If WorkManager starts here on demand, the application, as a Configuration.Provider,
        // supplies its configuration.
        workManager = WorkManager.getInstance(application);
    }

    /** Fetches the feeds of the list's source: every feed, or the category's feeds. */
    public void refresh(int sourceId, boolean isCategory) {
        // The keys match what FeedSyncWorker reads: "id" and "is_category".
        Data input = new Data.Builder().putInt("id", sourceId).putBoolean("is_category", isCategory).build();
        // The tag carries the source id, so refreshes of one source can be told apart from
        // another's; for example, source 5 gets tag_feed_refresh_work5.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FeedSyncWorker.class)
                .setInputData(input).addTag("tag_feed_refresh_work" + sourceId).build();
        // enqueue is not unique, so a second refresh while one runs adds another request.
        workManager.enqueue(request);
    }
}
