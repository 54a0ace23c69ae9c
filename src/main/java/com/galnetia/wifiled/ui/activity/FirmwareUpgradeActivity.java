/*
 * Runs the firmware upgrade for the listed LEDs: the user confirms, the firmware is downloaded
 * once, and then FirmwareUpgradeTask runs. Each device's state is kept in its LedInfo upgrade
 * state, which the list redraws. isUpgrade blocks back navigation while work is running.
 * isClickUpgrade decides whether the fail count is returned to the caller. isDownloadOver skips a
 * second download on retry. Both completion callbacks end in updateButtonState. It either disables
 * the button when nothing is left or offers a retry with the failure count.
 */
package com.galnetia.wifiled.ui.activity;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetia.common.ui.activity.GalnetiaBaseActivity;
import com.galnetia.common.ui.adapter.GalnetiaBaseAdapter;
import com.galnetia.common.ui.holder.GalnetiaBaseHolder;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.LedManager;
import com.galnetia.wifiled.task.DownloadFirmwareTask;
import com.galnetia.wifiled.task.FirmwareUpgradeTask;
import com.galnetia.wifiled.ui.dialog.ConfirmDialog;
import com.galnetia.wifiled.ui.holder.FirmwareUpgradeHolder;
import com.galnetia.wifiled.ui.widget.FirmwareUpgradeStateView.UpgradeState;
import com.galnetia.wifiled.ui.widget.NumberPromptView;

import java.util.List;

/**
 * 固件升级
 */
