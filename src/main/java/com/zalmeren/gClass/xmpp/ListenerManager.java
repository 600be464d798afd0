/*
 * Holds one process-wide registry of chat-message and login-state listeners and hands every event
 * to them on the main thread by posting a Runnable to the main looper. Login-state and send-state
 * events reach every listener, while a new message stops at the first listener that returns true,
 * so registration order decides which screen is asked first.
 */
package com.zalmeren.gClass.xmpp;

import android.os.Handler;
import android.os.Looper;

import com.zalmeren.gClass.bean.message.ChatMessage;
import com.zalmeren.gClass.xmpp.listener.AuthStateListener;
import com.zalmeren.gClass.xmpp.listener.ChatMessageListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The screens that listen to the chat service; CoreService tells them on the main thread.
 */
public class ListenerManager {
    private static final ListenerManager INSTANCE = new ListenerManager();
    /**
     * Copy-on-write lists let a listener remove itself inside a callback without breaking the
     * loop; adding the same listener twice makes it get called twice.
     */
    private final List<ChatMessageListener> mChatMessageListeners = new CopyOnWriteArrayList<>();
    private final List<AuthStateListener> mAuthStateListeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so callers on any thread get their callbacks in posting order on
     * the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static ListenerManager getInstance() {
        return INSTANCE;
    }

    public void addChatMessageListener(ChatMessageListener listener) {
        mChatMessageListeners.add(listener);
    }

    public void removeChatMessageListener(ChatMessageListener listener) {
        mChatMessageListeners.remove(listener);
    }

    public void addAuthStateChangeListener(AuthStateListener listener) {
        mAuthStateListeners.add(listener);
    }

    public void removeAuthStateChangeListener(AuthStateListener listener) {
        mAuthStateListeners.remove(listener);
    }

    void notifyAuthStateChange(final int authState) {
        // The list is read when the Runnable runs, not when it is posted, so a listener added in
        // between still hears this event.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AuthStateListener listener : mAuthStateListeners) {
                    listener.onAuthStateChange(authState);
                }
            }
        });
    }

    void notifyMessageSendStateChange(final int messageState, final int msgId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ChatMessageListener listener : mChatMessageListeners) {
                    listener.onMessageSendStateChange(messageState, msgId);
                }
            }
        });
    }

    /** The listeners are asked in turn until one consumes the message. */
    void notifyNewMessage(final String fromUserId, final ChatMessage message, final boolean isGroupMsg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ChatMessageListener listener : mChatMessageListeners) {
                    if (listener.onNewMessage(fromUserId, message, isGroupMsg)) {
                        break;
                    }
                }
            }
        });
    }
}
