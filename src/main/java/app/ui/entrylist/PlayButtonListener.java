/*
 * Toggles radio playback when the play button of a RadioPlayerFragment is tapped. If that
 * fragment's station is the one already playing, it clears the playback flag and sends a STOP
 * intent to RadioPlayerService. Otherwise it sets the flag, sends PLAY with the station's stream
 * URI, and posts notification 101, whose tap opens RadioPlayerActivity and whose dismissal sends
 * STOP. In both cases the fragment's views are refreshed first and its playback state is saved
 * last.
 */
package app.ui.entrylist;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.africanmusicapp.songs.R;
import com.squareup.picasso.Picasso;

import feed.reader.app.ui.activities.RadioPlayerActivity;

import org.y20k.transistor.RadioPlayerService;

import app.utils.ThemeUtils;
import radio.player.model.Station;
import timber.log.Timber;

public final class PlayButtonListener implements View.OnClickListener {
    /**
     * All state read and written here lives on this fragment: playback, stationId,
     * playingStationId, station and playerService.
     */
    public final RadioPlayerFragment player;

    public PlayButtonListener(RadioPlayerFragment player) {
        this.player = player;
    }

    /** Listener for play station button */
    @Override
    public final void onClick(View v) {

        // Playback stops only when something is playing and this page's station is the playing
        // one. If another station is playing, control falls through and starts this one.
        if (player.playback && player.stationId == player.playingStationId) {

            // hide player, stop service
            player.playback = false;
            player.updatePlaybackViews(player.getActivity());
            Context context = player.getActivity();
            Timber.i("startActionStop() stopping playback service");
            Intent intent_stop = new Intent(context, RadioPlayerService.class);
            // This is the same STOP action the notification's delete intent sends below.
            intent_stop.setAction("org.y20k.transistor.action.STOP");
            context.startService(intent_stop);

        } else {

            // play station: update views
            player.playback = true;
            player.updatePlaybackViews(player.getActivity());

            // start the playback service
            RadioPlayerService playerService = player.playerService;
            Context context = player.getActivity();
            int stationID = player.stationId;
            Station station = player.station;
            Timber.i("starting playback service: %s", playerService.streamUri);
            playerService.streamUri = station.streamUri;
            Intent intent_play = new Intent(context, RadioPlayerService.class);
            intent_play.setAction("org.y20k.transistor.action.PLAY");
            intent_play.putExtra("STREAM_URI", playerService.streamUri);
            context.startService(intent_play);

            // (re)create player notification

            // initialise notification
            String notification_CHANNEL_ID = "new_posts_channel";

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // create notification channel for notifications (required for android 8 and above)
            if (ThemeUtils.supportsNotificationChannels()) {
                CharSequence notification_channel_name = context.getString(R.string.notification_channel_radio);
                NotificationChannel notificationChannel = new NotificationChannel(notification_CHANNEL_ID, notification_channel_name, importance);
                // set lockscreen visibility
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            String stationName = station.name;
            String stationImageUri = station.imageUrl;
            String stationSlogan = context.getString(R.string.notification_swipe_to_stop);
            // The accent colour is a fixed app colour, not one taken from the station image.
            int stationImageColor = ContextCompat.getColor(context, R.color.app_primary_material_red);

            // construct the Radio Player Activity intent
            Intent intent_radio_player_activity = new Intent(context, RadioPlayerActivity.class);
            intent_radio_player_activity.setAction("org.y20k.transistor.action.SHOW_PLAYER");
            intent_radio_player_activity.putExtra("STATION_ID", stationID);

            // construct the Radio Player Service stop intent
            Intent intent_stop = new Intent(context, RadioPlayerService.class);
            intent_stop.setAction("org.y20k.transistor.action.STOP");

            // build the back stack: the parent activities first, then the Radio Player Activity.
            // Only the root intent gets the task flags, so opening from the notification replaces
            // any existing task with the rebuilt back stack above home.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntentWithParentStack(intent_radio_player_activity);

            // construct a pending intent for the Radio Player Activity
            PendingIntent pendingIntent_showPlayerActivity = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // construct a pending intent for the Radio Player Service
            PendingIntent pendingIntent_deleteNotification = PendingIntent.getService(context, 0, intent_stop, PendingIntent.FLAG_IMMUTABLE);

            // create notification builder
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notification_CHANNEL_ID);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setSmallIcon(R.drawable.ic_notification_radio);
            builder.setContentTitle(stationName);
            builder.setContentText(stationSlogan);
            builder.setColor(stationImageColor);
            // Shows the time elapsed since the notification was posted.
            builder.setUsesChronometer(true);
            builder.setContentIntent(pendingIntent_showPlayerActivity);
            builder.setDeleteIntent(pendingIntent_deleteNotification);

            // construct custom view
            RemoteViews notificationViewLayout = new RemoteViews(context.getPackageName(), R.layout.notification_radio);
            // The tower drawable stays in place until the station image loads, or for good if
            // loading fails.
            notificationViewLayout.setImageViewResource(R.id.station_icon, R.drawable.radio_tower);
            notificationViewLayout.setTextViewText(R.id.station_name, stationName);
            notificationViewLayout.setTextViewText(R.id.station_slogan, stationSlogan);
            builder.setCustomContentView(notificationViewLayout);

            Notification notification = builder.build();

            // load the station image into the notification view
            try {
                // Picasso loads the image asynchronously. On success it sets the bitmap into the
                // custom view and re-posts the notification under id 101, the same id used below.
                Picasso.get()
                        .load(stationImageUri)
                        .into(notificationViewLayout, R.id.station_icon, 101, notification);
            }  catch (Exception ex) {
                ex.printStackTrace();
            }

            if(null != notification)  {
                // Posting under the fixed id 101 replaces any earlier player notification rather
                // than adding another.
                NotificationManagerCompat.from(context).notify(101, notification);
            }

        }

        // Runs after both branches so the changed playback flag is persisted.
        player.savePlaybackState(player.getActivity());
    }
}
