// Stand-in for the YouTube Android Player API: the intent for the YouTube app's standalone player.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

/**
 * Only the full createVideoIntent overload exists here; the API also offers playlist intents.
 */
public class YouTubeStandalonePlayer {

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
                                           int timeMillis, boolean autoplay, boolean lightboxMode) {
        Intent intent = new Intent("com.google.android.youtube.api.StandalonePlayerActivity.START");
        intent.setPackage("com.google.android.youtube");
        intent.putExtra("developer_key", developerKey);
        intent.putExtra("video_id", videoId);
        intent.putExtra("start_time_millis", timeMillis);
        intent.putExtra("autoplay", autoplay);
        intent.putExtra("lightbox_mode", lightboxMode);
        return intent;
    }
}
