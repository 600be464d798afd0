package com.zalmeren.gClass.xmpp.listener;

import com.zalmeren.gClass.bean.message.ChatMessage;

public interface ChatMessageListener {
    /** messageState: 0 sending, 1 sent, 2 failed; msgId is the message's local _id. */
    void onMessageSendStateChange(int messageState, int msgId);

    /** Returns true when the listener consumed the message. */
    boolean onNewMessage(String fromUserId, ChatMessage message, boolean isGroupMsg);
}
