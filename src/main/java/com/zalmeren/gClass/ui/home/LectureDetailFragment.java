/*
 * Shows the detail of one lecture, either as a native layout filled from a RecordInfoResult or,
 * when the lecture state is not 1, as an H5 page in a WebView. The arguments read in onCreateView
 * set the ids, start time, title, state and which bottom bar (sign-up or join-circle) is visible.
 * initView binds the views and routes every click to onClick. The host later passes data in
 * through setRecordInfo or setLiveInfo, which set the join-access, search, public and reason
 * fields. onClick reads those fields to gate the homework and enclosure entries and to choose the
 * join flow, while the sign-up, circle lookup and join requests go through Volley on the host
 * BaseActivity and update bars, toasts, alarms and the SignupStateChangeListener.
 */
package com.zalmeren.gClass.ui.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Layout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.PublishCircleAdapter;
import com.zalmeren.gClass.bean.AppIds;
import com.zalmeren.gClass.bean.LectureSource;
import com.zalmeren.gClass.bean.PushMessage;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.bean.RecordInfoResult;
import com.zalmeren.gClass.bean.Remind;
import com.zalmeren.gClass.bean.circle.CircleList;
import com.zalmeren.gClass.bean.message.LiveInfo;
import com.zalmeren.gClass.db.dao.PushMessageDao;
import com.zalmeren.gClass.db.dao.PushMessageNumDao;
import com.zalmeren.gClass.helper.AvatarHelper;
import com.zalmeren.gClass.remind.AlarmController;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.base.EasyFragment;
import com.zalmeren.gClass.ui.homework.OneHomeworkActivity;
import com.zalmeren.gClass.ui.learningcircle.JoinCircleDialog;
import com.zalmeren.gClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.gClass.ui.tool.SingleImagePreviewActivity;
import com.zalmeren.gClass.util.Constants;
import com.zalmeren.gClass.util.DateFormatUtil;
import com.zalmeren.gClass.util.HandlerMessafeUtil;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.CircleImageView;
import com.zalmeren.gClass.view.DataLoadView;
import com.zalmeren.gClass.view.MyListView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for every view bound in initView, and as the JoinCircleDialog
 * listener so the reason dialog reports back through onApplyToJoinCircle. Most fields are declared
 * between the methods rather than at the top.
 */
