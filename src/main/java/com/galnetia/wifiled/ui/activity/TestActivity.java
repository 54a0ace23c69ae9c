/*
 * A dialog-style test screen that edits a MAC address range stored in SpManager and can reset
 * lights to factory defaults. loadData copies the stored from and to values into fields and
 * refreshes the two text boxes. OK validates both boxes, saves them and closes the screen. The
 * reset button runs a ResetDefaultTask with this activity as its listener, and
 * onResetDefaultFinish closes the progress dialog and reports how many lights succeeded and
 * failed.
 */
package com.galnetia.wifiled.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galnetia.common.utils.StringUtils;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.SpManager;
import com.galnetia.wifiled.task.ResetDefaultTask;

import java.util.List;

public class TestActivity extends DialogBaseActivity implements View.OnClickListener, ResetDefaultTask.ResetDefaultListener {

    private Button mBtnBack;
    private Button mBtnOk;
    private EditText mEtMacForm;
    private EditText mEtMacTo;
    /**
     * Last loaded or saved values, which refreshView puts into the two text boxes.
     */
    private String mTextFrom;
    private String mTextTo;
    private int mSelectFunc = 0;
    private Button mBtnDefault;
    private SpManager mSpManager;
    private LedInfo mInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        mSpManager = SpManager.getInstance();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_test);

        mBtnBack = (Button) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);

        mEtMacForm = (EditText) findViewById(R.id.et_mac_from);
        mEtMacTo = (EditText) findViewById(R.id.et_mac_to);

        mBtnOk = (Button) findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(this);

        mBtnDefault = (Button) findViewById(R.id.btn_reset_default);
        mBtnDefault.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        mTextFrom = mSpManager.getMacFrom();
        mTextTo = mSpManager.getMacTo();
        refreshViewSafe();
    }

    @Override
    protected void refreshView() {
        mEtMacForm.setText(mTextFrom);
        mEtMacTo.setText(mTextTo);
    }

    private void setLedMac() {
        // The emptiness check uses the untrimmed text. Spaces alone pass here, then trim to an
        // empty string whose split gives one part and fails the length check.
        if (StringUtils.isEmpty(mEtMacForm.getText().toString()) || StringUtils.isEmpty(mEtMacTo.getText().toString())) {
            UIUtils.showToastSafe("MAC address format error", Toast.LENGTH_LONG);
            return;
        }
        // 判断mac格式是否正确
        String macFrom = mEtMacForm.getText().toString().trim();
        String macTo = mEtMacTo.getText().toString().trim();
        // split drops trailing empty parts, so "AA:BB:CC:DD:EE:" yields five parts and is
        // rejected, while "AA:BB:CC:DD:EE:0F" yields six.
        String[] splitFrom = macFrom.split(":");
        String[] splitTo = macTo.split(":");
        if (splitFrom.length != 6 || splitTo.length != 6) {
            UIUtils.showToastSafe("MAC address format error", Toast.LENGTH_LONG);
            return;
        }
        // 判断每一位是否为两位以内的十六进制数
        for (int i = 0; i < splitFrom.length; i++) {
            // Each part must be at most two characters long, and any part for which string2HexInt
            // returns the -1 fallback is rejected. The length rule alone still allows
            // one-character parts.
            if (splitFrom[i].length() > 2 || StringUtils.string2HexInt(splitFrom[i], -1) == -1) {
                UIUtils.showToastSafe("MAC address format error", Toast.LENGTH_LONG);
                return;
            }
        }
        for (int i = 0; i < splitTo.length; i++) {
            if (splitTo[i].length() > 2 || StringUtils.string2HexInt(splitTo[i], -1) == -1) {
                UIUtils.showToastSafe("MAC address format error", Toast.LENGTH_LONG);
                return;
            }
        }
        // Fields and stored values change only after both addresses pass every check. Each failure
        // returns with a toast and saves nothing.
        mTextFrom = macFrom;
        mTextTo = macTo;
        mSpManager.saveMacFrom(macFrom);
        mSpManager.saveMacTo(macTo);
        // Shown after saving succeeds.
        UIUtils.showToastSafe(R.string.set_name_success1, Toast.LENGTH_LONG);
        finish();
    }

    private void onResetDefaultClick() {
        // The dialog stays up until onResetDefaultFinish dismisses it.
        showProgressDialog("恢复出厂设置中...");
        ResetDefaultTask resetDefaultTask = new ResetDefaultTask();
        resetDefaultTask.setListener(this);
        resetDefaultTask.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.btn_ok:
            setLedMac();
            break;
        case R.id.btn_reset_default:
            onResetDefaultClick();
            break;

        default:
            break;
        }

    }

    @Override
    public void onResetDefaultFinish(List<LedInfo> succeed, List<LedInfo> failed) {
        dismissProgressDialog();
        // Reports the sizes of the succeeded and failed lists the task passes back.
        UIUtils.showToastSafe("恢复出厂完毕，有" + succeed.size() + "盏灯成功，有" + failed.size() + "盏灯失败！", Toast.LENGTH_LONG);
    }
}
