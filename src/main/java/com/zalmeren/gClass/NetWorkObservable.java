/*
 * Tracks connectivity for its observers. The constructor records the current state and registers a
 * receiver for CONNECTIVITY_ACTION. Each broadcast runs notifyObservers, which reads the active
 * network again and compares it with the stored mConnected to decide whether the change callback
 * fires. Observers are kept in a list with no duplicates.
 */
package com.zalmeren.gClass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the connectivity broadcasts and tells the registered observers: a change of connected, every
 * broadcast (Ex), and whether the network is Wi-Fi or mobile data only.
 */
public class NetWorkObservable {

    /**
     * For each broadcast, each observer gets onNetWorkStatusChange only when the connected state
     * flipped, then onNetWorkStatusChangeEx every time, then HasWifi or OnlyGPRS only while
     * connected.
     */
    public interface NetWorkObserver {
        void onNetWorkStatusChange(boolean connected);

        void onNetWorkStatusChangeEx(boolean connected);

        void onNetWorkStatusOnlyGPRS();

        void onNetWorkStatusHasWifi();
    }

    private final Context mContext;
    private final List<NetWorkObserver> mObservers = new ArrayList<>();
    /**
     * The last connected state seen. It is seeded at construction, so a first broadcast that
     * matches it fires no change callback.
     */
    private boolean mConnected;

    public NetWorkObservable(Context context) {
        mContext = context;
        mConnected = isNetworkActive();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notifyObservers();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager yields null, which isNetworkActive treats as disconnected.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public boolean isNetworkActive() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public void registerObserver(NetWorkObserver observer) {
        // contains() compares with equals(), so registering the same observer twice keeps one
        // entry.
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void unregisterObserver(NetWorkObserver observer) {
        mObservers.remove(observer);
    }

    private void notifyObservers() {
        boolean connected = isNetworkActive();
        // Example: stored true, then Wi-Fi drops while mobile data stays up. connected is true and
        // changed is false, so observers get Ex(true) and OnlyGPRS but no change call.
        boolean changed = connected != mConnected;
        mConnected = connected;
        // The connected test short-circuits first, so getType() is never called on the null info
        // of a lost network.
        boolean wifi = connected && activeNetwork().getType() == ConnectivityManager.TYPE_WIFI;
        // Iterating a copy lets an observer register or unregister from inside its callback
        // without a ConcurrentModificationException.
        for (NetWorkObserver observer : new ArrayList<>(mObservers)) {
            if (changed) {
                observer.onNetWorkStatusChange(connected);
            }
            observer.onNetWorkStatusChangeEx(connected);
            if (wifi) {
                observer.onNetWorkStatusHasWifi();
            } else if (connected) {
                observer.onNetWorkStatusOnlyGPRS();
            }
        }
    }
}
