/*
 * Shows a tip screen that plays a fixed animation once and closes on the OK button.
 * startAnimations chains four steps in an AnimatorSet: the first tick slides up, the dot blinks,
 * the content slides off to the left, and then the second tick slides up. onDestroy stops the set.
 */
package com.cyvarix.clean.function.clean.reset.tips;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.R;

public class AppResetTipsActivity extends Activity {
	private AnimatorSet animatorSet;
	private LinearLayout contentLayout;
	private View dotView;
	private ImageView firstIcon;
	private ImageView secondIcon;

	private ObjectAnimator createSlideAnimator(final View view) {
		// The view rises 100 px into place while fading from half to full opacity. It is made
		// visible only when the animation starts, after the 200 ms delay, so each slide takes 1000
		// ms in all.
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("translationY", new float[]{100.0f, 0.0f}), PropertyValuesHolder.ofFloat("alpha", new float[]{0.5f, 1.0f})});
		animator.setDuration(800);
		animator.setStartDelay(200);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animator) {
				super.onAnimationStart(animator);
				view.setVisibility(View.VISIBLE);
			}
		});
		return animator;
	}

	private void startAnimations() {
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		ObjectAnimator firstSlide = createSlideAnimator(this.firstIcon);
		// Blinks the dot by toggling its visibility on every step
		ValueAnimator blinkAnimator = ValueAnimator.ofInt(new int[]{1, 8});
		blinkAnimator.setDuration(2);
		blinkAnimator.setInterpolator(new LinearInterpolator());
		// This 2000 ms replaces the earlier duration. Values 1 to 8 run linearly at about 286 ms
		// per value; odd values show the dot and even values hide it, so it ends hidden at 8.
		blinkAnimator.setDuration(2000);
		blinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				if (((Integer) valueAnimator.getAnimatedValue()).intValue() % 2 == 1) {
					AppResetTipsActivity.this.dotView.setVisibility(View.VISIBLE);
				} else {
					AppResetTipsActivity.this.dotView.setVisibility(View.INVISIBLE);
				}
			}
		});
		// Moves the content one screen width left, for example from 0 to -1080 on a 1080 px wide
		// screen. The first tick is hidden at the start, and the content is removed from layout at
		// the end.
		ObjectAnimator slideOutAnimator = ObjectAnimator.ofFloat(this.contentLayout, "translationX", new float[]{0.0f, (float) (-screenWidth)});
		slideOutAnimator.setDuration(1000);
		slideOutAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				super.onAnimationEnd(animator);
				AppResetTipsActivity.this.contentLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationStart(Animator animator) {
				super.onAnimationStart(animator);
				AppResetTipsActivity.this.firstIcon.setVisibility(View.GONE);
			}
		});
		ObjectAnimator secondSlide = createSlideAnimator(this.secondIcon);
		this.animatorSet = new AnimatorSet();
		// Each step starts after the one before ends, taking about 1 s, 2 s, 1 s and 1 s, or
		// roughly 5 s in all.
		this.animatorSet.play(firstSlide);
		this.animatorSet.play(blinkAnimator).after(firstSlide);
		this.animatorSet.play(slideOutAnimator).after(blinkAnimator);
		this.animatorSet.play(secondSlide).after(slideOutAnimator);
		this.animatorSet.start();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_app_reset_tips);
		Window window = getWindow();
		// Keeps the soft keyboard hidden while the tips show.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		window.setWindowAnimations(R.style.TipsWindowAnimation);
		this.firstIcon = findViewById(R.id.first_tick_icon);
		this.secondIcon = findViewById(R.id.second_tick_icon);
		this.contentLayout = findViewById(R.id.content_layout);
		this.dotView = findViewById(R.id.dot_view);
		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppResetTipsActivity.this.finish();
			}
		});
		startAnimations();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.animatorSet != null) {
			// Listeners are removed before cancel because cancel still calls onAnimationEnd, which
			// would otherwise set the content GONE on a destroyed activity.
			this.animatorSet.removeAllListeners();
			this.animatorSet.cancel();
			this.animatorSet = null;
		}
	}
}
