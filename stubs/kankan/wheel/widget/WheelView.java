/*
 * Small replacement for the kankan wheel widget (not served by any registry): a vertical wheel
 * showing the adapter's item views around the current one. It moves by a touch drag (snapping to
 * the nearest item) and by setCurrentItem; onChanged is called on each change of the current item,
 * onScrollingStarted / onScrollingFinished around a drag or an animated setCurrentItem (when
 * finished, getCurrentItem is the item settled on). A tap on the centre item performs a click.
 */
package kankan.wheel.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends ViewGroup {

	private AbstractWheelTextAdapter mAdapter;
	private int mVisibleItems = 5;
	private int mCurrentItem;
	/** The scroll position in items: mCurrentItem is its nearest whole item. */
	private float mPosition;
	private int mItemHeight;
	private boolean mScrolling;
	private ValueAnimator mAnimator;

	/** The built item views by adapter index; kept while they stay in range. */
	private final Map<Integer, View> mItemViews = new HashMap<Integer, View>();
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker;
	private float mDownY;
	private float mDownPosition;
	private boolean mDragging;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		rebuildItems(false);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		mAdapter = adapter;
		rebuildItems(true);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * An index outside the adapter's items is ignored. Animated, the wheel scrolls there with the
	 * scrolling events; otherwise it jumps there (ending a running scroll).
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (index < 0 || index >= getItemsCount()) {
			return;
		}
		if (animated) {
			scrollTo(index);
		} else {
			stopAnimation();
			setPosition(index);
			finishScrolling();
		}
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private void startScrolling() {
		if (!mScrolling) {
			mScrolling = true;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (mScrolling) {
			mScrolling = false;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
				l.onScrollingFinished(this);
			}
		}
	}

	private void stopAnimation() {
		if (mAnimator != null) {
			mAnimator.removeAllListeners();
			mAnimator.removeAllUpdateListeners();
			mAnimator.cancel();
			mAnimator = null;
		}
	}

	private void scrollTo(final int target) {
		stopAnimation();
		if (target == mPosition) {
			// Already there: a scroll of no length still ends, so listeners see the settled item.
			startScrolling();
			setPosition(target);
			finishScrolling();
			return;
		}
		startScrolling();
		mAnimator = ValueAnimator.ofFloat(mPosition, target);
		mAnimator.setDuration(Math.min(600, 150 + (long) (Math.abs(target - mPosition) * 60)));
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setPosition((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mAnimator = null;
				setPosition(target);
				finishScrolling();
			}
		});
		mAnimator.start();
	}

	/** Moves to a position in items; the current item follows it one item at a time. */
	private void setPosition(float position) {
		int last = Math.max(0, getItemsCount() - 1);
		mPosition = Math.max(0, Math.min(last, position));
		int target = Math.round(mPosition);
		if (mCurrentItem == target) {
			requestLayout();
			return;
		}
		while (mCurrentItem != target) {
			int old = mCurrentItem;
			mCurrentItem += target > mCurrentItem ? 1 : -1;
			for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
				l.onChanged(this, old, mCurrentItem);
			}
		}
		rebuildItems(false);
	}

	/**
	 * Keeps a view for every item within the visible ones plus one on each side; views from the
	 * adapter's getItem, rebuilt all over when the adapter is given again.
	 */
	private void rebuildItems(boolean all) {
		int count = getItemsCount();
		if (mCurrentItem >= count || mCurrentItem < 0 || mPosition > count - 1) {
			mCurrentItem = Math.max(0, count - 1);
			mPosition = mCurrentItem;
		}
		if (all) {
			mItemViews.clear();
		}
		int half = mVisibleItems / 2 + 1;
		int first = Math.max(0, mCurrentItem - half);
		int last = Math.min(count - 1, mCurrentItem + half);
		Map<Integer, View> kept = new HashMap<Integer, View>();
		removeAllViewsInLayout();
		for (int i = first; i <= last; i++) {
			View view = mItemViews.get(i);
			if (view == null) {
				view = mAdapter.getItem(i, null, this);
			}
			if (view != null) {
				kept.put(i, view);
				LayoutParams lp = view.getLayoutParams();
				addViewInLayout(view, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
			}
		}
		mItemViews.clear();
		mItemViews.putAll(kept);
		requestLayout();
		invalidate();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED ? widthMeasureSpec
				: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
		int maxWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int height = child.getLayoutParams().height;
			child.measure(childWidthSpec, height >= 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int width = resolveSize(maxWidth, widthMeasureSpec);
		int height = resolveSize(maxHeight * mVisibleItems, heightMeasureSpec);
		mItemHeight = maxHeight > 0 ? maxHeight : height / Math.max(1, mVisibleItems);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int centreTop = (b - t - mItemHeight) / 2;
		for (Map.Entry<Integer, View> entry : mItemViews.entrySet()) {
			int top = centreTop + Math.round((entry.getKey() - mPosition) * mItemHeight);
			entry.getValue().layout(0, top, r - l, top + mItemHeight);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mDownPosition = mPosition;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mDownY;
			if (!mDragging && Math.abs(dy) > mTouchSlop && mItemHeight > 0) {
				mDragging = true;
				stopAnimation();
				mDownPosition = mPosition;
				mDownY = event.getY();
				dy = 0;
				getParent().requestDisallowInterceptTouchEvent(true);
				startScrolling();
			}
			if (mDragging) {
				setPosition(mDownPosition - dy / mItemHeight);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				// A quick flick carries on about a quarter of a second at its speed.
				float fling = -mVelocityTracker.getYVelocity() / 4 / mItemHeight;
				int last = getItemsCount() - 1;
				scrollTo(Math.max(0, Math.min(last, Math.round(mPosition + fling))));
			} else if (mItemHeight > 0) {
				int tapped = mCurrentItem + Math.round((event.getY() - getHeight() / 2f) / mItemHeight);
				if (tapped == mCurrentItem) {
					performClick();
				} else {
					setCurrentItem(tapped, true);
				}
			}
			recycleTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				scrollTo(mCurrentItem);
			}
			recycleTracker();
			break;
		}
		return true;
	}

	private void recycleTracker() {
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnimation();
		super.onDetachedFromWindow();
	}
}
