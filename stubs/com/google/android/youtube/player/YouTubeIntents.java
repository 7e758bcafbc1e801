/*
 * Stand-in for YouTubeIntents of the YouTube Android Player API (a jar served by no Maven repository):
 * only the two intents the app builds, ACTION_VIEW on the YouTube URL, addressed to the YouTube app.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeIntents {

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage("com.google.android.youtube");
    }

    public static Intent createChannelIntent(Context context, String channelId) {
        return view("https://www.youtube.com/channel/" + channelId);
    }

    public static Intent createOpenPlaylistIntent(Context context, String playlistId) {
        return view("https://www.youtube.com/playlist?list=" + playlistId);
    }
}
