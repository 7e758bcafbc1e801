/*
 * Stores fetched videos per YouTube tab and serves them as LiveData.
 */
package app.data.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import app.data.model.Video;

@Dao
public interface VideoDao {
    /**
     * Skips a video the same tab already holds, per the unique type_id and video_id index.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertVideos(List<Video> videos);

    /**
     * Emits again whenever the videos table changes; id order keeps insertion order.
     */
    @Query("SELECT * FROM videos WHERE type_id = :typeId ORDER BY id")
    LiveData<List<Video>> getVideos(int typeId);

    @Query("DELETE FROM videos WHERE type_id = :typeId")
    void deleteVideos(int typeId);
}
