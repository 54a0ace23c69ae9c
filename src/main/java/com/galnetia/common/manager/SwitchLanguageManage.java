/*
 * Keeps one lazily created instance that registers a single receiver for system locale-change
 * broadcasts on the context from UIUtils.getContext(), and can unregister it again. The atomic
 * flag turns repeated register or unregister calls into no-ops, so this class never registers the
 * receiver twice and never unregisters it while it is not registered.
 */
package com.galnetia.common.manager;

import android.content.Intent;
import android.content.IntentFilter;

import com.galnetia.common.ui.activity.SwitchLanguageReceiver;
import com.galnetia.common.utils.UIUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/** 
* 切换语言的管理类
*/
public class SwitchLanguageManage {
    private static SwitchLanguageManage mLanguageManage;

    private SwitchLanguageReceiver mLanguageReceiver = new SwitchLanguageReceiver();
    private AtomicBoolean mRegistered = new AtomicBoolean(false);

    private SwitchLanguageManage() {
    }

    public static synchronized SwitchLanguageManage getInstance() {
        if (mLanguageManage == null) {
            mLanguageManage = new SwitchLanguageManage();
        }

        return mLanguageManage;
    }

    /**
     * 注册切换系统语言的广播
     */
    public void registerReceiver() {
        // compareAndSet changes the flag only from false to true, so a second call skips the
        // context call; unregisterReceiver resets the flag so a later call can register again.
        if (mRegistered.compareAndSet(false, true)) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
            UIUtils.getContext().registerReceiver(mLanguageReceiver, intentFilter);
        }
    }

    /**
     * 反注册切换系统语言的广播
     */
    public void unregisterReceiver() {
        if (mRegistered.compareAndSet(true, false)) {
            UIUtils.getContext().unregisterReceiver(mLanguageReceiver);
        }
    }
}
