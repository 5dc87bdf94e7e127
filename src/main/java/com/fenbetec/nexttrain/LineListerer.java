/*
 * Links a line wheel to a station wheel: each change updates the station adapter and the line
 * label. When scrolling stops, the settled position sets the overlay colours and, if the line
 * changed, recentres the station wheel and recolours point 2. Colours follow the position in the
 * Chinese line order, so both languages give a line the same colour.
 */
package com.fenbetec.nexttrain;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetec.nexttrain.adapter.LineWheelAdapter;
import com.fenbetec.nexttrain.adapter.StationWheelAdapter;
import com.fenbetec.nexttrain.controller.LocalResource;
import com.share.LanguageManager;

import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class LineListerer {
	private Map<Integer, ImageView> mPointMap;
	private ImageView mIvVerticalLine;
	private ImageView mIvHorizontalLine;

	String[] mLineArray;
	Context mContext;
	WheelView mWheel;
	WheelView mStationWheel;
	LineWheelAdapter mLineAdapter;
	StationWheelAdapter mStationAdapter;
	TextView mLineTv;
	/**
	 * Set only when scrolling finishes; read for colours and station lookups.
	 */
	int mCurLinePosition;
	/**
	 * Set by every wheel change and cleared after the station wheel is reset, so a scroll that
	 * ends where it began leaves the stations alone.
	 */
	boolean onLineChange;

	public LineListerer(Context context,
			Map<Integer, ImageView> pointMap,
			WheelView wheel, WheelView stationWheel, TextView lineTV,
			LineWheelAdapter lineAdapter, StationWheelAdapter stationAdapter,ImageView verticalLine, ImageView horizontalLine) {
		this.mWheel = wheel;
		this.mStationWheel = stationWheel;
		this.mContext = context;
		this.mLineTv = lineTV;
		this.mLineAdapter = lineAdapter;
		this.mStationAdapter = stationAdapter;
		this.mIvVerticalLine = verticalLine;
		this.mIvHorizontalLine = horizontalLine;
		this.mPointMap = pointMap;
		mLineArray = LocalResource.getLineResource(context);
		setOnScrolling();
		setOnChange(stationAdapter);
		// The tab opens on the first line, in its colours.
		setLineStationOverlayBg();
	}

	/** The wheel position in the Chinese order of R.array.Lines; English has the reverse order. */
	private int getChineseOrderPosition() {
		// Example: in English, wheel position 0 gives 3 and position 3 gives 0; with "tc" the
		// position stays the same.
		return LanguageManager.getLanguageShort(mContext).equals("tc") ? mCurLinePosition : 3 - mCurLinePosition;
	}

	private void setOnScrolling() {
		mWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				mCurLinePosition = wheel.getCurrentItem();
				mLineAdapter.setCurrentLineIndex(mCurLinePosition);
				setLineStationOverlayBg();
				if (onLineChange) {
					updateStation(mCurLinePosition);
					onLineChange = false;
				}

			}
		});
		mWheel.setViewAdapter(mLineAdapter);
	}

	private void setOnChange(final StationWheelAdapter adapter) {

		mWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				onLineChange = true;

				// Runs for each intermediate item while scrolling, so the stations and label
				// follow the wheel; newValue must index mLineArray.
				adapter.updateStation(newValue);

				mLineTv.setText(mLineArray[newValue]);

			}
		});

	}

	private void setLineStationOverlayBg() {

		// Only positions 0, 1 and 3 of the Chinese order have colours. Other positions keep the
		// previous overlay.
		switch (getChineseOrderPosition()) {
		case 0:
			setLineStationOverlayBg(
					mContext.getResources().getColor(R.color.purpel_wrl),
					R.drawable.selectstation_selecto_wrl);
			break;
		case 1:
			setLineStationOverlayBg(
					mContext.getResources().getColor(R.color.yellow_tcl),
					R.drawable.selectstation_selecto_tcl);
			break;
		case 3:
			setLineStationOverlayBg(
					mContext.getResources().getColor(R.color.green_ae),
					R.drawable.selectstation_selecto_ae);
			break;
		default:
			break;
		}
	}

	private void setLineStationOverlayBg(int color, int frame) {
		mIvVerticalLine.setBackgroundColor(color);
		mIvHorizontalLine.setImageResource(frame);
	}
	
	private void updateStation(int linePosition){
		mStationWheel.setViewAdapter(mStationAdapter);
		// Centres on the middle station of the current line: 9 stations give (9-1)/2 = 4, and 10
		// stations also give 4. mCurLinePosition is used here; at the call shown it equals
		// linePosition.
		mStationWheel
				.setCurrentItem(
						(LocalResource.getStationResource(
								mContext, mCurLinePosition).length - 1) / 2,
						true);
		setPointColor(mPointMap.get(2));
	}

	/**
	 * Chinese-order position 2 matches no case, so the image stays as it was.
	 */
	private void setPointColor(ImageView bg) {
		switch (getChineseOrderPosition()) {
		case 0:
			bg.setImageResource(R.drawable.main_point_purple);
			break;
		case 1:
			bg.setImageResource(R.drawable.main_point_orange);
			break;

		case 3:
			bg.setImageResource(R.drawable.main_point_green);
			break;
		}
	}

}
