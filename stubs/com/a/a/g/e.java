// Shim under the obfuscated name of Glide's RequestOptions; hands on to Glide.
package com.a.a.g;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

public class e extends RequestOptions {

    /** bitmapTransform(Transformation). */
    public static e a(Transformation<Bitmap> transformation) {
        return new e().b(transformation);
    }

    /** fitCenterTransform(): ad images are shown whole. */
    public static e a() {
        return (e) new e().fitCenter();
    }

    /** centerCropTransform(): grid thumbnails fill their cell. */
    public static e b() {
        return (e) new e().centerCrop();
    }

    /** placeholder(int). */
    public e a(int resourceId) {
        return (e) placeholder(resourceId);
    }

    /** error(int). */
    public e b(int resourceId) {
        return (e) error(resourceId);
    }

    /** transform(Transformation). */
    public e b(Transformation<Bitmap> transformation) {
        return (e) transform(transformation);
    }

    /** centerCrop(): thumbnails fill their view. */
    public e g() {
        return (e) centerCrop();
    }
}
