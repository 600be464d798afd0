/*
 * Wraps a receiver for screen-on, screen-off and user-present broadcasts. begin stores the
 * listener, registers the receiver on the given context and reports the current screen state at
 * once, and unregisterListener removes the receiver.
 */
package com.zalmeren.gClass.ui.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * Reports the screen going on and off and the user unlocking the device.
 */
public class ScreenListener {
    private final Context mContext;
    private ScreenStateListener mListener;

    /**
     * Dispatches to mListener, which begin sets before registering, so a broadcast never arrives
     * without a listener.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                mListener.onUserPresent();
            }
        }
    };

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    public ScreenListener(Context context) {
        mContext = context;
    }

    /** Starts listening, first reporting whether the screen is on now. */
    public void begin(ScreenStateListener listener) {
        mListener = listener;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mReceiver, filter);
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // isInteractive decides the first report; if no PowerManager is returned, the screen is
        // reported as on.
        if (pm == null || pm.isInteractive()) {
            listener.onScreenOn();
        } else {
            listener.onScreenOff();
        }
    }

    public void unregisterListener() {
        // Must follow begin, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        mContext.unregisterReceiver(mReceiver);
    }
}
