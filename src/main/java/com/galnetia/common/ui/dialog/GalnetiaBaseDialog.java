package com.galnetia.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.galnetia.common.ui.activity.GalnetiaBaseActivity;

/**
 * Base of the app's dialogs: frameless, and its layout is built on the first show() by init()
 * then initLayout().
 */
public abstract class GalnetiaBaseDialog extends Dialog {
	/** The activity that may track this dialog in its list, or null. */
	private GalnetiaBaseActivity mActivity;

	public GalnetiaBaseDialog(Context context) {
		super(context);
		setup(context);
	}

	public GalnetiaBaseDialog(Context context, int theme) {
		super(context, theme);
		setup(context);
	}

	private void setup(Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (context instanceof GalnetiaBaseActivity) {
			mActivity = (GalnetiaBaseActivity) context;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		initLayout();
	}

	/**
	 * A dialog that closes itself (a button of its own, back key) leaves its activity's list. A
	 * destroyed activity is dismissing its whole list and clears it itself, so the list is not
	 * touched then.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (mActivity != null && !mActivity.mIsDestroyed) {
			mActivity.removeDiaglogsSafe(this);
		}
	}

	protected abstract void init();

	protected abstract void initLayout();
}
