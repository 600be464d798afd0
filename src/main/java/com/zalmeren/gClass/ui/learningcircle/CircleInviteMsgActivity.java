/*
 * Shows the user's pending circle and organization invitations in a pull-to-refresh list and lets
 * the user accept, reject or open them. The list is fetched once on create, again on pull-down,
 * and again when a matching push broadcast arrives. Accept and reject calls go to one of four
 * endpoints, chosen by whether the row's circle id is 0; on a server result of 1 they post a
 * message to mHandler, which removes the row on the main thread. Loading state is shared through
 * mIsLoading, mIsDownUpdate and mIsLoadFinish, and the receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.zalmeren.gClass.ui.learningcircle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.CircleInviteMsgAdapter;
import com.zalmeren.gClass.bean.LearningCircleInviteMsg;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.bean.User;
import com.zalmeren.gClass.db.dao.UserDao;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.HandlerMessafeUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.xListView.XListView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CircleInviteMsgActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,
        CircleInviteMsgAdapter.CircleInviteMsgAdapterListener {

    /**
     * Posted to mHandler after a circle invitation is accepted or rejected, carrying the circle
     * id; the handler removes that row and then opens the circle detail screen.
     */
    private final int MSG_REFRESH_INVITE_MSG_LIST = 1000;
    /**
     * Posted to mHandler after an organization invitation is accepted or rejected, carrying the
     * invite id.
     */
    private final int MSG_ORGANIZATION_INVITE_MSG_LIST = 1001;

    private XListView mInviteMsgLv;
    private CircleInviteMsgAdapter mCircleInviteMsgAdapter;
    /**
     * Backing list shared with the adapter. It is changed in place (clear, addAll, remove) and
     * only assigned in initView, so the adapter sees each change once notifyDataSetChanged is
     * called.
     */
    private List<LearningCircleInviteMsg> mLearningCircleInviteMsgList;
    private SimpleDateFormat mSimpleDateFormat;
    private JSONObject mInviteIdJson;
    /**
     * Set by a pull-down refresh so the next non-empty response replaces the list instead of
     * appending to it. It is reset after any successful response, so an empty result leaves the
     * old rows in place.
     */
    private boolean mIsDownUpdate = false;
    /**
     * Guards loadCircleInviteMsgs against overlapping requests; both the success and the error
     * callbacks clear it.
     */
    private boolean mIsLoading = false;
    /**
     * Becomes true at the first of two completion events: a list response or error, or the
     * load-finish broadcast. Each completion after that calls makeIsRead. For example, if the
     * response arrives first it only sets the flag, and the later broadcast marks the invitations
     * read.
     */
    private boolean mIsLoadFinish = false;

    /**
     * Registers mUpdateReceiver only after initView and loadData, so the list and adapter the
     * receiver touches already exist. It then asks the application handler for unread counts of
     * the circle-invite push type.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_invite_msg);
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
        loadData();
        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());
        Message message = new Message();
        message.what = HandlerMessafeUtil.GET_NOT_READ_MESSAGES_4;
        message.arg1 = PushType.TYPE_INVITE_CIRCLE;
        MyApplication.getHandlerMessafeUtil().sendMessage(message);
    }

    /**
     * Load-more is switched off and its footer hidden. The activity itself receives both the
     * list's pull events and the adapter's accept, reject and tap callbacks.
     */
    private void initView() {
        mInviteMsgLv = (XListView) findViewById(R.id.lv_invite_msg);
        mLearningCircleInviteMsgList = new ArrayList<>();
        mCircleInviteMsgAdapter = new CircleInviteMsgAdapter(mContext, mLearningCircleInviteMsgList);
        mInviteMsgLv.setAdapter(mCircleInviteMsgAdapter);
        mInviteMsgLv.setPullLoadEnable(false);
        mInviteMsgLv.hideFooterHint();
        mInviteMsgLv.setXListViewListener(this);
        mCircleInviteMsgAdapter.setMsgAdapterListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.circle_invite_msg);
    }

    /**
     * Restores the last stored refresh time on the list header, if there is one, before the first
     * fetch.
     */
    private void loadData() {
        String mUpdateTime = SPUtils.get("circle_invitation_list_update_time", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mInviteMsgLv.setRefreshTime(mUpdateTime);
        }
        loadCircleInviteMsgs();
    }

    /**
     * Only the action bar's back button is handled; it closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }

    /**
     * Positions past the end of the list are ignored. A circle id of 0 marks an organization
     * invitation, which is handled by its invite id; any other id accepts the circle invitation by
     * circle id.
     */
    @Override
    public void onAcceptInvitation(int position) {
        if (position < mLearningCircleInviteMsgList.size()) {
            int mCircleId = mLearningCircleInviteMsgList.get(position).getCircleId();
            if (mCircleId == 0) {
                acceptOrganizationInvitation(mLearningCircleInviteMsgList.get(position).getInviteId(), position);
            } else {
                acceptTheInvitation(mCircleId);
            }
        }
    }

    /**
     * Opens circle details only for rows with a non-zero circle id; tapping a row whose circle id
     * is 0 does nothing.
     */
    @Override
    public void onInviteMsgClicked(int position) {
        int mCircleId = mLearningCircleInviteMsgList.get(position).getCircleId();
        if (mCircleId != 0) {
            startActivity(new Intent(mContext, LearningCircleDetailActivity.class).putExtra("circleId", mCircleId));
        }
    }

    /**
     * Uses the same split on circle id 0 as onAcceptInvitation: organization rows go by invite id,
     * circle rows by circle id.
     */
    @Override
    public void onRejectInvitation(int position) {
        int mCircleId = mLearningCircleInviteMsgList.get(position).getCircleId();
        if (mCircleId == 0) {
            rejectOrganizationInvitation(mLearningCircleInviteMsgList.get(position).getInviteId(), position);
        } else {
            rejectTheInvitation(mCircleId);
        }
    }

    /**
     * Waits one second before reloading. updateRefreshTime then stops the header animation right
     * away, before the request finishes, while mIsDownUpdate makes the response replace the list.
     */
    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsDownUpdate = true;
                loadCircleInviteMsgs();
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Requests the invitation list with the access token. A call made while a request is in flight
     * is dropped, not queued.
     */
    private void loadCircleInviteMsgs() {

        if (!mIsLoading) {
            mIsLoading = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            StringJsonArrayRequest<LearningCircleInviteMsg> requestQuestions = new StringJsonArrayRequest<LearningCircleInviteMsg>(MyApplication.getInstance().getConfig().INVITATION_FROM_CIRCLE, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    mIsLoading = false;
                    if (mIsLoadFinish) {
                        makeIsRead();
                    }
                    mIsLoadFinish = true;
                }
            }, new StringJsonArrayRequest.Listener<LearningCircleInviteMsg>() {
                @Override
                public void onResponse(ArrayResult<LearningCircleInviteMsg> result) {
                    // Only a parsed success with data changes the list. Failures still clear
                    // mIsLoading and count as a completion for mIsLoadFinish below.
                    boolean success = Result.defaultParser(mContext, result, true);
                    if (success && result.getData() != null) {
                        List<LearningCircleInviteMsg> datas = result.getData();
                        if (datas.size() > 0) {
                            if (mIsDownUpdate) {
                                mLearningCircleInviteMsgList.clear();
                            }
                            mLearningCircleInviteMsgList.addAll(datas);
                        }
                        mCircleInviteMsgAdapter.notifyDataSetChanged();
                        mIsDownUpdate = false;
                    }
                    mIsLoading = false;
                    if (mIsLoadFinish) {
                        makeIsRead();
                    }
                    mIsLoadFinish = true;
                }
            }, LearningCircleInviteMsg.class, params);
            addDefaultRequest(requestQuestions);
        }

    }

    /**
     * Accepts a circle invitation. A network error shows a generic toast. A parsed response counts
     * as success only when its data equals 1; any other value, including null data, shows the
     * failure toast.
     */
    private void acceptTheInvitation(final int circleId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(circleId));
        StringJsonObjectRequest<Integer> requestSource = new StringJsonObjectRequest<Integer>(MyApplication.getInstance().getConfig().ACCEPT_JOIN_CIRCLE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success && result.getData() != null) {
                    Integer data = result.getData();
                    if (data == 1) {
                        // The circle id travels in the message so the handler finds the row by id
                        // rather than by a position that may have shifted.
                        Message msg = mHandler.obtainMessage(MSG_REFRESH_INVITE_MSG_LIST);
                        Bundle bundle = new Bundle();
                        bundle.putInt("circleId", circleId);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                        ToastUtil.showLongPeriodToast(mContext, R.string.accept_the_invitation_success);
                    } else {
                        ToastUtil.showLongPeriodToast(mContext, R.string.accept_the_invitation_failed);
                    }
                } else {
                    ToastUtil.showLongPeriodToast(mContext, R.string.accept_the_invitation_failed);
                }
            }
        }, Integer.class, params);
        addDefaultRequest(requestSource);
    }

    /**
     * Follows the same steps as acceptTheInvitation against the refuse endpoint, so a successful
     * rejection also removes the row and opens the circle detail screen through
     * MSG_REFRESH_INVITE_MSG_LIST.
     */
    private void rejectTheInvitation(final int circleId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(circleId));
        StringJsonObjectRequest<Integer> requestSource = new StringJsonObjectRequest<Integer>(MyApplication.getInstance().getConfig().REFUSE_JOIN_CIRCLE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success && result.getData() != null) {
                    Integer data = result.getData();
                    if (data == 1) {
                        Message msg = mHandler.obtainMessage(MSG_REFRESH_INVITE_MSG_LIST);
                        Bundle bundle = new Bundle();
                        bundle.putInt("circleId", circleId);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                        ToastUtil.showLongPeriodToast(mContext, R.string.reject_the_invitation_success);
                    } else {
                        ToastUtil.showLongPeriodToast(mContext, R.string.reject_the_invitation_failed);
                    }
                } else {
                    ToastUtil.showLongPeriodToast(mContext, R.string.reject_the_invitation_failed);
                }
            }
        }, Integer.class, params);
        addDefaultRequest(requestSource);
    }

    /**
     * Accepts an organization invitation by its invite id. On a data value of 1 it also refetches
     * the user profile through downloadUserInfo before queuing the row removal.
     */
    private void acceptOrganizationInvitation(final long mInviteId, final int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("id", String.valueOf(mInviteId));
        StringJsonObjectRequest<Integer> requestSource = new StringJsonObjectRequest<Integer>(MyApplication.getInstance().getConfig().ACCEPT_JOIN_ORGANIZATION,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success && result.getData() != null) {
                    Integer data = result.getData();
                    if (data == 1) {
                        downloadUserInfo();
                        Message msg = mHandler.obtainMessage(MSG_ORGANIZATION_INVITE_MSG_LIST);
                        Bundle bundle = new Bundle();
                        // The row is looked up by invite id, so list changes in between do not
                        // matter.
                        bundle.putLong("inviteId", mInviteId);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                        ToastUtil.showLongPeriodToast(mContext, R.string.accept_organization_invitation_success);
                    } else {
                        ToastUtil.showLongPeriodToast(mContext, R.string.accept_organization_invitation_failed);
                    }
                } else {
                    ToastUtil.showLongPeriodToast(mContext, R.string.accept_organization_invitation_failed);
                }
            }
        }, Integer.class, params);
        addDefaultRequest(requestSource);
    }

    /**
     * Rejects an organization invitation by invite id and, on a data value of 1, queues removal of
     * the matching row through MSG_ORGANIZATION_INVITE_MSG_LIST.
     */
    private void rejectOrganizationInvitation(final long mInviteId, final int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("id", String.valueOf(mInviteId));
        StringJsonObjectRequest<Integer> requestSource = new StringJsonObjectRequest<Integer>(MyApplication.getInstance().getConfig().REFUSE_JOIN_ORGANIZATION,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success && result.getData() != null) {
                    Integer data = result.getData();
                    if (data == 1) {
                        Message msg = mHandler.obtainMessage(MSG_ORGANIZATION_INVITE_MSG_LIST);
                        Bundle bundle = new Bundle();
                        bundle.putLong("inviteId", mInviteId);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                        ToastUtil.showLongPeriodToast(mContext, R.string.reject_organization_invitation_success);
                    } else {
                        ToastUtil.showLongPeriodToast(mContext, R.string.reject_organization_invitation_failed);
                    }
                }
            }
        }, Integer.class, params);
        addDefaultRequest(requestSource);
    }

    /**
     * Fetches the current user. If the local database update succeeds, the activity's mLoginUser
     * is replaced and an update-user broadcast is sent; otherwise a failure toast is shown.
     */
    private void downloadUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        StringJsonObjectRequest<User> request = new StringJsonObjectRequest<>(mConfig.USER_GET_URL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<User>() {
            @Override
            public void onResponse(ObjectResult<User> result) {
                if (Result.defaultParser(mContext, result, false)) {
                    User user = result.getData();
                    if (UserDao.getInstance().updateByUser(user)) {
                        mLoginUser = user;
                        MyApplication.getHandlerMessafeUtil().broadcastUpdateUser(CircleInviteMsgActivity.this);
                    } else {
                        ToastUtil.showToast(CircleInviteMsgActivity.this, getString(R.string.user_update_fail));
                    }
                } else {
                    ToastUtil.showToast(CircleInviteMsgActivity.this, getString(R.string.user_update_fail));
                }
            }
        }, User.class, params);
        addDefaultRequest(request);
    }

    /**
     * Stops both the refresh and load-more indicators. It shows the previously stored refresh
     * time, or the current time when none is stored, and then stores the current time, so the next
     * refresh displays this one's time.
     */
    private void updateRefreshTime() {
        mInviteMsgLv.stopRefresh();
        mInviteMsgLv.stopLoadMore();
        String mUpdateTime = SPUtils.get("circle_invitation_list_update_time", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mInviteMsgLv.setRefreshTime(mUpdateTime);
        } else {
            mInviteMsgLv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        }
        // Stored at minute precision using mSimpleDateFormat; loadData and the next refresh read
        // it back.
        SPUtils.put("circle_invitation_list_update_time", mSimpleDateFormat.format(new Date()));
    }

    /**
     * Created with the thread that constructs the activity, so list removals and adapter
     * notifications run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_INVITE_MSG_LIST:
                    // Only the first row with a matching circle id is removed. If no row matches,
                    // nothing is removed, but the detail screen still opens.
                    int removeMsgIndex = -1;
                    int circleId = msg.getData().getInt("circleId", 0);
                    for (int i = 0; i < mLearningCircleInviteMsgList.size(); i++) {
                        LearningCircleInviteMsg inviteMsg = mLearningCircleInviteMsgList.get(i);
                        if (inviteMsg != null && inviteMsg.getCircleId() == circleId) {
                            removeMsgIndex = i;
                            break;
                        }
                    }
                    if (removeMsgIndex != -1) {
                        mLearningCircleInviteMsgList.remove(removeMsgIndex);
                        mCircleInviteMsgAdapter.notifyDataSetChanged();
                    }
                    Intent intent = new Intent(mContext, LearningCircleDetailActivity.class);
                    intent.putExtra("circleId", circleId);
                    // Request code 12 is matched in onActivityResult, which closes this screen
                    // when the detail screen returns RESULT_OK and no invitations remain.
                    startActivityForResult(intent, 12);
                    break;
                case MSG_ORGANIZATION_INVITE_MSG_LIST:

                    // Matches both a circle id of 0 and the invite id, so a circle row is never
                    // removed by an invite id. Removal stops at the first match.
                    long inviteId = msg.getData().getLong("inviteId");
                    for (int i = 0; i < mLearningCircleInviteMsgList.size(); i++) {
                        LearningCircleInviteMsg orgMsg = mLearningCircleInviteMsgList.get(i);
                        if (orgMsg != null && orgMsg.getCircleId() == 0 && orgMsg.getInviteId() == inviteId) {
                            mLearningCircleInviteMsgList.remove(i);
                            mCircleInviteMsgAdapter.notifyDataSetChanged();
                            break;
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 12
                && resultCode == RESULT_OK) {
            if (mLearningCircleInviteMsgList.size() == 0) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles three actions from the UI-update filter; the other-update action is received but
     * does nothing.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            int operation = intent.getIntExtra("operation", 0);
            long messageId = intent.getLongExtra("messageId", -1);
            if (intent.getAction().equals("action.ui.my.message.update")) {
                // For operation 1 with a circle or organization invite type, it marks that push
                // message read by its id. It then reloads the list from scratch, or, if a load is
                // running, sends a fresh my-message UI-update broadcast instead of starting a
                // second request.
                if (operation == 1) {
                    if (type == PushType.TYPE_INVITE_CIRCLE || type == PushType.TYPE_INVITE_ORGANIZATION) {
                        Message message = new Message();
                        message.what = HandlerMessafeUtil.SET_MESSAGE_READ_2;
                        message.obj = String.valueOf(messageId);
                        MyApplication.getHandlerMessafeUtil().sendMessage(message);
                        if (mIsLoading) {
                            MyApplication.getHandlerMessafeUtil().broadcastMyMsgUiUpdate(mContext, PushType.TYPE_INVITE_CIRCLE, 1, 1, -1);
                        } else {
                            mLearningCircleInviteMsgList.clear();
                            loadCircleInviteMsgs();
                        }
                    }
                }
            } else if (intent.getAction().equals("action.ui.other.update")) {
            } else if (intent.getAction().equals("action.ui.load.finish")) {
                // The load-finish broadcast is the second completion source counted by
                // mIsLoadFinish.
                if (mIsLoadFinish) {
                    makeIsRead();
                }
                mIsLoadFinish = true;
            }
        }
    };

    /**
     * Sends a mark-read request keyed by the circle-invite push type in arg1, rather than by a
     * message id in obj as the receiver does.
     */
    private void makeIsRead() {
        Message msg = new Message();
        msg.what = HandlerMessafeUtil.SET_MESSAGE_READ_2;
        msg.arg1 = PushType.TYPE_INVITE_CIRCLE;
        MyApplication.getHandlerMessafeUtil().sendMessage(msg);
    }

    /**
     * Clears queued messages and the delayed refresh runnable so none of them touch the list or
     * views after destruction, then unregisters the receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mUpdateReceiver);
    }
}
