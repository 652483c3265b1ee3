/*
 * Fills the largest circle that fits centered in the view with a moving wave, painting it with a
 * repeating bitmap shader whose matrix changes each frame. buildShader renders one sine period
 * across the view width over a radial gradient, once per size. onDraw stretches that image
 * vertically by amplitudeRatio, slides it by waveShiftRatio and moves its baseline by
 * waterLevelRatio. Two endless animators drive the shift and the amplitude and run only while the
 * view is attached; setProgressValue animates the water level separately, and setRTL rebuilds the
 * animators in reverse direction.
 */
package com.cyvarix.clean.function.battery.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Build;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class ShaderWaveView extends View {

    private Paint paint;
    private BitmapShader waveShader;
    private int viewSize;

    /**
     * Set to half the height; it is the sine's baseline in the bitmap and the pivot for the
     * vertical stretch.
     */
    private float waveCenterY;
    /**
     * Stored as the setter's int divided by 1000; the animator moves it between 0.03 and 0.08.
     */
    private float amplitudeRatio = 0.05f;
    /**
     * A fraction of the height from 0 to 1 that raises the wave's baseline; a progress of 60
     * becomes 0.6.
     */
    private float waterLevelRatio = 1.0f;
    private float waveShiftRatio = 0.0f;       // horizontal shift wave ratio
    private Matrix shaderMatrix;
    private boolean rtl = false;

    private AnimatorSet animatorSet;
    /**
     * Kept by the attach and detach callbacks for isAttachedToWindow before KITKAT.
     */
    private boolean attached = false;

    public ShaderWaveView(Context context) {
        this(context, null);
    }

    public ShaderWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShaderWaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * At construction the size is still zero, so the buildShader call inside setRTL builds
     * nothing, and the new animators are not started because the view is not yet attached. The
     * setters then give amplitude 0.05 and level 0.1.
     */
    private void init() {
        shaderMatrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);

        setRTL(false);
        setAmplitudeRatio(50);
        setWaveShiftRatio(0);
        setWaterLevelRatio(0.1f);
    }

    private void buildShader() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (width > 0 && height > 0) {
            PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

            double defaultAngularFrequency = 2.0f * Math.PI / width;
            float defaultAmplitude = height * 0.1f;

            waveCenterY = height * 0.5f;

            Bitmap wavePicture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas waveCanvas = new Canvas(wavePicture);
            Paint wavePaint = new Paint();
            wavePaint.setStrokeWidth(2);
            wavePaint.setAntiAlias(true);

            wavePaint.setColor(0xbb272833);

            // Draw default waves into the bitmap
            // Y=Asin(wx+b)+h
            for (int i = 0; i < width + 1; i++) {
                // Each column gets a line from the top edge down to the sine, so the area above
                // the curve is filled with translucent dark; one full period per width makes the
                // horizontal repeat seamless.
                float x1 = i;
                float y1 = (float) (waveCenterY + defaultAmplitude * Math.sin(defaultAngularFrequency * x1));
                float x2 = i;
                float y2 = 0;

                waveCanvas.drawLine(x1, y1, x2, y2, wavePaint);
            }

            Bitmap shaderBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas shaderCanvas = new Canvas(shaderBitmap);

            RadialGradient radialGradient = new RadialGradient(width / 2.0f, height / 2.0f, width * 2, 0xff3a7ed1, 0xff3a3ece, Shader.TileMode.MIRROR);

            wavePaint.setStyle(Paint.Style.FILL);
            wavePaint.setShader(radialGradient);
            shaderCanvas.drawRect(0, 0, width, height, wavePaint);
            // The gradient covers the whole bitmap, so SRC_ATOP lays the dark band over it
            // everywhere while keeping the background fully opaque.
            wavePaint.setXfermode(mode);
            shaderCanvas.drawBitmap(wavePicture, 0, 0, wavePaint);

            wavePicture.recycle();

            // use the bitmap to create the shader
            waveShader = new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            // REPEAT lets the horizontal slide wrap around; CLAMP extends the top and bottom rows
            // when the image moves up or down.
            this.paint.setShader(waveShader);
        }
    }

    /**
     * Ends any previous set first, so only one shift and amplitude pair is kept. The shift goes
     * from 0 to 1, one full period, every 3000 ms and restarts without a jump; the amplitude
     * swings between 30 and 80 and back every 1000 ms. rtl swaps both ranges.
     */
    private void startWaveAnimation() {
        if (animatorSet != null) {
            animatorSet.end();
            animatorSet = null;
        }

        ObjectAnimator translate = ObjectAnimator.ofFloat(
                this, "waveShiftRatio", rtl ? 1f : 0f, rtl ? 0f : 1f);
        translate.setRepeatCount(ValueAnimator.INFINITE);
        translate.setRepeatMode(ValueAnimator.RESTART);
        translate.setDuration(3000);
        translate.setInterpolator(new LinearInterpolator());

        ObjectAnimator scale = ObjectAnimator.ofInt(
                this, "amplitudeRatio", rtl ? 80 : 30,
                rtl ? 30 : 80);
        scale.setRepeatCount(ValueAnimator.INFINITE);
        scale.setRepeatMode(ValueAnimator.REVERSE);
        scale.setDuration(1000);
        scale.setInterpolator(new LinearInterpolator());

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(translate, scale);

        // If the view is not attached yet, onAttachedToWindow starts the set instead.
        if (isAttachedToWindow() && animatorSet != null) {
            animatorSet.start();
        }
    }

    @Override
    public boolean isAttachedToWindow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? super.isAttachedToWindow() : attached;
    }

    @Override
    protected void onAttachedToWindow() {
        attached = true;
        // Edit mode leaves the endless animations off in layout previews.
        if (!isInEditMode() && animatorSet != null) {
            animatorSet.start();
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        if (!isInEditMode() && animatorSet != null) {
            animatorSet.end();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        viewSize = canvas.getWidth();

        if (canvas.getHeight() < viewSize) {
            viewSize = canvas.getHeight();
        }

        if (waveShader != null) {
            if (paint.getShader() == null) {
                paint.setShader(waveShader);
            }

            // Stretches y around the baseline by ten times amplitudeRatio: 0.05 gives 0.5, so the
            // bitmap's 10% swing becomes 5% of the height. The translate then moves the baseline
            // from mid-height to (1 - level) of the height; a level of 0.1 puts it at 90%.
            shaderMatrix.setScale(1f, amplitudeRatio * 10, 0, waveCenterY);
            shaderMatrix.postTranslate(waveShiftRatio * getWidth(), (0.5f - waterLevelRatio) * getHeight());
            waveShader.setLocalMatrix(shaderMatrix);

            // The radius comes from the smaller side, so the circle fits the view either way.
            float radius = Math.min(getWidth(), getHeight()) / 2f;

            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        } else {
            // Nothing is drawn until the shader exists.
            paint.setShader(null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewSize = w;

        if (h < viewSize) {
            viewSize = h;
        }

        // The shader bitmap matches the view size, so it is rebuilt on every size change.
        buildShader();
    }

    @Keep
    public void setAmplitudeRatio(int amplitudeRatio) {
        // Compares the converted float, so any int that maps to the current value skips the
        // redraw.
        if (this.amplitudeRatio != (amplitudeRatio / 1000f)) {
            this.amplitudeRatio = amplitudeRatio / 1000f;
            invalidate();
        }
    }

    /**
     * Animates the level from its current value to progress/100 over 500 ms, slowing near the end;
     * a progress of 60 targets 0.6. The animator reaches setWaterLevelRatio by name.
     */
    public void setProgressValue(int progress) {
        ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(
                this, "waterLevelRatio", waterLevelRatio, (float) progress / 100);
        waterLevelAnim.setDuration(500);
        waterLevelAnim.setInterpolator(new DecelerateInterpolator());

        AnimatorSet animatorSetProgress = new AnimatorSet();
        animatorSetProgress.play(waterLevelAnim);
        animatorSetProgress.start();
    }

    /**
     * The shader does not depend on rtl; recreating the animators applies the new direction at
     * once when the view is attached.
     */
    public void setRTL(boolean rtl) {
        this.rtl = rtl;

        buildShader();
        startWaveAnimation();

        invalidate();
    }

    @Keep
    public void setWaterLevelRatio(float waterLevelRatio) {
        if (this.waterLevelRatio != waterLevelRatio) {
            this.waterLevelRatio = waterLevelRatio;
            invalidate();
        }
    }

    /**
     * The translate animator calls this on every frame; an equal value skips invalidate.
     */
    @Keep
    public void setWaveShiftRatio(float waveShiftRatio) {
        if (this.waveShiftRatio != waveShiftRatio) {
            this.waveShiftRatio = waveShiftRatio;
            invalidate();
        }
    }
}
