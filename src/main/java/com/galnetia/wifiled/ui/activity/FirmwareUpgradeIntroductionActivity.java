/*
 * Shows the description text of the new firmware version, read from the DownloadFirmwareTask
 * singleton when the layout is built; the exit handler goes back.
 */
package com.galnetia.wifiled.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.galnetia.common.ui.activity.GalnetiaBaseActivity;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.task.DownloadFirmwareTask;

/**
 * 固件升级具体内容
 */
public class FirmwareUpgradeIntroductionActivity extends GalnetiaBaseActivity {

    private TextView mIntroductionTxt;

    @Override
    protected void init() {
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_firmwareupgradeintroduction);
        mIntroductionTxt = (TextView) findViewById(R.id.rl_introduction);
        // The text is read once here, so later changes in the task are not shown until the screen
        // is opened again.
        mIntroductionTxt.setText(DownloadFirmwareTask.getInstance().getFirmwareNewVersionIntroduction());
    }

    @Override
    protected void loadData() {
    }

    /**
     * 退出
     *
     * @param view
     */
    public void onExitClick(View view) {
        onBackPressed();
    }

    @Override
    protected void refreshView() {
    }

}
