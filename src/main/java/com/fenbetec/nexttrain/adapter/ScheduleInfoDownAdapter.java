/*
 * Fills a non-clickable list with at most four upcoming trains for one station. Each row shows a
 * platform, a time formatted as HH:mm and a destination name. getView inflates
 * station_into_down_item on first use, sizes it once through setHeight, then calls setRealData.
 * setRealData maps the train's destination code to a display name per line, then hands over to
 * setTheFirstStationStatus, which may replace the time with a status string. setmLineCode and
 * setmStationCode must be called before rows are drawn, because setHeight, setRealData and
 * setTheFirstStationStatus all call methods on those codes.
 */
package com.fenbetec.nexttrain.adapter;

import android.content.Context;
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

public class ScheduleInfoDownAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Replaced wholesale by setList; only its first four entries are ever shown.
	 */
	private ArrayList<ScheduleBean> mList;

	private	String mStationCode;
	private String mLineCode;

	public ScheduleInfoDownAdapter(Context context) {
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
		mList = list;
	}

	@Override
	public boolean isEnabled(int position) {
		// Returning false for every position makes all rows display-only, with no taps or
		// selection.
		return false;
	}

	@Override
	public int getCount() {
		int count =mList.size();
		// Caps the list at four rows, the same four that setHeight divides the parent height by; a
		// list of 7 still reports 4.
		if(mList.size()>4){
			count=4;
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from each bean's seq text, which has to parse as a long or this throws
		// NumberFormatException.
		return Long.parseLong(mList.get(position).getSeq());
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		ViewHolder mViewHolder;
		View view = null;
		if(convertView == null){
			mViewHolder = new ViewHolder();
			view =  LayoutInflater.from(mContext).inflate(R.layout.station_into_down_item, null);
			mViewHolder.mTvDest = (TextView) view.findViewById(R.id.tv_dest);
			mViewHolder.mTvPlat = (TextView) view.findViewById(R.id.tv_plat);
			mViewHolder.mTvTime = (TextView) view.findViewById(R.id.tv_next_time);
			// Height is set only when a row is inflated, so a recycled row keeps the height worked
			// out for the codes in force at that time.
			setHeight(view, parent);
			view.setTag(mViewHolder);
		}else {
			view = convertView;
			mViewHolder = (ViewHolder) view.getTag();
		}

		ScheduleBean bean = mList.get(pos);
		mViewHolder.mTvPlat.setText(bean.getPlat());

		// A new formatter is built per row and uses the device's default time zone.
		DateFormat df = new SimpleDateFormat("HH:mm");
		mViewHolder.mTvTime.setText(df.format(bean.getTime()));

		// Runs after the time is set, because setTheFirstStationStatus at its end may overwrite
		// that time.
		setRealData(mLineCode, bean, mViewHolder);

		return view;
	}

	private void setHeight(View view, ViewGroup parent) {
		int number = 4;
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		// Four rows share the parent height, less 2 pixels each: an 800-pixel parent gives 800 / 4
		// - 2 = 198. The stations listed below halve it, giving 800 / 8 - 2 = 98.
		params.height = (parent.getHeight() / number) - 2;
		String mLineCode = getmLineCode();
		String mStationCode = getmStationCode();
		// Terminal stations get half-height rows
		if (mLineCode.equals("AEL")) {
			if (mStationCode.equals("AWE")) {
				params.height = (parent.getHeight() / (2 * number)) - 2;
			}
		} else if (mLineCode.equals("TCL")) {
			if (mStationCode.equals("TUC")) {
				params.height = (parent.getHeight() / (2 * number)) - 2;
			}
		} else if (mLineCode.equals("WRL")) {
			if (mStationCode.equals("TUM")) {
				params.height = (parent.getHeight() / (2 * number)) - 2;
			}
		} else if (mLineCode.equals("TKL")) {
			if (mStationCode.equals("POA")) {
				params.height = (parent.getHeight() / (2 * number)) - 2;
			} else if (mStationCode.equals("LHP")) {
				params.height = (parent.getHeight() / (2 * number)) - 2;
			}
		}
		view.setLayoutParams(params);
	}

	private void setRealData(String linecode, ScheduleBean bean, ViewHolder mViewHolder) {
		switch (linecode) {
			case "AEL":
				System.out.println("beanisvialdA: " + bean.getIsValid() + " " + bean.isUp());

				// Only at station codes containing AIR or AWE is the code table used. Its name is
				// then kept unless isValid contains S, which replaces it with a string chosen by
				// travel direction.
				if (mStationCode.contains("AIR") || mStationCode.contains("AWE")) {
					String[] airportTrainDestCodes = mContext.getResources().getStringArray(R.array.Airport_Express_Code);
					String[] airportTrainDests = mContext.getResources().getStringArray(R.array.Airport_Express);
					for (int i = 0; i < airportTrainDestCodes.length; i++) {
						// Trimmed destination is matched as a substring of each code entry. When
						// several entries match, the last one wins; with no match, the destination
						// text is left as it was.
						if (airportTrainDestCodes[i].contains(bean.getDest().trim())) {
							mViewHolder.mTvDest.setText(airportTrainDests[i]);
						}
					}
					if (bean.getIsValid().contains("S")) {
						if (bean.isUp()) {
							mViewHolder.mTvDest.setText(mContext.getString(R.string.slider_ael_dest_no_air));
						} else {
							mViewHolder.mTvDest.setText(mContext.getString(R.string.slider_ael_dest_no_air_hok));
						}

					}
				} else {
					// At other stations on this line the code table is not consulted; the text
					// depends only on the S flag.
					if (bean.getIsValid().contains("S")) {
						mViewHolder.mTvDest.setText(mContext.getString(R.string.slider_ael_dest_no_air));
					} else {
						mViewHolder.mTvDest.setText(mContext.getString(R.string.slider_ael_dest_no_air_hok));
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
						// A match at code index 7 shows the name at index 8, so the name array
						// must hold an entry past index 7.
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
						// At station codes containing AUS or MEF, any match shows the first name
						// in the array rather than the matched one.
						if (mStationCode.contains("AUS") || mStationCode.contains("MEF")) {
							mViewHolder.mTvDest.setText(westRailTrainDests[0]);
						} else {
							mViewHolder.mTvDest.setText(westRailTrainDests[i]);
						}

					}
				}
				break;
			default:
				break;
		}
		setTheFirstStationStatus(bean, mViewHolder);
	}

	class ViewHolder{
		TextView mTvDest;
		TextView mTvPlat;
		TextView mTvTime;
	}

	private void setTheFirstStationStatus(ScheduleBean bean, ViewHolder mViewHolder) {

		// ttnt "1" gives the depart-soon string at the listed stations and the arriving string
		// elsewhere. "0" gives the departing string; any other value leaves the HH:mm time.
		if(bean.getTtnt().equals("1")){
			if(mStationCode.contains("HOK")
					|| mStationCode.contains("AWE")
					|| mStationCode.contains("TUM")
					|| mStationCode.contains("HUH")
					|| mStationCode.contains("TUC")
					|| mStationCode.contains("NOP")
					|| mStationCode.contains("LHP")
					|| mStationCode.contains("POA")){
				mViewHolder.mTvTime.setText(mContext.getString(R.string.slider_depart_soon));
			}else {
				mViewHolder.mTvTime.setText(mContext.getString(R.string.slider_arriving));
			}
		}else if(bean.getTtnt().equals("0")){
			mViewHolder.mTvTime.setText(mContext.getString(R.string.slider_departing));
		}
		// Runs last, so at station codes containing AIR an S flag shows N/A over any status set
		// above.
		if(bean.getIsValid().contains("S")){
			if(mStationCode.contains("AIR")){
				mViewHolder.mTvTime.setText("N/A");
			}
		}
	}
}
