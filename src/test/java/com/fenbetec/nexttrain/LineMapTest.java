/*
 * Robolectric tests that drive MainActivity's line tab and map tab and check what each action
 * produces: wheel positions, the Intent started for ScheduleActivity, URLs loaded into the map
 * WebView, dialogs and toasts. setUp clears static fields in BaseFragmentActivity, CoreData and
 * MapFragment before building the activity, so no test sees a tab tag or clicked id left by an
 * earlier one. The helpers find a visible fragment by tag, turn the two wheels, put cached fixes
 * into the shadow LocationManager and grant or deny fine location. After each UI action the main
 * looper is idled, so posted work such as wheel scrolls and fragment switches finishes before the
 * asserts run.
 */
package com.fenbetec.nexttrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetec.nexttrain.fragment.MapFragment;
import com.fenbetec.nexttrain.ui.ScheduleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import kankan.wheel.widget.WheelView;

/** The line tab's wheels, its GPS button, the map page's bridge and GPS button. */
@RunWith(RobolectricTestRunner.class)
public class LineMapTest {

	private MainActivity activity;
	/**
	 * Shadow of the application's LocationManager; fix() writes cached fixes into it, and later
	 * tests clear those fixes or disable providers through it.
	 */
	private ShadowLocationManager locations;

	@Before
	public void setUp() {
		BaseFragmentActivity.currFragTag = "";
		CoreData.clickedTag = "";
		CoreData.CurrentClickedTag = "";
		// Left false here, whereas NavigationMenuSettingsTest sets it to true before building
		// MainActivity.
		CoreData.isInitFromSplash = false;
		MapFragment.clickedmapid = "";
		Application app = RuntimeEnvironment.getApplication();
		locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the work the activity posts at startup before any test looks at the tabs.
		idle();
	}

	private static void idle() {
		// The main looper is paused under Robolectric, so this advances its clock by three seconds
		// and runs every task posted within that span, including animated wheel scrolls.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	private View tab(String tag) {
		Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
		// Fails with the tag in the message when the fragment is absent or hidden, instead of a
		// later NullPointerException from findViewById.
		assertTrue(tag + " shown", fragment != null && fragment.isVisible());
		return fragment.getView();
	}

	private WheelView wheel(int id) {
		return (WheelView) tab("line").findViewById(id);
	}

