/*
 * Shows the real-time schedule screen for one line and station: forward and backward train lists,
 * the last-update time, a bookmark star and an ad banner. onCreate reads the line and station
 * codes from the launching Intent and builds a one-page ViewPager whose page holds the lists. It
 * then asks TravelInfoController for data with request codes 1, 3 and 5, and asks AdController
 * with code 10. Both controllers report back through onModelChanged, which posts to mHandler, and
 * mHandler applies results to the views by message code: 2 forward, 4 backward, 6 update time, 11
 * ad and 9 timed refresh. A Timer started in onResume, and restarted by the refresh button,
 * re-requests data at the interval returned by UpdateModeShareUtil.
 */
package com.fenbetec.nexttrain.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fenbetec.nexttrain.BaseActivity;
import com.fenbetec.nexttrain.CoreData;
import com.fenbetec.nexttrain.R;
import com.fenbetec.nexttrain.adapter.ScheduleInfoDownAdapter;
import com.fenbetec.nexttrain.adapter.ScheduleInfoUpAdapter;
import com.fenbetec.nexttrain.constant.Constant;
import com.fenbetec.nexttrain.controller.AdController;
import com.fenbetec.nexttrain.controller.TravelInfoController;
import com.fenbetec.nexttrain.listener.ModelChangeListener;
import com.fenbetec.nexttrain.utils.sharedPreference.BookMarkShareUtil;
import com.fenbetec.nexttrain.utils.sharedPreference.UpdateModeShareUtil;
import com.fenbetec.nexttrain.widget.gif.GifView;
import com.share.LanguageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the listener for both controllers and as the click handler for every view registered
 * in initRootView, switching on the clicked view's id.
 */
public class ScheduleActivity extends BaseActivity implements ModelChangeListener, OnClickListener {

