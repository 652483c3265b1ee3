/*
 * Paints a solid cover color over the whole view except a centered circle of fixed 80dp radius,
 * where the view stays transparent so whatever lies beneath shows through. onDraw opens an
 * offscreen layer, draws an opaque circle bitmap into it as the destination, then draws a
 * full-size color bitmap with SRC_OUT, which keeps the color only outside the circle. Restoring
 * the layer puts the result onto the view's canvas. The cover color comes from the first styled
 * attribute and otherwise stays light gray.
 */
package com.cyvarix.clean.function.bigfile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cyvarix.clean.AttrsRes;
import com.cyvarix.clean.main.widget.DensityUtils;

/**
 * 这是蒙层控件很简单
 */
public class CircularCoverView extends View {

    /**
     * Opaque ARGB default, kept unless the XML attribute is set.
     */
    private int coverColor = 0XFFEAEAEA;
    private Context context;

    public CircularCoverView(Context context) {
        this(context, null);
    }

    public CircularCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // With null attrs, as the shorter constructors pass, no value is found and coverColor
        // keeps its default; index 0 is the first entry of the styleable array, and the array must
        // be recycled only after reading.
        final TypedArray a = context.obtainStyledAttributes(attrs,
                AttrsRes.Styleable.CircularCoverView);
        coverColor = a.getColor(0, coverColor);
        a.recycle();
    }

    private Bitmap createCircleBitmap(int width, int height) {
        // ARGB_4444 keeps an alpha channel, which SRC_OUT relies on: only the circle's alpha
        // matters, and pixels left transparent outside it let the color through.
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        //new 一个Canvas，在bm上画圆
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //实心圆
        paint.setColor(0XFFFFCC44);
        //圆的半径固定为 80dp
        float radius = DensityUtils.dpToPx(context.getResources(), 80);
        // The center comes from the view's current size, not the width and height parameters;
        // onDraw passes getWidth and getHeight, so both agree there.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (int) radius, paint);
        return bm;
    }

    /**
     * RGB_565 has no alpha channel, so the rectangle is fully opaque and any alpha in coverColor
     * is lost.
     */
    private Bitmap createColorBitmap(int width, int height) {
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        //new 一个Canvas，在bm上画矩
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //实心矩
        paint.setColor(coverColor);
        int w = getWidth(), h = getHeight();
        canvas.drawRect(new RectF(0, 0, w, h), paint);
        return bm;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
// 关闭位图过滤
        paint.setFilterBitmap(false);
// 设置填充风格
        paint.setStyle(Paint.Style.FILL);
// 新建图层
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.drawBitmap(createCircleBitmap(getWidth(), getHeight()), 0, 0, paint);
        // SRC_OUT 只绘制源图像中不与目标图像重叠的部分，圆形区域因此透明
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        canvas.drawBitmap(createColorBitmap(getWidth(), getHeight()), 0, 0, paint);
        //清除混合模式
        paint.setXfermode(null);
        //恢复画布
        canvas.restoreToCount(sc);
    }
}
