/*
 * Hides the soft keyboard and checks phone numbers and passwords.
 */
package com.cyvolio.crystalandroid.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtil {

	public static void hiddenInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** 11位手机号，以1开头 */
	public static boolean isPhoneNumber(String phone) {
		// matches needs the whole string to fit, so exactly 11 digits starting with 1 pass, and a
		// null argument throws.
		return phone.matches("1\\d{10}");
	}

	/** 6-16位可见字符 */
	public static boolean isSuitablePassword(String password) {
		// Characters from 0x21 to 0x7E are printable ASCII without the space, so "abc de1" fails.
		return password.matches("[\\x21-\\x7E]{6,16}");
	}
}
