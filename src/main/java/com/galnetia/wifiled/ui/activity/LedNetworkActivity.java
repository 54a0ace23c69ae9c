/*
 * Lets the user pick discovered LED bulbs, configures them through AutoConfigLedTask, then reports
 * the outcome and moves on to another screen. loadData fills the found-bulb list and starts a
 * DiscoverLedTask, and onDiscoverFinish fills the selectable list, restoring each bulb's earlier
 * selection by BSSID. Connecting runs an AutoConfigLedTask on the selected bulbs. onConfigFinish
 * then either shows a failure dialog, or runs a CancelConfigLedTask for leftover bulbs before a
 * delayed success dialog. Screen state lives in mIsLoading, mNeedShowProgress and mConfigFlag, and
 * most changes to them are followed by a refresh that rebuilds visibility, dialogs and list
 * heights from those fields.
 */
package com.galnetia.wifiled.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetia.common.manager.ThreadManager;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.adapter.LedNetworkAdapter;
import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.LedManager;
import com.galnetia.wifiled.manager.WifiConfigManager;
import com.galnetia.wifiled.task.AutoConfigLedTask;
import com.galnetia.wifiled.task.CancelConfigLedTask;
import com.galnetia.wifiled.task.DiscoverLedTask;
import com.galnetia.wifiled.ui.dialog.ConfirmDialog;
import com.galnetia.wifiled.ui.dialog.HorizontalProgressDialog;
import com.galnetia.wifiled.ui.dialog.LedNetWorkDialog;
import com.galnetia.wifiled.ui.dialog.LoadingProgressDialog;
import com.galnetia.wifiled.utils.PowerManagerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the listeners of the discover, auto-config and cancel tasks so that their results
 * come back into this activity's state fields.
 */
public class LedNetworkActivity extends DialogBaseActivity implements View.OnClickListener, DiscoverLedTask.DiscoverListener, AutoConfigLedTask.AutoConfigListener, CancelConfigLedTask.CancelConfigListener {

    private static final int                     CONFIG_NONE = 0;//无回调
    private static final int CONFIG_START = 1;//开始config灯泡
    private static final int                     CONFIG_ALL_FAILED = 2;//全部灯泡配置失败
    private static final int                     CONFIG_PARTIAL_SUCCESS = 3;//部分灯泡配置成功
    private static final int                     CONFIG_CANCEL_ALL_FAILED = 4;//回切全部失败
    private static final int                     CONFIG_CANCEL_PARTIAL_SUCCESS = 5;//部分回切成功
    private static final int                     CONFIG_ALL_SUCCESS = 6;//全部回切成功
    /**
     * Delay that sleep() waits before the final refresh; every shown caller of sleep() has just
     * set CONFIG_ALL_SUCCESS.
     */
    private static final int                     SLEEP_LONG_TIME = 1000 * 10;// 10 秒
    private Button mBtnReconnect;// 重新连接
    private Button                              mBtnRefresh;//刷新
    private Button                              mBtnConnect;//连接
    private Button                              mBtnDone;//完成
    private Button                              mBtnBack;//返回
    private TextView mTvConnment;//不可用灯泡文字提示
    private TextView                            mTvSelect;//选中文字提示
    private RelativeLayout                      mOldLayout;//不可用灯泡布局
    private ListView                            mOldListView;//不可用灯泡列表
    private ListView                            mListView;//可用灯泡列表
    private RelativeLayout                      mNoContentLayout;//无灯泡布局
    private HorizontalProgressDialog            mProgressDialog;//进度条
    private LedManager                          mLedManager;//灯泡处理类
    private LedNetworkAdapter mAdapter;// 可用灯泡的Listview 适配器
    private List<LedInfo> mOldDataList = new ArrayList<LedInfo>();//不可用灯泡列表
    private List<LedInfo> mDatalist = new ArrayList<LedInfo>();//可用灯泡列表
    /**
     * Upper-cased BSSIDs of every bulb reported as configured, handed to LedControlActivity when
     * this screen moves on.
     */
    private ArrayList<String> mSucceedList = new ArrayList<String>();
    private TextView mFondBulbsCout;//不可用灯泡数字
    /**
     * Last LedInfo seen for each BSSID across searches. onDiscoverFinish reads it to keep a bulb's
     * selection between refreshes, and the shown code never removes entries.
     */
    private Map<String, LedInfo>                mDataMap = new HashMap<String, LedInfo>();
    /**
     * True from searchLed until onDiscoverFinish; refreshView picks its loading layout or its
     * result layout from it.
     */
    private boolean                             mIsLoading = false;
    /**
     * True only during the first search. In that case the horizontal progress dialog is used
     * instead of the loading dialog, and progress updates from the discover task go to it.
     */
    private boolean                             mNeedShowProgress;//是否显示刷新进度框
    private LedNetworkAdapter mOldAdapter;
    private WifiConfigManager                   mWifiManager;
    private Animation mOperatingAnim;// 刷新的动画
    private ImageView                           mIvRefresh;//刷新动画图标
    private TextView                            mTitle;//标题
    private LinearLayout mContentLayout;

