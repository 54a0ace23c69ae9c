/*
 * Shows the about screen: a version label, two settings checkboxes saved to preferences, and rows
 * that open the usage instructions in BrowserActivity or the firmware upgrade screen. A loading
 * dialog is shown at the end of initLayout, while init starts CheckUpagradeTask. The task answers
 * through onCheckUpagradeFinish, which hides the dialog and stores the upgrade count. That count
 * is shown on the number badge and passed to FirmwareUpgradeActivity. It is replaced by the fail
 * count that activity returns with RESULT_OK.
 */
package com.galnetia.wifiled.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnetia.common.ui.activity.GalnetiaBaseActivity;
import com.galnetia.common.utils.PackageUtils;
import com.galnetia.common.utils.StringUtils;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.manager.SpManager;
import com.galnetia.wifiled.task.CheckUpagradeTask;
import com.galnetia.wifiled.ui.dialog.LoadingProgressDialog;
import com.galnetia.wifiled.ui.widget.NumberPromptView;

public class AboutActivity extends GalnetiaBaseActivity implements CheckUpagradeTask.CheckUpagradeListener {

    /**
     * Request code for the firmware upgrade screen; onActivityResult reads the returned count only
     * when this code matches.
     */
    private final static int REQUESTCODE = 0x402;

    private TextView mTextView;

    // 软件版本
    private String mVersion;

    private NumberPromptView mNumberPromptView;

    private View mUseInstructionsView;

    private View mBrightnessLayout;

    private View mFirmwareUpgradeLayout;

    private LoadingProgressDialog mProgressDialog;

    /**
     * Count of devices still waiting for an upgrade. It is set only through
     * setFirmwareUpgradeCount, so it always matches the badge, and it is sent to
     * FirmwareUpgradeActivity as an extra.
     */
    private int mFirmwareUpgradeCount;

    @Override
    protected void init() {
        // Starts the background check; its result arrives in onCheckUpagradeFinish, which also
        // closes the dialog opened by showDialog.
        onCheckUpagradeTask();
    }

