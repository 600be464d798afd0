package com.zalmeren.gClass.ui.home;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.zalmeren.gClass.NetWorkObservable;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.LectureQuestion;
import com.zalmeren.gClass.bean.LectureSource;
import com.zalmeren.gClass.bean.UserEventState;
import com.zalmeren.gClass.bean.message.LectureBreak;
import com.zalmeren.gClass.bean.message.LectureTest;
import com.zalmeren.gClass.bean.message.MucRoom;
import com.zalmeren.gClass.db.dao.UserEventDao;
import com.zalmeren.gClass.dialog.InfoDialog;
import com.zalmeren.gClass.dialog.SharePointDialog;
import com.zalmeren.gClass.dialog.TeacherQuitDialog;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.ui.LectureDownloadController;
import com.zalmeren.gClass.ui.SynchronizePlay;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.recording.RecordVoiceListener;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.LandscapeChatContentView;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;
import com.zalmeren.gClass.xmpp.listener.AuthStateListener;
import com.zalmeren.gClass.xmpp.listener.ChatMessageListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lecturer side of a live lecture: streams, turns resource pages, handles questions, tests and
 * breaks, and reports learning time when leaving.
 */
public class LecturerLiveRoomActivity extends BaseActivity implements View.OnClickListener, ChatMessageListener, LandscapeChatContentView.MessageEventListener, lsMessageHandler, NetWorkObservable.NetWorkObserver, AuthStateListener, RecordVoiceListener, LectureDownloadController.onLectureDownloadControllerListener, InfoDialog.OnClickListener {
    private ImageButton mPauseLiveBtn;
    private FrameLayout mSourceContentFL;
    private LandscapeChatContentView mLecturerChatContentView;

    private LinearLayout mFloatingContentLayout;
    private Button mTestOrBreakBtn;
    private Button mAnswerBtn;
    private Button mNotAnswerBtn;
    private ListView mBreakContentLV;
    private List<LectureBreak> mBreakList;
    private ListView mSourceContentLV;
    private List<LectureSource> mSourceList;
    private ImageView mFullScreenGridViewIM;
    private RelativeLayout mFullScreenAnswerRL;
    private FrameLayout mFullScreenBottomLL;
    private ListView mPoseLV;
    private List<LectureQuestion> mPoseList;
    private LectureQuestion mCurrentQuestion;
    /**
     * Index of the question shown in the answer view, kept within mPoseList by the previous and
     * next buttons.
     */
    private int chooseItemPosition;
    private WxShareWindow mWxShareWindow;

    private TeacherQuitDialog newQuitDialog;
    private String mLectureTitle;
    private String mLectureDesc;
    private boolean m_liveIsOpening;
    private String mLectureId;
    private String mCurLiveId;
    private String mFirstFlag;
    private boolean m_tryToStopLivestreaming;
    private boolean mIsQuitLive;
    private ListView mTestContentLV;
    private List<LectureTest> mTestList;
    private int mLastSourceOrder;
    private int mLastPageNum;
    private boolean mIsReAnswer;
    private LinearLayout mActionBarLL;
    private SynchronizePlay synPlay;

    private int quesId;
    private int mPublicFlag;
    private int mSearchFlag;
    private TextView mQuestionNote;
    private int questionNum;
    private ImageView mPoseNumTV;
    private SharePointDialog mSharePointDialog;
    private MucRoom mLectureRoom;
    private UserEventState mUserEventState;
    private int seconds;
    private boolean isExiting;
    private boolean isQuiting;
    private boolean mIsUpdateMember;
    private boolean mIsCloseLive;
    private boolean mIsSureExit;
    private boolean mIsTeacherExplainingQuestion;
    /**
     * Touch x positions from the last press and release, compared against a 100 pixel swipe
     * threshold.
     */
    private int downX;
    private int upX;
    private boolean mIsOnclick;
    private ImageButton mStartLiveBtn;
    private boolean mIsAnswering;
    private boolean mIsPublish;
    private boolean mIsBreak;
    private boolean mIsCount;
    private boolean mIsRtmpUrlError;

    private Handler mHandler;

