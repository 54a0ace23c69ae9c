/*
 * Base activity that keeps a static list of live instances and the last resumed one, and drives
 * subclass hooks from onCreate. Work that must run on the UI thread goes through a per-activity
 * Handler: each "Safe" method compares the calling thread id with the one recorded in onCreate and
 * either runs at once or posts. Each activity records the dialogs it showed. A static queue of
 * runnables waits until the dialog count summed over all live activities reaches zero, and each
 * dismiss or remove path checks that sum. exitApp, called on a locale change, finishes every
 * tracked activity and kills the process.
 */
package com.galnetia.common.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.galnetia.common.manager.NetManager;
import com.galnetia.common.manager.SwitchLanguageManage;
import com.galnetia.common.ui.dialog.GalnetiaBaseDialog;
import com.galnetia.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("Override")
public abstract class GalnetiaBaseActivity extends FragmentActivity {
    /**
     * Set in onResume and cleared only when that same activity is destroyed or by finishAll(), not
     * in onPause, so it can refer to a paused activity.
     */
    private static  GalnetiaBaseActivity mForegroundActivity = null;  //当前正在显示的Activity
    /**
     * Creation order: added in onCreate and removed in onDestroy, so the last element is the most
     * recently created activity that is still alive.
     */
    private static final List<GalnetiaBaseActivity> mActivities = new LinkedList<GalnetiaBaseActivity>();
    /**
     * Shared by all activities; entries wait here while any tracked dialog in any activity is
     * showing.
     */
    private static List<Runnable> mToDoAfterDialogDismiss = new LinkedList<Runnable>();
    
    
    /**
     * Recorded in onCreate and onNewIntent; until onCreate it is 0, so every thread check fails
     * and the Safe methods post instead.
     */
    private int mMainThreadId; //主线程id
    private Handler mHandler;

    /** 所在本Activity的对话框列表 list of dialogs of this activity */
    private List<GalnetiaBaseDialog> mDialogs;
	/**
	 * Both preference fields point at the private "user_info" file and are set first in onCreate,
	 * so init() and later hooks can use them.
	 */
	public SharedPreferences.Editor mUserEdit;
	public SharedPreferences mUserSp;
	public final String USER_INFO = "user_info";

    /** 当前Activity是否已经调用了{@link #onDestroy()} is this activity destroyed */
    public boolean mIsDestroyed = false;

