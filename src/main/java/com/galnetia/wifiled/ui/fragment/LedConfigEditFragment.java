/*
 * Lets the user edit the settings of one LED device held in the inherited mInfo: brightness
 * saving, SSID, name, and Wi-Fi security with a password. It also handles removal, factory reset,
 * and a firmware query-and-upgrade flow. The form is inflated once and kept in a scroll view. On
 * its first run with a root view, refresh() fills the fixed fields and takes the "init" baselines;
 * on every run it shows or hides the password area from the security switch and mIsChangePassword.
 * applySetting() runs checkEmpty() and then checkChanged(), which copies only the differing values
 * into a SettingTask. Each device task reports back through the listener methods implemented here,
 * which call setActivityEdit(false) on success and, after a reset, an upgrade or a restarting
 * setting, setActivityRestart(true).
 */
package com.galnetia.wifiled.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetia.common.manager.ThreadManager;
import com.galnetia.common.utils.StringUtils;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.common.utils.ViewUtils;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.LedManager;
import com.galnetia.wifiled.manager.GalnetiaBuildConfig;
import com.galnetia.wifiled.manager.SpManager;
import com.galnetia.wifiled.task.ResetFactoryTask;
import com.galnetia.wifiled.task.ResetFactoryTask.ResetFactoryListener;
import com.galnetia.wifiled.task.SettingTask;
import com.galnetia.wifiled.task.SettingTask.SettingListener;
import com.galnetia.wifiled.task.UpdateLedTask;
import com.galnetia.wifiled.task.UpdateLedTask.UpdateLedListener;
import com.galnetia.wifiled.ui.activity.LedConfigActivity;
import com.galnetia.wifiled.ui.dialog.ConfirmDialog;
import com.galnetia.wifiled.ui.dialog.FileChooserDialog;
import com.galnetia.wifiled.ui.dialog.FileChooserDialog.FileChooserListener;
import com.galnetia.wifiled.ui.dialog.FileChooserDialog.FileInfo;
import com.galnetia.wifiled.ui.dialog.LedRemoveDialog;
import com.galnetia.wifiled.ui.dialog.SaveBrightnessDialog;
import com.galnetia.wifiled.ui.widget.WiperSwitch;
import com.galnetia.wifiled.ui.widget.WiperSwitch.OnChangedListener;
import com.galnetia.wifiled.ui.widget.WrapperScrollView;

