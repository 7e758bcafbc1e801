/*
 * A feed row belonging to one category.
 */
package app.data.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "feed")
public class Feed {
    @PrimaryKey(autoGenerate = true)
    public int id;
    /**
     * Holds the Category.id that parseFeeds got back from insertCategory.
     */
    @ColumnInfo(name = "category_id")
    public int categoryId;
    public String title;
    public String url;
}
