package com.fenbetec.nexttrain.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetec.nexttrain.BaseFragmentActivity;
import com.fenbetec.nexttrain.LineListerer;
import com.fenbetec.nexttrain.R;
import com.fenbetec.nexttrain.adapter.LineWheelAdapter;
import com.fenbetec.nexttrain.adapter.StationWheelAdapter;
import com.fenbetec.nexttrain.controller.LocalResource;
import com.fenbetec.nexttrain.ui.ScheduleActivity;
import com.fenbetec.nexttrain.utils.FCDTools;
import com.share.LanguageManager;

import java.util.Arrays;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * Line tab: a line wheel and the station wheel of the chosen line. A tap on the centre station
 * opens its schedule; the GPS button, or a station tapped on the map, turns the wheels to a
 * station.
 */
public class LineFragment extends BaseFragment implements View.OnClickListener {

	/** Set when the GPS button turns the wheels; StationWheelAdapter clears it as it builds items. */
	public static boolean isClickgps;

	private View mView;
	private WheelView mLineWheel;
	private WheelView mStationWheel;
	private TextView mTvLine;
	private StationWheelAdapter mStationAdapter;
	/** The station wheel index to turn to once the line wheel has settled, or -1. */
	private int mPendingStation = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		BaseFragmentActivity.currFragTag = "line";
		mView = inflater.inflate(R.layout.fragment_line, container, false);
		initWheels();
		return mView;
	}

	private void initWheels() {
		Context context = getActivity();
		mLineWheel = (WheelView) mView.findViewById(R.id.wheel_line);
		mStationWheel = (WheelView) mView.findViewById(R.id.wheel_station);
		mTvLine = (TextView) mView.findViewById(R.id.tv_line_name);
		mView.findViewById(R.id.btn_gps).setOnClickListener(this);
		mStationWheel.setOnClickListener(this);
		mPendingStation = -1;

		mLineWheel.setVisibleItems(3);
		mTvLine.setText(LocalResource.getLineResource(context)[0]);
		mStationAdapter = new StationWheelAdapter(context, 0);
		mStationWheel.setViewAdapter(mStationAdapter);
		mStationWheel.setCurrentItem((LocalResource.getStationResource(context, 0).length - 1) / 2);

		// LineListerer gives the line wheel its adapter and, when it settles on another line,
		// the station wheel the new stations; the listener below runs after it.
		new LineListerer(context, mStationAdapter.getPointMap(), mLineWheel, mStationWheel, mTvLine,
				new LineWheelAdapter(context), mStationAdapter,
				(ImageView) mView.findViewById(R.id.iv_vertical_line),
				(ImageView) mView.findViewById(R.id.iv_horizontal_line));
		mLineWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				if (mPendingStation >= 0) {
					int station = mPendingStation;
					mPendingStation = -1;
					mStationWheel.setCurrentItem(station, true);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		BaseFragmentActivity.currFragTag = "line";
		// A station tapped on the map: its id is "STATION-LINE".
		if (!TextUtils.isEmpty(MapFragment.clickedmapid)) {
			String[] id = MapFragment.clickedmapid.split("-");
			MapFragment.clickedmapid = "";
			turnWheels(id[1], Arrays.asList(getResources().getStringArray(getCodeArray(id[1]))).indexOf(id[0]));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wheel_station:
			showSchedule();
			break;
		case R.id.btn_gps:
			checkPermissionAccessFineLoc(new OnCheckPermissionResultCallback() {
				@Override
				public void onCheckPermissionResult(boolean isAllow) {
					if (isAllow) {
						isClickgps = true;
						setStationByLocation();
					}
				}
			});
			break;
		}
	}

	/** The line codes in the order of R.array.Lines in the current language. */
	private String[] getLineCodes() {
		return LanguageManager.getLanguageShort(getActivity()).equals("tc") ? new String[] { "WRL", "TCL", "TKL", "AEL" }
				: new String[] { "AEL", "TKL", "TCL", "WRL" };
	}

	private int getCodeArray(String lineCode) {
		switch (lineCode) {
		case "AEL":
			return R.array.Airport_Express_Code;
		case "TCL":
			return R.array.Tung_Chung_Line_Code;
		case "TKL":
			return R.array.Tseung_Kwan_O_Line_Code;
		default:
			return R.array.West_Rail_Line_Code;
		}
	}

	private int getGpsArray(String lineCode) {
		switch (lineCode) {
		case "AEL":
			return R.array.Airport_Express_GPS;
		case "TCL":
			return R.array.Tung_Chung_Line_GPS;
		case "TKL":
			return R.array.TKO_station_item_gps;
		default:
			return R.array.West_Rail_Line_GPS;
		}
	}

	/**
	 * Turns the wheels to the station at codeIndex of the line's code array. The Tseung Kwan O
	 * wheel has one name more (LOHAS Park twice), so codes from index 6 on stand one place lower.
	 */
	private void turnWheels(String lineCode, int codeIndex) {
		int line = Arrays.asList(getLineCodes()).indexOf(lineCode);
		if (line < 0 || codeIndex < 0) {
			return;
		}
		mPendingStation = lineCode.equals("TKL") && codeIndex >= 6 ? codeIndex + 1 : codeIndex;
		mLineWheel.setCurrentItem(line, true);
	}

	/** Opens the schedule of the station in the centre of the wheels. */
	private void showSchedule() {
		int line = mLineWheel.getCurrentItem();
		int station = mStationWheel.getCurrentItem();
		String lineCode = getLineCodes()[line];
		int codeIndex = lineCode.equals("TKL") && station >= 6 ? station - 1 : station;

		Bundle bundle = new Bundle();
		bundle.putString("line", lineCode);
		bundle.putString("station", getResources().getStringArray(getCodeArray(lineCode))[codeIndex]);
		bundle.putInt("line_position", line);
		bundle.putInt("station_position", station);
		startActivity(ScheduleActivity.class, bundle);
		getActivity().overridePendingTransition(R.anim.translate_bottom_in, 0);
	}

	/** Turns the wheels to the station nearest the last known location, as MapFragment finds it. */
	private void setStationByLocation() {
		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location == null) {
			new AlertDialog.Builder(getActivity()).setTitle(R.string.no_location)
					.setNegativeButton(R.string.no_gps_close, null).show();
			return;
		}

		String closestLine = null;
		int closestIndex = 0;
		double smallestDistance = 0;
		for (String lineCode : new String[] { "AEL", "TCL", "WRL", "TKL" }) {
			String[] coordinates = getResources().getStringArray(getGpsArray(lineCode));
			for (int i = 0; i < coordinates.length; i++) {
				double distance = FCDTools.getDistance(location, coordinates[i]);
				if (closestLine == null || distance < smallestDistance) {
					closestLine = lineCode;
					closestIndex = i;
					smallestDistance = distance;
				}
			}
		}
		turnWheels(closestLine, closestIndex);
	}
}
