/*
 * Adds a load-more footer to a ListView. When scrolling stops with the last row visible and the
 * list has more than six rows, the footer is shown and the listener is told to load more.
 * finishLoading hides the footer again. The callback fires only while the footer is hidden, so no
 * second request goes out until finishLoading runs.
 */
package com.bralavo.ad.appwall.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class BottomRefreshListView extends ListView {
	private ScrollBottomListener scrollListener;// 监听接口

	private View bottomView;// 底部view

	public BottomRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScrollListener();// 初始化滚动监听
	}

	public BottomRefreshListView(Context context) {
		super(context);
		initScrollListener();
	}

	public BottomRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initScrollListener();
	}

	/**
	 * 初始化滚动监听
	 */
	private void initScrollListener() {
		this.setOnScrollListener(new OnScrollListener() {
			private int lastVisibleItem;

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_FLING:
						break;
					case OnScrollListener.SCROLL_STATE_IDLE:
						if (absListView.getFirstVisiblePosition() == 0) {
						}
						// getCount here includes the footer row, so the footer being reachable is
						// what counts as the bottom.
						if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
							if (absListView.getCount() > 6) {
								if (bottomView != null) {
									// A visible footer marks a load in progress and blocks repeat
									// callbacks.
									if (bottomView.getVisibility() != View.VISIBLE) {
										if (bottomView != null) {
											bottomView.setVisibility(View.VISIBLE);
										}

										if (scrollListener != null) {
											scrollListener.onScroolBottom();
										}
									}
								}
							}
						}
						break;
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastVisibleItem = firstVisibleItem + visibleItemCount - 1 - 1;
			}
		});
	}

	/**
	 * 加载更多完毕
	 */
	public void finishLoading() {
		// setBottomView must have run first, or bottomView is null.
		bottomView.setVisibility(View.GONE);
	}

	/**
	 * 获取底部加载view
	 */
	public View getBottomView() {
		return bottomView;
	}

	public ScrollBottomListener getOnScroolBottomListener() {
		return scrollListener;
	}

	/**
	 * The footer is added to the list and hidden at once, so it takes no space until the bottom is
	 * reached.
	 */
	public void setBottomView(View v) {
		this.bottomView = v;
		this.addFooterView(v);
		bottomView.setVisibility(View.GONE);
	}

	public void setOnScroolBottomListener(ScrollBottomListener l) {
		this.scrollListener = l;
	}

	/**
	 * 到底刷新监听接口
	 */
	public interface ScrollBottomListener {
		public void onScroolBottom();
	}
}
