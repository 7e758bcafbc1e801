/*
 * Drives the radio from the drawer. The drawer item starts the player screen, which is built by
 * hand from the recorded intent. Play sends a PLAY service intent with the first station's stream
 * URI, switches the button to its stop label and posts notification 101, whose content intent
 * stacks MainActivity under the player. The service is then created and given the PLAY and STOP
 * intents by hand. After the STOP command, notification 101 must be gone.
 */
package feed.reader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.africanmusicapp.songs.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.y20k.transistor.RadioPlayerService;

import feed.reader.app.ui.activities.MainActivity;
import feed.reader.app.ui.activities.RadioPlayerActivity;

/** The radio from the drawer: play starts the service on the first station's stream and posts the notification; stop ends both. */
public class RadioTest extends AppTestBase {

    @Test
    public void playThenStopFirstStation() throws Exception {
        launch();
        nav(R.id.nav_radio);
        Intent started = nextStartedActivity();
        assertEquals(RadioPlayerActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the intent, so the player activity is built and set up from it
        // directly.
        RadioPlayerActivity radio = Robolectric.buildActivity(RadioPlayerActivity.class, started).setup().get();
        Button button = radio.findViewById(R.id.player_button);

        button.performClick();
        // The start is only recorded, so the service itself is not running yet.
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals("org.y20k.transistor.action.PLAY", play.getAction());
        // The expected URI is the first station's stream from the bundled station list.
        String stream = "http://127.0.0.1:8000/stream1.mp3";
        assertEquals(stream, play.getStringExtra("STREAM_URI"));
        assertEquals(radio.getString(R.string.radio_stop), button.getText());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(101);
        assertEquals("Afro Beats Radio", shadowOf(notification).getContentTitle());
        // the notification opens the player above its parent
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(RadioPlayerActivity.class.getName(), stack[1].getComponent().getClassName());

        // Registers the stream with ShadowMediaPlayer (duration 1000 ms, no preparation delay), so
        // the service's player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ServiceController<RadioPlayerService> service = Robolectric.buildService(RadioPlayerService.class, play).create();
        // Delivers the PLAY intent with start id 1; the STOP intent follows as start id 2.
        service.startCommand(0, 1);

        button.performClick();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("org.y20k.transistor.action.STOP", stop.getAction());
        assertEquals(radio.getString(R.string.radio_play), button.getText());
        service.withIntent(stop).startCommand(0, 2);
        // After STOP is handled, notification 101 has been cancelled.
        assertNull(shadowOf(notifications).getNotification(101));
    }
}
