/*
 * Lists the review state of one lecture in each circle it was submitted to, loaded from the server
 * by the lecture id passed in the starting intent. The list is held in mPublishStatusList, which
 * the adapter shares and which is refreshed in place. Row callbacks from the adapter either
 * withdraw the lecture from one circle or delete one request. Tapping the check-state row opens
 * PublishDetailActivity to publish again, and a reload follows when that screen reports a change.
 * A broadcast receiver, registered in onCreate and unregistered in onDestroy, reloads the list
 * when a review or delete push for this lecture arrives, and leaving the screen returns an
 * isDelete flag to the caller.
 */
package com.zalmeren.gClass.ui.createlive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.PublishCircleAdapter;
import com.zalmeren.gClass.bean.CircleState;
import com.zalmeren.gClass.bean.PushMessage;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.db.dao.PushMessageDao;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.HandlerMessafeUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：课程提交审核后的状态
 */
public class ReviewStatusActivity extends BaseActivity implements View.OnClickListener, PublishCircleAdapter.OnPublishOperateListener {
    /**
     * Request code used when PublishDetailActivity is started from the check-state row.
     */
    private static final int REQUEST_CODE_PUBLISH_AGAIN = 1;

    /**
     * Read from the intent with a default of 0; when it stays 0 the first status load is skipped
     * and the list stays empty.
     */
    private int mLectureId;

    private long mStartTime; //开始时间
    private long mEndTime;   //结束时间
    /**
     * Not used on this screen; it is passed through unchanged to PublishDetailActivity.
     */
    private int mState;  //所选课程的状态

    private TextView mPublishAgainTv; //重新发布按钮
    private ListView mPublishStatusLv; //列表
    /**
     * The adapter holds this same list object, so loads replace its contents with clear and addAll
     * instead of assigning a new list.
     */
    private ArrayList<CircleState> mPublishStatusList; //列表数据
    private PublishCircleAdapter<CircleState> mPublishAdapter;

    /**
     * Rebuilt on each tap of the check-state row from the circles whose state is PASS_CHECK or
     * CHECKING.
     */
    private ArrayList<Integer> mRequestCircleList = new ArrayList<Integer>(); //所选课程在哪几个圈子中被审核
    private TextView mTitle;
    private String mCoverUrl;
    private String mLectureName;
    private String mTagName;

    /**
     * True while a status load is in flight; it blocks overlapping loads and tells the receiver
     * whether to resend a push update.
     */
    private boolean mIsLoading = false;
    private String mLiveId;

