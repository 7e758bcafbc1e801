/*
 * Shows a single radio station and keeps its play state. onCreate reads the bundled station list
 * from an asset and picks the station whose id matches the hosting activity's STATION_ID extra. It
 * also loads the stored playback flag and playing station id from AppSettings. onCreateView then
 * binds the name, the optional image and the button. The button's listener gets the fragment
 * itself and works through the public fields, updatePlaybackViews and savePlaybackState, so those
 * are the state they share.
 */
package app.ui.entrylist;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.africanmusicapp.songs.R;
import com.squareup.picasso.Picasso;

import org.y20k.transistor.RadioPlayerService;

import java.util.List;

import app.data.AppSettings;
import app.utils.ThemeUtils;
import radio.player.model.Station;
import timber.log.Timber;

/** Shows one station (STATION_ID of the host intent, default the first) with a play/stop button. */
public class RadioPlayerFragment extends Fragment {
    /**
     * True while playback is on; it chooses the button label and whether savePlaybackState records
     * this station as playing.
     */
    public boolean playback;
    /**
     * playingStationId is -1 when nothing plays, as savePlaybackState writes it.
     */
    public int stationId, playingStationId;
    public RadioPlayerService playerService = new RadioPlayerService();
    public Station station;
    private Button playerButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = requireActivity();
        try {
            List<Station> stations = Station.parse(ThemeUtils.readAssetFile(context, "stations.json"));
            // The extra reads -1 when the intent has none, so the first station stays chosen
            // unless some station has that id.
            int id = requireActivity().getIntent().getIntExtra("STATION_ID", -1);
            station = stations.get(0);
            // Every match overwrites the choice, so with duplicate ids the last one in the file
            // wins.
            for (Station s : stations) {
                if (s.id == id) {
                    station = s;
                }
            }
            stationId = station.id;
        } catch (Exception e) {
            Timber.e(e, "cannot read stations");
        }
        playback = AppSettings.isRadioPlayback(context);
        playingStationId = AppSettings.getPlayingStationId(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radio_player, container, false);
        ((TextView) view.findViewById(R.id.station_name)).setText(station.name);
        // The image is loaded only for a non-empty URL; otherwise the view keeps what the layout
        // sets.
        if (!TextUtils.isEmpty(station.imageUrl)) {
            Picasso.get().load(station.imageUrl).into((ImageView) view.findViewById(R.id.station_image));
        }
        playerButton = view.findViewById(R.id.player_button);
        playerButton.setOnClickListener(new PlayButtonListener(this));
        // Sets the label from the playback state read in onCreate.
        updatePlaybackViews(getActivity());
        return view;
    }

    public void updatePlaybackViews(Context context) {
        // The label reads stop while playing and play otherwise.
        playerButton.setText(context.getString(playback ? R.string.radio_stop : R.string.radio_play));
    }

    public void savePlaybackState(Context context) {
        // Example: with playback on and stationId 3 it stores 3; with playback off it stores -1
        // whatever the station.
        playingStationId = playback ? stationId : -1;
        AppSettings.setRadioPlayback(context, playback, playingStationId);
    }
}
