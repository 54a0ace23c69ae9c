/*
 * Reacts to each broadcast it receives by finishing all tracked activities and killing the
 * process.
 */
package com.galnetia.common.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 
* 切换语言的广播接收类
* 
*/
public class SwitchLanguageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GalnetiaBaseActivity.exitApp();
    }

}
