package com.galnetia.wifiled.ui.activity;

import android.content.Intent;
import android.os.Build;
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

/**
 * Lists the known LEDs and starts Wi-Fi setup to add more bulbs, after checking that location is
 * on and that the current SSID is usable.
 */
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
    
    private List<LedInfo> mDatalist = new ArrayList<>();
    
    protected void init() {
        this.mLedManager = LedManager.getInstance();
    }
    
    protected void initLayout() {
        this.setContentView(R.layout.activity_config_addbulbs);
        this.mLampHint = (TextView)this.findViewById(R.id.lv_title);
        this.mListView = (ListView)this.findViewById(R.id.lv_ap);
        this.mAddButton = (LinearLayout)this.findViewById(R.id.rl_button);
        this.mAdapter = new LedNetworkAdapter(this.mListView, this.mDatalist, false);
        this.mListView.setAdapter(this.mAdapter);
        this.mAddButton.setOnClickListener(this);
        initHeader();
    }
    
    private void initHeader() {
        this.mTitle = (TextView)this.findViewById(R.id.tv_titile);
        this.mBack = (Button)this.findViewById(R.id.bt_back);
        this.mResh = (Button)this.findViewById(R.id.bt_resh);
        this.mResh.setVisibility(View.GONE);
        this.mBack.setOnClickListener(this);
        this.mTitle.setText(this.getString(R.string.setting_network));
    }
    
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning from settings with location still off shows the
        // dialog again.
        this.checkPSIsOPen();
    }
    
    private void checkPSIsOPen() {
        // The dialog appears only on Marshmallow or later when location is off; a new dialog is
        // built on each check.
        if ( !GalnetiaUtils.gPSIsOPen(this) && GalnetiaUtils.isMorethanMarshmallow()) {
            this.showPSDialog();
        }
    }
    
    private boolean checkSSID() {
        // An SSID containing ';' blocks adding bulbs; the dialog is created once and reused.
        if (WifiConfigManager.getInstance().getConnectionInfo().getSSID().indexOf(";") >= 0) {
            showSSIDDialog();
            return false;
        }
        return true;
    }
    
    private void showSSIDDialog() {
        if (this.mSSIDConfirmDialog == null) {
            this.mSSIDConfirmDialog = new ConfirmSingleButDialog(this);
            this.mSSIDConfirmDialog.setContent(this.getString(R.string.ssiddonotmeet));
            this.mSSIDConfirmDialog.setOkListener(new View.OnClickListener() {
                public void onClick(View v) {
                    LedAddBulbsActivity.this.mSSIDConfirmDialog.dismiss();
                }
            });
        }
        this.mSSIDConfirmDialog.show();
    }
    
    private void showPSDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setContent(this.getString(R.string.pscontent));
        confirmDialog.setOKTitle(this.getString(R.string.psoktitle));
        confirmDialog.setCancelTitle(this.getString(R.string.pscanceltitle));
        confirmDialog.setOkListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmDialog.dismiss();
                LedAddBulbsActivity.this.jumpPSAct();
            }
        });
        confirmDialog.show();
    }
    
    private void jumpPSAct() {
        // Opens the system location settings screen.
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        this.startActivity(intent);
    }
    
    protected void loadData() {
        // addAll adds to the existing list, so running this more than once would duplicate
        // entries.
        this.mDatalist.addAll(this.mLedManager.getDisplayLedList());
        if (this.mDatalist.isEmpty()) {
            this.mLampHint.setText(R.string.setting_networknothint);
        }
        else {
            this.mLampHint.setText(R.string.setting_networkhint);
            this.refreshViewSafe();
        }
    }
    
    protected void refreshView() {
        if (this.mAdapter != null) {
            this.mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Sizes the list to the sum of its measured rows plus the dividers between them, e.g. 3 rows
     * of 60 px with 1 px dividers gives 182 px. measure(0, 0) measures each row as UNSPECIFIED.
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
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, WifiControlActivity.class);
        this.startActivity(intent);
    }
    
    private void onAddButtonClick() {
        if (this.mConfirmDialog == null) {
            this.mConfirmDialog = new ConfirmDialog(this);
            this.mConfirmDialog.setmWidthScale(0.9F);
            this.mConfirmDialog.setTitle(this.getResources().getString(R.string.addbulbs));
            this.mConfirmDialog.setContent(this.getString(R.string.addbulbs_hint));
            this.mConfirmDialog.setOKTitle(this.getString(R.string.common_ok));
            this.mConfirmDialog.setOkListener(new View.OnClickListener() {
                public void onClick(View v) {
                LedAddBulbsActivity.this.mConfirmDialog.dismiss();
                LedAddBulbsActivity.this.jump2WifiControlActivity();
                }
            });
        }
        this.mConfirmDialog.show();
    }
    
    public void onClick(View v) {
        
        switch (v.getId()) {
            case R.id.rl_button:
                this.checkMarshmallow();
                break;
            case R.id.bt_back:
                this.finish();
                
                break;
        }
    }
    
    private void checkMarshmallow() {
        if (checkSSID()) {
            // API 23 and up go straight to Wi-Fi setup; older versions first show the add-bulbs
            // confirmation.
            if (Build.VERSION.SDK_INT >= 23) {
                jump2WifiControlActivity();
            } else {
                onAddButtonClick();
            }
        }
    }
}
