/*
 * Reads the language code of the current resource configuration's locale; isZh is true when that
 * code ends in "zh".
 */
package com.fenbetec.nexttrain.utils;

import android.content.Context;

import java.util.Locale;

public class LanguageUtil {
	final public static String getSystemLanguage(Context ctx){
		Locale locale = ctx.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		return language;
	}
	final public static boolean isZh(Context ctx){
		String language = getSystemLanguage(ctx);
		if(language.endsWith("zh")){
			return true;
		}else{
			return false;
		}
	}
}
