package com.zalmeren.gClass.xmpp.listener;

public interface AuthStateListener {
    /** authState: 1 not logged in, 2 logging in, 3 logged in. */
    void onAuthStateChange(int authState);
}
