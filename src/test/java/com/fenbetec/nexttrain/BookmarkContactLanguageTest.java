/*
 * Robolectric tests that drive MainActivity through its bookmark, contact and language screens and
 * the contact database. Each test builds activities through main, switches tabs by clicking their
 * buttons, and lets posted work run with idle before reading views. Bookmarks are stored as
 * "STATION-LINE|" entries, and the language as "zh_TW" or "en_US" in the user_setting preferences.
 * Static fields of the app survive between tests in one runtime, so reset clears them before each
 * test.
 */
package com.fenbetec.nexttrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenbetec.nexttrain.db.DBContact;
import com.fenbetec.nexttrain.ui.LauncherActivity;
import com.fenbetec.nexttrain.ui.ScheduleBookmarkActivity;
import com.fenbetec.nexttrain.utils.sharedPreference.FirstEnterShareUtil;
import com.fenbetec.nexttrain.utils.sharedPreference.BookMarkShareUtil;
import com.fenbetec.nexttrain.widget.dragsortlistview.DragSortListView;
import com.share.LanguageManager;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The bookmarks tab, the contacts and the language as the main screen runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class BookmarkContactLanguageTest {

	private Application app;

	@Before
	public void reset() throws Exception {
		app = RuntimeEnvironment.getApplication();
		BaseFragmentActivity.currFragTag = "";
		BaseActivity.isMotherCall = false;
		CoreData.isInitFromSplash = false;
		CoreData.clickedTag = "";
		ScheduleBookmarkActivity.isBookmardel = false;
		// Clears LanguageManager's private static conf by reflection, so each test starts with
		// that field empty whatever an earlier test left there.
		Field conf = LanguageManager.class.getDeclaredField("conf");
		conf.setAccessible(true);
		conf.set(null, null);
	}

	private static void idle() {
		// Runs main-looper work due within 200 ms, enough for posted list updates and dialogs to
		// settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private MainActivity main(Intent intent, int tab) {
		// Fragments set currFragTag as they are created, so it is cleared before a new activity is
		// built.
		BaseFragmentActivity.currFragTag = "";
		MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		// A tab of 0 leaves the activity on its first tab.
		if (tab != 0) {
			a.findViewById(tab).performClick();
			idle();
		}
		return a;
	}

	private static List<String> rows(ListView lv) {
		idle();
		List<String> out = new ArrayList<String>();
		// Only rows laid out on screen are children; rows without a txtLine view are skipped.
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.txtLine);
			if (t != null) out.add(t.getText().toString());
		}
		return out;
	}

	@Test
	public void bookmarksTabListsOpensReordersDeletesAndSaves() {
		// Three bookmarks, each ending with "|".
		BookMarkShareUtil.saveBookMark(app, "TSY-AEL|HAH-TKL|KSR-WRL|");
		MainActivity a = main(new Intent(app, MainActivity.class), R.id.cb_bookmark);
		DragSortListView lv = (DragSortListView) a.findViewById(R.id.lvFavorite);
		assertEquals(Arrays.asList("Airport Express-Tsing Yi", "Tseung Kwan O Line-Hang Hau",
				"West Rail Line-Kam Sheung Road"), rows(lv));
		assertEquals(View.GONE, a.findViewById(R.id.txtNullMsg).getVisibility());

		// Taps the second row, the Tseung Kwan O bookmark.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ScheduleBookmarkActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("TKL", open.getStringExtra("line"));
		assertEquals("HAH", open.getStringExtra("station"));
		// Tseung Kwan O is at index 1 of the English R.array.Lines order.
		assertEquals(1, open.getIntExtra("line_position", -1));
		assertEquals(6, open.getIntExtra("station_position", -1));
		// The tapped row's place in the list.
		assertEquals(1, open.getIntExtra("item_position", -1));

		TextView edit = (TextView) a.findViewById(R.id.txtEdit);
		edit.performClick();
		rows(lv);
		// Edit mode turns the button into "Done", shows the drag handles and enables dragging.
		assertEquals("Done", edit.getText().toString());
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.drag_handle).getVisibility());
		assertTrue(lv.isDragEnabled());
		lv.moveItem(0, 2); // what the view does when a dragged row is dropped
		assertEquals(Arrays.asList("Tseung Kwan O Line-Hang Hau", "West Rail Line-Kam Sheung Road",
				"Airport Express-Tsing Yi"), rows(lv));

		View row = lv.getChildAt(1);
		// Deleting takes three taps: the delete icon, the remove button, then the dialog's
		// positive button.
		row.findViewById(R.id.iv_opendelete).performClick();
		row.findViewById(R.id.click_remove).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The West Rail row, second after the move, is gone.
		assertEquals(Arrays.asList("Tseung Kwan O Line-Hang Hau", "Airport Express-Tsing Yi"), rows(lv));

		edit.performClick();
		// Pressing Done saves the list in its new order: the move put Tsing Yi last and the West
		// Rail entry was deleted.
		assertEquals("HAH-TKL|TSY-AEL|", BookMarkShareUtil.getBookMark(app));
		a.findViewById(R.id.cb_line).performClick();
		idle();
		a.findViewById(R.id.cb_bookmark).performClick();
		idle();
		// Leaving and reopening the tab rebuilds the list from what was saved.
		lv = (DragSortListView) a.findViewById(R.id.lvFavorite);
		assertEquals(Arrays.asList("Tseung Kwan O Line-Hang Hau", "Airport Express-Tsing Yi"), rows(lv));
	}

	@Test
	public void contactsTabListsGeneralEnquiriesAndStationNumbers() {
		MainActivity a = main(new Intent(app, MainActivity.class), R.id.cb_contact);
		ListView general = (ListView) a.findViewById(R.id.lvGeneral);
		idle();
		// Rows 0, 2 and 3 are the hotline, the fax and the website.
		assertEquals("Enquiry hotline:", text(general.getChildAt(0), R.id.tv_label));
		assertEquals("Fax:", text(general.getChildAt(2), R.id.tv_label));
		assertEquals("Website:", text(general.getChildAt(3), R.id.tv_label));

		general.getChildAt(0).findViewById(R.id.tv_content).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:2000 1000", dial.getData().toString());
		// The fax number gets no click listener, unlike the hotline, which dials, and the website,
		// which opens a browser intent.
		assertFalse(general.getChildAt(2).findViewById(R.id.tv_content).hasOnClickListeners());
		general.getChildAt(3).findViewById(R.id.tv_content).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());

		// Switches the contact tab to the station numbers.
		a.findViewById(R.id.TvRightTab).performClick();
		Spinner line = (Spinner) a.findViewById(R.id.spinnerLine);
		Spinner station = (Spinner) a.findViewById(R.id.spinnerStation);
		line.setSelection(1); // English order: Tseung Kwan O Line
		idle();
		// Station 6 of the Tseung Kwan O list.
		station.setSelection(6);
		idle();
		assertEquals("Hang Hau", station.getSelectedItem());
		TextView tel = (TextView) a.findViewById(R.id.textPhone);
		assertEquals("2400 0007", tel.getText().toString());
		// Tapping the station number dials it.
		tel.performClick();
		assertEquals("tel:2400 0007", shadowOf(a).getNextStartedActivity().getData().toString());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void languageSheetRestartsMainInChineseAndKeepsIt() {
		MainActivity a = main(new Intent(app, MainActivity.class), 0);
		a.findViewById(R.id.tv_language_setting).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		// Choosing Chinese on the language sheet finishes this MainActivity and starts a new one
		// flagged LangChanged.
		sheet.findViewById(R.id.bt_cn).performClick();
		assertTrue(a.isFinishing());
		Intent restart = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(restart.getBooleanExtra("LangChanged", false));

		// The restarted activity reads Chinese resources; LanguageManager reports "tc" and the
		// choice is stored as "zh_TW".
		MainActivity zh = main(restart, R.id.cb_contact);
		assertEquals("西鐵綫", zh.getResources().getStringArray(R.array.Lines)[0]);
		assertEquals("tc", LanguageManager.getLanguageShort(zh));
		assertEquals("查詢熱線:", text(((ListView) zh.findViewById(R.id.lvGeneral)).getChildAt(0), R.id.tv_label));
		assertEquals("zh_TW", app.getSharedPreferences("user_setting", Context.MODE_PRIVATE)
				.getString("language", ""));
	}

	@Test
	@Config(qualifiers = "zh-rCN-h800dp")
	public void simplifiedChinesePhoneShowsEnglishLinesWhoseStationsCarryTheirCodes() {
		// The default locale is set too, beside the resource qualifier, so both see a simplified
		// Chinese phone.
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		MainActivity a = main(new Intent(app, MainActivity.class), 0);
		View line = a.getFragmentManager().findFragmentByTag("line").getView();
		WheelView lines = (WheelView) line.findViewById(R.id.wheel_line);
		WheelView stations = (WheelView) line.findViewById(R.id.wheel_station);
		// Such a phone gets the English line order, Airport Express first.
		assertEquals("Airport Express", text(line, R.id.tv_line_name));
		stations.setCurrentItem(2, true);
		// Three seconds let the wheel's animated scroll finish before the tap reads its centre
		// item.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		stations.performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		// Station 2 of the Airport Express wheel opens with the codes AEL and TSY.
		assertEquals("AEL/TSY", open.getStringExtra("line") + "/" + open.getStringExtra("station"));
		// Index 3 in English order is the West Rail Line.
		lines.setCurrentItem(3, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("West Rail Line", text(line, R.id.tv_line_name));
		stations.performClick();
		assertEquals("WRL", shadowOf(a).getNextStartedActivity().getStringExtra("line"));
	}

	@Test
	public void bookmarkRulesEmptyChineseOrderCancelAndDeleteAll() {
		MainActivity a = main(new Intent(app, MainActivity.class), R.id.cb_bookmark);
		// With no bookmarks the empty message shows and the list has no rows.
		assertEquals(View.VISIBLE, a.findViewById(R.id.txtNullMsg).getVisibility());
		assertEquals(0, ((ListView) a.findViewById(R.id.lvFavorite)).getCount());

		// Stored Chinese applies to the next MainActivity built.
		app.getSharedPreferences("user_setting", Context.MODE_PRIVATE).edit().putString("language", "zh_TW").commit();
		BookMarkShareUtil.saveBookMark(app, "POA-TKL|LOP-WRL|");
		a = main(new Intent(app, MainActivity.class), R.id.cb_bookmark);
		DragSortListView lv = (DragSortListView) a.findViewById(R.id.lvFavorite);
		assertEquals(Arrays.asList("將軍澳綫-寶琳", "西鐵綫-朗屏"), rows(lv));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(2, open.getIntExtra("line_position", -1)); // Chinese order: WRL, TCL, TKL, AEL
		// Station position 7 for this Tseung Kwan O station, as the line wheel would place it.
		assertEquals(7, open.getIntExtra("station_position", -1));
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		// The West Rail bookmark maps to line position 0 in Chinese order.
		assertEquals(0, shadowOf(a).getNextStartedActivity().getIntExtra("line_position", -1));

		a.findViewById(R.id.txtEdit).performClick();
		rows(lv);
		lv.performItemClick(lv.getChildAt(0), 0, 0); // no schedule while editing
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		lv.getChildAt(0).findViewById(R.id.click_remove).performClick();
		// The negative button keeps the row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(2, rows(lv).size());
		for (int i = 0; i < 2; i++) {
			// Row 0 each time, since each delete moves the next row up.
			lv.getChildAt(0).findViewById(R.id.click_remove).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			rows(lv);
		}
		assertEquals(0, lv.getCount());
		a.findViewById(R.id.cb_map).performClick(); // leaving while editing saves as Done does
		idle();
		// With both deleted the saved text is empty.
		assertEquals("", BookMarkShareUtil.getBookMark(app));
	}

	@Test
	public void languageHoldsAtNextStartAndEnglishBringsItBack() {
		app.getSharedPreferences("user_setting", Context.MODE_PRIVATE).edit().putString("language", "zh_TW").commit();
		// Marks the first start as done, so the launcher goes on to MainActivity.
		FirstEnterShareUtil.saveFirst(app, false);
		Activity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// Two seconds let the launcher start MainActivity, whose intent is then used to build it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MainActivity zh = main(shadowOf(splash).getNextStartedActivity(), R.id.cb_contact);
		assertEquals("語言", ((TextView) zh.findViewById(R.id.tv_language_setting)).getText().toString());
		assertEquals(Arrays.asList("西鐵綫", "東涌綫", "將軍澳綫", "機場快綫"),
				Arrays.asList(zh.getResources().getStringArray(R.array.Lines)));
		// Position 0 of the Chinese line spinner is the West Rail, so its first station and number
		// show.
		firstStationShows(zh, "紅磡", "2300 0001"); // Chinese spinner position 0 is the West Rail

		zh.findViewById(R.id.tv_language_setting).performClick();
		// Choosing English stores "en_US" and restarts into the English order.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_en).performClick();
		MainActivity en = main(shadowOf(zh).getNextStartedActivity(), R.id.cb_contact);
		assertEquals("en_US", app.getSharedPreferences("user_setting", Context.MODE_PRIVATE).getString("language", ""));
		assertEquals(Arrays.asList("Airport Express", "Tseung Kwan O Line", "Tung Chung Line", "West Rail Line"),
				Arrays.asList(en.getResources().getStringArray(R.array.Lines)));
		firstStationShows(en, "Hong Kong", "2100 0001"); // English position 0 is the Airport Express
		assertEquals("Language", ((TextView) en.findViewById(R.id.tv_language_setting)).getText().toString());
	}

	private static void firstStationShows(MainActivity a, String station, String tel) {
		a.findViewById(R.id.TvRightTab).performClick();
		((Spinner) a.findViewById(R.id.spinnerLine)).setSelection(0);
		idle();
		Spinner s = (Spinner) a.findViewById(R.id.spinnerStation);
		s.setSelection(0);
		idle();
		assertEquals(station, s.getSelectedItem());
		assertEquals(tel, ((TextView) a.findViewById(R.id.textPhone)).getText().toString());
	}

	@Test
	public void contactDatabaseCopiedOnceThenOnlyOnVersionChange() {
		DBContact db = new DBContact(app);
		// The version text "3_7" becomes the database version 37: the underscore is dropped.
		DBContact.db_app_version = "3_7";
		File file = app.getDatabasePath("contact.sqlite");
		try {
			// The first call copies the bundled database to contact.sqlite and stamps it.
			db.createDataBase();
			SQLiteDatabase d = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			assertEquals(37, d.getVersion());
			// Changes the local copy, so it can be told apart from a fresh copy.
			d.execSQL("DELETE FROM generalcontact WHERE display_order = ?", new Object[] {1});
			d.close();

			db.createDataBase(); // same version: the local file is kept
			db.openDataBase();
			// Same version: the changed copy stays, with 3 rows and "Customer service" now first.
			assertEquals(3, db.getGeneralcontactCount());
			Cursor c = db.getGeneral();
			assertEquals("Customer service", c.getString(c.getColumnIndex("label_eng")));
			c.close();
			db.close();

			// "3_8" stamps 38, and the fresh copy brings back the fourth row.
			DBContact.db_app_version = "3_8"; // another version: copied again and stamped
			db.createDataBase();
			db.openDataBase();
			assertEquals(4, db.getGeneralcontactCount());
			db.close();
			d = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			assertEquals(38, d.getVersion());
			d.close();
		} catch (IOException e) {
			throw new AssertionError(e);
		} finally {
			// Puts the static version back for the other tests.
			DBContact.db_app_version = "3_7";
		}
	}
}
