/*
 * Lists the lights known to LedManager and starts the add-bulb flow toward WifiControlActivity.
 * loadData copies LedManager.getDisplayLedList into the list given to the adapter, then asks for a
 * refresh that notifies the adapter. Each resume checks GalnetiaUtils.gPSIsOPen and may offer the
 * location settings screen. The add button first rejects a connected SSID that contains ';'. On
 * Android M and above it then goes straight to WifiControlActivity; below M it shows a
 * confirmation dialog first.
 */
package com.galnetia.wifiled.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetia.wifiled.R;
import com.galnetia.wifiled.adapter.LedNetworkAdapter;
import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.LedManager;
import com.galnetia.wifiled.manager.WifiConfigManager;
import com.galnetia.wifiled.ui.dialog.ConfirmDialog;
import com.galnetia.wifiled.ui.dialog.ConfirmSingleButDialog;
import com.galnetia.wifiled.utils.GalnetiaUtils;

import java.util.ArrayList;
import java.util.List;

public class LedAddBulbsActivity extends DialogBaseActivity implements View.OnClickListener {
    private LedNetworkAdapter mAdapter;
    private Button mBack;
    private ConfirmDialog mConfirmDialog;
    private TextView mLampHint;
    private LedManager mLedManager;
    private ListView mListView;
    private LinearLayout mAddButton;
    private Button mResh;
    private ConfirmSingleButDialog mSSIDConfirmDialog;
    private TextView mTitle;
    
    /**
     * This list is handed to LedNetworkAdapter in initLayout and filled by loadData with addAll.
     */
    private List<LedInfo> mDatalist = new ArrayList<>();
    
    @Override
    protected void init() {
        mLedManager = LedManager.getInstance();
    }
    
    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_config_addbulbs);
        mLampHint = (TextView)findViewById(R.id.lv_title);
        mListView = (ListView)findViewById(R.id.lv_ap);
        mAddButton = (LinearLayout)findViewById(R.id.rl_button);
        mAdapter = new LedNetworkAdapter(mListView, mDatalist, false);
        mListView.setAdapter(mAdapter);
        mAddButton.setOnClickListener(this);
        initHeader();
    }
    
    private void initHeader() {
        mTitle = (TextView)findViewById(R.id.tv_titile);
        mBack = (Button)findViewById(R.id.bt_back);
        mResh = (Button)findViewById(R.id.bt_resh);
        mResh.setVisibility(View.GONE);
        mBack.setOnClickListener(this);
        mTitle.setText(getString(R.string.setting_network));
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // This check runs on every resume, so coming back from settings with the service still off
        // shows the dialog again.
        checkPSIsOPen();
    }
    
    private void checkPSIsOPen() {
        // The dialog appears only when gPSIsOPen reports false and isMorethanMarshmallow reports
        // true; both must hold.
        if ( !GalnetiaUtils.gPSIsOPen(this) && GalnetiaUtils.isMorethanMarshmallow()) {
            showPSDialog();
        }
    }
    
    private boolean checkSSID() {
        // An SSID with ';' anywhere in it shows the single-button notice and returns false, which
        // stops checkMarshmallow before any navigation.
        if (WifiConfigManager.getInstance().getConnectionInfo().getSSID().indexOf(";") >= 0) {
            showSSIDDialog();
            return false;
        }
        return true;
    }
    
    private void showSSIDDialog() {
        // The notice dialog is built once and reused on later calls; its OK button only dismisses
        // it.
        if (mSSIDConfirmDialog == null) {
            mSSIDConfirmDialog = new ConfirmSingleButDialog(this);
            mSSIDConfirmDialog.setContent(getString(R.string.ssiddonotmeet));
            mSSIDConfirmDialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSSIDConfirmDialog.dismiss();
                }
            });
        }
        mSSIDConfirmDialog.show();
    }
    
    private void showPSDialog() {
        // A new dialog is built on every call. Its OK button dismisses it and opens the system
        // location-source settings screen.
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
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
        confirmDialog.show();
    }
    
    private void jumpPSAct() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }
    
    @Override
    protected void loadData() {
        // addAll appends to the existing list. When the result is empty, only the no-bulbs hint is
        // set and no refresh is requested.
        mDatalist.addAll(mLedManager.getDisplayLedList());
        if (mDatalist.isEmpty()) {
            mLampHint.setText(R.string.setting_networknothint);
        }
        else {
            mLampHint.setText(R.string.setting_networkhint);
            refreshViewSafe();
        }
    }
    
    @Override
    protected void refreshView() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Sizes a ListView so all its rows fit. Each row is measured with zero (unspecified) specs,
     * the heights are summed, and one divider height is added per gap. Example: 3 rows of 100 px
     * with 2 px dividers give 300 + 2 × 2 = 304.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); ++i) {
                View listItem = listAdapter.getView(i, listView.getChildAt(i), listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
            listView.setLayoutParams(params);
        }
    }
    
    private void jump2WifiControlActivity() {
        Intent intent = new Intent();
        // CLEAR_TOP closes any activities above an existing WifiControlActivity in the task.
        // Unlike the other navigation paths, this screen is not finished here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, WifiControlActivity.class);
        startActivity(intent);
    }
    
    private void onAddButtonClick() {
        // The dialog is built on first use and shown again on later clicks. Its OK button
        // dismisses it and goes to WifiControlActivity.
        if (mConfirmDialog == null) {
            mConfirmDialog = new ConfirmDialog(this);
            mConfirmDialog.setmWidthScale(0.9F);
            mConfirmDialog.setTitle(getString(R.string.addbulbs));
            mConfirmDialog.setContent(getString(R.string.addbulbs_hint));
            mConfirmDialog.setOKTitle(getString(R.string.common_ok));
            mConfirmDialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                mConfirmDialog.dismiss();
                jump2WifiControlActivity();
                }
            });
        }
        mConfirmDialog.show();
    }
    
    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
            case R.id.rl_button:
                checkMarshmallow();
                break;
            case R.id.bt_back:
                finish();
                
                break;
        }
    }
    
    private void checkMarshmallow() {
        if (checkSSID()) {
            // On API 23 and above the confirmation dialog is skipped and navigation is immediate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                jump2WifiControlActivity();
            } else {
                onAddButtonClick();
            }
        }
    }
}
