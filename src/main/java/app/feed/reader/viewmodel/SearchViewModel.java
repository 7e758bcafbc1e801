/*
 * Holds what the search screen needs: the repository and executors from MyApplication, a
 * WorkManager, and a MediatorLiveData of paged entries for the screen to observe. The application
 * object must be a MyApplication, or the constructor's casts throw.
 */
package app.feed.reader.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.paging.PagedList;
import androidx.work.WorkManager;

import app.data.AppExecutors;
import app.data.EntryRepository;
import app.data.entities.Entry;
import feed.reader.app.MyApplication;

public class SearchViewModel extends AndroidViewModel {
    public final EntryRepository repository;
    public final AppExecutors executors;
    public final MediatorLiveData<PagedList<Entry>> searchResults = new MediatorLiveData<>();
    public final WorkManager workManager;

    public SearchViewModel(@NonNull Application application) {
        super(application);
        repository = ((MyApplication) application).getRepository();
        executors = ((MyApplication) application).getExecutors();
        workManager = WorkManager.getInstance(application);
    }

    /** Empties the stored results of the last search. */
    public void clearSearch() {
        // Runs on the io pool because Room refuses queries on the main thread; observers of
        // getResults then see an empty list.
        executors.ioExecutor.execute(() -> repository.database.entrySearchDao().clear());
    }
}
