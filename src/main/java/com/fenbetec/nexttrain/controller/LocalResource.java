package com.fenbetec.nexttrain.controller;

import android.content.Context;

import com.fenbetec.nexttrain.R;
import com.share.LanguageManager;

/**
 * The line and station names the wheels show, in the current language's order of R.array.Lines:
 * "tc" West Rail, Tung Chung, Tseung Kwan O, Airport Express; otherwise the reverse.
 */
public class LocalResource {

	public static String[] getLineResource(Context context) {
		return context.getResources().getStringArray(R.array.Lines);
	}

	/**
	 * The station names of the line at lineIndex of R.array.Lines.
	 */
	public static String[] getStationResource(Context context, int lineIndex) {
		int[] stations = { R.array.Airport_Express, R.array.Tseung_Kwan_O_Line,
				R.array.Tung_Chung_Line, R.array.West_Rail_Line };
		if (LanguageManager.getLanguageShort(context).equals("tc")) {
			lineIndex = 3 - lineIndex;
		}
		return context.getResources().getStringArray(stations[lineIndex]);
	}
}
