/*
 * Asks the user for a star rating and plays the Lottie animation that matches the number of stars
 * chosen. On submit, a five-star rating opens the market page and any lower rating opens a
 * feedback page in the browser. The rating listener records in fiveStar whether the rating counts
 * as five stars, and the submit handler reads it. Both submit routes then store the same
 * preference value and close the dialog; later only closes it.
 */
package com.cyvarix.clean.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cyvarix.clean.R;
import com.cyvarix.clean.dialog.widget.BaseRatingBar;
import com.cyvarix.clean.dialog.widget.ScaleRatingBar;
import com.cyvarix.clean.utils.NavigationHelper;
import com.cyvarix.core.prefs.SettingsPrefs;

public class RateUsDialog extends BaseDialog {

    private LottieAnimationView animationView;
    private ImageView imageView;
    /**
     * True only while the latest rating reaches five stars after the 0.1 tolerance; it is reset
     * each time the view is created and on every rating change.
     */
    private boolean fiveStar;

    public RateUsDialog(Context context) {
        super(context);
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }

    @Override
    protected View createView() {
        final View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_rate_us, null);
        final TextView submitView = contentView.findViewById(R.id.tv_submit);
        imageView = contentView.findViewById(R.id.iv_image);
        animationView = contentView.findViewById(R.id.animation_view);

        ScaleRatingBar ratingBar = contentView.findViewById(R.id.rating_bar);
        fiveStar = false;
        ratingBar.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(BaseRatingBar ratingBar, float rating) {
                fiveStar = false;
                // Any rating change enables submitting.
                submitView.setEnabled(true);

                // ratings within 0.1 below a whole star count as that star
                if (rating + 0.1 >= 5) {
                    // For example, 4.9 plus 0.1 reaches 5 and lands here, while 4.85 only reaches
                    // 4.95 and falls to the four-star branch.
                    fiveStar = true;
                    playAnimation("rateus5.json");
                } else if (rating + 0.1 >= 4) {
                    playAnimation("rateus4.json");
                } else if (rating + 0.1 >= 3) {
                    playAnimation("rateus3.json");
                } else if (rating + 0.1 >= 2) {
                    playAnimation("rateus2.json");
                } else {
                    playAnimation("rateus1.json");
                }
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fiveStar) {
                    NavigationHelper.openMarket(context, "com.super.security.clean.speed.boost.master");
                } else {
                    NavigationHelper.openBrowser(context, "https://community.example/feedback");
                }

                SettingsPrefs.getInstance().putLong("last_rate_us_day", -1);
                dismiss();
            }
        });

        contentView.findViewById(R.id.tv_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return contentView;
    }

    /**
     * Replaces whatever is playing with the given animation file, loads its images from the rateus
     * assets folder and plays it once.
     */
    private void playAnimation(String json) {
        // A running animation is cancelled first, so switching ratings quickly restarts from the
        // new file.
        if (animationView.isAnimating()) {
            animationView.cancelAnimation();
        }

        animationView.setAnimation(json);
        animationView.setImageAssetsFolder("rateus");
        animationView.loop(false);
        animationView.playAnimation();

        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The still image is hidden as soon as an animation starts, so the animation takes
                // its place.
                imageView.setVisibility(View.GONE);
            }
        });
    }
}
