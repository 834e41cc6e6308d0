/*
 * Reacts to the system broadcast sent when system dialogs close. If its reason extra is the home
 * key, recent apps, lock or global actions value, it leaves the matching lobby and room and fires
 * the native disconnect callback.
 */
package com.JalroNex.pk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KeyEventBroadCastReceiver extends BroadcastReceiver {  
    static final String SYSTEM_REASON = "reason";  
    static final String SYSTEM_HOME_KEY = "homekey";//home key  
    static final String SYSTEM_RECENT_APPS = "recentapps";//long home key  
    static final String SYSTEM_LOCK = "lock";//锁屏
    static final String SYSTEM_GLOBALACTIONS = "globalactions";//电源键 
    @Override  
    public void onReceive(Context context, Intent intent) {  
        String action = intent.getAction();  
        if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){//系统对话框被关闭（Home、最近任务、锁屏、电源键等）
        	String reason = intent.getStringExtra(SYSTEM_REASON);  
            System.out.println("reason：" + reason);  
        	// A missing reason, or any other reason value, is ignored.
        	if (reason != null && (reason.equals(SYSTEM_HOME_KEY) || reason.equals(SYSTEM_RECENT_APPS)|| reason.equals(SYSTEM_LOCK) || reason.equals(SYSTEM_GLOBALACTIONS))){  
              System.out.println("home key处理点");  
              MatchVSHelper.exitLobby();
              MatchVSHelper.onDisconnect();
          }
        }
    }  
}
