/*
 * Shows one learning circle's announcements as a paged list, fetching 12 rows per request and
 * saving each row with its read flag through AnnouncementDao. onCreate loads the first page and
 * asks the shared HandlerMessafeUtil for this circle's unread new-announcement pushes.
 * Pull-to-refresh and load-more both post a delayed loadData, and they share the page counter
 * mStartPageNo and the mIsLoading guard. A broadcast receiver refreshes when a new-announcement
 * push for this circle arrives. Once the last page is reached, makeIsRead asks the handler to
 * delete pushes that match no loaded announcement. onDestroy asks for the push count to be reset
 * when no unread pushes remain.
 */
package com.zalmeren.gClass.ui.learningcircle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.AnnouncementAdapter;
import com.zalmeren.gClass.bean.Announcement;
import com.zalmeren.gClass.bean.PushMessage;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.db.dao.AnnouncementDao;
import com.zalmeren.gClass.db.dao.PushMessageDao;
import com.zalmeren.gClass.db.dao.PushMessageNumDao;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.HandlerMessafeUtil;
import com.zalmeren.gClass.view.xListView.XListView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告列表
 */
public class AnnouncementActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private XListView mAnnouncementXLV;
    private List<Announcement> mAnnouncementList;
    private AnnouncementAdapter<Announcement> mAdapter;
    private TextView mActionbarTitleTV;

    /**
     * Comes from the "circleId" intent extra, or 0 when the extra is absent; it is sent as a
     * request parameter and filters every push query.
     */
    private int mCircleId;

    /**
     * Next page to request, starting at 1. It is incremented only when a page returns at least one
     * item, and onRefresh resets it to 1.
     */
    private int mStartPageNo = 1;
    /**
     * Set before a request is sent and cleared in both the error and the response callbacks;
     * loadData does nothing while it is true, and onRefresh polls it.
     */
    private boolean mIsLoading = false;
    /**
     * Becomes true when a page has fewer than 12 rows or fails; once true, the response handler
     * calls makeIsRead.
     */
    private boolean mIsAll = false;

    private Handler mloadHandler;

    /**
     * Formats the refresh time shown in the list header as "yyyy-MM-dd HH:mm".
     */
    private SimpleDateFormat sdf;

    /**
     * Unread new-announcement pushes for this user and circle, read from PushMessageDao; it is
     * handed to the adapter and pruned in place by makeIsRead.
     */
    private List<PushMessage> mPushMessageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);
        mCircleId = getIntent().getIntExtra("circleId", 0);
        initView();
        // Unregistered in onDestroy; the intent filter comes from HandlerMessafeUtil.
        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());
        setListener();
        loadData();
        loadMsgData();
        // Opening the list clears the app-wide count of new announcements.
        MyApplication.getHandlerMessafeUtil().setmNewAnnouncementNum(0);
        mloadHandler = new Handler();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Shows the last stored refresh time, if there is one; the same key is written by
        // updateRefreshTime.
        String mUpdateTime = SPUtils.get("my_circle_list_update_time", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mAnnouncementXLV.setRefreshTime(mUpdateTime);
        }

    }

    private void initView() {

        mActionbarTitleTV = (TextView) findViewById(R.id.tv_actionbar_title);
        mActionbarTitleTV.setText(getString(R.string.announcement));
        mAnnouncementXLV = (XListView) findViewById(R.id.xlv_announcements);
        mAnnouncementXLV.setPullRefreshEnable(true);
        mAnnouncementXLV.setPullLoadEnable(true);
        mAnnouncementXLV.setXListViewListener(this);
        mAnnouncementList = new ArrayList<>();
        mAdapter = new AnnouncementAdapter<>(mContext, mAnnouncementList);
        mAnnouncementXLV.setAdapter(mAdapter);
    }

    private void setListener() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mAnnouncementXLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of mAnnouncementList indexes, so position 1 maps to
                // element 0.
                Announcement announcement = mAnnouncementList.get(position - 1);
                announcement.setIsRead(true);
                // The read flag is set both in memory and in AnnouncementDao, so it survives the
                // next load, which restores flags from the DAO.
                AnnouncementDao.getInstance().markUserNoteRead(announcement.getUserId(), announcement.getId());
                startActivity(new Intent(mContext, AnnounceDetailActivity.class).putExtra("noteId", announcement.getId()));
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Requests page mStartPageNo of 12 rows for this circle; the call is ignored while a previous
     * load is still pending.
     */
    private void loadData() {

        if (!mIsLoading) {
            mIsLoading = true;

            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            params.put("index", String.valueOf(mStartPageNo));
            params.put("rows", String.valueOf(12));
            params.put("circleId", String.valueOf(mCircleId));

            StringJsonArrayRequest<Announcement> requestQuestions = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_NOTE_LIST, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    mIsLoading = false;
                }
            }, new StringJsonArrayRequest.Listener<Announcement>() {
                @Override
                public void onResponse(ArrayResult<Announcement> result) {
                    boolean success = Result.defaultParser(AnnouncementActivity.this, result, true);

                    // An empty first page clears the list, shows the no-more-data footer and marks
                    // the list complete, even when the parser reported failure.
                    if (mStartPageNo == 1 && (result.getData() == null || result.getData().size() == 0)) {
                        mAnnouncementList.clear();
                        mAdapter.notifyDataSetChanged();
                        mAnnouncementXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mAnnouncementXLV.showFooterHint();
                        mIsLoading = false;
                        mIsAll = true;
                        makeIsRead();
                    } else {
                        // Each row of a non-empty page is tagged with the current user id, gets
                        // its read flag back from the DAO and is saved before it is appended.
                        if (success && result.getData() != null) {
                            List<Announcement> datas = result.getData();
                            if (datas.size() > 0) {
                                // Page 1 replaces the current rows, so a refresh does not
                                // duplicate them.
                                if (mStartPageNo == 1) {
                                    mAnnouncementList.clear();
                                }

                                for (int i = 0; i < datas.size(); i++) {
                                    datas.get(i).setUserId(mLoginUser.getUserId());
                                    datas.get(i).setIsRead(AnnouncementDao.getInstance().getIsRead(datas.get(i)));
                                    AnnouncementDao.getInstance().createOrUpdateAnnouncement(datas.get(i));
                                }
                                mAnnouncementList.addAll(datas);
                                mStartPageNo++;
                            }

                            // A full page of 12 means more rows may exist. A shorter page, for
                            // example 5 rows, marks the end. So does an empty later page, which
                            // also leaves mStartPageNo unchanged.
                            if (datas.size() == 12) {
                                mAnnouncementXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                mAnnouncementXLV.showFooterHint();
                                mIsAll = false;

                            } else {
                                mAnnouncementXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                mAnnouncementXLV.showFooterHint();
                                mIsAll = true;
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // A failed or null-data response on a later page also ends paging.
                            mIsAll = true;
                            mAnnouncementXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            mAnnouncementXLV.showFooterHint();
                        }

                        mIsLoading = false;
                        if (mIsAll) {
                            makeIsRead();
                        }
                    }
                }
            }, Announcement.class, params);
            addDefaultRequest(requestQuestions);
        }
    }

    /**
     * Sends GET_NOT_READ_MESSAGES_4 with the announcement type and this circle to the shared
     * handler. It then drops the announcement entry from the circle-type JSON and deletes the
     * stored push count for this circle and type.
     */
    private void loadMsgData() {
        Message message = new Message();
        message.what = HandlerMessafeUtil.GET_NOT_READ_MESSAGES_4;
        message.arg1 = PushType.TYPE_NEW_ANNOUNCEMENT;
        message.arg2 = mCircleId;
        MyApplication.getHandlerMessafeUtil().sendMessage(message);

        JSONObject jsonObject = MyApplication.getHandlerMessafeUtil().getmCircleTypeJson();
        if(jsonObject != null){
            // The JSON is keyed by the push type number written as a string; the key is removed
            // only when it has a non-null value.
            if(!jsonObject.isNull(String.valueOf(PushType.TYPE_NEW_ANNOUNCEMENT))){
                jsonObject.remove(String.valueOf(PushType.TYPE_NEW_ANNOUNCEMENT));
            }
        }

        PushMessageNumDao.getInstance().deleteByCircleIdAndType(String.valueOf(mCircleId),
                PushType.TYPE_NEW_ANNOUNCEMENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {

        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsLoading) {
                    mloadHandler.postDelayed(this, 1000);
                    return;
                }
                mAnnouncementXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                mPushMessageList = PushMessageDao.getInstance().queryOrderByDeadTimeAndExamId(
                        PushType.TYPE_NEW_ANNOUNCEMENT,
                        mLoginUser.getUserId(),mCircleId,false);
                mAdapter.setmPushMessageList(mPushMessageList);
                loadData();
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {

        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
                updateRefreshTime();
            }
        }, 1000);

    }

    /**
     * Runs just after a load is started, not when it finishes. The label shows the previously
     * stored time, or now if nothing is stored, and then now is stored; so the label always shows
     * the previous refresh time.
     */
    private void updateRefreshTime() {
        mAnnouncementXLV.stopRefresh();
        mAnnouncementXLV.stopLoadMore();
        String mUpdateTime = SPUtils.get("my_circle_list_update_time", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mAnnouncementXLV.setRefreshTime(mUpdateTime);
        } else {
            mAnnouncementXLV.setRefreshTime(sdf.format(new Date()));
        }
        SPUtils.put("my_circle_list_update_time", sdf.format(new Date()));
    }

    /**
     * Handles three actions. "action.ui.my.message.update" is ignored, "action.ui.other.update"
     * reacts to new announcements, and "action.ui.load.finish" rebinds the adapter's push list.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            int operation = intent.getIntExtra("operation", 0);
            long messsageId = intent.getLongExtra("messageId", -1);


            if (intent.getAction().equals("action.ui.my.message.update")) {

            } else if (intent.getAction().equals("action.ui.other.update")) {

                // Only operation 1 for TYPE_NEW_ANNOUNCEMENT is handled. The push is looked up by
                // messageId, its content is parsed as JSON, and it is acted on only when its
                // circleId matches this circle.
                switch (operation) {
                    case 1:

                        switch (type) {
                            case PushType.TYPE_NEW_ANNOUNCEMENT:

                                PushMessage pushMessage = PushMessageDao.getInstance().queryByMessageId(messsageId);
                                if (pushMessage != null) {
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(pushMessage.getContent());
                                        if (jsonObject != null && !jsonObject.isNull("circleId") &&
                                                jsonObject.getInt("circleId") == mCircleId) {

                                            if (mIsLoading) {//正在加载，添加数据为未读

                                                MyApplication.getHandlerMessafeUtil()
                                                        .broadcastMyMsgUiUpdate(mContext, type, 1,
                                                                1, messsageId);
                                            } else {
                                                // The push is forwarded again while a load is in
                                                // progress, and otherwise triggers a full refresh
                                                // from page 1.
                                                onRefresh();
                                            }

                                        }
                                    } catch (JSONException e) {
                                        // Content that cannot be parsed as JSON only prints a
                                        // stack trace, and the push is ignored.
                                        e.printStackTrace();
                                    }

                                }
                                break;
                        }
                        break;

                }

            } else if (intent.getAction().equals("action.ui.load.finish")) {

                // Runs after the handler reports a finished load: the unread pushes are re-queried
                // and the list is redrawn with them.
                mPushMessageList = PushMessageDao.getInstance().queryOrderByDeadTimeAndExamId(
                        PushType.TYPE_NEW_ANNOUNCEMENT,
                        mLoginUser.getUserId(),mCircleId,false);
                mAdapter.setmPushMessageList(mPushMessageList);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Re-queries the unread pushes and removes each one whose xId equals the id of a loaded
     * announcement. The message ids that remain are joined with commas and sent as
     * DELETE_MESSAGES_3. For example, if messages 31 and 32 remain, "31,32," is built and trimmed
     * to "31,32". If nothing remains, no message is sent.
     */
    private void makeIsRead() {

        mPushMessageList = PushMessageDao.getInstance().queryOrderByDeadTimeAndExamId(
                PushType.TYPE_NEW_ANNOUNCEMENT,
                mLoginUser.getUserId(), mCircleId,false);
        if(mPushMessageList == null || mPushMessageList.size() == 0){
            return;
        }


        for(int i= 0; i < mPushMessageList.size(); i++){

            for(int j =0; j < mAnnouncementList.size(); j++){

                if(mPushMessageList.get(i).getxId() == mAnnouncementList.get(j).getId()){
                    mPushMessageList.remove(i);
                    // Removing shifts the next push into index i, and the decrement makes sure it
                    // is checked rather than skipped.
                    i--;
                    break;
                }
            }
        }

        String messageIds = "";
        if (mPushMessageList != null && mPushMessageList.size() > 0) {
            for (int i = 0; i < mPushMessageList.size(); i++) {
                messageIds += mPushMessageList.get(i).getMessageId() + ",";
            }
        }

        if (messageIds.length() > 0) {
            Message msg = new Message();
            msg.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
            msg.obj = messageIds.substring(0, messageIds.length() - 1);
            MyApplication.getHandlerMessafeUtil().sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // When no unread pushes remain for this circle, RESET_PUSHMEAAGE_NUM_6 is sent with the
        // type in arg1 and the circle id as a string in obj.
        mPushMessageList = PushMessageDao.getInstance().queryOrderByDeadTimeAndExamId(
                PushType.TYPE_NEW_ANNOUNCEMENT,
                mLoginUser.getUserId(),mCircleId,false);
        if(mPushMessageList == null || mPushMessageList.size() == 0){

            Message message = new Message();
            message.what = HandlerMessafeUtil.RESET_PUSHMEAAGE_NUM_6;
            message.arg1 = PushType.TYPE_NEW_ANNOUNCEMENT;
            message.obj = String.valueOf(mCircleId);
            MyApplication.getHandlerMessafeUtil().sendMessage(message);
        }

        unregisterReceiver(mUpdateReceiver);
        // Drops a pending refresh, which would otherwise repost itself while a cancelled load
        // keeps mIsLoading set.
        mloadHandler.removeCallbacksAndMessages(null);
    }
}
