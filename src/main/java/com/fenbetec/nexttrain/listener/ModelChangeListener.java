package com.fenbetec.nexttrain.listener;

/**
 * Answers of the controllers. type is the answer code and obj its values; it may be called from
 * a background thread.
 */
public interface ModelChangeListener {

	void onModelChanged(int type, Object... obj);
}
