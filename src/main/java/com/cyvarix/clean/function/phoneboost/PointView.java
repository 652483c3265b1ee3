/*
 * Draws a row of filled dots in the primary color, aligned to the top left of the view, whose
 * number is set by setDotCount; PhoneBoostHelper cycles it from 0 to 3 as icons fly away.
 * onMeasure keeps the default View measuring, so the size comes from the layout.
 */
package com.cyvarix.clean.function.phoneboost;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cyvarix.clean.R;

public class PointView extends View
{
    private Paint paint;
    private int dotCount = 3;
    private static int dotSize = 10;
    private static int dotHeight = 10;
    private int dotSpacing = 20;

    public PointView( Context context )
    {
        super( context );
        initPaint();
    }

    public PointView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        initPaint();
    }

    public PointView( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
        initPaint();
    }

    public void initPaint()
    {
        paint = new Paint();
        paint.setColor( getResources().getColor( R.color.common_color_primary ) );
        paint.setAntiAlias( true );
        paint.setStyle( Paint.Style.FILL );
        paint.setStrokeWidth( dotSize / 2 );
    }

    /**
     * Any count is accepted and the view redraws at once.
     */
    public void setDotCount( int count )
    {
        dotCount = count;
        invalidate();
    }

    @Override
    protected void onDraw( Canvas canvas )
    {
        super.onDraw( canvas );
        for ( int i = 0; i < dotCount; i++ )
        {
            // Dot i is centered at x = 5 + 20 * i and y = 5 with radius 5, e.g. three dots at x 5,
            // 25 and 45; a count of 0 draws nothing.
            canvas.drawCircle( dotSize / 2 + dotSpacing * i, dotHeight / 2, dotSize / 2, paint );
        }
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
    }
}
