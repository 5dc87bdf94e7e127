/*
 * Lets the user choose how often data refreshes: 15, 20 or 30, or manual, stored as 0. The saved
 * value is read through UpdateModeShareUtil at creation and marked by a tick beside the matching
 * row; tapping a row saves the new value and moves the tick. A tap on a bottom-bar tab sets a
 * result code and CoreData.clickedTag and finishes the activity, and a back button shown only when
 * isMotherCall is set finishes it and sends the task to the background.
 */
package com.fenbetec.nexttrain.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenbetec.nexttrain.BaseFragmentActivity;
import com.fenbetec.nexttrain.CoreData;
import com.fenbetec.nexttrain.R;
import com.fenbetec.nexttrain.utils.sharedPreference.UpdateModeShareUtil;
import com.fenbetec.nexttrain.widget.Navigation;

public class UpdateModeFragment extends BaseFragment implements View.OnClickListener,
        Navigation.NavigationCallbackInterface {

    private View mView;
    private ImageView mIvTick15;
    private ImageView mIvTick20;
    private ImageView mIvTick30;
    private ImageView mIvTickManual;
    /**
     * Only getLocalData sets this; it holds the stored interval, 0 meaning manual.
     */
    private int mUpdateValue;
    private ImageView mIvMotherCalled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_update_mode, container, false);

        initUI();
        // Order matters: initUI must find the tick views before update touches them, and
        // getLocalData must load the value before update draws it.
        getLocalData();
        update(mUpdateValue);
        mIvMotherCalled = (ImageView) getActivity()
				.findViewById(R.id.mother_call_back_btn);
		mIvMotherCalled.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
				getActivity().moveTaskToBack(true);
				
			}
		});
		mIvMotherCalled.setVisibility(BaseFragmentActivity.isMotherCall ? View.VISIBLE : View.INVISIBLE);
        return mView;
    }

    private void initUI() {
        mView.findViewById(R.id.tv_time_15_sec).setOnClickListener(this);
        mView.findViewById(R.id.tv_time_20_sec).setOnClickListener(this);
        mView.findViewById(R.id.tv_time_30_sec).setOnClickListener(this);
        mView.findViewById(R.id.tv_time_manual).setOnClickListener(this);
        mIvTick15 = (ImageView) mView.findViewById(R.id.iv_tick_15);
        mIvTick20 = (ImageView) mView.findViewById(R.id.iv_tick_20);
        mIvTick30 = (ImageView) mView.findViewById(R.id.iv_tick_30);
        mIvTickManual = (ImageView) mView.findViewById(R.id.iv_tick_man);

        Navigation nav = (Navigation) mView.findViewById(R.id.include_navigation_bar);
        nav.initButtonStyle();
        nav.setCallback(this);
    }

    @Override
    public void onNavigationClick(int id) {
        Log.v("", "robin SettingActivity onNavigationClick:" + id);
        int resultCode = 0;

        // The first set bit in the order 1, 2, 4, 8 decides; for example id 10 has bits 2 and 8
        // and gives 12 with "map". An id with none of these bits leaves the code 0 and clickedTag
        // unchanged.
        if ((id & 1) != 0) {
            resultCode = 11;
            CoreData.clickedTag = "line";
        } else if ((id & 2) != 0) {
            resultCode = 12;
            CoreData.clickedTag = "map";
        } else if ((id & 4) != 0) {
            resultCode = 13;
            CoreData.clickedTag = "bookmark";
        } else if ((id & 8) != 0) {
            resultCode = 14;
            CoreData.clickedTag = "contact";
        }
        Log.v("", "robin resultCode " + resultCode);

        // The result code is set before finish so the caller receives it.
        getActivity().setResult(resultCode);
        getActivity().finish();
    }

    private void getLocalData() {
        mUpdateValue = UpdateModeShareUtil.getUpdateTime(getActivity());
    }

    /**
     * Hides all four ticks so that update can leave at most one visible.
     */
    private void setDeaultVisibility() {
        mIvTick15.setVisibility(View.INVISIBLE);
        mIvTick20.setVisibility(View.INVISIBLE);
        mIvTick30.setVisibility(View.INVISIBLE);
        mIvTickManual.setVisibility(View.INVISIBLE);
    }

    /**
     * Saves first and then redraws, so the tick always matches the stored value.
     */
    private void saveAndUpdate(int updateTime) {
        UpdateModeShareUtil.saveUpdateTime(getActivity(), updateTime);
        update(updateTime);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_time_15_sec:
            saveAndUpdate(15);
            break;
        case R.id.tv_time_20_sec:
            saveAndUpdate(20);
            break;
        case R.id.tv_time_30_sec:
            saveAndUpdate(30);
            break;
        case R.id.tv_time_manual:
            // Manual mode is stored as 0, the same value update checks for the manual tick.
            saveAndUpdate(0);
            break;
        }
    }

    /**
     * A value other than 15, 20, 30 or 0 leaves every tick hidden; for example a stored 45 shows
     * no selection.
     */
    private void update(int updateValue) {
        setDeaultVisibility();
        switch (updateValue) {
        case 15:
            mIvTick15.setVisibility(View.VISIBLE);
            break;
        case 20:
            mIvTick20.setVisibility(View.VISIBLE);
            break;
        case 30:
            mIvTick30.setVisibility(View.VISIBLE);
            break;
        case 0:
            mIvTickManual.setVisibility(View.VISIBLE);
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
