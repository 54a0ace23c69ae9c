/*
 * Gives subclasses one shared progress dialog. It is created on first use and shown or dismissed
 * through the base class's safe helpers.
 */
package com.galnetia.wifiled.ui.activity;

import com.galnetia.common.ui.activity.GalnetiaBaseActivity;
import com.galnetia.wifiled.ui.dialog.ProgressDialog;

public abstract class DialogBaseActivity extends GalnetiaBaseActivity {

    private ProgressDialog mProgressDilag;

    public void showProgressDialog(String msg) {
        if (mProgressDilag == null) {
            mProgressDilag = new ProgressDialog(this);
            mProgressDilag.setMsg(msg);
        }
        // The message is replaced only while the dialog is hidden; a call while it is showing
        // keeps the current text and does not show it again.
        if (!mProgressDilag.isShowing()) {
            mProgressDilag.setMsg(msg);
            showDialogSafe(mProgressDilag);
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDilag != null) {
            dismissDialogSafe(mProgressDilag);
        }
    }

}
