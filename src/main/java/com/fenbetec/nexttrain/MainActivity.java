/*
 * Runs the main tab screen: the navigation bar and setting results choose the tab fragment, the
 * setting icon toggles the sliding menu, and Back closes the menu or finishes. Because currFragTag
 * is shared static state, onPause saves it in mTabTag and onRestart puts it back.
 */
package com.fenbetec.nexttrain;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.fenbetec.nexttrain.widget.Navigation;

public class MainActivity extends BaseFragmentActivity implements
		Navigation.NavigationCallbackInterface, View.OnClickListener {

	private ImageView mIvSetting;
	private ImageView mIvMotherCalled;
	/** This screen's tab, kept while another screen uses the shared currFragTag. */
	private String mTabTag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		System.out.println("mainoncreate");
		// BaseActivity.onCreate does not call initView, so it runs here; initMotherCallBtn must
		// follow because it uses mIvMotherCalled, which initView sets.
		initView();
		initMotherCallBtn();
	}

	@Override
	protected void initView() {
		initNavigation();
		setCurrFragTagNull();
		Log.i("", "mainoncreateFRAGMENT_FLAG_LINE:line");
		boolean isLangChanged = getIntent().getBooleanExtra("LangChanged", false);
		System.out.println("initFromSplash::" + CoreData.isInitFromSplash);
		// The splash flag forces one rebuild and is then cleared, so later creations follow only
		// the intent extra.
		if(CoreData.isInitFromSplash == true){
			setDefaultFragment("line", CoreData.isInitFromSplash);
			CoreData.isInitFromSplash = false;
		} else 	setDefaultFragment("line", isLangChanged);
		
		mIvSetting = (ImageView) findViewById(R.id.iv_setting);
		mIvMotherCalled = (ImageView) findViewById(R.id.mother_call_back_btn);

		mIvSetting.setOnClickListener(this);
		mIvMotherCalled.setOnClickListener(this);
	}

	private void setCurrFragTagNull(){
		currFragTag = "";
		// A tab another main screen showed last is not this screen's.
		CoreData.clickedTag = "";
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("resutltab: " + requestCode + " " + resultCode);
		int frag = -1;
		String fragtag = "";
		// result codes 11-14 select a tab; frag is the matching navigation flag
		if (resultCode == 11) {
			fragtag = "line";
			frag = 1;
		} else if (resultCode == 12) {
			fragtag = "map"; 
			frag = 2;
		}else if (resultCode == 13) {
			fragtag = "bookmark"; 
			frag = 4;
		}else if (resultCode == 14) {
			fragtag = "contact"; 
			frag = 8;
		}
		
		if (frag != -1){
			setTabSelection(fragtag);
			// The flag values match the bits decoded in onNavigationClick.
			mNavigation.setNavigationClick(frag);
			menu.toggle();
		}
	}

	@Override
	public void onNavigationClick(int flags) {
		String frag = "";
		
			// The lowest set bit wins: flags 3 give "line" and 12 give "bookmark"; with none of
			// bits 1, 2, 4 or 8 set, frag stays empty and is still passed on.
			if ((flags & 1) != 0) {
				frag = "line";
			} else 
				if ((flags & 2) != 0) {
				frag = "map"; 	
			}else 
				if ((flags & 4) != 0) {
				frag = "bookmark";
			}else 
				if ((flags & 8) != 0) {
				frag = "contact";
			}
			setTabSelection(frag);
	}

	private void initNavigation() {
		mNavigation = (Navigation) findViewById(R.id.include_navigation_bar);
		if (mNavigation == null) {
			return;
		}
		mNavigation.initButtonStyle();
		mNavigation.setCallback(this);
	}

	private void initMotherCallBtn() {
		// isMotherCall is static, so its value when this screen is created decides visibility.
		mIvMotherCalled.setVisibility(isMotherCall ? View.VISIBLE
				: View.INVISIBLE);
	}

	public void exitApplication() {
		finish();
		moveTaskToBack(true);
	}



	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saved here because onStop clears currFragTag; onRestart puts this value back.
		mTabTag = currFragTag;

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		currFragTag = mTabTag;

	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open menu, otherwise it finishes; the call to super follows either
		// way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menu.isMenuShowing()) {
				menu.toggle();
			} else {
				finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/** The fragment that asked for a permission gets the answer. */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Looks up the current tab's fragment; with no fragment under that tag, the result is
		// dropped.
		Fragment fragment = mFragmentManager.findFragmentByTag(currFragTag);
		if (fragment != null)
			fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_setting:
			menu.toggle();
			break;
		case R.id.mother_call_back_btn:
			exitApplication();
			break;
		}

	}
}
