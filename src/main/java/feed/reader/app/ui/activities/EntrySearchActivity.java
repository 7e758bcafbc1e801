/*
 * Hosts EntrySearchFragment full screen as the content view.
 */
package feed.reader.app.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.entrylist.EntrySearchFragment;

/** The entry search screen. */
public class EntrySearchActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment, so it is added only on a fresh
        // start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new EntrySearchFragment()).commit();
        }
    }
}
