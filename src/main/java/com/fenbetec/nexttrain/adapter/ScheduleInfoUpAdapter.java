/*
 * Fills a non-clickable list with at most four upcoming trains for one station, each row showing
 * platform, an HH:mm time and a destination name. getView inflates station_into_up_item on first
 * use and sizes it once with setHeight. setRealData then maps the destination code per line and
 * ends in setTheFirstStationStatus, which may swap the time for a status string. The station codes
 * that get half-height rows and the Airport Express destination rules are set here. setmLineCode
 * and setmStationCode must be called before any row is drawn, because the height, destination and
 * status steps all call methods on both codes.
 */
package com.fenbetec.nexttrain.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbetec.nexttrain.R;
import com.fenbetec.nexttrain.modle.ScheduleBean;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ScheduleInfoUpAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ScheduleBean> mList;

	private String mStationCode;
	private String mLineCode;

	public ScheduleInfoUpAdapter(Context context) {
		mContext = context;
		mList = new ArrayList<ScheduleBean>();
	}

	public String getmStationCode() {
		return mStationCode;
	}

	public void setmStationCode(String mStationCode) {
		this.mStationCode = mStationCode;
	}

	public String getmLineCode() {
		return mLineCode;
	}

	public void setmLineCode(String mLineCode) {
		this.mLineCode = mLineCode;
	}

	public void setList(ArrayList<ScheduleBean> list) {
		// The list must be non-null, since its size is read for the log before it is stored.
		System.out.println("adaptersetlist: " + list.size());
		mList = list;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getCount() {

		int count = mList.size();

		// Never more than four rows; a list of 6 reports 4, matching the divisor in setHeight.
		if (mList.size() > 4) {

			count = 4;
		}
		System.out.println("adaptersetlist getcount: " + mList.size() + " mStationCode: " + mStationCode);

		return count;
	}

	@Override
	public Object getItem(int position) {
		// Any position below mList.size() works here, including entries past the four rows that
		// are shown.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Each bean's seq must be numeric text, or parsing the id throws NumberFormatException.
		return Long.parseLong(mList.get(position).getSeq());
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		View view = null;
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.station_into_up_item, null);
			mViewHolder.mTvDest = (TextView) view.findViewById(R.id.tv_dest);
			mViewHolder.mTvPlat = (TextView) view.findViewById(R.id.tv_plat);
			mViewHolder.mTvTime = (TextView) view.findViewById(R.id.tv_next_time);
			// Height is fixed when the row is first inflated; recycled rows keep it even if the
			// codes change later.
			setHeight(view, parent);
			view.setTag(mViewHolder);
		} else {
			view = convertView;
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		ScheduleBean bean = mList.get(pos);

		mViewHolder.mTvPlat.setText(bean.getPlat());

		DateFormat df = new SimpleDateFormat("HH:mm");
		mViewHolder.mTvTime.setText(df.format(bean.getTime()));
		// Time is set before setRealData, because setTheFirstStationStatus at its end may replace
		// it.
		setRealData(mLineCode, bean, mViewHolder);

		return view;
	}

	private void setHeight(View view, ViewGroup parent) {
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

		int number = 4;
		String mLineCode = getmLineCode();
		String mStationCode = getmStationCode();
		// A 1000-pixel parent gives 1000 / 4 - 2 = 248 per row; the stations checked below get
		// 1000 / 8 - 2 = 123.
		params.height = (parent.getHeight() / number) - 2;
		// Terminal stations get half-height rows
		if (mLineCode.equals("AEL")) {
			// Each line has its own single station that gets half-height rows in this list.
			if (mStationCode.equals("HOK")) {
				params.height = (parent.getHeight() / (2 * number)) - 2;
			}
		} else if (mLineCode.equals("TCL")) {
			if (mStationCode.equals("HOK")) {
				params.height = (parent.getHeight() / (2 * number)) - 2;
			}
		} else if (mLineCode.equals("WRL")) {
			if (mStationCode.equals("HUH")) {
				params.height = (parent.getHeight() / (2 * number)) - 2;
			}
		} else if (mLineCode.equals("TKL")) {
			if (mStationCode.equals("NOP")) {
				params.height = (parent.getHeight() / (2 * number)) - 2;
			}
		}
		view.setLayoutParams(params);

	}

	private void setRealData(String linecode, ScheduleBean bean, ViewHolder mViewHolder) {
		switch (linecode) {
			case "AEL":
				String[] airportTrainDestCodes = mContext.getResources().getStringArray(R.array.Airport_Express_Code);
				String[] airportTrainDests = mContext.getResources().getStringArray(R.array.Airport_Express);
				for (int i = 0; i < airportTrainDestCodes.length; i++) {
					// Code-table mapping runs first for every Airport Express train, but the
					// branches below overwrite it in most cases.
					if (airportTrainDestCodes[i].contains(bean.getDest().trim())) {
						mViewHolder.mTvDest.setText(airportTrainDests[i]);
					}
				}
				System.out.println("beanisvialdA: " + bean.getIsValid() + " " + bean.isUp());
				// Exact equals here, not contains. At AIR or AWE an up train shows the air-to-AWE
				// string; a down train without S keeps the mapped name. An S flag then overrides
				// either with a direction-chosen string.
				if (mStationCode.equals("AIR") || mStationCode.equals("AWE")) {
					System.out.println("beanisviald: " + bean.getIsValid() + " " + bean.isUp());
					if (bean.isUp()) {
						mViewHolder.mTvDest.setText(mContext.getString(R.string.slider_ael_dest_air_to_awe));
					}
					if (bean.getIsValid().contains("S")) {
						if (bean.isUp()) {
							mViewHolder.mTvDest.setText(mContext.getString(R.string.slider_ael_dest_no_air));
						} else {
							mViewHolder.mTvDest.setText(mContext.getString(R.string.slider_ael_dest_no_air_hok));
						}
					}
				} else {
					// At other stations the mapped name is always replaced: S gives the no-air
					// string, and anything else gives the plain Airport Express destination
					// string.
					if (bean.getIsValid().contains("S")) {
						mViewHolder.mTvDest.setText(mContext.getString(R.string.slider_ael_dest_no_air));
					} else {
						mViewHolder.mTvDest.setText(mContext.getString(R.string.slider_ael_dest));
					}
				}

				break;
			case "TCL":
				String[] tungChungTrainDestCodes = mContext.getResources().getStringArray(R.array.Tung_Chung_Line_Code);
				String[] tungChungTrainDests = mContext.getResources().getStringArray(R.array.Tung_Chung_Line);
				for (int i = 0; i < tungChungTrainDestCodes.length; i++) {
					if (tungChungTrainDestCodes[i].contains(bean.getDest().trim())) {
						mViewHolder.mTvDest.setText(tungChungTrainDests[i]);
					}
				}
				break;
			case "TKL":
				String[] tseungKwanOTrainDestCodes = mContext.getResources().getStringArray(R.array.Tseung_Kwan_O_Line_Code);
				String[] tseungKwanOTrainDests = mContext.getResources().getStringArray(R.array.Tseung_Kwan_O_Line);
				for (int i = 0; i < tseungKwanOTrainDestCodes.length; i++) {
					if (tseungKwanOTrainDestCodes[i].contains(bean.getDest().trim())) {
						// A match at code index 7 displays the name at index 8, so that array
						// needs an entry beyond index 7.
						if (i == 7) {
							mViewHolder.mTvDest.setText(tseungKwanOTrainDests[i + 1]);
						} else {
							mViewHolder.mTvDest.setText(tseungKwanOTrainDests[i]);
						}
					}

				}
				break;
			case "WRL":
				String[] westRailTrainDestCodes = mContext.getResources().getStringArray(R.array.West_Rail_Line_Code);
				String[] westRailTrainDests = mContext.getResources().getStringArray(R.array.West_Rail_Line);
				for (int i = 0; i < westRailTrainDestCodes.length; i++) {
					if (westRailTrainDestCodes[i].contains(bean.getDest().trim())) {
						// Unlike other lines, there is no station-specific override here; the last
						// matching code's name is shown.
						mViewHolder.mTvDest.setText(westRailTrainDests[i]);
					}
				}
				break;
			default:
				break;
		}

		setTheFirstStationStatus(bean, mViewHolder);
	}


	class ViewHolder {
		TextView mTvDest;
		TextView mTvPlat;
		TextView mTvTime;
	}

	private void setTheFirstStationStatus(ScheduleBean bean, ViewHolder mViewHolder) {
		Log.d("bean.getTtnt()", "upAdapter==>" + bean.getTtnt() + "mStationCode: " + mStationCode);
		// ttnt "1" shows depart-soon at the listed station codes and arriving elsewhere; "0" shows
		// departing; other values keep the formatted time.
		if (bean.getTtnt().equals("1")) {

			if (mStationCode.contains("HOK")
					|| mStationCode.contains("AWE")
					|| mStationCode.contains("TUM")
					|| mStationCode.contains("HUH")
					|| mStationCode.contains("TUC")
					|| mStationCode.contains("NOP")
					|| mStationCode.contains("LHP")
					|| mStationCode.contains("POA")) {
				mViewHolder.mTvTime.setText(mContext.getString(R.string.slider_depart_soon));
			} else {
				mViewHolder.mTvTime.setText(mContext.getString(R.string.slider_arriving));
			}
		} else if (bean.getTtnt().equals("0")) {
			mViewHolder.mTvTime.setText(mContext.getString(R.string.slider_departing));
		}

		// Applied last, so at station codes containing AIR an S flag turns the time into N/A
		// whatever status was set above.
		if (bean.getIsValid().contains("S")) {
			if (mStationCode.contains("AIR")) {
				mViewHolder.mTvTime.setText("N/A");
			}
		}

	}
}
