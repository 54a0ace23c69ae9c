/*
 * Lets the user pick the home Wi-Fi network that an LED device should join, and passes it on to
 * LedNetworkActivity. The init, initLayout and loadData overrides register the Wi-Fi observer,
 * build the views and list adapter, and call initData. Because checkMarshmallow returns true,
 * initData goes straight to the password dialog for the AP the phone is on, and OK records that AP
 * through CenterApManager before moving on. The other path scans on a pool thread, filters and
 * sorts the results into mDatalist on the UI thread, and keeps a repeating background scan
 * running. Back, by key or button, returns to LedControlActivity.
 */
package com.galnetia.wifiled.ui.activity;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galnetia.common.manager.ThreadManager;
import com.galnetia.common.ui.adapter.GalnetiaBaseAdapter;
import com.galnetia.common.ui.holder.GalnetiaBaseHolder;
import com.galnetia.common.utils.LogUtils;
import com.galnetia.common.utils.StringUtils;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.bean.ApInfo;
import com.galnetia.wifiled.manager.CenterApManager;
import com.galnetia.wifiled.manager.LedManager;
import com.galnetia.wifiled.manager.WifiConfigManager;
import com.galnetia.wifiled.ui.dialog.ApPasswordDialog;
import com.galnetia.wifiled.ui.holder.WifiApHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings({"unchecked","rawtypes"})
public class WifiControlActivity extends DialogBaseActivity implements WifiConfigManager.WifiObserver,View.OnClickListener {


	private Button mBtResh;
	// Shared with the adapter. filterData rewrites it in place under its own lock, so the adapter
	// keeps holding the same list reference.
	private List<ApInfo> mDatalist = new ArrayList<ApInfo>();
	// True while the blocking scan started by getApList is running. While it is set,
	// onApListChanged ignores pushed results so they cannot overwrite the list that scan will
	// produce.
	private AtomicBoolean mIsLoading = new AtomicBoolean(false);
	private WifiConfigManager mWifiConfigManager;
	private ListView mListView;
	private RelativeLayout mNoContentLayout;
	private Button mBtnBack;
	private Button mBtnNext;
	// Holds the AP most recently passed to connectApInner.
	private ApInfo mApInfo = null ;
	private ImageView mIvResh;
	private Animation mOperatingAnim;
	private ApListAdapter mAdapter;
	private CenterApManager mCenterApManager;
	// Periodic scanner. It is started each time getApList finishes, and stopped in onPause and at
	// the start of getApList.
	private LoopScanRunnale mLoopScan = new LoopScanRunnale();
	/**家里Ap列表全局扫描间隔*/
	public static final int DURATION_LOOP_SCAN = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onPause() {
		// Loop scanning is not restarted on resume; only a completed getApList starts it again.
		super.onPause();
		//取消全局扫描
		mLoopScan.stop();
	}
	
	@Override
	protected void onDestroy() {
		//取消监听wifi
		mWifiConfigManager.unregisterWifiObserver(this);
		super.onDestroy();
	}

