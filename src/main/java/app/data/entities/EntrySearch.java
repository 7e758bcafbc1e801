package app.data.entities;

import androidx.room.Entity;

/** The search screen's results: copies of the matching entries. */
@Entity(tableName = "entry_search")
public class EntrySearch extends Entry {
}
