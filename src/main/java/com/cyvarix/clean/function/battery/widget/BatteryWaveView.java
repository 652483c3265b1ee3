/*
 * Draws an animated wave line and fill across the view, driven by one float, shift, which the
 * animators set through setShift by name. A fixed 21-point control polygon is sampled into 500
 * Bezier points, which onSizeChanged rescales to the view size; onDraw turns those points into a
 * path and uses the current state to choose how to clip, slide or stretch it. The colored
 * attribute, read once in the constructor, picks one of two modes: a solid-color wave that slides
 * and stretches, or a gradient line that is drawn in, then a gradient fill that sweeps across and
 * shrinks. Animator end listeners move state forward, startAnimation starts the sequence, and
 * setStateResult switches the colored mode to its final shape.
 */
package com.cyvarix.clean.function.battery.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.cyvarix.clean.R;

public class BatteryWaveView extends View {

    /**
     * The stroke is 6 px wide and is only drawn in uncolored mode; the fill paint is used in both
     * modes.
     */
    private Paint strokePaint, fillPaint;
    /**
     * Holds one of the STATE_ constants; startAnimation, setStateResult and the animator end
     * listeners write it, and only onDraw reads it.
     */
    private int state;
    private float shift;    // wave shift/translate ratio by horizontal
    private float viewWidth;
    private float viewHeight;
    private Path wavePath;
    private Matrix waveMatrix;

    private AnimatorSet animatorSet;

    /**
     * In design space, x runs from 0 to 600 in even steps of 30, so the sampled curve's x is
     * exactly 600u; y is later scaled so that 300 maps to the view height.
     */
    private final static float[][] controlPoints = {//currently only support 2d array(n*2),or use bezier
            {0, 300},
            {30, 250},
            {60, 200},
            {90, 400},
            {120, 300},
            {150, 100},
            {180, -100},
            {210, 200},
            {240, 250},
            {270, 300},
            {300, 600},
            {330, 200},
            {360, 100},
            {390, 80},
            {420, 40},
            {450, 20},
            {480, 50},
            {510, 100},
            {540, 150},
            {570, 250},
            {600, 300}
    };

    /**
     * Holds 500 rows of {x, y}; until the first size change these are design-space values, not
     * pixels.
     */
    private float[][] wavePoints;
    private static final int WAVE_POINTS_COUNT = 500; // the interpolation accuracy

    private CompleteListener completeListener;

    /**
     * Read before the paints and animators are built and never set again, so the mode cannot
     * change on an existing view.
     */
    private boolean colored;

    /**
     * Uncolored order: BEGIN draws the line in, BOTTOM sweeps the fill, PROGRESS shrinks it; STOP
     * is only set by setStateResult, and outside colored mode it draws the same as PROGRESS.
     */
    private static final int STATE_BEGIN_RESULT = 0;
    private static final int STATE_BOTTOM_RESULT = 1;
    private static final int STATE_PROGRESS = 2;
    private static final int STATE_STOP_RESULT = 3;

    public interface CompleteListener {
        void onComplete();
    }


    public BatteryWaveView(Context context) {
        this(context, null);
    }

