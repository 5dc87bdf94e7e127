/*
 * Settings host screen that picks its first tab from a menu view ID passed in the intent extras,
 * then shows the settings layout with sliding turned off. Both the back arrow and the hardware
 * back key finish it with the same right-slide exit animation.
 */
package com.fenbetec.nexttrain.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.fenbetec.nexttrain.BaseFragmentActivity;
import com.fenbetec.nexttrain.R;

public class SettingActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFromSettingActivity = true;
        setDefaultView();
        setContentView(R.layout.setting_content_view);
        initView();

    }

    @Override
    protected void initView() {
        setSlidingFalse();
        findViewById(R.id.back_iv).setOnClickListener(new BackArrowClickListener());
    }

    private void setDefaultView() {
        Bundle bundle = getIntent().getExtras();
        // Requires the intent to carry extras; a code matching none of the three cases passes an
        // empty page name on to setTabSelection.
        int code = bundle.getInt(MENU_VIEW_CODE);
        String page = "";
        switch (code) {
            case R.id.tv_check_update:
                page = "update";
                break;

            case R.id.tv_term_uses:
                page = "termUse";
                break;

            case R.id.tv_update_mode:
                page = "updateMode";
                break;
        }
        setDefaultView(page);
    }

    private void setDefaultView(String page) {
        setTabSelection(page);
    }

    private class BackArrowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
            SettingActivity.this.overridePendingTransition(0, R.anim.translate_right_out);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            overridePendingTransition(0, R.anim.translate_right_out);
            return true;
        }
        // Any other key returns false, reporting it as unhandled without calling the superclass.
        return false;
    }
}
