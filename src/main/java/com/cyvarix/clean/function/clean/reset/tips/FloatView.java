/*
 * Shows a draggable overlay bubble, added to the window manager as soon as it is constructed and
 * starting at the right edge two thirds down the screen. onTouch moves the window with the finger
 * and, on release, snaps it to the nearer side edge and aligns the icon to that side. A tap that
 * did not drag opens AppResetTipsActivity in a new task. hide removes the bubble from the window
 * and show adds it back.
 */
package com.cyvarix.clean.function.clean.reset.tips;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.R;

public class FloatView extends FrameLayout implements View.OnTouchListener {
	private Context context;
	private FrameLayout content;
	private boolean firstShow = true;
	/**
	 * Touch point inside the view at ACTION_DOWN, used as the offset between the finger and the
	 * window corner while dragging.
	 */
	private float downX;

	private float downY;
	private ImageView icon;
	private WindowManager.LayoutParams layoutParams;
	/**
	 * Set once a drag moves the window; the click listener skips the tips when it is true.
	 */
	private boolean moved;
	private int screenHeight;
	private int screenWidth;
	/**
	 * Side chosen at the last release; on a configuration change it keeps the bubble on the right
	 * edge.
	 */
	private boolean snappedRight;
	private WindowManager windowManager;

	public FloatView(Context context) {
		super(context);
		initFloat(context);
	}

	private void initFloat(Context context) {
		this.context = context;
		this.windowManager = (WindowManager) context.getSystemService("window");
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		this.screenWidth = displayMetrics.widthPixels;
		this.screenHeight = displayMetrics.heightPixels;
		this.layoutParams = new WindowManager.LayoutParams();
		if (Build.VERSION.SDK_INT >= 19) {
			this.layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		} else {
			this.layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		this.layoutParams.format = PixelFormat.RGBA_8888;
		this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// With LEFT|TOP gravity, x and y are offsets from the top-left corner, so x = screenWidth
		// puts the bubble at the right edge.
		this.layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// This replaces the height read from the metrics above before y is derived; for a height
		// of 1920, y is 640 * 2 = 1280.
		this.screenHeight = this.windowManager.getDefaultDisplay().getHeight();
		this.layoutParams.x = this.screenWidth;
		this.layoutParams.y = (this.screenHeight / 3) * 2;
		this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		addView(createFloatLayout(context));
		this.windowManager.addView(this, this.layoutParams);
	}

	/**
	 * Aligns the icon and content to the side the bubble snapped to, so they sit against that
	 * screen edge.
	 */
	private void updateGravity(boolean snapRight) {
		if (snapRight) {
			LayoutParams layoutParams = (LayoutParams) this.icon.getLayoutParams();
			layoutParams.gravity = Gravity.RIGHT;
			this.icon.setLayoutParams(layoutParams);
			FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) this.content.getLayoutParams();
			layoutParams2.gravity = Gravity.RIGHT;
			this.content.setLayoutParams(layoutParams2);
			return;
		}
		LayoutParams layoutParams3 = (LayoutParams) this.icon.getLayoutParams();
		layoutParams3.setMargins(0, 0, 0, 0);
		layoutParams3.gravity = Gravity.LEFT;
		this.icon.setLayoutParams(layoutParams3);
		LayoutParams layoutParams4 = (LayoutParams) this.content.getLayoutParams();
		layoutParams4.gravity = Gravity.LEFT;
		this.content.setLayoutParams(layoutParams4);
	}

	private void removeFromWindow() {
		try {
			// removeView throws when the view is not attached, so a repeated hide is logged
			// instead of crashing.
			this.windowManager.removeView(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View createFloatLayout(Context context) {
		View layout = LayoutInflater.from(context).inflate(R.layout.layout_reset_float, null);
		this.content = layout.findViewById(R.id.connect);
		this.icon = layout.findViewById(R.id.connect_icon);
		layout.setOnTouchListener(this);
		layout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A drag must not count as a click
				if (!FloatView.this.moved) {
					Intent intent = new Intent(FloatView.this.context, AppResetTipsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					FloatView.this.context.startActivity(intent);
				}
			}
		});
		layout.measure(android.view.View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), android.view.View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return layout;
	}

	public void hide() {
		removeFromWindow();
		setVisibility(View.GONE);
	}

	public void show() {
		// The constructor leaves the bubble attached and visible, so show does nothing until hide
		// has set it GONE, which avoids a second addView.
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
			this.windowManager.addView(this, this.layoutParams);
			if (this.firstShow) {
				this.layoutParams.alpha = 1.0f;
				this.windowManager.updateViewLayout(this, this.layoutParams);
				this.firstShow = false;
			}
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		this.screenWidth = displayMetrics.widthPixels;
		this.screenHeight = displayMetrics.heightPixels;
		// Keeps the last position: only a right-snapped bubble moves, to the new screen width, and
		// an orientation other than portrait or landscape leaves the params as they are.
		int x = this.layoutParams.x;
		int y = this.layoutParams.y;
		int orientation = configuration.orientation;
		if (orientation != Configuration.ORIENTATION_PORTRAIT) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (this.snappedRight) {
					this.layoutParams.x = this.screenWidth;
					this.layoutParams.y = y;
				} else {
					this.layoutParams.x = x;
					this.layoutParams.y = y;
				}
			}
		} else if (this.snappedRight) {
			this.layoutParams.x = this.screenWidth;
			this.layoutParams.y = y;
		} else {
			this.layoutParams.x = x;
			this.layoutParams.y = y;
		}
		this.windowManager.updateViewLayout(this, this.layoutParams);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		int x = (int) motionEvent.getRawX();
		int y = (int) motionEvent.getRawY();
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.downX = motionEvent.getX();
				this.downY = motionEvent.getY();
				this.layoutParams.alpha = 1.0f;
				this.windowManager.updateViewLayout(this, this.layoutParams);
				this.moved = false;
				break;
			// ACTION_UP falls through to ACTION_CANCEL, so both snap the bubble.
			case MotionEvent.ACTION_UP:
				Log.i("FloatView", "onTouch: ACTION_UP");
			case MotionEvent.ACTION_CANCEL:
				// Snap to the nearer screen edge
				if (this.layoutParams.x >= this.screenWidth / 2) {
					// For example, with a width of 1080, x 600 is at least 540, so x becomes 1080
					// and the bubble snaps right.
					this.layoutParams.x = this.screenWidth;
					this.snappedRight = true;
				} else if (this.layoutParams.x < this.screenWidth / 2) {
					this.snappedRight = false;
					this.layoutParams.x = 0;
				}
				updateGravity(this.snappedRight);
				this.windowManager.updateViewLayout(this, this.layoutParams);
				this.downX = 0.0f;
				this.downY = 0.0f;
				break;
			case MotionEvent.ACTION_MOVE:
				float currentX = motionEvent.getX();
				float currentY = motionEvent.getY();
				// A move counts only when both the x and the y distance from the down point exceed
				// 3 px.
				if (Math.abs(this.downX - currentX) > 3.0f && Math.abs(this.downY - currentY) > 3.0f) {
					this.moved = true;
					// Raw finger position minus the down offset keeps the grabbed point under the
					// finger: raw x 500 with offset 20 puts the window at x 480.
					this.layoutParams.x = (int) (x - this.downX);
					this.layoutParams.y = (int) (y - this.downY);
					this.windowManager.updateViewLayout(this, this.layoutParams);
				}
				break;
		}
		// Returning false lets the click listener still get the event, and that listener reads
		// moved to tell a tap from a drag.
		return false;
	}
}
