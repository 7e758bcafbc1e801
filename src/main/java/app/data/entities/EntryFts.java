/*
 * Room keeps this external-content FTS4 table in step with entries through generated triggers.
 */
package app.data.entities;

import androidx.room.Entity;
import androidx.room.Fts4;

/** Full-text index over the entries' title and excerpt; its docid is entries.id. */
@Fts4(contentEntity = Entry.class)
@Entity(tableName = "entries_fts")
public class EntryFts {
    public String title;
    public String excerpt;
}
