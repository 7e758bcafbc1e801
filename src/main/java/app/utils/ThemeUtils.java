/*
 * Static helpers shared by the screens. They give colour resources for the refresh indicator, tint
 * a menu icon, build YouTube channel and playlist page addresses, open an address in another app,
 * read a text asset and check the API level. Nothing holds state, and every method works only on
 * its arguments.
 */
package app.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.africanmusicapp.songs.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** The swipe indicator's arrow colour (true) or its background colour (false). */
    public static int getRefreshColor(Context context, boolean foreground) {
        // Returns a colour resource id, not a resolved colour; the context is not used.
        return foreground ? R.color.refresh_color : R.color.refresh_background;
    }

    public static void tintMenuItem(Context context, MenuItem item) {
        Drawable icon = item.getIcon();
        // Skips the work without a context or an icon, since both the colour lookup and the tint
        // need them.
        if (context != null && icon != null) {
            // mutate gives the icon its own drawable state, so the tint does not spread to other
            // users of the same drawable.
            icon = DrawableCompat.wrap(icon).mutate();
            DrawableCompat.setTint(icon, ContextCompat.getColor(context, R.color.menu_icon_tint));
            item.setIcon(icon);
        }
    }

    public static String getChannelUrl(String channelId) {
        // channelId is appended as it is, with no encoding.
        return "https://www.youtube.com/channel/" + channelId;
    }

    public static String getPlaylistUrl(String playlistId) {
        return "https://www.youtube.com/playlist?list=" + playlistId;
    }

    public static void openUrl(Context context, String url) {
        // Throws if no activity handles the view intent, so callers must expect that.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static String readAssetFile(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read reports the end of the stream with -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 all at once, so multi-byte characters split across
            // chunks stay intact.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    public static boolean supportsNotificationChannels() {
        // Notification channels exist from Android O, API 26.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
