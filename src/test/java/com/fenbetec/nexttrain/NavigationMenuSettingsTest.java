/*
 * Robolectric tests for MainActivity's bottom bar, its sliding menu (main.menu) and the
 * SettingActivity pages that the menu items open. reset() clears static tab state in CoreData,
 * BaseFragmentActivity and BaseActivity, and sets isInitFromSplash so that MainActivity starts as
 * it does after the splash. Helpers tap a menu item and check the SettingActivity request
 * (MENU_VIEW_CODE extra, request code 1), then build that page from the captured Intent.
 * pickInSettings replays phone lifecycle order: main pauses, the page is created, main stops, and
 * main restarts, gets the result and resumes before the page stops. A tap on a page's bar button
 * finishes the page with result code 11 plus the button index and puts the matching tab tag into
 * CoreData.clickedTag.
 */
package com.fenbetec.nexttrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetec.nexttrain.ui.SettingActivity;
import com.fenbetec.nexttrain.ui.TeachingActivity;
import com.fenbetec.nexttrain.utils.sharedPreference.FirstEnterShareUtil;
import com.fenbetec.nexttrain.utils.sharedPreference.UpdateModeShareUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The tabs, the sliding menu and the settings pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class NavigationMenuSettingsTest {

	/**
	 * Parallel arrays with the same index order (0 line, 1 map, 2 bookmark, 3 contact), shared by
	 * the main bar, the settings pages' bar and result codes 11 to 14.
	 */
	private static final int[] BUTTONS = { R.id.cb_line, R.id.cb_map, R.id.cb_bookmark, R.id.cb_contact };
	private static final int[] ON = { R.drawable.menu_line_btn_on, R.drawable.menu_map_btn_on,
			R.drawable.menu_bookmak_btn_on, R.drawable.menu_contact_btn_on };
	private static final String[] TAGS = { "line", "map", "bookmark", "contact" };

	@Before
	public void reset() {
		CoreData.isInitFromSplash = true;
		CoreData.clickedTag = "";
		CoreData.CurrentClickedTag = "";
		BaseFragmentActivity.currFragTag = "";
		BaseActivity.isMotherCall = false;
	}

	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** MainActivity as the splash or the tutorial starts it. */
	private static MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(100);
		return main;
	}

	/** The fragment view the user sees: the top visible child of the container. */
	private static View shown(Activity a, int container) {
		ViewGroup g = (ViewGroup) a.findViewById(container);
		// The loop starts from the last child because later children draw over earlier ones, so
		// the first visible child found from the end is the one the user sees.
		for (int i = g.getChildCount() - 1; i >= 0; i--)
			if (g.getChildAt(i).getVisibility() == View.VISIBLE)
				return g.getChildAt(i);
		// Null when no child is visible, which assertSame then reports as a mismatch.
		return null;
	}

	private static View tab(BaseFragmentActivity a, String tag) {
		// Throws NullPointerException when no fragment carries the tag.
		return a.mFragmentManager.findFragmentByTag(tag).getView();
	}

	private static int image(View root, int button) {
		// Each bottom button is a layout whose icon is its iv_custom_button child; its resource id
		// shows whether the button is drawn as selected.
		ImageView iv = (ImageView) root.findViewById(button).findViewById(R.id.iv_custom_button);
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	static void assertSelected(View root, int index) {
		// Exactly one button may show its "on" drawable; a failure message names the tab that is
		// wrong.
		for (int i = 0; i < 4; i++)
			assertEquals(TAGS[i], i == index, image(root, BUTTONS[i]) == ON[i]);
	}

	/** Taps a menu item, as the user does, and returns the settings page request. */
	private static Intent tapMenuItem(MainActivity main, int item) {
		// The setting icon toggles the menu, so it is tapped only while the menu is closed; a
		// second tap would close it again.
		if (!main.menu.isMenuShowing())
			main.findViewById(R.id.iv_setting).performClick();
		main.findViewById(item).performClick();
		// Removes the request from the shadow's queue, so each call checks only the page this tap
		// started.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SettingActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(item, started.intent.getIntExtra(BaseActivity.MENU_VIEW_CODE, 0));
		assertEquals(1, started.requestCode);
		return started.intent;
	}

	private static SettingActivity openSetting(MainActivity main, int item) {
		// Robolectric does not launch started activities, so the page is built by hand from the
		// captured Intent.
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, tapMenuItem(main, item)).setup().get();
		idle(100);
		return s;
	}

	/**
	 * Picks tab i on a settings page, or Back when i is negative; main pauses and stops meanwhile,
	 * as behind any full screen.
	 */
	private static void pickInSettings(ActivityController<MainActivity> c, int page, int i) {
		MainActivity main = c.get();
		Intent request = tapMenuItem(main, page);
		// Main pauses before the page is created and stops only after it exists, as when a
		// full-screen page opens on a phone.
		c.pause();
		ActivityController<SettingActivity> sc = Robolectric.buildActivity(SettingActivity.class, request).setup();
		SettingActivity s = sc.get();
		c.stop();
		idle(100);
		if (i < 0)
			back(s);
		else
			s.findViewById(BUTTONS[i]).performClick();
		// Every bar tap and every Back here must finish the page, or the result read below would
		// be meaningless.
		assertTrue(s.isFinishing());
		sc.pause();
		c.restart();
		// Passes the page's result code to main's onActivityResult with null data, between restart
		// and resume, where a phone delivers it.
		shadowOf(main).receiveResult(request, shadowOf(s).getResultCode(), null);
		c.resume();
		// The page stops only after the main screen is back, as on a phone.
		sc.stop().destroy();
		// Lets the tab switch that the result triggers finish before the caller asserts.
		idle(400);
	}

	private static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Touches stay at y = 300; for 20 to 300 the five moves land at x = 76, 132, 188, 244 and
		// 300, each 10 ms apart, and the up event follows at 60 ms.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 5, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 300, 0));
		idle(400);
	}

	private static void back(Activity a) {
		// A down and an up are both sent because Back is handled as a key press pair.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(400);
	}

	@Test
	public void bottomBarSwitchesTabs() {
		MainActivity main = startMain();
		assertSame(tab(main, "line"), shown(main, R.id.fragment_content));
		assertSelected(main.getWindow().getDecorView(), 0);
		// The order 1, 2, 3, 0 changes the tab on every step and ends back on line, so the line
		// tab is also tested as the target of a switch.
		for (int i : new int[] { 1, 2, 3, 0 }) {
			main.findViewById(BUTTONS[i]).performClick();
			idle(100);
			assertSame(TAGS[i], tab(main, TAGS[i]), shown(main, R.id.fragment_content));
			assertSelected(main.getWindow().getDecorView(), i);
			// The tab left is detached, not kept under the new one.
			assertEquals(1, ((ViewGroup) main.findViewById(R.id.fragment_content)).getChildCount());
		}
	}

	@Test
	public void settingIconOpensMenuAndItsItemsDoTheirJobs() {
		MainActivity main = startMain();
		// The icon's grandparent is the view that slides: its translationX is above 0 while the
		// menu is open and 0 when it is closed.
		View above = (View) main.findViewById(R.id.iv_setting).getParent().getParent();
		assertEquals("Version 3.7", ((TextView) main.findViewById(R.id.tv_current_version)).getText().toString());
		main.findViewById(R.id.iv_setting).performClick();
		idle(400);
		assertTrue(main.menu.isMenuShowing());
		assertTrue(above.getTranslationX() > 0);
		assertTrue(main.findViewById(R.id.tv_update_mode).isShown());
		main.findViewById(R.id.iv_setting).performClick();
		idle(400);
		assertFalse(main.menu.isMenuShowing());
		assertEquals(0f, above.getTranslationX(), 0f);

		// openSetting checks the request each item starts; teaching and language are checked below
		// by other means.
		for (int item : new int[] { R.id.tv_update_mode, R.id.tv_term_uses, R.id.tv_check_update })
			openSetting(main, item);
		main.findViewById(R.id.tv_teaching).performClick();
		assertEquals(TeachingActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.tv_language_setting).performClick();
		// The language item shows a dialog instead of opening a page.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void backClosesAnOpenMenuAndMapTabStopsTheSwipe() {
		MainActivity main = startMain();
		View above = (View) main.findViewById(R.id.iv_setting).getParent().getParent();
		main.findViewById(R.id.iv_setting).performClick();
		idle(400);
		back(main);
		assertFalse(main.menu.isMenuShowing());
		assertEquals(0f, above.getTranslationX(), 0f);
		assertFalse(main.isFinishing());

		main.findViewById(R.id.cb_map).performClick();
		idle(100);
		// The same swipe from x = 20 to 300 leaves the menu shut on the map tab but opens it on
		// the line tab.
		swipe(main.menu, 20, 300);
		assertFalse(main.menu.isMenuShowing());
		assertEquals(0f, above.getTranslationX(), 0f);

		main.findViewById(R.id.cb_line).performClick();
		idle(100);
		swipe(main.menu, 20, 300);
		assertTrue(main.menu.isMenuShowing());
		assertTrue(above.getTranslationX() > 0);

		// The first Back only closes the menu; the second finishes the activity.
		back(main);
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void updateModeTickFollowsTheChoiceAndIsSaved() {
		Context c = RuntimeEnvironment.getApplication();
		SettingActivity s = openSetting(startMain(), R.id.tv_update_mode);
		// A fresh setting shows the 15-second tick alone.
		assertTrue(s.findViewById(R.id.iv_tick_15).isShown());
		assertFalse(s.findViewById(R.id.iv_tick_30).isShown());
		s.findViewById(R.id.tv_time_30_sec).performClick();
		assertEquals(30, UpdateModeShareUtil.getUpdateTime(c));
		assertTrue(s.findViewById(R.id.iv_tick_30).isShown());
		assertFalse(s.findViewById(R.id.iv_tick_15).isShown());
	}

	@Test
	public void updateModeValuesAreSavedAndReadBack() {
		Context c = RuntimeEnvironment.getApplication();
		int[] rows = { R.id.tv_time_15_sec, R.id.tv_time_20_sec, R.id.tv_time_30_sec, R.id.tv_time_manual };
		int[] ticks = { R.id.iv_tick_15, R.id.iv_tick_20, R.id.iv_tick_30, R.id.iv_tick_man };
		// The manual row is saved as 0, the other rows as their seconds.
		int[] values = { 15, 20, 30, 0 };
		MainActivity main = startMain();
		for (int i = 0; i < 4; i++) {
			openSetting(main, R.id.tv_update_mode).findViewById(rows[i]).performClick();
			assertEquals(values[i], UpdateModeShareUtil.getUpdateTime(c));
			// A new page reads the saved value and ticks it alone.
			SettingActivity s = openSetting(main, R.id.tv_update_mode);
			for (int j = 0; j < 4; j++)
				assertEquals(i == j, s.findViewById(ticks[j]).isShown());
		}
	}

	@Test
	public void termsPageOnlineLinkOrBundledPageOffline() {
		MainActivity main = startMain();
		SettingActivity s = openSetting(main, R.id.tv_term_uses);
		WebView wb = (WebView) s.findViewById(R.id.webView1);
		assertTrue(wb.isShown());
		// With a network the page loads its online terms address; after the active network is set
		// to null, it loads the bundled English agreement asset.
		assertEquals("https://terms.example/nt/terms_en.html", shadowOf(wb).getLastLoadedUrl());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		wb = (WebView) openSetting(main, R.id.tv_term_uses).findViewById(R.id.webView1);
		assertEquals("file:///android_asset/agreement_en.html", shadowOf(wb).getLastLoadedUrl());
	}

	@Test
	public void settingsBottomBarClosesSettingsAndSwitchesTheMainTab() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		idle(100);
		// Index 2 picks bookmark on the settings bar; main must show and mark that tab, with the
		// menu closed.
		pickInSettings(c, R.id.tv_update_mode, 2);
		assertSame(tab(c.get(), "bookmark"), shown(c.get(), R.id.fragment_content));
		assertSelected(c.get().getWindow().getDecorView(), 2);
		assertFalse(c.get().menu.isMenuShowing());
	}

	@Test
	public void aTabTapAfterASettingsPageClosedWithBackShowsThatTabAlone() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		idle(100);
		c.get().findViewById(R.id.cb_bookmark).performClick();
		idle(100);
		// A negative index means the page is closed with Back; the map tap afterwards must leave a
		// single fragment view in the container.
		pickInSettings(c, R.id.tv_update_mode, -1);
		c.get().findViewById(R.id.cb_map).performClick();
		idle(100);
		assertSame(tab(c.get(), "map"), shown(c.get(), R.id.fragment_content));
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.fragment_content)).getChildCount());
	}

	@Test
	public void mainOpenedAgainFromTheTutorialShowsLineAndFollowsTheSettingsBar() {
		// The first-entry flag is saved as false before the first MainActivity starts.
		FirstEnterShareUtil.saveFirst(RuntimeEnvironment.getApplication(), false);
		MainActivity first = startMain();
		first.findViewById(R.id.tv_teaching).performClick();
		Activity tutorial = Robolectric.buildActivity(TeachingActivity.class,
				shadowOf(first).getNextStartedActivity()).setup().get();
		tutorial.findViewById(R.id.iv_close).performClick();
		// The second MainActivity is built from the Intent that the tutorial's close button
		// started.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				shadowOf(tutorial).getNextStartedActivity()).setup();
		idle(100);
		assertSame(tab(c.get(), "line"), shown(c.get(), R.id.fragment_content));
		pickInSettings(c, R.id.tv_term_uses, 3);
		assertSame(tab(c.get(), "contact"), shown(c.get(), R.id.fragment_content));
		pickInSettings(c, R.id.tv_check_update, 0);
		assertSame(tab(c.get(), "line"), shown(c.get(), R.id.fragment_content));
		assertSelected(c.get().getWindow().getDecorView(), 0);
	}

	@Test
	public void eachSettingsPageMapsItsBarToResultCodes() {
		int[] pages = { R.id.tv_update_mode, R.id.tv_term_uses, R.id.tv_check_update };
		MainActivity main = startMain();
		for (int p = 0; p < 3; p++)
			for (int i = 0; i < 4; i++) {
				SettingActivity s = openSetting(main, pages[p]);
				s.findViewById(BUTTONS[i]).performClick();
				assertTrue(s.isFinishing());
				// For example, contact is index 3, so its result code is 14 and clickedTag becomes
				// "contact".
				assertEquals(11 + i, shadowOf(s).getResultCode());
				assertEquals(TAGS[i], CoreData.clickedTag);
			}
	}
}
