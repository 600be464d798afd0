/*
 * Clears the shared preference flags that mark the push and pull SDKs as in use when broadcasts
 * report that their release has finished. The receiver is registered in onCreate and unregistered
 * in onDestroy, so the broadcasts are only heard while the service exists. Clients bind to it
 * through its binder.
 */
package com.zalmeren.gClass.Service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.zalmeren.gClass.sp.SPUtils;

public class NEBroadcastReceiveService extends Service {
    /**
     * Senders must broadcast exactly these action strings for the flags to be cleared.
     */
    public static final String NE_PUSH_SDK_RELEASE_FINISHED = "NEPushSDKReleaseFinished";
    public static final String NE_PULL_SDK_RELEASE_FINISHED = "NEPullSDKReleaseFinished";

    private NEBroadcastReceiveServiceBinder mBinder;
    private MsgReceiver mMsgReceiver;

    private boolean mIsPushSdkUsed = false;
    private boolean mIsPullSdkUsed = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new NEBroadcastReceiveServiceBinder();

        mMsgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NE_PUSH_SDK_RELEASE_FINISHED);
        intentFilter.addAction(NE_PULL_SDK_RELEASE_FINISHED);
        // Registered at runtime, so this receiver exists only between onCreate and onDestroy.
        registerReceiver(mMsgReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mMsgReceiver);
        super.onDestroy();
    }

    public class NEBroadcastReceiveServiceBinder extends Binder {
        public NEBroadcastReceiveService getService() {
            return NEBroadcastReceiveService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String broadcastType = intent.getAction();

            if (NE_PUSH_SDK_RELEASE_FINISHED.equals(broadcastType)) {
                Log.e("NEBroadcastReceiveService", " NE_PUSH_SDK_RELEASE_FINISHED");
                // Each action clears only its own preference key, and other actions are ignored.
                SPUtils.put("ne_push_sdk_inuse", false);
            } else if (NE_PULL_SDK_RELEASE_FINISHED.equals(broadcastType)) {
                SPUtils.put("ne_pull_sdk_inuse", false);
            }

        }
    }
}