    public BatteryWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attribute must be read before initPaints, because the fill color, the animator chain and
     * the initial state all depend on colored.
     */
    public BatteryWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.BatteryWaveView);
        colored = attributes.getBoolean(R.styleable.BatteryWaveView_colored, false);
        attributes.recycle();

        initPaints();
    }

    /**
     * Samples the unscaled curve here so onDraw has points even before the first layout.
     */
    private void initPaints() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);

        strokePaint.setStrokeWidth(6);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (colored) {
            fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.battery_clean_success));
        }

        wavePath = new Path();
        waveMatrix = new Matrix();

        wavePoints = computeBezier(controlPoints, WAVE_POINTS_COUNT);

        initAnimators();
    }

    private void initAnimators() {
        animatorSet = new AnimatorSet();

        // Colored mode: shift rises from 0 to 0.8 over 4000 ms, then falls back to 0 in 400 ms;
        // the end of the first run switches onDraw from a plain slide to a slide plus horizontal
        // stretch.
        if (colored) {
            ObjectAnimator shift1 = ObjectAnimator.ofFloat(BatteryWaveView.this, "shift", 0f, 0.8f);
            shift1.setDuration(4000);
            shift1.setInterpolator(new LinearInterpolator());

            ObjectAnimator shift2 = ObjectAnimator.ofFloat(BatteryWaveView.this, "shift", 0.8f, 0f);
            shift2.setDuration(400);
            shift2.setInterpolator(new LinearInterpolator());

            animatorSet.play(shift1).before(shift2);

            shift1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    state = STATE_PROGRESS;
                }
            });

        } else {
            state = STATE_BEGIN_RESULT;

            // Uncolored mode: three linear runs of shift, 1000 ms to draw the line in, 3000 ms to
            // sweep the fill, and 1500 ms to shrink it from full to half scale.
            ObjectAnimator shift1 = ObjectAnimator.ofFloat(BatteryWaveView.this, "shift", 0f, 1f);
            shift1.setDuration(1000);
            shift1.setInterpolator(new LinearInterpolator());

            ObjectAnimator shift2 = ObjectAnimator.ofFloat(BatteryWaveView.this, "shift", 0f, 1f);
            shift2.setDuration(3000);
            shift2.setInterpolator(new LinearInterpolator());

            ObjectAnimator shift3 = ObjectAnimator.ofFloat(BatteryWaveView.this, "shift", 1f, 0f);
            shift3.setDuration(1500);
            shift3.setInterpolator(new LinearInterpolator());

            // Naming shift2 in both play calls chains the set into shift1, then shift2, then
            // shift3.
            animatorSet.play(shift1).before(shift2);
            animatorSet.play(shift2).before(shift3);

            shift1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    state = STATE_BOTTOM_RESULT;
                }
            });

            shift2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // This fires when shift2 ends, 4000 ms in, before shift3 runs.
                    state = STATE_PROGRESS;
                    if (completeListener != null) {
                        completeListener.onComplete();
                    }
                }
            });
        }
    }

    /**
     * Only uncolored mode uses gradients; they span the measured width, so they are rebuilt on
     * each size change and skipped while either side is zero.
     */
    private void updateShaders() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (!colored) {
            if (width > 0 && height > 0) {
                float fillWidth = width;

                int[] strokeColors = new int[]{0xff78defc, 0xff3a3ece};
                // The fill fades from fully transparent at the left edge to opaque at the right.
                int[] fillColors = new int[]{0x0078defc, 0xff78defc};

                LinearGradient strokeShader = new LinearGradient(0, 0, width, 0, strokeColors, null, Shader.TileMode.CLAMP);
                strokePaint.setShader(strokeShader);

                LinearGradient fillShader = new LinearGradient(0, 0, fillWidth, 0, fillColors, null, Shader.TileMode.CLAMP);
                fillPaint.setShader(fillShader);
            }
        }
    }

    /**
     * Maps design space to pixels: x by 2*viewWidth/600, so the curve is twice the view width and
     * can slide left by up to one width while still covering the view; y by viewHeight/300. For a
     * 400 x 200 view, widthRatio is 1.333 and heightRatio is 0.667.
     */
    private void updateWavePoints() {
        float widthRatio = viewWidth * 2 / 600f;
        float heightRatio = viewHeight / 300f;
        float maxMove = viewHeight / 4f;
        // Scaled afresh from the design-space curve on every size change.
        wavePoints = computeBezier(controlPoints, WAVE_POINTS_COUNT);
        for (int i = 0; i < WAVE_POINTS_COUNT; i++) {
            wavePoints[i][0] = wavePoints[i][0] * widthRatio;
            if (colored) {
                // Colored mode lifts the wave by a quarter of the height; on a 200 px view, a
                // design y of 300 lands at 200 - 50 = 150.
                wavePoints[i][1] = wavePoints[i][1] * heightRatio - maxMove;
            } else {
                wavePoints[i][1] = wavePoints[i][1] * heightRatio;
            }
        }
        // Pinning both ends to the bottom edge makes the filled colored path close along the
        // bottom.
        if (colored) {
            wavePoints[0][1] = viewHeight;
            wavePoints[WAVE_POINTS_COUNT - 1][1] = viewHeight;
        }
    }

    /**
     * Resetting state here makes onDraw begin with the first phase whenever the set starts;
     * initAnimators always assigns animatorSet.
     */
    public void startAnimation() {
        if (animatorSet != null) {
            state = STATE_BEGIN_RESULT;
            animatorSet.start();
        }
    }

    /**
     * compute bezier with extension
     *
     * @param controlPointsInput control points like the ones in the top of this page(n*2,at least 2*2)
     * @param extension          number of interpolated points; bigger makes the curve smoother
     * @return bezier interpolation of the controlPoints given, or null if there are too few
     */
    public float[][] computeBezier(float[][] controlPointsInput, int extension) {
        int dim = controlPointsInput[0].length;
        int size = controlPointsInput.length;

        if (size < 2 || dim < 2) {
            return null;
        }

        // binomial coefficients of row (size - 1) of Pascal's triangle
        int[] coefficient = new int[size];
        coefficient[0] = 1;
        coefficient[1] = 1;
        // Builds the coefficient row in place, starting from (1, 1) and summing a copy of each
        // previous row's neighbours. For 21 points the largest value is 184756; rows past 33
        // exceed int, so inputs must stay under 35 points.
        for (int i = 3; i <= size; ++i) {
            int[] temp = new int[i - 1];
            for (int j = 0; j < temp.length; ++j) temp[j] = coefficient[j];
            coefficient[i - 1] = 1;
            coefficient[0] = 1;
            for (int j = 0; j < i - 2; ++j) coefficient[j + 1] = temp[j] + temp[j + 1];
        }
        float[][] bezier = new float[extension][dim];
        for (int j = 0; j < extension; ++j) {
            // u runs from 0 to (extension-1)/extension, so the last sample falls just short of the
            // final control point; with 500 samples the last u is 0.998.
            float u = (float) j / (float) extension;
            for (int i = 0; i < dim; ++i) {
                float temp = 0;
                for (int k = 0; k < size; ++k)
                    temp += Math.pow(1f - u, size - k - 1) * controlPointsInput[k][i] * Math.pow(u, k) * coefficient[k];
                bezier[j][i] = temp;
            }
        }
        return bezier;
    }

    /**
     * Rebuilds the path from wavePoints on every frame; the coordinates are only in pixels after
     * onSizeChanged has run.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (colored) {
            wavePath.reset();

            // Halves x so the curve spans one view width with no slide, and adds back the
            // quarter-height lift on every point except the two ends, which stay on the bottom
            // edge. waveMatrix is not reset in this branch, so the last transform set by the other
            // branch still applies.
            if (state == STATE_STOP_RESULT) {
                float moveHeight = viewHeight / 4f;

                wavePath.moveTo(wavePoints[0][0] / 2, wavePoints[0][1]);
                for (int i = 1; i < WAVE_POINTS_COUNT; i++) {
                    if (i == WAVE_POINTS_COUNT - 1) {
                        wavePath.lineTo(wavePoints[i][0] / 2, wavePoints[i][1]);
                    } else {
                        wavePath.lineTo(wavePoints[i][0] / 2, wavePoints[i][1] + moveHeight);
                    }
                }

            } else {
                wavePath.moveTo(wavePoints[0][0], wavePoints[0][1]);
                for (int i = 1; i < WAVE_POINTS_COUNT; i++) {
                    wavePath.lineTo(wavePoints[i][0], wavePoints[i][1]);
                }

                // During the first run the slide gets an extra tenth of the width: at shift 0.5 on
                // a 400 px view, the path moves 240 px left.
                if (state == STATE_BEGIN_RESULT) {
                    waveMatrix.setTranslate(-(shift + 0.1f) * viewWidth, 0);
                } else {
                    // postScale shrinks x around the origin after the slide: shift 0.8 gives scale
                    // 1.0, and at shift 0 the scale is 0.5, where the double-width curve exactly
                    // fits the view.
                    waveMatrix.setTranslate(-shift * viewWidth, 0);
                    waveMatrix.postScale(0.5f + shift * 5 / 8f, 1);
                }
            }

            canvas.save();

            canvas.concat(waveMatrix);
            canvas.drawPath(wavePath, fillPaint);

            canvas.restore();

        } else {
            // Strokes only the first 500*shift points, so the line grows from left to right; at
            // shift 0.5 it reaches the right edge, and the rest is drawn off-screen.
            if (state == STATE_BEGIN_RESULT) {
                wavePath.reset();
                wavePath.moveTo(wavePoints[0][0], wavePoints[0][1]);
                for (int i = 1; i < (WAVE_POINTS_COUNT * shift); i++) {
                    wavePath.lineTo(wavePoints[i][0], wavePoints[i][1]);
                }

                canvas.save();
                canvas.drawPath(wavePath, strokePaint);
                canvas.restore();
            } else if (state == STATE_BOTTOM_RESULT) {
                wavePath.reset();

                wavePath.moveTo(wavePoints[0][0], wavePoints[0][1]);
                // ite is the number of points under the fill; the extra lineTo drops to the bottom
                // edge so the fill closes below the curve, and when ite is below 2 the path holds
                // only its start point.
                int ite = (int) (WAVE_POINTS_COUNT * shift);
                for (int i = 1; i < ite; i++) {
                    wavePath.lineTo(wavePoints[i][0], wavePoints[i][1]);
                }
                if (ite - 1 > 0) {
                    wavePath.lineTo(wavePoints[ite - 1][0], viewHeight);
                }

                // Since x is 2*viewWidth*i/500, sliding by shift*viewWidth puts the fill's right
                // edge at shift*viewWidth on screen: 200 px at shift 0.5 on a 400 px view. The 6
                // px drop equals the stroke width.
                waveMatrix.setTranslate(-shift * viewWidth, 6);

                canvas.save();
                canvas.concat(waveMatrix);
                canvas.drawPath(wavePath, fillPaint);
                canvas.restore();

                // The full curve is then stroked with the same slide but no drop, so the line sits
                // 6 px above the fill's top edge.
                wavePath.reset();

                wavePath.moveTo(wavePoints[0][0], wavePoints[0][1]);
                for (int i = 1; i < WAVE_POINTS_COUNT; i++) {
                    wavePath.lineTo(wavePoints[i][0], wavePoints[i][1]);
                }

                waveMatrix.setTranslate(-shift * viewWidth, 0);

                canvas.save();
                canvas.concat(waveMatrix);
                canvas.drawPath(wavePath, strokePaint);
                canvas.restore();
            } else {
                // The whole curve is filled and scaled around x = 0, from 1.0 at shift 1 down to
                // 0.5 at shift 0.
                wavePath.reset();
                wavePath.moveTo(wavePoints[0][0], wavePoints[0][1]);
                for (int i = 1; i < WAVE_POINTS_COUNT; i++) {
                    wavePath.lineTo(wavePoints[i][0], wavePoints[i][1]);
                }

                waveMatrix.setTranslate(0, 6);
                waveMatrix.postScale(0.5f + shift * 0.5f, 1);

                canvas.save();
                canvas.concat(waveMatrix);
                canvas.drawPath(wavePath, fillPaint);
                canvas.restore();
            }
        }
    }

    /**
     * The sizes are cached before the rebuilds, because updateWavePoints reads viewWidth and
     * viewHeight.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = getWidth();
        viewHeight = getHeight();

        updateShaders();
        updateWavePoints();
    }

    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    /**
     * The ObjectAnimators find this setter by the property name "shift", so its name and signature
     * must stay; an equal value skips the redraw.
     */
    @Keep
    public void setShift(float shift) {
        if (this.shift != shift) {
            this.shift = shift;
            invalidate();
        }
    }

    /**
     * This only changes state; the drawing updates on the next invalidate, such as the one from
     * setShift.
     */
    public void setStateResult() {
        state = STATE_STOP_RESULT;
    }
}
