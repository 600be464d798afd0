package com.zalmeren.gClass.ui.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.PushMessageAdapter;
import com.zalmeren.gClass.bean.PushMessage;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.db.dao.PushMessageDao;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.HandlerMessafeUtil;
import com.zalmeren.gClass.util.SystemUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.xListView.XListView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class PushMessageActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, PushMessageAdapter.TextClickListener {

    /**
     * 消息下拉列表
     */
    private XListView mPushMessagesXlv;
    /**
     * 消息列表
     */
    private List<PushMessage> mPushMessageList;
    private PushMessageAdapter<PushMessage> mPushMsgAdapter;
    //第一次进入页面，加载数据
    private int mStartPageNo = 1;
    private long mLatestMsgId = -1;
    private int mGetMsgCount = 0;

    private Handler mloadHandler;
    private Button mDeleteBtn;
    private LinearLayout mDeleteLl;
    /**
     * 是否正在加载数据
     */
    private boolean mIsLoading = false;
    /**
     * 判断服务器是否还有未加载数据
     */
    private boolean mServerHasNotEnd = false;

    private SimpleDateFormat sdf;

    private TextView mSelectAllTv;
    private TextView mNotReadNumTv;
    private int mNotReadNum = 0;

    private boolean mIsSelectAll = false;
    private boolean mIsReadOrDelete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_message);
        initView();
        // The id of the first row of this query is sent to the server as messageId.
        List<PushMessage> pushMessageList = PushMessageDao.getInstance().queryOrderbyId(LoginHelper.getLoginUserId(),0,0);
        if (pushMessageList != null && pushMessageList.size() > 0) {
            mLatestMsgId = pushMessageList.get(0).getMessageId();
        }

        // what == 1 routes to loadLocalData, and arg1 is the number of rows the server already
        // gave for this page. sendMessage needs this handler, so it is created before loadData is
        // called.
        mloadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        loadLocalData(msg.arg1);
                        break;
                    default:
                        break;
                }
            }
        };
        loadData();
        MyApplication.getHandlerMessafeUtil().setMyMessageNum(0);
        //数据更新的广播
        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());

        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String mUpdateTime = SPUtils.get("my_message_update_time", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mPushMessagesXlv.setRefreshTime(mUpdateTime);
        }
        mNotReadNum = PushMessageDao.getInstance().queryCountNotReadMsgByView(3);
        mNotReadNumTv.setText(mNotReadNum + getString(R.string.not_read_msg_num));
        Log.e("mjnONcreate", "" + mNotReadNum);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(getString(R.string.my_push_messages));
        mDeleteBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mDeleteBtn.setText(getString(R.string.delete_editor));
        mDeleteBtn.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_actionbar_right).setOnClickListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mPushMessagesXlv = (XListView) findViewById(R.id.xlv_my_push_messages);

        mPushMessageList = new ArrayList<>();
        mPushMsgAdapter = new PushMessageAdapter<>(mContext, mPushMessageList);
        mPushMessagesXlv.setAdapter(mPushMsgAdapter);

        mPushMessagesXlv.setPullLoadEnable(true);//设置加载更多
        mPushMessagesXlv.setXListViewListener(this);

        mDeleteLl = (LinearLayout) findViewById(R.id.ll_delete_all);
        mDeleteLl.setVisibility(View.GONE);
        mNotReadNumTv = (TextView) findViewById(R.id.tv_not_read_num);
        mSelectAllTv = (TextView) findViewById(R.id.tv_select_all);
        findViewById(R.id.tv_select_all).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        findViewById(R.id.tv_make_all_read).setOnClickListener(this);

        mPushMsgAdapter.setmListener(this);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Only one request runs at a time. Both the error and response callbacks clear mIsLoading,
        // and calls made while it is set are dropped.
        if (!mIsLoading) {
            mIsLoading = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            params.put("index", String.valueOf(mStartPageNo));
            // The page size 12 is repeated in onResponse and loadLocalData and must change in all
            // three places together.
            params.put("rows", String.valueOf(12));
            // Keep this list in step with the types checked in mUpdateReceiver, or new-message
            // broadcasts and fetched messages will disagree.
            params.put("typeList", "1001,1002,1003,1004,1006,1007,1008,1009,1022,1023,1024,1031,1032,1033,1051,1099");
            // -1 means no local message was found in onCreate, and then no messageId is sent.
            if (mLatestMsgId > -1) {
                //有消息
                params.put("messageId", String.valueOf(mLatestMsgId));
            }
            StringJsonArrayRequest<PushMessage> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_MY_MESSAGES,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            mIsLoading = false;
                            mServerHasNotEnd = false;
                            sendMessage(1, 0);
                        }
                    }, new StringJsonArrayRequest.Listener<PushMessage>() {
                @Override
                public void onResponse(ArrayResult<PushMessage> result) {
                    // On a parse failure, on an empty result, or in onErrorResponse, the page
                    // falls back to local rows through the handler.
                    boolean success = Result.defaultParser(PushMessageActivity.this, result, true);
                    mIsLoading = false;
                    // This is reset on every response and set back to true only when a full page
                    // of 12 arrives. That is the only case in which onLoadMore goes back to the
                    // server.
                    mServerHasNotEnd = false;
                    if (success) {
                        if (result.getData() != null && result.getData().size() > 0) {
                            mPushMessageList.addAll(result.getData());
                            MyApplication.getHandlerMessafeUtil().saveMessages(result.getData(), false);
                            // Fewer than 12 rows means the server has nothing beyond this page, so
                            // the rest of the page is filled from the local database. For example,
                            // 5 server rows lead to loadLocalData(5), which asks for 7 more.
                            if (result.getData().size() < 12) {
                                sendMessage(1, result.getData().size());
                            } else {
                                mPushMsgAdapter.notifyDataSetChanged();
                                mPushMessagesXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                mPushMessagesXlv.showFooterHint();
                                mServerHasNotEnd = true;
                            }
                            mNotReadNum = PushMessageDao.getInstance().queryCountNotReadMsgByView(3);
                            mNotReadNumTv.setText(mNotReadNum + getString(R.string.not_read_msg_num));
                        } else {
                            sendMessage(1, 0);
                        }
                    } else {
                        //如果失败加载本地库的数据
                        sendMessage(1, 0);
                    }
                }
            }, PushMessage.class, params);
            addDefaultRequest(request);
        }
    }

    private void loadLocalData(int size) {
        if (!mIsLoading) {
            // When the list already holds as many rows as the local table has for this user,
            // nothing is queried and the footer shows that there is no more data.
            if (mPushMessageList.size() == PushMessageDao.getInstance().queryCountByToUserId(LoginHelper.getLoginUserId())) {
                //本地库的数据已经全部加载在界面上了
                mPushMessagesXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                mPushMessagesXlv.showFooterHint();
            } else {
                mIsLoading = true;
                List<PushMessage> pushMessages = null;
                // The page size 12 minus the rows the server already supplied. For example, size 5
                // gives limit 7, and size 0 gives a full local page of 12.
                int limit = 12 - size;
                // The offset is the number of rows already in the list, server rows included, so
                // local paging continues past what is on screen.
                pushMessages = PushMessageDao.getInstance().queryListByToUserIdAndLimitAndOffset(
                        LoginHelper.getLoginUserId(), limit, mPushMessageList.size());

                if (pushMessages != null && pushMessages.size() > 0) {
                    mPushMessageList.addAll(pushMessages);
                    mPushMsgAdapter.notifyDataSetChanged();
                    // If server and local rows together fill the page of 12, more may exist, so
                    // the normal footer hint is shown.
                    if (pushMessages.size() + size >= 12) {//加载完毕，请求服务器加载数据
                        mPushMessagesXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        mPushMessagesXlv.showFooterHint();
                    } else {//本地库的数据已经全部加载在界面上了
                        mPushMessagesXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mPushMessagesXlv.showFooterHint();
                    }
                } else {
                    mPushMessagesXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                }
                mIsLoading = false;
            }
        }
    }


    private void sendMessage(int what, int arg1) {
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        mloadHandler.sendMessage(message);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTextClick() {
        // This adjusts the count in memory only, with no database query. The count is recomputed
        // later on refresh or after make-read finishes.
        mNotReadNum--;
        mNotReadNumTv.setText(mNotReadNum + getString(R.string.not_read_msg_num));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_all:
                if (mIsSelectAll) {
                    mSelectAllTv.setText(getString(R.string.select_all));
                } else {
                    mSelectAllTv.setText(getString(R.string.cancel_select_all));
                }
                mIsSelectAll = !mIsSelectAll;
                for (int i = 0; i < mPushMessageList.size(); i++) {
                    mPushMessageList.get(i).setIsSelect(mIsSelectAll);
                }
                mPushMsgAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_delete:
                String messageIds = "";
                for (int i = 0; i < mPushMessageList.size(); i++) {
                    if (mPushMessageList.get(i).getIsSelect()) {
                        messageIds += mPushMessageList.get(i).getMessageId() + ",";
                    } else {
                        // A single unselected row clears mIsSelectAll, so the list is wiped
                        // wholesale only when every row is selected.
                        mIsSelectAll = false;
                    }
                }
                if (TextUtils.isEmpty(messageIds)) {
                    ToastUtil.showToast(mContext, getString(R.string.not_select_msg));
                    return;
                }

                if (mIsSelectAll) {
                    mPushMessageList.clear();
                } else {
                    for (int i = 0; i < mPushMessageList.size(); i++) {
                        if (mPushMessageList.get(i).getIsSelect()) {
                            mPushMessageList.remove(mPushMessageList.get(i));
                            // Step back after a removal so the row that shifted into index i is
                            // not skipped.
                            i--;
                        }
                    }
                }

                mPushMsgAdapter.notifyDataSetChanged();
                // This flag makes the next action.ui.make.read.finish broadcast recount unread
                // messages from the database, and only that first broadcast does so.
                mIsReadOrDelete = true;

                // Drop the trailing comma, so "12,15," is sent as "12,15". what = 3 asks
                // HandlerMessafeUtil to delete them.
                if (messageIds.length() >= 2) {
                    Message message = new Message();
                    // 3: 删除消息
                    message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
                    Log.e("mjn", messageIds);
                    message.obj = messageIds.substring(0, messageIds.length() - 1);
                    MyApplication.getHandlerMessafeUtil().sendMessage(message);

                }

                break;
            case R.id.tv_make_all_read:
                mIsReadOrDelete = true;
                makeIsRead();
                mPushMsgAdapter.notifyDataSetChanged();
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.btn_actionbar_right:
                Log.e("mjn", "click");
                mPushMsgAdapter.setmIsDelete();
                if (mPushMsgAdapter.getmIsDelete()) {
                    mDeleteLl.setVisibility(View.VISIBLE);
                    mDeleteBtn.setText(getString(R.string.cancel));
                } else {
                    mDeleteLl.setVisibility(View.GONE);
                    mDeleteBtn.setText(getString(R.string.delete_editor));
                }
                mPushMsgAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A refresh clears the list and reloads it from the local database only, after a 1000 ms
        // delay, and the unread count is recomputed first.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPushMessagesXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                mPushMessageList.clear();
                mNotReadNum = PushMessageDao.getInstance().queryCountNotReadMsgByView(3);
                mNotReadNumTv.setText(mNotReadNum + getString(R.string.not_read_msg_num));
                loadLocalData(0);
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The server is asked for more only when the last response was a full page.
                // Otherwise paging continues through local rows.
                if (mServerHasNotEnd) {//服务器还有数据未加载完
                    loadData();
                } else {//服务器的数据已经全部加载完成
                    loadLocalData(0);
                }
                updateRefreshTime();
            }
        }, 1000);
    }

    /**
     * 更新刷新时间
     */
    private void updateRefreshTime() {
        mPushMessagesXlv.stopRefresh();
        mPushMessagesXlv.stopLoadMore();
        // The label shows the time stored by the previous refresh, or now on the first refresh,
        // and then the current time is saved for next time.
        String mUpdateTime = SPUtils.get("my_message_update_time", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mPushMessagesXlv.setRefreshTime(mUpdateTime);
        } else {
            mPushMessagesXlv.setRefreshTime(sdf.format(new Date()));
        }
        SPUtils.put("my_message_update_time", sdf.format(new Date()));
    }

    /**
     * 设置为已读
     */
    private void makeIsRead() {
        String messageIds = "";
        for (int i = 0; i < mPushMessageList.size(); i++) {
            // Only rows that are still unread are flipped and sent, so with none unread no message
            // is posted.
            if (!mPushMessageList.get(i).getIsRead()) {
                mPushMessageList.get(i).setIsRead(true);
                messageIds += mPushMessageList.get(i).getMessageId() + ",";
            }
        }

        if (messageIds.length() >= 2) {
            Message msg = new Message();
            // 2: 设置消息已读
            msg.what = HandlerMessafeUtil.SET_MESSAGE_READ_2;
            Log.e("mjn", messageIds);
            // The trailing comma is stripped as in the delete path. what = 2 asks
            // HandlerMessafeUtil to mark them read.
            msg.obj = messageIds.substring(0, messageIds.length() - 1);
            Log.e("mjn" + messageIds, (String) msg.obj);
            MyApplication.getHandlerMessafeUtil().sendMessage(msg);
        }
    }

    //界面刷新监听的广播
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            int operation = intent.getIntExtra("operation", 0);
            int groupId = intent.getIntExtra("number", 0);
            long messageId = intent.getLongExtra("messageId", -1);
            String action = intent.getAction();
            // operation 1 marks a new message. Only the listed types trigger a reload of the first
            // page from the server.
            if (action.equals("action.ui.my.message.update")) {
                if (operation == 1) {
                    //产生 新消息 广播
                    if (type == PushType.TYPE_IN_CIRCLE || type == PushType.TYPE_INVITE_CIRCLE
                            || type == PushType.TYPE_CIRCLE_OWNER || type == PushType.TYPE_CIRCLE_MANAGER
                            || type == PushType.TYPE_INVITE_ORGANIZATION || type == PushType.TYPE_NEW_LIVING
                            || type == PushType.TYPE_PLATFORM_MESSAGES || type == PushType.TYPE_TRANSCODING_RESULT
                            || type == PushType.TYPE_REFUSE_CIRCLE || type == PushType.TYPE_NOT_IN_CIRCLE
                            || type == PushType.TYPE_ORGANIZATION_AUTHENTICATION || type == PushType.TYPE_REVIEW_LECTURE_RESULT
                            || type == PushType.TYPE_DELETE_LECTURE || type == PushType.TYPE_CANCLE_PUBLISH_LECTURE
                            || type == PushType.TYPE_NEW_TOPIC || type == PushType.TYPE_NEW_SELFLEARNING || type == PushType.TYPE_TRANSCODING_RESULT) {
                        // A load is already running and loadData would ignore a second call, so
                        // the update goes to broadcastMyMsgUiUpdate instead of reloading.
                        if (mIsLoading) {
                            MyApplication.getHandlerMessafeUtil().broadcastMyMsgUiUpdate(mContext, type,
                                    1, 1, -1);
                        } else {
                            mStartPageNo = 1;
                            mPushMessageList.clear();
                            loadData();
                        }
                    }
                }
            } else if (action.equals("action.ui.other.update")) {
            } else if (action.equals("action.ui.make.read.finish")) {
                if (mIsReadOrDelete) {
                    mNotReadNum = PushMessageDao.getInstance().queryCountNotReadMsgByView(3);
                    mNotReadNumTv.setText(mNotReadNum + getString(R.string.not_read_msg_num));
                    mIsReadOrDelete = false;
                }

            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        int badgeCount = 0;
        // The badge is the number of unread messages for the logged-in user, or 0 when the query
        // returns null. It is applied through ShortcutBadger except on MIUI, and it is always
        // saved to SPUtils.
        if (PushMessageDao.getInstance().queryNotReadByToUserId(LoginHelper.getLoginUserId()) != null) {
            badgeCount = PushMessageDao.getInstance().queryNotReadByToUserId(LoginHelper.getLoginUserId()).size();
        }
        if (!SystemUtil.isMIUI()) {
            ShortcutBadger.applyCount(mContext, badgeCount);
        }
        SPUtils.put("not_read_msg_num", badgeCount);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mUpdateReceiver);
    }
}
