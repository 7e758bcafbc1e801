/*
 * Holds the radio stations read from the bundled station list. The static parse reads the
 * top-level "stations" array and builds one Station per element, keeping the array's order. The
 * id, name and stream URI are required, so a missing one fails the whole parse. The image URL may
 * be left out.
 */
package radio.player.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A radio station from assets/stations.json. */
public class Station {
    public int id;
    public String name, imageUrl, streamUri;

    /**
     * getInt and getString throw JSONException on a missing or mistyped key, so one bad element
     * fails the whole list and returns no stations at all; optString does not throw.
     */
    public static List<Station> parse(String json) throws JSONException {
        JSONArray array = new JSONObject(json).getJSONArray("stations");
        List<Station> stations = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Station station = new Station();
            station.id = o.getInt("id");
            station.name = o.getString("name");
            station.imageUrl = o.optString("image_url");
            station.streamUri = o.getString("stream_uri");
            stations.add(station);
        }
        return stations;
    }
}
