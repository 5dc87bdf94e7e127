/*
 * Robolectric tests cover the ad area of ScheduleActivity and the check-update button of
 * SettingActivity, with StubServer options choosing the ad file, the latest and lowest versions,
 * and a delay. They reuse ScheduleTest's await and shown helpers. schedule opens the TCL/KOW
 * schedule and waits for one of the three ad outcomes; check opens the settings page at the update
 * item, taps the button, waits for the loading dialog to close and returns that dialog, keeping
 * its activity in page. Unlike ScheduleTest, serve adds no delay unless one is passed.
 */
package com.fenbetec.nexttrain;

import static com.fenbetec.nexttrain.ScheduleTest.await;
import static com.fenbetec.nexttrain.ScheduleTest.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.fenbetec.nexttrain.constant.Constant;
import com.fenbetec.nexttrain.constant.UpdateConstant;
import com.fenbetec.nexttrain.ui.ScheduleActivity;
import com.fenbetec.nexttrain.ui.SettingActivity;
import com.fenbetec.nexttrain.utils.sharedPreference.UpdateModeShareUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** The update check of the settings page and the schedule screen's ad. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAdTest {

	/**
	 * Application context from Robolectric, used for intents, preferences and the connectivity
	 * service.
	 */
	private Context ctx;
	/**
	 * The running server, or null when none is up.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		CoreData.infoisAlert = false;
		// No alert and the manual update mode, so no alert or timed refresh changes the screens
		// under test.
		UpdateModeShareUtil.saveUpdateTime(ctx, 0);
	}

	@After
	public void tearDown() {
		stop();
	}

	private void serve(String... options) throws Exception {
		// Stops any earlier server so the new one can bind port 8765.
		stop();
		server = new StubServer(8765, options);
		server.start();
	}

	private void stop() {
		if (server != null) {
			server.stop();
			// Set to null so that a second stop, such as the one in tearDown, does nothing.
			server = null;
		}
	}

	private Activity schedule() throws Exception {
		Intent intent = new Intent(ctx, ScheduleActivity.class).putExtra("line", "TCL").putExtra("station", "KOW")
				.putExtra("line_position", 2).putExtra("station_position", 1);
		final Activity a = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
		// The three outcomes are the downloaded gif, the default ad, or no ad at all, which shows
		// as the close button being GONE.
		await(() -> shown(a, R.id.gif_view) == View.VISIBLE || shown(a, R.id.iv_default_ad) == View.VISIBLE
				|| shown(a, R.id.btn_ad_close) == View.GONE);
		return a;
	}

	@Test
	public void adShownTapOpensLinkCloseHides() throws Exception {
		serve("delay=700", "time=12:00");
		Activity a = schedule();
		assertEquals(View.VISIBLE, shown(a, R.id.gif_view));
		assertNotNull(((ImageView) a.findViewById(R.id.gif_view)).getDrawable());
		// The gif shown was saved into NEXT_TRAIN_DOWNLOAD_CACHE_PATH with the same bytes the
		// server sent.
		assertArrayEquals(Files.readAllBytes(new File("stubs/ad.gif").toPath()),
				Files.readAllBytes(new File(Constant.NEXT_TRAIN_DOWNLOAD_CACHE_PATH, "ad.gif").toPath()));
		a.findViewById(R.id.gif_view).performClick();
		// Tapping the gif opens the ad page link that the server sent.
		assertEquals("http://127.0.0.1:8765/ad/page", shadowOf(a).getNextStartedActivity().getDataString());
		a.findViewById(R.id.btn_ad_close).performClick();
		// Close hides the whole ad frame as INVISIBLE.
		assertEquals(View.INVISIBLE, shown(a, R.id.fl_ad));
	}

	@Test
	public void noAdShowsDefaultAdOnlineOnly() throws Exception {
		// The server's gif file does not exist, so the default ad shows and tapping it opens
		// nothing.
		serve("delay=700", "time=12:00", "gif=stubs/missing.gif");
		Activity a = schedule();
		assertEquals(View.VISIBLE, shown(a, R.id.iv_default_ad));
		assertEquals(View.GONE, shown(a, R.id.gif_view));
		a.findViewById(R.id.iv_default_ad).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());

		// A null active network makes the app offline, and then neither the default ad nor the
		// close button shows.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a = schedule();
		assertEquals(View.GONE, shown(a, R.id.iv_default_ad));
		assertEquals(View.GONE, shown(a, R.id.btn_ad_close));
	}

	/** Opens the check-update page as the menu does, taps the button and waits for the loading dialog to close. */
	private Activity page;

	private Dialog check() throws Exception {
		Intent intent = new Intent(ctx, SettingActivity.class).putExtra(BaseActivity.MENU_VIEW_CODE, R.id.tv_check_update);
		Activity a = page = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		a.findViewById(R.id.btn_check_update).performClick();
		// Right after the tap, the latest dialog is the loading one.
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		await(() -> !loading.isShowing());
		return loading;
	}

	@Test
	public void optionalUpdateDialogOpensLink() throws Exception {
		// With latest=3.8 the check shows an optional update dialog.
		serve("latest=3.8");
		Dialog loading = check();
		Activity a = page;
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(loading, dialog);
		assertTrue(dialog.isShowing());
		assertEquals(UpdateConstant.update_msg, shadowOf(dialog).getMessage().toString());
		// The last-update-time view is shown once the check has answered.
		assertEquals(View.VISIBLE, shown(a, R.id.tv_last_update_time));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button opens the download link, closes the dialog and keeps the page open.
		assertEquals("http://127.0.0.1:8765/download", shadowOf(a).getNextStartedActivity().getDataString());
		assertTrue(!a.isFinishing());
		assertTrue(!dialog.isShowing());

		// Left before the answer comes: the answer is dropped.
		serve("latest=3.8", "delay=300");
		// A new page whose check answers 300 ms late.
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class,
				a.getIntent()).setup();
		c.get().findViewById(R.id.btn_check_update).performClick();
		// The page is destroyed before its answer arrives; the test passes if the late answer, run
		// by the idle below, does not throw.
		c.pause().stop().destroy();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void forcedUpdateClosesAppCurrentOrUnreachableShowsNoDialog() throws Exception {
		// With lowest=3.8 the check shows a dialog whose negative button finishes the page.
		serve("lowest=3.8");
		Dialog loading = check();
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(loading, forced);
		forced.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isFinishing());

		serve("latest=3.7");
		// The loading dialog is still the latest dialog, so latest=3.7 brings no update dialog.
		assertSame(check(), ShadowDialog.getLatestDialog());
		assertEquals(View.VISIBLE, shown(page, R.id.tv_last_update_time));

		stop();
		// With no server the check fails, and again no dialog follows the loading one.
		assertSame(check(), ShadowDialog.getLatestDialog());
	}
}
