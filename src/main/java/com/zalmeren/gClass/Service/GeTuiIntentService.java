package com.zalmeren.gClass.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.igexin.sdk.PushManager;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.util.HandlerMessafeUtil;

/**
 * Receives from the push SDK the client id, which HandlerMessafeUtil binds to the user, and each push payload,
 * which it parses into a message.
 */
public class GeTuiIntentService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            byte[] payload = intent.getByteArrayExtra(PushManager.EXTRA_PAYLOAD);
            Message msg = Message.obtain();
            if (payload != null) {
                msg.what = HandlerMessafeUtil.GET_PUSH_MESSAGE_0;
                msg.obj = new String(payload);
            } else {
                msg.what = HandlerMessafeUtil.GET_CLIENTID_1;
                msg.obj = intent.getStringExtra(PushManager.EXTRA_CLIENT_ID);
            }
            MyApplication.getHandlerMessafeUtil().sendMessage(msg);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
