/*
 * Saves and loads one bookmark string under key bookmark in the private preferences file also
 * named bookmark.
 */
package com.fenbetec.nexttrain.utils.sharedPreference;

import android.content.Context;

public class BookMarkShareUtil {
	
	public static void saveBookMark(Context cxt, String bookMark) {
		cxt.getSharedPreferences("bookmark", Context.MODE_PRIVATE).edit().putString("bookmark", bookMark).commit();
	}
	
	public static String getBookMark(Context cxt) {
		// Returns an empty string before the first save.
		return cxt.getSharedPreferences("bookmark", Context.MODE_PRIVATE).getString("bookmark", "");
	}
}
