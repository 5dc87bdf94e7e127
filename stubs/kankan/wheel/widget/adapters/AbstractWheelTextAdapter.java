/*
 * Small replacement for the kankan wheel widget (not served by any registry): the base of a
 * wheel's adapter. getItem inflates the item layout and, when a text view id is given (or the
 * layout is itself a TextView), shows getItemText in it.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		inflater = LayoutInflater.from(context);
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			convertView = itemResourceId != 0 ? inflater.inflate(itemResourceId, parent, false)
					: new TextView(context);
		}
		View textView = itemTextResourceId != 0 ? convertView.findViewById(itemTextResourceId)
				: convertView;
		if (textView instanceof TextView) {
			((TextView) textView).setText(getItemText(index));
		}
		return convertView;
	}
}
