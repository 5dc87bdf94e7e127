package com.fenbetec.nexttrain.widget.dragsortlistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The drag-sort list of the bookmarks tab: the drag-sort-listview library's view under the name
 * the app uses. Its listeners and settings are the library's.
 */
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView {

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
