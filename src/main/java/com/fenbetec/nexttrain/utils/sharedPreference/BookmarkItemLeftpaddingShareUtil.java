/*
 * Persists one integer left padding value in its own private preferences file, leftPadding.
 */
package com.fenbetec.nexttrain.utils.sharedPreference;

import android.content.Context;

public class BookmarkItemLeftpaddingShareUtil {
	
	public static void saveLeftPadding(Context cxt, int leftPaddingValue) {
		cxt.getSharedPreferences("leftPadding", Context.MODE_PRIVATE).edit().putInt("leftPadding", leftPaddingValue).commit();
	}
	
	public static int getLeftPadding(Context cxt) {
		// Returns 15 until a value has been saved.
		return cxt.getSharedPreferences("leftPadding", Context.MODE_PRIVATE).getInt("leftPadding", 15);
	}
}
