/*
 * Common plumbing for the controllers. Each sendAsyncMessage starts a daemon thread that runs the
 * subclass's handleMessage, which fetches from the server with download or getJson and hands its
 * result to answer. answer calls the ModelChangeListener on that same background thread, so a
 * listener must move to the main thread before touching views. I/O and parse failures end as null
 * rather than as an exception.
 */
package com.fenbetec.nexttrain.controller;

import android.content.Context;
import android.util.Log;

import com.fenbetec.nexttrain.R;
import com.fenbetec.nexttrain.constant.Constant;
import com.fenbetec.nexttrain.listener.ModelChangeListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Shared by the controllers: sendAsyncMessage runs handleMessage on a background thread, which
 * answers through the ModelChangeListener. Requests go to the server named by R.string.server_url.
 */
public abstract class BaseController {

	protected Context mContext;
	/**
	 * May be null; answer then drops the values.
	 */
	protected ModelChangeListener mListener;

	public BaseController(Context context) {
		// The application context outlives any activity passed in, so the controller does not hold
		// that activity.
		mContext = context.getApplicationContext();
	}

	public void setModeChangeListener(ModelChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Every call gets its own thread, so two messages may run at once and answer in either order.
	 */
	public void sendAsyncMessage(final int what, final Object... args) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				handleMessage(what, args);
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	protected abstract void handleMessage(int what, Object... args);

	protected void answer(int what, Object... values) {
		// A local copy, so a listener cleared between the check and the call cannot cause a null
		// dereference.
		ModelChangeListener listener = mListener;
		if (listener != null) {
			listener.onModelChanged(what, values);
		}
	}

	protected String getServerUrl() {
		return mContext.getString(R.string.server_url);
	}

	/**
	 * The body of a GET on the url, or null when the server can't be reached or doesn't answer 200.
	 */
	protected byte[] download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(Constant.CONNECT_TIMEOUT);
			connection.setReadTimeout(Constant.READ_TIMEOUT);
			// getResponseCode sends the request; any status but 200 gives null without reading the
			// body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			Log.w("BaseController", "no answer from " + url + ": " + e);
			return null;
		} finally {
			// Runs on every path, including the early null return.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The JSON answer of the api path on the server, or null.
	 */
	protected JSONObject getJson(String api) {
		// The server url and the api path are joined with no separator.
		byte[] body = download(getServerUrl() + api);
		if (body == null) {
			return null;
		}
		try {
			return new JSONObject(new String(body, "UTF-8"));
		} catch (JSONException e) {
			Log.w("BaseController", "bad answer to " + api + ": " + e);
		} catch (UnsupportedEncodingException e) {
			Log.w("BaseController", e);
		}
		return null;
	}

	/**
	 * Makes a value fit a query string: "a b" becomes "a+b" and "&" becomes "%26", so a station
	 * cannot add parameters.
	 */
	protected static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
