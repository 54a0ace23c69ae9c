/*
 * Gives short access to the application's resources, layout inflation, display density and main
 * thread, all through the context, handler and thread id that GalnetiaBaseApplication stores in
 * its onCreate. Every method therefore needs that onCreate to have run first.
 */
package com.galnetia.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.galnetia.common.manager.GalnetiaBaseApplication;

/**
 * UI工具类: resources of the application context and the main thread's handler.
 */
public class UIUtils {

	public static Context getContext() {
		return GalnetiaBaseApplication.mContext;
	}

	public static String getString(int resId) {
		return getContext().getResources().getString(resId);
	}

	public static String getString(int resId, Object... formatArgs) {
		return getContext().getResources().getString(resId, formatArgs);
	}

	@SuppressWarnings("deprecation")
	public static int getColor(int resId) {
		return getContext().getResources().getColor(resId);
	}

	public static View inflate(int resId) {
		// A null parent means the root's layout_ attributes from the XML are not applied to any
		// container.
		return LayoutInflater.from(getContext()).inflate(resId, null);
	}

	public static Bitmap getBitmap(int resId) {
		return BitmapFactory.decodeResource(getContext().getResources(), resId);
	}

	/** Rounds to the nearest pixel, e.g. 10dip at density 1.5 gives 15. */
	public static int dip2px(int dip) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds non-negative values to the nearest pixel; px2dip does
		// the same, e.g. 15px at density 1.5 gives 10.
		return (int) (dip * scale + 0.5f);
	}

	public static int px2dip(int px) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}

	public static boolean isRunInMainThread() {
		// This compares thread ids, so it holds only because the stored id was taken on the main
		// thread in onCreate.
		return Process.myTid() == GalnetiaBaseApplication.getMainThreadId();
	}

	/** Runs r on the main thread later. */
	public static boolean post(Runnable r) {
		return GalnetiaBaseApplication.getMainHandler().post(r);
	}

	public static boolean postDelayed(Runnable r, long delayMillis) {
		return GalnetiaBaseApplication.getMainHandler().postDelayed(r, delayMillis);
	}

	public static void removeCallbacks(Runnable r) {
		GalnetiaBaseApplication.getMainHandler().removeCallbacks(r);
	}

	public static void showToastSafe(int resId, int duration) {
		showToastSafe(getString(resId), duration);
	}

	/** Callable from any thread: the toast is shown on the main thread. */
	public static void showToastSafe(final String text, final int duration) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), text, duration).show();
			}
		};
		// On the main thread the toast shows at once; from any other thread it is posted to the
		// main handler, because a toast must be made on a looper thread.
		if (isRunInMainThread()) {
			show.run();
		} else {
			post(show);
		}
	}
}
