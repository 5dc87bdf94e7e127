package com.fenbetec.nexttrain.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Side menu lying behind an activity's content. toggle, or a horizontal swipe on the content,
 * slides the content aside until only the behind offset of it stays in view, and back.
 */
public class SlidingMenu extends FrameLayout {

	/** Modes: the menu on the left or on the right of the content. */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	/** Touch modes: a swipe from the content's edge, from anywhere on it, or none. */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	/** attachToActivity: slide the whole window, or only the content below the title. */
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	private static final int ANIMATION_DURATION = 250;

	private final FrameLayout mBehind;
	private View mAbove;
	private int mMode = LEFT;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private boolean mSlidingEnabled = true;
	private boolean mShowing;

	private final int mTouchSlop;
	private final int mMarginThreshold;
	private float mDownX, mDownY;
	private float mStartTranslation;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginThreshold = (int) (48 * context.getResources().getDisplayMetrics().density);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		mMode = mode;
		layoutBehind();
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchMode = touchMode;
	}

	/** offset: the pixels of the content still in view while the menu shows. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		layoutBehind();
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	/**
	 * Takes the window's view (SLIDING_WINDOW) or the content view (SLIDING_CONTENT) out of its
	 * place, puts this menu there and the view above the menu, so the menu's views are found
	 * through the activity.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = slideStyle == SLIDING_WINDOW ? (ViewGroup) activity.getWindow().getDecorView()
				: (ViewGroup) activity.findViewById(android.R.id.content);
		View above = parent.getChildAt(0);
		parent.removeView(above);
		parent.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The content hides the menu, so it needs a background of its own.
		if (above.getBackground() == null) {
			TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			above.setBackgroundResource(a.getResourceId(0, 0));
			a.recycle();
		}
		mAbove = above;
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutId) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, mBehind, true);
	}

	public void toggle() {
		slide(!mShowing);
	}

	private void layoutBehind() {
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		lp.leftMargin = mMode == LEFT ? 0 : mBehindOffset;
		lp.rightMargin = mMode == LEFT ? mBehindOffset : 0;
		mBehind.setLayoutParams(lp);
	}

	/** The content's translation while the menu shows. */
	private float getOpenTranslation() {
		float distance = Math.max(0, getWidth() - mBehindOffset);
		return mMode == LEFT ? distance : -distance;
	}

	private void slide(boolean show) {
		mShowing = show;
		if (mAbove == null) {
			return;
		}
		if (show) {
			mBehind.setVisibility(View.VISIBLE);
		}
		mAbove.animate().translationX(show ? getOpenTranslation() : 0).setDuration(ANIMATION_DURATION)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						if (!mShowing) {
							mBehind.setVisibility(View.INVISIBLE);
						}
					}
				});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mShowing && mAbove != null) {
			mAbove.animate().cancel();
			mAbove.setTranslationX(getOpenTranslation());
		}
	}

	/** Whether x falls on the part of the content in view. */
	private boolean isOnAbove(float x) {
		float translation = mAbove.getTranslationX();
		return x >= translation && x <= getWidth() + translation;
	}

	/** A horizontal drag of dx, after touching down at mDownX, may move the content. */
	private boolean canDrag(float dx) {
		if (!mSlidingEnabled || mAbove == null) {
			return false;
		}
		boolean towardsMenu = mMode == LEFT ? dx > 0 : dx < 0;
		if (mShowing) {
			return !towardsMenu;
		}
		if (!towardsMenu || mTouchMode == TOUCHMODE_NONE) {
			return false;
		}
		return mTouchMode == TOUCHMODE_FULLSCREEN
				|| (mMode == LEFT ? mDownX <= mMarginThreshold : mDownX >= getWidth() - mMarginThreshold);
	}

	private boolean startsDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		return Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && canDrag(dx);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mAbove == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// While the menu shows, the content in view takes no touches: a tap there closes it.
			return mShowing && isOnAbove(ev.getX());
		case MotionEvent.ACTION_MOVE:
			if (startsDrag(ev)) {
				beginDrag(ev);
				return true;
			}
			break;
		}
		return false;
	}

	private void beginDrag(MotionEvent ev) {
		mDragging = true;
		mAbove.animate().cancel();
		mStartTranslation = mAbove.getTranslationX();
		mDownX = ev.getX();
		mBehind.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAbove == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			return mSlidingEnabled || mShowing;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && startsDrag(ev)) {
				beginDrag(ev);
			}
			if (mDragging) {
				float open = getOpenTranslation();
				float t = mStartTranslation + ev.getX() - mDownX;
				mAbove.setTranslationX(open > 0 ? Math.max(0, Math.min(open, t)) : Math.min(0, Math.max(open, t)));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				slide(Math.abs(mAbove.getTranslationX()) > Math.abs(getOpenTranslation()) / 2);
			} else if (mShowing && isOnAbove(ev.getX())) {
				slide(false);
			}
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				slide(mShowing);
			}
			mDragging = false;
			break;
		}
		return true;
	}
}
