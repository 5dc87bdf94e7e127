package com.fenbetec.nexttrain.controller;

import android.content.Context;

import com.fenbetec.nexttrain.constant.Constant;
import com.fenbetec.nexttrain.listener.ModelChangeListener;

import org.json.JSONObject;

/**
 * Asks the update service: sendAsyncMessage(7, version, listener), the version as "3_7", answers 8
 * with {String link, Integer kind}: 0 current (also when the service can't be reached), 1 the
 * update is forced, 2 it is optional.
 */
public class CheckUpgradeController extends BaseController {

	private static CheckUpgradeController sInstance;

	private CheckUpgradeController(Context context) {
		super(context);
	}

	public static synchronized CheckUpgradeController getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CheckUpgradeController(context);
		}
		sInstance.mContext = context.getApplicationContext();
		return sInstance;
	}

	@Override
	protected void handleMessage(int what, Object... args) {
		if (what != 7) {
			return;
		}
		if (args.length > 1 && args[1] instanceof ModelChangeListener) {
			mListener = (ModelChangeListener) args[1];
		}
		JSONObject json = getJson(Constant.API_UPDATE + "?version=" + encode((String) args[0]));
		String link = json != null ? json.optString("link") : "";
		int kind = json != null ? json.optInt("kind") : 0;
		answer(8, link, kind);
	}
}
