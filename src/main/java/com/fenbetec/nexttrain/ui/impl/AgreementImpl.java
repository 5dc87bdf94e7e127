/*
 * Concrete agreement screen that loads the agreement page from a string-resource URL into a
 * WebView and mirrors a checkbox into the shared isAgreed flag. The next button does nothing until
 * the box is checked. Once it is, the button stores the first-enter flag as false, opens the
 * tutorial and finishes. The launcher reads that flag to choose its next screen.
 */
package com.fenbetec.nexttrain.ui.impl;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fenbetec.nexttrain.R;
import com.fenbetec.nexttrain.ui.AgreementActivity;
import com.fenbetec.nexttrain.ui.TeachingActivity;
import com.fenbetec.nexttrain.utils.sharedPreference.FirstEnterShareUtil;

/**
 * 协议声明.
 */
public class AgreementImpl extends AgreementActivity implements
        CompoundButton.OnCheckedChangeListener {
    WebView wb;

    @Override
    public void onCreateView() {
        setContentView(R.layout.activity_agreement_view);
        btnNext = (Button) findViewById(R.id.btn_next);
        cbAgree = (CheckBox) findViewById(R.id.cbAgree);
        // Runs before setData in the base onCreate, so btnNext already exists when any later check
        // change restyles it.
        cbAgree.setOnCheckedChangeListener(this);
    }

    @Override
    public void setData() {
        wb = (WebView) findViewById(R.id.webView1);
        wb.getSettings().setJavaScriptEnabled(true);//设置Js脚本允许
        wb.setWebViewClient(new WebViewClient());
        wb.setBackgroundColor(0);
        wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);////设置不使用网络缓存
        wb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//设置软件渲染
        wb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);////设置UI显示优先级
        wb.loadUrl(getString(R.string.agreement_front_link));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The background swap only changes the look; the next button's action is gated on isAgreed
        // in onClick.
        isAgreed = isChecked;
        if (isChecked) {
            btnNext.setBackgroundResource(R.drawable.agreement_cancle_btn);
        } else {
            btnNext.setBackgroundResource(R.drawable.agreement_next_btn);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_next:
                // With the box unchecked the click is ignored, while cancel just finishes without
                // saving anything.
                if (isAgreed) {
                    FirstEnterShareUtil.saveFirst(this, false);
                    startActivity(TeachingActivity.class);
                    finish();
                }
                break;

            default:
                break;
        }
    }

}
