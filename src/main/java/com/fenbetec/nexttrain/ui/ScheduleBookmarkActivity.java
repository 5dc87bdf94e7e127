/*
 * Shows the train schedules of bookmarked stations as swipeable pages, one page per entry in the
 * "itemarray" intent extra, and lets the user add or remove a bookmark from a popup. Selecting a
 * page (on start, by swipe or by arrow) parses its entry, repoints the shared view fields and the
 * linec/stationcodec fields at that page, styles its header and asks TravelInfoController for
 * forward, backward and update-time data. Results that reach onModelChanged are reposted to
 * mHandler, which fills whichever page those shared fields point at when the message runs. A Timer
 * created in onResume and cancelled in onPause posts periodic refresh messages through the same
 * handler.
 */
package com.fenbetec.nexttrain.ui;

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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScheduleBookmarkActivity extends BaseActivity implements
        ModelChangeListener, OnClickListener {

	/**
	 * Index of the page last passed to getCurrentItem; static, so it is shared across instances
	 * and readable without one.
	 */
	public static int currentitemdel;
	/**
	 * Set true only after the user confirms removal in the bookmark popup; nothing shown here
	 * resets it.
	 */
	public static Boolean isBookmardel=false; 
	
    private View mView;
    private TextView mTvForwardStation;
    private TextView mTvBackwardStation;
    private TextView mTvLastUpdate;
    private ListView mLvForward;
    private ListView mLvBackward;
    private LinearLayout mLlBackward;
    private LinearLayout mLlForward;
    private TextView mTvLine;
    private TextView mTvDestination;
    private TextView mTvShortLine;
    private ImageView mIvBack;
	private ImageButton mIbMark;
    private ImageView mBtnAdClose;
    /**
     * Line and station codes taken once from the intent extras; the bookmark star and popup test
     * these, while page loading uses linec and stationcodec.
     */
    private String mLineCode;
    private String mStationCode;
    /**
     * Rebuilt on every star tap; the popup's listeners dismiss whichever popup this field holds at
     * that moment.
     */
    private PopupWindow mBookMarkPop;
    /**
     * Saved bookmarks as one string of "station-line|" entries; membership is tested with
     * contains, which is a substring test.
     */
    private String bookmark;
    private ScheduleInfoUpAdapter mUpAdapter;
    private ScheduleInfoDownAdapter mDownAdapter;
    private ImageButton mBtRefresh;
    /**
     * Must be assigned before getLineCode, getStationCode, getLinePosition or getStationPosition
     * run, since they all read it.
     */
    private Intent mIntent;
    private GifView mGifView;
    private ImageView mIvDefaultAd;
    private ProgressBar mPbBarUp;
    private ProgressBar mPbBarDown;
    private ProgressBar mPbBarUpc;
    private ProgressBar mPbBarDownc;
    private FrameLayout mFlAd;
    /**
     * Click target of the advertisement; stays null until an ad response sets it, and openAd
     * ignores null or empty values.
     */
    private String mAdWebUrl;
    private TextView mTvForwardWarning;
    private TextView mTvBackwardWarning;
    /**
     * A fresh Timer is created on each start because a cancelled Timer cannot schedule again.
     */
    private Timer mTimer;
    private MyTimerTask mTimerTask;
    /**
     * Auto-refresh interval in seconds read from UpdateModeShareUtil; 0 turns auto refresh off.
     */
    private int mUpdateTimer;

    private TravelInfoController mController;
    private ViewPager mViewPager;
    private AdController mAdController;


    private ImageView iv_left_arrow;
	private ImageView iv_right_arrow;
	private ImageView mIvMotherCalled;

	private MyViewPagerAdapter mViewPagerAdapter;
	/**
	 * One inflated station_info_content_view per bookmark entry, indexed like arrayList and like
	 * the pager pages.
	 */
	List<View> viewList;
	/**
	 * Starting page from the "item_position" extra, 0 when absent; later page changes do not
	 * update it.
	 */
	int clickposition=0;
	/**
	 * Bookmark entries from the "itemarray" extra; each is a station code, one separator character
	 * and a three-letter line code, as parsed by getCurrentItem. It must be non-null, since its
	 * size drives the arrows, page count and offscreen limit.
	 */
	ArrayList<String> arrayList;
	/**
	 * Header views of the selected page; setUpData hides the first one when an alert replaces the
	 * page.
	 */
	private View hardcodetitle;
	private View hardcodetitle2;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_schedule_viewpager);
        // initIntent must run first: initRootView and initAdapter read arrayList and
        // clickposition, and the code getters read mIntent.
        initIntent();
        initRootView();
        // The bookmark string has to be loaded before initBookmarkUI tests it.
        initBookmarkFromShared();
        initBookmarkUI();
        initAdapter();
        // The controller must exist before any page is selected, because selection sends requests
        // through it.
        initController();
        loadAdImage();
        // viewList is built here, before setCurrentItem can trigger a page selection that indexes
        // into it.
        initViewPagerUI();
        System.out.println("clickposition "+clickposition);
        // When clickposition differs from the current item, ViewPager raises onPageSelected, which
        // loads the page and sets the arrows; selecting page 0 while it is already current raises
        // nothing, so page 0 is loaded directly below.
        mViewPager.setCurrentItem(clickposition);
        if(clickposition==0){
			getCurrentItem(0);
		}
        
        mIvMotherCalled = (ImageView) findViewById(R.id.mother_call_back_btn);
        mIvMotherCalled.setVisibility(View.GONE);
    }

    private void initRootView() {

	    mViewPager = (ViewPager) findViewById(R.id.viewpager_schedule);
        mTvLastUpdate = (TextView) findViewById(R.id.tv_last_update_time_value);
        mBtRefresh = (ImageButton) findViewById(R.id.ib_refresh);
        mIvBack = (ImageView) findViewById(R.id.back_iv);
        mIbMark = (ImageButton) findViewById(R.id.ib_mark);
        mGifView = (GifView) findViewById(R.id.gif_view);
        mBtnAdClose = (ImageView) findViewById(R.id.btn_ad_close);
        mIvDefaultAd = (ImageView) findViewById(R.id.iv_default_ad);
        mFlAd = (FrameLayout) findViewById(R.id.fl_ad);

        // Every click on these views goes to this activity's onClick, which dispatches by view id.
        mBtRefresh.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mIbMark.setOnClickListener(this);
        mBtnAdClose.setOnClickListener(this);
        mIvDefaultAd.setOnClickListener(this);
        mGifView.setOnClickListener(this);
        
        iv_left_arrow = (ImageView) findViewById(R.id.iv_left_arrow);
		iv_right_arrow = (ImageView) findViewById(R.id.iv_right_arrow);
		ArrowClickListener arrowClickListener = new ArrowClickListener();
		iv_left_arrow.setOnClickListener(arrowClickListener);
		iv_right_arrow.setOnClickListener(arrowClickListener);
		// Starting arrow state: the left arrow is hidden on the first page, both are hidden for a
		// single bookmark, and the right arrow flickers when more pages follow; other starting
		// pages get their arrows from setArrowStatus via onPageSelected.
		if (clickposition == 0) {
			iv_left_arrow.setVisibility(View.INVISIBLE);
		}
		if(arrayList.size()==1){
			iv_left_arrow.setVisibility(View.INVISIBLE);
			iv_right_arrow.setVisibility(View.INVISIBLE);
		}
		if(arrayList.size()>1&&clickposition==0){
			startFlick(iv_right_arrow);
		}
    }
    
	/**
	 * Steps the pager one page left or right with a smooth scroll; the resulting page selection
	 * reloads data through OnPagerChangeListener.
	 */
	private class ArrowClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_left_arrow:
				// Bounds checks keep the pager between page 0 and getCount() - 1; a tap at either
				// end does nothing.
				if (mViewPager.getCurrentItem() != 0) {
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1,
							true);
				}
				break;
			case R.id.iv_right_arrow:
				if (mViewPager.getCurrentItem() != mViewPager.getAdapter()
						.getCount() - 1) {
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1,
							true);
				}
				break;
			}
		}
	}

    /**
     * Both adapters are shared by every page: setViewPagerContent attaches them to each visited
     * page's lists, so all visited pages show the same, latest data.
     */
    private void initAdapter() {
        mUpAdapter = new ScheduleInfoUpAdapter(this);
        mDownAdapter = new ScheduleInfoDownAdapter(this);
        mViewPagerAdapter = new MyViewPagerAdapter();
        mViewPager.setAdapter(mViewPagerAdapter);
	    mViewPager.setOnPageChangeListener(new OnPagerChangeListener());
	    // An offscreen limit equal to the page count keeps every page's view alive, matching the
	    // adapter's empty destroyItem.
	    mViewPager.setOffscreenPageLimit(arrayList.size());
    }



    /**
     * This activity listens to both controllers; their results arrive in onModelChanged.
     */
    private void initController() {
        mController = new TravelInfoController(this);
        mAdController = new AdController(this);
        mController.setModeChangeListener(this);
        mAdController.setModeChangeListener(this);
    }

    /**
     * Uses the intent's codes; the refresh paths call the two-argument overload with the selected
     * page's codes instead.
     */
    private void loadData() {
        setCode();
        sendMessage();
    }
    /**
     * Points both adapters at the given codes, then requests the three data sets for them.
     */
    private void loadData(String stationcodec,String linec){
    	 setCode(stationcodec,linec);
         sendMessage(stationcodec,linec);
         System.out.println("loaddata2");
    }

    /**
     * Requests the advertisement; the ad result is handled by case 11 of mHandler.
     */
    private void loadAdImage() {
        mAdController.sendAsyncMessage(10);
    }

    /**
     * Shows both progress bars of the selected page, except the backward bar for KOW or TSY on
     * AEL. It reads stationcodec and linec, which stay null until getCurrentItem has run. After
     * setViewPagerContent, mPbBarUpc and mPbBarDownc name the same bars, so the second block
     * repeats the first on the same views.
     */
    private void showProgressBar() {
        mPbBarDown.setVisibility(View.VISIBLE);
        mPbBarUp.setVisibility(View.VISIBLE);
        if((stationcodec.equals("KOW")||stationcodec.equals("TSY"))&&linec.equals("AEL")){
        	mPbBarDown.setVisibility(View.GONE);
        }else{
        	mPbBarDown.setVisibility(View.VISIBLE);
        }
        mPbBarDownc.setVisibility(View.VISIBLE);
        mPbBarUpc.setVisibility(View.VISIBLE);
        if((stationcodec.equals("KOW")||stationcodec.equals("TSY"))&&linec.equals("AEL")){
        	mPbBarDownc.setVisibility(View.GONE);
        }else{
        	mPbBarDownc.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sends requests 1, 3 and 5, each with line code then station code; the handler's cases 2, 4
     * and 6 apply the forward schedule, backward schedule and update time.
     */
    private void sendMessage() {
        mController.sendAsyncMessage(1,
                getLineCode(), getStationCode());
        mController.sendAsyncMessage(3,
                getLineCode(), getStationCode());
        mController.sendAsyncMessage(5,
                getLineCode(), getStationCode());
        
    }
    /**
     * Parameters arrive as station then line, but the controller still receives line first, as in
     * the no-argument version.
     */
    private void sendMessage(String stationcodec,String linec){
    	mController.sendAsyncMessage(1,
    			linec, stationcodec);
    	mController.sendAsyncMessage(3,
    			linec, stationcodec);
    	mController.sendAsyncMessage(5,
    			linec, stationcodec);
    }
    

    /**
     * The adapters keep their own copy of the codes, so they must be updated together with each
     * request.
     */
    private void setCode() {
        mUpAdapter.setmStationCode(mStationCode);
        mUpAdapter.setmLineCode(mLineCode);
        mDownAdapter.setmStationCode(mStationCode);
        mDownAdapter.setmLineCode(mLineCode);
    }
    private void setCode(String stationcodec,String linec){
    	  mUpAdapter.setmStationCode(stationcodec);
          mUpAdapter.setmLineCode(linec);
          mDownAdapter.setmStationCode(stationcodec);
          mDownAdapter.setmLineCode(linec);
    }

    /**
     * Reads every extra this activity uses; anything that touches mIntent, arrayList or
     * clickposition depends on this having run.
     */
    private void initIntent() {
        mIntent = getIntent();
        mLineCode = getLineCode();
        mStationCode = getStationCode();
        clickposition=mIntent.getIntExtra("item_position", 0);
        arrayList=mIntent.getStringArrayListExtra("itemarray");
    }
    
    @Override
    public void onModelChanged(int what, Object... params) {
    	System.out.println("modelchange:" + what + " " + params);
        mHandler.obtainMessage(what, params).sendToTarget();
    }

    /**
     * A null or empty name shows the default ad. Otherwise the GIF is read from the download cache
     * directory; if that file does not exist, neither the GIF nor the default image is made
     * visible.
     */
    private void setAd(String adFileName) {
    	if(adFileName!=null&&!adFileName.equals("")){
    		mGifView.setGifImageType(GifView.GifImageType.COVER);
    		File file = new File(Constant.NEXT_TRAIN_DOWNLOAD_CACHE_PATH + "/"+ adFileName);
    		if (file.exists()) {
    			try {
    				FileInputStream fis = new FileInputStream(file);
    				mGifView.setGifImage(fis);
    				mGifView.setVisibility(View.VISIBLE);
    				mBtnAdClose.setVisibility(View.VISIBLE);
    			} catch (FileNotFoundException e) {
    				e.printStackTrace();
    			}
    		}
    	}else{
    		setDefaultAd();
    	}
    }

    /**
     * The default image stays visible only while isOnline reports a connection; offline, both it
     * and the close button are hidden.
     */
    private void setDefaultAd() {
        mIvDefaultAd.setVisibility(View.VISIBLE);
        if(!isOnline()){//do not load default ad image when connection error
        	mBtnAdClose.setVisibility(View.GONE);
			mIvDefaultAd.setVisibility(View.GONE);
        }else{
        	mIvDefaultAd.setVisibility(View.VISIBLE);
        }
        
    }
    /**
     * Read from the intent extras on every call, so they always describe the entry the activity
     * was opened with, not the selected page.
     */
    private String getLineCode() {
        return mIntent.getStringExtra("line");
    }
    
    private String getStationCode() {
        return mIntent.getStringExtra("station");
    }

    /**
     * Positions default to 0 when the extras are missing; they index R.array.Lines and the line's
     * station-name array.
     */
    private int getLinePosition() {
        return mIntent.getIntExtra("line_position", 0);
    }

    private int getStationPosition() {
        return mIntent.getIntExtra("station_position", 0);
    }

    /**
     * Styles the header from the intent's codes and positions, using the same per-line rules as
     * setViewPagerContent; only its TKL branch reads a page field, stationPositionc, to choose the
     * name index.
     */
    private void setUiStyle(String lineCode) {
        switch (lineCode) {
        case "AEL":
			setTvColor(getResources().getColor(R.color.green_ae));
			setStationText(getString(R.string.slider_ael_up_hok),
					getString(R.string.slider_ael_down),
					getResources().getStringArray(R.array.Lines)[getLinePosition()],
					getResources().getStringArray(R.array.Airport_Express)[getStationPosition()]);
			setStationBackground(R.drawable.ae_bar);
			// At HOK the backward panel is hidden and the up bar repositioned, at AWE the forward
			// panel and the down bar; AIR only changes the forward title.
			if (getStationCode().equals("HOK")) {
				mLlBackward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarUp);
			} else if (getStationCode().equals("AWE")) {
				mLlForward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarDown);
			} else if (getStationCode().equals("AIR")) {
				mTvForwardStation.setText(getString(R.string.slider_ael_up));
			}
			// On AEL only AIR, AWE and HOK keep a backward list; any other station shows the
			// not-available warning instead.
			if (!mStationCode.equals("AIR")
					&& !mStationCode.equals("AWE")
					&& !mStationCode.equals("HOK")) {
				mLvBackward.setVisibility(View.GONE);
				mTvBackwardWarning.setVisibility(View.VISIBLE);
				mTvBackwardWarning.setText(getString(R.string.slider_not_available));
			}
			break;
		case "TCL":
			setTvColor(getResources().getColor(R.color.yellow_tcl));
			setStationText(getString(R.string.slider_tcl_up),
					getString(R.string.slider_tcl_down),
					getResources().getStringArray(R.array.Lines)[getLinePosition()],
					getResources().getStringArray(R.array.Tung_Chung_Line)[getStationPosition()]);
			setStationBackground(R.drawable.tcl_bar);
			if (mStationCode.equals("HOK")) {
				mLlBackward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarUp);
			} else if (mStationCode.equals("TUC")) {
				mLlForward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarDown);
			}
			break;
		case "WRL":
			setTvColor(getResources().getColor(R.color.purpel_wrl));
			setStationText(getString(R.string.slider_wrl_up),
					getString(R.string.slider_wrl_down),
					getResources().getStringArray(R.array.Lines)[getLinePosition()],
					getResources().getStringArray(R.array.West_Rail_Line)[getStationPosition()]);
			setStationBackground(R.drawable.wrl_bar);
			if (mStationCode.equals("HUH")) {
				mLlBackward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarUp);
			} else if (mStationCode.equals("TUM")) {
				mLlForward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarDown);
			}
			break;
		case "TKL":
			setTvColor(getResources().getColor(R.color.violet_tkl));
			// From position 6 on, the name is read one index further: position 6 shows entry 7 of
			// Tseung_Kwan_O_Line.
			if(stationPositionc>=6){
				setStationText(getString(R.string.slider_tkl_up),
						getString(R.string.slider_tkl_down),
						getResources().getStringArray(R.array.Lines)[getLinePosition()],
						getResources().getStringArray(R.array.Tseung_Kwan_O_Line)[getStationPosition()+1]);
			}else{
				setStationText(getString(R.string.slider_tkl_up),
						getString(R.string.slider_tkl_down),
						getResources().getStringArray(R.array.Lines)[getLinePosition()],
						getResources().getStringArray(R.array.Tseung_Kwan_O_Line)[getStationPosition()]);
			}
			setStationBackground(R.drawable.tkl_bar);
			if (mStationCode.equals("NOP")) {
				mLlBackward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarUp);
			} else if (mStationCode.equals("POA")) {
				mLlForward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarDown);
			}
			break;
		default:
			break;
		}
    }

    /**
     * Codes and array positions of the selected page, set by setViewPagerContent; every refresh,
     * progress and result handler reads them, so they decide which station a late result is styled
     * for.
     */
    String linec;
    String stationcodec;
    int linePositionc;
    int stationPositionc;
    /**
     * Repoints every shared view field at page currentitemmap's views and attaches the shared
     * adapters to its lists, so later results and styling land on that page. It then stores the
     * page's codes and positions and styles the header by line: colour, direction titles, line
     * name from Lines at linePositionc and station name from the line's array at stationPositionc.
     */
    private void setViewPagerContent(String linec,String stationcodec,int linePositionc,int stationPositionc,int currentitemmap){
    	System.out.println("currentitemview "+currentitemmap);
    	mTvLine = (TextView) viewList.get(currentitemmap).findViewById(R.id.tv_line);
        mTvShortLine = (TextView) viewList.get(currentitemmap).findViewById(R.id.tv_short_line);
        mTvDestination = (TextView) viewList.get(currentitemmap).findViewById(R.id.tv_destination);
        mTvForwardStation = (TextView) viewList.get(currentitemmap).findViewById(R.id.tv_forward_direction_title);
        mTvBackwardStation = (TextView) viewList.get(currentitemmap).findViewById(R.id.tv_backward_direction_title);
        mTvForwardWarning = (TextView) viewList.get(currentitemmap).findViewById(R.id.tv_forward_warning);
        mTvBackwardWarning = (TextView) viewList.get(currentitemmap).findViewById(R.id.tv_backward_warning);
        mLvForward = (ListView) viewList.get(currentitemmap).findViewById(R.id.lv_forward_direction);
        mLvBackward = (ListView) viewList.get(currentitemmap).findViewById(R.id.lv_backward_direction);
        mLlForward = (LinearLayout) viewList.get(currentitemmap).findViewById(R.id.ll_forward_direction);
        mLlBackward = (LinearLayout) viewList.get(currentitemmap).findViewById(R.id.ll_negative_direction);
        mPbBarUp = (ProgressBar) viewList.get(currentitemmap).findViewById(R.id.pb_up);
        mPbBarDown = (ProgressBar) viewList.get(currentitemmap).findViewById(R.id.pb_down);
        // The Upc/Downc fields alias the same two bars, so the handler dismissing both pairs hides
        // the same views.
        mPbBarUpc=mPbBarUp;
        mPbBarDownc=mPbBarDown; 
        mLvForward.setAdapter(mUpAdapter);
        mLvBackward.setAdapter(mDownAdapter);
        hardcodetitle=viewList.get(currentitemmap).findViewById(R.id.hardcodetitle);
        hardcodetitle2=viewList.get(currentitemmap).findViewById(R.id.hardcodetitle2);
        
		this.linec=linec;
		this.stationcodec=stationcodec;
		this.linePositionc=linePositionc;
		this.stationPositionc=stationPositionc;
        
        System.out.println("tester viewpaperline "+linec+" "+mStationCode);
        // A line code other than AEL, TCL, WRL or TKL leaves the header unstyled.
        switch (linec) {
        case "AEL":
        	System.out.println("viewpaperline 1");
			setTvColor(getResources().getColor(R.color.green_ae));
			setStationText(getString(R.string.slider_ael_up_hok),
					getString(R.string.slider_ael_down),
					getResources().getStringArray(R.array.Lines)[linePositionc],
					getResources().getStringArray(R.array.Airport_Express)[stationPositionc]);
			setStationBackground(R.drawable.ae_bar);
			if (this.stationcodec.equals("HOK")) {
				System.out.println("tester 1");
				mLlBackward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarUp);
			} else if (this.stationcodec.equals("AWE")) {

				System.out.println("tester 2");
				mLlForward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarDown);
			} else if (this.stationcodec.equals("AIR")) {

				System.out.println("tester 3");
				mTvForwardStation.setText(getString(R.string.slider_ael_up));
			}
			if (!stationcodec.equals("AIR")
					&& !stationcodec.equals("AWE")
					&& !stationcodec.equals("HOK")) {
				System.out.println("tester 4");
				mLvBackward.setVisibility(View.GONE);
				mTvBackwardWarning.setVisibility(View.VISIBLE);
				mTvBackwardWarning.setText(getString(R.string.slider_not_available));
			}
			break;
		case "TCL":
			System.out.println("viewpaperline 2");
			setTvColor(getResources().getColor(R.color.yellow_tcl));
			setStationText(getString(R.string.slider_tcl_up),
					getString(R.string.slider_tcl_down),
					getResources().getStringArray(R.array.Lines)[linePositionc],
					getResources().getStringArray(R.array.Tung_Chung_Line)[stationPositionc]);
			setStationBackground(R.drawable.tcl_bar);
			if (stationcodec.equals("HOK")) {
				System.out.println("tester 5");
				mLlBackward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarUp);
				System.out.println("tester 6");
			} else if (stationcodec.equals("TUC")) {
				System.out.println("tester 7");
				mLlForward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarDown);
			}
			break;
		case "WRL":
			System.out.println("viewpaperline 3");
			setTvColor(getResources().getColor(R.color.purpel_wrl));
			setStationText(getString(R.string.slider_wrl_up),
					getString(R.string.slider_wrl_down),
					getResources().getStringArray(R.array.Lines)[linePositionc],
					getResources().getStringArray(R.array.West_Rail_Line)[stationPositionc]);
			setStationBackground(R.drawable.wrl_bar);
			if (stationcodec.equals("HUH")) {
				System.out.println("tester 8");
				mLlBackward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarUp);
			} else if (stationcodec.equals("TUM")) {
				System.out.println("tester 9");
				mLlForward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarDown);
			}
			break;
		case "TKL":
			String forward;
			String backward;
			// TKL direction titles: POA and HAH use the lastspot pair, LHP uses the lohas text for
			// both directions, other stations the plain pair.
			if(stationcodec.equals("POA")||stationcodec.equals("HAH")){
				forward=getString(R.string.slider_tkl_up_lastspot);
				backward=getString(R.string.slider_tkl_down_lastspot);
			}else if(stationcodec.equals("LHP")){
				forward=getString(R.string.slider_tkl_down_lohas);
				backward=getString(R.string.slider_tkl_down_lohas);
			}else{
				forward=getString(R.string.slider_tkl_up);
				backward=getString(R.string.slider_tkl_down);
			}
			System.out.println("viewpaperlinea 4: "+stationPositionc);
			setTvColor(getResources().getColor(R.color.violet_tkl));
			if(stationPositionc>=6){
				setStationText(forward,
						backward,
						getResources().getStringArray(R.array.Lines)[linePositionc],
						getResources().getStringArray(R.array.Tseung_Kwan_O_Line)[stationPositionc+1]);
			}else{
				setStationText(forward,
						backward,
						getResources().getStringArray(R.array.Lines)[linePositionc],
						getResources().getStringArray(R.array.Tseung_Kwan_O_Line)[stationPositionc]);
			}
			
			setStationBackground(R.drawable.tkl_bar);
			// LHP is treated like POA: the forward panel is hidden and the down bar repositioned.
			if (stationcodec.equals("NOP")) {
				System.out.println("tester 10");
				mLlBackward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarUp);
			} else if (stationcodec.equals("POA")) {
				System.out.println("tester 11");
				mLlForward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarDown);
			}else if(stationcodec.equals("LHP")){
				System.out.println("tester 11");
				mLlForward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarDown);
			}
			break;
		default:
			break;
		}
    }
    /**
     * Same rebinding and styling as setViewPagerContent, except that mPbBarUpc and mPbBarDownc
     * keep pointing at the previous bars, the TKL titles are always the plain pair and LHP has no
     * case of its own.
     */
    private void setViewPagerContent2(String linec,String stationcodec,int linePositionc,int stationPositionc,int currentitemmap){
    	System.out.println("currentitemview "+currentitemmap);
    	mTvLine = (TextView) viewList.get(currentitemmap).findViewById(R.id.tv_line);
        mTvShortLine = (TextView) viewList.get(currentitemmap).findViewById(R.id.tv_short_line);
        mTvDestination = (TextView) viewList.get(currentitemmap).findViewById(R.id.tv_destination);
        mTvForwardStation = (TextView) viewList.get(currentitemmap).findViewById(R.id.tv_forward_direction_title);
        mTvBackwardStation = (TextView) viewList.get(currentitemmap).findViewById(R.id.tv_backward_direction_title);
        mTvForwardWarning = (TextView) viewList.get(currentitemmap).findViewById(R.id.tv_forward_warning);
        mTvBackwardWarning = (TextView) viewList.get(currentitemmap).findViewById(R.id.tv_backward_warning);
        mLvForward = (ListView) viewList.get(currentitemmap).findViewById(R.id.lv_forward_direction);
        mLvBackward = (ListView) viewList.get(currentitemmap).findViewById(R.id.lv_backward_direction);
        mLlForward = (LinearLayout) viewList.get(currentitemmap).findViewById(R.id.ll_forward_direction);
        mLlBackward = (LinearLayout) viewList.get(currentitemmap).findViewById(R.id.ll_negative_direction);
        mPbBarUp = (ProgressBar) viewList.get(currentitemmap).findViewById(R.id.pb_up);
        mPbBarDown = (ProgressBar) viewList.get(currentitemmap).findViewById(R.id.pb_down);
        hardcodetitle=viewList.get(currentitemmap).findViewById(R.id.hardcodetitle);
        hardcodetitle2=viewList.get(currentitemmap).findViewById(R.id.hardcodetitle2);
        
		this.linec=linec;
		this.stationcodec=stationcodec;
		this.linePositionc=linePositionc;
		this.stationPositionc=stationPositionc;
        
        System.out.println("tester viewpaperline "+linec+" "+mStationCode);
        switch (linec) {
        case "AEL":
        	System.out.println("viewpaperline 1");
			setTvColor(getResources().getColor(R.color.green_ae));
			setStationText(getString(R.string.slider_ael_up_hok),
					getString(R.string.slider_ael_down),
					getResources().getStringArray(R.array.Lines)[linePositionc],
					getResources().getStringArray(R.array.Airport_Express)[stationPositionc]);
			setStationBackground(R.drawable.ae_bar);
			if (this.stationcodec.equals("HOK")) {
				System.out.println("tester 1");
				mLlBackward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarUp);
			} else if (this.stationcodec.equals("AWE")) {

				System.out.println("tester 2");
				mLlForward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarDown);
			} else if (this.stationcodec.equals("AIR")) {

				System.out.println("tester 3");
				mTvForwardStation.setText(getString(R.string.slider_ael_up));
			}
			if (!stationcodec.equals("AIR")
					&& !stationcodec.equals("AWE")
					&& !stationcodec.equals("HOK")) {
				System.out.println("tester 4");
				mLvBackward.setVisibility(View.GONE);
				mTvBackwardWarning.setVisibility(View.VISIBLE);
				mTvBackwardWarning.setText(getString(R.string.slider_not_available));
			}
			break;
		case "TCL":
			System.out.println("viewpaperline 2");
			setTvColor(getResources().getColor(R.color.yellow_tcl));
			setStationText(getString(R.string.slider_tcl_up),
					getString(R.string.slider_tcl_down),
					getResources().getStringArray(R.array.Lines)[linePositionc],
					getResources().getStringArray(R.array.Tung_Chung_Line)[stationPositionc]);
			setStationBackground(R.drawable.tcl_bar);
			if (stationcodec.equals("HOK")) {
				System.out.println("tester 5");
				mLlBackward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarUp);
				System.out.println("tester 6");
			} else if (stationcodec.equals("TUC")) {
				System.out.println("tester 7");
				mLlForward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarDown);
			}
			break;
		case "WRL":
			System.out.println("viewpaperline 3");
			setTvColor(getResources().getColor(R.color.purpel_wrl));
			setStationText(getString(R.string.slider_wrl_up),
					getString(R.string.slider_wrl_down),
					getResources().getStringArray(R.array.Lines)[linePositionc],
					getResources().getStringArray(R.array.West_Rail_Line)[stationPositionc]);
			setStationBackground(R.drawable.wrl_bar);
			if (stationcodec.equals("HUH")) {
				System.out.println("tester 8");
				mLlBackward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarUp);
			} else if (stationcodec.equals("TUM")) {
				System.out.println("tester 9");
				mLlForward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarDown);
			}
			break;
		case "TKL":
			System.out.println("viewpaperline 4");
			setTvColor(getResources().getColor(R.color.violet_tkl));
			if(stationPositionc>=6){
				setStationText(getString(R.string.slider_tkl_up),
						getString(R.string.slider_tkl_down),
						getResources().getStringArray(R.array.Lines)[linePositionc],
						getResources().getStringArray(R.array.Tseung_Kwan_O_Line)[stationPositionc+1]);
			}else{
				setStationText(getString(R.string.slider_tkl_up),
						getString(R.string.slider_tkl_down),
						getResources().getStringArray(R.array.Lines)[linePositionc],
						getResources().getStringArray(R.array.Tseung_Kwan_O_Line)[stationPositionc]);
			}
			
			setStationBackground(R.drawable.tkl_bar);
			if (stationcodec.equals("NOP")) {
				System.out.println("tester 10");
				mLlBackward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarUp);
			} else if (stationcodec.equals("POA")) {
				System.out.println("tester 11");
				mLlForward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarDown);
			}
			break;
		default:
			break;
		}
    }
    /**
     * Applies a forward result. msg.obj is an Object[] whose [0] is the schedule list or null, [1]
     * the ended flag and [2] the no-info flag; both flags must be non-null Booleans, since they
     * are unboxed. Later checks overwrite earlier warning text, so no-info wins over ended.
     */
    private void setUpData(Message msg) {
    	System.out.println("controllerss up0");
        Object[] objs = (Object[]) msg.obj;
        if (objs[0] == null) {
        	mTvForwardWarning.setVisibility(View.VISIBLE);
        	mLvForward.setVisibility(View.GONE);
        	mTvForwardWarning.setText(getString(R.string.slider_no_info));
        	System.out.println("controllerss up1");
        } else {
        	System.out.println("arraynullup");
        	mTvForwardWarning.setVisibility(View.GONE);
        	mLvForward.setVisibility(View.VISIBLE);
        	//objs[0] data
        	mUpAdapter.setList((ArrayList) objs[0]);
        	mUpAdapter.notifyDataSetChanged();
        }
        
        //isEnded
        if((Boolean) objs[1]){
        	mTvForwardWarning.setVisibility(View.VISIBLE);
        	mTvForwardWarning.setText(getString(R.string.slider_ended));
        }
        
        //no info
        System.out.println("noinfoB::"+objs[2]);
        if((Boolean) objs[2]){
        	mTvForwardWarning.setVisibility(View.VISIBLE);
        	mTvForwardWarning.setText(getString(R.string.slider_no_info));
        	System.out.println("controllerss up2");
        }
// Styling is reapplied after each result from the stored linec, stationcodec and positions, with
// the same rules as setViewPagerContent.
switch (linec) {

	case "AEL":
		System.out.println("viewpaperline up1");
			setTvColor(getResources().getColor(R.color.green_ae));
			setStationText(getString(R.string.slider_ael_up_hok),
					getString(R.string.slider_ael_down),
					getResources().getStringArray(R.array.Lines)[linePositionc],
					getResources().getStringArray(R.array.Airport_Express)[stationPositionc]);
			setStationBackground(R.drawable.ae_bar);
		
		
		if (stationcodec.equals("HOK")) {
			System.out.println("tester up1");
			mLlBackward.setVisibility(View.GONE);
			setProgressBarLayoutParams(mPbBarUp);
		} else if (stationcodec.equals("AWE")) {

			System.out.println("tester up2");
			mLlForward.setVisibility(View.GONE);
			setProgressBarLayoutParams(mPbBarDown);
		} else if (stationcodec.equals("AIR")) {

			System.out.println("tester up3");
			mTvForwardStation.setText(getString(R.string.slider_ael_up));
		}
		if (!stationcodec.equals("AIR")
				&& !stationcodec.equals("AWE")
				&& !stationcodec.equals("HOK")) {
			System.out.println("tester up4");
			mLvBackward.setVisibility(View.GONE);
			mTvBackwardWarning.setVisibility(View.VISIBLE);
			mTvBackwardWarning.setText(getString(R.string.slider_not_available));
		}

		break;
	case "TCL":
		System.out.println("viewpaperline up2");
			setTvColor(getResources().getColor(R.color.yellow_tcl));
			setStationText(getString(R.string.slider_tcl_up),
					getString(R.string.slider_tcl_down),
					getResources().getStringArray(R.array.Lines)[linePositionc],
					getResources().getStringArray(R.array.Tung_Chung_Line)[stationPositionc]);
			setStationBackground(R.drawable.tcl_bar);
		
		
		if (stationcodec.equals("HOK")) {
			System.out.println("tester up5");
			mLlBackward.setVisibility(View.GONE);
			setProgressBarLayoutParams(mPbBarUp);
			System.out.println("tester up6");
		} else if (stationcodec.equals("TUC")) {
			System.out.println("tester up7");
			mLlForward.setVisibility(View.GONE);
			setProgressBarLayoutParams(mPbBarDown);
		}

		break;
	case "WRL":
		System.out.println("viewpaperline up3");
		
			setTvColor(getResources().getColor(R.color.purpel_wrl));
			setStationText(getString(R.string.slider_wrl_up),
					getString(R.string.slider_wrl_down),
					getResources().getStringArray(R.array.Lines)[linePositionc],
					getResources().getStringArray(R.array.West_Rail_Line)[stationPositionc]);
			setStationBackground(R.drawable.wrl_bar);
		
		if (stationcodec.equals("HUH")) {
			System.out.println("tester up8");
			mLlBackward.setVisibility(View.GONE);
			setProgressBarLayoutParams(mPbBarUp);
		} else if (stationcodec.equals("TUM")) {
			System.out.println("tester up9");
			mLlForward.setVisibility(View.GONE);
			setProgressBarLayoutParams(mPbBarDown);
		}

		break;
	case "TKL":
		String forward;
		String backward;			
			if(stationcodec.equals("POA")||stationcodec.equals("HAH")){
				forward=getString(R.string.slider_tkl_up_lastspot);
				backward=getString(R.string.slider_tkl_down_lastspot);
			}else if(stationcodec.equals("LHP")){
				forward=getString(R.string.slider_tkl_down_lohas);
				backward=getString(R.string.slider_tkl_down_lohas);
			}else{
				forward=getString(R.string.slider_tkl_up);
				backward=getString(R.string.slider_tkl_down);
			}
		System.out.println("viewpaperline up4");
			setTvColor(getResources().getColor(R.color.violet_tkl));
			if(stationPositionc>=6){
				setStationText(forward,
						backward,
						getResources().getStringArray(R.array.Lines)[linePositionc],
						getResources().getStringArray(R.array.Tseung_Kwan_O_Line)[stationPositionc+1]);
			}else{
				setStationText(forward,
						backward,
						getResources().getStringArray(R.array.Lines)[linePositionc],
						getResources().getStringArray(R.array.Tseung_Kwan_O_Line)[stationPositionc]);
			}
			setStationBackground(R.drawable.tkl_bar);

		if (stationcodec.equals("NOP")) {
			System.out.println("tester up10");
			mLlBackward.setVisibility(View.GONE);
			setProgressBarLayoutParams(mPbBarUp);
		} else if (stationcodec.equals("POA")) {
			System.out.println("tester up11");
			mLlForward.setVisibility(View.GONE);
			setProgressBarLayoutParams(mPbBarDown);
		}else if(stationcodec.equals("LHP")){
			System.out.println("tester 11");
			mLlForward.setVisibility(View.GONE);
			setProgressBarLayoutParams(mPbBarDown);
		}

		break;
	default:
		break;
	}
    
        //data error
        if(CoreData.infoisAlert){
        	mLlForward.setVisibility(View.VISIBLE);
	       	mTvForwardWarning.setVisibility(View.VISIBLE);
	       	mTvForwardStation.setVisibility(View.GONE);
	       	hardcodetitle.setVisibility(View.GONE);
	       	mLvForward.setVisibility(View.GONE);
	       	mLlBackward.setVisibility(View.GONE);
        	mTvForwardWarning.setText(CoreData.infoalertmsg);
        	mTvForwardWarning.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if((CoreData.infoalerturl!=null)&&!CoreData.infoalerturl.equals("")){
						Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(CoreData.infoalerturl));
						startActivity(intent);
					}
				}
			});
        }
    }

    /**
     * set LayoutParams to a progressbar
     */
    private void setProgressBarLayoutParams(View view) {
        // Measures the bar at its natural size and lifts it by two and a half heights: a 48 px bar
        // gets topMargin -(96 + 24) = -120, centred by gravity. These FrameLayout params replace
        // the bar's existing ones, with WRAP_CONTENT width and MATCH_PARENT height.
        LayoutParams layoutParams =
                new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT);
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec
                .makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = view.getMeasuredHeight();
        layoutParams.topMargin = -(height * 2 + height / 2);
        layoutParams.gravity = Gravity.CENTER;
        view.setLayoutParams(layoutParams);
    }

    /**
     * set BackGround to the name of the station
     */
    private void setStationBackground(int drawable) {
        mTvForwardStation.setBackgroundResource(drawable);
        mTvBackwardStation.setBackgroundResource(drawable);
    }

    /**
     * set color to views
     */
    private void setTvColor(int color) {
        mTvLine.setTextColor(color);
        mTvDestination.setTextColor(color);
        mTvShortLine.setTextColor(color);
    }

    /**
     * set text to views
     */
    private void setStationText(
            String forwardStation, String negativeStation, String line, String destination) {
        mTvForwardStation.setText(forwardStation);
        mTvBackwardStation.setText(negativeStation);
        mTvLine.setText(line);
        mTvDestination.setText(destination);
    }

    /**
     * init the bookmark button from the saved bookmark data
     */
    private void initBookmarkUI() {
        // The star is on when the saved string contains the intent's "station-line" pair.
        mIbMark.setImageResource(bookmark.contains(mStationCode + "-" + mLineCode) ?
                R.drawable.star_on : R.drawable.star_off);
    }

    /**
     * read data from SharedPreference
     */
    private void initBookmarkFromShared() {
        bookmark = BookMarkShareUtil.getBookMark(this);
    }

    /**
     * init data of the PopupWindow
     */
    private void initBookmarkPop(View view, final ImageButton button) {
        TextView cancelTv = (TextView) view.findViewById(R.id.tv_bookmark_cancle);
        TextView confirmTv = (TextView) view.findViewById(R.id.tv_bookmark_confirm_delete);
        TextView successful = (TextView) view.findViewById(R.id.tv_bookmark_successful);
        TextView title = (TextView) view.findViewById(R.id.tv_bookmark_title);
        View line = view.findViewById(R.id.vertical_line_view);
        // Already saved: the popup asks for confirmation with cancel and confirm. Otherwise the
        // bookmark is added and saved right away, as the popup is built, and the popup only
        // reports success.
        if (bookmark.contains(mStationCode + "-" + mLineCode)) {
            title.setText(getString(R.string.if_remove_bookmarked));
            line.setVisibility(View.VISIBLE);
            cancelTv.setVisibility(View.VISIBLE);
            confirmTv.setVisibility(View.VISIBLE);
            
            
        } else {
            button.setImageResource(R.drawable.star_on);
            // Each entry ends with "|", matching the text the confirm listener removes.
            bookmark += mStationCode + "-" + mLineCode + "|";
            BookMarkShareUtil.saveBookMark(this, bookmark);
            title.setText(getString(R.string.add_bookmarked_successful));
            line.setVisibility(View.GONE);
            cancelTv.setVisibility(View.GONE);
            confirmTv.setVisibility(View.GONE);
            successful.setVisibility(View.VISIBLE);
        }
        cancelTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mBookMarkPop.dismiss();
            }
        });
        successful.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mBookMarkPop.dismiss();
            }
        });
        confirmTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removal uses the selected page's stationcodec and linec, not the intent codes
                // tested above; after saving, the popup is dismissed, the activity finishes and
                // isBookmardel is raised.
                if (bookmark.contains(stationcodec+"-"+linec)) {
                    bookmark = bookmark.replace(stationcodec+"-"+linec  + "|", "");
                    button.setImageResource(R.drawable.star_off);
                    BookMarkShareUtil.saveBookMark(ScheduleBookmarkActivity.this, bookmark);
                    mBookMarkPop.dismiss();
                   finish();
                   isBookmardel=true;
                }
            }
        });
    }

    /**
     * If need auto refresh, call this method
     */
    private void autoRefresh() {
        // The interval is read from preferences on each resume, so a changed setting applies the
        // next time the screen returns.
        mUpdateTimer = UpdateModeShareUtil.getUpdateTime(this);
        startTimerTask();
    }

    /**
     * new TimerTask to refresh ui
     */
    private void startTimerTask() {
        // An interval of 0 cancels any existing timer. Otherwise a new Timer ticks first after one
        // interval and then every interval: 30 seconds gives a 30000 ms delay and period.
        if (mUpdateTimer == 0) {
            if (mTimer != null) {
                mTimer.cancel();
            }
        } else {
            mTimerTask = new MyTimerTask();
            mTimer = new Timer();
            mTimer.schedule(mTimerTask, mUpdateTimer * 1000, mUpdateTimer * 1000);
        }
    }

    /**
     * stop the running TimerTask
     */
    private void stopTimerTask() {
        // Cancelling the Timer also discards any task it still has scheduled.
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finishMySelf();
                break;

            case R.id.btn_ad_close:
                mFlAd.setVisibility(View.INVISIBLE);
                break;
            case R.id.gif_view:
            case R.id.iv_default_ad:
            	openAd(mAdWebUrl);
            	break;
            case R.id.ib_mark:
                // The popup spans the full display and is centred over schedule_main; each tap
                // builds a new one and stores it in mBookMarkPop.
                ImageButton button = (ImageButton) v;
                View view = LayoutInflater.from(this).inflate(R.layout.pop_bookmarked, null);
                mBookMarkPop = new PopupWindow(view,
                        getWindowManager().getDefaultDisplay().getWidth(),
                        getWindowManager().getDefaultDisplay().getHeight());
                initBookmarkPop(view, button);
                mBookMarkPop.showAtLocation((View) findViewById(R.id.schedule_main), Gravity.CENTER, 0, 0);
                break;
            case R.id.ib_refresh:
                // A manual refresh reloads the selected page and restarts the timer, so the next
                // automatic refresh comes one full interval later.
                showProgressBar();
                loadData(stationcodec,linec);
                stopTimerTask();
                startTimerTask();
                break;
            case R.id.mother_call_back_btn:
            	// Finishes the activity and sends the whole task to the background.
            	finish();
        		moveTaskToBack(true);
            	break;
            default:
                break;
        }
    }

    /**
     * open url using default browser
     *
     * @param adWebUrl url of advertisement
     */
    private void openAd(String adWebUrl) {
        // Only non-null, non-empty URLs are opened, with the system's ACTION_VIEW handler.
        if (adWebUrl != null && !"".equals(adWebUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(adWebUrl));
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the slide-out animation; false is returned for every key, back
        // included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishMySelf();
        }
        return false;
    }

    private void finishMySelf() {
        finish();
        overridePendingTransition(0, R.anim.translate_bottom_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recreates the refresh timer on each resume; onPause cancels it.
        autoRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the Timer is cancelled here, which also stops its task; autoRefresh builds a new
        // Timer on resume.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on the Timer's own thread, so it only posts message 9; mHandler does the reload on its
     * own thread.
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            mHandler.obtainMessage(9).sendToTarget();
        }
    }

    /**
     * Handler dispatching the results of the controllers and the auto refresh
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2: // schedule of the forward direction
                    setUpData(msg);
                    System.out.println("dismissup "+msg);
                    // Both fields are dismissed; after setViewPagerContent they name the same bar.
                    dismissProgress(mPbBarUp);
                    dismissProgress(mPbBarUpc);
                    break;
                case 4: // schedule of the backward direction
                    setDownData(msg);
                    dismissProgress(mPbBarDown);
                    dismissProgress(mPbBarDownc);
                    break;
                case 6: // last update time
                    setLastUpdateTime(msg);
                    break;
                case 11: // advertisement info
                    // The ad response map uses integer keys: 1 holds the click URL, 2 the GIF file
                    // name. A null map falls back to the default ad.
                    HashMap adResponse = (HashMap) ((Object[]) msg.obj)[0];
                    if (adResponse != null) {
                        String gifFileName = (String) adResponse.get(2);
                        mAdWebUrl = (String) adResponse.get(1);
                        setAd(gifFileName);
                    } else {
                        setDefaultAd();
                    }
                    break;
                case 9: // auto refresh
                    System.out.println("autorefresh");
                    // Auto refresh uses the selected page's codes, so after a page change the new
                    // page is refreshed.
                    showProgressBar();
                    loadData(stationcodec,linec);
                    break;
            }


        }
    };

    private void dismissProgress(ProgressBar progressBar) {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Applies a backward result with the same Object[] layout as setUpData, including non-null
     * flags in [1] and [2]. The warning is hidden first, so each result starts without one.
     */
    private void setDownData(Message msg) {
    	System.out.println("controllersss a "+msg.obj);
    	System.out.println("setdowndata");
    	Object objb[]=(Object[]) msg.obj;

        System.out.println("controllerarray "+objb[0]+" no_info "+objb[2]+"\nIS_END"+objb[1]+"isnoinfo int: "+2);
    	mTvBackwardWarning.setVisibility(View.GONE);
    	for(int k=0;k<objb.length;k++){
    		System.out.println("downobg: "+objb[k]+"size "+objb.length);
    	}
    	// A null list shows the no-info warning and hides the backward list.
    	if(objb[0]==null){
    			mTvBackwardWarning.setVisibility(View.VISIBLE);
            	mLvBackward.setVisibility(View.GONE);
            	mTvBackwardWarning.setText(getString(R.string.slider_no_info));
            	System.out.println("controllersss b");
    	}else{
    		System.out.println("setdowndata here");
    		// A list is shown for every line other than AEL, and on AEL only at AIR, AWE and HOK;
    		// other AEL stations get the not-available warning even when data arrived.
    		if(stationcodec.equals("AIR")||stationcodec.equals("AWE")||stationcodec.equals("HOK")||!(linec.equals("AEL"))){
	    		 System.out.println("arraynulldown");
	             mTvBackwardWarning.setVisibility(View.GONE);
		         mLvBackward.setVisibility(View.VISIBLE);
		       	 mDownAdapter.setList((ArrayList) objb[0]);
		         mDownAdapter.notifyDataSetChanged();
    		}else{
    			System.out.println("tester 4");
				mLvBackward.setVisibility(View.GONE);
				mTvBackwardWarning.setVisibility(View.VISIBLE);
				mTvBackwardWarning.setText(getString(R.string.slider_not_available));
    		}
    		
    		
    	}

        //isEnded
        if((Boolean) objb[1]){
        	mTvBackwardWarning.setVisibility(View.VISIBLE);
        	mTvBackwardWarning.setText(getString(R.string.slider_ended));
        }
        
        //no info
        if((Boolean) objb[2]){
        	mTvBackwardWarning.setVisibility(View.VISIBLE);
        	System.out.println("controllersss c");
        	mTvBackwardWarning.setText(getString(R.string.slider_no_info));
        }
        
        // Restyles the page with the same rules as setUpData, which can hide the backward panel
        // again at terminal stations.
        switch (linec) {

        case "AEL":
        	System.out.println("viewpaperline 1");
			setTvColor(getResources().getColor(R.color.green_ae));
			setStationText(getString(R.string.slider_ael_up_hok),
					getString(R.string.slider_ael_down),
					getResources().getStringArray(R.array.Lines)[linePositionc],
					getResources().getStringArray(R.array.Airport_Express)[stationPositionc]);
			setStationBackground(R.drawable.ae_bar);
			if (this.stationcodec.equals("HOK")) {
				System.out.println("tester 1");
				mLlBackward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarUp);
			} else if (this.stationcodec.equals("AWE")) {

				System.out.println("tester 2");
				mLlForward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarDown);
			} else if (this.stationcodec.equals("AIR")) {

				System.out.println("tester 3");
				mTvForwardStation.setText(getString(R.string.slider_ael_up));
			}
			if (!stationcodec.equals("AIR")
					&& !stationcodec.equals("AWE")
					&& !stationcodec.equals("HOK")) {
				System.out.println("tester 4");
				mLvBackward.setVisibility(View.GONE);
				mTvBackwardWarning.setVisibility(View.VISIBLE);
				mTvBackwardWarning.setText(getString(R.string.slider_not_available));
			}

			break;
		case "TCL":
			System.out.println("viewpaperline 2");
			setTvColor(getResources().getColor(R.color.yellow_tcl));
			setStationText(getString(R.string.slider_tcl_up),
					getString(R.string.slider_tcl_down),
					getResources().getStringArray(R.array.Lines)[linePositionc],
					getResources().getStringArray(R.array.Tung_Chung_Line)[stationPositionc]);
			setStationBackground(R.drawable.tcl_bar);
			if (stationcodec.equals("HOK")) {
				System.out.println("tester 5");
				mLlBackward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarUp);
				System.out.println("tester 6");
			} else if (stationcodec.equals("TUC")) {
				System.out.println("tester 7");
				mLlForward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarDown);
			}

			break;
		case "WRL":
			System.out.println("viewpaperline 3");
			
				setTvColor(getResources().getColor(R.color.purpel_wrl));
				setStationText(getString(R.string.slider_wrl_up),
						getString(R.string.slider_wrl_down),
						getResources().getStringArray(R.array.Lines)[linePositionc],
						getResources().getStringArray(R.array.West_Rail_Line)[stationPositionc]);
				setStationBackground(R.drawable.wrl_bar);
			
			if (stationcodec.equals("HUH")) {
				System.out.println("tester 8");
				mLlBackward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarUp);
			} else if (stationcodec.equals("TUM")) {
				System.out.println("tester 9");
				mLlForward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarDown);
			}

			break;
		case "TKL":
			String forward;
			String backward;
			
			if(stationcodec.equals("POA")||stationcodec.equals("HAH")){
				forward=getString(R.string.slider_tkl_up_lastspot);
				backward=getString(R.string.slider_tkl_down_lastspot);
			}else if(stationcodec.equals("LHP")){
				forward=getString(R.string.slider_tkl_down_lohas);
				backward=getString(R.string.slider_tkl_down_lohas);
			}else{
				forward=getString(R.string.slider_tkl_up);
				backward=getString(R.string.slider_tkl_down);
			}
			System.out.println("viewpaperline 4");
			setTvColor(getResources().getColor(R.color.violet_tkl));
			if(stationPositionc>=6){
				setStationText(forward,
						backward,
						getResources().getStringArray(R.array.Lines)[linePositionc],
						getResources().getStringArray(R.array.Tseung_Kwan_O_Line)[stationPositionc+1]);
			}else{
				setStationText(forward,
						backward,
						getResources().getStringArray(R.array.Lines)[linePositionc],
						getResources().getStringArray(R.array.Tseung_Kwan_O_Line)[stationPositionc]);
			}
			
			setStationBackground(R.drawable.tkl_bar);
			if (stationcodec.equals("NOP")) {
				System.out.println("tester 10");
				mLlBackward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarUp);
			} else if (stationcodec.equals("POA")) {
				System.out.println("tester 11");
				mLlForward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarDown);
			}else if(stationcodec.equals("LHP")){
				System.out.println("tester 11");
				mLlForward.setVisibility(View.GONE);
				setProgressBarLayoutParams(mPbBarDown);
			}
			break;
		default:
			break;
		}
        
        System.out.println("mLlBackwardVisibility"+Integer.toString(mLlBackward.getVisibility()));
        // For KOW or TSY the down bar ends INVISIBLE, keeping its space, on any line;
        // showProgressBar hides it only on AEL.
        if(stationcodec.equals("KOW")||stationcodec.equals("TSY")){
        	mPbBarDown.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * obj[0] must be a String; it replaces the last-update text of the shared view.
     */
    private void setLastUpdateTime(Message msg) {
        Object[] obj = (Object[]) msg.obj;
        mTvLastUpdate.setText((String) obj[0]);
    }

	/**
	 * Pages are the pre-inflated views in viewList, so instantiateItem only attaches them;
	 * destroyItem does nothing, which leaves every created page attached.
	 */
	private class MyViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			System.out.println("inin");
			// Adds the view at index 0 of the container; the view itself is the page key, which
			// isViewFromObject compares by identity.
			container.addView(viewList.get(position), 0);
			return viewList.get(position);
		}

	}
	/**
	 * Builds viewList with one new view per entry in arrayList, so page i shows entry i; an empty
	 * list gives no pages.
	 */
	private void initViewPagerUI() {

	    mView = LayoutInflater.from(this).inflate(R.layout.station_info_content_view, null);
	    
			viewList=new ArrayList<View>();
			for(int i=0;i<=(arrayList.size()-1);i++){
				viewList.add(LayoutInflater.from(this).inflate(R.layout.station_info_content_view, null));
			}
		
	}

	/**
	 * Parses the entry at currentitempos, converts its codes to array positions, then styles and
	 * loads that page. For "TUC-TCL" (length 7) the line code is characters 4 to 6, "TCL", and the
	 * station code characters 0 to 2, "TUC"; the character between is skipped.
	 */
	private void getCurrentItem(final int currentitempos) {
		 currentitemdel = currentitempos;
		System.out.println("showviewmCurLinePosition: " + currentitempos);
		String linecode=arrayList.get(currentitempos).substring(arrayList.get(currentitempos).length()-3, 
				arrayList.get(currentitempos).length());
		String stationcode=arrayList.get(currentitempos).substring(0,arrayList.get(currentitempos).length()-4);
		System.out.println("arraylist1: "+arrayList.get(currentitempos));
		System.out.println("arraylist2: "+linecode+" "+stationcode);
		// Any language other than "tc" counts as English. The two orders of R.array.Lines differ,
		// so line positions do too: English AEL 0, TKL 1, TCL 2, WRL 3; otherwise WRL 0, TCL 1,
		// TKL 2, AEL 3.
		boolean isEN = !LanguageManager.getLanguageShort(ScheduleBookmarkActivity.this).equals("tc");
		String[] wrlStationsCodeArray = getResources().getStringArray(
				R.array.West_Rail_Line_Code);
		String[] tclStationsCodeArray = getResources().getStringArray(
				R.array.Tung_Chung_Line_Code);
		String[] tklStationsCodeArray = getResources().getStringArray(
				R.array.Tseung_Kwan_O_Line_Code);
		String[] aelStationsCodeArray = getResources().getStringArray(
				R.array.Airport_Express_Code);
		int linePosition = 0;
		int stationPosition = 0;
		if (isEN) {
			if (linecode.equals("WRL")) {
				linePosition = 3;
				// The station position is the last matching index in the line's code array, or 0
				// when the code is absent or the line is unknown.
				for (int i = 0; i < wrlStationsCodeArray.length; i++) {
					if (wrlStationsCodeArray[i].equals(stationcode)) {
						stationPosition = i;
					}
				}
			} else if (linecode.equals("TCL")) {
				linePosition = 2;
				for (int i = 0; i < tclStationsCodeArray.length; i++) {
					if (tclStationsCodeArray[i].equals(stationcode)) {
						stationPosition = i;
					}
				}
			} else if (linecode.equals("TKL")) {
				linePosition = 1;
				for (int i = 0; i < tklStationsCodeArray.length; i++) {
					if (tklStationsCodeArray[i].equals(stationcode)) {
						stationPosition = i;
					}
				}
			} else if (linecode.equals("AEL")) {
				linePosition = 0;
				for (int i = 0; i < aelStationsCodeArray.length; i++) {
					if (aelStationsCodeArray[i].equals(stationcode)) {
						stationPosition = i;
					}
				}
			}
		} else {
			if (linecode.equals("WRL")) {
				linePosition = 0;
				for (int i = 0; i < wrlStationsCodeArray.length; i++) {
					if (wrlStationsCodeArray[i].equals(stationcode)) {
						stationPosition = i;
					}
				}
			} else if (linecode.equals("TCL")) {
				linePosition = 1;
				for (int i = 0; i < tclStationsCodeArray.length; i++) {
					if (tclStationsCodeArray[i].equals(stationcode)) {
						stationPosition = i;
					}
				}
			} else if (linecode.equals("TKL")) {
				linePosition = 2;
				for (int i = 0; i < tklStationsCodeArray.length; i++) {
					if (tklStationsCodeArray[i].equals(stationcode)) {
						stationPosition = i;
					}
				}
			} else if (linecode.equals("AEL")) {
				linePosition = 3;
				for (int i = 0; i < aelStationsCodeArray.length; i++) {
					if (aelStationsCodeArray[i].equals(stationcode)) {
						stationPosition = i;
					}
				}
			}
		}
		// Styling comes first because it rebinds the view fields and sets linec and stationcodec,
		// which the results of loadData then use.
		setViewPagerContent(linecode,stationcode,linePosition,stationPosition,currentitempos);
		loadData(stationcode,linecode);
	}

	/**
	 * True when an active network exists and is connected or connecting; false with no active
	 * network.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnectedOrConnecting());
	}

	class OnPagerChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int pos) {
			// Every page selection, including a return to an already visited page, sends fresh
			// requests for that page.
			getCurrentItem(pos);
			System.out.println("onpagechange bookmark "+pos);
			setArrowStatus(pos);
		}
	}
	/**
	 * Hides the left arrow on the first page and the right arrow on the last, then flickers the
	 * visible ones and stops the hidden ones.
	 */
	private void setArrowStatus(int pos) {
		iv_left_arrow.setVisibility(pos == 0 ? View.INVISIBLE : View.VISIBLE);
		iv_right_arrow.setVisibility(pos == mViewPager.getAdapter().getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
		if (iv_left_arrow.getVisibility() == View.VISIBLE) {
			startFlick(iv_left_arrow);
		} else {
			stopFlick(iv_left_arrow);
		}
		if (iv_right_arrow.getVisibility() == View.VISIBLE) {
			startFlick(iv_right_arrow);
		} else {
			stopFlick(iv_right_arrow);
		}
	}
	private void stopFlick(View view) {
		if (null == view) {
			return;
		}
		Log.d("aaa","aaa stopFlick a ");
		view.clearAnimation();
	}
	private void startFlick(View view) {
		Log.d("aaa","aaa startflick a ");
		if (null == view) {
			return;
		}
		// Fades from full to 20% opacity over 1000 ms and back, repeating forever, so one full
		// pulse takes two seconds; stopFlick clears it.
		Animation alphaAnimation = new AlphaAnimation(1, 0.2f);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setInterpolator(new LinearInterpolator());
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(alphaAnimation);
	}
}
