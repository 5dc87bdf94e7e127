/*
 * Builds and shows a language chooser dialog anchored to the bottom of the screen, with English,
 * Chinese and cancel buttons. showSheet inflates the layout and calls initLanguageBg to bind the
 * three image views and highlight the current language. It then wires each button to report its
 * index (0 English, 1 Chinese, 2 cancel) to the caller's OnActionSheetSelected before dismissing.
 * The language lookup uses the context stored by the constructor, not the one passed to showSheet.
 */
package com.fenbetec.nexttrain.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenbetec.nexttrain.R;
import com.share.LanguageManager;

public class ActionSheet {
	/**
	 * Static, so it holds the context from the most recently constructed ActionSheet, whichever
	 * instance is in use.
	 */
	private static Context mContext;
    private ImageView mEnglishIv;
    private ImageView mChineseIv;
    private ImageView mCancleIv;
	public ActionSheet(Context context)
	{	
		super();
		mContext = context;
	}
	
	public Dialog showSheet(final Context context, final OnActionSheetSelected actionSheetSelected, final DialogInterface.OnCancelListener cancelListener) {

		final Dialog mDialog = new Dialog(context,R.style.ActionSheet);
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout mLayout=(LinearLayout)inflater.inflate(R.layout.custom_language_set_view, null);
		mLayout.setMinimumWidth(10000);
        // Must run before the listeners are set, since it assigns the three image view fields they
        // use.
        initLanguageBg(mLayout);
        mEnglishIv.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	
	        	actionSheetSelected.onClick(0);
	        	mDialog.dismiss();			
	        	}
		});
	        
	    mChineseIv.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {

	        	actionSheetSelected.onClick(1);
	        	mDialog.dismiss();			
	        }
		});
	        
	    mCancleIv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				actionSheetSelected.onClick(2);
			    mDialog.dismiss();
			}
		});

		Window w = mDialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		mDialog.onWindowAttributesChanged(lp);
		// Touching outside does not close the sheet, so the buttons or the back key close it; a
		// back press reaches cancelListener when one is given.
		mDialog.setCanceledOnTouchOutside(false);
		if(cancelListener != null)
		{
			mDialog.setOnCancelListener(cancelListener);
		}
		
		mDialog.setContentView(mLayout);
		mDialog.show();
		
		return mDialog;
	}
	
	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

    private void initLanguageBg(View v){
        mEnglishIv = (ImageView)v.findViewById(R.id.bt_en);
        mChineseIv = (ImageView)v.findViewById(R.id.bt_cn);
        mCancleIv = (ImageView)v.findViewById(R.id.bt_cancel);

        String mLanguage = LanguageManager.getLanguageShort( mContext );

        // Any short code containing en counts as English; every other value highlights Chinese.
        if(mLanguage.contains("en")){
            mEnglishIv.setImageResource(R.drawable.language_en_btn_on);
            mChineseIv.setImageResource(R.drawable.language_ch_btn_off);
        }else{
            mChineseIv.setImageResource(R.drawable.language_ch_btn_on);
            mEnglishIv.setImageResource(R.drawable.language_en_btn_off);
        }
    }
}
