/*
 * Gives YouTube screens the app-wide database and executors held by MyApplication, and exposes a
 * type's stored videos as LiveData. Runnables such as LoadVideosRunnable write through its
 * database field.
 */
package app.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

import app.data.AppDatabase;
import app.data.AppExecutors;
import app.data.model.Video;
import feed.reader.app.MyApplication;

public class YoutubeViewModel extends AndroidViewModel {

    public final AppExecutors executors;
    public final AppDatabase database;

    public YoutubeViewModel(@NonNull Application application) {
        super(application);
        // The cast requires the app's Application subclass to be MyApplication.
        MyApplication app = (MyApplication) application;
        executors = app.getExecutors();
        database = app.getDatabase();
    }

    public LiveData<List<Video>> getVideos(int typeId) {
        // Returns the DAO's LiveData as it is; no query runs here.
        return database.videoDao().getVideos(typeId);
    }
}
