/*
 * Room access to the category and feed tables; all calls run synchronously.
 */
package app.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import app.data.model.Category;
import app.data.model.Feed;

@Dao
public interface FeedDao {
    @Insert
    void insertFeeds(List<Feed> feeds);

    @Insert
    long insertCategory(Category category);

    @Query("SELECT * FROM category ORDER BY id")
    List<Category> getCategories();

    @Query("SELECT * FROM feed")
    List<Feed> getFeeds();

    @Query("SELECT * FROM feed WHERE category_id = :categoryId")
    List<Feed> getFeeds(int categoryId);

    /**
     * Feed rows are not deleted with their category; call clearFeeds as well.
     */
    @Query("DELETE FROM category")
    void clearCategories();

    @Query("DELETE FROM feed")
    void clearFeeds();
}
