/*
 * Builds the common screen for subclasses: onCreate sets the main layout, attaches a left sliding
 * menu, and prepares a language action sheet and LanguageManager. Menu items open SettingActivity
 * for a result, with the tapped item's id under MENU_VIEW_CODE. They can also open
 * TeachingActivity or show the sheet, where choosing a language switches the locale, writes
 * CoreData.coreLang and replaces this screen with a fresh MainActivity. Flurry sessions run from
 * onStart to onStop, and the startActivity overloads wrap class or action navigation with optional
 * extras.
 */
package com.fenbetec.nexttrain;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fenbetec.nexttrain.slidingmenu.SlidingMenu;
import com.fenbetec.nexttrain.ui.SettingActivity;
import com.fenbetec.nexttrain.ui.TeachingActivity;
import com.fenbetec.nexttrain.utils.sharedPreference.LanguageShareUtil;
import com.fenbetec.nexttrain.widget.ActionSheet;
import com.fenbetec.nexttrain.widget.LoadingDialog;
import com.share.LanguageManager;

import java.util.Locale;

public abstract class BaseActivity extends Activity{

	public SlidingMenu menu;
	LanguageManager langMgr;
	/**
	 * Extras key under which a menu item's view id reaches SettingActivity.
	 */
	public static String MENU_VIEW_CODE = "menuView";
	/**
	 * Static, so one value covers every screen; MainActivity reads it to decide whether its exit
	 * button is visible.
	 */
	public static boolean isMotherCall = false;
	
