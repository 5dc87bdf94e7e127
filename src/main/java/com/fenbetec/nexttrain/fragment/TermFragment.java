/*
 * Shows the terms of use in a WebView and leaves its host activity when a bottom-bar tab is
 * tapped. When online it loads a remote page chosen by language, one for "tc" and another for
 * every other language; offline it loads the link from a string resource. onNavigationClick turns
 * the tapped tab's bit into a result code and CoreData.clickedTag, then finishes the activity so
 * its caller can act on the result.
 */
package com.fenbetec.nexttrain.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.fenbetec.nexttrain.BaseFragmentActivity;
import com.fenbetec.nexttrain.CoreData;
import com.fenbetec.nexttrain.R;
import com.fenbetec.nexttrain.widget.Navigation;
import com.share.LanguageManager;

public class TermFragment extends BaseFragment implements Navigation.NavigationCallbackInterface {

    private View mView;
    WebView wb;
    private ImageView mIvMotherCalled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_term_use, container, false);

        init();
        // The back button lives in the activity's layout, not this fragment's view, so it is
        // looked up through getActivity().
        mIvMotherCalled = (ImageView) getActivity()
				.findViewById(R.id.mother_call_back_btn);
		mIvMotherCalled.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
				// After finishing, the whole task is also sent to the background rather than
				// returning to an earlier screen.
				getActivity().moveTaskToBack(true);
				
			}
		});
		// The back button shows only when BaseFragmentActivity.isMotherCall is set.
		mIvMotherCalled.setVisibility(BaseFragmentActivity.isMotherCall ? View.VISIBLE : View.INVISIBLE);
        return mView;
    }

    private void init() {

        wb = (WebView) mView.findViewById(R.id.webView1);
        wb.getSettings().setJavaScriptEnabled(true);
        wb.setWebViewClient(new WebViewClient());
        wb.setBackgroundColor(0x00000000);
        wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        if (isOnline()) {
            if (LanguageManager.getLanguageShort(getActivity()).equals("tc"))
                wb.loadUrl("https://terms.example/nt/terms_tc.html");
            else
                wb.loadUrl("https://terms.example/nt/terms_en.html");
        } else {
            wb.loadUrl(getString(R.string.agreement_front_link));
        }

        Navigation nav = (Navigation) mView.findViewById(R.id.include_navigation_bar);
        nav.initButtonStyle();
        nav.setCallback(this);
    }

    @Override
    public void onNavigationClick(int id) {
        Log.v("", "robin SettingActivity onNavigationClick");
        int resultCode = 0;

        // The first set bit in the order 1, 2, 4, 8 decides. Example: id 6 has bits 2 and 4, so it
        // gives 12 and "map". An id with none of these bits leaves the code 0 and clickedTag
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
        Log.v("", "robin resultCode fragmenttag" + resultCode);

        // The result code must be set before finish so the caller receives it.
        getActivity().setResult(resultCode);
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A null active network counts as offline, so the string-resource link is loaded instead.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

}
