// Stand-in for the GeTui push SDK (com.igexin.sdk): gives a client id, hands payloads to the app's intent service.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/** The push service is not rebuilt; a payload arrives through {@link #deliver}. */
public class PushManager {
    public static final String EXTRA_CLIENT_ID = "clientid", EXTRA_PAYLOAD = "payload";
    private static final PushManager INSTANCE = new PushManager();
    private Class<?> mIntentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** The client id stays the same on this install. */
    private static String clientId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("push_manager", Context.MODE_PRIVATE);
        String id = sp.getString(EXTRA_CLIENT_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(EXTRA_CLIENT_ID, id).apply();
        }
        return id;
    }

    public void initialize(Context context, Class<?> pushService) {
        context.startService(new Intent(context, pushService).putExtra(EXTRA_CLIENT_ID, clientId(context)));
    }

    /** The intent service is told the client id now, and later each payload. */
    public void registerPushIntentService(Context context, Class<?> intentService) {
        mIntentService = intentService;
        context.startService(new Intent(context, intentService).putExtra(EXTRA_CLIENT_ID, clientId(context)));
    }

    /** A push arrives: the registered intent service gets the payload and the client id. */
    public static void deliver(Context context, byte[] payload) {
        if (INSTANCE.mIntentService == null) return;
        context.startService(new Intent(context, INSTANCE.mIntentService)
                .putExtra(EXTRA_PAYLOAD, payload).putExtra(EXTRA_CLIENT_ID, clientId(context)));
    }
}
