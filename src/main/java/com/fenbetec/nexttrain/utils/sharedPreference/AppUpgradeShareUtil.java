/*
 * Persists one string, the last upgrade time, in the private bookmark preferences file that other
 * helpers also write.
 */
package com.fenbetec.nexttrain.utils.sharedPreference;

import android.content.Context;

public class AppUpgradeShareUtil {
	
	public static void saveLastUpgradeTime(Context cxt, String upgradeTime) {
		cxt.getSharedPreferences("bookmark", Context.MODE_PRIVATE).edit().putString("app_upgrade_time", upgradeTime).commit();
	}

	public static String getLastUpgradeTime(Context cxt) {
		// Returns an empty string until a time has been saved.
		return cxt.getSharedPreferences("bookmark", Context.MODE_PRIVATE).getString("app_upgrade_time", "");
	}

}
