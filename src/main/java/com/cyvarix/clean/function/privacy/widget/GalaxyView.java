/*
 * Builds an animated backdrop from the view_galaxy layout: a centre image that keeps growing and
 * fading, a second image that blinks, and five images that circle the centre. The constructor
 * inflates the layout and posts startAnimations 50 ms later. That method reads the pulse image's
 * laid-out position and size to fix the shared centre point, gathers every animator into one
 * AnimatorSet and starts it. The orbit listeners read centerX and centerY on every frame, so those
 * fields must be set before the set starts. onDetachedFromWindow cancels the set.
 */
package com.cyvarix.clean.function.privacy.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvarix.clean.R;
import com.cyvarix.clean.main.widget.DensityUtils;

import java.util.ArrayList;

public class GalaxyView extends RelativeLayout {

	/**
	 * These are parallel tables indexed by ring: radius in dp, view id, starting angle in degrees,
	 * and milliseconds per full lap (200000 is 200 s). The loop runs to ringViewIds.length, so
	 * every table needs at least five entries.
	 */
	private static final int[] ringSizes = {67, 67, 89, 89, 89};
	private static final int[] ringViewIds = {R.id.iv_circle1, R.id.iv_circle2, R.id.iv_circle3, R.id.iv_circle4, R.id.iv_circle5};
	private static final float[] ringAngles = {90f, 270f, 280f, 40f, 160f};
	private static final int[] ringDurations = {200000, 400000, 200000, 200000, 400000};
	private Context context;
	private ArrayList<Animator> animators;
	private AnimatorSet animatorSet;
	private float centerX;
	private float centerY;
	private ImageView pulseImage;
	private ImageView blinkImage;

	public GalaxyView(Context context) {
		this(context, null);
	}

	public GalaxyView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GalaxyView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		animators = new ArrayList<>();
		inflate(getContext(), R.layout.view_galaxy, this);
		pulseImage = findViewById(R.id.iv_pulse);
		blinkImage = findViewById(R.id.iv_star_blink);
		// This is deferred because startAnimations reads getX and getWidth. Before layout these
		// are 0, and every orbit would centre on the view's top-left corner.
		pulseImage.postDelayed(new Runnable() {
			@Override
			public void run() {
				startAnimations();
			}
		}, 50);
	}

	private ValueAnimator createOrbitAnimator(final ImageView image,
	                                          final float radius,
	                                          final float startAngle,
	                                          int duration) {
		// Half the image size is taken once, when the animator is built, and shifts the top-left
		// corner so the image's centre rides the circle. The image must already be measured at
		// this point.
		final float offsetX = image.getWidth() / 2f;
		final float offsetY = image.getHeight() / 2f;
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 360f);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				float angle = (float) animator.getAnimatedValue();
				// Screen y grows downward, so with startAngle 90 and animated angle 0 the image
				// sits radius pixels straight below the centre. Rising angles move it clockwise.
				float xx = (float) (centerX + Math.cos(Math.toRadians(startAngle + angle)) * radius) - offsetX;
				float yy = (float) (centerY + Math.sin(Math.toRadians(startAngle + angle)) * radius) - offsetY;
				image.setX(xx);
				image.setY(yy);
			}
		});
		valueAnimator.setDuration(duration);
		valueAnimator.setInterpolator(new LinearInterpolator());
		// Linear timing with infinite repeat gives a constant-speed orbit with no pause at the
		// wrap, since 360 and 0 give the same position.
		valueAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		return valueAnimator;
	}

	private void startAnimations() {

		PropertyValuesHolder propertyAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
		// With a single value, the scale animates from its current value to 1.39175258. Each
		// repeat restarts from the start values, so the pulse snaps back to full size and opacity.
		PropertyValuesHolder propertyX = PropertyValuesHolder.ofFloat("scaleX", 1.39175258f);
		PropertyValuesHolder propertyY = PropertyValuesHolder.ofFloat("scaleY", 1.39175258f);
		ObjectAnimator scaleAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(pulseImage, propertyAlpha,
				propertyX, propertyY
		);
		scaleAlphaAnimator.setDuration(2000);
		scaleAlphaAnimator.setInterpolator(new DecelerateInterpolator());
		scaleAlphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		animators.add(scaleAlphaAnimator);

		ValueAnimator blinkAnimator = ObjectAnimator.ofFloat(blinkImage, View.ALPHA, 0.3f, 1f, 0.3f);
		blinkAnimator.setDuration(2000);
		blinkAnimator.setInterpolator(new LinearInterpolator());
		blinkAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		animators.add(blinkAnimator);

		centerX = pulseImage.getX() + (pulseImage.getWidth() / 2f);
		centerY = pulseImage.getY() + (pulseImage.getHeight() / 2f);
		Resources res = context.getResources();
		for (int i = 0; i < ringViewIds.length; ++i) {
			ImageView image = findViewById(ringViewIds[i]);
			float radius = DensityUtils.dpToPx(res, ringSizes[i]);
			float angle = ringAngles[i];
			int duration = ringDurations[i];
			ValueAnimator orbitAnimator = createOrbitAnimator(image, radius, angle, duration);
			animators.add(orbitAnimator);
		}

		animatorSet = new AnimatorSet();
		animatorSet.playTogether(animators);
		animatorSet.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The animators repeat forever; the view leaves the window when its screen is destroyed.
		if (animatorSet != null) {
			animatorSet.cancel();
		}
	}
}
