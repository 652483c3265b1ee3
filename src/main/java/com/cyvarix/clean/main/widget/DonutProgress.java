/*
 * Draws a progress ring: a faint full track, a solid arc over it from twelve o'clock, and the
 * truncated percent centred inside; setProgress stores the value and invalidate schedules onDraw
 * to redraw with it.
 */
package com.cyvarix.clean.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise from the top by progress (0 to 100), with the whole percent in its
 * centre. White on the screen's colour.
 */
public class DonutProgress extends View {

    private float progress = 0;
    private Paint ringPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private RectF ringRect = new RectF();

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = DensityUtils.dpToPx(getResources(), 8);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(0x4DFFFFFF);
        // Copying ringPaint keeps the same stroke style and width, so the arc lies exactly on the
        // track; only the colour differs.
        progressPaint = new Paint(ringPaint);
        progressPaint.setColor(0xFFFFFFFF);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // Insetting by half the stroke keeps the stroke within the square: size 200 px with a 16
        // px stroke gives a 184 px oval starting 8 px in.
        float inset = ringPaint.getStrokeWidth() / 2;
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        ringRect.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawOval(ringRect, ringPaint);
        // Angle -90 is the top, and progress maps to degrees times 3.6: 25 sweeps 90 degrees
        // clockwise, 100 closes the ring.
        canvas.drawArc(ringRect, -90, progress * 360 / 100, false, progressPaint);

        textPaint.setTextSize(size / 4);
        // Subtracting half of descent plus ascent moves the baseline so the glyphs sit centred
        // vertically.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        // The cast truncates, so 99.9 shows as 99%.
        canvas.drawText((int) progress + "%", getWidth() / 2f, baseline, textPaint);
    }
}
