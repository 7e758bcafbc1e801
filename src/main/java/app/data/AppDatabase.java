/*
 * Declares the Room database over the seven entity tables at schema version 1, without exporting
 * the schema. Room generates the body of each abstract DAO getter.
 */
package app.data;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import java.util.List;

import app.data.dao.EntryDao;
import app.data.dao.FeedDao;
import app.data.dao.VideoDao;
import app.data.dao.YoutubeTypeItemDao;
import app.data.entities.Entry;
import app.data.entities.EntryFts;
import app.data.entities.EntrySearch;
import app.data.model.Category;
import app.data.model.Feed;
import app.data.model.Video;
import app.data.model.YoutubeTypeItem;
import app.feed.reader.data.dao.EntrySearchDao;

@Database(entities = {Entry.class, EntryFts.class, EntrySearch.class, Feed.class, Category.class,
        YoutubeTypeItem.class, Video.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract EntryDao entryDao();

    public abstract EntrySearchDao entrySearchDao();

    public abstract FeedDao feedDao();

    public abstract YoutubeTypeItemDao youtubeTypeItemDao();

    public abstract VideoDao videoDao();

    // Reads the YouTube tabs at once on the calling thread, ordered by type_id, so call it from a
    // background thread such as AppExecutors.ioExecutor.
    public List<YoutubeTypeItem> getYoutubeTypes() {
        return youtubeTypeItemDao().getAll();
    }
}
