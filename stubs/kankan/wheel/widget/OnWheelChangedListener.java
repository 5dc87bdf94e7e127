/*
 * Small replacement for the kankan wheel widget (not served by any registry): the listener told of
 * each change of a wheel's current item.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
