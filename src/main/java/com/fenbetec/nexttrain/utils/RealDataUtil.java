/*
 * Maps three-letter station and line codes to display names taken by fixed index from string-array
 * resources. getStationValue picks an array and an index for each code and returns null for an
 * unknown code. getLineValue reads the Lines array in order 0 to 3 for WRL, TCL, TKL and AEL when
 * the short language is "tc", and in reverse order otherwise. It returns an empty string for an
 * unknown code.
 */
package com.fenbetec.nexttrain.utils;

import android.content.Context;

import com.fenbetec.nexttrain.R;
import com.share.LanguageManager;

public class RealDataUtil {

	/**
	 * Each index must lie within the matching array in every locale's resources, or the lookup
	 * throws; a null value throws at the string switch.
	 */
	public static String getStationValue(Context c, String value) {
		// Stays null for unmatched codes, so callers get null here but an empty string from
		// getLineValue.
		String stationStr = null;

		switch (value) {

			// Example: "QUB" reads element 1 of the Tseung Kwan O array, and "NOP" reads element 0
			// of the same array.
			case "QUB":
				stationStr = c.getResources().getStringArray(
						R.array.Tseung_Kwan_O_Line)[1];
				break;
			case "POA":
				stationStr = c.getResources().getStringArray(
						R.array.Tseung_Kwan_O_Line)[7];
				break;
			case "TWW":
				stationStr = c.getResources().getStringArray(
						R.array.West_Rail_Line)[5];
				break;

			case "LOP":
				stationStr = c.getResources().getStringArray(
						R.array.West_Rail_Line)[8];
				break;

			case "HUH":
				stationStr = c.getResources().getStringArray(
						R.array.West_Rail_Line)[0];
				break;
			case "TUM":
				stationStr = c.getResources().getStringArray(
						R.array.West_Rail_Line)[11];
				break;
			case "HOK":
				stationStr = c.getResources().getStringArray(
						R.array.Tung_Chung_Line)[0];
				break;
			case "KOW":
				stationStr = c.getResources().getStringArray(
						R.array.Tung_Chung_Line)[1];
				break;
			case "OLY":
				stationStr = c.getResources().getStringArray(
						R.array.Tung_Chung_Line)[2];
				break;
			case "NAC":
				stationStr = c.getResources().getStringArray(
						R.array.Tung_Chung_Line)[3];
				break;
			case "LAK":
				stationStr = c.getResources().getStringArray(
						R.array.Tung_Chung_Line)[4];
				break;
			case "TSY":
				stationStr = c.getResources().getStringArray(
						R.array.Tung_Chung_Line)[5];
				break;
			case "SUN":
				stationStr = c.getResources().getStringArray(
						R.array.Tung_Chung_Line)[6];
				break;
			case "TUC":
				stationStr = c.getResources().getStringArray(
						R.array.Tung_Chung_Line)[7];
				break;
			case "TKO":
				stationStr = c.getResources().getStringArray(
						R.array.Tseung_Kwan_O_Line)[4];
				break;
			case "TIS":
				stationStr = c.getResources().getStringArray(
						R.array.West_Rail_Line)[9];
				break;
			case "SIH":
				stationStr = c.getResources().getStringArray(
						R.array.West_Rail_Line)[10];
				break;
			case "AUS":
				stationStr = c.getResources().getStringArray(
						R.array.West_Rail_Line)[2];
				break;
			case "YUL":
				stationStr = c.getResources().getStringArray(
						R.array.West_Rail_Line)[7];
				break;
			case "KSR":
				stationStr = c.getResources().getStringArray(
						R.array.West_Rail_Line)[6];
				break;
			case "TIK":
				stationStr = c.getResources().getStringArray(
						R.array.Tseung_Kwan_O_Line)[3];
				break;
			case "YAT":
				stationStr = c.getResources().getStringArray(
						R.array.Tseung_Kwan_O_Line)[2];
				break;
			case "LHP":
				stationStr = c.getResources().getStringArray(
						R.array.Tseung_Kwan_O_Line)[5];
				break;
			case "NOP":
				stationStr = c.getResources().getStringArray(
						R.array.Tseung_Kwan_O_Line)[0];
				break;
			case "ETS":
				stationStr = c.getResources().getStringArray(
						R.array.West_Rail_Line)[1];
				break;
			case "HAH":
				stationStr = c.getResources().getStringArray(
						R.array.Tseung_Kwan_O_Line)[6];
				break;
			case "MEF":
				stationStr = c.getResources().getStringArray(
						R.array.West_Rail_Line)[4];
				break;

			// Airport Express codes use indices 4 and 3 of their own array.
			case "AWE":
				stationStr = c.getResources().getStringArray(
						R.array.Airport_Express)[4];
				break;

			case "AIR":
				stationStr = c.getResources().getStringArray(
						R.array.Airport_Express)[3];
				break;

			default:
				break;
		}
		return stationStr;
	}

	public static String getLineValue(Context c, String value) {

		String line = "";
		Boolean isZhLanguage = false;
		// Only the exact short code "tc" takes the first ordering; every other language takes the
		// reversed one.
		if (LanguageManager.getLanguageShort(c).equals("tc")) {

			isZhLanguage = true;
		}

		if (isZhLanguage) {
			switch (value) {
				case "WRL":
					line = c.getResources().getStringArray(R.array.Lines)[0];
					break;
				case "TCL":
					line = c.getResources().getStringArray(R.array.Lines)[1];
					break;
				case "TKL":
					line = c.getResources().getStringArray(R.array.Lines)[2];
					break;
				case "AEL":
					line = c.getResources().getStringArray(R.array.Lines)[3];
					break;
				default:
					break;
			}

		}else{
			switch (value) {
				case "WRL":
					// Example: outside "tc", WRL reads index 3 and AEL reads index 0, the mirror
					// of the "tc" branch above.
					line = c.getResources().getStringArray(R.array.Lines)[3];
					break;
				case "TCL":
					line = c.getResources().getStringArray(R.array.Lines)[2];
					break;
				case "TKL":
					line = c.getResources().getStringArray(R.array.Lines)[1];
					break;
				case "AEL":
					line = c.getResources().getStringArray(R.array.Lines)[0];
					break;
				default:
					break;
			}
			
		}
		
		return line;
	}

}
