/*
 * Stores an integer update-time setting under key update in the bookmark preferences file, which
 * the bookmark and upgrade-time helpers also use.
 */
package com.fenbetec.nexttrain.utils.sharedPreference;

import android.content.Context;

public class UpdateModeShareUtil {
	
	public static void saveUpdateTime(Context cxt, int updateTimeValue) {
		cxt.getSharedPreferences("bookmark", Context.MODE_PRIVATE).edit().putInt("update", updateTimeValue).commit();
	}
	
	public static int getUpdateTime(Context cxt) {
		// Defaults to 15 when unset.
		return cxt.getSharedPreferences("bookmark", Context.MODE_PRIVATE).getInt("update", 15);
	}
}
