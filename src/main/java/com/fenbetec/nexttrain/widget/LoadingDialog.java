package com.fenbetec.nexttrain.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.fenbetec.nexttrain.R;

public class LoadingDialog {
	private static ProgressDialog mDialog = null;
	public static void show(Context context){
		// A dialog still showing is closed before the new one replaces the static reference.
		dismiss();
		mDialog = new ProgressDialog(context, R.style.MyDialog); 
		mDialog.setMessage(context.getResources().getString(R.string.loading));  
		mDialog.getWindow().getAttributes().alpha = 0.8f;
		if (!mDialog.isShowing()) {
			mDialog.show(); 
		} 
	}
	public static void dismiss(){
		if(mDialog != null){
			Log.d("dialog", "dismiss");
			mDialog.dismiss(); 
			mDialog = null;
		}
	}
}
