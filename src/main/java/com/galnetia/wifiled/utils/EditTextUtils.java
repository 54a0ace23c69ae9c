package com.galnetia.wifiled.utils;

import android.widget.EditText;

/**
 * EditText工具类
 */
public class EditTextUtils {

	/** Puts the cursor after the last character. */
	public static void movePointer(EditText editText) {
		editText.setSelection(editText.getText().length());
	}
}
