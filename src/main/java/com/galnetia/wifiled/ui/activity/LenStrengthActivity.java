/*
 * Lists nearby Wi-Fi access points so the user can pick one for the phone to join, with the joined
 * AP pinned first. Each onResume checks the location service, then either prompts the user to open
 * it or starts a scan. The scan runs on a ThreadManager short pool thread, and its result is
 * posted back, filtered into mDatalist and shown through ApListAdapter. Rows lead to connectAp,
 * which either reports the AP as already joined, connects an open AP directly, or asks for a
 * password first. Connecting also runs off the UI thread and updates CenterApManager on success,
 * and leaving after any connect attempt returns to LedControlActivity.
 */
package com.galnetia.wifiled.ui.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetia.common.manager.ThreadManager;
import com.galnetia.common.ui.activity.GalnetiaBaseActivity;
import com.galnetia.common.ui.adapter.GalnetiaBaseAdapter;
import com.galnetia.common.ui.holder.GalnetiaBaseHolder;
import com.galnetia.common.utils.LogUtils;
import com.galnetia.common.utils.StringUtils;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.bean.ApInfo;
import com.galnetia.wifiled.manager.CenterApManager;
import com.galnetia.wifiled.manager.LedManager;
import com.galnetia.wifiled.manager.WifiConfigManager;
import com.galnetia.wifiled.ui.dialog.ApPasswordDialog;
import com.galnetia.wifiled.ui.dialog.ConfirmDialog;
import com.galnetia.wifiled.ui.dialog.LoadingProgressDialog;
import com.galnetia.wifiled.ui.dialog.ProgressDialog;
import com.galnetia.wifiled.ui.holder.WifiApStrengthHolder;
import com.galnetia.wifiled.utils.GalnetiaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LenStrengthActivity extends GalnetiaBaseActivity implements View.OnClickListener {

    private WifiConfigManager mWifiConfigManager;
    /**
     * Passed to ApListAdapter at layout time. filterData refills this same instance in place and
     * the adapter is then notified, so it is never replaced.
     */
    private List<ApInfo> mDatalist = new ArrayList<>();
    private LoadingProgressDialog mProgressDialog;
    private ListView mListView;
    private ApListAdapter mAdapter;
    private CenterApManager mCenterApManager;
    private TextView mTitle;
    private Button mBack;
    private Button mResh;
    /**
     * Set true as soon as any connect attempt starts, whether or not it succeeds. finishActivity
     * then brings LedControlActivity forward instead of only finishing.
     */
    private boolean isChangeAp;
    private ProgressDialog mConnectAPDialog;
    /**
     * True until the user is sent to the location settings screen. After that, cancelling the
     * location prompt no longer starts a scan.
     */
    private boolean isFristOpenAct;
    @Override
    protected void init() {
        mWifiConfigManager = WifiConfigManager.getInstance();
        mCenterApManager = CenterApManager.getInstance();
        isChangeAp = false;
        isFristOpenAct=true;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_led_strength);
        initHeader();
        mListView = (ListView) findViewById(R.id.lv_ap);
        mAdapter = new ApListAdapter(mListView, mDatalist);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the location settings screen checks location
        // again and then scans or prompts anew.
        checkPSIsOPen();
    }

    // 判断定位是否打开
    private void checkPSIsOPen() {
        // The prompt appears only when gPSIsOPen reports false and isMorethanMarshmallow reports
        // true. In every other case the scan starts at once.
        if (!GalnetiaUtils.gPSIsOPen(this) && GalnetiaUtils.isMorethanMarshmallow()) {
            showPSDialog();
        } else {
            getApList();
        }

    }

    // 显示打开定位服务的弹框
    private void showPSDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setContent(getString(R.string.pscontent));
        confirmDialog.setOKTitle(getString(R.string.psoktitle));
        confirmDialog.setCancelTitle(getString(R.string.pscanceltitle));
        confirmDialog.setOkListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                jumpPSAct();
            }
        });
        confirmDialog.setCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                // Cancelling starts a scan only while the user has not yet gone to settings from
                // this activity. Once jumpPSAct has run, cancel just closes the prompt and leaves
                // the list as it is.
                if(isFristOpenAct){
                    getApList();
                }
            }
        });
        confirmDialog.show();
    }

    // 跳转到系统定位服务界面
    private void jumpPSAct() {
        // Cleared before leaving, so the cancel button of the prompt shown on the next onResume
        // will not start a scan.
        isFristOpenAct=false;
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    /**
     * 对头布局处理
     */
    private void initHeader() {
        mTitle = (TextView) findViewById(R.id.tv_titile);
        mBack = (Button) findViewById(R.id.bt_back);
        mResh = (Button) findViewById(R.id.bt_resh);
        mBack.setOnClickListener(this);
        mResh.setOnClickListener(this);
        mTitle.setText(getString(R.string.setting_strength));
        mTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Fixes the title's height to its measured height and gives it weight 1, so it
                // takes the spare width of its LinearLayout parent. The listener stays registered
                // and runs on each global layout pass.
                mTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, mTitle.getMeasuredHeight(), 1));
            }
        });
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void refreshView() {
        // One loading dialog is created lazily and reused for every scan.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingProgressDialog(LenStrengthActivity.this);
            mProgressDialog.setMsg(LenStrengthActivity.this.getString(R.string.search_led));
        }
        // Toggles the dialog: a call while it is hidden shows it, and a call while it is shown
        // dismisses it. This means the calls before and after a scan must alternate to open and
        // then close it.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        } else {
            mProgressDialog.show();
        }
        refreshAdapter();
    }

    private void refreshAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void getApList() {
        // refreshView runs again when the scan result is posted, and its dialog toggle flips on
        // each call.
        refreshViewSafe();
        // 开始获取AP
        ThreadManager.getShortPool().execute(new Runnable() {

            @Override
            public void run() {
                // Blocks this pool thread until the scan returns. The result may be null, which
                // filterData treats as no new data.
                final List<ApInfo> list = mWifiConfigManager.startScanBlock();
                // The adapter's list changes on the UI thread only, with its notify.
                post(new Runnable() {

                    @Override
                    public void run() {
                        filterData(list);
                        refreshView();
                    }
                });
            }
        });
    }

    // 过滤数据
    private void filterData(List<ApInfo> list) {
        // Locks on the list while it is cleared, refilled, sorted and given its head entry.
        synchronized (mDatalist) {
            ApInfo connectedApInfo = null;
            // A null scan result leaves the previous entries in place. They are sorted again, and
            // since no joined AP is found, nothing new is put at the head.
            if (list != null) {
                mDatalist.clear();
                // 连接上的AP
                String connectedBssid = mWifiConfigManager.getConnectionInfo().getBSSID();
                for (ApInfo apInfo : list) {
                    // Only Galnetia APs other than the one the phone is on go into the sortable
                    // part of the list.
                    if (LedManager.isGalnetiaAP(apInfo.getBssid()) && !StringUtils.isEquals(connectedBssid, apInfo.getBssid())) {
                        mDatalist.add(apInfo);
                    } else if (StringUtils.isEquals(connectedBssid, apInfo.getBssid())) {
                        connectedApInfo = apInfo;
                        mCenterApManager.updateCenterAp(apInfo);
                    }
                }
            }
            if (mDatalist.size() > 0) {
                // Sorts by ApInfo's own ordering before the joined AP is inserted, so the joined
                // AP stays at index 0. Example: a scan of [A joined, B Galnetia, C other] gives
                // [A, B], and C is dropped.
                Collections.sort(mDatalist);
            }
            if (connectedApInfo != null) {
                mDatalist.add(0, connectedApInfo);
            }
        }

    }

    public class ApListAdapter extends GalnetiaBaseAdapter<ApInfo> implements AdapterView.OnItemClickListener {

        public ApListAdapter(AbsListView listView, List<ApInfo> datas) {
            super(listView, datas);
        }

        @Override
        protected GalnetiaBaseHolder<ApInfo> getHolder(ApInfo data) {
            // Each row gets a new WifiApStrengthHolder built from its ApInfo and this activity.
            return new WifiApStrengthHolder(data, LenStrengthActivity.this);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }

    }

    /**
     * 连接指定的AP
     */
    public void connectAp(final ApInfo info) {
        if (info != null) {
            // Matches the BSSID, ignoring case, against the AP recorded in CenterApManager. A
            // match only shows a toast and redraws the rows; there is no reconnect.
            if (info.getBssid().equalsIgnoreCase(mCenterApManager.getBSSID())) {
                showToastSafe(getString(R.string.alreadyconnected, info.getSsid()), Toast.LENGTH_LONG);
                refreshAdapter();
            } else if (info.getSecurityType() == ApInfo.SECURITY_NONE) {
                LogUtils.i("准备连接无加密AP：" + info.getSsid());
                connectApInner(info);
            } else {
                LogUtils.i("准备连接有加密AP：" + info.getSsid());
                showApPwdDialog(info);
            }
        }
    }

    private void connectApInner(final ApInfo info) {
        // Set before the result is known, so even a failed attempt makes leaving go back to
        // LedControlActivity.
        isChangeAp = true;
        String msg = getString(R.string.toast_ap_is_connecting, info.getSsid());
        showProgressDialog(msg);
        ThreadManager.getShortPool().execute(new Runnable() {

            @Override
            public void run() {
                // Blocks the pool thread. The outcome is handed back through post, which dismisses
                // the progress dialog before either toast.
                final boolean result = mWifiConfigManager.connectApBlock(info, true);
                post(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (result) {
                            showToastSafe(getString(R.string.toast_ap_connect_success, info.getSsid()), Toast.LENGTH_LONG);
                            // Records the newly joined AP and redraws the rows. The list is not
                            // rescanned, so its order and head entry stay as they were until the
                            // next scan.
                            mCenterApManager.updateCenterAp(info);
                            refreshAdapter();
                        } else {
                            showToastSafe(getString(R.string.toast_ap_connect_failed, info.getSsid()), Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        });
    }

    /**
     * 显示AP密码输入框
     */
    private void showApPwdDialog(final ApInfo info) {
        final ApPasswordDialog dialog = new ApPasswordDialog(this);
        dialog.setData(info);
        dialog.setOkListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Connects with a copy made by clon after OK is pressed, so connectApInner and
                // CenterApManager receive the copy rather than the list's own entry.
                final ApInfo copy = new ApInfo();
                copy.clon(info);
                dialog.dismiss();
                connectApInner(copy);
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        showDialogSafe(dialog);
    }

    private void showProgressDialog(String msg) {
        // One connect dialog is created lazily and reused, and its message is replaced on each
        // attempt.
        if (mConnectAPDialog == null) {
            mConnectAPDialog = new ProgressDialog(this);
        }
        mConnectAPDialog.setMsg(msg);
        mConnectAPDialog.show();
    }

    private void dismissProgressDialog() {
        // Does nothing when the dialog was never created or is already closed.
        if (mConnectAPDialog != null && mConnectAPDialog.isShowing()) {
            mConnectAPDialog.dismiss();
        }
    }

    private void finishActivity() {
        // After a connect attempt, LedControlActivity is brought forward with CLEAR_TOP before
        // this screen finishes. Otherwise the screen just finishes.
        if (isChangeAp) {
            Intent intent = new Intent(this, LedControlActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;
        // Back is handled on key up through finishActivity and returned as consumed, so the base
        // class does not process it too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }

        return handled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_back:
            finishActivity();
            break;
        case R.id.bt_resh:
            // Refresh runs a full new scan, including the loading dialog toggle.
            getApList();
            break;

        default:
            break;
        }
    }
}
