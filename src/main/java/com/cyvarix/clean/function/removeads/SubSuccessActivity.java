/*
 * Celebrates a new subscription. onCreate stores the pro flag and updates AdManager, then starts a
 * looping background video and a two-step animation; a close button finishes the activity. The
 * animation first scales the check image from 0 to full size over 800 ms, then slides the content
 * view right by 222 dp over another 800 ms and hides it.
 */
package com.cyvarix.clean.function.removeads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.VideoView;

import com.cyvarix.clean.BaseActivity;
import com.cyvarix.clean.main.widget.DensityUtils;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.cyvarix.publisher.AdManager;

public class SubSuccessActivity extends BaseActivity {
	private VideoView videoView;
	private View contentView;
	private ImageView checkImage;

	private void playVideoAndAnimate() {
		String uri = "https://media.example/video/pro.mp4";
		videoView.setVideoPath(Uri.parse(uri).toString());
		videoView.start();

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						// The view keeps its background until the first video frame is drawn, then
						// turns transparent so the video is no longer covered.
						if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
							videoView.setBackgroundColor(Color.TRANSPARENT);
							return true;
						}
						return false;
					}
				});
				mp.start();
				// Looping is set on the player itself, so the video restarts without another
				// prepare callback.
				mp.setLooping(true);
			}
		});

		PropertyValuesHolder propertyScaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
		PropertyValuesHolder propertyScaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
		ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(checkImage, propertyScaleX, propertyScaleY);
		scaleAnimator.setInterpolator(new LinearInterpolator());
		scaleAnimator.setDuration(800);
		scaleAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				// The check image is made visible only when scaling starts, while its scale is
				// already 0, so it grows from nothing instead of flashing at full size.
				checkImage.setVisibility(View.VISIBLE);
			}
		});

		float offset = DensityUtils.dpToPx(getResources(), 222);
		ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(contentView, "translationX", 0, offset);
		translationXAnimator.setDuration(800);
		translationXAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// After the slide, GONE removes the content from layout so it takes no space.
				contentView.setVisibility(View.GONE);
			}
		});

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(scaleAnimator);
		// after() starts the slide when the scale ends, so the whole sequence takes 1600 ms.
		animatorSet.play(translationXAnimator).after(scaleAnimator);

		animatorSet.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131361855);

		videoView = findViewById(2131231847);
		checkImage = findViewById(2131231024);
		contentView = findViewById(2131231026);

		SettingsPrefs prefs = SettingsPrefs.getInstance();
		prefs.putBoolean("is_pro", true);
		AdManager.getInstance().setPro(true);
		playVideoAndAnimate();

		findViewById(2131230787).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (videoView != null) {
			videoView = null;
		}
	}
}
