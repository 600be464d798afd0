package com.zalmeren.gClass.ui.home;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.NetWorkObservable;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.MyListViewAdapter;
import com.zalmeren.gClass.bean.LectureQuestion;
import com.zalmeren.gClass.bean.LectureSource;
import com.zalmeren.gClass.bean.message.LectureBreak;
import com.zalmeren.gClass.bean.message.LectureTest;
import com.zalmeren.gClass.bean.message.SharedJumpInfo;
import com.zalmeren.gClass.bean.message.TestDetailsBean;
import com.zalmeren.gClass.dialog.InfoDialog;
import com.zalmeren.gClass.dialog.PointDialog;
import com.zalmeren.gClass.ui.LectureDownloadController;
import com.zalmeren.gClass.ui.SynchronizePlay;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.recording.RecordVoiceListener;
import com.zalmeren.gClass.util.SystemUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.LandscapeChatContentView;
import com.zalmeren.gClass.view.PullDownListView;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;
import com.zalmeren.gClass.xmpp.listener.AuthStateListener;
import com.zalmeren.gClass.xmpp.listener.ChatMessageListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 讲课人直播页面
 */

public class LecturerLiveRoomActivity extends BaseActivity implements View.OnClickListener, ChatMessageListener,
        LandscapeChatContentView.MessageEventListener, lsMessageHandler, NetWorkObservable.NetWorkObserver,
        AuthStateListener, RecordVoiceListener, LectureDownloadController.onLectureDownloadControllerListener,
        InfoDialog.OnClickListener {

    /**
     * 页面组件
     */
    private TextView mTimerText, mNetworkRemindTV;
    private RelativeLayout mFullScreenAnswerRL;
    private ImageView mCommunicationTipTv, mMicrophoneVoiceIv;
    private Button mSoundBtn;
    private Button mAnswerBtn, mNotAnswerBtn;
    private Button mChatContentBtn;
    private Button mTestOrBreakBtn;
    private LinearLayout mBufferingLl;
    private VideoView mFullScreenVideo;
    private ImageButton mLastPageBtn, mNextPageBtn;

    private LinearLayout mActionBarLL, mActionBarLikeLl;
    private TextView mActionBarTitleTV, mActionBarLikeNumTv, mActionBarPersonNumTv;
    private ImageView mShareBtn;
    private FrameLayout mSourceContentFL;
    private FrameLayout mFullScreenBottomLL;
    private LinearLayout mFloatingContentLayout;
    private ListView mPoseLV, mSourceContentLV, mTestContentLV, mBreakContentLV;
    private List<LectureQuestion> mPoseList;
    private List<LectureSource> mSourceList;
    private List<LectureTest> mTestList;
    private List<LectureBreak> mBreakList;
    private List<TestDetailsBean.ItemListBean> mTestStatisticItems;
    private MyListViewAdapter<LectureQuestion> mPoseAdapter;
    private MyListViewAdapter<LectureSource> mSourceAdapter;
    private MyListViewAdapter<LectureTest> mTestAdapter;
    private MyListViewAdapter<LectureBreak> mBreakAdapter;
    private ImageView mBreakImagStatus;
    private TextView mQuestionNote, mTestRemainingTimeTV;
    private ImageView mPoseNumTV, mFullScreenIM, mFullScreenGridViewIM;
    private LandscapeChatContentView mLecturerChatContentView;
    private QuestionDetails mWrapContentQuestion;
    private TestStatisticsDetails mTestStatisticsRL;
    private ImageButton mStartLiveBtn, mPauseLiveBtn;
    private LinearLayout mLLNetworkRemind;
    private PointDialog pointDialog;

    /**
     * 全局变量
     **/
    private Handler mHandler;
    private int mEventType;
    private boolean m_liveIsOpening;// 直播开启
    private boolean m_liveStreamingOn;
    private boolean m_liveStreamingPause;
    private boolean m_liveStreamingInit;
    private boolean mIsClosing;
    private boolean mIsFinishDownload;
    private boolean mIsXmppSuccess;
    private boolean mIsJoinMuc;
    private boolean mIsRtmpUrlError;
    private long mLectureRestTime;
    private String mRtmpPushUrl;

    private String mLectureTitle;
    private String mLectureDesc;
    private String mLectureId;
    private String mLectureCoverUrl;

    /**
     * 同步播放资源类
     **/
    private SynchronizePlay synPlay;

    /**
     * 答题
     **/
    private int chooseItemPosition;

    /*
     * 初始化View
     */
    private void initView() {
        mLLNetworkRemind = (LinearLayout) findViewById(R.id.ll_network_remind_chair);
        mNetworkRemindTV = (TextView) findViewById(R.id.tv_connected_state);
        mFullScreenVideo = (VideoView) findViewById(R.id.full_video_view);
        mFullScreenIM = (ImageView) findViewById(R.id.full_screen_source_img);
        mFullScreenAnswerRL = (RelativeLayout) findViewById(R.id.rl_full_screen_answer_question);
        mWrapContentQuestion = (QuestionDetails) findViewById(R.id.fl_wrap_content_question);
        mTestStatisticsRL = (TestStatisticsDetails) findViewById(R.id.rl_teacher_test_statistics);
        // INVISIBLE rather than GONE, so the statistics view keeps its place in the layout while
        // hidden.
        mTestStatisticsRL.setVisibility(View.INVISIBLE);
        // This list starts empty and is owned by the activity. Statistics items are added to it
        // later.
        mTestStatisticItems = new ArrayList<TestDetailsBean.ItemListBean>();
        mTestRemainingTimeTV = (TextView) findViewById(R.id.tv_remaining_time);
        mFullScreenGridViewIM = (ImageView) findViewById(R.id.iv_full_screen_gridview_img);
        mFullScreenGridViewIM.setOnClickListener(this);

        // 直播顶部状态栏
        mActionBarLL = (LinearLayout) findViewById(R.id.actionbar_full_screen);
        mActionBarLL.setBackgroundColor(getResources().getColor(R.color.black_trans_75));
        mActionBarLL.setOnClickListener(this);
        mActionBarTitleTV = (TextView) findViewById(R.id.tv_actionbar_title);
        mActionBarTitleTV.setGravity(Gravity.LEFT);
        mActionBarTitleTV.setTextColor(getResources().getColor(R.color.white));
        // If the title is not known yet, the text stays empty here and getLectureInfo fills it in
        // once the request returns.
        mActionBarTitleTV.setText(mLectureTitle);
        mActionBarLikeLl = (LinearLayout) findViewById(R.id.ll_actionbar_like);
        mActionBarLikeLl.setVisibility(View.VISIBLE);
        mActionBarPersonNumTv = (TextView) findViewById(R.id.tv_actionbar_person_num);
        mActionBarLikeNumTv = (TextView) findViewById(R.id.tv_actionbar_like_num);
        mShareBtn = (ImageView) findViewById(R.id.iv_actionbar_right);
        mShareBtn.setBackgroundResource(R.drawable.btn_share_style_white);
        mShareBtn.setVisibility(View.VISIBLE);

        // 浮动内容
        mFloatingContentLayout = (LinearLayout) findViewById(R.id.floating_content_layout);
        // 问题
        mQuestionNote = (TextView) findViewById(R.id.lv_question_note);
        mPoseLV = (ListView) findViewById(R.id.lv_pose_view);
        mPoseList = new ArrayList<LectureQuestion>();
        // The adapters receive whatever mHandler holds at this moment, so mHandler must be
        // assigned before initView runs.
        mPoseAdapter = new MyListViewAdapter<LectureQuestion>(this, mPoseList, mHandler);
        mPoseLV.setAdapter(mPoseAdapter);
        mPoseLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is stored before setAnswerQuestion runs, and before the
                // other panels are hidden.
                chooseItemPosition = position;
                setAnswerQuestion();
                hideOtherViews(4);
            }
        });

        // 资源
        mSourceContentFL = (FrameLayout) findViewById(R.id.fl_source_content);
        mSourceContentLV = (ListView) findViewById(R.id.lv_source_content);
        mSourceList = new ArrayList<LectureSource>();
        mSourceAdapter = new MyListViewAdapter<LectureSource>(this, mSourceList);
        mSourceContentLV.setAdapter(mSourceAdapter);
        mSourceContentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the RTMP URL is in error, switching sources is refused with a toast and
                // the current source stays selected.
                if (mIsRtmpUrlError) {
                    ToastUtil.showToast(mContext, getString(R.string.network_error_show_source));
                } else {
                    hideSourceContentView();
                    // switchSource maps the list position to the item that selectView then shows.
                    // The page indicator is reset afterwards with setCurrentPage(null).
                    synPlay.selectView(synPlay.switchSource(position));
                    setCurrentPage(null);
                }
            }
        });

        // 测验，休息
        mTestOrBreakBtn = (Button) findViewById(R.id.btn_test_break);
        mTestOrBreakBtn.setOnClickListener(this);
        // 测验
        mTestContentLV = (ListView) findViewById(R.id.lv_test);
        mTestList = new ArrayList<LectureTest>();
        mTestAdapter = new MyListViewAdapter<LectureTest>(this, mTestList, mHandler);
        mTestContentLV.setAdapter(mTestAdapter);
        // 休息
        mBreakContentLV = (ListView) findViewById(R.id.lv_break);
        mBreakImagStatus = (ImageView) findViewById(R.id.break_selected_status);
        mBreakList = new ArrayList<LectureBreak>();
        // The three break choices are fixed at indices 0 to 2 (5, 10 and 15 minutes), all
        // unselected at first. The list order is the order the adapter displays.
        LectureBreak item1 = new LectureBreak();
        item1.setSelected(false);
        item1.setTime("5分钟");
        LectureBreak item2 = new LectureBreak();
        item2.setSelected(false);
        item2.setTime("10分钟");
        LectureBreak item3 = new LectureBreak();
        item3.setSelected(false);
        item3.setTime("15分钟");
        mBreakList.add(0, item1);
        mBreakList.add(1, item2);
        mBreakList.add(2, item3);
        mBreakAdapter = new MyListViewAdapter<LectureBreak>(this, mBreakList, mHandler);
        mBreakContentLV.setAdapter(mBreakAdapter);

        // 底部内容
        mFullScreenBottomLL = (FrameLayout) findViewById(R.id.ll_full_screen_bottom);
        mPoseNumTV = (ImageView) findViewById(R.id.tv_pose_tips);
        mSoundBtn = (Button) findViewById(R.id.btn_sound);
        mMicrophoneVoiceIv = (ImageView) findViewById(R.id.iv_microphone);
        mChatContentBtn = (Button) findViewById(R.id.btn_chat_content);
        mChatContentBtn.setOnClickListener(this);

        // 聊天界面
        mCommunicationTipTv = (ImageView) findViewById(R.id.tv_communication_tips);
        mLecturerChatContentView = (LandscapeChatContentView) findViewById(R.id.lecturer_chat_content_view);
        mLecturerChatContentView.setMessageEventListener(this);
        // Pulling down the chat header loads earlier messages from local storage rather than from
        // the server.
        mLecturerChatContentView.setRefreshListener(new PullDownListView.RefreshingListener() {
            @Override
            public void onHeaderRefreshing() {
                loadLocalMessage(false);
            }
        });

        // 直播正在缓冲
        mBufferingLl = (LinearLayout) findViewById(R.id.buffering_prompt);
        // 直播开始/暂停按钮
        mStartLiveBtn = (ImageButton) findViewById(R.id.btn_start_live);
        mPauseLiveBtn = (ImageButton) findViewById(R.id.btn_pause_live);
        mTimerText = (TextView) findViewById(R.id.time_len_full_screen);

        // 答题
        mAnswerBtn = (Button) findViewById(R.id.btn_answer_question);
        mAnswerBtn.setOnClickListener(this);
        mNotAnswerBtn = (Button) findViewById(R.id.btn_not_answer_question);
        mNotAnswerBtn.setOnClickListener(this);
        mLastPageBtn = (ImageButton) findViewById(R.id.btn_last_page);
        mNextPageBtn = (ImageButton) findViewById(R.id.btn_next_page);
        mLastPageBtn.setOnClickListener(this);
        mNextPageBtn.setOnClickListener(this);

        findViewById(R.id.btn_actionbar_left).setBackgroundResource(R.drawable.btn_back_style_white);
        findViewById(R.id.btn_actionbar_left).setVisibility(View.VISIBLE);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.lv_img_share_right).setOnClickListener(this);
        findViewById(R.id.iv_exit_answer_question).setOnClickListener(this);
        findViewById(R.id.tv_test_statistics_close).setOnClickListener(this);
        findViewById(R.id.tv_last_question).setOnClickListener(this);
        findViewById(R.id.tv_next_question).setOnClickListener(this);
        findViewById(R.id.btn_pose_content).setOnClickListener(this);
        findViewById(R.id.btn_sound).setOnClickListener(this);
        findViewById(R.id.btn_test).setOnClickListener(this);
        findViewById(R.id.btn_rest).setOnClickListener(this);
        findViewById(R.id.btn_sourse_content).setOnClickListener(this);
        findViewById(R.id.left_bottombar).setOnClickListener(this);

        mStartLiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The network check comes first, so no dialog or state change happens while
                // offline.
                if (!SystemUtil.hasNet(LecturerLiveRoomActivity.this)) {
                    ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.no_connected);
                    return;
                }

                // Live streaming starts only once the push SDK is initialised and the download has
                // finished. Otherwise the tap just shows the "SDK busy" toast.
                if (m_liveStreamingInit == true && mIsFinishDownload == true) {
                    // Starting also needs both the XMPP login and the chat-room join. Either one
                    // missing blocks the start with a toast.
                    if (mIsXmppSuccess && mIsJoinMuc) {
                        // A positive mLectureRestTime means the scheduled start has not been
                        // reached yet, so the host must confirm an early start. The return below
                        // keeps the direct-start path from running before that confirmation.
                        if (mLectureRestTime > 0) {
                            // 未到预定开始时间，确认后提前开播
                            String tips = "还未到预定直播开始时间，是否提前开始直播？";
                            PointDialog pointDialog = new PointDialog(LecturerLiveRoomActivity.this);
                            pointDialog.setContent(tips);
                            pointDialog.setListener(new PointDialog.OnClickListener() {
                                @Override
                                public void onOkClick() {
                                    // On confirmation the countdown is cleared and the rest time
                                    // zeroed, so later taps skip this dialog and take the direct
                                    // path.
                                    clearCountdownMsg();
                                    mLectureRestTime = 0;
                                    // Start only from a fully stopped state: not opening, not
                                    // streaming and not paused. Repeated taps while live therefore
                                    // never restart the stream.
                                    if (!m_liveIsOpening && !m_liveStreamingOn && !m_liveStreamingPause) {
                                        // With an empty push URL nothing starts. The return also
                                        // skips sendBreakEnd below.
                                        if (mRtmpPushUrl.isEmpty()) {
                                            return;
                                        }
                                        // The button is disabled around startAV so a second tap
                                        // cannot re-enter while it runs. It is enabled again as
                                        // soon as startAV returns.
                                        mStartLiveBtn.setClickable(false);
                                        startAV();
                                        mStartLiveBtn.setClickable(true);
                                    }
                                    // When mEventType is 2, sendBreakEnd is sent even if the
                                    // stream was already running and startAV was not called.
                                    if (mEventType == 2) {
                                        synPlay.sendBreakEnd();
                                    }
                                }

                                @Override
                                public void onCancelClick() {

                                }
                            });
                            pointDialog.showDialog();
                            return;
                        }
                        // This repeats the logic of the confirmation path above for a lecture
                        // whose start time has arrived. Both copies must be changed together.
                        if (!m_liveIsOpening && !m_liveStreamingOn && !m_liveStreamingPause) {
                            if (mRtmpPushUrl.isEmpty()) {
                                return;
                            }
                            mStartLiveBtn.setClickable(false);
                            startAV();
                            mStartLiveBtn.setClickable(true);
                        }
                        if (mEventType == 2) {
                            synPlay.sendBreakEnd();
                        }
                    } else {
                        ToastUtil.showToast(mContext, "xmpp连接未成功，无法开始直播，请稍后再点击！");
                    }
                } else {
                    ToastUtil.showLongPeriodToast(LecturerLiveRoomActivity.this, R.string.app_push_sdk_busy);
                }
            }
        });

        mPauseLiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the lecture is being closed, further taps only show a toast, so the end
                // dialog cannot be opened twice.
                if (mIsClosing) {
                    ToastUtil.showToast(mContext, getString(R.string.ending_living));
                    return;
                }
                // This uses the pointDialog field, not the local dialog created in the start
                // handler.
                pointDialog.setContent(getString(R.string.end_living));

                pointDialog.showDialog();
            }
        });
    }

    /**
     * 获取讲座直播信息（分享解析）
     */
    private void getLectureInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lectureId", mLectureId);
        params.put("access_token", mAccessToken);
        StringJsonObjectRequest<SharedJumpInfo> sharedRequest = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().LECTURE_SHARE_JUMP_INFO, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(LecturerLiveRoomActivity.this.mContext);
            }
        }, new StringJsonObjectRequest.Listener<SharedJumpInfo>() {
            @Override
            public void onResponse(ObjectResult<SharedJumpInfo> result) {
                // A response counts only if the parser accepts it and the data is non-null.
                // Anything else shows the "no data" toast and changes no fields.
                boolean parserStatus = Result.defaultParser(LecturerLiveRoomActivity.this.mContext, result, true);
                SharedJumpInfo info = result.getData();
                if (parserStatus && info != null) {
                    mLectureTitle = info.getName();
                    mLectureDesc = info.getDescription();
                    mLectureCoverUrl = info.getUrl();
                    // The title is replaced only while the action bar shows empty text, so a title
                    // that is already shown is kept.
                    if (mActionBarTitleTV.getText().equals("")) {
                        mActionBarTitleTV.setText(mLectureTitle);
                    }

                    // The response carries a path that is relative to downloadUrl. For example, a
                    // downloadUrl ending in "/" plus "a.jpg" gives the full address of the cover
                    // image.
                    String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + mLectureCoverUrl;
                    ImageLoader.getInstance().displayImage(coverUrl, mFullScreenIM);
                    // Once the cover is requested, the full-screen image is shown and the
                    // buffering prompt is hidden.
                    mFullScreenIM.setVisibility(View.VISIBLE);
                    mBufferingLl.setVisibility(View.GONE);
                } else {
                    ToastUtil.showToast(LecturerLiveRoomActivity.this.mContext, R.string.no_data_return);
                }
            }
        }, SharedJumpInfo.class, params);
        addDefaultRequest(sharedRequest);
    }

}
