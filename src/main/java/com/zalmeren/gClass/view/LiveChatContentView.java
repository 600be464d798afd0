/*
 * Shows chat messages as rows, from an inner adapter over a list the caller sets. Each row has a
 * name TextView and a content TextView. Whether a message belongs to the logged-in user decides
 * the name shown, the failure note and which listener method a tap calls. Callers change the data
 * and then call a notify method; with scrollToBottom, the last row is also selected. A touch that
 * lifts outside any row reports onEmptyTouch.
 */
package com.zalmeren.gClass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.gClass.bean.message.ChatMessage;

import java.util.List;

/**
 * The live room's chat: one row per message (sender, then text); pulled down it asks for earlier
 * messages. Taps on a name, a message or the empty area go to the MessageEventListener.
 */
public class LiveChatContentView extends PullDownListView {
    /**
     * The message state meaning a failed send. Only the user's own messages in this state get the
     * appended note and resend on tap.
     */
    private static final int STATE_FAILED = 2;
    /**
     * Held by reference, not copied, so callers must call a notify method after changing it.
     */
    private List<ChatMessage> mData;
    private String mToUserId;
    private String mLoginUserId;
    private String mLoginNickName;
    private MessageEventListener mListener;
    /**
     * The content text color; the name color is fixed in getView.
     */
    private int mTextColor = 0xFF434343;
    private final ChatAdapter mAdapter = new ChatAdapter();

    public interface MessageEventListener {
        void onMyAvatarClick();

        void onFriendAvatarClick(String friendUserId);

        void onMessageClick(ChatMessage chatMessage);

        void onMessageLongClick(ChatMessage chatMessage);

        void onEmptyTouch();

        void onSendAgain(ChatMessage chatMessage);
    }

    public LiveChatContentView(Context context) {
        this(context, null);
    }

    public LiveChatContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(mAdapter);
    }

    /**
     * Only rows bound after the call use the new color.
     */
    void setTextColor(int color) {
        mTextColor = color;
    }

    public void setMessageEventListener(MessageEventListener listener) {
        mListener = listener;
    }

    /** The room the messages belong to. */
    public void setToUserId(String toUserId) {
        mToUserId = toUserId;
    }

    public void setLoginUserInfo(String userId, String nickName) {
        mLoginUserId = userId;
        mLoginNickName = nickName;
    }

    public void setData(List<ChatMessage> data) {
        mData = data;
        mAdapter.notifyDataSetChanged();
    }

    public void notifyDataSetInvalidated() {
        mAdapter.notifyDataSetChanged();
    }

    public void notifyDataSetInvalidated(boolean scrollToBottom) {
        mAdapter.notifyDataSetChanged();
        if (scrollToBottom) {
            // With no messages this passes -1.
            setSelection(getCount() - 1);
        }
    }

    private boolean isMine(ChatMessage message) {
        // A message is the user's own if it is flagged as sent by them, or if its sender id equals
        // the login id. When no login id is set, only the flag counts.
        return message.isMySend() || (mLoginUserId != null && mLoginUserId.equals(message.getFromUserId()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only an up outside every row is reported, and the event still goes on to the list.
        if (ev.getAction() == MotionEvent.ACTION_UP && mListener != null
                && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
            mListener.onEmptyTouch();
        }
        return super.onTouchEvent(ev);
    }

    private class ChatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Null data shows no rows.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row is built below, so a recycled convertView is always a LinearLayout holding
            // the name view and then the content view.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(getContext());
                // Gives 6 dp at the sides and 3 dp above and below; for example, density 2 gives
                // 12 px and 6 px.
                int pad = (int) (6 * getResources().getDisplayMetrics().density);
                row.setPadding(pad, pad / 2, pad, pad / 2);
                row.addView(new TextView(getContext()));
                row.addView(new TextView(getContext()));
            }
            final ChatMessage message = mData.get(position);
            final boolean mine = isMine(message);
            TextView nameTv = (TextView) row.getChildAt(0);
            TextView contentTv = (TextView) row.getChildAt(1);
            nameTv.setTextColor(0xFF2BB38A);
            // The user's own messages show the login nickname rather than the sender name stored
            // in the message.
            nameTv.setText((mine ? mLoginNickName : message.getFromUserName()) + "：");
            contentTv.setTextColor(mTextColor);
            // The note is appended only to the user's own failed messages.
            contentTv.setText(mine && message.getMessageState() == STATE_FAILED
                    ? message.getContent() + "（发送失败，点击重发）" : message.getContent());
            // The listeners are set again on every bind, so a recycled row captures the message it
            // now shows.
            nameTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener == null) {
                        return;
                    }
                    if (mine) {
                        mListener.onMyAvatarClick();
                    } else {
                        mListener.onFriendAvatarClick(message.getFromUserId());
                    }
                }
            });
            contentTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener == null) {
                        return;
                    }
                    // Tapping one's own failed message asks for a resend instead of a normal
                    // message click.
                    if (mine && message.getMessageState() == STATE_FAILED) {
                        mListener.onSendAgain(message);
                    } else {
                        mListener.onMessageClick(message);
                    }
                }
            });
            contentTv.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mListener != null) {
                        mListener.onMessageLongClick(message);
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            return row;
        }
    }
}
