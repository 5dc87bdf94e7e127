package com.fenbetec.nexttrain.controller;

import android.content.Context;
import android.util.Log;

import com.fenbetec.nexttrain.constant.Constant;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * The ad of the schedule screens: sendAsyncMessage(10) asks the ad service, saves the ad's GIF in
 * Constant.NEXT_TRAIN_DOWNLOAD_CACHE_PATH and answers 11 with {HashMap: 1 the ad's link, 2 the
 * GIF's file name}, or with {null} when there is no ad.
 */
public class AdController extends BaseController {

	public AdController(Context context) {
		super(context);
	}

	@Override
	protected void handleMessage(int what, Object... args) {
		if (what == 10) {
			answer(11, loadAd());
		}
	}

	private HashMap<Integer, String> loadAd() {
		JSONObject json = getJson(Constant.API_AD);
		if (json == null || json.optInt("status") != 1) {
			return null;
		}
		String image = json.optString("image");
		byte[] gif = download(getServerUrl() + image);
		if (gif == null) {
			return null;
		}
		String fileName = image.substring(image.lastIndexOf('/') + 1);
		File dir = new File(Constant.NEXT_TRAIN_DOWNLOAD_CACHE_PATH);
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			out.write(gif);
			out.close();
		} catch (IOException e) {
			Log.w("AdController", e);
			return null;
		}
		HashMap<Integer, String> ad = new HashMap<Integer, String>();
		ad.put(1, json.optString("link"));
		ad.put(2, fileName);
		return ad;
	}
}