    private LoadingProgressDialog               mLoadingProgressDialog;//加载进度框

    /**
     * Written by searchLed, autoConfigLed, cancelConfigLed and the task callbacks, and read by
     * refreshView and refreshDialog to pick dialogs and buttons.
     */
    private int mConfigFlag = CONFIG_NONE;//config 状态

    private LedNetWorkDialog netWorkDialog;

    private ImageView mOldArrow;//箭头图标
    private View                                mSelectLayout;
    private CheckBox mAllSelect; //标题全选框
    /**
     * Set true only while refreshSelect changes the header check box, so onSelectChanged ignores
     * that programmatic change.
     */
    private boolean                             mCheckChangedFromUser;
    private ConfirmDialog mConfirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds a wake lock from creation until onDestroy releases it, covering discovery and
        // configuration.
        PowerManagerUtils.getInstance().acquireWakeLock();
    }

    @Override
    protected void onDestroy() {
        // Set before cancelConfigLedOnFinish so that a cancel task finishing after this point does
        // not schedule the delayed refresh in onCancelFinish.
        mIsDestroy = true;
        cancelConfigLedOnFinish();
        PowerManagerUtils.getInstance().releaseWakeLock();
        super.onDestroy();
    }

    @Override
    protected void init() {
        mWifiManager = WifiConfigManager.getInstance();
        mLedManager = LedManager.getInstance();
        // The linear interpolator makes the loaded animation run at a constant rate.
        mOperatingAnim = AnimationUtils.loadAnimation(this, R.anim.flush);
        mOperatingAnim.setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_led_network);

        mContentLayout = (LinearLayout) findViewById(R.id.rl_content);

        mSelectLayout = findViewById(R.id.all_select_layout);
        mTvSelect = (TextView) findViewById(R.id.tv_select);
        mAllSelect = (CheckBox) findViewById(R.id.cb_select);
        // Every check change reaches onSelectChanged, which returns early for changes made by
        // refreshSelect.
        mAllSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onSelectChanged(isChecked);
            }
        });
        mFondBulbsCout = (TextView) findViewById(R.id.rl_old_content);
        mOldArrow = (ImageView) findViewById(R.id.rl_old_arrow);

        mOldLayout = (RelativeLayout) findViewById(R.id.rl_oldLayout);

        mOldListView = (ListView) findViewById(R.id.lv_oldap);
        mListView = (ListView) findViewById(R.id.lv_ap);
        mOldAdapter = new LedNetworkAdapter(mOldListView, mOldDataList, false);
        mAdapter = new LedNetworkAdapter(mListView, mDatalist);

        mOldListView.setAdapter(mOldAdapter);
        mListView.setAdapter(mAdapter);

        mBtnConnect = (Button) findViewById(R.id.btn_connect);
        mBtnConnect.setOnClickListener(this);

        mOldLayout.setOnClickListener(this);

        mBtnReconnect = (Button) findViewById(R.id.btn_reconnect);
        mBtnReconnect.setOnClickListener(this);

        mBtnDone = (Button) findViewById(R.id.btn_done);
        mBtnDone.setOnClickListener(this);

        mBtnBack = (Button) findViewById(R.id.bt_back);
        mBtnBack.setOnClickListener(this);

        mBtnRefresh = (Button) findViewById(R.id.btn_refresh);
        mBtnRefresh.setOnClickListener(this);

        mTvConnment = (TextView) findViewById(R.id.tv_connment);

        mIvRefresh = (ImageView) findViewById(R.id.iv_resh);
        mTitle = (TextView) findViewById(R.id.tv_titile);
        // On every layout pass, fixes the title's height to its measured height and gives it a
        // weight of 1 in its LinearLayout row.
        mTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mTitle.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, mTitle.getMeasuredHeight(), 1.0f));
            }
        });

        // Acts once the select text wraps to more than one line: its height becomes twice the
        // measured height, and initHeight stops any further resizing.
        mTvSelect.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!initHeight & mTvSelect.getLineCount() > 1) {
                    mTvSelect.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, mTvSelect.getMeasuredHeight() * 2, 1.0f));
                    initHeight = true;
                }
            }
        });

        mNoContentLayout = (RelativeLayout) findViewById(R.id.rl_no_content);
    }


    /**
     * Sizes a ListView to show all its rows with no scrolling of its own, by measuring each row
     * and adding the dividers. Example: three rows of 60 px with a 2 px divider give 180 + 2 × 2 =
     * 184 px; an empty adapter gives 0 because Math.max keeps the divider count at zero.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Passes the existing child as convertView so the adapter can reuse it while
            // measuring.
            View listItem = listAdapter.getView(i, listView.getChildAt(i), listView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
            // natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    @Override
    protected void loadData() {

        try {

            // The bulbs already known to LedManager go into the collapsible found list. The first
            // search then uses the horizontal progress dialog.
            mOldDataList.addAll(mLedManager.getDisplayLedList());
            searchLed(true);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is handled as a discovery that found nothing, so the screen leaves the
            // loading state and shows the no-bulb layout.
            onDiscoverFinish(new ArrayList<LedInfo>());
        }
    }

    /**
     * Rebuilds the whole screen from mIsLoading, mNeedShowProgress, mConfigFlag and the two lists.
     * Callers change those fields first and then refresh.
     */
    @Override
    protected void refreshView() {
        if (mIsLoading) {
            mBtnRefresh.setVisibility(View.INVISIBLE);
            mIvRefresh.setVisibility(View.VISIBLE);
            // The small loading dialog is only used for later searches, because the first search
            // is covered by the horizontal progress dialog below. It is created once and reused.
            if (!mNeedShowProgress) {
                if (mLoadingProgressDialog == null) {
                    mLoadingProgressDialog = new LoadingProgressDialog(this, R.style.dialog);
                    mLoadingProgressDialog.setMsg(getString(R.string.refreshbuttitle));
                }
                if (!mLoadingProgressDialog.isShowing()) {
                    mLoadingProgressDialog.show();
                }
            }

            mNoContentLayout.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.INVISIBLE);
            mTvConnment.setVisibility(View.INVISIBLE);
            mBtnConnect.setVisibility(View.INVISIBLE);
            mBtnDone.setVisibility(View.INVISIBLE);
            mBtnReconnect.setVisibility(View.INVISIBLE);
        } else {
            mContentLayout.setVisibility(View.VISIBLE);
            mBtnRefresh.setVisibility(View.VISIBLE);
            mIvRefresh.setVisibility(View.INVISIBLE);
            if (!mNeedShowProgress) {
                if (mLoadingProgressDialog != null) {
                    dismissDialogSafe(mLoadingProgressDialog);
                }
            }
            // With no selectable bulbs the no-content layout is shown and the select-all header is
            // hidden. Otherwise the header shows a singular or plural count and its check box is
            // synced to the selections.
            if (mDatalist == null || mDatalist.size() <= 0) {
                mNoContentLayout.setVisibility(View.VISIBLE);
                mNoContentLayout.setClickable(true);
                mSelectLayout.setVisibility(View.INVISIBLE);
            } else {
                mNoContentLayout.setVisibility(View.INVISIBLE);
                mNoContentLayout.setClickable(false);
                mSelectLayout.setVisibility(View.VISIBLE);
                String selectString;
                if (mDatalist.size() > 1) {
                    selectString = UIUtils.getString(R.string.led_count, mDatalist.size());
                } else {
                    selectString = UIUtils.getString(R.string.led_countsingular, mDatalist.size());
                }
                mTvSelect.setText(selectString);
                refreshSelect();
            }
            refreshDialog();
        }
        // Posted so the dialog is created after the current refresh; showHorizontalProgressDialog
        // replaces any dialog already showing.
        if (mNeedShowProgress) {
            post(new Runnable() {

                @Override
                public void run() {
                    showHorizontalProgressDialog();
                }

            });
        } else {
            dismissHorizontalProgressDialog();
        }
        // CONFIG_START keeps the connecting progress dialog up while a configure task is running.
        if (mConfigFlag == CONFIG_START) {
            showProgressDialog(getString(R.string.led_wifi_connect));
        } else {
            dismissProgressDialog();
        }
        // Only counts above one use the plural string, so both 0 and 1 use the singular form.
        if (mOldDataList.size() > 1) {
            mFondBulbsCout.setText(getString(R.string.led_foundcount, mOldDataList.size()));
        } else {
            mFondBulbsCout.setText(getString(R.string.led_foundcountsingular, mOldDataList.size()));
        }
        mOldAdapter.notifyDataSetChanged();

        // Both lists are resized after their adapters are notified, so the heights match the new
        // rows.
        setListViewHeightBasedOnChildren(mOldListView);
        refreshListView();
    }

    public void refreshListView() {
        mAdapter.notifyDataSetChanged();
        setListViewHeightBasedOnChildren(mListView);
    }

    /**
     * Maps mConfigFlag to the visible button and to any result dialog. The four failure states all
     * show the fail dialog, and all except CONFIG_CANCEL_PARTIAL_SUCCESS leave the reconnect
     * button visible. CONFIG_ALL_SUCCESS shows the success dialog, whose button opens
     * LedControlActivity.
     */
    private void refreshDialog() {
        switch (mConfigFlag) {
            case CONFIG_NONE:
                mBtnConnect.setVisibility(View.VISIBLE);
                mBtnDone.setVisibility(View.INVISIBLE);
                mBtnReconnect.setVisibility(View.INVISIBLE);
                break;
            case CONFIG_START:
                mBtnConnect.setVisibility(View.VISIBLE);
                mBtnDone.setVisibility(View.INVISIBLE);
                mBtnReconnect.setVisibility(View.INVISIBLE);
                break;
            case CONFIG_ALL_FAILED:
                showFailDialog();
                mBtnConnect.setVisibility(View.INVISIBLE);
                mBtnDone.setVisibility(View.INVISIBLE);
                mBtnReconnect.setVisibility(View.VISIBLE);
                break;
            case CONFIG_PARTIAL_SUCCESS:
                showFailDialog();
                mBtnConnect.setVisibility(View.INVISIBLE);
                mBtnDone.setVisibility(View.INVISIBLE);
                mBtnReconnect.setVisibility(View.VISIBLE);
                break;
            case CONFIG_CANCEL_ALL_FAILED:
                showFailDialog();
                mBtnConnect.setVisibility(View.INVISIBLE);
                mBtnDone.setVisibility(View.INVISIBLE);
                mBtnReconnect.setVisibility(View.VISIBLE);
                break;
            case CONFIG_CANCEL_PARTIAL_SUCCESS:
                showFailDialog();
                mBtnConnect.setVisibility(View.INVISIBLE);
                mBtnDone.setVisibility(View.INVISIBLE);
                mBtnReconnect.setVisibility(View.INVISIBLE);
                break;
            case CONFIG_ALL_SUCCESS:
                showDialog(getString(R.string.connectionaccess),getString(R.string.led_wifi_connect_success1) , onSuccessClickListener);
                mNoContentLayout.setVisibility(View.INVISIBLE);
                mBtnConnect.setVisibility(View.INVISIBLE);
                mBtnDone.setVisibility(View.INVISIBLE);
                mBtnReconnect.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * The confirm dialog is built once and reused. Its OK button goes to LedAddBulbsActivity. Its
     * cancel button restores the content and starts a later-style search, which also resets
     * mConfigFlag to CONFIG_NONE.
     */
    private void showFailDialog() {
        mContentLayout.setVisibility(View.INVISIBLE);
        if (mConfirmDialog == null) {
            mConfirmDialog = new ConfirmDialog(this);
            mConfirmDialog.setContent(getString(R.string.led_wifi_connect_failedhint));
            mConfirmDialog.setTitle(getString(R.string.connectionfail));
            mConfirmDialog.setOKTitle(getString(R.string.btn_ok));
            mConfirmDialog.setOkListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mConfirmDialog.dismiss();
                    loadAddBulbsActivity();
                }
            });
            mConfirmDialog.setCancelListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mConfirmDialog.dismiss();
                    mContentLayout.setVisibility(View.VISIBLE);
                    searchLed(false);
                }
            });
        }
        mConfirmDialog.show();
    }

    /**
     * Reuses one LedNetWorkDialog, replacing its title, text and click listener on each call, and
     * hides the content behind it.
     */
    private void showDialog(String title,String content,View.OnClickListener confirmListener) {
        if (netWorkDialog == null) {
            netWorkDialog = new LedNetWorkDialog(this);
        }
        mContentLayout.setVisibility(View.INVISIBLE);
        netWorkDialog.setTitleDialog(title);
        netWorkDialog.setContentDialog(content);
        netWorkDialog.setOnClick(confirmListener);
        netWorkDialog.show();
    }

    /**
     * The header box is checked only when the list is non-empty and every bulb is selected, so one
     * unselected bulb clears it.
     */
    public void refreshSelect() {
        boolean isChecked = false;
        if (mDatalist != null && mDatalist.size() > 0) {
            isChecked = true;
            for (LedInfo info : mDatalist) {
                if (!info.isNetWorking()) {
                    isChecked = false;
                    break;
                }
            }
        }
        mCheckChangedFromUser = true;
        mAllSelect.setChecked(isChecked);
        mCheckChangedFromUser = false;
    }

    /**
     * Applies the header box to every selectable bulb. It ignores calls made while refreshSelect
     * sets the box, and calls made when the list is empty.
     */
    private void onSelectChanged(boolean isChecked) {
        if (mCheckChangedFromUser || mDatalist == null || mDatalist.size() <= 0) {
            return;
        }
        for (LedInfo info : mDatalist) {
            info.setNetWorking(isChecked);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A new dialog is created on each call after any showing one is dismissed, so its progress
     * starts from the beginning.
     */
    public void showHorizontalProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()){
            dismissDialogSafe(mProgressDialog);
        }
        mProgressDialog = new HorizontalProgressDialog(this,R.style.DialogUnmask);
        mProgressDialog.setMsg(getString(R.string.search_led_progress));
        mProgressDialog.show();
    }

    /**
     * Clearing the field lets the next show create a new dialog.
     */
    public void dismissHorizontalProgressDialog() {
        if (mProgressDialog != null) {
            dismissDialogSafe(mProgressDialog);
            mProgressDialog = null;
        }
    }

    /**
     * Writes to the dialog made by showHorizontalProgressDialog; the discover task's progress
     * reaches it through onProgressChnaged.
     */
    public void setDialogProgress(int max, int progress, int time) {
        mProgressDialog.setMaxProgress(max);
        mProgressDialog.setProgress(progress, time);
    }

    /**
     * Toggles the found-bulb list open or closed and swaps the arrow icon to match.
     */
    private void swtichOldList() {
        if (mOldListView.getVisibility() == View.VISIBLE) {
            mOldListView.setVisibility(View.GONE);
            mOldArrow.setImageResource(R.drawable.next);
        } else {
            mOldListView.setVisibility(View.VISIBLE);
            mOldArrow.setImageResource(R.drawable.next_open);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                loadControlActivity();
                break;
            case R.id.bt_back:
                exit();
                break;
            case R.id.rl_oldLayout:
                swtichOldList();
                break;
            case R.id.btn_refresh:
                searchLed(false);
                break;
            // Both buttons start the same configure step with the current selections.
            case R.id.btn_connect:
            case R.id.btn_reconnect:
                autoConfigLed();
                break;
        }
    }

    private void exit() {
        finish();
    }

    /**
     * Back is handled on key release and consumed, so it takes the same path as the back button.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Guards the one-time height change of the select text.
     */
    private boolean initHeight = false;

    private View.OnClickListener                 onClickListener = new View.OnClickListener()
                                                            {

        @Override
        public void onClick(View v) {
            if (netWorkDialog.isShowing()) {
                netWorkDialog.dismiss();
                mContentLayout.setVisibility(View.VISIBLE);
            }
        }

    };

    /**
     * Used by the success dialog: closes it and opens LedControlActivity with the configured
     * bulbs.
     */
    private View.OnClickListener                 onSuccessClickListener = new View.OnClickListener()
                                                                   {

        @Override
        public void onClick(View v) {
            if (netWorkDialog.isShowing()) {
                netWorkDialog.dismiss();
            }
            loadControlActivity();
        }
    };

    /**
     * Starts a discovery. It marks loading, picks the progress style from isFirst, resets the
     * config state and empties the selectable list before refreshing, so old rows and result
     * dialogs disappear while the task runs. Results come back in onDiscoverFinish.
     */
    private void searchLed(boolean isFirst) {
        mIsLoading =true;
        mNeedShowProgress = isFirst;
        mConfigFlag = CONFIG_NONE;
        mDatalist.clear();
        refreshViewSafe();
        DiscoverLedTask task = new DiscoverLedTask();
        task.setListener(this);
        task.setFirst(isFirst);
        task.execute();
    }

    /**
     * Needs at least one selected bulb, otherwise it only shows a toast. The task gets a new list
     * holding every bulb, selected or not, so later adds and removes on mDatalist do not change
     * the task's list.
     */
    private void autoConfigLed() {
        boolean hasChecked = false;
        for (int i = 0; i < mDatalist.size(); i++) {
            LedInfo info = mDatalist.get(i);
            if (info.isNetWorking()) {
                hasChecked = true;
            }
        }

        if (!hasChecked) {
            UIUtils.showToastSafe(R.string.choose_the_lamp, Toast.LENGTH_SHORT);
        } else {
            mConfigFlag = CONFIG_START;
            refreshViewSafe();

            AutoConfigLedTask task = new AutoConfigLedTask();
            task.setLedList(new ArrayList<LedInfo>(mDatalist));
            task.setListener(this);
            task.execute();
        }
    }

    /**
     * Reached after a configure pass in which nothing failed but bulbs remain in mDatalist. It
     * sets CONFIG_START without refreshing, so the screen shows the new state at the next refresh.
     */
    private void cancelConfigLed() {
        boolean hasUnchecked = false;
        for (int i = 0; i < mDatalist.size(); i++) {
            LedInfo info = mDatalist.get(i);
            // A single unchecked bulb is enough to start the cancel task. The task gets the whole
            // list and reads each isNetWorking flag. If every bulb is checked, the state becomes
            // full success without a task, shown by the delayed refresh.
            if (!info.isNetWorking()) {
                hasUnchecked = true;
            }
        }
        if (!hasUnchecked) {
            mConfigFlag = CONFIG_ALL_SUCCESS;
            sleep();
        } else {

            mConfigFlag = CONFIG_START;

            CancelConfigLedTask task = new CancelConfigLedTask();
            task.setLedList(new ArrayList<LedInfo>(mDatalist));
            task.setListener(this);
            task.execute();
        }
    }
    /**
     * On destroy, clears the selection of every bulb still in the list and hands them all to a
     * cancel task with no listener set. Nothing is run when the list is empty.
     */
    private void cancelConfigLedOnFinish() {

        if (mDatalist.size() != 0) {
            for (int i = 0; i < mDatalist.size(); i++) {
                mDatalist.get(i).setNetWorking(false);
            }
            CancelConfigLedTask task = new CancelConfigLedTask();
            task.setLedList(new ArrayList<LedInfo>(mDatalist));
            task.execute();
        }
    }

    /**
     * Rebuilds the selectable list from the discovery result. A bulb seen before keeps its last
     * selection, and a new one starts selected. Example: if A was unselected and B is new, A comes
     * back unselected and B comes back selected. A null list leaves the list empty, and both
     * loading flags are cleared before the refresh.
     */
    @Override
    public void onDiscoverFinish(List<LedInfo> list) {
        mDatalist.clear();
        if (list != null) {
            LedInfo ledInfo;
            for (int i = 0; i < list.size(); i++) {
                ledInfo = list.get(i);
                LedInfo cacheInfo = mDataMap.get(ledInfo.getBssid());
                if (cacheInfo == null || cacheInfo.isNetWorking()) {
                    ledInfo.setNetWorking(true);
                } else {
                    ledInfo.setNetWorking(false);
                }
                mDataMap.put(ledInfo.getBssid(), ledInfo);
                mDatalist.add(ledInfo);
            }
        }
        mIsLoading = false;
        mNeedShowProgress = false;
        refreshViewSafe();
    }

    @Override
    public void onProgressChnaged(final int max, final int progress, final int time) {
        post(new Runnable() {
            @Override
            public void run() {
                setDialogProgress(max, progress, time);
            }
        });
    }

    /**
     * Removes configured bulbs from mDatalist and records their upper-cased BSSIDs, then chooses
     * the next state. No successes gives CONFIG_ALL_FAILED, and any failure gives
     * CONFIG_PARTIAL_SUCCESS; both are refreshed at once. With no failures, any remaining bulbs go
     * to cancelConfigLed, and an empty list goes straight to the delayed success. Example: 4
     * listed, 3 succeed and 0 fail leaves 1, so cancelConfigLed runs.
     */
    @Override
    public void onConfigFinish(List<LedInfo> successLedList, List<LedInfo> failedLedList) {

        mDatalist.removeAll(successLedList);
        if (mSucceedList != null) {
            for (int i = 0; i < successLedList.size(); i++) {
                mSucceedList.add(successLedList.get(i).getBssid().toUpperCase());
            }
        }
        if (successLedList.size() == 0) {
            mConfigFlag = CONFIG_ALL_FAILED;
            refreshViewSafe();
        } else if (failedLedList.size() > 0) {
            mConfigFlag = CONFIG_PARTIAL_SUCCESS;
            refreshViewSafe();
        } else if (mDatalist.size() > 0) {
            cancelConfigLed();
        } else {
            mConfigFlag = CONFIG_ALL_SUCCESS;
            sleep();
        }

    }

    private boolean  mIsDestroy = false;

    /**
     * Sets success whatever the two lists hold, and schedules the delayed refresh only while the
     * activity is not destroyed.
     */
    @Override
    public void onCancelFinish(List<LedInfo> successLedList, List<LedInfo> failedLedList) {

        mConfigFlag = CONFIG_ALL_SUCCESS;
        if (!mIsDestroy) {
            sleep();
        }
    }

    /**
     * Waits SLEEP_LONG_TIME on a short-pool thread, then calls refreshViewSafe, which shows the
     * success dialog for CONFIG_ALL_SUCCESS. Until then the screen keeps whatever the last refresh
     * drew.
     */
    private void sleep() {
        ThreadManager.getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(SLEEP_LONG_TIME);
                refreshViewSafe();
            }
        });
    }

    /**
     * Clears activities above LedAddBulbsActivity and finishes this one.
     */
    private void loadAddBulbsActivity() {
        Intent intent = new Intent(this, LedAddBulbsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Opens LedControlActivity with SHOW_HORIZONTAL set to true and the configured BSSIDs,
     * clearing activities above it and finishing this one.
     */
    private void loadControlActivity() {
        Intent intent = new Intent();
        intent.setClass(this, LedControlActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(LedControlActivity.SHOW_HORIZONTAL, true);
        intent.putStringArrayListExtra(LedControlActivity.SUCCEED_LIST, mSucceedList);
        startActivity(intent);
        finish();
    }
}