	@Override
	protected void init() {
		mWifiConfigManager = WifiConfigManager.getInstance();
		// Paired with unregisterWifiObserver in onDestroy; while registered, this activity
		// receives onApListChanged and onWifiStateChanged.
		mWifiConfigManager.registerWifiObserver(this);
		
		mOperatingAnim = AnimationUtils.loadAnimation(this, R.anim.flush);
		
		mCenterApManager = CenterApManager.getInstance();
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_wifi_config);
		mNoContentLayout = (RelativeLayout) findViewById(R.id.rl_no_content);
		mIvResh = (ImageView) findViewById(R.id.iv_resh);
		mListView = (ListView) findViewById(R.id.lv_ap);
		// The adapter wraps mDatalist itself, so the list must be changed in place and followed by
		// notifyDataSetChanged, not replaced.
		mAdapter = new ApListAdapter(mListView, mDatalist);
		mListView.setAdapter(mAdapter);
		mBtnBack = (Button) findViewById(R.id.bt_back);
		mBtnBack.setOnClickListener(this);
		mBtnNext = (Button) findViewById(R.id.bt_next);
		mBtnNext.setOnClickListener(this);
		mBtnNext.setVisibility(View.GONE);
		mBtResh = (Button) findViewById(R.id.bt_resh);
		mBtResh.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		initData();
	}
	
	// Returns true, so every checkMarshmallow branch in this class takes the current-AP password
	// path rather than the scan-list path.
	private boolean checkMarshmallow() {
		return true;
	}

	private void initData() {

		// With checkMarshmallow true, this hides the refresh button, builds an ApInfo for the
		// connected AP and opens the password dialog for it.
		if(checkMarshmallow()){
			mBtResh.setVisibility(View.GONE);
			ApInfo apInfo = getCurrentAp();
			showApPwdDialog(apInfo);
		}else{
			getApList();
		}
		
		
	}

	// Builds an ApInfo for the AP the phone is on from its scan result, which holds the
	// capabilities and security type needed to connect to it again; without one, from only the
	// BSSID and SSID reported by the manager. The password is left at its default.
	private ApInfo getCurrentAp(){
		WifiConfigManager wifiConfigManager = WifiConfigManager.getInstance();
		ApInfo apInfo = new ApInfo();
		apInfo.setBssid(wifiConfigManager.getBssid());
		apInfo.setSsid(wifiConfigManager.getSsid());
		ScanResult result = wifiConfigManager.getScanResult(apInfo.getBssid());
		if (result != null) {
			apInfo = new ApInfo(result);
		}
		return apInfo;
		
	}
	// 刷新界面
		private boolean isShow = false;
		@Override
		protected void refreshView() {
			
			// Acts only when checkMarshmallow is false. During a scan it shows the spinner icon
			// and a progress dialog; afterwards it dismisses that dialog, toggles the empty-list
			// hint by the size of mDatalist, and notifies the adapter.
			if(!checkMarshmallow()){
				if(mIsLoading.get()){
					//隐藏更新按钮
					mBtResh.setVisibility(View.INVISIBLE);
					mIvResh.setVisibility(View.VISIBLE);
					mNoContentLayout.setVisibility(View.GONE);
					String msg = getString(R.string.toast_ap_is_hint);
					showProgressDialog(msg);
					isShow = true;
				}else{
					//显示更新按钮
					mBtResh.setVisibility(View.VISIBLE);
					mIvResh.setVisibility(View.INVISIBLE);
					if(isShow){
						dismissProgressDialog();
						isShow = false;
					}
					
					if(mDatalist!=null && mDatalist.size()>0){
						
						mNoContentLayout.setVisibility(View.GONE);
					}else{
						//没有数据提示
						mNoContentLayout.setVisibility(View.VISIBLE);
					}
					
				}
				mAdapter.notifyDataSetChanged();
			}
		}

		public void refreshListView(){
			refreshView();
			
		}
	// 获取WiFi列表
	private void getApList() {
		// The flag is set before the loop stops and the view refreshes, so the refreshed view
		// shows the loading state and onApListChanged drops pushed results until this scan's list
		// is applied.
		mIsLoading.set(true);
		//取消长扫描
		mLoopScan.stop();

		refreshViewSafe();
		
		ThreadManager.getShortPool().execute(new Runnable() {
			@Override
			public void run() {
				// Blocking call on a pool thread; the adapter's list changes on the UI thread only,
				// with its notify.
				final List<ApInfo> list = mWifiConfigManager.startScanBlock();
				post(new Runnable() {
					@Override
					public void run() {
						// The steps run in this order: filter the list, clear the flag, redraw,
						// then resume loop scanning. The first periodic result therefore lands on
						// a list that is already settled.
						filterData(list);
						mIsLoading.set(false);
						refreshView();
						mLoopScan.start();
					}
				});

			}
		});
	}

	// 连接无线
	public void connectAp(ApInfo apInfo){
		if(apInfo!=null){
			// An open AP (SECURITY_NONE) connects directly; any other type asks for a
			// password first.
			if(apInfo.getSecurityType() == ApInfo.SECURITY_NONE){//不是加密的AP
				LogUtils.i("准备连接无加密AP："+apInfo.getSsid());

				connectApInner(apInfo);
			}else{
				LogUtils.i("准备连接有加密AP："+apInfo.getSsid());
				showApPwdDialog(apInfo);
			}
		}
	}

	// Connects on a pool thread and reports back on the UI thread. On success it records the AP as
	// the center AP and leaves for LedNetworkActivity; on failure it only shows a toast and stays
	// on this screen.
	private void connectApInner(ApInfo apInfo) {
		String msg = getString(R.string.toast_ap_is_connecting,apInfo.getSsid());
		showProgressDialog(msg);
		mApInfo = apInfo;
		ThreadManager.getShortPool().execute(new Runnable() {		
			@Override
			public void run() {
				
				final boolean result = mWifiConfigManager.connectApBlock(apInfo, true);
				
				post(new Runnable() {
					
					@Override
					public void run() {
						dismissProgressDialog();
						if(result){
							showToastSafe(getString(R.string.toast_ap_connect_success,apInfo.getSsid()), Toast.LENGTH_LONG);
							//修改centerAp记录
							mCenterApManager.updateCenterAp(apInfo);
							
							//wifi连接成功则直接跳转
							jump2LedNetworkActivity();
						}else{
							showToastSafe(getString(R.string.toast_ap_connect_failed,apInfo.getSsid()), Toast.LENGTH_LONG);
						}
					}
				});
				
			}
		});
	}

	@Override
	public void onApListChanged(List<ApInfo> datalist) {
		//过滤数据
		if(!mIsLoading.get() && !checkMarshmallow()){
			filterData(datalist);
			refreshViewSafe();
		}
	}
	
	// 显示输入密码的对话框
	private void showApPwdDialog(final ApInfo info){
		
		final ApPasswordDialog dialog = new ApPasswordDialog(this);
		dialog.setData(info);
		// The dialog calls this only after its checkPassword has accepted the input and written
		// the password into info.
		dialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				if(checkMarshmallow()){
					mCenterApManager.updateCenterAp(info);
					jump2LedNetworkActivity();
				} else {
					ApInfo apInfo = new ApInfo() ;
					apInfo.clon(info);
					connectApInner(apInfo);
				}
			}
		});
		dialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// With checkMarshmallow true, cancelling the dialog also leaves the activity
				// through onBackPressed.
				if(checkMarshmallow()){
					onBackPressed();
				}
				
			}
		});
		showDialogSafe(dialog);
	}
	
	@Override
	public void onWifiStateChanged(boolean ifWifiOpen) {}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			jump2ControlActivity();
			break;
		case R.id.bt_resh:
			getApList();
			break;
		default:
			break;
		}
	}

	private void jump2LedNetworkActivity() {
		Intent intent = new Intent();
		intent.setClass(this, LedNetworkActivity.class);
		startActivity(intent);
		// finish removes this activity, so Back from LedNetworkActivity does not return here.
		finish();
	}

	public void jump2ControlActivity() {
		Intent i = new Intent(WifiControlActivity.this,LedControlActivity.class);
		// 清除所有从属于这个Activity的其它Activity
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshView();
	}
	
	// Repeats on the UI handler every DURATION_LOOP_SCAN. Each run starts a non-blocking startScan
	// on a pool thread and reposts itself while mIsStart is set.
	class LoopScanRunnale implements Runnable{
		private boolean mIsStart = false;
		
		public void start(){
			// The flag makes repeated start calls harmless, and removing pending callbacks first
			// leaves at most one post queued.
			if(!mIsStart){
				mIsStart = true;
				UIUtils.removeCallbacks(this);
				UIUtils.postDelayed(this, DURATION_LOOP_SCAN);
			}
		}
		
		public void stop(){
			if(mIsStart){
				mIsStart = false;
				UIUtils.removeCallbacks(this);
			}
		} 
		
		@Override
		public void run() {
			// stop clears the flag as well as removing callbacks, so a run that was already
			// dequeued does not post itself again.
			if(mIsStart){
				ThreadManager.getShortPool().execute(new Runnable() {
					@Override
					public void run() {
						mWifiConfigManager.startScan();
					}
				});
				
				
				UIUtils.postDelayed(this, DURATION_LOOP_SCAN);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed the same way as the back button. Other keys return
		// false without calling super.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			jump2ControlActivity();
			return true ;
		}else{
			return false ;
		}
	}
	
	/**
	 * 过滤数据
	 * @param list
	 */
	private void filterData(List<ApInfo> list) {
		// A null list leaves the previous entries in place, and they are still re-sorted.
		synchronized (mDatalist) {
			ApInfo centerAp = null;
			if (list != null) {
				mDatalist.clear();
				for (ApInfo info : list) {
					if (!LedManager.isGalnetiaAP(info.getBssid())) {// 过滤设备自身的热点
						mDatalist.add(info);
						if (StringUtils.isEquals(info.getBssid(), mCenterApManager.getBSSID())) {
							centerAp = info;
						}
					}
				}
			}
			
			// Uses ApInfo's natural ordering. Example: if the saved center BSSID matches the third
			// AP after sorting, that AP is removed and inserted at index 0, which moves the first
			// two down by one.
			if(mDatalist.size()>0){
				//Ap列表排序
				Collections.sort(mDatalist);
			}
			//保证centerAp项放在列表第1位
			if(centerAp!=null){
				mDatalist.remove(centerAp);
				mDatalist.add(0, centerAp);
			}
		}
		
	}
	
	public class ApListAdapter extends GalnetiaBaseAdapter<ApInfo> implements AdapterView.OnItemClickListener {

		public ApListAdapter(AbsListView listView, List<ApInfo> datalist) {
			super(listView, datalist);
		}

		@Override
		protected GalnetiaBaseHolder<ApInfo> getHolder(ApInfo data) {
			// Each row gets a new WifiApHolder bound to its ApInfo and to this activity.
			return new WifiApHolder(data, WifiControlActivity.this);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A row click goes through connectAp, so an open AP connects at once and any other AP
			// asks for a password first.
			connectAp(getData().get(position));
		}

	}
}
