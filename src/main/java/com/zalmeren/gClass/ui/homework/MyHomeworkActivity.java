/*
 * Shows the user's homework list, for one circle when a nonzero "circleId" extra is given or for
 * all circles otherwise, and fetches it page by page into an XListView. Taps are routed by each
 * item's completion, correction and overdue flags. Pull-to-refresh and load-more both end in
 * loadNewHomeWork after a one-second delay. ismloadingWork keeps only one request in flight, and
 * mStartPage holds the next page to ask for. New-homework push messages are kept in step with the
 * list: unread counts are cleared on entry, and once the last page is in, makeIsRead sends the ids
 * of push messages whose exams are not in the list to the application handler. A broadcast
 * receiver reloads the list when a matching new-homework push arrives.
 */
package com.zalmeren.gClass.ui.homework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.MyListViewAdapter;
import com.zalmeren.gClass.bean.NewHomework;
import com.zalmeren.gClass.bean.PushMessage;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.db.dao.PushMessageDao;
import com.zalmeren.gClass.db.dao.PushMessageNumDao;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.home.AnswerActivity;
import com.zalmeren.gClass.util.HandlerMessafeUtil;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MyHomeworkActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, ViewPager.OnPageChangeListener {
    private XListView mHomeWork;
    private TextView mTitle;
    private LinearLayout mReturnLl;
    private ImageView mReturnBtn;
    private ImageView mNoticeImg;
    private LinearLayout mBackgroundView;
    private List<NewHomework> mNewWorkList;
    private List<PushMessage> mPushMessageList;
    private MyListViewAdapter<NewHomework> mWorkAdapter;

    /**
     * One-based page index sent as "index". It grows only after a page with data parses, and is
     * reset to 1 on refresh and on return from OneHomeworkActivity.
     */
    private int mStartPage = 1;
    private int mStartPageHistory = 1;
    /**
     * Each request asks for DEFAULT_ROWS * 2 + 2 = 12 rows, and a page shorter than 12 marks the
     * list as complete.
     */
    private static final int DEFAULT_ROWS = 5;
    private Handler mloadHandler;
    private SimpleDateFormat sdf;
    /**
     * Set before a request is queued and cleared on the error path and on every response branch,
     * so a second load cannot start while one is pending.
     */
    private boolean ismloadingWork = false;
    /**
     * Set when the server reports a result message or a short or empty page; makeIsRead runs only
     * once this is true.
     */
    private boolean mIsAll = false;

    /**
     * Request code for OneHomeworkActivity; any result under this code reloads the list from page
     * 1.
     */
    private static final int REQUEST_IS_CHANGAE = 100;
    /**
     * 0 means all circles: no circleId is sent, and push counts are cleared by type alone.
     */
    private int mCircleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework);

        mCircleId = getIntent().getIntExtra("circleId", 0);
        initView();
        setListener();
        setData();
        // Zeroes the application-wide new-homework counter as soon as the list is opened.
        MyApplication.getHandlerMessafeUtil().setmNewHomeWorkNum(0);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());

        loadMsgData();
    }

    private void initView() {
        mReturnBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        mReturnBtn.setVisibility(View.VISIBLE);
        mReturnLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnLl.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText("我的作业");
        mNoticeImg = (ImageView) findViewById(R.id.notice_no_homework);
        mBackgroundView = (LinearLayout) findViewById(R.id.all_view);
        mHomeWork = (XListView) findViewById(R.id.lv_homework);
        mNewWorkList = new ArrayList<>();
        mWorkAdapter = new MyListViewAdapter<NewHomework>(this, mNewWorkList);
        mHomeWork.setAdapter(mWorkAdapter);
        mHomeWork.setPullRefreshEnable(true);
        mHomeWork.setPullLoadEnable(true);
        mHomeWork.setXListViewListener(this);
        mloadHandler = new Handler();
        // Minute-precision format used for the "last refreshed" text in the list header.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Log.e("mjn", mLoginUser.getUserId());
    }

    private void setListener() {
        mHomeWork.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is skipped and rows are offset by one, so position 3 reads
                // mNewWorkList.get(2).
                if (position != 0) {
                    NewHomework info = mNewWorkList.get(position - 1);
                    // Branch order matters: a completed item with correctFlag 1 or -1 opens
                    // AnswerActivity with score = exam score + sub score. A completed item with
                    // correctFlag 0 only shows a toast. Overdue is checked only after that, so a
                    // completed overdue item never reaches the overdue toast. Anything left is
                    // opened for answering.
                    if (info.getCompleteFlag() == 1 && (info.getCorrectFlag() == 1 || info.getCorrectFlag() == -1)) {
                        Intent intent = new Intent(MyHomeworkActivity.this, AnswerActivity.class);
                        intent.putExtra("examId", info.getExamId());
                        intent.putExtra("examName", info.getExamName());
                        intent.putExtra("score", info.getExamScore() + info.getSubScore());
                        startActivity(intent);
                    } else if (info.getCompleteFlag() == 1 && info.getCorrectFlag() == 0) {
                        ToastUtil.showToast(mContext, R.string.homework_complete_not_correct);
                    } else if (info.getOuttimeFlag() == 1) {
                        ToastUtil.showToast(mContext, R.string.homework_outtime);
                    } else {
                        // Hands the tapped exam id to the adapter before leaving, so its row is
                        // redrawn at once.
                        makeOneRead(info);
                        Intent intent = new Intent(MyHomeworkActivity.this, OneHomeworkActivity.class);
                        intent.putExtra("examId", info.getExamId());
                        intent.putExtra("examName", info.getExamName());
                        // Started for a result so that onActivityResult reloads the list when the
                        // user comes back.
                        startActivityForResult(intent, REQUEST_IS_CHANGAE);
                    }
                }
            }
        });
    }

    private void setData() {
        // Restores the previous refresh time in the header before the first load.
        String mUpdateTime = SPUtils.get("work_update_time", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mHomeWork.setRefreshTime(mUpdateTime);
        }
        loadNewHomeWork();
    }

    private void loadMsgData() {
        // Posts a GET_NOT_READ_MESSAGES_4 message to the application handler, with the homework
        // push type in arg1 and the circle id (0 for all) in arg2.
        Message message = new Message();
        message.what = HandlerMessafeUtil.GET_NOT_READ_MESSAGES_4;
        message.arg1 = PushType.TYPE_NEW_HOMEWORK;
        message.arg2 = mCircleId;
        MyApplication.getHandlerMessafeUtil().sendMessage(message);

        JSONObject jsonObject = MyApplication.getHandlerMessafeUtil().getmCircleTypeJson();
        // isNull is also true for a missing key, so the remove runs only when a homework entry is
        // present in the shared per-type JSON.
        if (jsonObject != null && !jsonObject.isNull(String.valueOf(PushType.TYPE_NEW_HOMEWORK))) {
            jsonObject.remove(String.valueOf(PushType.TYPE_NEW_HOMEWORK));
        }
        // With circle 0, counts for this type are deleted across all circles; otherwise only this
        // circle's counts are deleted.
        if (mCircleId == 0) {
            PushMessageNumDao.getInstance().deleteByType(PushType.TYPE_NEW_HOMEWORK);
        } else {
            PushMessageNumDao.getInstance().deleteByCircleIdAndType(String.valueOf(mCircleId), PushType.TYPE_NEW_HOMEWORK);
        }
    }

    private void loadNewHomeWork() {
        // A call made while a request is pending is ignored, not queued.
        if (!ismloadingWork) {
            ismloadingWork = true;
            mLoginUser.getUserId();
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", mAccessToken);
            params.put("index", String.valueOf(mStartPage));
            params.put("rows", String.valueOf(DEFAULT_ROWS * 2 + 2));
            // The circle filter is added only for a real circle; 0 returns homework from every
            // circle.
            if (mCircleId != 0) {
                params.put("circleId", String.valueOf(mCircleId));
            }

            StringJsonArrayRequest<NewHomework> homeWorkListRequest = new StringJsonArrayRequest<NewHomework>(MyApplication.getInstance().getConfig().HOMEWORK_LIST, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only the flag is cleared, so mStartPage is unchanged and the next pull
                    // retries the same page.
                    ismloadingWork = false;
                    ToastUtil.showErrorNet(MyHomeworkActivity.this);
                }
            }, new StringJsonArrayRequest.Listener<NewHomework>() {
                @Override
                public void onResponse(ArrayResult<NewHomework> response) {

                    // A null response shows a data error but still reconciles push messages
                    // against whatever is already listed.
                    if (response == null) {
                        ToastUtil.showErrorData(MyHomeworkActivity.this);
                        ismloadingWork = false;
                        makeIsRead();
                    } else if (response.getResultMsg() != null) {
                        mIsAll = true;
                        mHomeWork.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        ismloadingWork = false;
                        makeIsRead();
                        if (response.getData() == null && mNewWorkList.size() == 0) {
                            mNoticeImg.setVisibility(View.VISIBLE);
                            mBackgroundView.setBackgroundResource(R.color.white);
                            mHomeWork.hideFooterHint();
                        }
                    } else {
                        // The list is cleared for page 1 even if parsing fails, so a failed
                        // refresh leaves an empty list showing the no-more-data footer.
                        boolean isParse = Result.defaultParser(MyHomeworkActivity.this, response, true);
                        if (mStartPage == 1) {
                            mNewWorkList.clear();
                        }
                        if (isParse && response.getData() != null) {
                            mStartPage++;
                            mNewWorkList.addAll(response.getData());
                            // For example, 12 rows leave mIsAll false and more pages may follow,
                            // while 7 rows mark the list complete.
                            if (response.getData().size() < DEFAULT_ROWS * 2 + 2) {
                                mHomeWork.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                mIsAll = true;
                            } else {
                                mIsAll = false;
                                mHomeWork.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            }
                        } else {
                            mHomeWork.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            mIsAll = true;
                        }

                        mWorkAdapter.notifyDataSetChanged();
                        ismloadingWork = false;
                        // makeIsRead runs only after the last page, because it needs the full list
                        // to decide which push messages match a listed exam.
                        if (mIsAll) {
                            makeIsRead();
                        }
                    }
                }
            }, NewHomework.class, params);

            addDefaultRequest(homeWorkListRequest);

        }
    }


    /**
     * Handles two actions. "action.ui.other.update" reloads on a new-homework push (operation 1).
     * "action.ui.load.finish" only refreshes the adapter's push-message list.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            int operation = intent.getIntExtra("operation", 0);
            long messsageId = intent.getLongExtra("messageId", -1);
            try {
                if (intent.getAction().equals("action.ui.other.update")) {
                    if (operation == 1 && type == PushType.TYPE_NEW_HOMEWORK) {
                        // With a circle set, the push is looked up by id and ignored unless its
                        // JSON content carries the same circleId; a missing message or a missing
                        // key also ends here.
                        if (mCircleId != 0) {
                            PushMessage m = PushMessageDao.getInstance().queryByMessageId(messsageId);
                            if (m == null) {
                                return;
                            } else {
                                JSONObject json = new JSONObject(m.getContent());
                                if (json.isNull("circleId") ||json.getInt("circleId") != mCircleId){
                                    return;
                                }
                            }
                        }
                        // While a page is loading, the same update is broadcast again instead of
                        // being dropped, so it comes back to this receiver until a refresh can
                        // start.
                        if (ismloadingWork) {
                            MyApplication.getHandlerMessafeUtil().broadcastOtherUiUpdate(mContext, PushType.TYPE_NEW_HOMEWORK, 1, 1, messsageId);
                        } else {
                            // reload the newest homework data
                            onRefresh();
                        }
                    }
                }else if (intent.getAction().equals("action.ui.load.finish")) {
                    // Re-reads the new-homework push messages for this user and circle, so the
                    // adapter can mark the matching rows.
                    mPushMessageList = PushMessageDao.getInstance().queryOrderByDeadTimeAndExamId(PushType.TYPE_NEW_HOMEWORK, mLoginUser.getUserId(),mCircleId, false);
                    mWorkAdapter.setPushMessageList(mPushMessageList);
                    mWorkAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                // Push content that is not valid JSON, or a non-integer circleId, ends the
                // handling with a parse-error toast.
                e.printStackTrace();
                ToastUtil.showToast(mContext, getString(R.string.parse_error));
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so any result, including a cancel, clears the list and
        // reloads from page 1.
        if (requestCode == REQUEST_IS_CHANGAE) {
            mStartPage = 1;
            mStartPageHistory = 1;
            mNewWorkList.clear();
            mWorkAdapter.notifyDataSetChanged();
            loadNewHomeWork();
        }
    }

    @Override
    public void onRefresh() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A refresh made while a page is loading is dropped, so the page number is not
                // reset under the pending response.
                if (!ismloadingWork) {
                    // Page reset, a fresh push-message list, and setRemoveExamId(0) undo what
                    // makeOneRead set before the first page is fetched again.
                    mStartPage = 1;
                    mPushMessageList = PushMessageDao.getInstance().queryOrderByDeadTimeAndExamId(PushType.TYPE_NEW_HOMEWORK, mLoginUser.getUserId(),mCircleId, false);
                    mWorkAdapter.setPushMessageList(mPushMessageList);
                    mWorkAdapter.setRemoveExamId(0);
                    loadNewHomeWork();
                }
                // Runs even when the refresh was dropped, so the pull header always stops.
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the loading flag guards this call; mIsAll is not checked, so another page
                // is requested from the current mStartPage.
                loadNewHomeWork();
                onLoad();
            }
        }, 1000);
    }

    /**
     * Stops both indicators. It shows the stored time (or now, if none is stored), then stores
     * now, so the header shows when the previous refresh happened.
     */
    private void onLoad() {
        mHomeWork.stopRefresh();
        mHomeWork.stopLoadMore();
        String mUpdateTime = SPUtils.get("work_update_time", "");
        if (mUpdateTime == null || mUpdateTime.isEmpty()) {
            mHomeWork.setRefreshTime(sdf.format(new Date()));
        } else {
            mHomeWork.setRefreshTime(mUpdateTime);
        }
        SPUtils.put("work_update_time", sdf.format(new Date()));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void makeOneRead(NewHomework info) {
        // The adapter gets the exam id through setRemoveExamId and is redrawn; onRefresh sets it
        // back to 0.
        mWorkAdapter.setRemoveExamId(info.getExamId());
        mWorkAdapter.notifyDataSetChanged();
    }

    private void makeIsRead() {
        // Starts from all new-homework push messages for this user and circle, then drops those
        // whose xId equals a listed exam id.
        mPushMessageList = PushMessageDao.getInstance().queryOrderByDeadTimeAndExamId(PushType.TYPE_NEW_HOMEWORK, mLoginUser.getUserId(),mCircleId, false);
        if (mPushMessageList != null && mPushMessageList.size() != 0) {
            for (int i = 0; i < mPushMessageList.size(); i++) {
                for (int j = 0; j < mNewWorkList.size(); j++) {
                    // After a removal, i-- and break re-check the element that shifted into slot
                    // i. For example, with messages for exams 5 and 9 and only exam 5 listed, the
                    // message for 5 is removed and the loop continues from index 0 with exam 9,
                    // which stays.
                    if (mPushMessageList.get(i).getxId() == mNewWorkList.get(j).getExamId()) {
                        mPushMessageList.remove(i);
                        i--;
                        Log.e("mjnHome" + i, mPushMessageList.size() + "***" + mNewWorkList.size() + "---" + j);
                        break;
                    }
                }
            }
            // Builds comma-separated lists of the remaining message ids and exam ids. For example,
            // messages 31 and 32 give "31,32," before the trailing comma is cut.
            String messageIds = "";
            String examIds = "";
            if (mPushMessageList != null && mPushMessageList.size() > 0) {
                for (int j = 0; j < mPushMessageList.size(); j++) {
                    messageIds += mPushMessageList.get(j).getMessageId() + ",";
                    examIds +=  mPushMessageList.get(j).getxId() + ",";
                }
            }
            // Each id adds at least two characters, so this is true exactly when at least one
            // message remained.
            if (messageIds.length() >= 2) {
                Message msg = new Message();
                msg.what = HandlerMessafeUtil.CANCEL_PUBLISH_5;
                Bundle bundle = new Bundle();
                // Exam ids go in the bundle under "examId" and message ids in msg.obj, both
                // without the trailing comma.
                bundle.putString("examId",examIds.substring(0, examIds.length() - 1));
                msg.setData(bundle);
                msg.obj = messageIds.substring(0, messageIds.length() - 1);
                MyApplication.getHandlerMessafeUtil().sendMessage(msg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only when no new-homework push messages remain for this circle is a
        // RESET_PUSHMEAAGE_NUM_6 message sent, with the circle id as a string.
        mPushMessageList = PushMessageDao.getInstance().queryOrderByDeadTimeAndExamId(PushType.TYPE_NEW_HOMEWORK, mLoginUser.getUserId(),mCircleId, false);
        if (mPushMessageList == null || mPushMessageList.size() == 0) {
            Message message = new Message();
            message.what = HandlerMessafeUtil.RESET_PUSHMEAAGE_NUM_6;
            message.arg1 = PushType.TYPE_NEW_HOMEWORK;
            message.obj = String.valueOf(mCircleId);
            MyApplication.getHandlerMessafeUtil().sendMessage(message);
        }
        // Drops pending delayed refresh or load-more runnables so that they cannot run after the
        // activity is destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mUpdateReceiver);
    }
}
