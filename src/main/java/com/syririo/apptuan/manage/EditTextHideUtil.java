/*
 * Hides the soft keyboard for the window that holds a given EditText, using the system input
 * method service.
 */
package com.syririo.apptuan.manage;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * editText 隐藏键盘的方法
 *
 */
public class EditTextHideUtil {

	public static void editTextHide(Context mContext,EditText mEditText) {
		// A null EditText is ignored, so the service is not looked up.
		if (mEditText != null) {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
	}
	
}
