/*
 * Runs every XMPP step on one worker thread. login builds a TLS connection, logs in and publishes
 * it in mConnection, while logout and the service's end tear it down. Joined rooms are kept in
 * mRooms under the caller's room id, and each room's message listener in mListeners, so a rejoin
 * replaces a listener rather than adding one. Incoming one-to-one and room messages go through
 * receive, which parses the ChatMessage JSON before ListenerManager sees it. Room sends record
 * their outcome in ChatMessageDao and then tell the listeners.
 */
package com.zalmeren.gClass.xmpp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.zalmeren.gClass.AppConfig;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.bean.message.ChatMessage;
import com.zalmeren.gClass.bean.message.NewFriendMessage;
import com.zalmeren.gClass.db.dao.ChatMessageDao;
import com.zalmeren.gClass.helper.LoginHelper;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MucEnterConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The chat service: logs the user in to the XMPP server (XMPPHost/XMPPDomain of the config) with the user's id
 * and password, joins, leaves and sends to the live rooms (multi-user rooms), and hands the messages and the
 * login state to ListenerManager's listeners. A ChatMessage travels as its JSON in the message body. Every phone
 * logs in with the same resource, so a login of the account on another phone ends this one's session (a stream
 * error "conflict"), which the service broadcasts as a conflict.
 */
public class CoreService extends Service {
    private static final String TAG = "CoreService";
    private static final String EXTRA_USER_ID = "userId";
    private static final String EXTRA_PASSWORD = "password";
    private static final String EXTRA_NICK_NAME = "nickName";
    private static final String RESOURCE = "android";
    /**
     * Reported to ListenerManager: NOT after logout or a failed login, ING while connecting,
     * SUCCESS once logged in.
     */
    public static final int AUTH_STATE_NOT = 1;
    public static final int AUTH_STATE_ING = 2;
    public static final int AUTH_STATE_SUCCESS = 3;
    /**
     * A room message's send outcome, stored on the message and in the database.
     */
    private static final int MESSAGE_SENT = 1;
    private static final int MESSAGE_FAILED = 2;

    /** One worker, so that login, joins and sends keep their order and stay off the main thread. */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Map<String, MultiUserChat> mRooms = new ConcurrentHashMap<>();
    private final Map<String, MessageListener> mListeners = new ConcurrentHashMap<>();
    /**
     * Volatile because it is written on the worker but read by isAuthenticated on callers'
     * threads.
     */
    private volatile XMPPTCPConnection mConnection;
    private volatile String mUserId;

    public class CoreServiceBinder extends Binder {
        public CoreService getService() {
            return CoreService.this;
        }
    }

    public static Intent getIntent() {
        return new Intent(MyApplication.getInstance(), CoreService.class);
    }

