/*
 * Robolectric tests follow the launch path: the LauncherActivity splash, then AgreementImpl on
 * first entry, TeachingActivity after agreeing, and MainActivity on later starts. launch builds
 * the splash, moves the main looper 1.9 s to show that nothing has started yet, then 0.1 s more,
 * and returns the intent the splash started; follow checks that intent's target class and builds
 * that activity. The first-entry preference decides where the splash and the tutorial lead, and
 * the static BaseActivity.isMotherCall flag, set from the launch intent's URI, decides whether the
 * return button shows. reset clears these statics and runs AsyncTasks inline, so the splash image
 * is ready after one idle.
 */
package com.fenbetec.nexttrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetec.nexttrain.ui.LauncherActivity;
import com.fenbetec.nexttrain.ui.SettingActivity;
import com.fenbetec.nexttrain.ui.TeachingActivity;
import com.fenbetec.nexttrain.ui.impl.AgreementImpl;
import com.fenbetec.nexttrain.utils.sharedPreference.FirstEnterShareUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/** Splash, agreement, tutorial and the return button for a caller app. */
@RunWith(RobolectricTestRunner.class)
public class StartAgreementTutorialTest {

	@Before
	public void reset() {
		// Statics keep their values from test to test, so the mother-call flag and the fragment
		// and splash markers are cleared.
		BaseActivity.isMotherCall = false;
		BaseFragmentActivity.currFragTag = "";
		CoreData.isInitFromSplash = false;
		CoreData.clickedTag = "";
		// The splash decodes on the calling thread, so its image is there once the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			public void execute(Runnable r) {
				// Tasks run at once on the calling thread; with no pool thread there is nothing to
				// wait for.
				r.run();
			}
		});
	}

	private static void idle(long ms) {
		// Only the looper's clock moves; no real time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Builds the launcher with the given intent, lets the splash pass and returns what it started. */
	private static Intent launch(Intent intent, boolean checkSplash) {
		LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
		// At 1.9 s the splash has started nothing, so its wait is longer than that; the extra 0.1
		// s below shows that it ends by 2 s.
		idle(1900);
		assertNull(shadowOf(splash).getNextStartedActivity());
		if (checkSplash) {
			ImageView iv = (ImageView) splash.findViewById(R.id.iv_launcher);
			// A decoded bitmap with a width above zero shows that the splash image was loaded.
			assertTrue(((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() > 0);
		}
		idle(100);
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	private static <T extends Activity> T follow(Class<T> cls, Intent next) {
		// The class name is checked first so a wrong target fails with a clear message instead of
		// building the wrong activity.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private static View click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		// Zero-length idle runs what the click posted that is already due.
		idle(0);
		return v;
	}

	@Test
	public void firstStartShowsSplashThenAgreement() {
		// Fresh preferences mean first entry, so the splash leads to the agreement.
		Intent next = launch(new Intent(Intent.ACTION_MAIN), true);
		follow(AgreementImpl.class, next);

		// Turned during the splash: only the new splash moves on, the destroyed one no more.
		ActivityController<LauncherActivity> c = Robolectric.buildActivity(LauncherActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup();
		// Recreating during the splash destroys the first instance; after 2 s only the new
		// instance has started the agreement.
		c.recreate();
		idle(2000);
		follow(AgreementImpl.class, shadowOf(c.get()).getNextStartedActivity());
		// A second read finds nothing, so the new splash started the agreement only once.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void agreementNextNeedsTickThenOpensTutorial() {
		AgreementImpl agreement = follow(AgreementImpl.class, launch(new Intent(Intent.ACTION_MAIN), false));
		WebView wb = (WebView) agreement.findViewById(R.id.webView1);
		// Without a language setting the English agreement page loads.
		assertEquals("file:///android_asset/agreement_en.html", shadowOf(wb).getLastLoadedUrl());
		click(agreement, R.id.btn_next);
		assertNull(shadowOf(agreement).getNextStartedActivity());
		assertFalse(agreement.isFinishing());
		// Next without the tick starts nothing, does not finish, and leaves the first-entry flag
		// set.
		assertTrue(FirstEnterShareUtil.ifFirstEnter(agreement));
		click(agreement, R.id.cbAgree);
		click(agreement, R.id.btn_next);
		// With the box ticked, Next clears first entry, finishes and opens the tutorial.
		assertFalse(FirstEnterShareUtil.ifFirstEnter(agreement));
		assertTrue(agreement.isFinishing());
		follow(TeachingActivity.class, shadowOf(agreement).getNextStartedActivity());
	}

	@Test
	public void tutorialArrowsDotsFollowPagesAndCloseOpensMain() {
		// First entry is cleared so that closing the tutorial opens MainActivity;
		// tutorialCloseOnFirstEntryOpensNothing covers the other case.
		FirstEnterShareUtil.saveFirst(RuntimeEnvironment.getApplication(), false);
		TeachingActivity t = follow(TeachingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TeachingActivity.class));
		assertPage(t, 0);
		click(t, R.id.img_right);
		assertPage(t, 1);
		click(t, R.id.img_right);
		assertPage(t, 2);
		click(t, R.id.img_left);
		assertPage(t, 1);
		((ViewPager) t.findViewById(R.id.vp_image)).setCurrentItem(0);
		// Changing the page directly, as a swipe does, must update the arrows and dots just as the
		// arrow clicks do.
		idle(0);
		assertPage(t, 0);
		click(t, R.id.iv_close);
		assertTrue(t.isFinishing());
		follow(MainActivity.class, shadowOf(t).getNextStartedActivity());
	}

	private static void assertPage(Activity t, int page) {
		assertEquals(page, ((ViewPager) t.findViewById(R.id.vp_image)).getCurrentItem());
		// Three pages: the left arrow is gone on page 0, the right arrow is gone on page 2, and
		// only the current page's dot is white while the others are gray.
		assertEquals(page == 0 ? View.GONE : View.VISIBLE, t.findViewById(R.id.img_left).getVisibility());
		assertEquals(page == 2 ? View.GONE : View.VISIBLE, t.findViewById(R.id.img_right).getVisibility());
		int[] dots = {R.id.tv_dot, R.id.tv_dot2, R.id.tv_dot3};
		for (int i = 0; i < 3; i++) {
			assertEquals(i == page ? Color.WHITE : Color.GRAY,
					((TextView) t.findViewById(dots[i])).getCurrentTextColor());
		}
	}

	@Test
	public void calledWithHostShowsReturnButtonThatLeaves() {
		FirstEnterShareUtil.saveFirst(RuntimeEnvironment.getApplication(), false);
		// The URI has a host ("open"), which makes this a mother call.
		Intent call = new Intent(Intent.ACTION_VIEW, Uri.parse("nexttrain://open"));
		MainActivity main = follow(MainActivity.class, launch(call, false));
		assertTrue(BaseActivity.isMotherCall);
		View back = main.findViewById(R.id.mother_call_back_btn);
		// The flag set by the splash shows the return button in MainActivity, and tapping it
		// finishes the activity.
		assertEquals(View.VISIBLE, back.getVisibility());
		click(main, R.id.mother_call_back_btn);
		assertTrue(main.isFinishing());
	}

	@Test
	public void secondStartGoesToMainAndOnlyAUriWithHostIsAMotherCall() {
		FirstEnterShareUtil.saveFirst(RuntimeEnvironment.getApplication(), false);
		// Set beforehand to show that a launch clears it.
		BaseActivity.isMotherCall = true;
		// "nexttrain:open" is an opaque URI with no host, so the flag goes back to false.
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("nexttrain:open")), false);
		assertFalse(BaseActivity.isMotherCall);
		MainActivity main = follow(MainActivity.class, launch(new Intent(Intent.ACTION_MAIN), false));
		assertFalse(BaseActivity.isMotherCall);
		// A plain MAIN launch also leaves the flag false, and the return button is INVISIBLE.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.mother_call_back_btn).getVisibility());
	}

	@Test
	public void settingsPagesShowTheReturnButtonOnAMotherCall() {
		BaseActivity.isMotherCall = true;
		Bundle b = new Bundle();
		// MENU_VIEW_CODE picks which settings page opens, here the update-mode page.
		b.putInt(BaseActivity.MENU_VIEW_CODE, R.id.tv_update_mode);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class).putExtras(b);
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, i).setup().get();
		// The settings page reads the same static flag and shows the return button.
		assertEquals(View.VISIBLE, s.findViewById(R.id.mother_call_back_btn).getVisibility());
		click(s, R.id.mother_call_back_btn);
		assertTrue(s.isFinishing());
	}

	@Test
	public void agreementUntickedBlocksCancelClosesAndChineseGetsItsPage() throws Exception {
		AgreementImpl a = Robolectric.buildActivity(AgreementImpl.class).setup().get();
		// Two taps leave the box unticked again.
		click(a, R.id.cbAgree);
		click(a, R.id.cbAgree);
		click(a, R.id.btn_next);
		assertNull(shadowOf(a).getNextStartedActivity());
		click(a, R.id.btn_cancel);
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		// Cancel finishes without opening anything and leaves the first-entry flag set.
		assertTrue(FirstEnterShareUtil.ifFirstEnter(a));
		// Opening and closing the asset fails with an exception if agreement_en.html is not
		// packaged.
		a.getAssets().open("agreement_en.html").close();
		// The "language" entry in "user_setting" set to zh_TW makes the next agreement load
		// agreement_tc.html.
		a.getSharedPreferences("user_setting", 0).edit().putString("language", "zh_TW").commit();
		AgreementImpl zh = Robolectric.buildActivity(AgreementImpl.class).setup().get();
		String url = shadowOf((WebView) zh.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals("file:///android_asset/agreement_tc.html", url);
		zh.getAssets().open("agreement_tc.html").close();
	}

	@Test
	public void tutorialCloseOnFirstEntryOpensNothing() {
		// On first entry, closing the tutorial only finishes it and opens no other screen.
		TeachingActivity t = Robolectric.buildActivity(TeachingActivity.class).setup().get();
		click(t, R.id.iv_close);
		assertTrue(t.isFinishing());
		assertNull(shadowOf(t).getNextStartedActivity());
	}
}
