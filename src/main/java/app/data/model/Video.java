/*
 * A stored video of one YouTube tab.
 */
package app.data.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * Unique per tab: the same video can be stored under two tabs, but only once in each.
 */
@Entity(tableName = "videos", indices = {@Index(value = {"type_id", "video_id"}, unique = true)})
public class Video {
    @PrimaryKey(autoGenerate = true)
    public int id;
    // The YoutubeTypeItem.typeId of the tab it belongs to.
    @ColumnInfo(name = "type_id")
    public int typeId;
    @ColumnInfo(name = "video_id")
    public String videoId;
    public String title;
    @ColumnInfo(name = "thumbnail_url")
    public String thumbnailUrl;
}
