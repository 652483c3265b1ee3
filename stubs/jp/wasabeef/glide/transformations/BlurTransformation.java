// Stand-in for glide-transformations' BlurTransformation (jp.wasabeef.glide.transformations): a box
// blur run through Glide's BitmapTransformation. The library blurs with RenderScript, which the host
// lacks, so its images come back unblurred there.
package jp.wasabeef.glide.transformations;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {
    private static final String ID = "jp.wasabeef.glide.transformations.BlurTransformation";

    private final int radius;

    public BlurTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // One box blur per direction, unlike the library's RenderScript blur, which is Gaussian,
        // so the results look different.
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        int[] pixels = new int[width * height];
        int[] temp = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
        // Rows first, then columns.
        blur(pixels, temp, height, width, width, 1);
        blur(temp, pixels, width, height, 1, width);
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel of every line over a window of 2 * radius + 1 pixels, edges repeated.
     * A line starts at line * lineStep and its pixels lie pixelStep apart.
     */
    private void blur(int[] src, int[] dst, int lines, int length, int lineStep, int pixelStep) {
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = src[start + clamp(i, length) * pixelStep];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * pixelStep] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | b / window;
                int out = src[start + clamp(i - radius, length) * pixelStep];
                int in = src[start + clamp(i + radius + 1, length) * pixelStep];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return Math.max(0, Math.min(length - 1, index));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + radius).getBytes(Key.CHARSET));
    }
}
