package com.zalmeren.gClass.ui.home;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.VideoView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.NetWorkObservable;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.Service.DownloadSourceService;
import com.zalmeren.gClass.adapter.MyListViewAdapter;
import com.zalmeren.gClass.bean.Friend;
import com.zalmeren.gClass.bean.LectureQuestion;
import com.zalmeren.gClass.bean.LectureSource;
import com.zalmeren.gClass.bean.message.LectureTest;
import com.zalmeren.gClass.bean.message.MucRoom;
import com.zalmeren.gClass.db.dao.FriendDao;
import com.zalmeren.gClass.dialog.InfoDialog;
import com.zalmeren.gClass.ui.LectureDownloadController;
import com.zalmeren.gClass.ui.SynchronizePlay;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.recording.RecordVoiceListener;
import com.zalmeren.gClass.util.TimeUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.LandscapeChatContentView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;
import com.zalmeren.gClass.xmpp.listener.AuthStateListener;
import com.zalmeren.gClass.xmpp.listener.ChatMessageListener;
import java.util.HashMap;
import java.util.List;

/**
 * Lecturer side of a live lecture room. It loads sources and tests, picks and sends questions, and
 * switches the overlay panels shown over the full-screen video.
 */
public class LecturerLiveRoomActivity extends BaseActivity implements View.OnClickListener, ChatMessageListener,
        LandscapeChatContentView.MessageEventListener, lsMessageHandler, NetWorkObservable.NetWorkObserver,
        AuthStateListener,RecordVoiceListener, LectureDownloadController.onLectureDownloadControllerListener,
        InfoDialog.OnClickListener{
    private Button mAnswerBtn;//回答问题
    private Button mNotAnswerBtn;//不回答问题

    /*聊天、问答列表相关*/
    private List<LectureQuestion> mPoseList;//问答列表

    /*文档列表相关*/
    private List<LectureSource> mSourceList;//资料列表
    private MyListViewAdapter<LectureSource> mSourceAdapter;

    private List<LectureTest> mTestList;//测验列表
    private MyListViewAdapter<LectureTest> mTestAdapter;

    private int mExamId;
    private String mExamName;
    private long mTestTime;
    private String mCurLiveId;
    private boolean mIsOnclick, mIsReAnswer;
    private boolean mIsTesting;
    private boolean mIsAnswering;//是否正在回答问题
    private boolean mIsUpdateMember;

    /**
     * Cleared while the answer or test-result overlay is shown.
     */
    private boolean wantShowTopOrBottom;//是否想显示上下方的bar
    private boolean mIsTeacherExplainingQuestion;//老师是否在讲解问题
    private ImageButton mLastPageBtn;
    private ImageButton mNextPageBtn;

    private QuestionDetails mWrapContentQuestion;

    private LinearLayout mBufferingLl;
    // 提问的问题
    private LectureQuestion mCurrentQuestion;
    private MucRoom mLectureRoom;
    private String mLectureId;
    private int chooseItemPosition;//回答弹出框选择的问题
    private SynchronizePlay synPlay;
    private TestStatisticsDetails mTestStatisticsRL;
    private ListView mTestContentLV;
    private ListView mSourceContentLV;
    private FrameLayout mSourceContentFL;
    private int quesId;
    private VideoView mFullScreenVideo;
    private boolean m_liveStreamingOn;
    private ImageView mFullScreenGridViewIM;
    private ImageView mCommunicationTipTv;
    private ListView mBreakContentLV;
    private LinearLayout mFloatingContentLayout;
    private ListView mPoseLV;
    private LandscapeChatContentView mLecturerChatContentView;
    private LinearLayout mActionBarLL;
    private DownloadSourceService mDownloadService;


    /**
     * Carries messages 1001, 1002, 1003 and 1017. 1017 is the one-second countdown tick.
     */
    private Handler mHandler;


    private void getLectureResList() {
        HashMap<String, String> requestSourceParams = new HashMap<String, String>();
        requestSourceParams.put("access_token", mAccessToken);
        requestSourceParams.put("lectureId", mLectureId);
        final StringJsonArrayRequest<LectureSource> requestSource = new StringJsonArrayRequest<LectureSource>(
                MyApplication.getInstance().getConfig().LECTURE_SOURCE, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // The buffering indicator is hidden on failure too, so it never stays on after
                    // an error.
                    mBufferingLl.setVisibility(View.GONE);
                    ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.get_resources_fail);
                }
        }, new StringJsonArrayRequest.Listener<LectureSource>() {

                @Override
                public void onResponse(ArrayResult<LectureSource> response) {
                    boolean result = Result.defaultParser(LecturerLiveRoomActivity.this, response, true);
                    if (result) {
                        if (response.getData() != null) {
                            mSourceList.clear();
                            mSourceList.addAll(response.getData());
                            mSourceAdapter.notifyDataSetChanged();
                            Log.i("aaa", "state:" + mDownloadService.getThreadState());
                            // When the download service reports thread state 3 or 4, its worker is
                            // restarted and a download check is queued; any other state leaves the
                            // running worker alone.
                            if (mDownloadService.getThreadState() == 3||mDownloadService.getThreadState() == 4) {
                                mDownloadService.startWorkThread();
                                sendResDownloadCheckMsg();
                            }
                            // The list is replaced in place before the player and message 1003 see
                            // it, so both work on the new sources. mSourceList must already be
                            // non-null here.
                            synPlay.prepareSourceList(mSourceList);
                            sendMsgLectureResListReceived();
                        }
                    }
                }
            }, LectureSource.class, requestSourceParams);
        addDefaultRequest(requestSource);
    }

    //获取课程测验
    private void getLectureTestList() {
        HashMap<String, String> requestSourceParams = new HashMap<String, String>();
        requestSourceParams.put("access_token", mAccessToken);
        requestSourceParams.put("liveId", mCurLiveId);
        requestSourceParams.put("index", "1");
        requestSourceParams.put("rows", "-1");
        StringJsonArrayRequest<LectureTest> requestSource = new StringJsonArrayRequest<LectureTest>(
                MyApplication.getInstance().getConfig().LECTURE_TEST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mBufferingLl.setVisibility(View.GONE);
                ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.get_test_resource_fail);
            }
        }, new StringJsonArrayRequest.Listener<LectureTest>() {
            @Override
            public void onResponse(ArrayResult<LectureTest> response) {
                boolean result = Result.defaultParser(LecturerLiveRoomActivity.this, response, true);
                if (result) {
                    if (response.getData() != null) {
                        mTestList.clear();
                        mTestList.addAll(response.getData());
                        mTestAdapter.notifyDataSetChanged();
                        // During a running test, the first list entry whose exam id matches
                        // mExamId supplies the name and resets mTestTime to 0 before statistics
                        // are fetched. With no match, no statistics are requested.
                        if (mIsTesting) {
                            for (int i = 0; i < mTestList.size(); i++) {
                                if (mTestList.get(i).getExamId() == mExamId) {
                                    mExamName = mTestList.get(i).getExamName();
                                    mTestTime = 0;
                                    getTestStatisticsInfo();
                                    break;
                                }
                            }
                        }

                    }
                }
            }
        }, LectureTest.class, requestSourceParams);
        addDefaultRequest(requestSource);
    }

    /**
     * Returns the index of the first source with this id, or -1 when the list is null or has no
     * match.
     */
    public int getSourceOrder(int sourceId) {
        if (mSourceList != null) {
            for (int i = 0; i < mSourceList.size(); i++) {
                LectureSource lectureSource = mSourceList.get(i);
                if (lectureSource.getId() == sourceId) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void sendMsgLiveInfoReceived() {
        Message msg = mHandler.obtainMessage(1002);
        mHandler.sendMessage(msg);
    }

    public void sendMsgLectureResListReceived() {
        Message msg = mHandler.obtainMessage(1003);
        mHandler.sendMessage(msg);
    }

    // 倒计时消息，每秒一次
    private void sendCountdownMsg() {
        Message msg = mHandler.obtainMessage(1017);
        mHandler.sendMessageDelayed(msg, 1000);
    }

    private void clearCountdownMsg() {
        // Removes any pending countdown tick so a stopped countdown does not fire one more time.
        if (mHandler.hasMessages(1017)) {
            mHandler.removeMessages(1017);
        }
    }

    /**
     * 讲座教师创建或更新本地数据库数据
     */
    private void addOrUpdateRelationToFriendDao(String userId, MucRoom mucRoom) {
        // The lecture room is stored as a Friend row keyed by the owner's user id and the room's
        // jid. The room flag and status are both set to 2.
        Friend friend = new Friend();
        friend.setOwnerId(userId);
        friend.setUserId(mucRoom.getJid());
        friend.setNickName(mucRoom.getName());
        friend.setDescription(mucRoom.getDesc());
        friend.setRoomFlag(2);
        friend.setRoomId(mucRoom.getId());
        friend.setRoomCreateUserId(mucRoom.getUserId());
        friend.setTimeSend(TimeUtils.sk_time_current_time());
        friend.setStatus(2);
        FriendDao.getInstance().createOrUpdateFriend(friend);
    }

    private void updateMember(String userId) {
        // Only a missing local room record is created; an existing one is left as it is.
        Friend friend = FriendDao.getInstance().getFriend(mLoginUser.getUserId(), mLectureRoom.getJid());
        if (friend == null) {
            addOrUpdateRelationToFriendDao(mLoginUser.getUserId(), mLectureRoom);
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("roomId", mLectureRoom.getId());
        params.put("userId", userId);
        params.put("nickname", mLoginUser.getNickName());
        if (mLectureRoom != null) {
            // Role "1" is sent when the logged-in user created the room, "3" for anyone else.
            if (mLectureRoom.getUserId().equals(mLoginUser.getUserId())) {
                params.put("role", "1");
            } else {
                params.put("role", "3");
            }
        }
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(
                MyApplication.getInstance().getConfig().ROOM_MEMBER_UPDATE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> response) {
                boolean result = Result.defaultParser(LecturerLiveRoomActivity.this, response, true);
                if (result) {
                    // Set only when the server reply parses as success. A network error leaves it
                    // unchanged.
                    mIsUpdateMember = true;
                }
            }
        }, Void.class, params);
        addShortRequest(request);
    }

    private void deleteMember(MucRoom mucRoom, String userId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("roomId", mucRoom.getId());
        params.put("userId", userId);
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(
                MyApplication.getInstance().getConfig().ROOM_MEMBER_DELETE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(LecturerLiveRoomActivity.this);
                // Quitting the live runs on both failure and success, so leaving never waits on
                // the server removing the member.
                setQuitLive();
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> response) {
                // The parse result is ignored; the quit below happens whatever the server
                // answered.
                Result.defaultParser(LecturerLiveRoomActivity.this, response, true);
                setQuitLive();
            }
        }, Void.class, params);
        addShortRequest(request);
    }

    //选择答题
    private void setAnswerQuestion() {
        // chooseItemPosition must be a valid index into mPoseList or this throws. Every later
        // field is read from the question chosen here.
        mCurrentQuestion = mPoseList.get(chooseItemPosition);
        //绑定控件
        mWrapContentQuestion.bindImgFullControl(mFullScreenGridViewIM);
        //设置提问者头像
        mWrapContentQuestion.setQuestionInitiatorAvatar(mCurrentQuestion.getUserId());
        //设置问题标题
        mWrapContentQuestion.setQuestionTitle(mCurrentQuestion.getTitle());
        //设置提问者姓名
        mWrapContentQuestion.setQuestionInitiatorName(mCurrentQuestion.getUsername());
        //设置提问时间
        mWrapContentQuestion.setQuestionPoseTime(mCurrentQuestion.getAsktime());
        //设置提问信息
        mWrapContentQuestion.setQuestionInfo(mCurrentQuestion.getContent());
        //设置图片
        mWrapContentQuestion.setQuestionImgLL(mCurrentQuestion.getImgurl());
    }

    //发送问题
    private void setQuestion() {
        // Needs mCurrentQuestion set by setAnswerQuestion first. The question goes out as Gson
        // JSON, and its id is kept in quesId before setCurrentQuestion runs.
        Gson gson = new Gson();
        String msg = gson.toJson(mCurrentQuestion);
        synPlay.sendQuestion(msg);
        quesId = mCurrentQuestion.getQuestionId();
        setCurrentQuestion();
        mIsTeacherExplainingQuestion = true;

    }

    //转换上下布局--显示隐藏
    private void changeTopAndBottomLayout() {
        // Both bars follow the action bar's state alone. With the action bar shown and the bottom
        // bar hidden, one call hides both.
        if (isActionBarVisible()) {
            showActionBarLayout(false);
            showBottomLayout(false);
        } else {
            showActionBarLayout(true);
            showBottomLayout(true);
        }
        if ((mFloatingContentLayout.getVisibility() != View.VISIBLE && mSourceContentFL.getVisibility() != View.VISIBLE)) {
            changePageBtnVisibility(true);
        } else {
            changePageBtnVisibility(false);
        }
    }

    //改变上下页按钮的显示
    private void changePageBtnVisibility(boolean flag) {
        if (flag) {
            mLastPageBtn.setVisibility(View.VISIBLE);
            mNextPageBtn.setVisibility(View.VISIBLE);
        } else {
            mLastPageBtn.setVisibility(View.GONE);
            mNextPageBtn.setVisibility(View.GONE);
        }
    }

    //具体的显示哪一个布局的方法
    private void hideOtherViews(int arg1) {
        // Codes 0 to 9 pick a panel. Cases 1, 2, 3, 6 and 7 toggle: picking a panel that is
        // already open falls through to case 0 and hides everything. Recursion goes at most two
        // levels deep, 5 to 1 to 0.
        switch (arg1) {
            /*问答列表*/
            case 1:
                if (mFloatingContentLayout.getVisibility() == View.VISIBLE && mPoseLV.getVisibility() == View.VISIBLE) {
                    hideOtherViews(0);
                } else {
                    showActionBarLayout(true);
                    hideRightContentLayout();
                    showPoseContentView(true);
                }
                break;
            /*聊天列表*/
            case 2:
                if (mFloatingContentLayout.getVisibility() == View.VISIBLE && mLecturerChatContentView.getVisibility() == View.VISIBLE) {
                    hideOtherViews(0);
                } else {
                    showActionBarLayout(true);
                    hideRightContentLayout();
                    showChatContentView(true);
                    mCommunicationTipTv.setVisibility(View.GONE);
                }
                break;
            /*资料列表*/
            case 3:
                // Cases 3, 6 and 7 share mSourceContentFL. The test is != GONE, so an INVISIBLE
                // panel counts as open and the next tap closes it.
                if (mSourceContentFL.getVisibility() != View.GONE && mSourceContentLV.getVisibility() != View.GONE) {
                    hideOtherViews(0);
                } else {
                    showActionBarLayout(false);
                    hideFloatingContentLayout();
                    showSourceContentLayout(true);
                }
                break;
            /*显示回答问题布局*/
            case 4:
                // 设置按钮回答问题状态
                if (!m_liveStreamingOn) {
                    mAnswerBtn.setBackgroundResource(R.drawable.shape_answer_unenable_btn);
                    mAnswerBtn.setTextColor(getResources().getColor(R.color.white));
                    mNotAnswerBtn.setBackgroundResource(R.drawable.shape_not_answer_unenable_btn);
                    mNotAnswerBtn.setTextColor(getResources().getColor(R.color.gray_text_color_c9));

                } else {

                    if (mIsReAnswer) {
                        mAnswerBtn.setBackgroundResource(R.drawable.shape_answer_unenable_btn);
                        mAnswerBtn.setText(getString(R.string.answer_ing));
                        mAnswerBtn.setTextColor(getResources().getColor(R.color.white));
                        mNotAnswerBtn.setBackgroundResource(R.drawable.shape_not_answer_unenable_btn);
                        mNotAnswerBtn.setTextColor(getResources().getColor(R.color.gray_text_color_c9));
                    } else {
                        mAnswerBtn.setBackgroundResource(R.drawable.shape_answer_question_btn);
                        mAnswerBtn.setText(getString(R.string.answer_question));
                        mNotAnswerBtn.setBackgroundResource(R.drawable.shape_not_answer_btn);
                        mNotAnswerBtn.setTextColor(getResources().getColor(R.color.black));
                    }
                }
                hideFloatingContentLayout();
                showBottomLayout(false);
                showActionBarLayout(false);
                showSourceContentLayout(false);
                showAnswerQuestionLayout(true);
                // Full-screen playback is stopped and pending message 1001 is removed, so neither
                // runs behind the answer layout.
                if (mFullScreenVideo.isPlaying()) {
                    mFullScreenVideo.stopPlayback();
                }
                mHandler.removeMessages(1001);
                mIsAnswering = true;
                // While the answer or result overlay is up, wantShowTopOrBottom stays false; cases
                // 5 and 9 set it back to true.
                wantShowTopOrBottom = false;
                break;
            /*隐藏回答问题布局*/
            case 5:
                showAnswerQuestionLayout(false);
                showBottomLayout(true);
                // Reopens the Q&A list via case 1. Case 4 hid the floating layout, so case 1 takes
                // its show branch here instead of toggling everything off through case 0.
                hideOtherViews(1);
                resetTimer();
                mIsAnswering = false;
                wantShowTopOrBottom = true;
                break;
            /*测验*/
            case 6:
                if (mSourceContentFL.getVisibility() != View.GONE && mTestContentLV.getVisibility() != View.GONE) {
                    hideOtherViews(0);
                } else {
                    showActionBarLayout(false);
                    hideFloatingContentLayout();
                    showTestContentLayout(true);
                }
                break;
            /*休息一下*/
            case 7:
                if (mSourceContentFL.getVisibility() != View.GONE && mBreakContentLV.getVisibility() != View.GONE) {
                    hideOtherViews(0);
                } else {
                    showActionBarLayout(false);
                    hideFloatingContentLayout();
                    showBreakContentLayout(true);
                }
                break;
            /*显示测验结果*/
            case 8:
                hideFloatingContentLayout();
                showBottomLayout(false);
                showActionBarLayout(false);
                showAnswerQuestionLayout(false);
                hideRightContentLayout();
                if (mFullScreenVideo.isPlaying()) {
                    mFullScreenVideo.stopPlayback();
                }
                mTestStatisticsRL.setVisibility(View.VISIBLE);
                mHandler.removeMessages(1001);
                wantShowTopOrBottom = false;
                // mIsOnclick is false while test results are shown and true again once case 9
                // hides them.
                mIsOnclick = false;
                break;
            /*隐藏测验结果*/
            case 9:
                showAnswerQuestionLayout(false);
                showBottomLayout(true);
                showActionBarLayout(true);
                hideRightContentLayout();
                resetTimer();
                mTestStatisticsRL.setVisibility(View.INVISIBLE);
                wantShowTopOrBottom = true;
                mIsOnclick = true;
                break;
            /*隐藏所有浮动和右边布局*/
            case 0:
                hideFloatingContentLayout();
                hideRightContentLayout();
                showActionBarLayout(true);
                showBottomLayout(true);
                break;
            default:
                break;
        }
        // Runs after every case, nested calls included. The outermost call's check is the one that
        // holds: page buttons show only when neither the floating nor the right panel is visible.
        if ((mFloatingContentLayout.getVisibility() != View.VISIBLE && mSourceContentFL.getVisibility() != View.VISIBLE)) {
            changePageBtnVisibility(true);
        } else {
            changePageBtnVisibility(false);
        }
    }

    /**
     * 设置显示或隐藏上部Bar
     */
    private void showActionBarLayout(boolean show) {
        // 判断ActionBar显示状态是否需要更改，避免界面加载重复
        boolean isShowActionBar = isActionBarVisible();
        // State only changes on a real transition, so repeated calls neither reload nor replay the
        // slide animation.
        if (isShowActionBar != show) {
            if (show) {
                mActionBarLL.setVisibility(View.VISIBLE);
                mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_in));
            } else {
                mActionBarLL.setVisibility(View.GONE);
                mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_out));
            }
        }
    }

    private boolean isActionBarVisible() {
        return mActionBarLL.getVisibility() == View.VISIBLE;
    }

    /**
     * 隐藏浮动布局
     */
    private void hideFloatingContentLayout() {
        // Guarded for the same reason: the slide-out plays only when the layout was actually
        // showing.
        if (mFloatingContentLayout.getVisibility() != View.GONE) {
            mFloatingContentLayout.setVisibility(View.GONE);
            mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
        }
    }

    /**
     * 隐藏右边布局
     */
    private void hideRightContentLayout() {
        if (mSourceContentFL.getVisibility() != View.GONE) {
            // Page buttons come back whenever the right panel closes. hideOtherViews still
            // rechecks them at its end.
            changePageBtnVisibility(true);
            mSourceContentFL.setVisibility(View.GONE);
            mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
        }
    }

    /**
     * 显示问答列表
     */
    private void showPoseContentView(boolean show) {
        if (show) {
            // The Q&A list and the chat view share the floating layout, so showing one hides the
            // other. Passing false hides the whole floating layout, chat included.
            mLecturerChatContentView.setVisibility(View.GONE);
            mPoseLV.setVisibility(View.VISIBLE);
            mFloatingContentLayout.setVisibility(View.VISIBLE);
            mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
        } else {
            mFloatingContentLayout.setVisibility(View.GONE);
            mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
        }
    }

}
