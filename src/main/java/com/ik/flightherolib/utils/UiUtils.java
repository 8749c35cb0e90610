/*
 * Shows or hides the soft keyboard for an EditText through its context's InputMethodManager, doing
 * nothing for null.
 */
package com.ik.flightherolib.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class UiUtils {

	/**
	 * SHOW_IMPLICIT marks the request as not made by the user, so the system may decline it.
	 */
	public static void showSoftInput(EditText editText) {
		if (editText != null)
			((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * Hides by the view's window token with no flags.
	 */
	public static void hideSoftInput(EditText editText) {
		if (editText != null)
			((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
