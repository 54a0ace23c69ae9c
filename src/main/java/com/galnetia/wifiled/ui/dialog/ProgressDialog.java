/*
 * A LoadingProgressDialog under another name, adding nothing of its own.
 */
package com.galnetia.wifiled.ui.dialog;

import android.content.Context;

public class ProgressDialog extends LoadingProgressDialog {

	public ProgressDialog(Context context) {
		super(context);
	}

}
