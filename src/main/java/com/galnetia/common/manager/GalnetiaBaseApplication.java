package com.galnetia.common.manager;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Process;

/**
 * The application: keeps the application context and the main thread's handler and id for
 * UIUtils, and listens for a change of the system language, which ends the app.
 */
public class GalnetiaBaseApplication extends Application {
	public static Context mContext;
	private static Handler mMainThreadHandler;
	private static int mMainThreadId;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// onCreate runs on the main thread, so the handler is bound to its looper.
		mMainThreadHandler = new Handler();
		mMainThreadId = Process.myTid();
		SwitchLanguageManage.getInstance().registerReceiver();
	}

	public static Handler getMainHandler() {
		return mMainThreadHandler;
	}

	public static int getMainThreadId() {
		return mMainThreadId;
	}
}
