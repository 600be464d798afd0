/*
 * Shows the questions asked in one live session and lets the user post a new one. When the view is
 * first created it reads the session id from the arguments, binds an adapter to a list and
 * requests that session's questions from the server, and the response is copied into the same list
 * so the adapter sees it. Tapping the ask icon opens AskQuestionActivity for a result, and a
 * successful return notifies an optional listener and reloads the list. Pull-to-refresh reloads
 * after a one-second delay and records the refresh time in shared preferences under one key used
 * for every session.
 */
package com.zalmeren.gClass.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.MyQuestionAdapter;
import com.zalmeren.gClass.bean.LectureQuestion;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.base.EasyFragment;
import com.zalmeren.gClass.view.xListView.XListView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 直播间  课程界面的  问答 fragment
 */
public class LectureQuestionsFragment extends EasyFragment implements View.OnClickListener, XListView
        .IXListViewListener, ViewPager.OnPageChangeListener {

    /**
     * Request code matched in onActivityResult to tell the ask-question screen's result apart from
     * any other.
     */
    private static final int CODE_QUESTION_ASK_RESULT = 1;

    private ImageView mPoseIv;
    private XListView mQuestionsLv;
    private Handler mloadHandler;
    private BaseActivity mBaseActivity;

    /**
     * Session id read from the "liveId" argument; it is sent with every list request and passed on
     * to the ask screen.
     */
    private String mCurLiveId;

    private MyQuestionAdapter<LectureQuestion> mQuestionAdapter;
    /**
     * Backing list handed to the adapter; it is only cleared and refilled, never replaced, so the
     * adapter keeps working on the same instance.
     */
    private List<LectureQuestion> mQuestionList;
    private SimpleDateFormat sdf;
    private QuestionChangeListener mQuestionChangeListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, boolean createView) {
        // Setup runs only when the view is newly created, so the request is not repeated when an
        // existing view is reused.
        if (createView) {
            mCurLiveId = getArguments().getString("liveId");
            mBaseActivity = (BaseActivity) getActivity();
            mloadHandler = new Handler();
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            initView();
            setData();
            getMyQuestionsList();
        }
    }

    private void setData() {
        // Shows the last stored refresh time, if any, in the list header before the user has
        // refreshed.
        String mUpdateTime = SPUtils.get("KEY_LECTURE_QUESTION_UPDATE", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mQuestionsLv.setRefreshTime(mUpdateTime);
        }
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_lecture_questions;
    }

    private void initView() {
        mPoseIv = (ImageView) findViewById(R.id.iv_pose);
        mQuestionsLv = (XListView) findViewById(R.id.lv_questions_view);
        mQuestionsLv.setPullLoadEnable(true);
        mQuestionsLv.setXListViewListener(this);
        mPoseIv.setOnClickListener(this);

        mQuestionList = new ArrayList<>();
        // The adapter receives the logged-in user's id and nickname, so mBaseActivity must already
        // be set when initView runs.
        mQuestionAdapter = new MyQuestionAdapter<>(mBaseActivity, mQuestionList, mBaseActivity.mLoginUser.getUserId(),
                mBaseActivity.mLoginUser.getNickName());
        mQuestionsLv.setAdapter(mQuestionAdapter);
        // The footer hint is hidden; onLoadMore does nothing here, so the list has no further
        // pages.
        mQuestionsLv.hideFooterHint();
    }

    /**
     * 设置课程数据变化监听器
     */
    public void setQuestionChangeListener(QuestionChangeListener questionChangeListener) {
        mQuestionChangeListener = questionChangeListener;
    }

    private void getMyQuestionsList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("liveId", mCurLiveId);

        StringJsonArrayRequest<LectureQuestion> requestQuestions = new StringJsonArrayRequest<>
                (MyApplication.getInstance().getConfig().QUESTION_URL, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }, new StringJsonArrayRequest.Listener<LectureQuestion>() {
                    @Override
                    public void onResponse(ArrayResult<LectureQuestion> result) {
                        // Result.defaultParser decides success; the data is looked at only after
                        // that.
                        boolean success = Result.defaultParser(mBaseActivity, result, true);
                        if (success) {
                            if (result.getData() != null) {
                                List<LectureQuestion> datas = result.getData();
                                // A null or empty list leaves the previous questions on screen
                                // rather than clearing them, though the adapter is still notified.
                                if (datas != null && datas.size() > 0) {
                                    mQuestionList.clear();
                                    mQuestionList.addAll(datas);
                                }
                                mQuestionAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, LectureQuestion.class, params);

        mBaseActivity.addDefaultRequest(requestQuestions);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pose:
                Intent intent = new Intent(mBaseActivity, AskQuestionActivity.class);
                intent.putExtra("liveId", mCurLiveId);
                startActivityForResult(intent, CODE_QUESTION_ASK_RESULT);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the ask screen counts, so a cancelled question changes nothing here.
        if (requestCode == CODE_QUESTION_ASK_RESULT && resultCode == Activity.RESULT_OK) {
            //监听数据变化
            if (mQuestionChangeListener != null) {
                mQuestionChangeListener.onQuestionChangeListener();
            }
            //然后刷新界面
            getMyQuestionsList();
        }
    }

    @Override
    public void onRefresh() {
        // The reload is posted with a one-second delay, and onLoad runs right after the request is
        // queued, without waiting for the response.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getMyQuestionsList();
                onLoad();
            }
        }, 1000);

    }

    @Override
    public void onLoadMore() {
    }

    private void onLoad() {
        mQuestionsLv.stopRefresh();
        mQuestionsLv.stopLoadMore();
        // The header shows the time stored by the previous refresh, or now if none is stored, and
        // the current time is then saved; e.g. refreshes at 10:00 and 10:05 both show 10:00, and
        // 10:05 is what the next one shows.
        String mUpdateTime = SPUtils.get("KEY_LECTURE_QUESTION_UPDATE", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mQuestionsLv.setRefreshTime(mUpdateTime);
        } else {
            mQuestionsLv.setRefreshTime(sdf.format(new Date()));
        }
        SPUtils.put("KEY_LECTURE_QUESTION_UPDATE", sdf.format(new Date()));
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


    /**
     * 问题发生变化监听器，问题发生变化，通知课程栏目更新。
     */
    public interface QuestionChangeListener {
        /**
         * Called after a question has been posted successfully, before this fragment reloads its
         * own list.
         */
        void onQuestionChangeListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops any pending delayed refresh so it cannot run after the fragment is destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
    }

}
