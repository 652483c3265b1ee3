/*
 * A ViewPager whose swiping can be switched off. With noScroll set, it neither intercepts nor
 * consumes touch events, so they pass to its children and parents. setCurrentItem still changes
 * pages from code.
 */
package com.bralavo.ad.appwall.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class WallViewPager extends ViewPager {
	private boolean noScroll = false;

	public WallViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WallViewPager(Context context) {
		super(context);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (noScroll)
			return false;
		else
			return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (noScroll)
			return false;
		else
			return super.onTouchEvent(ev);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}
}
