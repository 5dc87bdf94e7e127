/*
 * Template for an agreement screen: onCreate calls onCreateView and then setData, so subclasses
 * build their views before filling them and share the button, checkbox and agreed-flag fields.
 */
package com.fenbetec.nexttrain.ui;

import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;

import com.fenbetec.nexttrain.BaseActivity;

/**
 * 协议声明.
 */
public abstract class AgreementActivity extends BaseActivity {
	protected Button btnNext;
	protected CheckBox cbAgree;
	protected boolean isAgreed = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreateView();
		setData();
	}

	public abstract void onCreateView();
	public abstract void setData();
}
