/*
 * Started service that plays one stream at a time. A PLAY intent replaces any current player with
 * a new MediaPlayer for STREAM_URI, prepared asynchronously and started when ready. A STOP intent
 * releases the player, cancels the playback notification and stops the service. onDestroy releases
 * the player too, so it does not outlive the service.
 */
package org.y20k.transistor;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import androidx.core.app.NotificationManagerCompat;

import timber.log.Timber;

/** Plays a station stream with MediaPlayer; STOP releases it and removes the notification. */
public class RadioPlayerService extends Service {
    public String streamUri;
    private MediaPlayer mediaPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other action, or no intent at all, does nothing.
        String action = intent != null ? intent.getAction() : null;
        if ("org.y20k.transistor.action.PLAY".equals(action)) {
            // The previous player is released first so that only one stream plays.
            release();
            streamUri = intent.getStringExtra("STREAM_URI");
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(streamUri);
                // prepareAsync keeps the main thread free, and playback starts in the prepared
                // callback.
                mediaPlayer.setOnPreparedListener(MediaPlayer::start);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                // The failed player is kept until the next PLAY, a STOP or onDestroy releases it.
                Timber.e(e, "cannot play %s", streamUri);
            }
        } else if ("org.y20k.transistor.action.STOP".equals(action)) {
            release();
            NotificationManagerCompat.from(this).cancel(101);
            stopSelf();
        }
        // With START_NOT_STICKY the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Set to null so that a second release is skipped.
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is start-only, so binding is not supported.
        return null;
    }
}
