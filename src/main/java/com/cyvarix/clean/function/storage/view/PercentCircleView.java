/*
 * Draws a square gauge of radial ticks, one per degree, from 1 up to `process` degrees. The ticks
 * start from a half-turn rotation. `percents` holds up to ten alternating segment lengths in
 * degrees: even indices are colored, odd indices are gaps. Each colored segment's value also sets
 * the length of its ticks. Callers fill `percents` and `colors` first, then raise `process` to at
 * most 360 so each change redraws. `onMeasure` supplies the `center` that drawing depends on.
 */
package com.cyvarix.clean.function.storage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.cyvarix.clean.main.widget.DensityUtils;

public class PercentCircleView extends View{
    private Context context;
    /**
     * Number of ticks drawn; 360 ticks close the circle.
     */
    private int process = 0;
    /**
     * Even index 2j is drawn in colors[j], and odd indices are transparent gaps. Ten entries match
     * the sumUpTo(10) bound used in drawTicks.
     */
    public int []percents = new int[10];
    public int []colors = new int[5];
    private int [] heights;
    private Paint paint;
    /**
     * Half of the square side, set in onMeasure; zero until the first measure pass.
     */
    private int center;
    public PercentCircleView(Context context) {
        super(context);
        init(context);
    }

    public PercentCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PercentCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context){
        this.context = context;
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTicks(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the smaller spec size so the view is square and the whole circle fits. For
        // example, 600x400 becomes 400x400 with center 200.
        int minimum = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        center = minimum/2;
        setMeasuredDimension(minimum, minimum);
    }

    public void setArray(int [] percents){
        this.percents = percents;
    }

    public void setColors(int [] color){
        this.colors = color;
    }

    public void setHeight(int [] heigth){
        this.heights = heigth;
    }

    public void setProcess(int process) {
        if(this.process != process){
            this.process = process;
            // Only a changed value triggers a redraw. Values above 360 are stored but do not
            // redraw, since a full circle is 360 one-degree ticks.
            if(this.process  <= 360){
                invalidate();
            }
        }
    }

    /**
     * Cumulative end degree of the first `toindex` segments. For example, {90,10,60,...} gives
     * sumUpTo(1)=90 and sumUpTo(3)=160. `toindex` must not exceed percents.length.
     */
    public int sumUpTo(int toindex) {
        int sum = 0;
        for (int i = 0; i < toindex; i++) {
            sum += percents[i];
        }
        return sum;
    }

    // One tick per degree; even segments are colored, odd segments are transparent gaps.
    private void drawTicks(Canvas canvas) {
        // Distance of the tick band from the edge, and the length limits, converted from dp to
        // pixels for the current screen density.
        int iCircleRadius = (int) DensityUtils.dpToPx(context.getResources(), 50);
        int indicatorRadius = (int) DensityUtils.dpToPx(context.getResources(), 28);
        int indentLarge = (int) DensityUtils.dpToPx(context.getResources(), 20);
        canvas.save();
        // Moves the origin to the circle center; the 180 degree turn makes the first tick start on
        // the opposite side.
        canvas.translate(center, center);
        canvas.rotate(180);
        // Tick i belongs to the segment whose cumulative range (previous sum, own sum] contains i.
        for (int i = 1; i <= process; i++) {
            int height = 0;
            if(i>=0 && i<=sumUpTo(1)){
                paint.setColor(colors[0]);
                // Scales the segment value into the range indentLarge..indicatorRadius. At density
                // 1, a value of 50 gives 50*(28-20)/100+20 = 24 px.
                height = percents[0]*(indicatorRadius-indentLarge)/100+indentLarge;
            }
            else if(i>sumUpTo(1) && i<=sumUpTo(2)){
                paint.setColor(Color.TRANSPARENT);
            }
            else if(i>sumUpTo(2) && i<=sumUpTo(3)){
                paint.setColor(colors[1]);
                height = percents[2]*(indicatorRadius-indentLarge)/100+indentLarge;
            }
            else if(i>sumUpTo(3) && i<=sumUpTo(4)){
                paint.setColor(Color.TRANSPARENT);
            }
            else if(i>sumUpTo(4) && i<=sumUpTo(5)){
                paint.setColor(colors[2]);
                height = percents[4]*(indicatorRadius-indentLarge)/100+indentLarge;
            }
            else if(i>sumUpTo(5) && i<=sumUpTo(6)){
                paint.setColor(Color.TRANSPARENT);
            }
            else if(i>sumUpTo(6) && i<=sumUpTo(7)){
                paint.setColor(colors[3]);
                height = percents[6]*(indicatorRadius-indentLarge)/100+indentLarge;
            }
            else if(i>sumUpTo(7) && i<=sumUpTo(8)){
                paint.setColor(Color.TRANSPARENT);
            }
            else if(i>sumUpTo(8) && i<=sumUpTo(9)){
                paint.setColor(colors[4]);
                height = percents[8]*(indicatorRadius-indentLarge)/100+indentLarge;
            }
            else if(i>sumUpTo(9) && i<=sumUpTo(10)){
                paint.setColor(Color.TRANSPARENT);
            }
            // The line runs outward along the rotated axis, starting at radius center-50dp and
            // extending by `height`.
            canvas.drawLine(0, center-iCircleRadius, 0, center - iCircleRadius + height, paint);
            // The rotations accumulate, so each next tick lands one degree further around.
            canvas.rotate(1);
        }
        // Undoes the translate and all the per-tick rotations, so later drawing on this canvas is
        // unaffected.
        canvas.restore();
    }
}