    public int getMainThreadId() {
        return mMainThreadId;
    }
    
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * The Handler is built without an explicit Looper, so it binds to the looper of the
     * constructing thread; every message it receives is forwarded to onHandleMessage.
     */
    public GalnetiaBaseActivity() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onHandleMessage(msg);
            }
        };

        // 初始化对话框列表 initialize dialog list
        mDialogs = new LinkedList<GalnetiaBaseDialog>();
    }

    /**
     * Order matters: preferences and thread id are ready and the activity is listed before the
     * subclass hooks init, initLayout and loadData run, in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	initSharedPreferences();
        mMainThreadId = Process.myTid();
        super.onCreate(savedInstanceState);
        
        mActivities.add(this);

        init();
        initLayout();
        loadData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        mMainThreadId = Process.myTid();
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
    	// Set before super.onResume, so code running during the resume already sees this activity
    	// as foreground.
    	mForegroundActivity=this;
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mIsDestroyed = true;
        
        // Removed from the list first, so the dialog-count check inside dismissAllSelfDialogs no
        // longer counts this activity and pending runnables can run if other activities show no
        // dialogs.
        mActivities.remove(this);
        if (mForegroundActivity == this) {
            mForegroundActivity = null;
        }
        dismissAllSelfDialogsSafe();
        super.onDestroy();
    }

    @Override
    public void setContentView(View view) {
        // Both setContentView overloads end here, so every layout gets an extra FrameLayout root
        // that fills the window.
        FrameLayout contentFrame = new FrameLayout(this);
        contentFrame.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        super.setContentView(contentFrame);
    }

    @Override
    public void setContentView(int resId) {
        View view = inflate(resId);
        setContentView(view);
    }

    public View inflate(int resId) {
        // With a null parent the layout_* attributes of the inflated root are not applied; the
        // MATCH_PARENT params added in setContentView take their place.
        return LayoutInflater.from(this).inflate(resId, null);
    }

    public boolean post(Runnable r) {
        return mHandler.post(r);
    }

    public boolean postDelayed(Runnable r,long delayMillis) {
        return mHandler.postDelayed(r,delayMillis);
    }
    
    /**
     * Every sendMessage overload queues on mHandler, so the message reaches onHandleMessage on the
     * handler's thread.
     */
    public void sendMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }

    public void sendMessage(int what, Object obj) {
        mHandler.obtainMessage(what, obj).sendToTarget();
    }

    public void sendMessage(int what, int arg1, int arg2) {
        mHandler.obtainMessage(what, arg1, arg2).sendToTarget();
    }

    public void sendMessage(int what, int arg1, int arg2, Object obj) {
        mHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    public void removeCallback(Runnable r) {
        mHandler.removeCallbacks(r);
    }

    /**
     * No-op by default; subclasses override it to receive messages sent through sendMessage.
     */
    protected void onHandleMessage(Message msg) {
    }
    
    public void refreshViewSafe() {
        if(Process.myTid() == mMainThreadId) {
            refreshView();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    refreshView();
                }
            });
        }
    }
    
    /**
     * Uses the foreground activity as the toast context and shows nothing if no activity is in the
     * foreground.
     */
    public void showToastSafe(final int resId,final int duration) {
    	if (Process.myTid() == mMainThreadId) {
			if (getForegroundActivity() != null) {
				Toast.makeText(getForegroundActivity(), resId, duration).show();
			}
		} else {
			this.post(new Runnable() {
				public void run() {
					if (getForegroundActivity() != null) {
						Toast.makeText(getForegroundActivity(), resId, duration).show();
					}
				}
			});
		}
	}
    
    /**
     * Unlike the resource overload, the toast uses this activity as context, but still shows
     * nothing when no activity is in the foreground.
     */
    public void showToastSafe(final CharSequence text,final int duration) {
		if (Process.myTid() == getMainThreadId()) {
			if (getForegroundActivity() != null) {
				Toast.makeText(this, text, duration).show();
			}
		} else {
			this.post(new Runnable() {
				public void run() {
					if (getForegroundActivity() != null) {
						Toast.makeText(GalnetiaBaseActivity.this, text, duration).show();
					}
				}
			});
		}

	}

    public void showDialogSafe(final GalnetiaBaseDialog dialog) {
        if (Process.myTid() == mMainThreadId) {
            showDialog(dialog);
        } else {
            post(new Runnable() {
                public void run() {
                    showDialog(dialog);
                }
            });
        }
    }

    /**
     * The contains check keeps one dialog from being shown and listed twice; a dialog that is not
     * shown through this method is never counted.
     */
    private void showDialog(GalnetiaBaseDialog dialog) {
        if (!mDialogs.contains(dialog)) {
            dialog.show();
            mDialogs.add(dialog);
        }
    }

    public void dismissDialogSafe(final GalnetiaBaseDialog dialog) {
        if (Process.myTid() == mMainThreadId) {
            dismissDialog(dialog);
        } else {
            post(new Runnable() {
                public void run() {
                    dismissDialog(dialog);
                }
            });
        }
    }

    /**
     * Once the sum over all activities reaches zero, the queued after-dismiss runnables run.
     */
    private void dismissDialog(GalnetiaBaseDialog dialog) {
        dialog.dismiss();
        mDialogs.remove(dialog);
        if (getAllShowingDialogCount() == 0) {
            runDialogDismissPendingRunnables();
        }
    }

    public void dismissAllSelfDialogsSafe() {
        if (Process.myTid() == getMainThreadId()) {
            dismissAllSelfDialogs();
        } else {
            post(new Runnable() {
                public void run() {
                    dismissAllSelfDialogs();
                }
            });
        }
    }

    private void dismissAllSelfDialogs() {
        for (GalnetiaBaseDialog dialog : mDialogs) {
            if (dialog != null) {
                try {
                    // Each dismiss is guarded on its own, so one failing dialog is logged and the
                    // rest are still dismissed; the list is cleared either way.
                    dialog.dismiss();
                } catch (Exception e) {
                	LogUtils.e(e);
                }
            }
        }

        mDialogs.clear();
        if (getAllShowingDialogCount() == 0) {
            runDialogDismissPendingRunnables();
        }
    }

    public void removeDiaglogsSafe(final GalnetiaBaseDialog dialog) {
        if (Process.myTid() == getMainThreadId()) {
            removeDiaglogs(dialog);
        } else {
            post(new Runnable() {
                public void run() {
                    removeDiaglogs(dialog);
                }
            });
        }
    }

    /**
     * Drops only the bookkeeping without calling dismiss, for dialogs already closed by other
     * means.
     */
    public void removeDiaglogs(GalnetiaBaseDialog dialog) {
        mDialogs.remove(dialog);
        if (getAllShowingDialogCount() == 0) {
            runDialogDismissPendingRunnables();
        }
    }

    public int getShowingDialogCount() {
        return mDialogs.size();
    }

    /**
     * Example: two live activities showing 1 and 2 dialogs give 3, so doAfterAllDialogDismiss
     * queues instead of running.
     */
    public static int getAllShowingDialogCount() {
        int count = 0;
        for (GalnetiaBaseActivity activity : mActivities) {
            count += activity.getShowingDialogCount();
        }
        return count;
    }

    public void doAfterAllDialogDismissSafe(final Runnable r) {
        if (Process.myTid() == getMainThreadId()) {
            doAfterAllDialogDismiss(r);
        } else {
            post(new Runnable() {
                public void run() {
                    doAfterAllDialogDismiss(r);
                }
            });
        }
    }

    private void doAfterAllDialogDismiss(final Runnable r) {

        // With a count of 0 the runnable runs at once, on the calling thread for this private
        // method.
        if (getAllShowingDialogCount() > 0) {
            mToDoAfterDialogDismiss.add(r);
        } else {
            r.run();
        }
    }

    public void runDialogDismissPendingRunnables() {
        // 待执行任务只执行一次 pending tasks run only once
        List<Runnable> pending = new ArrayList<Runnable>(mToDoAfterDialogDismiss);
        mToDoAfterDialogDismiss.clear();
        for (Runnable r : pending) {
            r.run();
        }
    }

    public static void finishAll() {
    	List<GalnetiaBaseActivity> copy;
		synchronized (mActivities) {
			// A snapshot is iterated so that onDestroy removals from mActivities cannot disturb
			// the loop.
			copy = new ArrayList<GalnetiaBaseActivity>(mActivities);
		}
		for (GalnetiaBaseActivity activity : copy) {
			activity.finish();
		}
		
		copy.clear();
		// Cleared immediately, even though the activities only finish later through the framework.
		mForegroundActivity = null;
	}

	/**
	 * Finishes every tracked activity except the given one and leaves mForegroundActivity
	 * unchanged.
	 */
	public static void finishAll(GalnetiaBaseActivity except) {
		List<GalnetiaBaseActivity> copy;

		synchronized (mActivities) {
			copy = new ArrayList<GalnetiaBaseActivity>(mActivities);
		}

		for (GalnetiaBaseActivity activity : copy) {
			if (activity != except) {
				activity.finish();
			}
		}

		copy.clear();
	}

    public static boolean hasActivity() {
        return mActivities.size() > 0;
    }

    public static GalnetiaBaseActivity getForegroundActivity() {
    	return mForegroundActivity;
	}
    
    public static GalnetiaBaseActivity getCurrentActivity() {
    	List<GalnetiaBaseActivity> copy;
		synchronized (mActivities) {
			copy = new ArrayList<GalnetiaBaseActivity>(mActivities);
		}
		// Returns the most recently created live activity, or null when none is tracked.
		return copy.size() > 0 ? copy.get(copy.size() - 1) : null;
	}

    /**
     * 如果发生切换语言,退出App
     */
    public static void exitApp() {
        //反注册接收切换语言的广播
        SwitchLanguageManage.getInstance().unregisterReceiver();
        // The receiver is unregistered before the activities finish and the process is killed.
        finishAll();
        Process.killProcess(Process.myPid());
   }

    public int dip2px(int dip) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: at density 1.5, 15 dip gives
        // 22.5 + 0.5 = 23.
        return (int) (dip * scale + 0.5f);
    }

    public int px2dip(int px) {
        float scale = getResources().getDisplayMetrics().density;
        // At density 1.5, 45 px gives 30 + 0.5, truncated to 30 dip.
        return (int) (px / scale + 0.5f);
    }

    public int getDimens(int resId) {
        return getResources().getDimensionPixelSize(resId);
    }

    public Drawable getResDrawable(int resId) {
        return getResources().getDrawable(resId);
    }

    public int getResColor(int resId) {
        return getResources().getColor(resId);
    }

    public ColorStateList getResColorStateList(int resId) {
        return getResources().getColorStateList(resId);
    }
    
    public void initSharedPreferences() {
    	mUserSp = this.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);            
        mUserEdit = mUserSp.edit();    
	}
    
    public String getStrText(int id) {
        return getString(id);
    }
    
    public void loadIntent(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    /**
     * The intent is built with the given context but started from this activity.
     */
    public void loadIntent(Context activity,Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        startActivity(intent);
    }
    
    public void loadIntentFlag(Class<?> cls){
    	Intent intent = new Intent(this, cls);
	    // REORDER_TO_FRONT brings an existing instance of cls to the front instead of creating a
	    // new one.
	    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    startActivity(intent);
	}
    
    public void showBaseDialog(Dialog dialog) {
        // Shows nothing once the activity is finishing or destroyed; dialogs shown this way are
        // not listed in mDialogs, so they do not delay queued runnables.
        if (!isFinishing() && !mIsDestroyed) {
            dialog.show();
        }
    }

    public boolean isNetworkConnected() {
        return NetManager.getInstance().isNetConnected();
    }

    /**
     * initLayout, init and loadData run from onCreate in the order init, initLayout, loadData;
     * refreshView runs through refreshViewSafe.
     */
    protected abstract void initLayout();

    protected abstract void init();

    protected abstract void loadData();

    protected abstract void refreshView();
}
