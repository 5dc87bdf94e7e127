/*
 * Static helpers that check whether this app's process is in the foreground and show
 * non-cancelable one-button permission dialogs. They also store a never-ask-again flag for each
 * permission in the "permission" SharedPreferences file. isClickedPermissionNeverAskAgsin reads
 * that flag and clears it when the system would show a rationale again. appInstalledOrNot, unlike
 * the rest, is an instance method that reports whether a package is installed.
 */
package com.fenbetec.nexttrain.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.fenbetec.nexttrain.R;

import java.util.List;

public class StaticTool {

	private static final String TAG = "StaticTool";

	public static boolean checkAppRunningForeground20(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcessList = am
				.getRunningAppProcesses();
		// A process counts only at IMPORTANCE_FOREGROUND, and it matches if any package in its
		// pkgList equals this app's package name.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				for (String activeProcess : appProcess.pkgList) {
					if (activeProcess.equals(context.getPackageName())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static void showAos6GPSPermissionDialog(Activity act,
			DialogInterface.OnClickListener listener) {
		showPermissionOkDialog(act, R.string.aos6_permission_setting_gps_dialog,
				listener);
	}

	public static void showSamsungGPSPermissionDialog(Activity act,
			DialogInterface.OnClickListener listener) {
		showPermissionOkDialog(act,
				R.string.samsung_permission_gps_dialog, listener);
	}

	private static void showPermissionOkDialog(Activity act, int msg,
			DialogInterface.OnClickListener listener) {
		// With setCancelable(false), the dialog closes only through the OK button, whose listener
		// the caller supplies.
		if (act == null) {
			return;
		}

		AlertDialog dialog = new AlertDialog.Builder(act).setMessage(msg)
				.setPositiveButton(R.string.Button_OK, listener)
				.setCancelable(false).create();
		// For a finishing activity the dialog is built but never shown, so the listener never
		// runs.
		if (!act.isFinishing()) {
			dialog.show();
		}
	}

	public static boolean isClickedPermissionNeverAskAgsin(Activity activity,
			String permissionType) {
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				"permission", Context.MODE_PRIVATE);
		boolean clicked = sharedPreferences.getBoolean(permissionType, false);

		// maybe user grant permission on system setting
		// so to check is request this permission
		if (clicked
				&& ActivityCompat.shouldShowRequestPermissionRationale(activity,
						permissionType)) {
			setIsClickedPermissionNeverAskAgsin(activity, permissionType, false);
			clicked = false;
		}

		return clicked;
	}

	public static void setIsClickedPermissionNeverAskAgsin(Context c,
			String permissionType, boolean isClicked) {
		SharedPreferences sharedPreferences = c.getSharedPreferences(
				"permission", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(permissionType, isClicked);
		// commit writes synchronously and returns whether it succeeded, which is ignored here.
		editor.commit();
	}

	/** 
	 * 检查手机上是否安装了指定的软件 
	 * @param packageName：应用包名 
	 * @param c
	 * @return 是否安装
	 */  
	public boolean appInstalledOrNot(String packageName, Context c) {
		PackageManager pm = c.getPackageManager();
		boolean appInstalled = false;
		try {
			// A successful lookup is the only test; NameNotFoundException means not installed and
			// is also logged as an error.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			appInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, TAG, e);
			appInstalled = false;
		}
		if (!appInstalled) {
			Log.i(TAG, "App is not installed om your phone");
		}

		return appInstalled;
	}

}
