/*
 * Hosts the lamp control screen. It keeps one list of found lamps and a loading flag, and hands
 * both to two fragments: one controls all lamps together, the other controls single lamps. The
 * bottom bar swaps these fragments in the container. A search can start from loadData, the refresh
 * button, a connectivity broadcast or a successful center AP connection. Each search runs a
 * SearchLedTask, and its onSearchFinish callback either fills the list or, when no lamp answers,
 * offers the Wi-Fi dialog or a dialog to switch center AP. refreshView pushes the current list and
 * flag into the fragments, the progress dialog and the navigation bar, and a left drawer opens the
 * other screens.
 */
package com.galnetia.wifiled.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetia.common.manager.ThreadManager;
import com.galnetia.common.ui.activity.GalnetiaBaseActivity;
import com.galnetia.common.utils.StringUtils;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.bean.ApInfo;
import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.CenterApManager;
import com.galnetia.wifiled.manager.LedManager;
import com.galnetia.wifiled.manager.GalnetiaBuildConfig;
import com.galnetia.wifiled.manager.SpManager;
import com.galnetia.wifiled.manager.WifiConfigManager;
import com.galnetia.wifiled.task.SearchLedTask;
import com.galnetia.wifiled.ui.dialog.ChangeCenterApDialog;
import com.galnetia.wifiled.ui.dialog.ExitDialog;
import com.galnetia.wifiled.ui.dialog.LoadingProgressDialog;
import com.galnetia.wifiled.ui.dialog.OpenWifiDialog;
import com.galnetia.wifiled.ui.dialog.WifiDialog;
import com.galnetia.wifiled.ui.fragment.AllLedsControlFragment;
import com.galnetia.wifiled.ui.fragment.LedControlBaseFragment;
import com.galnetia.wifiled.ui.fragment.SingleLedControlFragment;
import com.galnetia.wifiled.ui.widget.ShaderTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for clicks on every view wired in initLayout, and receives the result of each
 * SearchLedTask it starts.
 */
