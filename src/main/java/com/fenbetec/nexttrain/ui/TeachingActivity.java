/*
 * Three-page tutorial pager in which each page is an ImageView created on demand with one tutorial
 * drawable. Page changes drive setPosition, which hides the left arrow on the first page and the
 * right arrow on the last, and highlights the matching dot. The arrow buttons step the pager by
 * one page. The close button finishes the screen and opens MainActivity only when the stored
 * first-enter flag is false.
 */
package com.fenbetec.nexttrain.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetec.nexttrain.BaseActivity;
import com.fenbetec.nexttrain.MainActivity;
import com.fenbetec.nexttrain.R;
import com.fenbetec.nexttrain.utils.sharedPreference.FirstEnterShareUtil;

public class TeachingActivity extends BaseActivity {
    private ImageView mIvClose;
    private TextView dot1;
    private TextView dot2;
    private TextView dot3;
    private ImageView mIvLeftArrow;
    private ImageView mIvRightArrow;
    private ViewPager mViewPager;
    private boolean isFirst;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sliding_teaching_view);
        isFirst = getIntent().getBooleanExtra("isFirst", false);
        mIvLeftArrow = (ImageView) findViewById(R.id.img_left);
        mIvRightArrow = (ImageView) findViewById(R.id.img_right);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        dot1 = (TextView) findViewById(R.id.tv_dot);
        dot2 = (TextView) findViewById(R.id.tv_dot2);
        dot3 = (TextView) findViewById(R.id.tv_dot3);
        mViewPager = (ViewPager) findViewById(R.id.vp_image);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                setPosition(pos);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mViewPager.setAdapter(new AppsAdapter());

        // The listener reports only later selections, so the indicators for page 0 are set here:
        // left arrow hidden, dot1 white.
        setPosition(0);

    }

    private class AppsAdapter extends PagerAdapter {

        /**
         * Removes the page view that instantiateItem added; the object is that same ImageView,
         * which is why isViewFromObject can compare by identity.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Builds a fresh ImageView for each page the pager asks for, adds it at index 0 of the
         * pager and returns the view itself as the page key; getCount keeps the position within 0
         * to 2.
         */
        @Override
        public Object instantiateItem(View container, int position) {

            try {
                ImageView iv = new ImageView(TeachingActivity.this);
                switch (position) {

                    case 0:
                        iv.setImageResource(R.drawable.tutorial_nexttrain);
                        break;
                    case 1:
                        iv.setImageResource(R.drawable.tutorial_schedule);
                        break;
                    case 2:
                        iv.setImageResource(R.drawable.tutorial_setupdate);
                        break;

                    default:
                        break;
                }
                ((ViewPager) container).addView(iv, 0);

                return iv;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Returning null keeps no adapter state; pages are rebuilt from their position alone.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public int getCount() {
            // Must match the three drawables in instantiateItem and the hard-coded last index 2 in
            // setPosition.
            return 3;
        }
    }

    /**
     * Example: position 1 shows both arrows, colors dot2 white and leaves dots 1 and 3 gray.
     */
    private void setPosition(int position) {
        mIvLeftArrow.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        mIvRightArrow.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
        dot1.setTextColor(position == 0 ? Color.WHITE
                : Color.GRAY);
        dot2.setTextColor(position == 1 ? Color.WHITE
                : Color.GRAY);
        dot3.setTextColor(position == 2 ? Color.WHITE
                : Color.GRAY);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:

                Log.d("first", "=====>"
                        + FirstEnterShareUtil.ifFirstEnter(this));
                // After the agreement flow has stored false, closing opens MainActivity; while the
                // flag is still true it only finishes this screen.
                if (!FirstEnterShareUtil.ifFirstEnter(this)) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
                break;
            case R.id.img_right:
                // ViewPager clamps an index past the last page, and the right arrow is hidden on
                // the last page anyway.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                break;
            case R.id.img_left:
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                break;

            default:
                break;
        }
    }
}