	private TravelInfoController mController;
	private AdController mAdController;
	private Intent mIntent;
	private TextView mTvLine, mTvShortLine, mTvDestination, mTvForwardStation, mTvBackwardStation, mTvLastUpdate,
			mTvForwardWarning, mTvBackwardWarning;
	private ListView mLvForward, mLvBackward;
	private ImageButton mBtRefresh, mIbMark;
	private ImageView mIvBack, mIvMotherCalled, mBtnAdClose, mIvDefaultAd;
	/**
	 * bookmark holds every saved entry as one string of STATION-LINE| pieces, e.g.
	 * KOW-AEL|TUC-TCL|; mLineCode and mStationCode are copied once from the Intent in initIntent.
	 */
	private String bookmark, mLineCode, mStationCode;
	private LinearLayout mLlForward, mLlBackward;
	private ProgressBar mPbBarDown, mPbBarUp;
	private ViewPager mViewPager;
	private MyViewPagerAdapter mViewPagerAdapter;
	private FrameLayout mFlAd;
	private View mView;
	private ScheduleInfoUpAdapter mUpAdapter;
	private ScheduleInfoDownAdapter mDownAdapter;
	private PopupWindow mBookMarkPop;
	/**
	 * Auto-refresh interval in seconds; 0 turns auto-refresh off, see startTimerTask.
	 */
	private int mUpdateTimer;
	private Timer mTimer;
	private MyTimerTask mTimerTask;
	private GifView mGifView;
	/**
	 * Click target for the ad image, set only by message 11; while it is null or empty, openAd
	 * does nothing.
	 */
	private String mAdWebUrl;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Except for message 9, each payload is the Object[] varargs array from
			// onModelChanged; codes not listed here are ignored.
			switch (msg.what) {

			case 2:/* forward */
				setUpData(msg);
				dismissProgress(mPbBarUp);
				break;
			case 4:/* backward */
				setDownData(msg);
				dismissProgress(mPbBarDown);
				break;

			// Posted by MyTimerTask: shows the spinners again before re-requesting the schedule.
			case 9:
				showProgressBar();
				loadData();
				break;
			case 6:
				setLastUpdateTime(msg);
				break;
			case 11: {

				// A null first element means no ad came back, so the fallback image is shown
				// instead.
				if (null == ((Object[]) msg.obj)[0]) {
					setDefaultAd();
				} else {

					// Key 2 carries the image file name looked up in the download cache, and key 1
					// the URL opened when the ad is tapped.
					HashMap<Integer, String> adResponse = (HashMap<Integer, String>) ((Object[]) msg.obj)[0];
					String adImage = adResponse.get(2);
					mAdWebUrl = adResponse.get(1);
					setAd(adImage);
					System.out.println("mAdWebUrl::" + mAdWebUrl + "\\" + adImage);
				}
				break;
			}
			}

		}

		private void setLastUpdateTime(Message msg) {

			Object[] objects = (Object[]) msg.obj;
			// objects[0] must be a String; it is shown as is.
			mTvLastUpdate.setText((String) objects[0]);

		}

		private void setUpData(Message msg) {
			// Payload: [0] the forward list or null, [1] Boolean for service ended, [2] Boolean
			// for no information; [1] and [2] are unboxed, so they must not be null.
			Object[] objects = (Object[]) msg.obj;
			System.out.println("controllerarray sch UP " + objects[0] + " no_info " + objects[2] + "\nIS_END"
					+ objects[1]);

			// With no list, the ListView is hidden and the no-info warning takes its place.
			if (objects[0] == null) {
				System.out.println("controllerarray sch UP A");
				mTvForwardWarning.setVisibility(View.VISIBLE);
				mLvForward.setVisibility(View.GONE);
				mTvForwardWarning.setText(getString(R.string.slider_no_info));
			} else {
				System.out.println("controllerarray sch UP B");
				mTvForwardWarning.setVisibility(View.GONE);
				mLvForward.setVisibility(View.VISIBLE);
				mUpAdapter.setList((ArrayList) objects[0]);
				mUpAdapter.notifyDataSetChanged();
			}
			// The checks below run in order and each overwrites the warning text, so no-info wins
			// over ended when both are true, and the alert block wins over both.
			if ((Boolean) (objects[1])) {
				System.out.println("controllerarray sch UP C");
				mTvForwardWarning.setVisibility(View.VISIBLE);
				mTvForwardWarning.setText(getString(R.string.slider_ended));
			}
			System.out.println("noinfoB::" + objects[2]);
			if ((Boolean) (objects[2])) {
				System.out.println("controllerarray sch UP D");
				mTvForwardWarning.setVisibility(View.VISIBLE);
				mTvForwardWarning.setText(getString(R.string.slider_no_info));
			}
			// A global alert from CoreData replaces the page content: only the forward section
			// stays, showing the alert message, while the list, titles and backward section are
			// hidden.
			if (CoreData.infoisAlert) {
				mLlForward.setVisibility(View.VISIBLE);
				mTvForwardWarning.setVisibility(View.VISIBLE);
				mTvForwardStation.setVisibility(View.GONE);
				mView.findViewById(R.id.hardcodetitle).setVisibility(View.GONE);
				mLvForward.setVisibility(View.GONE);
				mLlBackward.setVisibility(View.GONE);
				mTvForwardWarning.setText(CoreData.infoalertmsg);
				mTvForwardWarning.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping the alert text opens a view intent only when an alert URL is
						// set; a null or empty URL makes the tap do nothing.
						if (CoreData.infoalerturl != null && !CoreData.infoalerturl.equals("")) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri
									.parse(CoreData.infoalerturl));
							startActivity(intent);
						}

					}
				});

			}

		}

		private void setDownData(Message msg) {
			// Same payload layout and override order as setUpData, applied to the backward list.
			Object[] objects = (Object[]) msg.obj;
			System.out.println("controllerarray sch DOWN " + objects[0] + " no_info " + objects[2] + "\nIS_END" + objects[1]);
			if (objects[0] == null) {
				System.out.println("controllerarray sch DOWN A");
				mTvBackwardWarning.setVisibility(View.VISIBLE);
				mLvBackward.setVisibility(View.GONE);
				mTvBackwardWarning.setText(getString(R.string.slider_no_info));
			} else {
				System.out.println("controllerarray sch DOWN B");
				mTvBackwardWarning.setVisibility(View.GONE);
				mLvBackward.setVisibility(View.VISIBLE);
				mDownAdapter.setList((ArrayList) objects[0]);
				mDownAdapter.notifyDataSetChanged();
			}
			System.out.println("isDownend::" + objects[1]);
			if ((Boolean) (objects[1])) {
				System.out.println("controllerarray sch DOWN C");
				mTvBackwardWarning.setVisibility(View.VISIBLE);
				mTvBackwardWarning.setText(getString(R.string.slider_ended));
			}

			if ((Boolean) (objects[2])) {
				System.out.println("controllerarray sch DOWN D");
				mTvBackwardWarning.setVisibility(View.VISIBLE);
				mTvBackwardWarning.setText(getString(R.string.slider_no_info));
			}

			// On AEL the backward list is replaced by a not-available notice at every station
			// except AIR, AWE and HOK, matching setUiStyle; repeating it here keeps branch B above
			// from showing the list again after a refresh.
			if (!mStationCode.equals("AIR") && !mStationCode.equals("AWE") && !mStationCode.equals("HOK")
					&& getLineCode().equals("AEL")) {
				System.out.println("downtsingti");
				mLvBackward.setVisibility(View.GONE);
				mTvBackwardWarning.setVisibility(View.VISIBLE);
				mTvBackwardWarning.setText(getString(R.string.slider_not_available));
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Init order matters: views come first, then the Intent codes, because the bookmark star
		// needs both the codes and mIbMark; adapters are created before loadData, which passes the
		// codes into them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_viewpager);
		initRootView();
		initIntent();
		initBookmarkFromShared();
		initBookmarkUI();
		initAdapter();
		initController();
		loadData();
		loadAdImage();
		mIvMotherCalled = (ImageView) findViewById(R.id.mother_call_back_btn);
		mIvMotherCalled.setVisibility(View.GONE);
		// flurry start
		HashMap<String, String> lineParams = new HashMap<String, String>();
		lineParams.put(getLineCode(), getLineCode());
		// Analytics events: one named by the line code, one by line plus station code and a fixed
		// RealTimeSchedule event, each logged as a timed event.
		FlurryAgent.logEvent(getLineCode(), lineParams, true);
		HashMap<String, String> stationParams = new HashMap<String, String>();
		String stationEvent = "";
		if (getLineCode().equals("AEL")) {
			// The station code comes from the line's code array at the position passed in the
			// Intent; an unknown line leaves stationEvent empty.
			stationEvent = "AEL-"
					+ getResources().getStringArray(R.array.Airport_Express_Code)[getStationPosition()];
		} else if (getLineCode().equals("TCL")) {
			stationEvent = "TCL-"
					+ getResources().getStringArray(R.array.Tung_Chung_Line_Code)[getStationPosition()];
		} else if (getLineCode().equals("WRL")) {
			stationEvent = "WRL-"
					+ getResources().getStringArray(R.array.West_Rail_Line_Code)[getStationPosition()];
		} else if (getLineCode().equals("TKL")) {

			int position = getStationPosition();
			// For TKL, positions from 6 up are shifted down by one before indexing, e.g.
			// station_position 7 reads index 6, while 5 reads index 5.
			if (getStationPosition() >= 6) {
				position = getStationPosition() - 1;
			}
			stationEvent = "TKL-"
					+ getResources().getStringArray(R.array.Tseung_Kwan_O_Line_Code)[position];
		}
		stationParams.put(stationEvent, stationEvent);
		FlurryAgent.logEvent(stationEvent, stationParams, true);

		HashMap<String, String> scheduleParams = new HashMap<String, String>();
		scheduleParams.put("RealTimeSchedule", "RealTimeSchedule");
		FlurryAgent.logEvent("RealTimeSchedule", scheduleParams, true);
	}

	private void initRootView() {
		// Only activity-level views are bound here; the schedule lists and warnings live on the
		// pager page and are bound later in initViewPagerUI.
		mViewPager = (ViewPager) findViewById(R.id.viewpager_schedule);
		mTvLastUpdate = (TextView) findViewById(R.id.tv_last_update_time_value);
		mBtRefresh = (ImageButton) findViewById(R.id.ib_refresh);
		mIvBack = (ImageView) findViewById(R.id.back_iv);
		mIbMark = (ImageButton) findViewById(R.id.ib_mark);
		mGifView = (GifView) findViewById(R.id.gif_view);
		mBtnAdClose = (ImageView) findViewById(R.id.btn_ad_close);
		mIvDefaultAd = (ImageView) findViewById(R.id.iv_default_ad);
		mFlAd = (FrameLayout) findViewById(R.id.fl_ad);

		mBtRefresh.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
		mIbMark.setOnClickListener(this);
		mBtnAdClose.setOnClickListener(this);
		mIvDefaultAd.setOnClickListener(this);
		mGifView.setOnClickListener(this);
	}

	private void initAdapter() {
		mUpAdapter = new ScheduleInfoUpAdapter(this);
		mDownAdapter = new ScheduleInfoDownAdapter(this);
		mViewPagerAdapter = new MyViewPagerAdapter();
		// Attaching the adapter lets the pager call instantiateItem, which is where the page
		// fields used by mHandler and showProgressBar get assigned.
		mViewPager.setAdapter(mViewPagerAdapter);
	}

	private void initController() {
		// Both controllers report to onModelChanged; the listener is set before loadData sends any
		// request.
		mController = new TravelInfoController(this);
		mAdController = new AdController(this);
		mController.setModeChangeListener(this);
		mAdController.setModeChangeListener(this);
	}

	private void loadData() {
		// The adapters get the current codes first, so rows built from the coming results use
		// them; then the three schedule requests go out.
		setCode();
		sendMessage();
	}

	private void loadAdImage() {
		// Request code 10 asks AdController for the ad; mHandler handles the ad result under code
		// 11.
		mAdController.sendAsyncMessage(10);

	}

	private void showProgressBar() {
		mPbBarUp.setVisibility(View.VISIBLE);
		// At KOW and TSY on AEL the backward spinner stays hidden, as setUiStyle also hides it for
		// those stations.
		if ((mStationCode.equals("KOW") || mStationCode.equals("TSY")) && getLineCode().equals("AEL")) {

		} else {
			mPbBarDown.setVisibility(View.VISIBLE);
		}
	}

	private void sendMessage() {
		// Requests 1, 3 and 5 go out for the same line and station; the spinners are hidden only
		// when mHandler receives code 2 or 4.
		mController.sendAsyncMessage(1, getLineCode(), getStationCode());
		mController.sendAsyncMessage(3, getLineCode(), getStationCode());
		mController.sendAsyncMessage(5, getLineCode(), getStationCode());
	}

	private void setCode() {
		System.out.println("runed setcode");
		mUpAdapter.setmStationCode(mStationCode);
		mUpAdapter.setmLineCode(mLineCode);
		mDownAdapter.setmStationCode(mStationCode);
		mDownAdapter.setmLineCode(mLineCode);
	}

	private void initIntent() {
		mIntent = getIntent();
		mLineCode = getLineCode();
		mStationCode = getStationCode();

	}


	private void setAd(String apiAd) {
		System.out.println("mAdWebUrl::" + Constant.NEXT_TRAIN_DOWNLOAD_CACHE_PATH + "/"
				+ apiAd);
		// A null or empty name falls back to the default ad.
		if (apiAd == null || apiAd.equals("")) {
			setDefaultAd();
		} else {
			mGifView.setGifImageType(GifView.GifImageType.COVER);
			// The file must already be in the download cache; if it is absent nothing changes, so
			// neither the default ad nor the GIF is shown.
			File file = new File(Constant.NEXT_TRAIN_DOWNLOAD_CACHE_PATH + "/"
					+ apiAd);
			if (file.exists()) {
				try {
					FileInputStream in = new FileInputStream(file);
					mGifView.setGifImage(in);
					mGifView.setVisibility(View.VISIBLE);
					mBtnAdClose.setVisibility(View.VISIBLE);

				} catch (FileNotFoundException e) {

					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Shows the fallback image only while a network is active or connecting; offline, both it and
	 * the close button are hidden.
	 */
	private void setDefaultAd() {
		mIvDefaultAd.setVisibility(View.VISIBLE);
		boolean isNetworkAva = isOnline();
		if (isNetworkAva == false	) {
			mBtnAdClose.setVisibility(View.GONE);
			mIvDefaultAd.setVisibility(View.GONE);
		}else {
			mIvDefaultAd.setVisibility(View.VISIBLE);
		}

	}

	private String getLineCode() {
		// Read from the Intent on every call; initIntent also stores the codes in mLineCode and
		// mStationCode.
		return mIntent.getStringExtra("line");
	}

	private String getStationCode() {
		return mIntent.getStringExtra("station");
	}

	private int getLinePosition() {
		// Both positions default to 0 when the extra is missing, so lookups then use the first
		// array entry.
		return mIntent.getIntExtra("line_position", 0);
	}

	private int getStationPosition() {
		return mIntent.getIntExtra("station_position", 0);
	}

	private void dismissProgress(ProgressBar progressBar) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finishMySelf();
			break;
		case R.id.btn_ad_close:
			// INVISIBLE hides the ad frame but keeps its space in the layout.
			mFlAd.setVisibility(View.INVISIBLE);
			break;
		case R.id.gif_view:
		case R.id.iv_default_ad:
			openAd(mAdWebUrl);
		
			break;
		case R.id.ib_mark:

			ImageButton btn = (ImageButton) v;

			View contentView = LayoutInflater.from(this).inflate(R.layout.pop_bookmarked, null);
			// The popup is sized to the full display, so it covers the screen while shown.
			mBookMarkPop = new PopupWindow(contentView, getWindowManager().getDefaultDisplay().getWidth(),
					getWindowManager().getDefaultDisplay().getHeight());
			// initBookmarkPop saves the bookmark right away when this station is not yet saved, so
			// the tap itself is the add action.
			initBookmarkPop(contentView, btn);
			mBookMarkPop.showAtLocation((View) findViewById(R.id.schedule_main), Gravity.CENTER, 0, 0);
			break;
		case R.id.ib_refresh:

			// Restarting the timer after a manual refresh makes the next automatic refresh come
			// one full interval from now.
			showProgressBar();
			loadData();
			stopTimerTask();
			startTimerTask();
			break;

		case R.id.mother_call_back_btn:
			ScheduleActivity.this.finish();
			moveTaskToBack(true);
			break;
		}
	}

	private void openAd(String adUrl) {
		if (adUrl != null && !"".equals(adUrl)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(adUrl);
			intent.setData(uri);
			startActivity(intent);
		}

	}

	/**
	 * Holds exactly one page; destroyItem does nothing, so that page's view stays in the container
	 * and the page fields keep pointing at live views.
	 */
	private class MyViewPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Binds the page views into the activity fields and styles them before the page is
			// added; every later use of those fields depends on this having run.
			initViewPagerUI();
			setUiStyle(getLineCode() );
			container.addView(mView);
			return mView;
		}

	}

	private void initViewPagerUI() {

		// Inflated without a parent; instantiateItem adds it to the pager container.
		mView = LayoutInflater.from(this).inflate(R.layout.station_info_content_view, null);

		mTvLine = (TextView) mView.findViewById(R.id.tv_line);
		mTvShortLine = (TextView) mView.findViewById(R.id.tv_short_line);
		mTvDestination = (TextView) mView.findViewById(R.id.tv_destination);
		mTvForwardStation = (TextView) mView.findViewById(R.id.tv_forward_direction_title);
		mTvBackwardStation = (TextView) mView.findViewById(R.id.tv_backward_direction_title);
		mTvForwardWarning = (TextView) mView.findViewById(R.id.tv_forward_warning);
		mTvBackwardWarning = (TextView) mView.findViewById(R.id.tv_backward_warning);
		mLvForward = (ListView) mView.findViewById(R.id.lv_forward_direction);
		mLvBackward = (ListView) mView.findViewById(R.id.lv_backward_direction);
		mLlForward = (LinearLayout) mView.findViewById(R.id.ll_forward_direction);
		mLlBackward = (LinearLayout) mView.findViewById(R.id.ll_negative_direction);
		mPbBarUp = (ProgressBar) mView.findViewById(R.id.pb_up);
		mPbBarDown = (ProgressBar) mView.findViewById(R.id.pb_down);
		// The same adapter instances are reused, so setCode and setList calls reach the lists
		// shown here.
		mLvForward.setAdapter(mUpAdapter);
		mLvBackward.setAdapter(mDownAdapter);

	}

	private void setUiStyle(String lineCode) {
		System.out.println("getStationCodesche" + getStationCode());
		// Switching on a String throws NullPointerException if the Intent had no line extra; an
		// unknown code leaves the page unstyled.
		switch (lineCode) {
		case "AEL":
			setTvColor(getResources().getColor(R.color.green_ae));

			// With language tc, the line title comes from Lines at the Intent's line position;
			// otherwise a fixed index per line is used: 0 for AEL, 2 for TCL, 3 for WRL and 1 for
			// TKL.
			if (LanguageManager.getLanguageShort(this).equals("tc")) {
				setStationText(getString(R.string.slider_ael_up_hok), getString(R.string.slider_ael_down), getResources()
						.getStringArray(R.array.Lines)[getLinePosition()], getResources().getStringArray(
						R.array.Airport_Express)[getStationPosition()]);
			} else {
				setStationText(getString(R.string.slider_ael_up_hok), getString(R.string.slider_ael_down), getResources()
						.getStringArray(R.array.Lines)[0], getResources().getStringArray(
						R.array.Airport_Express)[getStationPosition()]);
			}
			setStationBackground(R.drawable.ae_bar);

			// At HOK only the forward section remains, and at AWE only the backward one; the
			// spinner of the remaining section is moved with setProgressBarLayoutParams.
			if (getStationCode().equals("HOK")) {
				mLlBackward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarUp);
			} else if (getStationCode().equals("AWE")) {
				mLlForward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarDown);
			} else if (getStationCode().equals("AIR")) {
				mTvForwardStation.setText(getString(R.string.slider_ael_up));
			}
			// Any AEL station other than AIR, AWE and HOK shows the not-available notice in the
			// backward section; setDownData repeats this after each result.
			if (!mStationCode.equals("AIR") && !mStationCode.equals("AWE") && !mStationCode.equals("HOK")) {
				mLvBackward.setVisibility(View.GONE);
				mTvBackwardWarning.setVisibility(View.VISIBLE);
				mTvBackwardWarning.setText(getString(R.string.slider_not_available));
			}
			if (mStationCode.equals("KOW") || mStationCode.equals("TSY")) {
				mPbBarDown.setVisibility(View.GONE);
			}
			break;
		case "TCL":
			System.out.println("tclsh");
			setTvColor(getResources().getColor(R.color.yellow_tcl));
			if (LanguageManager.getLanguageShort(this).equals("tc")) {

				setStationText(getString(R.string.slider_tcl_up), getString(R.string.slider_tcl_down), getResources()
						.getStringArray(R.array.Lines)[getLinePosition()], getResources().getStringArray(
						R.array.Tung_Chung_Line)[getStationPosition()]);
			} else {
				setStationText(getString(R.string.slider_tcl_up), getString(R.string.slider_tcl_down), getResources()
						.getStringArray(R.array.Lines)[2], getResources().getStringArray(
						R.array.Tung_Chung_Line)[getStationPosition()]);
			}
			setStationBackground(R.drawable.tcl_bar);
			// Same one-section rule as AEL: HOK keeps only the forward section and TUC only the
			// backward one.
			if (mStationCode.equals("HOK")) {
				mLlBackward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarUp);
			}

			else if (mStationCode.equals("TUC")) {
				mLlForward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarDown);
			}
			break;
		case "WRL":
			setTvColor(getResources().getColor(R.color.purpel_wrl));

			if (LanguageManager.getLanguageShort(this).equals("tc")) {
				setStationText(getString(R.string.slider_wrl_up), getString(R.string.slider_wrl_down), getResources()
						.getStringArray(R.array.Lines)[getLinePosition()], getResources().getStringArray(
						R.array.West_Rail_Line)[getStationPosition()]);
			} else {
				setStationText(getString(R.string.slider_wrl_up), getString(R.string.slider_wrl_down), getResources()
						.getStringArray(R.array.Lines)[3], getResources().getStringArray(
						R.array.West_Rail_Line)[getStationPosition()]);
			}

			setStationBackground(R.drawable.wrl_bar);
			if (mStationCode.equals("HUH")) {
				mLlBackward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarUp);
			}

			else if (mStationCode.equals("TUM")) {
				mLlForward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarDown);
			}
			break;
		case "TKL":
			setTvColor(getResources().getColor(R.color.violet_tkl));
			String forward = getString(R.string.slider_tkl_up);
			String backward = getString(R.string.slider_tkl_down);

			// POA and HAH use their own direction titles, and LHP uses one title for both
			// directions.
			if (mStationCode.equals("POA") || mStationCode.equals("HAH")) {
				forward = getString(R.string.slider_tkl_up_lastspot);
				backward = getString(R.string.slider_tkl_down_lastspot);
			} else if (mStationCode.equals("LHP")) {
				forward = getString(R.string.slider_tkl_down_lohas);
				backward = getString(R.string.slider_tkl_down_lohas);
			}

			if (LanguageManager.getLanguageShort(this).equals("tc")) {
				// replace removes every '1' character from the station name before display.
				setStationText(forward, backward, getResources().getStringArray(R.array.Lines)[getLinePosition()],
						getResources().getStringArray(R.array.Tseung_Kwan_O_Line)[getStationPosition()].replace("1", ""));
			} else {
				setStationText(forward, backward, getResources().getStringArray(R.array.Lines)[1], getResources()
						.getStringArray(R.array.Tseung_Kwan_O_Line)[getStationPosition()].replace("1", ""));
			}
			setStationBackground(R.drawable.tkl_bar);
			// NOP keeps only the forward section, while POA and LHP keep only the backward one;
			// each moves the remaining spinner.
			if (mStationCode.equals("NOP")) {
				mLlBackward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarUp);
			}

			else if (mStationCode.equals("POA")) {
				mLlForward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarDown);
			}

			else if ((mStationCode.equals("LHP"))) {
				System.out.println("insidelhp");
				mLlForward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarDown);
			}
			break;
		}

	}

	private void setProgressBarLayoutParams(View view) {
		// Measures the bar with unspecified size to learn its natural height, then lifts it by two
		// and a half heights, e.g. height 48 gives topMargin -(96 + 24) = -120, and integer
		// division makes 47 give -117.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int progressHeight = view.getMeasuredHeight();
		params.topMargin = -(progressHeight * 2 + progressHeight / 2);
		params.gravity = Gravity.CENTER;
		view.setLayoutParams(params);
	}

	private void setStationBackground(int id) {
		mTvForwardStation.setBackgroundResource(id);
		mTvBackwardStation.setBackgroundResource(id);
	}

	private void setTvColor(int color) {
		mTvLine.setTextColor(color);
		mTvDestination.setTextColor(color);
		mTvShortLine.setTextColor(color);
	}

	private void setStationText(String forward, String backward, String line, String destination) {
		System.out.println("destination: " + forward + " " + backward);
		mTvForwardStation.setText(forward);
		mTvBackwardStation.setText(backward);
		mTvLine.setText(line);
		mTvDestination.setText(destination);
	}

	private void initBookmarkUI() {
		// Plain substring test on the joined bookmark string, e.g. bookmark KOW-AEL|TUC-TCL| with
		// codes TUC and TCL matches TUC-TCL.
		boolean isBookMarked = bookmark.contains(mStationCode + "-" + mLineCode);
		mIbMark.setImageResource(isBookMarked ? R.drawable.star_on : R.drawable.star_off);
	}

	private void initBookmarkFromShared() {
		bookmark = BookMarkShareUtil.getBookMark(this);
	}

	private void initBookmarkPop(View contentView, ImageButton btn) {

		TextView cancelTv = (TextView) contentView.findViewById(R.id.tv_bookmark_cancle);
		TextView confirmDelTv = (TextView) contentView.findViewById(R.id.tv_bookmark_confirm_delete);
		TextView successfulTv = (TextView) contentView.findViewById(R.id.tv_bookmark_successful);
		TextView titleTv = (TextView) contentView.findViewById(R.id.tv_bookmark_title);
		View view = contentView.findViewById(R.id.vertical_line_view);
		// Already saved: show the remove question with cancel and confirm. Not saved: save now,
		// switch the star on and show only the success text.
		if (this.bookmark.contains(mStationCode + "-" + mLineCode)) {
			titleTv.setText(getString(R.string.if_remove_bookmarked));
			view.setVisibility(View.VISIBLE);
			cancelTv.setVisibility(View.VISIBLE);
			confirmDelTv.setVisibility(View.VISIBLE);

		} else {
			btn.setImageResource(R.drawable.star_on);
			// Each entry ends with '|', so the confirm handler can cut out the exact piece.
			bookmark += mStationCode + "-" + mLineCode + "|";
			BookMarkShareUtil.saveBookMark(this, bookmark);
			titleTv.setText(getString(R.string.add_bookmarked_successful));
			view.setVisibility(View.GONE);
			cancelTv.setVisibility(View.GONE);
			confirmDelTv.setVisibility(View.GONE);
			successfulTv.setVisibility(View.VISIBLE);
		}
		cancelTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mBookMarkPop.dismiss();
			}
		});
		successfulTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mBookMarkPop.dismiss();
			}
		});
		confirmDelTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bookmark.contains(mStationCode + "-" + mLineCode)) {
					// replace drops every copy of the piece, e.g. KOW-AEL|TUC-TCL| becomes
					// TUC-TCL| when removing KOW-AEL; the new string is saved and the star
					// switched off.
					bookmark = bookmark.replace(mStationCode + "-" + mLineCode + "|", "");
					btn.setImageResource(R.drawable.star_off);
					BookMarkShareUtil.saveBookMark(ScheduleActivity.this, bookmark);
					mBookMarkPop.dismiss();
				}

			}
		});
	}

	private void autoRefresh() {
		// The interval is re-read on each onResume, so a changed setting applies when the screen
		// comes back.
		mUpdateTimer = UpdateModeShareUtil.getUpdateTime(this);
		startTimerTask();
	}

	private void startTimerTask() {
		// Zero disables auto-refresh and cancels any running timer; otherwise a new Timer fires
		// first after one interval and then every interval, e.g. 30 gives a 30000 ms delay and
		// period.
		if (mUpdateTimer == 0) {
			if (mTimer != null)
				mTimer.cancel();
		} else {
			mTimerTask = new MyTimerTask();
			mTimer = new Timer();
			mTimer.schedule(mTimerTask, mUpdateTimer * 1000, mUpdateTimer * 1000);
		}
	}

	private void stopTimerTask() {
		// A cancelled Timer or TimerTask cannot be scheduled again, which is why startTimerTask
		// builds new ones each time.
		if (mTimerTask != null)
			mTimerTask.cancel();
		if (mTimer != null)
			mTimer.cancel();

	}

	private class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			// run executes on the Timer's own thread, so it only posts message 9 and leaves the
			// view work to mHandler.
			mHandler.obtainMessage(9).sendToTarget();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back leaves with the slide-out animation; false is returned for every key and super is
		// not called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishMySelf();

		}

		return false;
	}

	private void finishMySelf() {
		this.finish();
		this.overridePendingTransition(0, R.anim.translate_bottom_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		autoRefresh();

		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops auto-refresh while paused; onResume builds a new timer.
		if (mTimer != null)
			mTimer.cancel();
	}

	@Override
	public void onModelChanged(int type, Object... obj) {
		// type becomes msg.what and the varargs array becomes msg.obj, the Object[] layout that
		// each handler case casts back.
		mHandler.obtainMessage(type, obj).sendToTarget();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean isOnline() {
		ConnectivityManager cm =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// No active network gives null and so false.
		return (netInfo != null && netInfo.isConnectedOrConnecting());
	}

}
