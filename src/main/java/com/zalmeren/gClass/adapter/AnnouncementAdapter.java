/*
 * Binds announcement rows, each showing a title and a publish time formatted as year-month-day
 * hour:minute. A pinned announcement gets a pin icon after its title. An unpinned one gets a new
 * icon unless it is already read or at least a week old; then the plain title is shown, and an old
 * unread item is saved as read through AnnouncementDao. When a push message list has been set,
 * binding a row also takes that announcement's push messages out of the list and posts their ids
 * to the application handler, so getView both renders rows and consumes shared state.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.Announcement;
import com.zalmeren.gClass.bean.PushMessage;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.db.dao.AnnouncementDao;
import com.zalmeren.gClass.util.HandlerMessafeUtil;
import com.zalmeren.gClass.util.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区公告adapter
 */

public class AnnouncementAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;
    /**
     * Optional push messages, kept by reference; while this is null or empty, getView does no
     * push-message work.
     */
    private List<PushMessage> mPushMessageList;
    /**
     * Keys are ids of pinned announcements whose push messages were already posted; once a key
     * exists, later binds of that row skip the push-message block. The stored value is never read.
     */
    private JSONObject mNoteIdJson = new JSONObject();

    public AnnouncementAdapter(Context context, List<T> list) {
        mContext = context;
        mDataList = list;
    }

    public void setmPushMessageList(List<PushMessage> mPushMessageList) {
        this.mPushMessageList = mPushMessageList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes every element is an Announcement, whatever T is.
        Announcement announcement = (Announcement) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout
                    .item_announcement, parent, false);
        }
        TextView title = (TextView) ViewHolder.get(convertView, R.id
                .tv_announcement_title);
        TextView publishTime = (TextView) ViewHolder.get(convertView, R.id
                .tv_announcement_time);
        int strLength;
        String str;
        SpannableString ss;
        ImageSpan is;
        // The icon replaces only the last of the four appended spaces: a title "Hi" becomes "Hi
        // ", length 6, and the span covers index 5 to 6, leaving three spaces as a gap.
        if (announcement.getTopFlag() == 1) {
            is = new ImageSpan(mContext, BitmapFactory.decodeResource
                    (mContext.getResources(), R.drawable.announcement_top));
            str = announcement.getTitle() + "    ";
            strLength = str.length();
            ss = new SpannableString(str);
            ss.setSpan(is, strLength - 1, strLength, Spannable
                    .SPAN_INCLUSIVE_INCLUSIVE);
            title.setText(ss);
        } else if ((announcement.getIsRead() && AnnouncementDao.getInstance()
                .getIsRead(announcement)) || System.currentTimeMillis() -
                announcement.getPublishTime() >= 604800000L) {
            title.setLineSpacing(1f, 1f);
            title.setText(announcement.getTitle());
            // Only the age path reaches here with an unread item, so an announcement older than a
            // week is saved as read when it is first shown.
            if (!announcement.getIsRead()) {
                announcement.setIsRead(true);
                AnnouncementDao.getInstance().createOrUpdateAnnouncement
                        (announcement);
            }
        } else {
            is = new ImageSpan(mContext, BitmapFactory.decodeResource
                    (mContext.getResources(), R.drawable.announcement_new));
            str = announcement.getTitle() + "    ";
            strLength = str.length();
            ss = new SpannableString(str);
            ss.setSpan(is, strLength - 1, strLength, Spannable
                    .SPAN_INCLUSIVE_INCLUSIVE);
            title.setText(ss);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        String time = sdf.format(new Date(announcement.getPublishTime()));
        publishTime.setText(time);
        // mNoteIdJson is initialized and never reassigned, so in practice this checks only that
        // the id is not yet recorded and that push messages exist.
        if ((mNoteIdJson == null || mNoteIdJson.isNull(String.valueOf
                (announcement.getId()))) && mPushMessageList != null && mPushMessageList.size() != 0) {
            try {
                String noteIds = "";
                if (announcement.getTopFlag() != 1) {
                    for (int i = 0; i < mPushMessageList.size(); i++) {
                        // On the first type 1036 message whose xId matches, that entry and every
                        // entry before it with the same xId are collected and removed; entries of
                        // other announcements stay.
                        if (mPushMessageList.get(i).getType() == PushType.TYPE_NEW_ANNOUNCEMENT) {
                            if (mPushMessageList.get(i).getxId() == announcement.getId()) {
                                // The walk ends with i at -1, so the for loop's increment restarts
                                // the scan at index 0 on the shortened list.
                                while (i >= 0) {
                                    if (mPushMessageList.get(i).getxId() == announcement.getId()) {
                                        noteIds += mPushMessageList.get(i)
                                                .getMessageId() + ",";
                                        mPushMessageList.remove(i);
                                    }
                                    i--;
                                }
                                Message message = new Message();
                                message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
                                // Drops the trailing comma: ids collected as "9,4," are sent as
                                // "9,4", the matched message first, then the earlier ones.
                                message.obj = noteIds.substring(0, noteIds.length() - 1);
                                MyApplication.getHandlerMessafeUtil().sendMessage(message);
                                Log.e("mjnNote", noteIds);
                            }
                        } else {
                            // A message of any other type at the scan position is removed and the
                            // scan goes on with the message that moves into its place. The removal
                            // changes the list passed to setmPushMessageList, because the adapter
                            // keeps that list itself, not a copy.
                            mPushMessageList.remove(i);
                            i--;
                        }
                    }
                } else {
                    // For a pinned announcement every message with a matching xId is taken,
                    // whatever its type, and each id is posted in its own message.
                    for (int i = 0; i < mPushMessageList.size(); i++) {
                        if (mPushMessageList.get(i).getxId() == announcement.getId()) {
                            Message message = new Message();
                            message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
                            message.obj = String.valueOf(mPushMessageList.get(i).getMessageId());
                            // put can throw the checked JSONException caught below, which skips
                            // the send and the rest of the loop.
                            mNoteIdJson.put(String.valueOf(announcement.getId()), "noteId");
                            MyApplication.getHandlerMessafeUtil().sendMessage(message);
                            mPushMessageList.remove(i);
                            // Steps back after the removal so the element that moved into slot i
                            // is checked next.
                            i--;
                            Log.e("mjnNoteId", announcement.getId() + "");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("mjn", "note" + announcement.getId());
        }
        return convertView;
    }
}
