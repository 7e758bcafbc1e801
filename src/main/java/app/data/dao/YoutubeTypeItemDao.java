/*
 * Stores the YouTube tabs, keyed by type_id.
 */
package app.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import app.data.model.YoutubeTypeItem;

@Dao
public interface YoutubeTypeItemDao {
    /**
     * REPLACE on the type_id key overwrites any tab given the same number.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertYoutubeTypeItems(List<YoutubeTypeItem> items);

    /**
     * Synchronous read in tab order; AppDatabase.getYoutubeTypes calls it.
     */
    @Query("SELECT * FROM youtube_type ORDER BY type_id")
    List<YoutubeTypeItem> getAll();

    @Query("SELECT * FROM youtube_type WHERE type_id = :typeId")
    YoutubeTypeItem get(int typeId);

    @Query("DELETE FROM youtube_type")
    void deleteAll();
}