    @Override
    protected void initLayout() {

        setContentView(R.layout.activity_about);

        mUseInstructionsView = findViewById(R.id.ly_useinstructions);
        mBrightnessLayout = findViewById(R.id.ly_brightness);
        mFirmwareUpgradeLayout = findViewById(R.id.ly_firmwareupgrade);
        mNumberPromptView = (NumberPromptView) findViewById(R.id.rl_numberprompt);

        CheckBox brightnessCheck = (CheckBox) findViewById(R.id.cb_brightness);
        // The box starts from the stored value, and each toggle writes straight back through
        // SpManager, so there is no separate save step.
        brightnessCheck.setChecked(SpManager.getInstance().isShowBrightness());
        brightnessCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SpManager.getInstance().setShowBrightness(isChecked);
            }
        });

        Button bt_back = (Button) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mUseInstructionsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goHome();
            }
        });

        mFirmwareUpgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, FirmwareUpgradeActivity.class);
                intent.putExtra(FirmwareUpgradeActivity.FIRMWAREUPGRADECOUNT, mFirmwareUpgradeCount);
                // Started for a result so the updated count can come back through
                // onActivityResult.
                startActivityForResult(intent, REQUESTCODE);
            }
        });

        CheckBox welecomeHintCheckBox = (CheckBox) findViewById(R.id.cb_welecomehint);
        // The welcome hint flag is kept in a preferences file whose name is the same as its key. A
        // missing value counts as true, so the box starts checked on first run.
        SharedPreferences sharedPreferences = getSharedPreferences(SplashActivity.FRIENDLYREMINDERMAKE,
                Context.MODE_PRIVATE);
        boolean hintEnabled = sharedPreferences.getBoolean(SplashActivity.FRIENDLYREMINDERMAKE, true);
        welecomeHintCheckBox.setChecked(hintEnabled);
        welecomeHintCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showWelcomeHint(isChecked);
            }
        });


        // Global layout can fire many times; a null tag marks the first pass, so the widths are
        // set only once.
        mBrightnessLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mBrightnessLayout.getTag() == null) {
                    Rect rect = new Rect();
                    mBrightnessLayout.getGlobalVisibleRect(rect);
                    // Width runs from the brightness row's left edge to the display's right edge,
                    // e.g. display 1080 and left 40 gives 1040. The instructions and firmware rows
                    // get the same width so they line up with it.
                    int width = getWindow().getWindowManager().getDefaultDisplay().getWidth() - rect.left;

                    RelativeLayout.LayoutParams instructionsParams = (RelativeLayout.LayoutParams) mUseInstructionsView.getLayoutParams();
                    instructionsParams.width = width;
                    mUseInstructionsView.setLayoutParams(instructionsParams);


                    RelativeLayout.LayoutParams firmwareParams = (RelativeLayout.LayoutParams) mFirmwareUpgradeLayout.getLayoutParams();
                    firmwareParams.width = width;
                    mFirmwareUpgradeLayout.setLayoutParams(firmwareParams);

                    // Any non-null tag stops later passes; View.GONE serves only as a marker value
                    // here.
                    mBrightnessLayout.setTag(View.GONE);

                }

            }
        });

        mTextView = (TextView) findViewById(R.id.tv_version);

        String version = PackageUtils.getVersionName();
        // When the package version name is empty, the label falls back to "1.0" after the version
        // prefix.
        if (!StringUtils.isEmpty(version)) {
            mVersion = getString(R.string.setting_version) + " " + version;
        } else {
            mVersion = getString(R.string.setting_version) + " 1.0";
        }

        mTextView.setText(mVersion);

        // Stays visible until CheckUpagradeTask reports through onCheckUpagradeFinish.
        showDialog();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void refreshView() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled return is ignored. FirmwareUpgradeActivity sets RESULT_OK only after the
        // user confirmed an upgrade, and it sends its fail count; a missing extra reads as 0.
        if (REQUESTCODE == requestCode && Activity.RESULT_OK == resultCode) {
            setFirmwareUpgradeCount(data.getIntExtra(FirmwareUpgradeActivity.FIRMWAREUPGRADECOUNT, 0));
        }
    }

    /**
     * Keeps the badge and the field in step; both the check task and the upgrade screen's result
     * go through here.
     */
    private void setFirmwareUpgradeCount(int count) {
        mNumberPromptView.setNumberValue(count);
        mFirmwareUpgradeCount = count;
    }

    private void showWelcomeHint(boolean show) {
        SharedPreferences sharedPreferences = getSharedPreferences(SplashActivity.FRIENDLYREMINDERMAKE,
                Context.MODE_PRIVATE);
        // commit writes synchronously, so the new value is saved before the listener returns.
        sharedPreferences.edit().putBoolean(SplashActivity.FRIENDLYREMINDERMAKE, show).commit();
    }

    public void onCheckUpagradeTask() {
        CheckUpagradeTask task = new CheckUpagradeTask();
        task.setmUpagradeListener(this);
        task.executeShortTask();
    }

    @Override
    public void onCheckUpagradeFinish(int count) {
        setFirmwareUpgradeCount(count);
        hideDialog();
    }

    private void showDialog() {
        // Created on first use and then reused; the message is set only when it is created.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingProgressDialog(AboutActivity.this);
            mProgressDialog.setMsg(getString(R.string.search_firmware));
        }
        mProgressDialog.show();
    }

    private void hideDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void goHome() {
        // The address comes from a string resource. BrowserActivity loads it as a URL when it
        // starts with http or file:, and renders it as HTML otherwise.
        String url = getString(R.string.useinstructionsconnectionaddress);

        Intent intent = new Intent(AboutActivity.this, BrowserActivity.class);
        intent.putExtra(BrowserActivity.URLPATH, url);
        startActivity(intent);
    }
}
