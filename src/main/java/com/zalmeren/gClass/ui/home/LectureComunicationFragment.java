/*
 * Shows the live room's chat messages and a comment input bar, and passes user actions on to the
 * host LiveRoomActivity, which owns the message list and the network work. The activity hands in
 * the room id and its message list through setFragmentData, then calls the notifyChatContentView
 * overloads when the list changes. Pulling down on the chat asks the activity for more messages,
 * and typed text or a resend request goes back to the activity. setFragmentData needs the view to
 * exist first; before that it only shows a toast.
 */
package com.zalmeren.gClass.ui.home;

import android.os.Bundle;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.message.ChatMessage;
import com.zalmeren.gClass.ui.base.EasyFragment;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.LiveChatContentView;
import com.zalmeren.gClass.view.PullDownListView;
import com.zalmeren.gClass.view.ZGCommentBottomView;

import java.util.List;

public class LectureComunicationFragment extends EasyFragment implements ZGCommentBottomView.CommentBottomListener, LiveChatContentView.MessageEventListener {
    //live聊天
    private LiveChatContentView mLiveChatContentView;
    private ZGCommentBottomView mZGCommentBottomView;
    private String mRoomJid;
    private List<ChatMessage> mChatMessages;
    /**
     * Set in initView by casting the host. This fragment only works inside a LiveRoomActivity.
     */
    private LiveRoomActivity mLiveRoomActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean createView) {
        if (createView) {
            initView();
        }
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_lecture_comunication;
    }

    private void initView() {
        mLiveRoomActivity = (LiveRoomActivity) getActivity();
        mLiveChatContentView = (LiveChatContentView) findViewById(R.id.chat_content_view_live_room);
        mZGCommentBottomView = (ZGCommentBottomView) findViewById(R.id.live_room_comment_bottom_view);
        mZGCommentBottomView.setCommentBottomListener(this);
        mLiveChatContentView.setMessageEventListener(this);
        mLiveChatContentView.setRefreshListener(new PullDownListView.RefreshingListener() {
            @Override
            public void onHeaderRefreshing() {
                // A pull-down refresh asks the activity to load messages with false. The activity
                // later ends the spinner through notifyChatContentView(boolean, boolean).
                mLiveRoomActivity.loadChatMessages(false);
            }
        });
    }

    /**
     * The id and list are stored first, so they are kept even when the view does not exist yet.
     * The view is only given them when it already exists.
     */
    public void setFragmentData(String roomJid, List<ChatMessage> chatMessages) {
        mRoomJid = roomJid;
        mChatMessages = chatMessages;
        if (mLiveChatContentView == null) {
            ToastUtil.showToast(getActivity(), "聊天数据更新失败");
        } else {
            mLiveChatContentView.setToUserId(mRoomJid);
            mLiveChatContentView.setData(mChatMessages);
            mLiveChatContentView.setLoginUserInfo(mLiveRoomActivity.mLoginUser.getUserId(), mLiveRoomActivity.mLoginUser.getNickName());
        }
    }

    public void notifyChatContentView() {
        if (mLiveChatContentView != null) {
            mLiveChatContentView.notifyDataSetInvalidated();
        }
    }

    public void notifyChatContentView(boolean needScrollToBottom) {
        if (mLiveChatContentView != null) {
            mLiveChatContentView.notifyDataSetInvalidated(needScrollToBottom);
        }
    }

    /**
     * Besides redrawing, this ends the header refresh. needRefresh = false calls
     * setNeedRefresh(false), while true leaves the view's current setting unchanged.
     */
    public void notifyChatContentView(boolean needScrollToBottom, boolean needRefresh) {
        if (mLiveChatContentView != null) {
            mLiveChatContentView.notifyDataSetInvalidated(needScrollToBottom);
            mLiveChatContentView.headerRefreshingCompleted();
            if (!needRefresh) {
                mLiveChatContentView.setNeedRefresh(false);
            }
        }
    }

    /**
     * Avatar, message, touch and bottom-bar callbacks are empty here. Only onSendAgain and
     * sendText pass anything on to the activity.
     */
    @Override
    public void onMyAvatarClick() {

    }

    @Override
    public void onFriendAvatarClick(String friendUserId) {

    }

    @Override
    public void onMessageClick(ChatMessage chatMessage) {

    }

    @Override
    public void onMessageLongClick(ChatMessage chatMessage) {

    }

    @Override
    public void onEmptyTouch() {

    }

    @Override
    public void onSendAgain(ChatMessage chatMessage) {
        mLiveRoomActivity.onSendAgain(chatMessage);
    }

    @Override
    public void onGiftClick() {

    }

    @Override
    public void onExitFullScreen() {

    }

    @Override
    public void onEditClickListener() {

    }

    @Override
    public void onHideChatContent() {

    }

    @Override
    public void onAutoShowHideCommentBottomView() {

    }

    @Override
    public void onAutoShowHideChatContent() {

    }

    @Override
    public void sendText(String commentText) {
        mLiveRoomActivity.sendText(commentText);
    }
}
