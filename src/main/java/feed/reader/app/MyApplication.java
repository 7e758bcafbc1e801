/*
 * Creates the app-wide singletons when the process starts: logging, the Picasso instance, the Room
 * database in feeds.db, the entry repository on top of it, and the executors. View models and
 * workers cast the application context to this class to reach them, so the getters return null
 * only before onCreate has run.
 */
package feed.reader.app;

import android.app.Application;

import androidx.room.Room;
import androidx.work.Configuration;

import com.squareup.picasso.Picasso;

import app.data.AppDatabase;
import app.data.AppExecutors;
import app.data.EntryRepository;
import timber.log.Timber;

/** Builds the database, the repository and the shared executors; WorkManager starts on demand. */
public class MyApplication extends Application implements Configuration.Provider {
    private AppDatabase database;
    private EntryRepository repository;
    private AppExecutors executors;

    @Override
    public void onCreate() {
        super.onCreate();
        // Plants the debug tree only once, so log lines are not written twice.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        // Picasso.get elsewhere then returns this instance; setting it a second time throws.
        Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        database = Room.databaseBuilder(this, AppDatabase.class, "feeds.db").build();
        repository = new EntryRepository(database);
        executors = new AppExecutors();
    }

    public AppDatabase getDatabase() {
        return database;
    }

    public EntryRepository getRepository() {
        return repository;
    }

    public AppExecutors getExecutors() {
        return executors;
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        // Uses the default settings; WorkManager calls this when it is first used rather than at
        // startup.
        return new Configuration.Builder().build();
    }
}
