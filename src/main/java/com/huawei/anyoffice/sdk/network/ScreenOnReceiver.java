/*
 * Reacts to screen-on and unlock broadcasts by forcing a native tunnel reconnect and then running
 * an SDKMdm check on a background thread. A static timestamp throttles the events.
 */
package com.huawei.anyoffice.sdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.mdm.SDKMdm;

public class ScreenOnReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = "ScreenOn";
	
	@Override
    public void onReceive(Context context, Intent intent)
    {
		//android.intent.action.USER_PRESENT : 解屏
		Log.i("ScreenOnReceiver", "proc user present event!");
		if(intent == null) 
        {
			return;
		}
        
        // Only screen-on and user-present actions continue; both can arrive close together, which
        // the time check below absorbs.
        if (!Intent.ACTION_SCREEN_ON.equals(intent.getAction())
        		&& !Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			return;
		}
        
        long currentTime = System.currentTimeMillis();
        // Events within 10 seconds of the last accepted one are dropped. For example, after an
        // event accepted at 100000 ms, one at 105000 ms is dropped and one at 111000 ms runs.
        // Dropped events do not move the timestamp, and an event whose time is not greater than
        // the stored one passes.
        if (currentTime > getLastReceiveTime() 
        		&& currentTime - getLastReceiveTime() < 1000 * 10) {
        	Log.i("ScreenOnReceiver", "less than 10 seconds!");
        	return;
        }
    
        setLastReceiveTime(currentTime);
        
        Log.i("ScreenOnReceiver", "action:" + intent.getAction());
		// onReceive returns without waiting for the reconnect. The check runs only after the
		// reconnect call returns, and a missing native library skips both with a log.
		new Thread(new Runnable() {
            @Override
			public void run() {
                try {
                    Log.i("SDK", "begin nativeForceTunnelReconnect");
                    nativeForceTunnelReconnect();
                    Log.i("SDK", "end nativeForceTunnelReconnect");
                    SDKMdm.check();
                } catch (java.lang.UnsatisfiedLinkError err) {
                    Log.i(LOG_TAG, err.toString());
                }
            }
		}).start();

		Log.i("SDK", "end proc user present event!");
	}
	
	private native void nativeForceTunnelReconnect();
	 
	private static synchronized long getLastReceiveTime() {
        return lastReceiveTime;
    }

    private static synchronized void setLastReceiveTime(long lastReceiveTime) {
        ScreenOnReceiver.lastReceiveTime = lastReceiveTime;
    }

	/**
	 * Starts at zero, so the first event always passes the time check.
	 */
	private static long lastReceiveTime = 0;
}
