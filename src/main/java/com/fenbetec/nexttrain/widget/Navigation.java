/*
 * A bottom menu bar of four CustomButtons (line, map, bookmark, contact) that keeps one button
 * highlighted and reports clicks. A click resets every button to its off image and checks the
 * tapped one. It then records the button's name in the shared static CoreData.CurrentClickedTag,
 * notifies the callback with its type code (1, 2, 4 or 8), and makes only the current button
 * unclickable. setNavigationClick highlights a button from code without calling the callback or
 * changing the tag. Listeners are registered only by initButtonStyle, which setNavigationClick
 * also calls, so one of them must run before taps reach onClick.
 */
package com.fenbetec.nexttrain.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.fenbetec.nexttrain.CoreData;
import com.fenbetec.nexttrain.R;

public class Navigation extends LinearLayout implements View.OnClickListener {

    private CustomButton mIvLine;
    private CustomButton mIvMap;
    private CustomButton mIvBookmark;
    private CustomButton mIvContact;
    private Context mContext;
    private NavigationCallbackInterface mCallback;

    public interface NavigationCallbackInterface{
        public void onNavigationClick(int type);
    }

    public void setCallback(NavigationCallbackInterface callback){
        mCallback = callback;
    }

    public Navigation(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    /**
     * Child views exist only once inflation finishes, so the buttons are looked up here rather
     * than in the constructor.
     */
    @Override
    protected void onFinishInflate() {
        initView();
    }

    private void initView(){
            mIvLine = (CustomButton) findViewById(R.id.cb_line);
            mIvMap = (CustomButton) findViewById(R.id.cb_map);
            mIvBookmark = (CustomButton) findViewById(R.id.cb_bookmark);
            mIvContact = (CustomButton) findViewById(R.id.cb_contact);
    }

    public void initButtonStyle(){
        if (mIvLine!= null)mIvLine.setImage(R.drawable.menu_line_btn_off);
        if (mIvMap!= null)mIvMap.setImage(R.drawable.menu_map_btn_off);
        if (mIvBookmark!= null)mIvBookmark.setImage(R.drawable.menu_bookmak_btn_off);
        if (mIvContact!= null)mIvContact.setImage(R.drawable.menu_contact_btn_off);

        setBtnListener();
    }

    /**
     * Registers this view on every direct child, not just the four buttons, so a child without a
     * known id reaches onClick with type -1.
     */
    private void setBtnListener(){
        int childNum = getChildCount();
        for(int i=0; i<childNum; i++){
            View v = getChildAt(i);
            if(v != null)v.setOnClickListener(this);
        }
    }

    /**
     * Disables clicks on the button named by CoreData.CurrentClickedTag and enables the others; an
     * empty or null tag leaves clickability unchanged, and an unknown name enables all four.
     */
    private void checkBtnClickable(){
    	Log.i("", "initButtonStyle:"+(!TextUtils.isEmpty(CoreData.CurrentClickedTag)));
    	if(!TextUtils.isEmpty(CoreData.CurrentClickedTag)){
    		Log.i("", "initButtonStyle1:"+CoreData.CurrentClickedTag);
    		if(CoreData.CurrentClickedTag.equals("line")){
    			mIvLine.setClickable(false);
        		mIvMap.setClickable(true);
        		mIvBookmark.setClickable(true);
        		mIvContact.setClickable(true);
    		}else if(CoreData.CurrentClickedTag.equals("map")){
    			mIvLine.setClickable(true);
        		mIvMap.setClickable(false);
        		mIvBookmark.setClickable(true);
        		mIvContact.setClickable(true);
    		}else if(CoreData.CurrentClickedTag.equals("bookmark")){
    			mIvLine.setClickable(true);
        		mIvMap.setClickable(true);
        		mIvBookmark.setClickable(false);
        		mIvContact.setClickable(true);
    		}else if(CoreData.CurrentClickedTag.equals("contact")){
    			mIvLine.setClickable(true);
        		mIvMap.setClickable(true);
        		mIvBookmark.setClickable(true);
        		mIvContact.setClickable(false);
    		}else{
    			mIvLine.setClickable(true);
        		mIvMap.setClickable(true);
        		mIvBookmark.setClickable(true);
        		mIvContact.setClickable(true);
    		}
    	}
    }

    @Override
    public void onClick(View v) {
        int type = -1;
        // Resetting all four to off first means only the button checked below stays highlighted.
        initButtonStyle();

        Log.i("", "onClick:"+v.getId());

        switch (v.getId()){
            case R.id.cb_line:
                type = 1;
                mIvLine.setChecked(type);
                CoreData.CurrentClickedTag = "line";
                break;
            case R.id.cb_map:
                type = 2;
                mIvMap.setChecked(type);
                CoreData.CurrentClickedTag = "map";
                break;
            case R.id.cb_bookmark:
                type = 4;
                mIvBookmark.setChecked(type);
                CoreData.CurrentClickedTag = "bookmark";
                break;
            case R.id.cb_contact:
                type = 8;
                mIvContact.setChecked(type);
                CoreData.CurrentClickedTag = "contact";
                break;
        }

        if(mCallback != null)mCallback.onNavigationClick(type);
        
        // Runs after the tag was updated above, so the button just tapped becomes unclickable.
        checkBtnClickable();
    }

    public void setNavigationClick(int type){
    	Log.i("", "onClicksetNavigationClick:"+type);
        initButtonStyle();
        // Uses the tag from the last real click, so clickability can differ from the button
        // highlighted below; for example, a tag of map with type 1 highlights line while map stays
        // unclickable.
        checkBtnClickable();
        switch (type){
            case 1:
                mIvLine.setChecked(type);
                break;
            case 2:
                mIvMap.setChecked(type);
                break;
            case 4:
                mIvBookmark.setChecked(type);
                break;
            case 8:
                mIvContact.setChecked(type);
                break;
        }
    }
    
    /**
     * Highlights the line button without resetting the others or changing the tag.
     */
    public void defaultButtonCheck(){
    	if(mIvLine!=null)mIvLine.setChecked(1);
    }
}
