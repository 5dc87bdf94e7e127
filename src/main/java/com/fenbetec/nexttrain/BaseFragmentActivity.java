/*
 * Switches between tab fragments tagged "line", "map", "bookmark" and "contact" through one
 * pending FragmentTransaction. setTabSelection opens the transaction, switchFragment queues show,
 * add, attach or detach steps, and commitTransactions commits it and records the tag in the static
 * currFragTag that every instance shares. isChangedLang makes the switch recreate the fragment,
 * isFromSettingActivity shows it in the setting container, and otherwise the current tab is
 * detached and the new one attached. The sliding menu is off on the map tab.
 */
package com.fenbetec.nexttrain;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.fenbetec.nexttrain.fragment.BaseFragment;
import com.fenbetec.nexttrain.widget.Navigation;

public class BaseFragmentActivity extends BaseActivity {
	public FragmentManager mFragmentManager;
	/**
	 * Empty means no tab is known yet; onStop clears it and commitTransactions sets it.
	 */
	public static String currFragTag = "";
	protected Navigation mNavigation;
	public FragmentTransaction fragmentTransaction;
	public boolean isChangedLang;
	public boolean isFromSettingActivity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initFragment();
	}

	public void setDefaultFragment(String tag, boolean isChangedLang) {
		this.isChangedLang = isChangedLang;
		setTabSelection(tag);
		// Only this first switch rebuilds; later switches detach and attach as usual.
		this.isChangedLang = false;
		mNavigation.defaultButtonCheck();

	}

	public void setTabSelection(String tag) {
		Log.d("haha", "setTab");
		// Replaces any uncommitted transaction and, unlike ensureTransaction, sets no fade
		// transition.
		fragmentTransaction = mFragmentManager.beginTransaction();
		switchFragment(tag);
	}

	public void initFragment() {
		mFragmentManager = getFragmentManager();
	}

	/**
	 * Returns the fragment registered under the tag, or a new, not yet added instance from
	 * BaseFragment.newInstance. During a language change, an existing fragment is removed in its
	 * own separately committed transaction and replaced by a new instance.
	 */
	public Fragment getFragment(String flag){
			Fragment fragment = mFragmentManager
					.findFragmentByTag(flag);
			Log.i("", "getFragment:" + flag + ", " + (fragment == null));
			if (fragment == null) {
				fragment = BaseFragment.newInstance(getApplicationContext(),flag);
			} else {
				Log.i("", "getFragment:" + flag + ", " + (fragment == null) + ", isChangedLang:" + isChangedLang);
				if (isChangedLang) {
					mFragmentManager.beginTransaction().remove(fragment).commit();
					fragment = BaseFragment.newInstance(getApplicationContext(),flag);
				}
			}
			return fragment;
	}

	private void setSlidingFalseWhenOnMapFragment(String flag){
		if ("map".equals(flag))
			setSlidingFalse();
		else
			setSlidingTrue();
	}
	
	public void switchFragment(String fragmenttag) {
		System.out.println("fragmenttag:" + fragmenttag + ", " + isFromSettingActivity);
		// Rebuild path: the tag also becomes clickedTag and currFragTag before the fragment is
		// shown in fragment_content.
		if(isChangedLang){
			CoreData.clickedTag = fragmenttag;
			currFragTag =  CoreData.clickedTag;
			showFragment(R.id.fragment_content, getFragment(fragmenttag),
					fragmenttag);
			setSlidingFalseWhenOnMapFragment(fragmenttag);
		} else 	if(isFromSettingActivity){
			showFragment(R.id.setting_content_view, getFragment(fragmenttag),
					fragmenttag);
			System.out.println("fragmenttag setting:" + fragmenttag);
		} else {
		System.out.println("fragmenttag currenttag:" + currFragTag);
		// With no current tag, the last clicked tag stands in, so the early return below can catch
		// a repeated tab.
		if(currFragTag.equals("")){
			currFragTag = CoreData.clickedTag;
		}
		// Example: current "line" and tag "line" returns without committing; current "line" and
		// tag "map" detaches line, attaches map, disables sliding and commits, leaving currFragTag
		// as "map".
		if(TextUtils.equals(fragmenttag, currFragTag)){
			System.out.println("fragmenttag currenttag2:" + currFragTag);
			return;
		}
		if(currFragTag != null && !currFragTag.equals("")){
			System.out.println("fragmenttag currenttag3:" + currFragTag);
			detachFragment(getFragment(currFragTag));
		}
		Log.i("", "attachFragment");
		attachFragment(R.id.fragment_content, getFragment(fragmenttag),
				fragmenttag);
		setSlidingFalseWhenOnMapFragment(fragmenttag);}
		// Reached on every path except the early return; it commits only if something was queued.
		commitTransactions(fragmenttag);
	}
	

	/**
	 * Hides the three tabs other than the given one; an unknown tag hides nothing.
	 */
	private void hideOtherFragment(String fragmenttag) {
		Log.d("tag", "tag==>" + fragmenttag);
		switch (fragmenttag) {
		case "line":
			Log.d("nali", "tag==>" + fragmenttag);
			Log.d("nali", "Constant.FRAGMENT_FLAG_LINE==>line");
			hideFragment(getFragment("map"));
			hideFragment(getFragment("bookmark"));
			hideFragment(getFragment("contact"));
			break;
		case "map":
			hideFragment(getFragment("line"));
			hideFragment(getFragment("bookmark"));
			hideFragment(getFragment("contact"));
			break;
		case "bookmark":
			hideFragment(getFragment("map"));
			hideFragment(getFragment("line"));
			hideFragment(getFragment("contact"));
			break;
		case "contact":
			hideFragment(getFragment("map"));
			hideFragment(getFragment("bookmark"));
			hideFragment(getFragment("line"));
			break;
		}
	}

	public void hideFragment(Fragment fragment) {
		if (fragment != null && fragment.isHidden() == false) {
			ensureTransaction();
			fragmentTransaction.hide(fragment);
		}
	}

	private void detachFragment(Fragment fragment) {
		if (fragment != null && fragment.isDetached() == false) {
			ensureTransaction();
			fragmentTransaction.detach(fragment);
		}
	}

	/**
	 * A hidden fragment is shown, one not yet added is added to container id under the tag, and an
	 * added, visible one needs no step.
	 */
	public void showFragment(int id, Fragment fragment, String fragmenttag) {
		if (fragment != null) {
			Log.i("", "frshow:" + fragment.isHidden() + ", " + !fragment.isAdded());
			if (fragment.isHidden()) {
				ensureTransaction();
				fragmentTransaction.show(fragment);
			} else if (!fragment.isAdded()) {
				ensureTransaction();
				fragmentTransaction.add(id, fragment, fragmenttag);
			}
		}
	}
	
	/**
	 * A detached fragment is reattached to its former container; one never added is added to
	 * container id.
	 */
	private void attachFragment(int id, Fragment fragment, String fragmenttag) {
		System.out.println("fragmenttag currenttag233:" + (fragment != null));
		if (fragment != null) {
			if (fragment.isDetached()) {
				System.out.println("fragmenttag currenttag232isAdded:" + (fragment != null));
				ensureTransaction();
				fragmentTransaction.attach(fragment);
			} else if (!fragment.isAdded()) {
				System.out.println("fragmenttag currenttag234isAdded:" + !fragment.isAdded());
				ensureTransaction();
				fragmentTransaction.add(id, fragment, fragmenttag);
			}
		}
	}
	
	public void commitTransactions(String curr) {
		// When nothing was queued, for example because the fragment is already attached, no commit
		// happens and currFragTag keeps its old value.
		if (fragmentTransaction != null && !fragmentTransaction.isEmpty()) {
			fragmentTransaction.commit();
			fragmentTransaction = null;
			currFragTag = curr; 
			System.out.println("fragmenttag currenttag commit:" + currFragTag);
		}
	}

	/**
	 * Creates a transaction only when none is pending, so the steps queued by one switch share a
	 * single commit.
	 */
	public FragmentTransaction ensureTransaction() {
		if (fragmentTransaction == null) {
			fragmentTransaction = mFragmentManager.beginTransaction();
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		}

		return fragmentTransaction;
	}

	boolean ifPause; 
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Forgets the tab unless isFromSettingActivity is set; the next switch then falls back to
		// CoreData.clickedTag.
		if (!isFromSettingActivity)
			currFragTag = "";
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("back", "baseFragmentAc");
		return super.onKeyDown(keyCode, event);
	}
}