	private ActionSheet mActionSheet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The menu is built before the action sheet and langMgr exist; its listeners use them only
		// on a click, after onCreate has finished.
		initSlidingMenu();
		initActionSheet();
		langMgr = new LanguageManager(this);
		Log.d("activity", "onCreate");
	}

	protected void initView() {
	}

	private void initSlidingMenu() {
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setBehindOffset(150);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.slidemenu_view);

		// These lookups run after setMenu; if any id is not found, the setOnClickListener call
		// below throws.
		TextView tvUpdateMode = (TextView) findViewById(R.id.tv_update_mode);
		TextView tvTermUses = (TextView) findViewById(R.id.tv_term_uses);
		TextView tvCheckUpdate = (TextView) findViewById(R.id.tv_check_update);
		TextView tvLanguageSetting = (TextView)findViewById(R.id.tv_language_setting);
		TextView tvTeaching = (TextView)findViewById(R.id.tv_teaching);
		
		tvUpdateMode.setOnClickListener(new MenuOnClick());
		tvTermUses.setOnClickListener(new MenuOnClick());
		tvCheckUpdate.setOnClickListener(new MenuOnClick());
		tvLanguageSetting.setOnClickListener(new MenuOnClick());
		tvTeaching.setOnClickListener(new MenuOnClick());
		
		TextView tvVersion = (TextView) findViewById(R.id.tv_current_version);
		tvVersion.setText(getString(R.string.more_about_version, "3.7"));
	}

	/**
	 * Dispatches purely on the clicked view's id; each item gets its own instance, but the
	 * instances hold no state.
	 */
	class MenuOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Bundle b = new Bundle();
			switch (v.getId()) {
			case R.id.tv_update_mode:
				b.putInt(MENU_VIEW_CODE, R.id.tv_update_mode);
				// Uses request code 1; the chosen result comes back to the subclass's
				// onActivityResult.
				startActivityForResult(SettingActivity.class, b);
				break;
			case R.id.tv_term_uses:
				b.putInt(MENU_VIEW_CODE, R.id.tv_term_uses);
				startActivityForResult(SettingActivity.class, b);
				break;
			case R.id.tv_check_update:
				b.putInt(MENU_VIEW_CODE, R.id.tv_check_update);
				startActivityForResult(SettingActivity.class, b);
				break;
			case R.id.tv_language_setting:
				// The same listener class serves as both selection and cancel listener; cancelling
				// does nothing.
				mActionSheet.showSheet(BaseActivity.this, new ActionSheetListener(), new ActionSheetListener());
				break;
			case R.id.tv_teaching:
				startActivity(TeachingActivity.class);
				break;
			}
			// Runs after every branch, including the language sheet, where no activity is started.
			overridePendingTransition(R.anim.translate_right_in, 0);
		}
	}

	private void initActionSheet(){
		mActionSheet = new ActionSheet(this);
	}
	
	/**
	 * Button 0 selects English and button 1 Chinese; any other index changes nothing.
	 */
	private class ActionSheetListener implements ActionSheet.OnActionSheetSelected,DialogInterface.OnCancelListener{
		@Override
		public void onClick(int whichButton) {
			Log.d("lang", "onclick");
			switch (whichButton) {
			case 0:
				langMgr.changeLanguage(LanguageManager.ENG);
				CoreData.coreLang = "en";
				restartMain();
				break;
			case 1:
				langMgr.changeLanguage(LanguageManager.CHT);
				CoreData.coreLang = "zh";
				restartMain();
				break;
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			
		}
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("activity", "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("activity", "onPause");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("activity", "onRestart");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.d("activity", "onStop");
		// Ends the Flurry session begun in onStart, so each start is paired with one end.
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the static loading dialog whenever any subclass is destroyed.
		LoadingDialog.dismiss();
		Log.d("activity", "onDestroy");
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
	}

	public void setSlidingFalse() {
		menu.setSlidingEnabled(false);
	}

	public void setSlidingTrue() {
		menu.setSlidingEnabled(true);
	}

	protected void startActivity(String action) {
		startActivity(action, null);
	}

	protected void startActivity(Class<?> cls) {
		startActivity(cls, null);
	}

	/**
	 * Builds an implicit intent from the action; a null bundle adds no extras.
	 */
	protected void startActivity(String action, Bundle bd) {
		Intent i = new Intent();
		i.setAction(action);
		if (null != bd)
			i.putExtras(bd);
		startActivity(i);
	}

	protected void startActivityWithIntent(Intent intent) {
		startActivity(intent);
	}

	protected void startActivity(boolean isTrue, Class<?> cls01,
			Class<?> cls02) {
		Class<?> cls = cls01;
		if (!isTrue) {
			cls = cls02;
		}
		startActivity(cls, null);
	}

	protected void startActivity(Class<?> cls, Bundle bd) {
		Intent i = new Intent();
		i.setClass(this, cls);
		if (null != bd)
			i.putExtras(bd);
		startActivity(i);
	}
	
	protected void startActivityForResult(Class<?> cls, Bundle bd) {
		Intent i = new Intent();
		i.setClass(this, cls);
		if (null != bd)
			i.putExtras(bd);
		// Always uses request code 1, so callers cannot tell results apart by request code.
		startActivityForResult(i, 1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("back", "baseActivity");
		// Never calls super and reports the key as unhandled, so Activity's default key handling
		// is skipped; MainActivity handles Back itself before calling up to here.
		return false;
	}

	/**
	 * Applies the locale only when its language differs from the saved one, then saves it and
	 * calls onConfigurationChanged. Example: saved "en" and a Chinese locale ("zh") runs the
	 * update; saved "en" and an English locale does nothing.
	 */
	public void changeLanguageOLD(Locale locale) {
		String oldLanguage = LanguageShareUtil.getSavedLanguage(this);
		Resources resources = getApplicationContext().getResources();

		Configuration config = resources.getConfiguration();
		if (!oldLanguage.equals(locale.getLanguage())) {
			config.locale = locale;

			resources.updateConfiguration(config, null);


			LanguageShareUtil.savedLanguage(this, config.locale.getLanguage());
			Log.d("lang",
					" conf.locale.getLanguage()==>" + config.locale.getLanguage());
			onConfigurationChanged(config);

		}

	}
	
	private void restartMain(){
		// Finishes this screen first, then opens a new MainActivity whose "LangChanged" extra
		// makes it rebuild its tab fragments.
		finish();
		Intent i = new Intent();
		i.setClass(getApplicationContext(), MainActivity.class);
		i.putExtra("LangChanged", true);
		startActivityWithIntent(i);
	}
}
