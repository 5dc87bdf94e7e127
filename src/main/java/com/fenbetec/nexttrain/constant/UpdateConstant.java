/*
 * Fixed English texts of the dialog that offers or forces an app update.
 */
package com.fenbetec.nexttrain.constant;

/**
 * Texts of the update dialogs.
 */
public class UpdateConstant {

	public static final String update_msg = "A new version of Next Train is available. Please update.";
	public static final String confirm_msg = "Update";
	public static final String cancel_msg = "Cancel";
}
