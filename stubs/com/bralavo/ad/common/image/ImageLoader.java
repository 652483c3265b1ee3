// Stand-in for the campaign SDK's image loader (outside SDK behind the app wall). It has no network,
// so every load reports failure, on the main thread.
package com.bralavo.ad.common.image;

import android.content.Context;
import android.os.Handler;

public class ImageLoader {

    private static ImageLoader instance;

    private final Handler handler;

    private ImageLoader(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public void load(final String url, final ImageLoadListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedLoad("no network", url);
            }
        });
    }
}
