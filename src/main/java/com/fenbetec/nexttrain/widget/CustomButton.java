/*
 * A LinearLayout that inflates a single image view and swaps its drawable to show a menu button as
 * on or off. setImage sets any drawable, while setChecked maps the type codes 1, 2, 4 and 8 to the
 * matching on drawable.
 */
package com.fenbetec.nexttrain.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenbetec.nexttrain.R;

public class CustomButton extends LinearLayout{
    private Context mContext;
    private ImageView mImage;

    /**
     * This constructor skips initView, so mImage stays null and both setters do nothing.
     */
    public CustomButton(Context context) {
        super(context);
        mContext = context;
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }
    @SuppressLint("NewApi")
	private void initView(){
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attach set, the inflated content is added to this layout, so the image is found
        // under it.
        View view = inflater.inflate(R.layout.custom_button,this,true);
        mImage = (ImageView)view.findViewById(R.id.iv_custom_button);
    }

    public void setImage(int ImageId){
        if(mImage != null){
            mImage.setImageResource(ImageId);
        }
    }

    /**
     * The codes match the type values Navigation uses for line, map, bookmark and contact.
     */
    public void setChecked(int type){
        int imageId = -1;
        switch(type){
            case 1:
                imageId = R.drawable.menu_line_btn_on;
                break;
            case 2:
                imageId = R.drawable.menu_map_btn_on;
                break;
            case 4:
                imageId = R.drawable.menu_bookmak_btn_on;
                break;
            case 8:
                imageId = R.drawable.menu_contact_btn_on;
                break;
        }
        if(mImage != null){
            mImage.setImageResource(imageId);
        }
    }
}
