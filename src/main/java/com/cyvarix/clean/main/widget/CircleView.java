/*
 * Draws one filled, anti-aliased circle that fits the view's shorter side; the paint is set up
 * once in the constructor and reused on every draw.
 */
package com.cyvarix.clean.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle as large as the view allows, centred; a faint white over the screen's colour.
 */
public class CircleView extends View {

    private Paint paint;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x33FFFFFF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the shorter side keeps the circle inside the view: at 200 by 100 px the radius is
        // 50, centred at (100, 50).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
