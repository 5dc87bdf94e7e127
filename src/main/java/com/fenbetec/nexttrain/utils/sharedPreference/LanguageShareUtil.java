/*
 * Persists the chosen language string in the private language preferences file.
 */
package com.fenbetec.nexttrain.utils.sharedPreference;

import android.content.Context;

public class LanguageShareUtil {
	
	public static void savedLanguage(Context mContext, String language) {
		mContext.getSharedPreferences("language", Context.MODE_PRIVATE).edit().putString("language", language).commit();
	}

	public static String getSavedLanguage(Context mContext) {
		// Returns an empty string when no language has been saved, so callers must handle that
		// case.
		return mContext.getSharedPreferences("language", Context.MODE_PRIVATE).getString("language", "");
	}
	
}
