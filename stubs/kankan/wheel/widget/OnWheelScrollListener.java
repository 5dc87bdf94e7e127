/*
 * Small replacement for the kankan wheel widget (not served by any registry): the listener told
 * when a wheel starts scrolling (a drag or an animated setCurrentItem) and when it has settled.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
