/*
 * Supplies the rows of a wheel picker that lists lines. The names are loaded once from
 * LocalResource when the adapter is built. Each row reuses the main_line_item view that the base
 * class inflates or recycles, then gets its tv_line text and a colour chosen by row index and the
 * current app language. Under "tc" the same four colours are assigned to indexes as under other
 * languages, but in reverse order.
 */
package com.fenbetec.nexttrain.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbetec.nexttrain.R;
import com.fenbetec.nexttrain.controller.LocalResource;
import com.share.LanguageManager;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class LineWheelAdapter extends AbstractWheelTextAdapter {

    private Context mContext;
    private String[] mLineArray;
    /**
     * Held only for callers through the getter and setter; nothing in this class reads it when
     * drawing rows.
     */
    private int mCurrentLineIndex;

    public int getCurrentLineIndex() {
        return mCurrentLineIndex;
    }

    public void setCurrentLineIndex(int lineIndex) {
        this.mCurrentLineIndex = lineIndex;
    }

    public LineWheelAdapter(Context context) {
        super(context, R.layout.main_line_item, 0);

        this.mContext = context;

        // Read once, so later changes to the resource are not picked up; the array length is what
        // getItemsCount reports.
        mLineArray = LocalResource.getLineResource(mContext);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // The base class inflates or recycles the row view; here only its text and text colour are
        // replaced.
        View view = super.getItem(index, cachedView, parent);

        TextView tv = (TextView) view.findViewById(R.id.tv_line);
        setLineColor(index, tv);
        tv.setText(mLineArray[index]);

        return view;
    }

    private void setLineColor(int index, TextView tv) {
        // The language check runs on every row bind, so a language change takes effect on the next
        // redraw without rebuilding the adapter. Rows past index 3 keep whatever text colour the
        // view already has.
        if (LanguageManager.getLanguageShort(mContext).equals("tc")) {
            switch (index) {
                case 0:
                    tv.setTextColor(Color.rgb(163, 51, 142));
                    break;
                case 1:
                    tv.setTextColor(Color.rgb(233, 154, 45));
                    break;
                case 2:
                    tv.setTextColor(mContext.getResources().getColor(R.color.violet_tkl));
                    break;
                case 3:
                    tv.setTextColor(Color.rgb(0, 128, 137));
                    break;
                default:

                    break;

            }
        } else {
            switch (index) {
                case 0:
                    tv.setTextColor(Color.rgb(0, 128, 137));
                    break;
                case 1:
                    tv.setTextColor(mContext.getResources().getColor(R.color.violet_tkl));
                    break;
                case 2:
                    tv.setTextColor(Color.rgb(233, 154, 45));
                    break;
                case 3:
                    tv.setTextColor(Color.rgb(163, 51, 142));
                    break;
                default:

                    break;

            }
        }
    }

    @Override
    protected CharSequence getItemText(int index) {

        // This reads the same array as getItem, so the text the base class asks for matches what
        // each row displays.
        return mLineArray[index];
    }

    @Override
    public int getItemsCount() {

        return mLineArray.length;
    }
}
