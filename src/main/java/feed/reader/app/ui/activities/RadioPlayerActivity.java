/*
 * Wraps RadioPlayerFragment as the whole screen; the fragment reads the STATION_ID extra from this
 * activity's intent.
 */
package feed.reader.app.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.africanmusicapp.songs.R;

import app.ui.entrylist.RadioPlayerFragment;

/** Hosts the radio player for the station in the STATION_ID extra. */
public class RadioPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_name);
        // Added only on a fresh start, because after recreation the fragment manager restores it
        // and adding it again would stack two players.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new RadioPlayerFragment())
                    .commit();
        }
    }
}
