/*
 * Robolectric tests drive ScheduleActivity and ScheduleBookmarkActivity against a StubServer on
 * port 8765, then read back their views, the bookmark preference and the two schedule adapters.
 * Each test picks the server's answers with serve and opens a screen with start or open, which
 * block in await until both progress bars are gone and an update time is shown. await advances the
 * main looper in small steps while the answers arrive from other threads, so posted callbacks and
 * timed refreshes get to run. Static CoreData fields, the pager's delete flag and the update mode
 * are reset in setUp because other tests may leave them changed. Counting Timer threads before and
 * after a manual refresh shows that the refresh does not leave an extra timer running.
 */
package com.fenbetec.nexttrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetec.nexttrain.adapter.ScheduleInfoDownAdapter;
import com.fenbetec.nexttrain.adapter.ScheduleInfoUpAdapter;
import com.fenbetec.nexttrain.modle.ScheduleBean;
import com.fenbetec.nexttrain.ui.ScheduleActivity;
import com.fenbetec.nexttrain.ui.ScheduleBookmarkActivity;
import com.fenbetec.nexttrain.utils.sharedPreference.BookMarkShareUtil;
import com.fenbetec.nexttrain.utils.sharedPreference.UpdateModeShareUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The schedule screen, its star, the bookmark pager; the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	/**
	 * Application context from Robolectric, used to build intents and to read and write the
	 * preferences.
	 */
	private Context ctx;
	/**
	 * The running server, or null until the test first calls serve; each serve call replaces it.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		// Static fields keep their values from test to test in one run, so the alert state and the
		// bookmark-delete flag are cleared here.
		ctx = RuntimeEnvironment.getApplication();
		CoreData.infoisAlert = false;
		CoreData.infoalertmsg = "";
		CoreData.infoalerturl = "";
		ScheduleBookmarkActivity.isBookmardel = false;
		// Update mode 0 is the manual mode used in autoRefreshFollowsUpdateMode, so by default no
		// timed refresh competes with the test.
		UpdateModeShareUtil.saveUpdateTime(ctx, 0);
	}

	@After
	public void tearDown() {
		// Null when the test never called serve.
		if (server != null) {
			server.stop();
		}
	}

	private void serve(String... options) throws Exception {
		// The old server is stopped first so the new one can bind the same port.
		if (server != null) {
			server.stop();
		}
		ArrayList<String> all = new ArrayList<String>(Arrays.asList(options));
		// Every answer is held back 700 ms so that the progress bars are still VISIBLE when a test
		// checks them right after a refresh.
		all.add("delay=700");
		server = new StubServer(8765, all.toArray(new String[0]));
		server.start();
	}

	/**
	 * Polls done for up to 8 s of real time and fails with "no answer" after that; done is called
	 * before the deadline check, so a true result in the last round still passes.
	 */
	static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 8000;
		while (true) {
			// Moves the main looper's clock 50 ms so that posted UI work and due timers run, then
			// the 30 ms real sleep lets network threads make progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("no answer");
			}
			Thread.sleep(30);
		}
	}

	/** Starts the schedule as LineFragment does and waits until all three answers are shown. */
	private ActivityController<ScheduleActivity> start(String line, String station, int linePos, int stationPos)
			throws Exception {
		Intent intent = new Intent(ctx, ScheduleActivity.class).putExtra("line", line).putExtra("station", station)
				.putExtra("line_position", linePos).putExtra("station_position", stationPos);
		ActivityController<ScheduleActivity> c = Robolectric.buildActivity(ScheduleActivity.class, intent).setup();
		final Activity a = c.get();
		// Waits for the three answers: both directions (their progress bars are GONE) and a
		// non-empty update time; the null check covers the case where the layout is not yet set.
		await(() -> a.findViewById(R.id.pb_up) != null && shown(a, R.id.pb_up) == View.GONE
				&& shown(a, R.id.pb_down) == View.GONE && text(a, R.id.tv_last_update_time_value).length() > 0);
		// A short sleep and one more idle let callbacks that were posted after the last visible
		// change run before the test asserts.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** The java.util.Timer threads alive, once those just cancelled have ended. */
	private static long timers() throws InterruptedException {
		// The 200 ms sleep gives just-cancelled timers time to end their threads; java.util.Timer
		// names its thread "Timer-" followed by a number.
		Thread.sleep(200);
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	private Activity open(String line, String station, int linePos, int stationPos) throws Exception {
		return start(line, station, linePos, stationPos).get();
	}

	static String text(Object root, int id) {
		// Works both on an activity and on a row or page view, so the same helper reads list rows
		// and pager children.
		View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** The texts of a list's row: destination, platform, time. */
	private static String row(ListView list, int position) {
		// A null convertView makes the adapter inflate and bind a fresh row, so the row text comes
		// straight from the adapter whether or not the ListView has laid it out.
		View row = list.getAdapter().getView(position, null, list);
		return text(row, R.id.tv_dest) + "|" + text(row, R.id.tv_plat) + "|" + text(row, R.id.tv_next_time);
	}

	private static String s(int id) {
		// Reading the string resource keeps assertions in line with the app's own text instead of
		// a copied literal.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void scheduleShowsBothDirectionsAndRefreshes() throws Exception {
		serve("time=12:02");
		// A non-zero update mode keeps a refresh timer running, so the count taken later has an
		// old timer to compare against.
		UpdateModeShareUtil.saveUpdateTime(ctx, 30);
		Activity a = open("TCL", "KOW", 2, 1);
		assertEquals("Kowloon", text(a, R.id.tv_destination));
		// The server time 12:02 comes back as the update time with seconds added.
		assertEquals("12:02:00", text(a, R.id.tv_last_update_time_value));
		ListView up = (ListView) a.findViewById(R.id.lv_forward_direction);
		ListView down = (ListView) a.findViewById(R.id.lv_backward_direction);
		// Four up rows are shown; adaptersShowArrivingDepartingAndAirportRules shows that the
		// adapter also gives 4 rows when it is handed 5 entries.
		assertEquals(4, up.getAdapter().getCount());
		// At KOW the first up train shows the arriving text in place of a clock time.
		assertEquals("Tung Chung|2|" + s(R.string.slider_arriving), row(up, 0));
		assertEquals("Tung Chung|2|12:09", row(up, 1));
		assertEquals("Hong Kong|1|12:06", row(down, 0));

		((TextView) a.findViewById(R.id.tv_last_update_time_value)).setText("");
		// A manual refresh restarts the period on a new timer and ends the old one.
		long timers = timers();
		// The server always answers 12:02:00, so the update time was cleared beforehand; otherwise
		// await could not tell the new answer from the old one.
		a.findViewById(R.id.ib_refresh).performClick();
		// The progress bar shows at once, before the 700 ms server delay has passed.
		assertEquals(View.VISIBLE, shown(a, R.id.pb_up));
		await(() -> text(a, R.id.tv_last_update_time_value).equals("12:02:00") && shown(a, R.id.pb_up) == View.GONE);
		// No more Timer threads than before the click: the refresh cancelled the old timer as it
		// started the new one.
		assertTrue(timers() <= timers);
	}

	@Test
	public void terminusRules() throws Exception {
		serve("time=12:00");
		Activity hok = open("TCL", "HOK", 2, 0);
		// At HOK (station position 0) the negative-direction block is hidden and only the forward
		// one shows.
		assertEquals(View.GONE, shown(hok, R.id.ll_negative_direction));
		assertEquals(View.VISIBLE, shown(hok, R.id.ll_forward_direction));
		Activity tuc = open("TCL", "TUC", 2, 7);
		// At TUC (position 7) the opposite holds: the forward block is hidden and the backward
		// list is shown.
		assertEquals(View.GONE, shown(tuc, R.id.ll_forward_direction));
		assertEquals(View.VISIBLE, shown(tuc, R.id.lv_backward_direction));

		// The Airport Express's middle stations have no down service, even when the server sends trains.
		Activity tsy = open("AEL", "TSY", 0, 2);
		assertEquals(View.GONE, shown(tsy, R.id.lv_backward_direction));
		// The backward list is replaced by the not-available warning.
		assertEquals(s(R.string.slider_not_available), text(tsy, R.id.tv_backward_warning));
		// The up row's destination comes from the slider_ael_dest resource, not from the server's
		// destination.
		assertEquals(s(R.string.slider_ael_dest) + "|1|12:02", row((ListView) tsy.findViewById(R.id.lv_forward_direction), 0));
		Activity air = open("AEL", "AIR", 0, 3);
		// AIR keeps its backward list, and its forward title comes from slider_ael_up.
		assertEquals(View.VISIBLE, shown(air, R.id.lv_backward_direction));
		assertEquals(s(R.string.slider_ael_up), text(air, R.id.tv_forward_direction_title));
	}

	@Test
	public void tseungKwanOWheelPositionsAboveFiveShift() throws Exception {
		serve("time=12:00");
		// Wheel position 6 is LOHAS Park's second entry (its "1" stripped), 7 is Hang Hau.
		Activity lhp = open("TKL", "LHP", 1, 6);
		// With wheel position 6, LHP's destination title is read from forbookmark5.
		assertEquals(s(R.string.forbookmark5), text(lhp, R.id.tv_destination));
		// LHP shows no forward block, like the other end stations in terminusRules.
		assertEquals(View.GONE, shown(lhp, R.id.ll_forward_direction));
		Activity hah = open("TKL", "HAH", 1, 7);
		assertEquals(s(R.string.forbookmark7), text(hah, R.id.tv_destination));
		assertEquals(s(R.string.slider_tkl_up_lastspot), text(hah, R.id.tv_forward_direction_title));
		// HAH's forward list still shows the server's trains under the slider_tkl_up_lastspot
		// title.
		assertEquals("Po Lam|1|12:02", row((ListView) hah.findViewById(R.id.lv_forward_direction), 0));
	}

	@Test
	public void alertEndedAndNoInfoAnswers() throws Exception {
		// The alert option gives TCL an alert: its text, then a '|', then the link that the
		// warning opens.
		serve("time=12:00", "alert=TCL:Signal fault|http://127.0.0.1:8765/alert");
		Activity a = open("TCL", "KOW", 2, 1);
		assertEquals("Signal fault", text(a, R.id.tv_forward_warning));
		// During an alert the forward list and the negative block are hidden, and only the alert
		// text shows.
		assertEquals(View.GONE, shown(a, R.id.lv_forward_direction));
		assertEquals(View.GONE, shown(a, R.id.ll_negative_direction));
		a.findViewById(R.id.tv_forward_warning).performClick();
		// Tapping the warning starts an intent whose data is the alert link.
		assertEquals("http://127.0.0.1:8765/alert", shadowOf(a).getNextStartedActivity().getDataString());

		// A new server without an alert and with a 02:00 time: the alert flag in CoreData is
		// cleared again.
		serve("time=02:00");
		Activity ended = open("TCL", "KOW", 2, 1);
		assertFalse(CoreData.infoisAlert);
		// Both directions show slider_ended, and the negative block, hidden during the alert,
		// shows again.
		assertEquals(s(R.string.slider_ended), text(ended, R.id.tv_forward_warning));
		assertEquals(s(R.string.slider_ended), text(ended, R.id.tv_backward_warning));
		assertEquals(View.VISIBLE, shown(ended, R.id.ll_negative_direction));

		// With only AEL served, TCL gets no data, so both warnings show slider_no_info and the
		// lists stay hidden.
		serve("time=12:00", "lines=AEL");
		Activity none = open("TCL", "KOW", 2, 1);
		assertEquals(s(R.string.slider_no_info), text(none, R.id.tv_forward_warning));
		assertEquals(s(R.string.slider_no_info), text(none, R.id.tv_backward_warning));
		assertEquals(View.GONE, shown(none, R.id.lv_forward_direction));
	}

	@Test
	public void autoRefreshFollowsUpdateMode() throws Exception {
		serve("time=12:00");
		// Mode 1 refreshes often enough that a timed refresh refills the time within await's 8 s
		// limit.
		UpdateModeShareUtil.saveUpdateTime(ctx, 1);
		ActivityController<ScheduleActivity> c = start("TCL", "KOW", 2, 1);
		final TextView time = (TextView) c.get().findViewById(R.id.tv_last_update_time_value);
		// The time is cleared and then filled again with no click, which proves that a timed
		// refresh ran.
		time.setText("");
		await(() -> time.length() > 0);

		// Paused, or resumed in manual mode: no more refreshes.
		c.pause();
		// The mode changes while the activity is paused, so resume reads the manual mode.
		UpdateModeShareUtil.saveUpdateTime(ctx, 0);
		c.resume();
		time.setText("");
		// After 1.8 s of real time and an idle the time is still empty: pausing stopped the timer,
		// and resuming in mode 0 started none.
		Thread.sleep(1800);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", time.getText().toString());
		// The final pause stops the activity's refreshes before the test ends.
		c.pause();
	}

	@Test
	public void starAddsThenRemovesBookmark() throws Exception {
		// Bookmarks are kept as one string of STATION-LINE entries, each ended by '|'.
		BookMarkShareUtil.saveBookMark(ctx, "HOK-AEL|");
		serve("time=12:00");
		Activity a = open("TCL", "KOW", 2, 1);
		ImageButton star = (ImageButton) a.findViewById(R.id.ib_mark);
		assertEquals(R.drawable.star_off, shadowOf(star.getDrawable()).getCreatedFromResId());
		star.performClick();
		// The new entry is appended after the existing one, station first and then line.
		assertEquals("HOK-AEL|KOW-TCL|", BookMarkShareUtil.getBookMark(ctx));
		// The add is confirmed in a popup window, read here through Robolectric's latest popup.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(s(R.string.add_bookmarked_successful), text(pop, R.id.tv_bookmark_title));
		assertEquals(R.drawable.star_on, shadowOf(star.getDrawable()).getCreatedFromResId());

		// A second tap only asks for confirmation; the bookmark is removed when the confirm button
		// is tapped.
		star.performClick();
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(s(R.string.if_remove_bookmarked), text(pop, R.id.tv_bookmark_title));
		pop.findViewById(R.id.tv_bookmark_confirm_delete).performClick();
		assertEquals("HOK-AEL|", BookMarkShareUtil.getBookMark(ctx));
		assertEquals(R.drawable.star_off, shadowOf(star.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Finds a loaded pager page by its destination title, because the pager's child order need not
	 * match item order; returns null while the page is not attached.
	 */
	private static View page(ViewPager pager, String destination) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (text(pager.getChildAt(i), R.id.tv_destination).equals(destination)) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * A page counts as loaded once it exists and both of its progress bars are GONE.
	 */
	private static boolean loaded(ViewPager pager, String destination) {
		View page = page(pager, destination);
		return page != null && page.findViewById(R.id.pb_up).getVisibility() == View.GONE
				&& page.findViewById(R.id.pb_down).getVisibility() == View.GONE;
	}

	@Test
	public void bookmarkPagerShowsEachBookmark() throws Exception {
		// Two bookmarks; the intent below opens the pager on the second one, item_position 1 of
		// itemarray.
		BookMarkShareUtil.saveBookMark(ctx, "KOW-TCL|HAH-TKL|");
		UpdateModeShareUtil.saveUpdateTime(ctx, 30);
		serve("time=12:00");
		// As BookmarkFragment starts it for a tap on the second bookmark.
		Intent intent = new Intent(ctx, ScheduleBookmarkActivity.class).putExtra("line", "TKL")
				.putExtra("station", "HAH").putExtra("line_position", 1).putExtra("station_position", 6)
				.putExtra("item_position", 1)
				.putStringArrayListExtra("itemarray", new ArrayList<String>(Arrays.asList("KOW-TCL", "HAH-TKL")));
		final Activity a = Robolectric.buildActivity(ScheduleBookmarkActivity.class, intent).setup().get();
		final ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager_schedule);
		// Waits for the Hang Hau page's answers and for the ad gif, which loads on its own
		// request.
		await(() -> loaded(pager, "Hang Hau") && shown(a, R.id.gif_view) == View.VISIBLE);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, shown(a, R.id.iv_left_arrow));
		// On the last page the right arrow is INVISIBLE and the left one is shown.
		assertEquals(View.INVISIBLE, shown(a, R.id.iv_right_arrow));
		assertEquals(s(R.string.slider_tkl_up_lastspot), text(page(pager, "Hang Hau"), R.id.tv_forward_direction_title));
		// The star is on because the shown page's station is in the bookmarks.
		assertEquals(R.drawable.star_on,
				shadowOf(((ImageButton) a.findViewById(R.id.ib_mark)).getDrawable()).getCreatedFromResId());

		// The left arrow moves the pager to item 0.
		a.findViewById(R.id.iv_left_arrow).performClick();
		await(() -> loaded(pager, "Kowloon"));
		assertEquals(0, pager.getCurrentItem());
		ListView up = (ListView) page(pager, "Kowloon").findViewById(R.id.lv_forward_direction);
		assertEquals("Tung Chung|2|12:03", row(up, 0));
		// The activity's single update time follows the page that is shown now.
		assertEquals("12:00:00", text(a, R.id.tv_last_update_time_value));
		long timers = timers();
		a.findViewById(R.id.ib_refresh).performClick();
		// The refresh shows the progress bar on the current page until its delayed answer arrives.
		assertEquals(View.VISIBLE, page(pager, "Kowloon").findViewById(R.id.pb_up).getVisibility());
		await(() -> loaded(pager, "Kowloon"));
		// As on the single schedule, the refresh leaves no extra Timer thread.
		assertTrue(timers() <= timers);

		// Removing takes the shown page's bookmark away and closes the pager.
		a.findViewById(R.id.ib_mark).performClick();
		// Confirming the removal deletes the bookmark of the page on screen, which is item 0.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_bookmark_confirm_delete).performClick();
		// Only KOW-TCL, the shown page's entry, is taken out of the preference string.
		assertEquals("HAH-TKL|", BookMarkShareUtil.getBookMark(ctx));
		assertTrue(a.isFinishing());
		// The static flag and index tell the code that opened the pager that item 0 was deleted.
		assertTrue(ScheduleBookmarkActivity.isBookmardel);
		assertEquals(0, ScheduleBookmarkActivity.currentitemdel);
	}

	/**
	 * Builds one entry; ttnt and the validity flag are what the adapter rules depend on, and the
	 * Date(0) time is compared later through the same HH:mm format.
	 */
	private static ScheduleBean bean(String ttnt, String valid, boolean up, String dest) {
		ScheduleBean bean = new ScheduleBean();
		bean.setSeq("1");
		bean.setTtnt(ttnt);
		bean.setIsValid(valid);
		bean.setUp(up);
		bean.setDest(dest);
		bean.setPlat("1");
		bean.setTime(new Date(0));
		return bean;
	}

	/**
	 * A FrameLayout parent lets the row inflate with layout params when no ListView is involved.
	 */
	private static String shownTime(android.widget.BaseAdapter adapter, int position) {
		return text(adapter.getView(position, null, new FrameLayout(RuntimeEnvironment.getApplication())),
				R.id.tv_next_time);
	}

	@Test
	public void adaptersShowArrivingDepartingAndAirportRules() {
		ScheduleInfoUpAdapter up = new ScheduleInfoUpAdapter(ctx);
		up.setmLineCode("TCL");
		up.setmStationCode("HOK");
		// Five up entries with ttnt 1, 0, 5, 9 and 13.
		up.setList(new ArrayList<ScheduleBean>(Arrays.asList(bean("1", "Y", true, "TUC"), bean("0", "Y", true, "TUC"),
				bean("5", "Y", true, "TUC"), bean("9", "Y", true, "TUC"), bean("13", "Y", true, "TUC"))));
		// Only 4 of the 5 entries become rows.
		assertEquals(4, up.getCount());
		// At HOK, ttnt 1 shows depart_soon, ttnt 0 shows departing, and ttnt 5 shows the formatted
		// train time.
		assertEquals(s(R.string.slider_depart_soon), shownTime(up, 0));
		assertEquals(s(R.string.slider_departing), shownTime(up, 1));
		assertEquals(new java.text.SimpleDateFormat("HH:mm").format(new Date(0)), shownTime(up, 2));
		up.setmStationCode("KOW");
		// With the station changed to KOW, the same ttnt 1 row shows arriving, so the station
		// chooses the wording.
		assertEquals(s(R.string.slider_arriving), shownTime(up, 0));

		ScheduleInfoDownAdapter down = new ScheduleInfoDownAdapter(ctx);
		down.setmLineCode("AEL");
		down.setmStationCode("AIR");
		// Two down entries for AEL at AIR: one flagged "S" and one flagged "Y".
		down.setList(new ArrayList<ScheduleBean>(Arrays.asList(bean("1", "S", false, "HOK"), bean("0", "Y", false, "HOK"))));
		View row = down.getView(0, null, new FrameLayout(ctx));
		// The "S" entry shows N/A as its time and a dedicated destination string.
		assertEquals("N/A", text(row, R.id.tv_next_time));
		assertEquals(s(R.string.slider_ael_dest_no_air_hok), text(row, R.id.tv_dest));
		row = down.getView(1, null, new FrameLayout(ctx));
		// The "Y" entry with ttnt 0 shows departing and the destination name "Hong Kong".
		assertEquals(s(R.string.slider_departing), text(row, R.id.tv_next_time));
		assertEquals("Hong Kong", text(row, R.id.tv_dest));
		down.setmStationCode("KOW");
		// At KOW the same entry still shows "Hong Kong".
		assertEquals("Hong Kong", text(down.getView(1, null, new FrameLayout(ctx)), R.id.tv_dest));
	}
}
