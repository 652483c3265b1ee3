/*
 * Draws a ring of short radial tick lines whose number follows progress, each tick tinted along a
 * gradient from startColor to endColor. setProgress stores the count and requests a redraw, onDraw
 * hands the canvas to drawTicks, and onMeasure forces a square size whose half becomes the center
 * for the rotations. A progress of 72 with the 5 degree step fills the whole circle.
 */
package com.cyvarix.clean.function.phoneboost;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DialView extends View
{
    private int progress;
    private Paint paint;
    private int viewWidth, viewHeight;
    private int endColor;
    private int startColor;
    /**
     * Degrees turned between ticks; 360 / 5 = 72 ticks close the ring, which matches the 72 limit
     * in setProgress.
     */
    private int angleStep = 5;
    private RectF bounds;
    private int center;

    public DialView( Context context )
    {
        super( context );
        progress = 0;
        startColor = Color.rgb( 121, 222, 252 );
        endColor = Color.rgb( 61, 93, 206 );
        initPaint();
    }

    public DialView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        progress = 0;
        startColor = Color.rgb( 121, 222, 252 );
        endColor = Color.rgb( 61, 93, 206 );
        initPaint();
    }

    public DialView( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
        progress = 0;
        startColor = Color.rgb( 121, 222, 252 );
        endColor = Color.rgb( 61, 93, 206 );
        initPaint();
    }

    private void initPaint()
    {
        paint = new Paint();
        paint.setColor( Color.WHITE );
        paint.setAntiAlias( true );
        paint.setStyle( Paint.Style.STROKE );
        paint.setStrokeWidth( 6 );
    }

    private void drawTicks( Canvas canvas )
    {
        // Tick length in pixels; each tick runs from center - 36 to center along the rotated axis,
        // so it sits at the outer edge of the square.
        int lineHeight = 36;
        // 先把当前的画布状态保存一下
        canvas.save();
        // 将起点移动至画布中央
        canvas.translate( center, center );
        // 旋转 180 度
        canvas.rotate( 180 );
        // Angle turned so far; it drives both the color fraction and the stop at a full turn, e.g.
        // the 10th tick is drawn at 45 degrees with fraction 0.125.
        float degree = 0;
        // 按照指定的步长，一次绕画布逆时针旋转，每转一步绘制一次
        for ( int step = 1; step <= progress; step++ )
        {
            if ( degree <= 360 )
            {
                int mColor = interpolateColor( degree / 360, startColor, endColor );
                paint.setColor( mColor );
                // 绘制一条刻度线
                canvas.drawLine( 0f, center - lineHeight, 0f, center, paint );
                // 将整个画布逆时针旋转一个步长“角度”
                canvas.rotate( -angleStep );
                degree += angleStep;
            }
        }
        // 恢复保存的画布状态
        canvas.restore();
    }

    /**
     * ArgbEvaluator blends each ARGB channel linearly, so fraction 0 gives startValue and 1 gives
     * endValue.
     */
    public int interpolateColor( float fraction, int startValue, int endValue )
    {
        return (int) new ArgbEvaluator()
                .evaluate( fraction, startValue, endValue );
    }

    @Override
    protected void onDraw( Canvas canvas )
    {
        super.onDraw( canvas );
        drawTicks( canvas );
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
        int width = MeasureSpec.getSize( widthMeasureSpec );
        int height = MeasureSpec.getSize( heightMeasureSpec );
        viewWidth = width;
        viewHeight = height;
        int size = Math.min( width, height );
        // A 600 x 400 spec gives size 400 and center 200; the spec sizes are taken whatever the
        // spec mode.
        center = size / 2;
        bounds = new RectF( 0, 0, size, size );
        setMeasuredDimension( size, size );
    }

    public void setProgress( int progress )
    {
        // Equal values skip all work; values above 72 are stored but trigger no redraw, since the
        // ring is already full at 72.
        if ( this.progress != progress )
        {
            this.progress = progress;
            if ( this.progress <= 72 )
            {
                invalidate();
            }
        }
    }
}