    public static Intent getIntent(Context context, String userId, String password, String nickName) {
        return new Intent(context, CoreService.class).putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_PASSWORD, password).putExtra(EXTRA_NICK_NAME, nickName);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new CoreServiceBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only an intent with a user id logs in; one from getIntent() with no extras just starts
        // the service.
        if (intent != null && intent.getStringExtra(EXTRA_USER_ID) != null) {
            login(intent.getStringExtra(EXTRA_USER_ID), intent.getStringExtra(EXTRA_PASSWORD));
        }
        // Not sticky: if the system kills the service, it is not restarted without a new intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // logout is queued before shutdown, and shutdown still runs tasks already queued, so the
        // session is closed on the worker.
        logout();
        mExecutor.shutdown();
        super.onDestroy();
    }

    public boolean isAuthenticated() {
        // The field is read once so the null check and the call see the same connection even if
        // another thread clears it.
        XMPPTCPConnection connection = mConnection;
        return connection != null && connection.isAuthenticated();
    }

    private void login(final String userId, final String password) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A repeat login for the same user while logged in only re-reports success instead
                // of reconnecting.
                if (isAuthenticated() && userId.equals(mUserId)) {
                    ListenerManager.getInstance().notifyAuthStateChange(AUTH_STATE_SUCCESS);
                    return;
                }
                // Any previous session, including one for another user, is closed and its rooms
                // forgotten first. mConnection is then null, so isAuthenticated is false during
                // the attempt.
                disconnect();
                ListenerManager.getInstance().notifyAuthStateChange(AUTH_STATE_ING);
                AppConfig config = MyApplication.getInstance().getConfig();
                XMPPTCPConnection connection = null;
                try {
                    connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                            .setXmppDomain(config.XMPPDomain).setHost(config.XMPPHost).setPort(config.XMPP_PORT)
                            .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                            .setUsernameAndPassword(userId, password).setResource(RESOURCE).build());
                    // Registered before connecting, so a conflict that ends the session at any
                    // later time reaches LoginHelper.
                    connection.addConnectionListener(new ConnectionListener() {
                        @Override
                        public void connectionClosedOnError(Exception e) {
                            if (e instanceof XMPPException.StreamErrorException && ((XMPPException.StreamErrorException) e)
                                    .getStreamError().getCondition() == StreamError.Condition.conflict) {
                                LoginHelper.broadcastConflict(CoreService.this);
                            }
                        }
                    });
                    // Both calls throw on failure, which the catch reports as AUTH_STATE_NOT.
                    connection.connect().login();
                    ChatManager.getInstanceFor(connection).addIncomingListener(new IncomingChatMessageListener() {
                        @Override
                        public void newIncomingMessage(EntityBareJid from, Message message,
                                                       org.jivesoftware.smack.chat2.Chat chat) {
                            // Private chats pass the local part of the sender's address as from,
                            // and are never treated as room messages.
                            receive(from.getLocalpart().toString(), message, false);
                        }
                    });
                    // Published only after a successful login, so other calls never see a
                    // half-built connection.
                    mConnection = connection;
                    mUserId = userId;
                    ListenerManager.getInstance().notifyAuthStateChange(AUTH_STATE_SUCCESS);
                } catch (Exception e) {
                    Log.e(TAG, "login failed", e);
                    // A connection that got as far as being published is left in place; any other
                    // is closed so it doesn't linger.
                    if (connection != null && connection != mConnection) {
                        connection.disconnect();
                    }
                    ListenerManager.getInstance().notifyAuthStateChange(AUTH_STATE_NOT);
                }
            }
        });
    }

    public void logout() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                disconnect();
                ListenerManager.getInstance().notifyAuthStateChange(AUTH_STATE_NOT);
            }
        });
    }

    private void disconnect() {
        mRooms.clear();
        if (mConnection != null) {
            mConnection.disconnect();
            mConnection = null;
        }
    }

    /** A body that isn't a ChatMessage, and the echo of my own room messages, are left out. */
    private void receive(String from, Message message, boolean isGroupMsg) {
        // A stanza without a body carries nothing to show.
        if (message.getBody() == null) {
            return;
        }
        ChatMessage chatMessage;
        try {
            chatMessage = JSON.parseObject(message.getBody(), ChatMessage.class);
        } catch (RuntimeException e) {
            return;
        }
        // A room sends every member's message back to its sender too, so a room message whose
        // sender is the logged-in user is dropped.
        if (chatMessage == null || isGroupMsg && mUserId != null && mUserId.equals(chatMessage.getFromUserId())) {
            return;
        }
        ListenerManager.getInstance().notifyNewMessage(from, chatMessage, isGroupMsg);
    }

    /**
     * Joins the room as the user, asking for the history since lastSeconds (seconds since 1970; 0 for all of
     * it). False when the user isn't logged in.
     */
    public boolean joinMucChat(final String roomJid, final String nickName, final int lastSeconds) {
        // Checked on the caller's thread; true only means the join was queued, since a failed join
        // is just logged.
        if (!isAuthenticated()) {
            return false;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MultiUserChat muc = MultiUserChatManager.getInstanceFor(mConnection)
                            .getMultiUserChat(JidCreate.entityBareFrom(fullRoomJid(roomJid)));
                    // the room knows each member by user id; the name shown travels in each message
                    MucEnterConfiguration.Builder enter = muc.getEnterConfigurationBuilder(Resourcepart.from(mUserId));
                    if (lastSeconds > 0) {
                        // Multiplying by 1000L keeps the product a long: 1,700,000,000 seconds ×
                        // 1000 would overflow an int.
                        enter.requestHistorySince(new Date(lastSeconds * 1000L));
                    }
                    MessageListener listener = new MessageListener() {
                        @Override
                        public void processMessage(Message message) {
                            receive(roomJid, message, true);
                        }
                    };
                    // Replacing the room's earlier listener keeps a rejoin from delivering each
                    // message twice.
                    MessageListener old = mListeners.put(roomJid, listener);
                    if (old != null) {
                        muc.removeMessageListener(old);
                    }
                    // Added before entering, so the history the room sends on entry is received
                    // too.
                    muc.addMessageListener(listener);
                    // the first to enter creates the room, open to all at once
                    MultiUserChat.MucCreateConfigFormHandle created = muc.createOrJoin(enter.build());
                    if (created != null) {
                        // created is non-null only when this join made a new room; makeInstant
                        // submits its default settings.
                        created.makeInstant();
                    }
                    // Stored only after a successful join, so sends to a room whose join failed
                    // are marked failed.
                    mRooms.put(roomJid, muc);
                } catch (Exception e) {
                    Log.e(TAG, "join " + roomJid + " failed", e);
                }
            }
        });
        return true;
    }

    private String fullRoomJid(String roomJid) {
        // A short id gets the conference host of the configured domain, so "123" becomes
        // "123@conference." followed by XMPPDomain; an id containing @ is used unchanged.
        return roomJid.contains("@") ? roomJid : roomJid + "@conference." + MyApplication.getInstance().getConfig().XMPPDomain;
    }

    public void exitMucChat(final String roomJid) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Removed first, so any send queued after this exit is marked failed even if
                // leaving fails.
                MultiUserChat muc = mRooms.remove(roomJid);
                if (muc != null) {
                    try {
                        muc.leave();
                    } catch (Exception e) {
                        Log.e(TAG, "leave " + roomJid + " failed", e);
                    }
                }
            }
        });
    }

    public void sendMucChatMessage(final String roomJid, final ChatMessage message) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Starts as failed, so a missing room, a lost session or a send error all record
                // MESSAGE_FAILED.
                int state = MESSAGE_FAILED;
                MultiUserChat muc = mRooms.get(roomJid);
                if (muc != null && isAuthenticated()) {
                    try {
                        muc.sendMessage(JSON.toJSONString(message));
                        // Sent means the stanza went out without an exception, not that anyone
                        // received it.
                        state = MESSAGE_SENT;
                    } catch (Exception e) {
                        Log.e(TAG, "send to " + roomJid + " failed", e);
                    }
                }
                message.setMessageState(state);
                // The outcome is saved before listeners hear of it, so a listener that reloads the
                // message sees the new state.
                ChatMessageDao.getInstance().updateMessageSendState(mUserId, roomJid, message.get_id(), state);
                ListenerManager.getInstance().notifyMessageSendStateChange(state, message.get_id());
            }
        });
    }

    public void sendNewFriendMessage(final String toUserId, final NewFriendMessage message) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Without a session the message is dropped silently; no state is stored or
                // reported.
                if (!isAuthenticated()) {
                    return;
                }
                try {
                    // The recipient's address is built as the user id, then @, then XMPPDomain,
                    // and the message travels as its JSON body.
                    ChatManager.getInstanceFor(mConnection).chatWith(JidCreate.entityBareFrom(
                            toUserId + "@" + MyApplication.getInstance().getConfig().XMPPDomain))
                            .send(JSON.toJSONString(message));
                } catch (Exception e) {
                    Log.e(TAG, "send to " + toUserId + " failed", e);
                }
            }
        });
    }
}
