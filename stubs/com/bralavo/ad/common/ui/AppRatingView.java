// Stand-in for the campaign SDK's rating view (outside SDK behind the app wall): a row of stars, the
// first "rating" of them filled.
package com.bralavo.ad.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class AppRatingView extends View {

    private static final int FILLED_COLOR = 0xFFFFB300;

    private static final int EMPTY_COLOR = 0xFFCCCCCC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Path star = new Path();

    private int starNum = 5;

    private int rating;

    public AppRatingView(Context context) {
        super(context);
    }

    public AppRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStarNum(int starNum) {
        this.starNum = starNum;
        invalidate();
    }

    public void setRating(int rating) {
        this.rating = rating;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / starNum;
        float radius = Math.min(cell, getHeight()) / 2f;
        for (int i = 0; i < starNum; i++) {
            star.reset();
            // Five outer and five inner points, starting at the top.
            for (int p = 0; p < 10; p++) {
                double angle = Math.PI * p / 5 - Math.PI / 2;
                float r = p % 2 == 0 ? radius : radius * 0.4f;
                float x = cell * i + cell / 2f + (float) (r * Math.cos(angle));
                float y = getHeight() / 2f + (float) (r * Math.sin(angle));
                if (p == 0) {
                    star.moveTo(x, y);
                } else {
                    star.lineTo(x, y);
                }
            }
            star.close();
            paint.setColor(i < rating ? FILLED_COLOR : EMPTY_COLOR);
            canvas.drawPath(star, paint);
        }
    }
}
