// Stand-in for the campaign SDK's image-load callback (outside SDK behind the app wall).
package com.bralavo.ad.common.image;

import android.graphics.Bitmap;

public interface ImageLoadListener {

    void onSuccessLoad(Bitmap bitmap, String url);

    void onFailedLoad(String message, String url);
}