    /**
     * State codes as compared with CircleState.getStates(); canclePublish writes the literal 3,
     * which equals DELETE.
     */
    public static final int CHECKING = 0;
    public static final int PASS_CHECK = 1;
    public static final int NO_PASS_CHECK = 2;
    public static final int DELETE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_status);
        mLectureId = getIntent().getIntExtra("lectureId", 0);
        mCoverUrl = getIntent().getStringExtra("coverurl");
        mLectureName = getIntent().getStringExtra("lecturename");
        mTagName = getIntent().getStringExtra("tagname");
        mStartTime = getIntent().getLongExtra("startTime", 0);
        mEndTime = getIntent().getLongExtra("endTime", 0);
        mState = getIntent().getIntExtra("state", 0);
        mLiveId = getIntent().getStringExtra("liveId");

        initView();
        // The receiver is registered before the first load starts, so a push that arrives while
        // that load is running still reaches it.
        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());
        if (mLectureId != 0)
            getLectureStateInCircle();
    }


    //获取课程所属的每个圈子的审核状态
    private void getLectureStateInCircle() {
        // A second call made while a load is running is dropped, not queued.
        if (mIsLoading)
            return;
        mIsLoading = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", String.valueOf(mLectureId));
        StringJsonArrayRequest<CircleState> stateRequest = new StringJsonArrayRequest<>(MyApplication
                .getInstance().getConfig().LECTURE_STATE_IN_CIRCLE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
                mIsLoading = false;
            }
        }, new StringJsonArrayRequest.Listener<CircleState>() {
            @Override
            public void onResponse(ArrayResult<CircleState> response) {
                boolean isSuccess = Result.defaultParser(mContext, response, true);
                List<CircleState> data = response.getData();
                // A failed or empty response leaves the rows already shown unchanged.
                if (isSuccess && data != null && data.size() > 0) {
                    mPublishStatusList.clear();
                    mPublishStatusList.addAll(response.getData());
                    mPublishAdapter.notifyDataSetChanged();
                }
                // The flag is cleared on success, on failure and in the error listener, so a later
                // load is never blocked.
                mIsLoading = false;
            }
        }, CircleState.class, params);
        addDefaultRequest(stateRequest);
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(getString(R.string.publish_list));

        mPublishAgainTv = (TextView) findViewById(R.id.tv_publish_again);
        mPublishAgainTv.setVisibility(View.VISIBLE);
        findViewById(R.id.rl_check_state).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_check_state).setVisibility(View.GONE);
        mPublishStatusLv = (ListView) findViewById(R.id.lv_publish_status);
        mPublishStatusList = new ArrayList<>();
        // The adapter gets the list that the loads later fill, so notifyDataSetChanged is enough
        // to redraw it.
        mPublishAdapter = new PublishCircleAdapter<>(mContext, mPublishStatusList);
        mPublishStatusLv.setAdapter(mPublishAdapter);
        // The adapter's cancel and delete taps come back through onCancleClick and onDeleteClick
        // with the row position.
        mPublishAdapter.setOnOperateListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.rl_check_state).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                goBack();
                break;
            case R.id.rl_check_state:
                Intent intent = new Intent(ReviewStatusActivity.this, PublishDetailActivity.class);
                // For example, states 1, 0, 2, 3 in circles 10, 11, 12, 13 give a list of 10 and
                // 11; rows that failed review or were withdrawn are left out.
                mRequestCircleList.clear();
                for (int i = 0; i < mPublishStatusList.size(); i++) {
                    //如果在某一个圈子内处于被审核状态
                    if (mPublishStatusList.get(i).getStates() == PASS_CHECK) {
                        mRequestCircleList.add(mPublishStatusList.get(i).getCircleId());
                    } else if (mPublishStatusList.get(i).getStates() == CHECKING) {
                        mRequestCircleList.add(mPublishStatusList.get(i).getCircleId());
                    }
                }
                intent.putExtra("lectureId", mLectureId);
                intent.putExtra("coverurl", mCoverUrl);
                intent.putExtra("lecturename", mLectureName);
                intent.putExtra("tagname", mTagName);
                // When no circle qualifies, the extra is left off rather than sent as an empty
                // list.
                if (mRequestCircleList != null && mRequestCircleList.size() > 0) {
                    intent.putIntegerArrayListExtra("requestCircleList", mRequestCircleList);
                }
                intent.putExtra("startTime", mStartTime);
                intent.putExtra("endTime", mEndTime);
                intent.putExtra("state", mState);
                intent.putExtra("publishType", 2);
                intent.putExtra("liveId", mLiveId);
                // The result comes back in onActivityResult, which may reload the list.
                startActivityForResult(intent, REQUEST_CODE_PUBLISH_AGAIN);
                break;
        }
    }

    @Override
    public void onCancleClick(int position) {
        canclePublish(position);
    }

    @Override
    public void onDeleteClick(int position) {
        deleteOneRequest(position);
    }

    //撤销发布
    private void canclePublish(final int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", String.valueOf(mLectureId));
        // The row object is captured now, so the callback updates this same object even if the
        // list has been reloaded since.
        final CircleState cancelCircle = mPublishStatusList.get(position);
        params.put("circleId", String.valueOf(cancelCircle.getCircleId()));
        StringJsonObjectRequest<Integer> cancleRequest = new StringJsonObjectRequest<>(
                mConfig.CANCEL_PUBLISH, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(ReviewStatusActivity.this);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> response) {
                boolean isSussess = Result.defaultParser(mContext, response, true);
                if (isSussess) {
                    ToastUtil.showToast(ReviewStatusActivity.this, getString(R.string.cancle_publish_success));
                    // Only the local row is set to 3 (DELETE); the list is not fetched again.
                    cancelCircle.setStates(3);
                    mPublishAdapter.notifyDataSetChanged();
                }
            }
        }, Integer.class, params);
        addDefaultRequest(cancleRequest);
    }

    //删除一条发布
    private void deleteOneRequest(final int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        final CircleState deleteCircle = mPublishStatusList.get(position);
        // Deletion is keyed by the row's request id, whereas withdrawal uses the lecture and
        // circle ids.
        params.put("requestId", String.valueOf(deleteCircle.getRequestId()));
        StringJsonObjectRequest<Integer> deleteRequest = new StringJsonObjectRequest<>(mConfig.DELETE_ONE_REQUEST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(ReviewStatusActivity.this);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> response) {
                boolean isSuccess = Result.defaultParser(mContext, response, true);
                // A successful parse is not enough on its own; the row is removed only when the
                // server data is 1.
                if (isSuccess && response.getData() == 1) {
                    ToastUtil.showToast(ReviewStatusActivity.this, getString(R.string.delete_one_publish_success));
                    // Removes the row object captured when the request was sent, not by the
                    // request id.
                    mPublishStatusList.remove(deleteCircle);
                    mPublishAdapter.notifyDataSetChanged();
                }
            }
        }, Integer.class, params);
        addDefaultRequest(deleteRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("mjn", "onActivityResult:" + requestCode + ",resultcode:" + resultCode);
        // A reload happens only when the child returns OK with isReturn set to false; a missing
        // extra defaults to true and causes no reload.
        if (resultCode == RESULT_OK && data != null) {
            if (!data.getBooleanExtra("isReturn", true))
                getLectureStateInCircle();
        }
    }

    @Override
    public void onBackPressed() {
        // goBack sets the result and calls finish before the default back handling runs.
        goBack();
        super.onBackPressed();
    }

    private boolean mIsDelete = false;

    /**
     * Sets isDelete to true only when no row is in state 0, 1 or 2 and the last row is in state 3.
     * For example, states 3, 3 give true; states 3, 1 give false, because the scan stops at the
     * second row; an empty list leaves the flag at its last value, which is false unless set
     * earlier.
     */
    private void goBack() {
        Intent intent = new Intent();
        for (int i = 0; i < mPublishStatusList.size(); i++) {
            int state = mPublishStatusList.get(i).getStates();
            if (state == PASS_CHECK || state == CHECKING || state == NO_PASS_CHECK) {
                mIsDelete = false;
                break;
            } else if (i == mPublishStatusList.size() - 1 && state == DELETE)
                mIsDelete = true;
        }
        intent.putExtra("isDelete", mIsDelete);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Reacts only to operation 1 of the "my message" update action, and only for review-result and
     * delete-lecture push types; the other actions are accepted but ignored.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            int operation = intent.getIntExtra("operation", 0);
            // Defaults to -1 when absent, which is passed on to the message lookup unchanged.
            long messsageId = intent.getLongExtra("messageId", -1);
            Message message;
            try {
                if (intent.getAction().equals("action.ui.my.message.update")) {
                    switch (operation) {
                        case 1:
                            switch (type) {
                                case PushType.TYPE_REVIEW_LECTURE_RESULT:
                                case PushType.TYPE_DELETE_LECTURE:
                                    // The push body is read back from the local message store by
                                    // id, and its content is parsed as JSON to find the lecture it
                                    // concerns.
                                    PushMessage pMessage = PushMessageDao.getInstance().queryByMessageId(messsageId);
                                    if (pMessage != null) {
                                        JSONObject contentJson = new JSONObject(pMessage.getContent());
                                        // Messages without a lectureId, or for another lecture,
                                        // are ignored and stay unread.
                                        if (!contentJson.isNull("lectureId") && contentJson.getInt("lectureId") == mLectureId) {  //如果是当前显示课程的审核消息
                                            message = new Message();
                                            // Marks the matching message as read through the
                                            // app-wide handler.
                                            message.what = HandlerMessafeUtil.SET_MESSAGE_READ_2;
                                            message.obj = String.valueOf(messsageId);
                                            MyApplication.getHandlerMessafeUtil().sendMessage(message);
                                            // 正在加载时重新广播该消息，否则刷新页面圈子的状态
                                            if (mIsLoading)
                                                MyApplication.getHandlerMessafeUtil().broadcastMyMsgUiUpdate(mContext,
                                                        type, 1, 1, messsageId);
                                            else {
                                                getLectureStateInCircle();
                                            }

                                        }
                                    }
                                    break;
                            }
                            break;
                    }
                } else if (intent.getAction().equals("action.ui.other.update")) {
                } else if (intent.getAction().equals("action.ui.load.finish")) {
                }
            } catch (JSONException e) {
                // A content string that is not valid JSON shows a parse-error toast and leaves the
                // list unchanged.
                e.printStackTrace();
                ToastUtil.showToast(mContext, getString(R.string.parse_error));
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(mUpdateReceiver);
    }
}
