/*
 * Supplies the wheel widget with one row per station of a line, loading the names from
 * LocalResource for a line index and reloading them in updateStation. Each built row gets its
 * text, a visible point image recorded by position in mPointMap and points, and row 0's point is
 * kept for getFirstPoint. Rows named like either bookmark string are kept as lohasView and
 * lohasView2. After updateStation, one line gets special marker handling at positions 5 and 6.
 * getItemsCount must run before getItem, since it allocates points.
 */
package com.fenbetec.nexttrain.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetec.nexttrain.CoreData;
import com.fenbetec.nexttrain.R;
import com.fenbetec.nexttrain.controller.LocalResource;
import com.fenbetec.nexttrain.fragment.LineFragment;
import com.share.LanguageManager;

import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class StationWheelAdapter extends AbstractWheelTextAdapter {

	/**
	 * Station names of the loaded line; getItemText, getItemsCount and getItem all index into it,
	 * and only updateStation replaces it.
	 */
	private String[] mStationArray;
	private Context mContext;
	/**
	 * Set by callers and cleared by setDefaultPointOnCreate once the middle row has been built.
	 */
	private boolean isFirst;
	private int mCurrentLineIndex;
	/**
	 * Fixed keys under which setDefaultKCStationStyle stores the special row's point and marker
	 * image in mPointMap, next to the position keys.
	 */
	public static int kcPointKey = 19;
	public static int kcImageKey = 20;
	private Map<Integer, ImageView> mPointMap = new HashMap<Integer, ImageView>();
	Boolean isFirstin = false;
	ImageView firstPoint;

	/**
	 * Line index last passed to updateStation; it stays -1 until then, so
	 * setDefaultKCStationStyle's special rows apply only after an update.
	 */
	private int updateIndex = -1;
	/**
	 * Set only by the constructor and setCurrentLineIndex; updateStation leaves it unchanged, so
	 * it can differ from the line actually loaded.
	 */
	private int mLineIndex;
	View lohasView;
	View lohasView2;

	public StationWheelAdapter(Context context, int lineIndex) {
		super(context, R.layout.main_station_item, 0);
		mContext = context;
		mPointMap = new HashMap<Integer, ImageView>();
		mStationArray = LocalResource.getStationResource(mContext, lineIndex);
		mLineIndex = lineIndex;
		System.out.println("stationadapter1" + mStationArray.length);
	}

	public int getCurrentLineIndex() {
		return mLineIndex;
	}

	public void setCurrentLineIndex(int lineIndex) {
		mLineIndex = lineIndex;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public View getLohasView() {
		return lohasView;
	}

	public View getLohasView2() {
		return lohasView2;
	}


	public Map<Integer, ImageView> getPointMap() {
		return mPointMap;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		ImageView pointView = (ImageView) view.findViewById(R.id.iv_Point);

		System.out.println("stationadapter2 "+index);
		 System.out.println("mLineIndex: " + updateIndex);
		
			// points is sized by the last getItemsCount call; the guard skips positions beyond the
			// current station array.
			if(index<mStationArray.length){
				points[index] = pointView;
				
			}

			if (index == 0) {
				firstPoint = pointView;
				

			}

			
			pointView.setVisibility(View.VISIBLE);
			
		

		System.out.println("wheelindex: " + mLineIndex + " index: " + index);

		// Every row build resets this LineFragment flag.
		LineFragment.isClickgps = false;
		TextView tv = (TextView) view.findViewById(R.id.tv_station);
		clearMapThenPut(index, pointView);

		setDefaultPointOnCreate(index, pointView);
		setDefaultKCStationStyle(view, pointView, index);
		// A name equal to forbookmark5 shows blank; one equal to forbookmark6 shows with every "1"
		// removed and stores its position in CoreData.lohaskeygone.
		if (mStationArray[index].equals(mContext
				.getString(R.string.forbookmark5)))
			tv.setText("");
		else
			tv.setText(mStationArray[index]);

		if (mStationArray[index].equals(mContext
				.getString(R.string.forbookmark6))) {
			tv.setText(mStationArray[index].replace("1", ""));
			System.out.println("currentptinvisible");
			CoreData.lohaskeygone = index;

		}
		System.out.println("stationadapters a: "+mStationArray[index]+"|");
		 if (mStationArray[index].equals(mContext.getString(R.string.forbookmark5))){
			 lohasView=view;
		 }
		 if (mStationArray[index].equals(mContext.getString(R.string.forbookmark6))){	 
			System.out.println("stationadapters aa: ");
			 lohasView2=view;
		}
		
		return view;
	}

	/**
	 * Leaves one entry per position, pointing at the view built most recently for it.
	 */
	private void clearMapThenPut(int index, ImageView pointView) {

		if (mPointMap.containsKey(index))
			mPointMap.remove(index);

		mPointMap.put(index, pointView);
	}

	private void setDefaultPointOnCreate(int index, ImageView pointView) {
		// the first pass ends once the middle item has been created
		if (isFirst) {
			// Example: with 7 stations the middle is (7-1)/2 = 3; with 8 it is 7/2 = 3 by integer
			// division.
			if (index == (mStationArray.length - 1) / 2)
				isFirst = false;
		}
	}

	@Override
	public CharSequence getItemText(int index) {
		return mStationArray[index];
	}

	@Override
	public int getItemsCount() {
		// Reallocates points on every call, dropping views recorded earlier, which is why getItem
		// depends on this having run first.
		points = new ImageView[mStationArray.length];
		return mStationArray.length;
	}

	ImageView[] points;

	/**
	 * Records the line for setDefaultKCStationStyle and reloads the names; points is not resized
	 * here but on the next getItemsCount call.
	 */
	public void updateStation(int lineIndex) {
		updateIndex = lineIndex;
		
			mStationArray = LocalResource.getStationResource(mContext, lineIndex);
		
	}

	private void setDefaultPoint(ImageView pointView, int index) {
System.out.println("linefragment point2");
		if (!LanguageManager.getLanguageShort(mContext).equals("tc")) {
			switch (index) {
			case 0:
				pointView.setImageResource(R.drawable.main_point_green);
				break;
			case 1:
				pointView.setImageResource(R.drawable.main_point_violet);
				break;
			case 2:
				pointView.setImageResource(R.drawable.main_point_purple);
				break;
			case 3:
				pointView.setImageResource(R.drawable.main_point_orange);
				break;
			default:
				break;
			}
		} else {
			switch (index) {
			case 0:
				pointView.setImageResource(R.drawable.main_point_purple);
				break;
			case 1:
				pointView.setImageResource(R.drawable.main_point_orange);
				break;
			case 2:
				pointView.setImageResource(R.drawable.main_point_violet);
				break;
			case 3:
				pointView.setImageResource(R.drawable.main_point_green);
				break;
			default:
				break;
			}
		}
	}

	private void setDefaultKCStationStyle(View view, ImageView pointView,
			int index) {
		ImageView lohasStationImageView = (ImageView) view
				.findViewById(R.id.iv_LOHAS);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_Point);
		// Under "tc" the special line is index 2, otherwise 1. On it, position 5 stores its point
		// and marker under kcPointKey and kcImageKey, replacing earlier ones, and shows the
		// marker; position 6 hides its point; all other rows hide the marker.
		if (LanguageManager.getLanguageShort(mContext).equals("tc")) {
			if (updateIndex == 2 && index == 5) {
				if (mPointMap.containsKey(kcPointKey)
						|| mPointMap.containsKey(kcImageKey)) {
					mPointMap.remove(kcPointKey);
					mPointMap.remove(kcImageKey);
				}
				mPointMap.put(kcPointKey, pointView);
				mPointMap.put(kcImageKey, lohasStationImageView);
				lohasStationImageView.setVisibility(View.VISIBLE);
			} else if (updateIndex == 2 && index == 6) {
				imageView.setVisibility(View.INVISIBLE);
				lohasStationImageView.setVisibility(View.GONE);
			} else
				lohasStationImageView.setVisibility(View.GONE);
		} else {
			if (updateIndex == 1 && index == 5) {
				if (mPointMap.containsKey(kcPointKey)
						|| mPointMap.containsKey(kcImageKey)) {
					mPointMap.remove(kcPointKey);
					mPointMap.remove(kcImageKey);
				}

				mPointMap.put(kcPointKey, pointView);
				mPointMap.put(kcImageKey, lohasStationImageView);
				lohasStationImageView.setVisibility(View.VISIBLE);
			} else if (updateIndex == 1 && index == 6) {
				imageView.setVisibility(View.INVISIBLE);
				lohasStationImageView.setVisibility(View.GONE);
			} else
				lohasStationImageView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Null until the row at position 0 has been built.
	 */
	public ImageView getFirstPoint(){
		return firstPoint;
	}

}
