/*
 * Keeps a single first-launch flag in the private preferences file named first.
 */
package com.fenbetec.nexttrain.utils.sharedPreference;

import android.content.Context;

public class FirstEnterShareUtil {
	
	public static void saveFirst(Context cxt, boolean first) {
		cxt.getSharedPreferences("first", Context.MODE_PRIVATE).edit().putBoolean("first", first).commit();
	}

	public static boolean ifFirstEnter(Context cxt) {
		// Reads true until saveFirst stores false, so a fresh install counts as a first entry.
		return cxt.getSharedPreferences("first", Context.MODE_PRIVATE).getBoolean("first", true);
	}

}