public class LectureDetailFragment extends EasyFragment implements View.OnClickListener, JoinCircleDialog.OnClickListener {
    /**
     * Host activity, cast in onCreateView. It supplies the access token, the login user and the
     * request queue, so the fragment must be attached to a BaseActivity.
     */
    private BaseActivity mBaseActivity;
    private LinearLayout mSignUpLL;
    private Button mSignUpBtn;
    private RelativeLayout mJoinCircleRL;
    private int mSignUpFlag = 0;//0未报名，1已报名
    /*
    * showSignUpBarFlag == 0,   不显示讲座报名按钮
    * showSignUpBarFlag == 1,   显示讲座报名按钮
    * showJoinCircleBarFlag == 0, 不显示申请加入圈子按钮
    * showJoinCircleBarFlag == 1, 显示申请加入圈子按钮
    * circleId 申请加入圈子的圈子id 0为没有圈子
    */
    private int mShowSignUpBarFlag = 0;
    private int mShowJoinCircleBarFlag = 0;
    /**
     * Starts from the argument and is overwritten by doJoinCircle with the first circle returned.
     * Later join taps then see a positive id and skip the lookup.
     */
    private int mCircleId = 0;
    /**
     * Either this flag or mIsHideAll hides the related-circle list in setRecordInfo, even when
     * circles exist.
     */
    private boolean mIsHideCircle = false;
    private boolean mIsHideAll = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_lecture_detail;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean createView) {
        // Arguments are read and the views built only when createView is true. getArguments must
        // be non-null, and int keys missing from the bundle read as 0 and boolean keys as false.
        if (createView) {
            mBaseActivity = (BaseActivity) getActivity();
            //获取参数
            Bundle bundle = getArguments();
            mCurLiveId = bundle.getString("liveId");
            mLectureId = bundle.getString("lectureId");
            mLectureStartTime = bundle.getString("startTime");
            mShowSignUpBarFlag = bundle.getInt("showSignUpBar");
            mShowJoinCircleBarFlag = bundle.getInt("showJoinCircleBar");
            mCircleId = bundle.getInt("circleId");
            mTitle = bundle.getString("title");
            mLectureState = bundle.getInt("state");
            mIsHideCircle = bundle.getBoolean("hideCircle",false);
            mIsHideAll = bundle.getBoolean("hideAll",false);
            MyApplication application = MyApplication.getInstance();
            // The H5 address is the configured base with the lecture id appended as text; for
            // example, lecture id 42 gives the base followed by 42.
            mWebUrl = application.getConfig().LECTURE_DETAIL_WEBURL + mLectureId;
            initView();
        }
    }

    /**
     * Must run after the layout is inflated and the arguments are read, since it relies on
     * mLectureStartTime, both bar flags, mLectureState and mWebUrl.
     */
    private void initView() {
        mDataLoadView = (DataLoadView) findViewById(R.id.lecture_detail_dataloadview);
        mLectureDetailWebView = (WebView) findViewById(R.id.lecture_detail_webview);
        mLectureDetailLl = (LinearLayout) findViewById(R.id.ll_new_lecture_detail);
        mSignUpLL = (LinearLayout) findViewById(R.id.ll_sign_up_bar);
        mJoinCircleRL = (RelativeLayout) findViewById(R.id.rl_join_circle);
        mLectureStartTimeTv = (TextView) findViewById(R.id.tv_lecture_start_time);
        mSignUpBtn = (Button) findViewById(R.id.sign_up_btn);
        mJoinCircleBtn = (Button) findViewById(R.id.btn_join_cirlce);
        mSignUpBtn.setOnClickListener(this);
        mJoinCircleBtn.setOnClickListener(this);
        mLectureStartTimeTv.setText(mLectureStartTime);
        // The join-circle bar takes priority. A join flag of 1 shows only the join bar whatever
        // the sign-up flag is; join 0 with sign-up 1 shows only the sign-up bar; both 0 hides both
        // bars.
        if (mShowJoinCircleBarFlag == 0){
            mJoinCircleRL.setVisibility(View.GONE);
            if (mShowSignUpBarFlag == 0){
                mSignUpLL.setVisibility(View.GONE);
            }else {
                mSignUpLL.setVisibility(View.VISIBLE);
            }
        }else {
            mSignUpLL.setVisibility(View.GONE);
            mJoinCircleRL.setVisibility(View.VISIBLE);
        }
        mLectureNameTv = (TextView) findViewById(R.id.tv_lecture_name);
        mLectureAboutTv = (TextView) findViewById(R.id.tv_lecture_about);
        mOtherSourceLl = (LinearLayout) findViewById(R.id.ll_other_source);
        mHomeworkTv = (TextView) findViewById(R.id.tv_homework);
        mEnclosureTv = (TextView) findViewById(R.id.tv_enclosure);
        mSpreadLl = (LinearLayout) findViewById(R.id.ll_lecture_spread);
        mShrinkLl = (LinearLayout) findViewById(R.id.ll_lecture_shrink);
        mAvatarCiv = (CircleImageView) findViewById(R.id.civ_avatar_img);
        mTeacherNameTv = (TextView) findViewById(R.id.tv_teacher_truename);
        mApproveIv = (ImageView) findViewById(R.id.iv_approve_user);
        mJobNameTv = (TextView) findViewById(R.id.tv_jobname);
        mWorkNameTv = (TextView) findViewById(R.id.tv_workname);
        mPersonAboutTv = (TextView) findViewById(R.id.tv_person_about);
        mCirclesLl = (LinearLayout) findViewById(R.id.ll_circles_of_lecture);
        mArrowUpTv = (TextView) findViewById(R.id.tv_arrow_up);
        mArrowUnfoldTv = (TextView) findViewById(R.id.tv_arrow_unfold);
        // The circle list starts expanded, so only the collapse arrow is offered; onClick swaps
        // the two arrows along with the list.
        mArrowUnfoldTv.setVisibility(View.GONE);
        mCirclesMlv = (MyListView) findViewById(R.id.mlv_learning_circles);
        //新图标
        if (AppIds.isApp3()) {
            // setCompoundDrawables draws with the drawable's current bounds, so each icon gets its
            // minimum size as bounds first, or it would draw with empty bounds.
            drawable = getResources().getDrawable(R.drawable.bunner_lecture_detail_homework);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mHomeworkTv.setCompoundDrawables(drawable, null, null, null);
            drawable = getResources().getDrawable(R.drawable.bunner_lecture_detail_enclosure);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mEnclosureTv.setCompoundDrawables(drawable, null, null, null);
        }
        mHomeworkTv.setOnClickListener(this);
        mEnclosureTv.setOnClickListener(this);
        mSpreadLl.setOnClickListener(this);
        mShrinkLl.setOnClickListener(this);
        mArrowUpTv.setOnClickListener(this);
        mArrowUnfoldTv.setOnClickListener(this);
        mAvatarCiv.setOnClickListener(this);
        //不同讲座状态加载不同的视图
        if (mLectureState == 1) {
            //显示native页面
            mLectureDetailWebView.setVisibility(View.GONE);
            mLectureDetailLl.setVisibility(View.VISIBLE);
        } else {
            //其他状态显示h5页面
            mLectureDetailWebView.setVisibility(View.VISIBLE);
            mLectureDetailLl.setVisibility(View.GONE);

            // The page starts loading before the settings below are applied. Caching is turned off
            // and the cache cleared, so each visit fetches the page again.
            mLectureDetailWebView.loadUrl(mWebUrl);
            WebSettings webSettings = mLectureDetailWebView.getSettings();
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setSupportZoom(true);
            webSettings.setJavaScriptEnabled(true);
            mLectureDetailWebView.clearCache(true);
            mLectureDetailWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link is loaded inside this same WebView instead of being handed to
                    // another app.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Each page start, including links followed inside the page, puts DataLoadView
                    // in its loading state; onPageFinished switches it to success.
                    mDataLoadView.showLoading();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    mDataLoadView.showSuccess();
                    mLectureDetailWebView.setVisibility(View.VISIBLE);
                }
            });


            mLectureDetailWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch, so the page receives no taps or scroll
                    // gestures.
                    return true;
                }
            });
        }



    }

    /**
     * Only one listener is kept. It is called only after a sign-up request succeeds, and may be
     * null.
     */
    public void setSignupStateChangeListener(SignupStateChangeListener listener) {
        mSignupStateChangeListener = listener;
    }


    //标题和各个模块的数据
    private TextView mTeacherNameTv;//name
    private ImageView mApproveIv;//认证标识
    private TextView mJobNameTv;//职务
    private TextView mWorkNameTv;//工作单位
    private TextView mPersonAboutTv;//个人简介
    private TextView mLectureNameTv;//课的名字
    private TextView mLectureAboutTv;//讲座简介
    private LinearLayout mOtherSourceLl;//作业和资料的布局
    private LinearLayout mLectureDetailLl;//讲座详情
    private TextView mHomeworkTv;//作业
    private TextView mEnclosureTv;//资料
    private LinearLayout mShrinkLl;//收起整个布局
    private LinearLayout mSpreadLl;//展开整个布局
    private TextView mArrowUpTv;//向上的箭头
    private TextView mArrowUnfoldTv;//向下的箭头
    private MyListView mCirclesMlv;//关联的圈子mlv
    private LinearLayout mCirclesLl;//关联的圈子Ll
    private CircleImageView mAvatarCiv;//头像CIV

    private String mLectureId;    //讲座id
    private String mCurLiveId;   //直播ID
    private String mLectureStartTime;       //讲座开始时间
    private LiveInfo mLiveInfo;      //直播讲座信息
    private String mWebUrl;                        //h5的链接
    private DataLoadView mDataLoadView;
    private WebView mLectureDetailWebView;
    private String mTitle;  //标题
    private int mLectureState;//讲座状态

    /**
     * Collapsed height of the lecture description. isCircleIntroduceEllipsized hard-codes the same
     * four lines, so both must change together.
     */
    private final int CONTENT_DEFAULT_MAX_LINES = 4;

    private Button mJoinCircleBtn;

    private SignupStateChangeListener mSignupStateChangeListener;


    /**
     * Receives the flag sent in the request that just succeeded; the sign-up button path always
     * sends 1.
     */
    public interface SignupStateChangeListener {
        void onSignupStateChanged(int signUpFlag);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_arrow_unfold:
                mArrowUpTv.setVisibility(View.VISIBLE);
                mArrowUnfoldTv.setVisibility(View.GONE);
                mCirclesMlv.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_arrow_up:
                mArrowUpTv.setVisibility(View.GONE);
                mArrowUnfoldTv.setVisibility(View.VISIBLE);
                mCirclesMlv.setVisibility(View.GONE);
                break;
            case R.id.civ_avatar_img:
                // Avatar preview needs setRecordInfo to have run with lecture data, since the
                // image address is built from the lecturer's user id.
                if (mRecordInfo == null) {
                    return;
                }
                if (mRecordInfo.getLecture() == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), SingleImagePreviewActivity.class);
                intent.putExtra("image_uri", AvatarHelper.getAvatarUrl(String.valueOf(mRecordInfo.getLecture().getUserId()), false));
                intent.putExtra("max", true);
                startActivity(intent);
                // Zero animation resources make the preview open with no transition.
                getActivity().overridePendingTransition(0, 0);
                break;
            case R.id.ll_lecture_shrink:
                // Collapsing restores the four-line limit. requestLayout makes the TextView
                // measure again with that limit before the controls swap.
                mLectureAboutTv.setMaxLines(CONTENT_DEFAULT_MAX_LINES);
                mLectureAboutTv.requestLayout();
                mShrinkLl.setVisibility(View.GONE);
                mSpreadLl.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_lecture_spread:
                mLectureAboutTv.setMaxLines(Integer.MAX_VALUE);
                mLectureAboutTv.requestLayout();
                mSpreadLl.setVisibility(View.GONE);
                mShrinkLl.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_enclosure:
                // Nothing happens unless the record has at least one source entry.
                if (mRecordInfo == null || mRecordInfo.getSourceList() == null || mRecordInfo.getSourceList().size() == 0) {
                    return;
                }
                // Without join access, the enclosure is blocked whenever mPublicFlag is 0 and the
                // search flag is 0 or 1. For example, join 0, search 1, public 1 passes, while
                // join 0, search 0, public 0 shows the private toast. Join access 1 always passes.
                if (mJoinCircleFlagEX != 1 && ((mSearchFlag == 0 && mPublicFlag == 0) || (mSearchFlag == 1 && mPublicFlag == 0))) {
                    ToastUtil.showToast(mBaseActivity, getString(R.string.lecture_detail_private_enclosure));
                    return;
                }
                Intent intentEnclosure = new Intent(mBaseActivity, LectureEnclosureActivity.class);
                // The shared mSourceList is refilled on each tap so the Parcelable list extra
                // holds only the current sources.
                mSourceList.clear();
                mSourceList.addAll(mRecordInfo.getSourceList());
                intentEnclosure.putParcelableArrayListExtra("sourceList", mSourceList);
                intentEnclosure.putExtra("liveId", mCurLiveId);
                startActivity(intentEnclosure);
                break;
            case R.id.tv_homework:
                // Homework needs join access whatever the public and search flags are.
                if (mJoinCircleFlagEX != 1){
                        ToastUtil.showToast(mBaseActivity, getString(R.string.lecture_detail_private_homework));
                        return;
                }
                if (mRecordInfo.getExamList() != null && mRecordInfo.getExamList().size() > 0) {
                    RecordInfoResult.ExamBean examBean = mRecordInfo.getExamList().get(0);
                    // Unread push messages tied to the first exam's id are cleared before that
                    // exam opens.
                    List<PushMessage> pushMessageList = PushMessageDao.getInstance().queryNotReadByXid(String.valueOf(examBean.getExamId()));
                    if (pushMessageList != null && pushMessageList.size() > 0) {
                        String messageIds = "";
                        // Builds a comma-joined id list. For example, ids 5 and 9 give "5,9,", and
                        // the substring drops the trailing comma to send "5,9". The list is
                        // non-empty here, so the substring end is never negative.
                        for (int i = 0; i < pushMessageList.size(); i++) {
                            messageIds = messageIds + pushMessageList.get(i).getMessageId() + ",";
                        }
                        Message message = new Message();
                        message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
                        message.obj = messageIds.substring(0, messageIds.length() - 1);
                        MyApplication.getHandlerMessafeUtil().sendMessage(message);
                        // Resets the new-homework count, then clears the stored counters for each
                        // related circle, or for every circle through id 0 when the record lists
                        // none.
                        MyApplication.getHandlerMessafeUtil().setmNewHomeWorkNum(0);
                        List<RecordInfoResult.CircleListBean> circleListBeen = mRecordInfo.getCircleList();
                        if(circleListBeen != null && circleListBeen.size() > 0) {
                            for (int i = 0; i < circleListBeen.size(); i++) {
                                loadMsgData(circleListBeen.get(i).getId());
                            }
                        } else {
                            loadMsgData(0);
                        }
                    }

                    // Opens only the first exam, with lectureFlag 1 in the intent.
                    Intent intentHomework = new Intent(mBaseActivity, OneHomeworkActivity.class);
                    intentHomework.putExtra("examId", examBean.getExamId());
                    intentHomework.putExtra("examName", examBean.getExamTitle());
                    intentHomework.putExtra("lectureFlag", 1);
                    startActivity(intentHomework);
                }
                break;
            case R.id.btn_join_cirlce:  //申请加入圈子
                // When mIsNeedReason is set, the dialog collects a reason and reports through
                // onApplyToJoinCircle. Otherwise the join goes out with no remark, using the known
                // circle id or looking it up first.
                if (mIsNeedReason) {
                    JoinCircleDialog joinCircleDialog = new JoinCircleDialog(mBaseActivity, mHint);
                    joinCircleDialog.setListener(this);
                    joinCircleDialog.showDialog();
                } else {
                    if (mCircleId > 0) {
                        applyToJoinCircle(mCircleId, null);
                    } else {
                        doJoinCircle(null);
                    }
                }
                break;
            case R.id.sign_up_btn:   //讲座报名
                // A request is sent only while the flag is 0; once it is 1, further taps do
                // nothing here.
                if (mSignUpFlag == 0) {
                    doSignUpUpdate(1);
                }
                break;

        }
    }

    /**
     * Clears the new-homework badge data for one circle, or for all circles when cicleId is 0. It
     * asks the shared handler to reload unread messages of that type, removes that type's key from
     * the handler's circle-type JSON, and deletes the stored counts.
     */
    private void loadMsgData(int cicleId) {
        Message msg = new Message();
        msg.what = HandlerMessafeUtil.GET_NOT_READ_MESSAGES_4;
        msg.arg1 = PushType.TYPE_NEW_HOMEWORK;
        msg.arg2 = cicleId;
        MyApplication.getHandlerMessafeUtil().sendMessage(msg);
        JSONObject jobject = MyApplication.getHandlerMessafeUtil().getmCircleTypeJson();
        // isNull is also true for a missing key, so remove runs only when a non-null value is
        // present.
        if (jobject != null && !jobject.isNull(String.valueOf(PushType.TYPE_NEW_HOMEWORK))) {
            jobject.remove(String.valueOf(PushType.TYPE_NEW_HOMEWORK));
        }
        if(cicleId == 0) {
            PushMessageNumDao.getInstance().deleteByType(PushType.TYPE_NEW_HOMEWORK);
        } else {
            PushMessageNumDao.getInstance().deleteByCircleIdAndType(String.valueOf(cicleId), PushType.TYPE_NEW_HOMEWORK);
        }
    }

    /**
     * Null until setRecordInfo is called; the avatar and enclosure paths in onClick return early
     * while it is null.
     */
    private RecordInfoResult mRecordInfo;
    private TextView mLectureStartTimeTv;
    /**
     * Prompt shown in JoinCircleDialog, taken from the first related circle.
     */
    private String mHint;
    /**
     * When true, the join button opens the reason dialog; when false, it joins with no remark.
     */
    private boolean mIsNeedReason;
    /**
     * 根据返回数据编辑讲座详情列表
     */
    public void setRecordInfo(RecordInfoResult recordInfo) {
        // Must be called after initView because it touches the bound views. A null record hides
        // the native layout and shows the loading view. Otherwise the native layout replaces the
        // WebView whatever the lecture state is.
        mRecordInfo = recordInfo;
        if(mRecordInfo == null){
            mLectureDetailLl.setVisibility(View.GONE);
            mDataLoadView.setVisibility(View.VISIBLE);
        }else {
            mLectureDetailWebView.setVisibility(View.GONE);
            mLectureDetailLl.setVisibility(View.VISIBLE);
            mDataLoadView.setVisibility(View.GONE);
            // The circles are copied into a local list, so the adapter and the click handler share
            // one list that later changes to the record's list do not affect.
            ArrayList<RecordInfoResult.CircleListBean> circleList = new ArrayList<>();
            if(mRecordInfo.getCircleList() != null) {
                circleList.addAll(mRecordInfo.getCircleList());
            }
            if (circleList == null || circleList.size() <= 0){
                mCirclesLl.setVisibility(View.GONE);
            } else {
                if(mIsHideCircle || mIsHideAll) {   //隐藏关联的圈子区域
                    mCirclesLl.setVisibility(View.GONE);
                } else {
                    mCirclesLl.setVisibility(View.VISIBLE);
                    final PublishCircleAdapter<RecordInfoResult.CircleListBean> mCircleAdapter = new PublishCircleAdapter<>(mBaseActivity, circleList);
                    mCirclesMlv.setAdapter(mCircleAdapter);
                    mCirclesMlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            int circleId = circleList.get(position).getId();
                            JSONArray array = MyApplication.getInstance().getActivityJA();
                            // The app-wide activity array is reset and given two single-entry
                            // nodes, one keyed by the live id and one by the circle id, only when
                            // it has fewer than two entries; otherwise it is left as is.
                            if (array.size() < 2) {
                                array.clear();
                                com.alibaba.fastjson.JSONObject lectureNode = new com.alibaba.fastjson.JSONObject();
                                lectureNode.put(mCurLiveId, "liveId");
                                array.add(lectureNode);
                                com.alibaba.fastjson.JSONObject typeNode = new com.alibaba.fastjson.JSONObject();
                                typeNode.put(String.valueOf(circleId), "circleId");
                                array.add(typeNode);
                            }
                            startActivity(new Intent(mBaseActivity, LearningCircleDetailActivity.class).putExtra("circleId", circleId));
                        }
                    });
                }
            }

            // The homework and enclosure entries each appear only when their list is non-null and
            // non-empty.
            List<RecordInfoResult.ExamBean> examBeanList = mRecordInfo.getExamList();
            if (examBeanList != null && examBeanList.size() > 0) {
                mHomeworkTv.setVisibility(View.VISIBLE);

            } else {
                mHomeworkTv.setVisibility(View.GONE);
            }
            List<LectureSource> sourceList = mRecordInfo.getSourceList();
            if (sourceList != null && sourceList.size() > 0) {
                mEnclosureTv.setVisibility(View.VISIBLE);
            } else {
                mEnclosureTv.setVisibility(View.GONE);
            }
            // The row holding both entries is hidden only when both are hidden.
            if (mHomeworkTv.getVisibility() == View.GONE && mEnclosureTv.getVisibility() == View.GONE) {
                mOtherSourceLl.setVisibility(View.GONE);
            } else {
                mOtherSourceLl.setVisibility(View.VISIBLE);
            }


            // The indent string is put before the description. An empty description leaves the
            // TextView's previous text in place.
            if(!TextUtils.isEmpty(mRecordInfo.getLecture().getDescription())) {
                mLectureAboutTv.setText(getString(R.string.indent) + mRecordInfo.getLecture().getDescription());
            }
            // Whether to offer the expand control is decided from the TextView's current layout.
            // If that layout is still null, no control is shown.
            if (isCircleIntroduceEllipsized(mLectureAboutTv.getText().length())){
                //简介超过四行，显示"展开整个布局"布局
                mShrinkLl.setVisibility(View.GONE);
                mSpreadLl.setVisibility(View.VISIBLE);
            }else {
                //简介少于四行，不显示"展开整个布局"布局
                mShrinkLl.setVisibility(View.GONE);
                mSpreadLl.setVisibility(View.GONE);
            }
            // An empty description hides the text and both the expand and collapse controls,
            // overriding the choice above.
            if(TextUtils.isEmpty(mRecordInfo.getLecture().getDescription())){
                mLectureAboutTv.setVisibility(View.GONE);
                mShrinkLl.setVisibility(View.GONE);
                mSpreadLl.setVisibility(View.GONE);
            }

            AvatarHelper.getInstance().displayAvatar(String.valueOf(mRecordInfo.getLecture().getUserId()), mAvatarCiv, true);
            if (!TextUtils.isEmpty(mRecordInfo.getLecture().getUsername())) {
                // A user name that looks like a mobile number is shown in the form returned by
                // changeMobileNumber.
                if (StringUtils.isMobileNumber(mRecordInfo.getLecture().getUsername())){
                    mTeacherNameTv.setText(StringUtils.changeMobileNumber(mRecordInfo.getLecture().getUsername()));
                }else {
                    mTeacherNameTv.setText(mRecordInfo.getLecture().getUsername());
                }
            }

            if (mRecordInfo.getLecture().getIdentityCheckFlag() ==1){
                mApproveIv.setVisibility(View.VISIBLE);
            }else {
                mApproveIv.setVisibility(View.GONE);
            }
            // An empty job name keeps the view's old text, while an empty work name, personal
            // description or lecture name hides its view.
            if (!TextUtils.isEmpty(mRecordInfo.getLecture().getJobname())) {
                mJobNameTv.setText(mRecordInfo.getLecture().getJobname());
            }
            if (!TextUtils.isEmpty(mRecordInfo.getLecture().getWorkname())) {
                mWorkNameTv.setText(mRecordInfo.getLecture().getWorkname());
            } else {
                mWorkNameTv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mRecordInfo.getLecture().getUserdescription())) {
                mPersonAboutTv.setText(getString(R.string.indent) + mRecordInfo.getLecture().getUserdescription());
            } else {
                mPersonAboutTv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mRecordInfo.getLecture().getName())) {
                mLectureNameTv.setText(mRecordInfo.getLecture().getName());
            } else {
                mLectureNameTv.setVisibility(View.GONE);
            }
            // The list is made non-focusable so it does not take focus from the rest of the page.
            mCirclesMlv.setFocusable(false);

            mPublicFlag = recordInfo.getPublicFlag();
            mSearchFlag = recordInfo.getSearchFlag();
            // Join access becomes 1 when joinFlagEX is 1 or 2, the goods id is positive, or
            // getIsTrade is true. For example, joinFlagEX 0 with goods id 3 gives 1, and
            // everything zero or false gives 0.
            if (recordInfo.getJoinFlagEX() == 1 || recordInfo.getJoinFlagEX() == 2 || recordInfo.getGoodsId() > 0 || recordInfo.getLecture().getIsTrade()) {
                mJoinCircleFlagEX = 1;
            } else {
                mJoinCircleFlagEX = 0;
            }

            if (recordInfo.getCircleList() != null && recordInfo.getCircleList().size() > 0) {
                if (!recordInfo.getCircleList().get(0).isRequestReason()) {
                    mIsNeedReason = true;
                    mHint = recordInfo.getCircleList().get(0).getJoinCirclePrompt();
                } else {
                    mIsNeedReason = false;
                }
            } else {
                // With no related circle, the join button opens the dialog with whatever mHint
                // already holds.
                mIsNeedReason = true;
            }

        }
    }
    /**
     * Filled by doJoinCircle from the lookup result; only its first entry is read.
     */
    private List<CircleList> mCircleList = new ArrayList<>();
    /**
     * Reused buffer for the enclosure intent extra, refilled on each tap.
     */
    private ArrayList<LectureSource> mSourceList = new ArrayList<>();
    private int mSearchFlag;            //搜索标志
    private int mPublicFlag;            //公开标志
    /**
     * Starts at 1, so before any data arrives the homework and enclosure access checks pass.
     */
    private int mJoinCircleFlagEX = 1;  //加入圈子标志，1可查看作业和资料，0不可
    private Drawable drawable = null;
    /**
     * 根据返回数据编辑讲座详情列表（直播）
     */
    public void setLiveInfo(LiveInfo liveInfo) {
        // Live variant: sets join access from the example's join flag, goods id or trade flag, and
        // the reason settings from the first circle, as setRecordInfo does. It does not change any
        // view.
        mLiveInfo = liveInfo;
        if (liveInfo.getExample().getJoinFlag() == 1 || liveInfo.getExample().getGoodsId() > 0 || liveInfo.getExample().getIsTrade()) {
            mJoinCircleFlagEX = 1;
        } else {
            mJoinCircleFlagEX = 0;
        }
        if(liveInfo != null) {
            if (liveInfo.getCircleList() != null && liveInfo.getCircleList().size() > 0) {
                if (!liveInfo.getCircleList().get(0).isRequestReason()) {
                    mIsNeedReason = true;
                    mHint = liveInfo.getCircleList().get(0).getJoinCirclePrompt();
                } else {
                    mIsNeedReason = false;
                }
            } else {
                mIsNeedReason = true;
            }
        }
    }
    /**
     * Lets the host set join access directly; the value is read on the next homework or enclosure
     * tap.
     */
    public void setJoinFlagEX(int joinFlag) {
        mJoinCircleFlagEX = joinFlag;
    }

    public void showJoinCircleBar(boolean show) {
        if(show){
            // Requires initView to have run. It does not change mShowJoinCircleBarFlag, which
            // applyToJoinCircle still consults.
            mJoinCircleRL.setVisibility(View.VISIBLE);
        }else {
            mJoinCircleRL.setVisibility(View.GONE);
        }
    }

    public boolean isSignUpBarShowed() {
        // Reads the bar's actual visibility, so it reflects initView, showSignUpBar and a join
        // result of 2. Requires initView to have run.
        return mSignUpLL.getVisibility() == View.VISIBLE;
    }

    public void showSignUpBar(boolean show) {
        if (show) {
            mSignUpLL.setVisibility(View.VISIBLE);
        } else {
            mSignUpLL.setVisibility(View.GONE);
        }
    }

    public void updateSignUpState(int signUpFlag) {
        // Called before initView binds the button, this does nothing, and the flag is not stored
        // either.
        if (mSignUpBtn != null) {
            if (signUpFlag == 0){
                mSignUpBtn.setText(R.string.sign_up);//未报名
            }else {
                mSignUpBtn.setText(R.string.sign_up_cancel);//已报名
            }
            mSignUpFlag = signUpFlag;
        }
    }

    private void doSignUpUpdate(final int signUpFlag) {
        // Sends the sign-up request with the token and the lecture, live and circle ids. The
        // failure toast is chosen by mSignUpFlag before the change, so a request of 1 from the
        // button shows the sign-up failure text. On success the flag is stored, the button text
        // updated, an alarm added when the new flag is 1, and the listener told.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("lectureId", mLectureId);
        params.put("liveId", mCurLiveId);
        params.put("circleId", String.valueOf(mCircleId));

        StringJsonObjectRequest<LiveInfo> requestSource = new StringJsonObjectRequest<LiveInfo>(MyApplication.getInstance().getConfig().SIGN_UP_LIVE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (mSignUpFlag == 0){
                    ToastUtil.showToast(mBaseActivity, R.string.sign_up_failed);
                }else {
                    ToastUtil.showToast(mBaseActivity, R.string.sign_up_cancel_failed);
                }
            }
        }, new StringJsonObjectRequest.Listener<LiveInfo>() {
            @Override
            public void onResponse(ObjectResult<LiveInfo> result) {
                // defaultParser with true decides success; a false result shows the same toast as
                // a network error.
                boolean bSuccess = Result.defaultParser(mBaseActivity, result, true);
                if (bSuccess) {
                    mSignUpFlag = signUpFlag;
                    if (mSignUpFlag == 0){
                        mSignUpBtn.setText(R.string.sign_up);
                    }else {
                        mSignUpBtn.setText(R.string.sign_up_success);
                        addSignUpLiveAlarm();
                    }
                    if (mSignupStateChangeListener != null) {
                        mSignupStateChangeListener.onSignupStateChanged(mSignUpFlag);
                    }

                } else {
                    if (mSignUpFlag == 0){
                        ToastUtil.showToast(mBaseActivity, R.string.sign_up_failed);
                    }else {
                        ToastUtil.showToast(mBaseActivity, R.string.sign_up_cancel_failed);
                    }
                }
            }
        }, LiveInfo.class, params);
        // Queued on the host activity. Both callbacks touch views, so they rely on the fragment's
        // views still existing when the response arrives.
        mBaseActivity.addDefaultRequest(requestSource);
    }

    /**
     * 报名讲座成功后，添加直播提醒
     */
    private void addSignUpLiveAlarm() {
        // Built from fragment state. The start time string goes through getSimpleTime, so
        // mLectureStartTime must be in a form it parses; the type value is passed as is.
        Remind alarm = new Remind();
        alarm.setUserId(mBaseActivity.mLoginUser.getUserId());
        alarm.setType(2002);
        alarm.setTitleName(mTitle);
        alarm.setStartTime(DateFormatUtil.getSimpleTime(mLectureStartTime));
        alarm.setLectureId(String.valueOf(mLectureId));
        alarm.setState(mLectureState);
        alarm.setLiveId(mCurLiveId);
        alarm.setCircleId(mCircleId);
        AlarmController.addAlarm(mBaseActivity, alarm);
    }

    /**
     * 获取讲座的圈子并申请加入
     */
    private void doJoinCircle(String reason) {
        // Looks up the lecture's circles. A failed or empty result shows the join-failure toast;
        // otherwise the first circle's id is stored in mCircleId and applied for, carrying the
        // reason through.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("lectureId", mLectureId);
        StringJsonArrayRequest<CircleList> request = new StringJsonArrayRequest<>(
                MyApplication.getInstance().getConfig().GET_CIRCLEID,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                }, new StringJsonArrayRequest.Listener<CircleList>() {
            @Override
            public void onResponse(ArrayResult<CircleList> result) {
                boolean bSuccess = Result.defaultParser(mBaseActivity, result, true);
                if (bSuccess && result.getData() != null && result.getData().size() != 0) {
                    mCircleList.clear();
                    mCircleList.addAll(result.getData());
                    mCircleId = mCircleList.get(0).getId();
                    applyToJoinCircle(mCircleId, reason);

                } else {
                    ToastUtil.showLongPeriodToast(mBaseActivity, R.string.failed_to_join_circle);
                }
            }
        }, CircleList.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * 申请加入圈子对话框监听
     */
    @Override
    public void onApplyToJoinCircle(String reason) {
        // Dialog callback. It routes the same way as the no-reason path, using the stored circle
        // id when positive and the lookup otherwise.
        if (mCircleId > 0) {
            applyToJoinCircle(mCircleId, reason);
        } else {
            doJoinCircle(reason);
        }
    }

    /**
     * 申请加入圈子
     */
    private void applyToJoinCircle(int circleId, String reason) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("circleId", String.valueOf(circleId));
        // A null or empty reason is sent as an empty remark, so the parameter is always present.
        if (!TextUtils.isEmpty(reason)) {
            params.put("remark", reason);
        } else {
            params.put("remark", "");
        }
        StringJsonObjectRequest<Integer> requestSource = new StringJsonObjectRequest<Integer>(MyApplication.getInstance().getConfig().APPLY_JOIN_CIRCLE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mBaseActivity);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean bSuccess = Result.defaultParser(mBaseActivity, result, true);
                // The returned code picks the outcome. 1, 0 and 3 only show a toast; 2 hides the
                // join bar, restores the sign-up bar by mShowSignUpBarFlag and broadcasts
                // APPLY_JOIN_CIRCLE_SUCCESS; any other value does nothing.
                if (bSuccess && result.getData() != null) {
                    Integer integer = result.getData();
                    if (integer == 1) {
                        ToastUtil.showLongPeriodToast(mBaseActivity, R.string.join_circle_success);
                    } else if (integer == 0) {
                        ToastUtil.showLongPeriodToast(mBaseActivity, R.string.failed_to_join_circle);
                    } else if (integer == 2) {
                        // Clearing the flag keeps it in step with the hidden join bar.
                        mShowJoinCircleBarFlag = 0;
                        mJoinCircleRL.setVisibility(View.GONE);
                        if (mShowSignUpBarFlag == 0){
                            mSignUpLL.setVisibility(View.GONE);
                        }else {
                            mSignUpLL.setVisibility(View.VISIBLE);
                        }
                        //通知圈子申请成功
                        mBaseActivity.sendBroadcast(new Intent(Constants.APPLY_JOIN_CIRCLE_SUCCESS));
                    } else if (integer == 3) {
                        ToastUtil.showLongPeriodToast(mBaseActivity, R.string.apply_join_failed);
                    }
                } else {
                    ToastUtil.showErrorNet(mBaseActivity);
                }
            }
        }, Integer.class, params);
        mBaseActivity.addDefaultRequest(requestSource);
    }



    //判断简介是否超过四行~
    private boolean isCircleIntroduceEllipsized(int detailIntroduceLen) {
        // Counts the text as longer than four lines when the layout has at least four lines and
        // the text length is past the end offset of the fourth line (index 3). For example, 180
        // characters with the fourth line ending at 120 gives true. A null layout, or one with
        // fewer than four lines, gives false.
        boolean ellipsized = false;
        Layout layout = mLectureAboutTv.getLayout();
        if (layout != null) {
            final int lines = layout.getLineCount();
            if (lines >= 4) {
                final int enter = layout.getLineEnd(3);
                ellipsized = detailIntroduceLen > enter;
            }
        }
        return ellipsized;
    }





    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