public class FirmwareUpgradeActivity extends GalnetiaBaseActivity implements
        FirmwareUpgradeTask.UpdateLedListener, DownloadFirmwareTask.DownloadFirmwareListener {

    private ListView mListView;

    private View mUpgradeView;

    private TextView mIntroduction;

    private TextView mUpdateWarningView;

    private TextView mUpdateTitleView;

    private NumberPromptView mPromptView;

    private ConfirmDialog mConfirmDialog;

    private DownloadFirmwareTask mDownloadFirmwareTask;

    /**
     * Intent extra key used both for the incoming upgrade count and for the fail count sent back.
     */
    public static final String FIRMWAREUPGRADECOUNT = "firmwareupgradecount";

    /**
     * Set when the user confirms the warning dialog; only then does leaving return RESULT_OK.
     */
    private boolean isClickUpgrade = false;

    /**
     * True from the start of a download until updateButtonState runs; back presses are ignored
     * while it is set.
     */
    private boolean isUpgrade = false;

    /**
     * Remembers a successful download so that a retry goes straight to upgrading.
     */
    private boolean isDownloadOver = false;

    /**
     * Failures from the last upgrade run, returned to the caller on exit.
     */
    private int mFailCount = 0;

    /**
     * Computed once when the class loads, from the storage state at that moment.
     */
    public final static String FIRMWAREFILEPATH = getFirmwareFilePath();

    @Override
    protected void init() {
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_firmwareupgrade);


        mListView = (ListView) findViewById(R.id.rl_ledlist);
        mUpgradeView = findViewById(R.id.rl_upgrade);
        mIntroduction = (TextView) findViewById(R.id.rl_introduction);
        mUpdateWarningView = (TextView) findViewById(R.id.rl_updatewarning);
        mUpdateTitleView = (TextView) findViewById(R.id.rl_updatetitle);
        mPromptView = (NumberPromptView) findViewById(R.id.rl_updatenumber);

        // The adapter holds LedManager's display list; onUpdateLed calls notifyDataSetChanged to
        // redraw after LedInfo states change.
        mListView.setAdapter(new FirmwareUpgradeAdapter(mListView, LedManager.getInstance()
                .getDisplayLedList()));
        mPromptView.setmCircleType(NumberPromptView.CircleType.Border);
        mDownloadFirmwareTask = DownloadFirmwareTask.getInstance();
        // 版本介绍
        mIntroduction.setText(UIUtils.getString(R.string.introduction,
                mDownloadFirmwareTask.getFirmwareNewVersion()));

        // Count from the caller, or 0 when the extra is absent.
        int count = getIntent().getIntExtra(FIRMWAREUPGRADECOUNT, 0);
        mPromptView.setNumberValue(count);
        onCheckButtonStete(count);

        mUpgradeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmFirmwareUpgrade();
            }
        });

    }

    @Override
    protected void refreshView() {
    }

    /**
     * 设置固件升级状态
     *
     * @param count
     */
    private void onCheckButtonStete(int count) {
        // Only a zero or negative count changes the view. A positive count leaves the button and
        // title as the layout set them, with the badge already showing it.
        if (count <= 0) {
            updateButtonState(count);
        }
    }

    /**
     * 开始升级
     */
    private void onConfirmFirmwareUpgrade() {
        if (mConfirmDialog == null) {
            // Built once and reused; the OK listener sets isClickUpgrade before starting the
            // download.
            mConfirmDialog = new ConfirmDialog(FirmwareUpgradeActivity.this);
            mConfirmDialog.setmWidthScale(0.9f);
            mConfirmDialog.setContent(getString(R.string.firmwareupgradewarning));
            mConfirmDialog.setOKTitle(getString(R.string.common_ok));
            mConfirmDialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 开始升级
                    isClickUpgrade = true;
                    mConfirmDialog.dismiss();
                    onDownloadFirmware();
                }
            });

        }
        mConfirmDialog.show();
    }

    /**
     * 下载固件,然后开始升级
     */
    private void onDownloadFirmware() {
        // Set before any work so that back presses are ignored until updateButtonState clears it.
        // The button is disabled so a second run cannot start.
        isUpgrade = true;
        setFirwareHint();
        mUpgradeView.setEnabled(false);
        // On a retry after a successful download the file is reused, and pending devices go
        // straight to Updating.
        if (isDownloadOver) {
            changeDownloadToUpdate(UpgradeState.Updating);
            onFirmwareUpgrade();
        } else {
            changeDownloadToUpdate(UpgradeState.Download);
            // The singleton download task reports back through DownloadFirmwareFinish, which
            // starts the upgrade on success.
            mDownloadFirmwareTask.setFirmwareListener(this);
            mDownloadFirmwareTask.executeShortTask();
        }

    }

    /**
     * 升级固件
     */
    private void onFirmwareUpgrade() {
        // A new task is made for each run; it reports progress through onUpdateLed and the end
        // through onUpdateLedFinish.
        FirmwareUpgradeTask firmwareUpgradeTask = new FirmwareUpgradeTask();
        firmwareUpgradeTask.setListener(this);
        firmwareUpgradeTask.executeShortTask();
    }

    /**
     * 退出页面
     *
     * @param view
     */
    public void onExitClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // While a download or upgrade runs, back does nothing. After a confirmed run the caller
        // gets RESULT_OK with mFailCount, e.g. 2 failures makes AboutActivity's badge show 2.
        if (!isUpgrade) {
            if (isClickUpgrade) {
                Intent intent = new Intent();
                intent.putExtra(FIRMWAREUPGRADECOUNT, mFailCount);
                setResult(RESULT_OK, intent);
            }
            super.onBackPressed();
        }
    }

    /**
     * 进入固件升级详情
     */
    public void onToIntroductionClick(View view) {
        Intent intent = new Intent(this, FirmwareUpgradeIntroductionActivity.class);
        startActivity(intent);
    }

    /**
     * 设置固件升级
     */
    private void setFirwareHint() {
        mUpdateWarningView.setVisibility(View.VISIBLE);
        mUpdateTitleView.setText(getString(R.string.updating));
        mUpdateWarningView.setText(getString(R.string.firmwareupgrade2warning));
    }

    /**
     * 显示升级失败后显示提示
     */
    private void showFailFirwareHint() {
        mUpdateWarningView.setVisibility(View.VISIBLE);
        mUpdateWarningView.setText(getString(R.string.firmwareupgrade3warning));
    }

    @Override
    protected void loadData() {

    }

    /**
     * 获取固件文件绝对路径
     *
     * @return String
     */
    private static String getFirmwareFilePath() {
        String fileName = "/boost.bin";
        String path = "";
        // Uses external storage when it is mounted and the download cache directory otherwise; the
        // file name is boost.bin in both cases.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + fileName;
        } else {
            path = Environment.getDownloadCacheDirectory().getAbsolutePath() + fileName;
        }
        return path;
    }

    @Override
    public void onUpdateLed() {
        BaseAdapter adapter = (BaseAdapter) mListView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUpdateLedFinish(int failcount) {
        // Redraws the list, stores the fail count and hides the progress warning;
        // updateButtonState then shows the retry state if any device failed.
        onUpdateLed();
        mFailCount = failcount;
        mUpdateWarningView.setVisibility(View.GONE);
        updateButtonState(failcount);

    }

    private void updateButtonState(int count) {
        isUpgrade = false;
        // Zero means nothing is left: the button is off and the badge hidden. Any other value,
        // including a negative one, shows the retry title, the count and the failure warning.
        if (count == 0) {
            mUpgradeView.setEnabled(false);
            mUpdateTitleView.setText(getString(R.string.checkupdate));
            mPromptView.setVisibility(View.GONE);
        } else {
            mUpgradeView.setEnabled(true);
            mPromptView.setNumberValue(count);
            mUpdateTitleView.setText(getString(R.string.retry));
            showFailFirwareHint();
        }
    }

    class FirmwareUpgradeAdapter extends GalnetiaBaseAdapter<LedInfo> {

        public FirmwareUpgradeAdapter(AbsListView listView, List<LedInfo> datas) {
            super(listView, datas);
        }

        @Override
        protected GalnetiaBaseHolder<LedInfo> getHolder(LedInfo data) {
            return new FirmwareUpgradeHolder(data);
        }

    }

    @Override
    public void DownloadFirmwareFinish(boolean ret) {
        // On failure every pending device is marked UpgradeFail, and the retry count is the full
        // size of LedManager's list, e.g. 3 devices shows 3.
        if (ret) {
            isDownloadOver = true;
            changeDownloadToUpdate(UpgradeState.Updating);
            onFirmwareUpgrade();
        } else {
            isDownloadOver = false;
            changeDownloadToUpdate(UpgradeState.UpgradeFail);
            updateButtonState(LedManager.getInstance().getLedList().size());
        }
    }

    private void changeDownloadToUpdate(UpgradeState upgradeState) {
        // Only devices in Update, UpgradeFail or Download take the new state; any other state is
        // left as it is, and the list is then redrawn.
        for (LedInfo ledInfo : LedManager.getInstance().getLedList()) {
            if (ledInfo.getmUpgradeState() == UpgradeState.Update
                    || ledInfo.getmUpgradeState() == UpgradeState.UpgradeFail
                    || ledInfo.getmUpgradeState() == UpgradeState.Download) {
                ledInfo.setmUpgradeState(upgradeState);
            }
        }
        onUpdateLed();
    }
}