public class LedConfigEditFragment extends LedConfigBaseFragment implements ResetFactoryListener, UpdateLedListener, SettingListener, OnClickListener,
        FileChooserListener {

    private TextView mTvMac;
    private TextView mTvIp;
    private WiperSwitch mWsSave;
    private LinearLayout mPwdLayout;
    private WiperSwitch mSlipBtn;
    private LinearLayout mLlShow;
    private EditText mEtSsid;
    private EditText mEtPwdNew;
    private Button mBtChanged;
    private Button mBtnRemove;
    private View mRootView;
    private CheckBox mCbShow;

    /**
     * Filled only by checkEmpty(), trimmed from the new-password field, and handed to the task by
     * checkChanged(); it stays null until a non-empty password passes checkEmpty().
     */
    private String mPwd;
    /**
     * Security state as read from mInfo by initPassword(); the switch can differ while the user
     * edits, and checkEmpty() and checkChanged() compare the two.
     */
    private boolean mIsSecurityON;
    /**
     * True while the new-password field is open through the change button; checkEmpty() then
     * requires a password and checkChanged() always sends the security settings.
     */
    private boolean mIsChangePassword;
    private Animation mShake;
    private Button mBtnQuery;
    private Button mBtnUpdate;
    private TextView mTvQuery;
    private TextView mEncryption;
    private TextView mShowPwdHint;
    private WrapperScrollView mWrapper;
    private TextView mTvPwdHint;
    /**
     * Lets only the first refresh() with a root view fill the fixed texts and take the baselines,
     * so later refreshes do not overwrite what the user typed.
     */
    private boolean mIsInit = true;
    private LedConfigActivity mConfigActivity;
    /**
     * Baselines from the first fill (initSecurity is set by initPassword()), against which
     * checkChangeNameOrBrightness() and checkChangeSsidOrPwd() detect unsaved edits.
     */
    private boolean initSecurity;
    private boolean initBrightness;
    private String initSsid;
    private String initName;
    private SpManager mSpManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mSpManager = SpManager.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One shake animation shared by every field that rejects input.
        mShake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
    }

    @Override
    public void onResume() {
        super.onResume();

        refresh();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The wrapper and form are built only once per fragment instance, so typed text and switch
        // states survive when the view is recreated.
        if (mWrapper == null) {
            mRootView = inflater.inflate(R.layout.fragment_config_edit, container, false);
            initLayout();
            mWrapper = new WrapperScrollView(getActivity());
            mWrapper.setFillViewport(true);
            mWrapper.addView(mRootView);
            mWrapper.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        // The cached wrapper may still hang in an earlier container, and Android refuses to add a
        // view that already has a parent.
        ViewUtils.removeSelfFromParent(mWrapper);
        refresh();
        return mWrapper;
    }

    public void initLayout() {
        mTvMac = (TextView) mRootView.findViewById(R.id.tv_mac);
        mTvIp = (TextView) mRootView.findViewById(R.id.tv_ip);
        mWsSave = (WiperSwitch) mRootView.findViewById(R.id.ws_save);
        // Turning the switch on opens the save-brightness dialog only when SpManager's
        // show-brightness setting is on; turning it off does nothing here.
        mWsSave.setOnChangedListener(new OnChangedListener() {
            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
                if (SpManager.getInstance().isShowBrightness() && mWsSave.isChecked()) {
                    showSaveBrightnessDialog();
                }
            }
        });
        mTvPwdHint = (TextView) mRootView.findViewById(R.id.tv_pwdhint);
        mPwdLayout = (LinearLayout) mRootView.findViewById(R.id.ll_pwd);
        mSlipBtn = (WiperSwitch) mRootView.findViewById(R.id.ws_encryption);
        mLlShow = (LinearLayout) mRootView.findViewById(R.id.ll_show);
        mEtSsid = (EditText) mRootView.findViewById(R.id.et_ssid);
        mEtPwdNew = (EditText) mRootView.findViewById(R.id.et_new_pwd);
        mBtChanged = (Button) mRootView.findViewById(R.id.bt_pwd);
        mEncryption = (TextView) mRootView.findViewById(R.id.tv_save);
        mShowPwdHint = (TextView) mRootView.findViewById(R.id.tv_show);

        mEtSsid.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String string = temp.toString();
                // The limit counts bytes in the platform charset (UTF-8 on Android), not
                // characters, so a three-byte character counts three. Deleting inside
                // afterTextChanged fires this watcher again, so an overlong paste is trimmed one
                // character per pass until it fits.
                if (string.getBytes().length > LedInfo.MAX_LED_SSID_LENGTH) {
                    mEtSsid.startAnimation(mShake);
                    UIUtils.showToastSafe(R.string.set_ssid_too_long, Toast.LENGTH_LONG);
                    s.delete(temp.length() - 1, temp.length());
                }

            }
        });
        mEtPwdNew.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counted in characters, and everything past MAX_LED_PWD_LENGTH is cut in one
                // delete; a paste three characters over the limit loses those three at once.
                if (temp.length() > LedInfo.MAX_LED_PWD_LENGTH) {
                    mEtPwdNew.startAnimation(mShake);
                    UIUtils.showToastSafe(R.string.ed_max, Toast.LENGTH_LONG);
                    s.delete(LedInfo.MAX_LED_PWD_LENGTH, temp.length());
                }

            }
        });
        mEtPwdNew.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A short password only triggers a warning when focus leaves; the text is kept,
                // and checkEmpty() only checks that it is non-empty.
                if (!hasFocus) {
                    if (mEtPwdNew.getText().toString().length() < LedInfo.Min_LED_PWD_LENGTH) {
                        mEtPwdNew.startAnimation(mShake);
                        UIUtils.showToastSafe(R.string.format_pwd, Toast.LENGTH_LONG);
                    }
                }
            }
        });
        mBtChanged.setOnClickListener(this);
        mBtnRemove = (Button) mRootView.findViewById(R.id.btn_remove);
        mBtnRemove.setOnClickListener(this);
        mCbShow = (CheckBox) mRootView.findViewById(R.id.cb_show);

        // Runs before the security switch gets its listener below, so its setChecked() cannot
        // reach that listener's refresh().
        initPassword();
        mCbShow.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mEtPwdNew.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEtPwdNew.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the display mode changes.
                movePointer();
            }

            private void movePointer() {
                mEtPwdNew.setSelection(mEtPwdNew.length());
                mEtPwdNew.postInvalidate();
            }
        });
        mSlipBtn.setOnChangedListener(new OnChangedListener() {
            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
                // Flipping security only redraws the password area, because mIsInit is already
                // false and the typed fields are left alone.
                refresh();
            }
        });
        mBtnQuery = (Button) mRootView.findViewById(R.id.btn_apply_query);
        mBtnQuery.setOnClickListener(this);
        mBtnUpdate = (Button) mRootView.findViewById(R.id.btn_apply_update);
        mBtnUpdate.setOnClickListener(this);
        mBtnUpdate.setVisibility(View.GONE);
        mTvQuery = (TextView) mRootView.findViewById(R.id.text_query);
        mSlipBtn.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                int width = mSlipBtn.getMeasuredWidth();
                int perentWidth = ((View) mSlipBtn.getParent()).getMeasuredWidth();

                // Set only when the width changes: new layout params request another layout pass,
                // which would call this listener again, for ever.
                if (mEncryption.getLayoutParams().width != perentWidth - width) {
                    // Sizes the label to the parent's width minus the switch's, so it fills the
                    // rest of the row.
                    mEncryption.setLayoutParams(new RelativeLayout.LayoutParams(perentWidth - width, LayoutParams.WRAP_CONTENT));
                }
            }
        });

        mShowPwdHint.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // When the hint wraps, the parent's height is set to the hint's measured height
                // plus 10 px so all lines fit.
                if (mShowPwdHint.getLineCount() > 1) {
                    ((LinearLayout) mShowPwdHint.getParent()).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, mShowPwdHint
                            .getMeasuredHeight() + 10));
                }
            }
        });

        UIUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = mRootView.findViewById(R.id.update_layout);
                // The area holding the query and update buttons is shown only in debug builds; the
                // update button itself was hidden above.
                if (GalnetiaBuildConfig.DEBUG) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }, 10);
    }

    private void initPassword() {
        String encrption = mInfo.getEncryptionType();
        // Security counts as off when the type is null, or equals "NONE" or mSpinitem[0] ignoring
        // case, so "none" is off; any other value turns it on.
        if (encrption == null || encrption.equalsIgnoreCase("NONE") || encrption.equalsIgnoreCase(mSpinitem[0])) {
            mIsSecurityON = false;
            mSlipBtn.setChecked(false);
        } else {
            mIsSecurityON = true;
            mSlipBtn.setChecked(true);
        }
        initSecurity = mSlipBtn.isChecked();
    }

    private void refresh() {

        if (mRootView != null) {
            if (mIsInit) {

                mIsInit = false;
                // First fill only: the static texts and the inputs come from mInfo, and name,
                // brightness and SSID are copied as baselines that later changes to mInfo leave
                // alone.
                mTvMac.setText(getString(R.string.config_MAC) + "  " + mInfo.getBssid());
                mTvIp.setText(getString(R.string.config_ip) + "  " + mInfo.getStaticWanIp());
                mWsSave.setChecked(mInfo.getSaveState() == 1);

                mEtSsid.setText(mInfo.getSsid());
                initName = new String(mInfo.getName());
                initBrightness = mWsSave.isChecked();
                initSsid = new String(mInfo.getSsid());
            }

            // Security on with change mode open shows the input and the show-password row and
            // hides the hint. On without change mode shows only the hint. Off hides the whole
            // password layout.
            if (mSlipBtn.isChecked()) {
                mPwdLayout.setVisibility(View.VISIBLE);
                if (mIsChangePassword) {
                    mBtChanged.setBackgroundResource(R.drawable.password_cancel_change);
                    mEtPwdNew.setVisibility(View.VISIBLE);
                    mLlShow.setVisibility(View.VISIBLE);
                    mTvPwdHint.setVisibility(View.GONE);
                } else {
                    mBtChanged.setBackgroundResource(R.drawable.password_change);
                    mEtPwdNew.setVisibility(View.GONE);
                    mLlShow.setVisibility(View.GONE);
                    mTvPwdHint.setVisibility(View.VISIBLE);

                }

            } else {
                mLlShow.setVisibility(View.GONE);
                mPwdLayout.setVisibility(View.GONE);
                mEtPwdNew.setVisibility(View.GONE);
                mTvPwdHint.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Returns true only when the SSID is non-empty and, where a password is needed, the new
     * password is too. A password is needed when security goes from off to on, or stays on with
     * change mode open. For example, security read as off, switch on and an empty field gives a
     * shake, a toast and false.
     */
    public boolean checkEmpty() {
        boolean flag = false;

        if (mEtSsid.getText() == null || mEtSsid.getText().length() <= 0) {
            mEtSsid.startAnimation(mShake);
            UIUtils.showToastSafe(getString(R.string.set_ssid_empty), Toast.LENGTH_LONG);
        } else {
            flag = true;
            if ((mIsSecurityON && mSlipBtn.isChecked() && mIsChangePassword) || (!mIsSecurityON && mSlipBtn.isChecked())) {
                flag = false;
                if (mEtPwdNew.getText() == null || mEtPwdNew.getText().length() <= 0) {
                    mEtPwdNew.startAnimation(mShake);
                    UIUtils.showToastSafe(getString(R.string.new_pwd), Toast.LENGTH_LONG);
                } else {
                    flag = true;
                    mPwd = mEtPwdNew.getText().toString().trim();
                }
            }
        }
        return flag;
    }

    /**
     * Compares the form with mInfo, not with the baselines, puts only the differing values on the
     * task, and returns true if any differ. Name and SSID are both compared with the SSID field's
     * text, so one edit can set both. Security is sent as mSpinitem[1] when the switch is on and
     * mSpinitem[0] when it is off, together with mPwd.
     */
    private boolean checkChanged(SettingTask task) {
        boolean flag = false;

        if (mWsSave.isChecked() != (mInfo.getSaveState() == 1)) {
            flag = true;
            task.setSaveState(mWsSave.isChecked() ? 1 : 0);
        }
        if(!StringUtils.isEquals(mEtSsid.getText().toString(), mInfo.getSsid())){
            flag = true;
            task.setSsid(mEtSsid.getText().toString());
        }
        if(!StringUtils.isEquals(mEtSsid.getText().toString(), mInfo.getName())){
            flag = true;
            task.setName(mEtSsid.getText().toString());
        }
        if (mSlipBtn.isChecked() != mIsSecurityON || mIsChangePassword) {
            flag = true;
            task.setSecurity(mSlipBtn.isChecked() ? mSpinitem[1] : mSpinitem[0]);
            task.setPassword(mPwd);
        }

        return flag;
    }

    public void applySetting() {
        // checkEmpty() must run first because it fills mPwd for checkChanged(). With nothing
        // changed, edit mode ends without a task; a failed check leaves edit mode open with the
        // warning shown.
        if (checkEmpty()) {
            SettingTask task = new SettingTask();
            task.setListener(this);
            task.setLedInfo(mInfo);
            if (checkChanged(task)) {
                showProgressDialog(getString(R.string.set_name_start));
                task.execute();
            } else {
                setActivityEdit(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_pwd:
            onPwdChangeClick();
            break;

        case R.id.btn_remove:
            onRemoveClick();
            break;
        case R.id.btn_apply_query:
            applyQuery();
            break;
        case R.id.btn_apply_update:
            applyUpdate();
            break;
        default:
            break;
        }
    }

	/**
	 * The dialog is shown only when getConfigActivity() returns an activity.
	 */
	private void showSaveBrightnessDialog() {
		final LedConfigActivity activity = getConfigActivity();
		if (activity != null) {
			final SaveBrightnessDialog dialog = new SaveBrightnessDialog(
					getActivity());
			activity.showDialogSafe(dialog);
		}
	}

    private void onPwdChangeClick() {
        // Only toggles the mode; closing it does not clear typed text, which
        // checkChangeSsidOrPwd() still sees.
        mIsChangePassword = !mIsChangePassword;
        refresh();
    }

    private void onRemoveClick() {
        showDialogToPassword();
    }

    /**
     * On OK the dialog closes and removal goes on through mConfigActivity, which is set only by
     * setConfigActivity(); the dialog itself goes through getConfigActivity().
     */
    private void showDialogToPassword() {
        final LedConfigActivity activity = getConfigActivity();
        if (activity != null) {
            final LedRemoveDialog dialog = new LedRemoveDialog(getActivity());
            dialog.setOkListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.dismissDialogSafe(dialog);
                    if (mConfigActivity != null) {
                        mConfigActivity.callRemoveCheckPwd();
                    }
                }
            });
            dialog.setCancelListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.dismissDialogSafe(dialog);
                }
            });
            activity.showDialogSafe(dialog);
        }
    }

    /**
     * Starts the reset directly with no confirmation here; the result arrives in
     * onResetFactoryFinish().
     */
    public void applyFactorySetting() {
        showProgressDialog(getString(R.string.set_name_start));
        ResetFactoryTask task = new ResetFactoryTask();
        task.setLedInfo(mInfo);
        task.setListener(this);
        task.execute();
    }

    /**
     * On success the stored AP password is updated, the password change ends with its field
     * cleared, and the security state is read again from mInfo. refresh() then only updates the
     * password area, because the baselines were already taken.
     */
    @Override
    public void onSettingFinish(boolean succed, boolean restart) {
        dismissProgressDialog();
        if (succed) {
            if (restart) {
                UIUtils.showToastSafe(getString(R.string.set_name_success), Toast.LENGTH_LONG);
                // After a restarting change, the device's BSSID goes on LedManager's no-display
                // list and the activity is flagged to restart; reset and upgrade do the same.
                LedManager.getInstance().addNoDisplayLed(mInfo.getBssid());
                setActivityRestart(true);
            }else{
                UIUtils.showToastSafe(getString(R.string.set_name_success1), Toast.LENGTH_LONG);
            }
            
            // Stores under the BSSID whatever password mInfo holds once the task has finished.
            mSpManager.saveApPwd(mInfo.getBssid(), mInfo.getPassword());
            mIsChangePassword = false;
            mEtPwdNew.setText("");
            initPassword();
            refresh();
            setActivityEdit(false);
        } else {
            UIUtils.showToastSafe(getString(R.string.set_name_failed), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onResetFactoryFinish(boolean succed) {
        dismissProgressDialog();
        if (succed) {
            UIUtils.showToastSafe(R.string.removed_from_network_succeed, Toast.LENGTH_LONG);
            LedManager.getInstance().addNoDisplayLed(mInfo.getBssid());
            setActivityRestart(true);
            setActivityEdit(false);
        } else {
            UIUtils.showToastSafe(R.string.removed_from_network_failure, Toast.LENGTH_LONG);
        }
    }

    private void applyQuery() {
        // getGenericInfo() runs on the short thread pool so the device call does not block the UI;
        // the result is posted back to the main thread, and there mInfo's version fields fill the
        // label and the dialog. On failure only a toast is shown.
        ThreadManager.getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                final boolean succeed = LedManager.getInstance().getGenericInfo(mInfo);
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!succeed) {
                            UIUtils.showToastSafe(R.string.connectionfail, Toast.LENGTH_LONG);
                            return;
                        }
                        String content = "FW: " + mInfo.getmSwVer() + "  HW: " + mInfo.getmHwVer();
                        mTvQuery.setText(content);
                        showApplyQueryDialog(content);
                    }
                });
            }
        });
    }

    private void showApplyQueryDialog(String content) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setContent(content);
        confirmDialog.setOKTitle("升级");
        // OK leads on to choosing a firmware file.
        confirmDialog.setOkListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                showChooserFileDialog();
            }
        });
        confirmDialog.show();
    }

    private void showChooserFileDialog() {
        final FileChooserDialog chooserDialog = new FileChooserDialog(getActivity());
        // This fragment is the chooser's listener, so a picked file arrives in chooserFile() and
        // starts the upgrade.
        chooserDialog.setmChooserListener(this);
        chooserDialog.show();
    }

    private void applyUpdate() {
        
    }
    
    
    /**
     * Sends the chosen firmware file to the device; the result arrives in onUpdateLedFinish().
     */
    private void applyUpdate(String path) {
        showProgressDialog(getString(R.string.set_name_start));
        UpdateLedTask task = new UpdateLedTask();
        task.setLedInfo(mInfo);
        task.setmFilePath(path);
        task.setListener(this);
        task.execute();
    }

    public boolean checkChangeNameOrBrightness() {
        // True when the SSID field differs from the name at first fill or the brightness switch
        // differs from its baseline.
        return !StringUtils.isEquals(initName, mEtSsid.getText().toString()) || initBrightness != mWsSave.isChecked();
    }

    public boolean checkChangeSsidOrPwd() {
        // True when the SSID field or the security switch differs from its baseline, or when the
        // new-password field holds any text, even with change mode closed.
        return !StringUtils.isEquals(initSsid, mEtSsid.getText().toString()) || initSecurity != mSlipBtn.isChecked() || !TextUtils.isEmpty(mEtPwdNew.getText().toString());
    }

    @Override
    public void onUpdateLedFinish(boolean sussced) {
        dismissProgressDialog();
        if (sussced) {
            UIUtils.showToastSafe(R.string.upgrade_success, Toast.LENGTH_LONG);
            LedManager.getInstance().addNoDisplayLed(mInfo.getBssid());
             setActivityRestart(true);
            setActivityEdit(false);
        } else {
            UIUtils.showToastSafe(R.string.upgrade_failed, Toast.LENGTH_LONG);
        }
    }

    public void setConfigActivity(LedConfigActivity configActivity) {
        // Used only by the remove dialog's OK handler.
        mConfigActivity = configActivity;

    }

    @Override
    public void chooserFile(FileInfo fileInfo) {
        applyUpdate(fileInfo.getFilePath());
    }
    
    
    
}
