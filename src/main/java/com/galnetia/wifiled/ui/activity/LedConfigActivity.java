/*
 * Shows one LED device's settings and lets the user switch into an edit view, apply changes or
 * reset the device to factory settings. The LedInfo passed in the intent under "LedInfo" is handed
 * to a read-only fragment and an edit fragment, which share one container and are swapped by show
 * and hide. When the device uses encryption, SSID or password changes and factory resets first go
 * through a password dialog and a CheckPasswordTask. The task reports back to
 * onCheckPasswordFinish, where isRemoveLed decides which action runs.
 */
package com.galnetia.wifiled.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.galnetia.common.utils.StringUtils;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.task.CheckPasswordTask;
import com.galnetia.wifiled.task.CheckPasswordTask.CheckPasswordListener;
import com.galnetia.wifiled.ui.dialog.ConfirmDialog;
import com.galnetia.wifiled.ui.dialog.LedPasswordDialog;
import com.galnetia.wifiled.ui.dialog.LoadingProgressDialog;
import com.galnetia.wifiled.ui.fragment.LedConfigBaseFragment;
import com.galnetia.wifiled.ui.fragment.LedConfigEditFragment;
import com.galnetia.wifiled.ui.fragment.LedConfigNomalFragment;

public class LedConfigActivity extends DialogBaseActivity implements
		OnClickListener, CheckPasswordListener {
	/**
	 * Read from the intent in init, then passed to both fragments and to each password task;
	 * hasPassword reads it, so it must not be null once the layout is built.
	 */
	private LedInfo mInfo = null;

	private Button mBtnBack, mBtnEdt;

	private LedConfigBaseFragment mNomalFragment;
	private LedConfigEditFragment mEditFragment;

	private boolean mIsEdit, mRestart, mIsCheckedPwd;

	private ConfirmDialog mConfirmDialog;

	private LoadingProgressDialog mLoadingProgressDialog;

	/**
	 * Set by callRemoveCheckPwd and cleared when the password dialog is cancelled, so a later
	 * successful check applies normal settings instead of a factory reset.
	 */
	private boolean isRemoveLed=false;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void init() {
		mInfo = (LedInfo) getIntent().getSerializableExtra("LedInfo");
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_config);

		mBtnEdt = (Button) findViewById(R.id.btn_edt);
		mBtnEdt.setOnClickListener(this);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);

		mNomalFragment = new LedConfigNomalFragment();
		mEditFragment = new LedConfigEditFragment();
		mEditFragment.setConfigActivity(this);
		initFragment();
		showNomalFragment();

		refreshViewSafe();
	}

	/**
	 * Both fragments are added to the same container once, so later switching only changes
	 * visibility and the edit fragment keeps what the user typed.
	 */
	private void initFragment() {
		mNomalFragment.setLedInfo(mInfo);
		mEditFragment.setLedInfo(mInfo);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.add(R.id.fragment_empty, mNomalFragment);
		ft.add(R.id.fragment_empty, mEditFragment);
		ft.commit();
	}

	private void showNomalFragment() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.show(mNomalFragment);
		ft.hide(mEditFragment);
		ft.commit();
	}

	private void showEditFragment() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.show(mEditFragment);
		ft.hide(mNomalFragment);
		ft.commit();
	}

	@Override
	protected void loadData() {
	}

	public void setEdit(boolean isEdit) {
		this.mIsEdit = isEdit;
		refreshViewSafe();
	}

	/**
	 * Both the button image and the visible fragment follow mIsEdit; setEdit changes the flag and
	 * then refreshes through refreshViewSafe.
	 */
	@Override
	protected void refreshView() {
		mBtnEdt.setBackgroundResource(mIsEdit ? R.drawable.bt_complete_selector
				: R.drawable.bt_edit_selector);
		if (mIsEdit) {
			showEditFragment();
		} else {
			showNomalFragment();
		}
	}

	/**
	 * With the flag set, onBackClick skips the unsaved-changes prompt and finishes at once.
	 */
	public void setRestart(boolean isRestart) {
		this.mRestart = isRestart;
		onBackClick();
	}

	/**
	 * Null, "NONE" in any letter case, or the edit fragment's first spinner entry all count as an
	 * open network, so for example "none" returns false.
	 */
	private boolean hasPassword() {
		String encrption = mInfo.getEncryptionType();
		return encrption != null && !encrption.equalsIgnoreCase("NONE")
				&& !encrption.equalsIgnoreCase(LedConfigEditFragment.mSpinitem[0]);
	}

	private void showDialogToPassword() {
		LedPasswordDialog dialog = new LedPasswordDialog(this);
		dialog.setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog passes the typed password in the clicked view's tag; an empty value
				// shows a toast and leaves the dialog open.
				String pwd = (String) v.getTag();
				if (StringUtils.isEmpty(pwd)) {
					UIUtils.showToastSafe(getString(R.string.toast_pwd_empty),
							Toast.LENGTH_SHORT);
				} else {
					dismissDialogSafe(dialog);
					checkPassword(pwd);
				}
			}
		});
		dialog.setCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialogSafe(dialog);
				if(isRemoveLed){
					isRemoveLed=false;
				}
			}
		});
		showDialogSafe(dialog);
	}

	/**
	 * The dialog is built once and reused. OK continues through onEditClick, which applies the
	 * changes or asks for the password, while Cancel discards the changes by finishing.
	 */
	private void initConfirmDialog() {
		if (null == mConfirmDialog) {
			mConfirmDialog = new ConfirmDialog(this);
			mConfirmDialog.setTitle(getString(R.string.cancelhint_title));
			mConfirmDialog.setOKTitle(getString(R.string.common_ok));
			mConfirmDialog.setContent(getString(R.string.update_datahint));
			mConfirmDialog.setOkListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mConfirmDialog.dismiss();
					onEditClick();
				}
			});
			mConfirmDialog.setCancelListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mConfirmDialog.dismiss();
					finish();
				}
			});
		}
	}

	/**
	 * The progress dialog shown here stays up until onCheckPasswordFinish dismisses it.
	 */
	private void checkPassword(String pwd) {
		CheckPasswordTask task = new CheckPasswordTask();
		task.setLedInfo(mInfo);
		task.setPassword(pwd);
		task.setListener(this);
		task.execute();

		if (null == mLoadingProgressDialog) {
			mLoadingProgressDialog = new LoadingProgressDialog(this);
			mLoadingProgressDialog.setMsg(this
					.getString(R.string.check_pwd2));
		}
		mLoadingProgressDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackClick();

			break;
		case R.id.btn_edt:
			onEditClick();
			break;
		}
	}

	/**
	 * Only an edit session with changed name, brightness, SSID or password asks for confirmation;
	 * any other case closes the screen.
	 */
	private void onBackClick() {
		if (mIsEdit && !mRestart) {
			if(mEditFragment.checkChangeNameOrBrightness()||mEditFragment.checkChangeSsidOrPwd()){
				initConfirmDialog();
				mConfirmDialog.show();
			}else{
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * The first click enters edit mode. The next click asks for the password only if SSID or
	 * password changed, the device is encrypted and checkEmpty passes; otherwise it leaves edit
	 * mode and applies directly.
	 */
	private void onEditClick() {
		if (!mIsEdit) {
			setEdit(true);
		} else {
			if (mEditFragment.checkChangeSsidOrPwd() && hasPassword()) {
				if (mEditFragment.checkEmpty()) {
					this.showDialogToPassword();
				}
			} else {
				this.mIsEdit = false;
				mEditFragment.applySetting();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes through the same confirmation flow and is consumed; other
		// keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackClick();
			return true;
		}

		return false;
	}

	@Override
	public void onCheckPasswordFinish(boolean succed) {
		if (mLoadingProgressDialog != null
				&& mLoadingProgressDialog.isShowing()) {
			mLoadingProgressDialog.dismiss();
		}

		// A failed check shows a toast and reopens the dialog, so the user retries until the check
		// succeeds or they cancel.
		if (succed) {
			this.mIsEdit = false;
			if(isRemoveLed){
				mEditFragment.applyFactorySetting();
			}else{
				mEditFragment.applySetting();	
			}
		} else {
			UIUtils.showToastSafe(R.string.password_failed,
					Toast.LENGTH_SHORT);
			showDialogToPassword();
		}
	}
	/**
	 * Requests a factory reset: an encrypted device first needs a successful password check, while
	 * an open one is reset at once.
	 */
	public void callRemoveCheckPwd(){
		isRemoveLed= true;
		if(hasPassword()){
			showDialogToPassword();
		}else{
			mEditFragment.applyFactorySetting();
		}
	}
}
