/*
 * Shows the start screen with a fade animation and asks for location and storage permissions where
 * runtime permissions apply. After a fixed minimum time it opens the next screen and finishes.
 * initLayout records the start time, starts the animation and calls askForPermission. jumpAct is
 * reached either directly, when no request is needed, or from onRequestPermissionsResult, and it
 * schedules the routing. WifiConfigManager.ifLocationPermissionGranted is set only when no request
 * is needed or the first requested permission is granted.
 */
package com.galnetia.wifiled.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galnetia.common.ui.activity.GalnetiaBaseActivity;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.manager.SpManager;
import com.galnetia.wifiled.manager.WifiConfigManager;

/**
 * 开机启动页
 */
public class SplashActivity extends GalnetiaBaseActivity {

    private RelativeLayout mRlSplash;
    // 做延时用
    private long mStartTime;
    // Splash持续时间
    public static final int SPLASH_DURATION_TIME = 3000;
    private SpManager mSpManager;
    /**
     * Request code for the permission request, matched again in onRequestPermissionsResult.
     */
    public static final int REQUEST_ACCESS_COARSE_LOCATION = 123;
    /**
     * Serves as both the SharedPreferences file name and the key of the flag that decides whether
     * the reminder screen comes first. It is read with true as the default.
     */
    public static final String FRIENDLYREMINDERMAKE = "friendlyremindermake";

    @Override
    protected void init() {
        mSpManager = SpManager.getInstance();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_splash);
        mRlSplash = (RelativeLayout) findViewById(R.id.rl_splash);
        // Taken before the permission request, so time spent in the system permission prompt
        // counts toward the splash time.
        mStartTime = System.currentTimeMillis();
        initAnimation();
        askForPermission();
    }

    private void jumpAct() {
        // Waits out the rest of the splash time. For example, if 1200 ms have passed since
        // initLayout, the delay is 3000 - 1200 = 1800 ms.
        UIUtils.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The reminder screen wins whenever its flag is unset or true. Only once the flag
                // is stored as false does isJumpGuid choose between the control screen and the
                // guide screen.
                boolean showReminder = getSharedPreferences(FRIENDLYREMINDERMAKE, Context.MODE_PRIVATE).getBoolean(FRIENDLYREMINDERMAKE, true);
                if (showReminder) {
                    startFriendlyReminderActivity();
                } else if (mSpManager.isJumpGuid()) {
                    startControlActivity();
                } else {
                    startGuideActivity();
                }
            }
        }, SPLASH_DURATION_TIME - (System.currentTimeMillis() - mStartTime));
    }

    /**
     * 判断是否需要请求权限
     */
    @SuppressLint("InlinedApi")
    private void askForPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheckCoarse = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            int permissionCheckStorage = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Only coarse location and storage write are checked, but all four permissions are
            // requested if either of them is missing.
            if (permissionCheckCoarse != PackageManager.PERMISSION_GRANTED
                    || permissionCheckStorage != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[] {
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        REQUEST_ACCESS_COARSE_LOCATION);

            } else {
                WifiConfigManager.ifLocationPermissionGranted = true;
                jumpAct();
            }
        } else {
            WifiConfigManager.ifLocationPermissionGranted = true;
            jumpAct();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (requestCode) {
            case REQUEST_ACCESS_COARSE_LOCATION:
                // Only the first result is checked, and it belongs to coarse location, the first
                // entry in the request array. An empty result counts as denied.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Scan WIFI permission denied", Toast.LENGTH_SHORT).show();
                } else {
                    WifiConfigManager.ifLocationPermissionGranted = true;
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        } else {
            WifiConfigManager.ifLocationPermissionGranted = true;
        }
        // Routing goes ahead on every outcome, including denial and other request codes, so a user
        // who denies still leaves the splash.
        jumpAct();
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void refreshView() {
    }

    public void initAnimation() {
        Animation alphaAnimation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.welcome_alpha);
        alphaAnimation.setFillEnabled(true);
        // Fill-after keeps the view at the animation's end state instead of snapping back when the
        // animation ends.
        alphaAnimation.setFillAfter(true);
        mRlSplash.setAnimation(alphaAnimation);
    }

    /**
     * 启动友情提示界面
     */
    public void startFriendlyReminderActivity() {
        Intent intent = new Intent(this, FriendlyReminderActivity.class);
        // Each start method clears the activities above its target and finishes the splash, so the
        // splash is not left in the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 启动灯控制界面
     */
    public void startControlActivity() {
        Intent intent = new Intent(this, LedControlActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 启动引导界面
     */
    public void startGuideActivity() {
        Intent intent = new Intent(this, GuideActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Back is swallowed, so the user cannot leave before the delayed routing runs.
     */
    @Override
    public void onBackPressed() {
    }

}
