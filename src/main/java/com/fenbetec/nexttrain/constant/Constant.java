/*
 * Shared settings: where ad GIFs are saved on external storage, the api paths appended to the
 * server url, and the HTTP timeouts.
 */
package com.fenbetec.nexttrain.constant;

import android.os.Environment;

public class Constant {

	/**
	 * Folder of the downloaded ad images.
	 */
	public static final String NEXT_TRAIN_DOWNLOAD_CACHE_PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/NextTrain/download";

	public static final String API_SCHEDULE = "schedule";
	public static final String API_AD = "ad";
	public static final String API_UPDATE = "update";

	/**
	 * Both timeouts are in milliseconds, as HttpURLConnection takes them.
	 */
	public static final int CONNECT_TIMEOUT = 5000;
	public static final int READ_TIMEOUT = 10000;
}