public class LedControlActivity extends GalnetiaBaseActivity implements View.OnClickListener,
		SearchLedTask.SearchListener {

	/**
	 * Keys of the intent extras read by getIntentExtra.
	 */
	public static final String SUCCEED_LIST = "SUCCEED_LIST";
	public static final String SHOW_HORIZONTAL = "SHOW_HORIZONTAL";
	public static final int DRAG_TIME = 1500;
	public static final int DRAG_LEFT_TIME = 500;

	private boolean mShowHorizontalProgress;
	private CheckBox mStartPage;
	private Button mBtRefresh;
	private boolean mIsAllFragmentShowing;
	private Animation mOperatingAnim;
	private ShaderTextView mBtAll, mBtSingle;
	private DrawerLayout mDrawerLayout;
	private Button mBtMenu;
	private View mAllRl;
	private View mSingleRl;
	private View mMenuLayout;
	private ImageView mIvAll, mIvSingle;
	private TextView mTitle;
	private LinearLayout mNetwork;
	private OpenWifiDialog mOpenWifiDialog;
	private WifiConfigManager mWifiConfigManager;
	private CenterApManager mCenterApManager;
	private Button mHome;
	private SingleLedControlFragment mSingleFragment;
	private LinearLayout mStrength;
	/**
	 * The same list object is handed to both fragments; searches clear it and refill it in place
	 * instead of replacing it.
	 */
	private List<LedInfo> mDataList = new ArrayList<LedInfo>();
	private LoadingProgressDialog mProgressDialog;
	/**
	 * Drives the progress dialog and the fragments' loading state; it is set before each search or
	 * connect attempt and cleared when that finishes or fails.
	 */
	private boolean mIsLoading = false;
	private LinearLayout mTest;
	private LinearLayout mAbout;
	private LedControlBaseFragment mAllFragment;
	private ArrayList<String> mSucceedList = new ArrayList<String>();
	/**
	 * One-shot flags, so the first-time Wi-Fi prompt and the change-AP prompt are each offered at
	 * most once per activity instance.
	 */
	private boolean mChangeApChoose = false;
	private boolean mCenterApChoose = false;
	private SpManager mSpManager;
	private View mStrengthParentView;
	private boolean mReceiverRegistered = false;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Connectivity broadcasts are sticky, so registering delivers the current state at
			// once; skipping that initial delivery keeps registration itself from starting a
			// search.
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) && !isInitialStickyBroadcast()) {
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					searchLed(null);
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragments are built and given the list and loading flag before the base class's
		// onCreate runs. The horizontal-progress flag is forced to true after reading the extras.
		getIntentExtra(null);
		mShowHorizontalProgress = true;
		mSingleFragment = new SingleLedControlFragment();
		mAllFragment = new AllLedsControlFragment();
		refreshFragment();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getIntentExtra(intent);
		// A reused instance rereads its extras and searches again, so a newly delivered succeed
		// list feeds that search.
		loadData();
	}

	private void getIntentExtra(Intent intent) {
		if (intent == null) {
			intent = getIntent();
		}
		// Returns null when the extra is absent; the list is passed only to the next search, which
		// then clears it.
		mSucceedList = intent.getStringArrayListExtra(SUCCEED_LIST);
		mShowHorizontalProgress = intent.getBooleanExtra(SHOW_HORIZONTAL, false);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag check inside unregisterReceiver makes this call harmless if init never
		// registered the receiver.
		unregisterReceiver();
	}

	@Override
	protected void init() {
		mOperatingAnim = AnimationUtils.loadAnimation(this, R.anim.flush);
		mOperatingAnim.setInterpolator(new LinearInterpolator());
		mSpManager = SpManager.getInstance();
		mCenterApManager = CenterApManager.getInstance();
		mWifiConfigManager = WifiConfigManager.getInstance();
		// Registered here and paired with the unregister in onDestroy, so network changes trigger
		// searches for the activity's whole lifetime.
		registerReceiver();
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_led_control);

		// 初始化标题栏 bt_resh
		mBtRefresh = (Button) findViewById(R.id.bt_resh);
		mBtRefresh.setOnClickListener(this);

		// 初始化内容栏
		addFragmentToStack(mAllFragment);
		mIsAllFragmentShowing = true;

		// 初始化底部导航栏
		mTitle = (TextView) findViewById(R.id.tv_title);
		mStrengthParentView = findViewById(R.id.rl_strength);
		mAllRl = findViewById(R.id.navi_all);
		mSingleRl = findViewById(R.id.navi_single);
		mBtAll = (ShaderTextView) findViewById(R.id.bt_all);
		mBtSingle = (ShaderTextView) findViewById(R.id.bt_single);
		mIvAll = (ImageView) findViewById(R.id.iv_all);
		mIvSingle = (ImageView) findViewById(R.id.iv_single);

		mMenuLayout = findViewById(R.id.led_menu);
		// 侧滑菜单栏
		initSlidingMenu();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// bottomline
		initNaviText(mBtAll);
		initNaviText(mBtSingle);
		mAllRl.setOnClickListener(this);
		mSingleRl.setOnClickListener(this);

		// 侧滑菜单栏
		mBtMenu = (Button) findViewById(R.id.btn_menu);
		mBtMenu.setOnClickListener(this);
		mNetwork = (LinearLayout) findViewById(R.id.tv_network);
		mNetwork.setOnClickListener(this);
		// Locked closed, the drawer cannot be swiped open; only the menu button's toggle opens or
		// closes it.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mAbout = (LinearLayout) findViewById(R.id.tv_about);
		mAbout.setOnClickListener(this);
		mHome = (Button) findViewById(R.id.tv_home);
		mHome.setOnClickListener(this);
		mTest = (LinearLayout) findViewById(R.id.tv_test);
		mTest.setOnClickListener(this);
		mStrength = (LinearLayout) findViewById(R.id.tv_strength);
		mStrength.setOnClickListener(this);
		// The test entry and its divider stay visible only in debug builds.
		if (!GalnetiaBuildConfig.DEBUG) {
			findViewById(R.id.rl_test).setVisibility(View.GONE);
			findViewById(R.id.rl_line).setVisibility(View.GONE);
		}
		mStartPage = (CheckBox) findViewById(R.id.cb_start_page);
		initStartPage();
		checkMarshmallow();

	}

	private void checkMarshmallow() {
		// The strength entry's parent row is always hidden here, so that menu item is not visible.
		mStrengthParentView.setVisibility(View.GONE);
	}

	private void initOpenWifiDialog() {
		if (mOpenWifiDialog == null) {
			mOpenWifiDialog = new OpenWifiDialog(this);

		}
		// The OK listener is reattached on each call; it dismisses the dialog and opens the system
		// Wi-Fi settings.
		mOpenWifiDialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOpenWifiDialog.dismiss();
				openWifi();

			}
		});
	}

	private void openWifi() {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		startActivity(intent);
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(broadcastReceiver, intentFilter);
		mReceiverRegistered = true;
	}

	private void unregisterReceiver() {
		// 未注册时注销会抛出异常
		if (mReceiverRegistered) {
			unregisterReceiver(broadcastReceiver);
			mReceiverRegistered = false;
		}
	}

	private void initSlidingMenu() {
		Display display = getWindowManager().getDefaultDisplay();
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				(int) (display.getWidth() * 0.6), RelativeLayout.LayoutParams.MATCH_PARENT);
		mMenuLayout.setLayoutParams(layoutParams);
	}

	private void initStartPage() {
		// The checkbox mirrors the stored jump-guide preference, and each later toggle writes
		// straight back to it.
		if (mSpManager.isJumpGuid()) {
			mStartPage.setChecked(true);
		} else {
			mStartPage.setChecked(false);
		}
		mStartPage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mSpManager.setJumpGuid(isChecked);

			}
		});
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {

			}

			@Override
			public void onDrawerClosed(View drawerView) {

			}
		});

	}

	private void initNaviText(ShaderTextView tv) {
		tv.setTextColor(UIUtils.getColor(R.color.progress_gray));
		// && binds tighter than ||, so shading is on when this is the all button while all is
		// showing, when it is the single button while single is showing, or when it is pressed.
		if (tv.getId() == R.id.bt_all && mIsAllFragmentShowing || tv.getId() == R.id.bt_single
				&& !mIsAllFragmentShowing || tv.isPressed()) {
			tv.setNeedShader(true);
		} else {
			tv.setNeedShader(false);
		}
	}

	@Override
	protected void loadData() {
		// Without a connection no search runs; the Wi-Fi prompt is shown and the views are
		// refreshed with the current, unchanged state.
		if (isNetworkConnected()) {
			searchLed(null);
		} else {
			initOpenWifiDialog();
			mOpenWifiDialog.show();
			refreshViewSafe();
		}
	}

	@Override
	protected void refreshView() {
		refreshFragment();
		refreshDialog();
		refreshNavi();
	}

	private void refreshButton() {
		if (mIsLoading) {
			mBtRefresh.setVisibility(View.INVISIBLE);
		} else {
			mBtRefresh.setVisibility(View.VISIBLE);
		}
	}

	private void refreshDialog() {
		if (mIsLoading) {
			// Created lazily on the first search and reused afterwards; it is shown only if not
			// already showing, so repeated refreshes don't stack dialogs.
			if (mProgressDialog == null) {
				mProgressDialog = new LoadingProgressDialog(this);
				mProgressDialog.setMsg(getString(R.string.search_led));
			}
			if (!mProgressDialog.isShowing()) {
				showDialogSafe(mProgressDialog);
			}

		} else {
			if (mProgressDialog != null && !mIsLoading) {
				dismissDialogSafe(mProgressDialog);
			}
		}
	}

	/**
	 * 刷新底部导航栏的文字颜色
	 */
	private void refreshNavi() {
		if (mIsAllFragmentShowing) {
			mIvAll.setVisibility(View.VISIBLE);
			mIvSingle.setVisibility(View.INVISIBLE);
			mBtAll.setSelected(true);
			mBtSingle.setSelected(false);
			mBtAll.setNeedShader(true);
			mBtSingle.setNeedShader(false);
			mTitle.setText(R.string.all_lights2);
		} else {
			mIvAll.setVisibility(View.INVISIBLE);
			mIvSingle.setVisibility(View.VISIBLE);
			mBtAll.setSelected(false);
			mBtSingle.setSelected(true);
			mBtAll.setNeedShader(false);
			mBtSingle.setNeedShader(true);
			mTitle.setText(R.string.single_lights2);
		}

	}

	private void showWifiDialog() {
		final WifiDialog dialog = new WifiDialog(this);
		dialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Publishes the single fragment's lamp list through LedManager before opening the
				// add-bulbs screen, the same handoff used by the network and about menu items.
				LedManager.getInstance().setDisplayLedList(mSingleFragment.getLedList());
				Intent intent = new Intent();
				intent.setClass(LedControlActivity.this, LedAddBulbsActivity.class);
				startActivity(intent);
				dismissDialogSafe(dialog);

			}
		});
		dialog.setCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialogSafe(dialog);

			}
		});
		showDialogSafe(dialog);
	}

	private void showChangeApDialog() {
		final ChangeCenterApDialog dialog = new ChangeCenterApDialog(this);
		dialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				connectCenterAp();
				dismissDialogSafe(dialog);

			}
		});
		dialog.setCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialogSafe(dialog);

			}
		});
		showDialogSafe(dialog);
	}

	/**
	 * 返回键弹出退出对话框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and replaced by the exit dialog; every other key returns false
		// without calling the superclass.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitDialog backDialog = new ExitDialog(this);
			showDialogSafe(backDialog);
			handled = true;
		}
		return handled;
	}

	// ================================================Click Action

	private void onBtRefreshClick() {
		// refreshDialog runs after loadData: when a search started, the loading flag is already
		// true and the dialog shows.
		mShowHorizontalProgress = true;
		loadData();
		refreshDialog();
	}

	private void onBtMenuClick() {
		toggle();
	}

	private void toggle() {
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		} else {
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}

	}

	private void onNetworkClick() {
		LedManager.getInstance().setDisplayLedList(mSingleFragment.getLedList());
		Intent intent = new Intent();
		intent.setClass(this, LedAddBulbsActivity.class);
		startActivity(intent);
		toggle();
	}

	private void onAboutClick() {
		LedManager.getInstance().setDisplayLedList(mSingleFragment.getLedList());
		Intent intent = new Intent();
		intent.setClass(this, AboutActivity.class);
		startActivity(intent);
		toggle();
	}

	private void onGoHome() {
		toggle();
	}

	private void onTestClick() {
		Intent intent = new Intent();
		intent.setClass(this, TestActivity.class);
		startActivity(intent);
	}

	private void onStrengthClick() {
		Intent intent = new Intent();
		intent.setClass(this, LenStrengthActivity.class);
		startActivity(intent);
		toggle();
	}

	private void onNaviAllClick() {
		// Nothing happens when the requested tab is already showing, so repeated taps add no
		// fragment transactions.
		if (!mIsAllFragmentShowing) {
			mIsAllFragmentShowing = true;
			addFragmentToStack(mAllFragment);
			refreshView();
		}
	}

	private void onNaviSingleClick() {
		if (mIsAllFragmentShowing) {
			mIsAllFragmentShowing = false;
			addFragmentToStack(mSingleFragment);
			refreshView();
		}

	}

	// ================================================Click Action

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_resh:
			onBtRefreshClick();
			break;
		case R.id.btn_menu:
			onBtMenuClick();
			break;
		case R.id.navi_all:
			onNaviAllClick();
			break;

		case R.id.navi_single:
			onNaviSingleClick();
			break;
		case R.id.tv_home:
			onGoHome();
			break;
		case R.id.tv_strength:
			onStrengthClick();
			break;
		case R.id.tv_network:
			onNetworkClick();
			break;
		case R.id.tv_about:
			onAboutClick();
			break;
		case R.id.tv_test:
			onTestClick();
			break;

		default:
			break;
		}
	}

	private void searchLed(LedInfo ledInfo) {
		// Clears the old results and raises the loading flag before the task starts, so the
		// fragments and dialog show an empty, loading state.
		mDataList.clear();
		mIsLoading = true;
		refreshViewSafe();
		SearchLedTask searchLedTask = new SearchLedTask();
		searchLedTask.setListener(this);
		searchLedTask.setSucceedList(mSucceedList);
		searchLedTask.setLedInfo(ledInfo);
		// The succeed list is given to one task only; later searches pass null unless a new intent
		// supplies a list.
		mSucceedList = null;
		searchLedTask.execute();

	}

	/**
	 * 连接CenterAp
	 */
	private void connectCenterAp() {
		mIsLoading = true;
		refreshViewSafe();
		ThreadManager.getShortPool().execute(new Runnable() {

			@Override
			public void run() {
				// The blocking connect runs on the short thread pool, and its outcome is posted
				// back. On success a fresh search starts; on failure loading ends and a long toast
				// is shown.
				final boolean connected = mWifiConfigManager.connectApBlock(mCenterApManager.clonCenterAp(), true);
				post(new Runnable() {

					@Override
					public void run() {
						if (connected) {
							searchLed(null);
						} else {
							mIsLoading = false;
							refreshViewSafe();
							showToastSafe(R.string.toast_ap_connect_faild, Toast.LENGTH_LONG);
						}

					}
				});
			}
		});

	}

	@Override
	public void onSearchFinish(List<LedInfo> result) {
		// Loading ends on every result. A non-empty result replaces the list, while null or empty
		// leaves it cleared and picks one of three prompts.
		mIsLoading = false;
		mDataList.clear();
		if (result != null && result.size() > 0) {
			mDataList.addAll(result);
			refreshViewSafe();
		} else {
			// No center AP has been saved yet, so the Wi-Fi dialog is offered the first time only.
			if (StringUtils.isEmpty(mCenterApManager.getBSSID()) && !mCenterApChoose) {
				// 首次连接CenterAp
				mCenterApChoose = true;
				showWifiDialog();
				refreshViewSafe();
			} else if (!StringUtils.isEquals(mCenterApManager.getBSSID(), mWifiConfigManager.getBssid())
					&& !mChangeApChoose) {
				// 判断更换不同的CenterAp
				mChangeApChoose = true;
				// A center AP is saved but the phone is on another BSSID. A blocking scan runs on
				// the pool, and the change-AP dialog is posted to the UI thread for each scan
				// result whose BSSID matches the saved one.
				ThreadManager.getShortPool().execute(new Runnable() {

					@Override
					public void run() {
						final List<ApInfo> scanCenterApList = mWifiConfigManager.startScanBlock();
						if (scanCenterApList != null) {
							for (int i = 0; i < scanCenterApList.size(); i++) {
								ApInfo apInfo = scanCenterApList.get(i);
								if (StringUtils.isEquals(mCenterApManager.getBSSID(), apInfo.getBssid())) {
									refreshViewSafe();
									post(new Runnable() {

										@Override
										public void run() {
											showChangeApDialog();

										}
									});

								}
							}
						}
						refreshViewSafe();

					}
				});

			} else {
				// Covers every other empty result, including when the phone is already on the
				// saved center AP or the change prompt was already used.
				showWifiDialog();
				refreshViewSafe();
			}
		}
	}

	protected void refreshFragment() {
		// Both fragments always get the same list and loading flag, so switching tabs shows
		// consistent state.
		mAllFragment.setData(mDataList);
		mSingleFragment.setData(mDataList);
		mAllFragment.setIsLoading(mIsLoading);
		mSingleFragment.setIsLoading(mIsLoading);
	}

	protected void addFragmentToStack(LedControlBaseFragment fragment) {
		// Replaces whatever is in the container and records the change on the back stack, so each
		// tab switch adds one back-stack entry.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
	}

}
