/*
 * Holds static state shared across screens, such as the language code, the last clicked tab tag
 * and a splash-start flag.
 */
package com.fenbetec.nexttrain;

public class CoreData {
	public static boolean isInitFromSplash;
	public static String coreLang = "en";
	
	public static int lohaskeygone = 0;
	
	public static int lastclickposition;
	 
	public static boolean infoisAlert;
	 public static String infoalertmsg = "";
	 public static String infoalerturl = "";
	 public static boolean showmaptoast = true;
	public static String CurrentClickedTag = "";

	public static String clickedTag = "";
	public static boolean isStationPause;
}
