/*
 * Shows a splash image and, 2000 ms later, opens either the agreement screen or MainActivity.
 * onCreate sets the layout, starts an AsyncTask that decodes the launcher drawable off the main
 * thread, and posts a delayed runnable on the activity's Handler. The runnable first records
 * whether the launching intent carried a URI with a host, then picks the next screen from the
 * stored first-enter flag and finishes the splash. onDestroy clears the Handler so the jump does
 * not fire once the splash is gone.
 */
package com.fenbetec.nexttrain.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.fenbetec.nexttrain.BaseActivity;
import com.fenbetec.nexttrain.CoreData;
import com.fenbetec.nexttrain.MainActivity;
import com.fenbetec.nexttrain.R;
import com.fenbetec.nexttrain.ui.impl.AgreementImpl;
import com.fenbetec.nexttrain.utils.DescodeBitmapUtil;
import com.fenbetec.nexttrain.utils.sharedPreference.FirstEnterShareUtil;
import com.share.LanguageManager;

import java.lang.ref.WeakReference;

public class LauncherActivity extends BaseActivity {
	private ImageView mLauncherIv;
	private Handler handler = new Handler();

	public static Boolean isFirstlaunch = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_launcher);
		mLauncherIv = (ImageView) findViewById(R.id.iv_launcher);
		init();

		CoreData.isInitFromSplash = true;
		CoreData.coreLang = LanguageManager.getLanguageShort(this);
	}

	private void init() {
		setBitmap();
		initSharedPreferences();
		// Posted to this thread's looper. After 2000 ms it leaves the splash screen, whether or
		// not the image has finished loading, unless the splash is destroyed first.
		handler.postDelayed(new MyPostRunnable(), 2000);
	}

	public void loadBitmap(int resId, ImageView imageView) {
		new BitmapWorkerTask(imageView).execute(resId);
	}

	/**
	 * The view is held only weakly, so a pending decode does not keep a finished splash screen's
	 * ImageView alive; the bitmap is applied only if the view still exists and decoding returned
	 * non-null.
	 */
	private class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private int data = 0;

		public BitmapWorkerTask(ImageView imageView) {
			// Use a WeakReference to ensure the ImageView can be garbage
			// collected
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		// Decode image in background.
		@Override
		protected Bitmap doInBackground(Integer... params) {
			data = params[0];
			// Decodes the resource sampled toward a 640x960 target, which keeps the splash
			// bitmap's memory bounded.
			return DescodeBitmapUtil.decodeSampledBitmapFromResource(
					getResources(), data, 640, 960);
		}

		// Once complete, see if ImageView is still around and set bitmap.
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	private void setBitmap() {
		loadBitmap(R.drawable.launcher, mLauncherIv);
	}

	private void initSharedPreferences() {
	}

	private class MyPostRunnable implements Runnable {
		@Override
		public void run() {
			Uri uriData = getIntent().getData();
			// True only when the launch intent has a URI with a non-null host; a plain launcher
			// start leaves it false.
			isMotherCall = (uriData != null) && (uriData.getHost() != null);
			// 首次进入显示协议页, 否则进入主页
			startActivity(FirstEnterShareUtil.ifFirstEnter(LauncherActivity.this),
					AgreementImpl.class, MainActivity.class);
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending callback and message on this Handler, including the
		// delayed MyPostRunnable.
		handler.removeCallbacksAndMessages(null);
	}
}