    private void showChatContentView(boolean isShow) {
        if (isShow) {
            // Showing chat hides the question list that shares the same floating area.
            mPoseLV.setVisibility(View.GONE);
            mLecturerChatContentView.setVisibility(View.VISIBLE);
            mFloatingContentLayout.setVisibility(View.VISIBLE);
            mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
        } else {
            mFloatingContentLayout.setVisibility(View.GONE);
            mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
        }
    }

    private void showSourceContentLayout(boolean isShow) {
        if (isShow) {
            mTestContentLV.setVisibility(View.GONE);
            mSourceContentLV.setVisibility(View.VISIBLE);
            mBreakContentLV.setVisibility(View.GONE);
            mTestOrBreakBtn.setVisibility(View.GONE);
            mSourceContentFL.setVisibility(View.VISIBLE);
            mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
        } else {
            mSourceContentFL.setVisibility(View.GONE);
            mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
        }
    }

    private void showTestContentLayout(boolean isShow) {
        if (isShow) {
            mSourceContentLV.setVisibility(View.GONE);
            mTestContentLV.setVisibility(View.VISIBLE);
            mBreakContentLV.setVisibility(View.GONE);
            // The publish button appears only when there are tests to publish, and the break
            // button only when there are break items. Both are hidden when their panel closes.
            if (mTestList != null && mTestList.size() > 0) {
                mTestOrBreakBtn.setText(R.string.test_publish);
                mTestOrBreakBtn.setVisibility(View.VISIBLE);
            } else {
                mTestOrBreakBtn.setVisibility(View.GONE);
            }
            mSourceContentFL.setVisibility(View.VISIBLE);
            mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));

        } else {
            mTestOrBreakBtn.setVisibility(View.GONE);
            mSourceContentFL.setVisibility(View.GONE);
            mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
        }
    }

    private void showBreakContentLayout(boolean isShow) {

        if (isShow) {
            mSourceContentLV.setVisibility(View.GONE);
            mTestContentLV.setVisibility(View.GONE);
            mBreakContentLV.setVisibility(View.VISIBLE);
            if (mBreakList != null && mBreakList.size() > 0) {
                mTestOrBreakBtn.setText(R.string.break_ok);
                mTestOrBreakBtn.setVisibility(View.VISIBLE);
            } else {
                mTestOrBreakBtn.setVisibility(View.GONE);
            }
            mSourceContentFL.setVisibility(View.VISIBLE);
            mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));

        } else {
            mTestOrBreakBtn.setVisibility(View.GONE);
            mSourceContentFL.setVisibility(View.GONE);
            mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
        }
    }

    private void showBottomLayout(boolean isShow) {
        // The animation plays only when visibility actually changes, so repeated calls with the
        // same value do not replay it.
        boolean isShowing = isBottomLayoutVisible();
        if (isShowing != isShow) {
            if (isShow) {
                mFullScreenBottomLL.setVisibility(View.VISIBLE);
                mFullScreenBottomLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
            } else {
                mFullScreenBottomLL.setVisibility(View.GONE);
                mFullScreenBottomLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
            }
        }
    }

    private boolean isBottomLayoutVisible() {
        return mFullScreenBottomLL.getVisibility() == View.VISIBLE;
    }

    private void showAnswerQuestionLayout(boolean isShow) {
        if (isShow) {
            mFullScreenAnswerRL.setVisibility(View.VISIBLE);
        } else {
            mFullScreenAnswerRL.setVisibility(View.GONE);
        }
    }

    private void showWxShareWindow(View v) {
        mWxShareWindow = new WxShareWindow(mContext, this);
        mWxShareWindow.setShareData(mLectureTitle, mLectureDesc, mLectureId);
        mWxShareWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_full_screen:
                // A tap on the full-screen area closes the uppermost open panel first: chat, then
                // source. Only when neither is open does it toggle the bars and page buttons.
                if (mFloatingContentLayout.getVisibility() != View.GONE) {
                    mFloatingContentLayout.setVisibility(View.GONE);
                    mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
                } else if (mSourceContentFL.getVisibility() != View.GONE) {
                    hideOtherViews(0);
                } else {
                    hideRightContentLayout();
                    changeTopAndBottomLayout();
                    changePageBtnVisibility(true);
                }
                break;
            case R.id.btn_last_page:
                // A manual page turn ends the explaining state set by answering a question.
                mIsTeacherExplainingQuestion = false;
                showPrevPage();
                break;
            case R.id.btn_next_page:
                mIsTeacherExplainingQuestion = false;
                showNextPage();
                break;
            case R.id.btn_test_break:
                // The action follows the button's current text, which showTestContentLayout and
                // showBreakContentLayout set. Any other text does nothing.
                if (mTestOrBreakBtn.getText().equals(getString(R.string.test_publish))) {
                    mIsPublish = true;
                    //试题发布
                    mHandler.sendEmptyMessage(1010);
                } else if (mTestOrBreakBtn.getText().equals(getString(R.string.break_ok))) {
                    mIsBreak = true;
                    //讲座中断
                    mHandler.sendEmptyMessage(1011);
                }
                break;
            case R.id.btn_pose_content:
                // Opening the question list resets the unread question count and hides its badge.
                questionNum = 0;
                mPoseNumTV.setVisibility(View.INVISIBLE);
                mQuestionNote.setVisibility(View.VISIBLE);
                hideOtherViews(1);
                showBottomLayout(true);
                break;
            case R.id.btn_chat_content:
                mQuestionNote.setVisibility(View.GONE);
                hideOtherViews(2);
                showBottomLayout(true);
                break;
            case R.id.btn_sound:
                changeSound();
                break;
            case R.id.btn_test:
                // mFirstFlag must not be null here. With "1", or while the start button is still
                // visible, the test panel opens; otherwise test statistics are fetched.
                if (!mFirstFlag.equals("1")) {
                    if (mStartLiveBtn.getVisibility() != View.VISIBLE) {
                        getTestStatisticsInfo();
                        hideOtherViews(8);
                    } else {
                        showBottomLayout(true);
                        hideOtherViews(6);
                    }
                } else {
                    showBottomLayout(true);
                    hideOtherViews(6);
                }

                break;
            case R.id.btn_rest:
                hideOtherViews(7);
                showBottomLayout(true);
                break;
            case R.id.btn_sourse_content:
                hideOtherViews(3);
                showBottomLayout(true);
                break;
            case R.id.iv_full_screen_gridview_img:
                mFullScreenGridViewIM.setVisibility(View.GONE);
                break;
            case R.id.lv_img_btn_left:
                // While the pause button is visible the quit dialog decides; otherwise leaving
                // starts at once and marks streaming to be stopped if it is still open.
                if (mPauseLiveBtn.getVisibility() == View.VISIBLE) {
                    newQuitDialog.showDialog();
                } else {
                    if (m_liveIsOpening == true) {
                        m_tryToStopLivestreaming = true;
                        mIsSureExit = true;
                    }
                    mIsCloseLive = true;
                    // isExiting stops repeated taps from sending a second member removal or quit
                    // request. If the user was added to the room, the member is removed first;
                    // otherwise setQuitLive runs directly.
                    if (!isExiting) {
                        isExiting = true;
                        if (mLectureRoom != null && mIsUpdateMember) {
                            deleteMember(mLectureRoom, LoginHelper.getLoginUserId());
                        } else {
                            setQuitLive();
                        }
                    }
                }
                break;
            case R.id.lv_img_share_right:
                if (!TextUtils.isEmpty(mLectureTitle) && !TextUtils.isEmpty(mLectureDesc)) {
                    // Sharing depends on the search and public flags together. Both 0 shows a
                    // private notice, search only opens the point dialog, and both 1 opens the
                    // share window. Any other pair does nothing.
                    if (mSearchFlag == 0 && mPublicFlag == 0) {
                        ToastUtil.showToast(this, getString(R.string.private_lectrue));
                        return;
                    }
                    if (mSearchFlag == 1 && mPublicFlag == 0) {
                        mSharePointDialog.showDialog();
                        return;
                    }
                    if (mSearchFlag == 1 && mPublicFlag == 1) {
                        showWxShareWindow(v);
                        return;
                    }
                } else {
                    ToastUtil.showToast(this, R.string.msg_information_incomplete);
                    return;
                }
                break;
            case R.id.iv_exit_answer_question: {
                hideOtherViews(5);
                int sourceOrder;
                int page;
                // After a re-answer, the saved resource order and page are restored and the flag
                // is cleared, so the next exit uses the live position again. A null resource map
                // selects no view.
                if (mIsReAnswer) {
                    sourceOrder = mLastSourceOrder;
                    page = mLastPageNum;
                    mIsReAnswer = false;
                } else {
                    sourceOrder = synPlay.getResOrder();
                    page = synPlay.getPageNumber();
                }
                Map<String, String> resourceMap = synPlay.getLectureResourceUrl(sourceOrder, page);
                if (resourceMap == null) {
                    synPlay.selectView(null);

                } else {
                    String path = resourceMap.get("resSubPath");
                    synPlay.selectView(path);
                }
                setCurrentPage(null);
                break;
            }
            case R.id.tv_last_question:
                // chooseItemPosition is clamped to the bounds of mPoseList. At either end the
                // toast is shown and the question view is not refreshed.
                chooseItemPosition--;
                if (chooseItemPosition < 0) {
                    ToastUtil.showToast(mContext, "目前已经是第一个提问");
                    chooseItemPosition = 0;
                } else {
                    setAnswerQuestion();
                }
                break;
            case R.id.btn_not_answer_question:
                if (!m_liveIsOpening) {
                    Toast.makeText(getApplicationContext(), R.string.nostart_nooperate, Toast.LENGTH_SHORT).show();
                } else {
                    // Ignoring or answering works only on a live session and not during a
                    // re-answer. The ignored question's id is taken from mCurrentQuestion before
                    // the list is fetched again.
                    if (!mIsReAnswer) {
                        quesId = mCurrentQuestion.getQuestionId();
                        setIgnoreQuestion();
                        getQuestionList(mActionBarLL);
                    }
                }
                break;
            case R.id.btn_answer_question:
                if (!m_liveIsOpening) {
                    Toast.makeText(getApplicationContext(), R.string.nostart_nooperate, Toast.LENGTH_SHORT).show();
                } else {
                    if (!mIsReAnswer) {
                        // Answering needs the stream URL to be valid. On success both buttons are
                        // restyled as disabled, and the explaining flag is set until a page turn
                        // clears it.
                        if (mIsRtmpUrlError) {
                            ToastUtil.showToast(mContext, getString(R.string.network_error_show_source));
                        } else {
                            setQuestion();
                            mAnswerBtn.setBackgroundResource(R.drawable.shape_answer_unenable_btn);
                            mAnswerBtn.setText(R.string.answer_ing);
                            mAnswerBtn.setTextColor(getResources().getColor(R.color.white));
                            mNotAnswerBtn.setBackgroundResource(R.drawable.shape_not_answer_unenable_btn);
                            mNotAnswerBtn.setTextColor(getResources().getColor(R.color.gray_text_color_c9));
                            mIsTeacherExplainingQuestion = true;
                        }
                    }

                }
                break;
            case R.id.tv_next_question:
                chooseItemPosition++;
                if (chooseItemPosition >= mPoseList.size()) {
                    ToastUtil.showToast(mContext, "目前已经是最后一个提问");
                    chooseItemPosition = mPoseList.size() - 1;
                } else {
                    setAnswerQuestion();
                }
                break;
            case R.id.tv_test_statistics_close:
                hideOtherViews(9);
                break;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on ACTION_DOWN is needed to receive the matching ACTION_UP. A horizontal
        // move over 100 pixels counts as a swipe; for example down at 300 and up at 450 gives 150,
        // which shows the previous page.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getX();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            upX = (int) event.getX();
            // While answering, every release is consumed, so neither swipes nor taps change the
            // page or panels.
            if (mIsAnswering) {
                return true;
            } else if (upX - downX > 100) {
                mIsTeacherExplainingQuestion = false;
                showPrevPage();
                return true;
            } else if (downX - upX > 100) {
                mIsTeacherExplainingQuestion = false;
                showNextPage();
                return true;
            } else {
                // A release within 100 pixels is a tap. When mIsOnclick is set, it closes the chat
                // panel first, then the source panel, and only then toggles the top and bottom
                // bars.
                if (mIsOnclick) {
                    hideRightContentLayout();
                    if (mFloatingContentLayout.getVisibility() != View.GONE) {
                        mFloatingContentLayout.setVisibility(View.GONE);
                        mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
                    } else if (mSourceContentFL.getVisibility() != View.GONE) {
                        hideOtherViews(0);
                    } else {
                        changeTopAndBottomLayout();
                    }
                }
                return true;
            }
        }
        return false;
    }


    public void sendAndShowCurrentPage() {
        // With no sources loaded nothing is selected or sent.
        if (mSourceList.size() != 0) {
            synPlay.selectView(synPlay.getCurrentResource());
            setCurrentPage(null);
        }

    }

    public void showPrevPage() {
        // Page turns are blocked while the stream URL is in error. An empty source list turns no
        // page.
        if (mIsRtmpUrlError) {
            ToastUtil.showToast(mContext, getString(R.string.network_error_show_source));
        } else {
            if (mSourceList.size() != 0) {
                final String path = synPlay.pageFilp(-1);
                synPlay.selectView(path);
                setCurrentPage(null);
            }
        }
    }

    public void showNextPage() {
        if (mIsRtmpUrlError) {
            ToastUtil.showToast(mContext, getString(R.string.network_error_show_source));
        } else {
            if (mSourceList.size() != 0) {
                final String path = synPlay.pageFilp(1);
                synPlay.selectView(path);
                setCurrentPage(null);
            }
        }
    }

    private void setQuitLive() {
        // isQuiting lets only one quit request be in flight. Both the error and response callbacks
        // clear it, along with isExiting, so a later attempt can run.
        if (!isQuiting) {
            isQuiting = true;
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("access_token", mAccessToken);
            requestParams.put("lectureId", mLectureId);
            requestParams.put("liveId", mCurLiveId);
            requestParams.put("learningTime", String.valueOf(seconds % 180));
            // learningTime is sent as seconds % 180, so only the remainder past the last full 180
            // seconds goes up; for example 400 seconds sends 40. The same remainder is stored
            // locally if the request fails.
            StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<>(mConfig.QUIT_LIVE,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            mUserEventState.setLearningTime(seconds % 180);
                            UserEventDao.getInstance().save(mUserEventState);
                            isExiting = false;
                            isQuiting = false;
                            mIsCount = false;
                            mIsQuitLive = true;
                            mHandler.sendEmptyMessage(1009);
                        }
                    }, new StringJsonObjectRequest.Listener<Boolean>() {
                @Override
                public void onResponse(ObjectResult<Boolean> result) {
                    isExiting = false;
                    isQuiting = false;
                    // Only a successful result deletes the stored event state. A failed result
                    // keeps it, with the current remainder, for a later retry.
                    boolean success = Result.defaultParser(mContext, result, true);
                    if (success) {
                        UserEventDao.getInstance().delete(mUserEventState);
                        Log.i("aaa", "deleteSuccess");
                    } else {
                        mUserEventState.setLearningTime(seconds % 180);
                        UserEventDao.getInstance().save(mUserEventState);
                    }

                    mIsCount = false;
                    mIsQuitLive = true;
                    mHandler.sendEmptyMessage(1009);

                }
            }, Boolean.class, requestParams);
            addShortRequest(requestaa);
        }
    }

    private void updateUserEventState(final UserEventState userEvent) {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("liveId", mCurLiveId);
        requestParams.put("circleId", "0");
        requestParams.put("learningTime", String.valueOf(userEvent.getLearningTime()));
        requestParams.put("type", "0");
        StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<>(mConfig.UPDATE_USER_EVENT_STATE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                // A successful update resets the stored learning time to 0. Errors are ignored,
                // which leaves the local value unchanged.
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    userEvent.setLearningTime(0);
                    UserEventDao.getInstance().save(userEvent);
                    Log.i("aaa", "save");
                }
            }
        }, Boolean.class, requestParams);
        addDefaultRequest(requestaa);
    }

}
