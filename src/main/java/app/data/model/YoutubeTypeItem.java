/*
 * A YouTube tab row.
 */
package app.data.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A YouTube tab: a channel (isChannel 1) or a playlist (0). */
@Entity(tableName = "youtube_type")
public class YoutubeTypeItem {
    @PrimaryKey
    @ColumnInfo(name = "type_id")
    public int typeId;
    @ColumnInfo(name = "unique_id")
    public String uniqueId;
    @ColumnInfo(name = "is_channel")
    public int isChannel;
    public String title;
}
