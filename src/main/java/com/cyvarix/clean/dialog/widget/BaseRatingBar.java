/*
 * Builds five star views in initStars and turns touches into whole-number ratings that are drawn
 * by fillStars and reported to one listener.
 */
package com.cyvarix.clean.dialog.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.cyvarix.clean.R;
import com.cyvarix.clean.main.widget.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of five stars with ids 1..5. Touching a star sets the rating to that star's id.
 */
public class BaseRatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating);
    }

    private static final int NUM_STARS = 5;

    /**
     * Held in left-to-right order with ids 1 to 5, which both the touch loop and fillStars rely
     * on.
     */
    protected List<PartialView> partialViews;
    /**
     * Starts at 0, so the first touch always counts as a change.
     */
    private float rating;
    private OnRatingChangeListener listener;

    public BaseRatingBar(Context context) {
        super(context);
        initStars();
    }

    public BaseRatingBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initStars();
    }

    public BaseRatingBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStars();
    }

    private void initStars() {
        setOrientation(HORIZONTAL);
        partialViews = new ArrayList<>();
        for (int i = 1; i <= NUM_STARS; i++) {
            PartialView partialView = new PartialView(getContext());
            // The view id doubles as the star's rating value.
            partialView.setId(i);
            partialView.setEmptyDrawable(getResources().getDrawable(R.drawable.rating_star_empty));
            partialView.setFilledDrawable(getResources().getDrawable(R.drawable.rating_star_filled));
            partialView.setEffectDrawable(getResources().getDrawable(R.drawable.rating_star_effect));
            partialView.setEmpty();
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // 4 dp on each side of every star.
            params.leftMargin = params.rightMargin = (int) DensityUtils.dpToPx(getResources(), 4);
            addView(partialView, params);
            partialViews.add(partialView);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The rating is the last star whose left edge the touch has passed, at least 1.
                float touched = 1;
                for (PartialView partialView : partialViews) {
                    if (event.getX() >= partialView.getLeft()) {
                        touched = partialView.getId();
                    }
                }
                // The listener fires only when the value changes, so dragging inside one star does
                // not repeat it.
                if (touched != rating) {
                    rating = touched;
                    fillStars(rating);
                    if (listener != null) {
                        listener.onRatingChange(this, rating);
                    }
                }
                // Down, move and up are all consumed so the drag keeps reaching this view; other
                // actions go to the parent class.
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Fills the stars up to the rating; the star holding a fraction is filled in part.
     */
    protected void fillStars(float rating) {
        // Example: rating 2.5 has ceiling 3, so stars 1 and 2 are filled, star 3 gets the partial
        // fill and stars 4 and 5 are empty; a whole rating such as 3 sends star 3 the partial path
        // too.
        double ceil = Math.ceil(rating);
        for (PartialView partialView : partialViews) {
            int id = partialView.getId();
            if (id > ceil) {
                partialView.setEmpty();
            } else if (id == ceil) {
                partialView.setPartialFilled(rating);
            } else {
                partialView.setFilled();
            }
        }
    }
}
