// Stand-in for the campaign SDK's resource and bitmap helpers (outside SDK behind the app wall).
package com.bralavo.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class PermissionUtil {

    public static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * The icon with rounded corners.
     */
    public static Bitmap createIconBitmap(Bitmap icon) {
        Bitmap result = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(icon, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = icon.getWidth() / 6f;
        new Canvas(result).drawRoundRect(new RectF(0, 0, icon.getWidth(), icon.getHeight()), radius, radius, paint);
        return result;
    }

    public static Bitmap createColorBitmap(int color, int size) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        result.eraseColor(color);
        return result;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