	private void fix(String provider, double lat, double lng) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// Only the cached fix for this provider is set and no updates are delivered, so the
		// asserts depend on that cached value alone.
		locations.setLastKnownLocation(provider, location);
	}

	private Intent chooseStation(int line, int station) {
		wheel(R.id.wheel_line).setCurrentItem(line, true);
		idle();
		wheel(R.id.wheel_station).setCurrentItem(station, true);
		idle();
		// A click on the station wheel starts ScheduleActivity; getNextStartedActivity removes
		// that Intent from the shadow's queue, so each call returns only its own Intent, or null
		// if nothing was started.
		wheel(R.id.wheel_station).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private void assertWheels(int line, int station) {
		assertEquals(line, wheel(R.id.wheel_line).getCurrentItem());
		assertEquals(station, wheel(R.id.wheel_station).getCurrentItem());
	}

	private void grant(boolean granted) {
		if (granted) {
			shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		} else {
			shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		}
	}

	private WebView openMap() {
		// Taps the bottom bar's map button, then returns the WebView from the map fragment, which
		// tab() asserts is visible.
		activity.findViewById(R.id.cb_map).performClick();
		idle();
		return (WebView) tab("map").findViewById(R.id.wv_map);
	}

	@Test
	public void lineTabTurnsWheelsAndOpensSchedule() {
		TextView name = (TextView) tab("line").findViewById(R.id.tv_line_name);
		// The tab opens on line index 0, which is Airport Express in English.
		assertEquals("Airport Express", name.getText().toString());

		Intent intent = chooseStation(1, 7);
		assertEquals("Tseung Kwan O Line", name.getText().toString());
		assertEquals(ScheduleActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("TKL", intent.getStringExtra("line"));
		assertEquals("HAH", intent.getStringExtra("station"));
		assertEquals(1, intent.getIntExtra("line_position", -1));
		assertEquals(7, intent.getIntExtra("station_position", -1));
	}

	/** Turns the line wheel to line; the vertical line and the centre frame take that line's colour. */
	private void assertLineColour(int line, int colour, int frame) {
		wheel(R.id.wheel_line).setCurrentItem(line, true);
		idle();
		assertEquals(activity.getResources().getColor(colour),
				((ColorDrawable) tab("line").findViewById(R.id.iv_vertical_line).getBackground()).getColor());
		// getCreatedFromResId compares the resource id the centre frame's drawable was loaded
		// from, not its pixels.
		assertEquals(frame, shadowOf(((ImageView) tab("line").findViewById(R.id.iv_horizontal_line)).getDrawable())
				.getCreatedFromResId());
	}

	@Test
	public void lineColoursFollowTheWheelInBothLanguages() {
		// English order: Airport Express, Tseung Kwan O, Tung Chung, West Rail; the tab opens on the first.
		assertLineColour(0, R.color.green_ae, R.drawable.selectstation_selecto_ae);
		// Index 1 is left out here; in the Chinese order below, index 1 is Tung Chung.
		assertLineColour(2, R.color.yellow_tcl, R.drawable.selectstation_selecto_tcl);
		assertLineColour(3, R.color.purpel_wrl, R.drawable.selectstation_selecto_wrl);

		// Chinese order: West Rail, Tung Chung, Tseung Kwan O, Airport Express.
		activity.getSharedPreferences("user_setting", Context.MODE_PRIVATE).edit().putString("language", "zh_TW").commit();
		// Cleared again, as in setUp, so the second MainActivity starts from the same tab state as
		// the first.
		BaseFragmentActivity.currFragTag = "";
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		assertEquals("西鐵綫", ((TextView) tab("line").findViewById(R.id.tv_line_name)).getText().toString());
		assertLineColour(0, R.color.purpel_wrl, R.drawable.selectstation_selecto_wrl);
		assertLineColour(1, R.color.yellow_tcl, R.drawable.selectstation_selecto_tcl);
		assertLineColour(3, R.color.green_ae, R.drawable.selectstation_selecto_ae);
	}

	@Test
	public void tseungKwanOWheelIndexesStandForCodes() {
		// Indexes 5 and 6 both give LHP, so station codes are not one per wheel index.
		assertEquals("LHP", chooseStation(1, 5).getStringExtra("station"));
		assertEquals("LHP", chooseStation(1, 6).getStringExtra("station"));
		assertEquals("POA", chooseStation(1, 8).getStringExtra("station"));
		assertEquals("TKO", chooseStation(1, 4).getStringExtra("station"));
		// In the English order West Rail is index 3, and its station index 11 gives TUM.
		Intent wrl = chooseStation(3, 11);
		assertEquals("WRL", wrl.getStringExtra("line"));
		assertEquals("TUM", wrl.getStringExtra("station"));
	}

	@Test
	public void lineGpsTurnsWheelsToNearestStation() {
		grant(true);
		// A GPS fix near Hang Hau; the expected wheels (1, 7) match the HAH pick in the first
		// test.
		fix(LocationManager.GPS_PROVIDER, 22.3150, 114.2640);
		tab("line").findViewById(R.id.btn_gps).performClick();
		idle();
		assertWheels(1, 7);
	}

	@Test
	public void lineGpsAsksPermissionAndChoosesOverAllLines() {
		// Denied first, so the tap asks for the permission instead of reading a fix.
		grant(false);
		fix(LocationManager.NETWORK_PROVIDER, 22.3050, 114.1616);
		View gps = tab("line").findViewById(R.id.btn_gps);
		gps.performClick();
		// The request code is kept so that both replies below reach the same handler, first as a
		// denial and then as a grant, with the same network fix.
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		int request = shadowOf(activity).getLastRequestedPermission().requestCode;
		activity.onRequestPermissionsResult(request, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				new int[] { PackageManager.PERMISSION_DENIED });
		idle();
		assertWheels(0, 2);
		grant(true);
		activity.onRequestPermissionsResult(request, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				new int[] { PackageManager.PERMISSION_GRANTED });
		idle();
		// Kowloon at the same point on two lines: the first line looked at, Airport Express, wins.
		assertWheels(0, 1);

		// A network fix near Tuen Mun moves both wheels across to West Rail, index 3, and station
		// 11.
		fix(LocationManager.NETWORK_PROVIDER, 22.3960, 113.9730);
		gps.performClick();
		idle();
		assertWheels(3, 11);
		// Exactly on a station's point (distance 0): Po Lam, the last Tseung Kwan O station.
		fix(LocationManager.GPS_PROVIDER, 22.3225, 114.2578);
		gps.performClick();
		idle();
		assertWheels(1, 8);

		// With both cached fixes cleared, the tap shows the no_location dialog instead of moving
		// the wheels.
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		gps.performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(activity.getString(R.string.no_location), shadowOf(dialog).getTitle().toString());
	}

	/** The bottom bar marks Line, and Map answers a tap, as after a tap on Line. */
	private void assertBarOnLine() {
		// Reuses the bottom-bar check from NavigationMenuSettingsTest with index 0, the line
		// button.
		NavigationMenuSettingsTest.assertSelected(activity.getWindow().getDecorView(), 0);
		assertTrue(activity.findViewById(R.id.cb_map).isClickable());
	}

	@Test
	public void mapStationTapOpensLineTabOnIt() {
		WebView web = openMap();
		// The map page is a bundled asset loaded from the app's assets folder.
		assertEquals("file:///android_asset/index_new_by_jm.html", shadowOf(web).getLastLoadedUrl());
		// The page reaches Java through the interface registered as "imagelistner", so calling
		// openImage directly stands in for a tap in the page; the id is a station code and a line
		// code joined by a dash.
		MapFragment.WebAppInterface bridge = (MapFragment.WebAppInterface) shadowOf(web).getJavascriptInterface("imagelistner");
		bridge.openImage("HAH-TKL");
		idle();
		assertWheels(1, 7);
		// After the tap is handled, the static id is cleared back to empty.
		assertEquals("", MapFragment.clickedmapid);
		assertBarOnLine();

		// The bridge is fetched again from the map tab's current WebView rather than reused from
		// the first visit.
		openMap();
		bridge = (MapFragment.WebAppInterface) shadowOf((WebView) tab("map").findViewById(R.id.wv_map))
				.getJavascriptInterface("imagelistner");
		bridge.openImage("TSY-TCL");
		idle();
		assertWheels(2, 5);
		assertBarOnLine();
		// The id is used once: a later return to the line tab starts afresh.
		openMap();
		activity.findViewById(R.id.cb_line).performClick();
		idle();
		assertEquals(0, wheel(R.id.wheel_line).getCurrentItem());
	}

	@Test
	public void mapGpsFocusesNearestStation() {
		fix(LocationManager.NETWORK_PROVIDER, 22.3230, 114.2570);
		WebView web = openMap();
		tab("map").findViewById(R.id.btn_gps).performClick();
		// The map page is told to focus a station through a javascript: URL; the fix here is near
		// Po Lam, so the code is POA.
		assertEquals("javascript:focusStation('POA')", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void mapGpsChoosesExactStationAndReportsNoFix() {
		// Exactly on Hang Hau's point (distance 0), not the station after it.
		fix(LocationManager.NETWORK_PROVIDER, 22.3156, 114.2644);
		// openMap idles after the tap on the map button; the GPS tap below is asserted without
		// idling.
		WebView web = openMap();
		View gps = tab("map").findViewById(R.id.btn_gps);
		gps.performClick();
		assertEquals("javascript:focusStation('HAH')", shadowOf(web).getLastLoadedUrl());

		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		// No cached fix and no active network: the map tab is left and opened again, and the GPS
		// tap then shows the no_location dialog.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.findViewById(R.id.cb_line).performClick();
		idle();
		openMap();
		gps = tab("map").findViewById(R.id.btn_gps);
		gps.performClick();
		assertEquals(activity.getString(R.string.no_location),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// With both providers disabled the app shows the no_gps toast instead of the dialog.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		gps.performClick();
		assertEquals(activity.getString(R.string.no_gps), ShadowToast.getTextOfLatestToast());
	}
}
