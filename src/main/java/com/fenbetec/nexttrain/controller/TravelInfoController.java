/*
 * Turns the schedule service's JSON into answers for the schedule screens. Every message fetches
 * the schedule of args[0] (line) and args[1] (station) once, stores the service's alert in
 * CoreData's static fields, then answers by message code. Train lists are rebuilt as ScheduleBean
 * objects; any malformed train drops the whole list.
 */
package com.fenbetec.nexttrain.controller;

import android.content.Context;
import android.util.Log;

import com.fenbetec.nexttrain.CoreData;
import com.fenbetec.nexttrain.constant.Constant;
import com.fenbetec.nexttrain.modle.ScheduleBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Next trains of a station: sendAsyncMessage(1, line, station) answers 2 with the up trains,
 * 3 answers 4 with the down trains, each as {ArrayList<ScheduleBean> or null, Boolean ended,
 * Boolean no info}; 5 answers 6 with {the server's time of the answer as text}.
 */
public class TravelInfoController extends BaseController {

	public TravelInfoController(Context context) {
		super(context);
	}

	@Override
	protected void handleMessage(int what, Object... args) {
		JSONObject json = getJson(Constant.API_SCHEDULE + "?line=" + encode((String) args[0]) + "&sta="
				+ encode((String) args[1]));
		if (json != null) {
			// Runs before any answer, so a listener reading CoreData sees the alert of this
			// answer; with no JSON the previous alert stays.
			setAlert(json.optJSONObject("alert"));
		}
		switch (what) {
		case 1:
			answerTrains(2, json, "UP", true);
			break;
		case 3:
			answerTrains(4, json, "DOWN", false);
			break;
		case 5:
			// With no JSON, message 5 gets no answer at all; a code other than 1, 3 or 5 also gets
			// none.
			if (json != null) {
				answer(6, getUpdateTime(json.optString("curr_time")));
			}
			break;
		}
	}

	private void setAlert(JSONObject alert) {
		CoreData.infoisAlert = alert != null;
		CoreData.infoalertmsg = alert != null ? alert.optString("msg") : "";
		CoreData.infoalerturl = alert != null ? alert.optString("url") : "";
	}

	private void answerTrains(int what, JSONObject json, String direction, boolean isUp) {
		// Only status 1 with an object under "UP" or "DOWN" counts as information; anything else
		// answers {null, false, true}.
		JSONObject trains = json != null && json.optInt("status") == 1 ? json.optJSONObject(direction) : null;
		if (trains == null) {
			answer(what, null, false, true);
			return;
		}
		if (trains.optBoolean("ended")) {
			answer(what, null, true, false);
			return;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			// A missing "trains" array throws here and ends in the no-info answer; an empty array
			// answers an empty list.
			JSONArray array = trains.getJSONArray("trains");
			ArrayList<ScheduleBean> list = new ArrayList<ScheduleBean>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject train = array.getJSONObject(i);
				ScheduleBean bean = new ScheduleBean();
				bean.setSeq(train.getString("seq"));
				bean.setDest(train.getString("dest"));
				bean.setPlat(train.getString("plat"));
				// Parsed in the default time zone; a time that does not match the pattern throws
				// ParseException.
				bean.setTime(format.parse(train.getString("time")));
				bean.setTtnt(train.getString("ttnt"));
				// The only optional field: a missing "valid" gives "".
				bean.setIsValid(train.optString("valid"));
				bean.setUp(isUp);
				list.add(bean);
			}
			answer(what, list, false, false);
		} catch (JSONException e) {
			Log.w("TravelInfoController", e);
			answer(what, null, false, true);
		} catch (ParseException e) {
			Log.w("TravelInfoController", e);
			answer(what, null, false, true);
		}
	}

	/**
	 * Keeps only the clock part: text whose time part is 08:15:30 gives "08:15:30"; unparsable
	 * text, including "" when curr_time is missing, comes back unchanged.
	 */
	private String getUpdateTime(String serverTime) {
		try {
			return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.US).parse(serverTime));
		} catch (ParseException e) {
			return serverTime;
		}
	}
}
