/*
 * A category row; parseFeeds inserts one per distinct title.
 */
package app.data.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "category")
public class Category {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String title;
}
