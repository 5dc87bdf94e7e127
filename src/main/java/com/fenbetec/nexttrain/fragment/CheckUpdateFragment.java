/*
 * Shows the app version and lets the user ask CheckUpgradeController whether a newer build exists;
 * the answer comes back asynchronously and may raise an update dialog. A button press stores the
 * current time, shows a loading dialog and sends the request. The controller reports through
 * onModelChanged, which hands the result to mHandler. The handler then reads the update link and
 * version code, picks a dialog style, refreshes the last-check label and closes the loading
 * dialog. The navigation bar instead ends the activity with a result code for the chosen tab.
 */
package com.fenbetec.nexttrain.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenbetec.nexttrain.BaseFragmentActivity;
import com.fenbetec.nexttrain.CoreData;
import com.fenbetec.nexttrain.R;
import com.fenbetec.nexttrain.constant.UpdateConstant;
import com.fenbetec.nexttrain.controller.CheckUpgradeController;
import com.fenbetec.nexttrain.listener.ModelChangeListener;
import com.fenbetec.nexttrain.utils.sharedPreference.AppUpgradeShareUtil;
import com.fenbetec.nexttrain.widget.LoadingDialog;
import com.fenbetec.nexttrain.widget.Navigation;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckUpdateFragment extends BaseFragment implements View.OnClickListener, ModelChangeListener, Navigation.NavigationCallbackInterface {
    private View mView;
    private PopupWindow mPopUpgrade;
    private Button mBtChekcUpdate;
    private CheckUpgradeController mController;
    private TextView mTvLastUpdateTime;
    private String mUpdateLink;
    private int newVersion;
    private ImageView mIvMotherCalled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_check_update, container, false);
        initUI();
        initController();
        setLastUpgradeTime();
        // This back button belongs to the host activity's layout, not to mView. It finishes the
        // activity and moves the task to the background, and it is visible only while
        // BaseFragmentActivity.isMotherCall is set.
        mIvMotherCalled = (ImageView) getActivity().findViewById(R.id.mother_call_back_btn);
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
        TextView tvCurrentVersion = (TextView) mView.findViewById(R.id.tv_current_version);
        // The literal "3.7" shown here is also sent to the controller in onClick as "3_7", so both
        // places must change together.
        tvCurrentVersion.setText(getString(R.string.more_about_version, "3.7"));
        mBtChekcUpdate = (Button) mView.findViewById(R.id.btn_check_update);
        mTvLastUpdateTime = (TextView) mView.findViewById(R.id.tv_last_update_time);

        mBtChekcUpdate.setOnClickListener(this);
        Navigation navigation = (Navigation) mView.findViewById(R.id.include_navigation_bar);
        navigation.initButtonStyle();
        navigation.setCallback(this);
    }

    @Override
    public void onNavigationClick(int view) {
        Log.v("", "casey SettingActivity onNavigationClick");
        int resultCode = 0;

        // view is a bit mask and only the lowest set bit is used, so view = 6 sets 12 and "map".
        // If none of bits 1, 2, 4 or 8 is set, the result is 0 and CoreData.clickedTag keeps its
        // old value.
        if ((1 & view) != 0) {
            resultCode = 11;
            CoreData.clickedTag = "line";
        } else if ((2 & view) != 0) {
            resultCode = 12;
            CoreData.clickedTag = "map";
        } else if ((4 & view) != 0) {
            resultCode = 13;
            CoreData.clickedTag = "bookmark";
        } else if ((8 & view) != 0) {
            resultCode = 14;
            CoreData.clickedTag = "contact";
        }

        Log.v("", "casey resultCode " + resultCode);
        getActivity().setResult(resultCode);
        getActivity().finish();
    }

    private void initController() {
        // Registering this fragment as the controller's listener is what routes the check result
        // into onModelChanged.
        mController = CheckUpgradeController.getInstance(getActivity());
        mController.setModeChangeListener(this);
    }

    private void setLastUpgradeTime() {
        String lastUpgradeTime = AppUpgradeShareUtil.getLastUpgradeTime(getActivity());
        String lastCheckTime = getResources().getString(R.string.more_about_lastchecktime) + lastUpgradeTime;
        mTvLastUpdateTime.setText(lastCheckTime);

        // When no time has been stored yet, the label is hidden rather than showing the bare
        // prefix.
        if (lastUpgradeTime.equals(""))
            mTvLastUpdateTime.setVisibility(View.GONE);
        else
            mTvLastUpdateTime.setVisibility(View.VISIBLE);

    }

    private void updatePopup(final String updateLink) {

        // Version code 1 gives a dialog that cannot be cancelled, and both of its buttons call
        // finishAffinity. Either choice therefore closes every activity of the task; the positive
        // button first opens the link.
        if (newVersion == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity(), R.style.MyDialog);
            builder.setCancelable(false);
            builder.setMessage(UpdateConstant.update_msg);
            builder.setPositiveButton(UpdateConstant.confirm_msg,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //Positive feedback
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateLink)));
                            isChecked = false;
                            getActivity().finishAffinity();
                        }
                    });
            builder.setNegativeButton(UpdateConstant.cancel_msg, new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //Negative feedback
                            isChecked = false;
                            getActivity().finishAffinity();
                        }
                    });
            builder.show();
        }


        // Version code 2 gives a dialog that only opens the link. Cancelling just dismisses it and
        // leaves the app running.
        if (newVersion == 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity(), R.style.MyDialog);
            builder.setCancelable(false);
            builder.setMessage(UpdateConstant.update_msg);
            builder.setPositiveButton(UpdateConstant.confirm_msg, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //Positive feedback
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateLink)));

                }
            });

            builder.setNegativeButton(UpdateConstant.cancel_msg, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //Negative feedback
                    System.out.println("Soft update cancelled");

                }
            });
            builder.show();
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

    @Override
    public void onClick(View v) {
        // The timestamp is saved when the button is pressed, before any reply arrives, so a failed
        // check still updates the last-check time.
        LoadingDialog.show(getActivity());
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateTime = sdf.format(date);
        AppUpgradeShareUtil.saveLastUpgradeTime(getActivity(), dateTime);
        // Message code 7 carries the version with dots replaced, so "3.7" becomes "3_7". The reply
        // comes back to this fragment as the listener.
        mController.sendAsyncMessage(7, "3.7".replace(".", "_"), this);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A page left before the answer came has nothing to show it on.
            if (!isAdded())
                return;
            // The reply is expected to hold the update link at index 0 and an Integer version code
            // at index 1.
            Object[] obj = (Object[]) msg.obj;
            mUpdateLink = (String) obj[0];
            newVersion = (Integer) obj[1];
            // A dialog is shown only when the version code is non-zero and the link is not empty.
            // Code 0 means only the label is refreshed and the loading dialog closed.
            if (newVersion != 0 && !"".equals(mUpdateLink)) {
                updatePopup(mUpdateLink);
            }
            setLastUpgradeTime();
            LoadingDialog.dismiss();
        }
    };

    @Override
    public void onModelChanged(int handlerMsg, Object... objs) {
        // The objects are posted to mHandler, so they are handled on the thread that created this
        // fragment and not on the caller's thread.
        mHandler.obtainMessage(handlerMsg, objs).sendToTarget();

    }
}
