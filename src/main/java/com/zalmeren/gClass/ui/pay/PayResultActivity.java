/*
 * Shows the result screen after paying for a lecture, topic or learning circle, or after paying
 * for a gift voucher, and sends the user on to the next screen. onCreate copies the intent extras
 * into fields, and initView builds the title, image and guide text from mState and mType, turning
 * each 「已购」 in the guide text into a link to HaveBoughtActivity. The go-to button, the action-bar
 * back button and system back all call gotoAppoint. It opens the next screen from the stored
 * extras or, for order details that are not circles, through goLearning. goLearning asks the
 * server for item data first and uses mIsGoing to block repeated taps while a request is in
 * flight.
 */
package com.zalmeren.gClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.ThemeAndLecture;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.home.LiveRoomActivity;
import com.zalmeren.gClass.ui.home.SelfLearningActivity;
import com.zalmeren.gClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.gClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.gClass.ui.topic.TopicDetailActivity;
import com.zalmeren.gClass.util.DateFormatUtil;
import com.zalmeren.gClass.util.MyClickableSpan;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every field is filled once from the launching intent in onCreate, except the views, which
 * initView sets, and mIsGoing, which goLearning changes.
 */
public class PayResultActivity extends BaseActivity implements View.OnClickListener {
    // 1 = lecture, 2 = topic, 3 = learning circle
    private int mType;
    /**
     * Cover image URL, passed on to the lecture screens as lectureCoverUrl.
     */
    private String mLogo;
    private String mLectureId;
    private String mCurLiveId;
    private String mTopicId;
    private TextView mTitleTv;
    private String mNameStr;
    private TextView mPaySuccessTv;
    private TextView mGuideTv;
    private TextView mGoToTv;
    private ImageView mPaySuccessIv;
    private String mLectureDesc;
    /**
     * Read as an int extra, but sent to HaveBoughtActivity as a String.
     */
    private int mCircleId;
    /**
     * 1 opens SelfLearningActivity; any other value opens LiveRoomActivity. The default of 1 means
     * a missing extra leads to self-learning.
     */
    private int mLectureState;
    private String mLectureStartTime;
    /**
     * When true, a lecture or topic is opened through goLearning with server data instead of the
     * stored extras.
     */
    private boolean mIsOrderDetail = false;
    /**
     * 0 picks TopicDetailActivity; any other value picks DefaultTopicDetailActivity.
     */
    private int mThemeType;
    private int mExitFlag;
    private int mSearchFlag;
    /**
     * Set while a goLearning request is pending so a second tap only shows a toast.
     */
    private boolean mIsGoing;
    /**
     * Item id sent to the server in goLearning and reused there as the lecture or topic id.
     */
    private long mItemId;
    private boolean mIsHideCircle = false;
    private boolean mIsHideAll;
    // 1 = paid for oneself, 2 = paid as a gift voucher
    private int mState;
    private int mTempletId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        mType = getIntent().getIntExtra("type", 0);
        mLogo = getIntent().getStringExtra("logo");
        mNameStr = getIntent().getStringExtra("name");
        mLectureDesc = getIntent().getStringExtra("lectureDesc");
        mLectureId = getIntent().getStringExtra("lectureId");
        mCurLiveId = getIntent().getStringExtra("liveId");
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mLectureState = getIntent().getIntExtra("lectureState", 1);
        mLectureStartTime = getIntent().getStringExtra("startTime");
        mThemeType = getIntent().getIntExtra("themeType", 0);
        mTopicId = getIntent().getStringExtra("topicId");
        // The exit flag defaults to -1, unlike the other int extras, which default to 0 or 1.
        mExitFlag = getIntent().getIntExtra("exitFlag", -1);
        mSearchFlag = getIntent().getIntExtra("searchFlag", 0);
        mIsOrderDetail = getIntent().getBooleanExtra("orderDetail", false);
        mItemId = getIntent().getLongExtra("itemId", 0);
        mIsHideCircle = getIntent().getBooleanExtra("hideCircle", false);
        mIsHideAll = getIntent().getBooleanExtra("hideAll", false);
        mState = getIntent().getIntExtra("state", 1);
        mTempletId = getIntent().getIntExtra("templetId", 0);
        initView();
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        // Any state other than 1 gets the gift title, while the message below only handles states
        // 1 and 2.
        if (mState == 1)
            mTitleTv.setText("支付");
        else
            mTitleTv.setText("赠送");
        mPaySuccessIv = (ImageView) findViewById(R.id.iv_pay_success);
        mPaySuccessTv = (TextView) findViewById(R.id.tv_pay_success);
        mGuideTv = (TextView) findViewById(R.id.tv_guide);
        mGoToTv = (TextView) findViewById(R.id.tv_go_to);
        // Stays empty when mState is 1 with an mType outside 1 to 3, or when mState is neither 1
        // nor 2. The guide text is then blank and has no links.
        String message = "";
        if (mState == 1) {
            if (mType == 3) {
                message = "您已成为" + mNameStr + "学习圈可在「我的」-「已购」中找到并学习";
            } else if (mType == 2) {
                message = "您购买的" + mNameStr + "专题可以在「我的」-「已购」中找到并学习";
            } else if (mType == 1) {
                message = "您购买的" + mNameStr + "讲座可在「我的」-「已购」中找到并学习";
            }
        } else if (mState == 2) {
            // Only the gift case replaces the default image, success text and button label from
            // the layout.
            mPaySuccessIv.setImageResource(R.drawable.voucher_pay_success);
            mPaySuccessTv.setText("支付成功！\n马上赠送给好友吧！");
            // This text contains no 「已购」, so the loop below adds no link in the gift case.
            message = "可在「我的钱包」-「优惠券」找到，并随时查看领取情况";
            mGoToTv.setText("查看券详情");
        }
        // make every 「已购」 in the guide text a link to the purchased list
        SpannableStringBuilder ss = new SpannableStringBuilder(message);
        // Matches the bracketed word literally, since it contains no regex metacharacters.
        Pattern pattern = Pattern.compile("「已购」");
        Matcher hashMatcher = pattern.matcher(message);
        while (hashMatcher.find()) {
            hashMatcher.group();
            // Each match gets its own span, and every span opens the same purchased list for the
            // current item.
            MyClickableSpan clickableSpan = new MyClickableSpan(mContext, new MyClickableSpan.MyClickableSpanListener() {
                @Override
                public void onTextClick() {
                    Intent intent = new Intent(PayResultActivity.this, HaveBoughtActivity.class);
                    if (mType == 3) {
                        // The circle id is turned into a String so the itemId extra is a String
                        // for all three types.
                        intent.putExtra("itemId", String.valueOf(mCircleId));
                    } else if (mType == 1) {
                        intent.putExtra("itemId", mLectureId);
                    } else if (mType == 2) {
                        intent.putExtra("itemId", mTopicId);
                    }
                    intent.putExtra("hideCircle", mIsHideCircle);
                    intent.putExtra("hideAll", mIsHideAll);
                    intent.putExtra("itemType", mType);
                    PayResultActivity.this.startActivity(intent);
                }
            });
            // The match offsets fit the builder because both come from the same message string.
            // With EXCLUSIVE_EXCLUSIVE, text inserted at either edge is not linked.
            ss.setSpan(clickableSpan, hashMatcher.start(), hashMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mGuideTv.setText(ss);
        // Without a LinkMovementMethod, taps on the TextView would not reach the clickable spans.
        mGuideTv.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mGoToTv.setOnClickListener(this);
    }

    /**
     * isBack is true for the back button and system back. In the gift state, back only finishes,
     * while the go-to button opens the coupon details first. In the purchase state, isBack changes
     * nothing, and the next screen opens either way.
     */
    private void gotoAppoint(boolean isBack) {
        if (mState == 2) {
            if (!isBack) {
                Intent intent = new Intent(this, CouponInfoActivity.class);
                // CouponInfoActivity receives the template id as a String, for example 12 becomes
                // "12".
                intent.putExtra("templetId", String.valueOf("" + mTempletId));
                startActivity(intent);
            }
            finish();
        } else {
            // Order details route circles straight to the circle screen and hand every other type
            // to goLearning.
            if (mIsOrderDetail) {
                if (mType == 3) {
                    Intent intent = new Intent(this, LearningCircleDetailActivity.class);
                    intent.putExtra("circleId", mCircleId);
                    startActivity(intent);
                    // Only the circle branch finishes here. goLearning finishes the activity
                    // itself after a successful response.
                    finish();
                } else {
                    goLearning();
                }
            } else {
                if (mType == 1) {
                    // Lecture extras come from this activity's own intent. A lecture state of 1
                    // gives self-learning with the hide flags, and any other state gives the live
                    // room with start time and state.
                    if (mLectureState == 1) {
                        Intent intent = new Intent(mContext, SelfLearningActivity.class);
                        intent.putExtra("lectureId", mLectureId);
                        intent.putExtra("liveId", mCurLiveId);
                        intent.putExtra("lectureTitle", mNameStr);
                        intent.putExtra("lectureDesc", mLectureDesc);
                        intent.putExtra("lectureCoverUrl", mLogo);
                        intent.putExtra("circleId", mCircleId);
                        intent.putExtra("hideCircle", mIsHideCircle);
                        intent.putExtra("hideAll", mIsHideAll);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, LiveRoomActivity.class);
                        intent.putExtra("lectureId", mLectureId);
                        intent.putExtra("liveId", mCurLiveId);
                        intent.putExtra("lectureTitle", mNameStr);
                        intent.putExtra("lectureDesc", mLectureDesc);
                        intent.putExtra("lectureCoverUrl", mLogo);
                        intent.putExtra("circleId", mCircleId);
                        intent.putExtra("startTime", mLectureStartTime);
                        intent.putExtra("state", mLectureState);
                        startActivity(intent);
                    }
                } else if (mType == 2) {
                    Intent intent = new Intent();
                    // Topics use the theme type from the intent here, while goLearning uses the
                    // one the server returns.
                    if (mThemeType == 0) {
                        intent.setClass(this, TopicDetailActivity.class);
                    } else {
                        intent.setClass(this, DefaultTopicDetailActivity.class);
                    }
                    intent.putExtra("circleId", mCircleId);
                    intent.putExtra("topicId", mTopicId);
                    intent.putExtra("exitFlag", mExitFlag);
                    intent.putExtra("searchFlag", mSearchFlag);
                    startActivity(intent);
                }
                // Runs after each type branch, so a circle that is not an order detail closes the
                // screen without opening another.
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_go_to:
                gotoAppoint(false);
                break;
            case R.id.lv_img_btn_left:
                gotoAppoint(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The base handling runs first, then gotoAppoint(true) opens the same next screen as the
        // action-bar back button.
        super.onBackPressed();
        gotoAppoint(true);
    }

    private void goLearning() {
        // A second call while a request is pending only shows a toast, so one tap opens at most
        // one screen.
        if (mIsGoing) {
            ToastUtil.showToast(this, "正在跳转，请稍候");
        } else {
            mIsGoing = true;
            HashMap<String, String> requestParams = new HashMap<>();
            // The server picks the item by itemId plus itemType, where mType 1 is a lecture and 2
            // is a topic.
            requestParams.put("access_token", LoginHelper.getAccessToken());
            requestParams.put("itemId", String.valueOf(mItemId));
            requestParams.put("itemType", String.valueOf(mType));
            StringJsonObjectRequest<ThemeAndLecture> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().GO_TO_LEARN, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A network error clears the guard so the user can tap again, and the screen
                    // stays open.
                    ToastUtil.showErrorNet(mContext);
                    mIsGoing = false;
                }
            }, new StringJsonObjectRequest.Listener<ThemeAndLecture>() {
                @Override
                public void onResponse(ObjectResult<ThemeAndLecture> result) {
                    // The flag is cleared before checking the result. A failed or empty response
                    // leaves the screen open and lets the user retry.
                    boolean success = Result.defaultParser(mContext, result, true);
                    mIsGoing = false;
                    if (success && result.getData() != null) {
                        Intent intent = null;
                        ThemeAndLecture tal = result.getData();
                        if (mType == 2) {
                            // Chooses the topic screen from the theme type the server returns, not
                            // from mThemeType.
                            if (tal.getThemeType() == 0) {
                                intent = new Intent(mContext, TopicDetailActivity.class);
                            } else {
                                intent = new Intent(mContext, DefaultTopicDetailActivity.class);
                            }
                            intent.putExtra("circleId", tal.getCircleId());
                            // The item id doubles as the topic id and is sent as its decimal
                            // String.
                            intent.putExtra("topicId", String.valueOf(mItemId));
                            intent.putExtra("exitFlag", tal.getExitFlag());
                            intent.putExtra("searchFlag", tal.getSearchenableFlag());
                        } else if (mType == 1) {
                            // A server lecture state of 1 means self-learning, mirroring the
                            // mLectureState rule in gotoAppoint.
                            if (tal.getState() == 1) {
                                intent = new Intent(mContext, SelfLearningActivity.class);
                                intent.putExtra("lectureId", String.valueOf(mItemId));
                                intent.putExtra("liveId", String.valueOf(tal.getLiveId()));
                                intent.putExtra("lectureTitle", tal.getName());
                                intent.putExtra("lectureDesc", tal.getDescription());
                                intent.putExtra("lectureCoverUrl", tal.getUrl());
                                intent.putExtra("hideCircle", mIsHideCircle);
                                intent.putExtra("hideAll", mIsHideAll);
                            } else {
                                intent = new Intent(mContext, LiveRoomActivity.class);
                                intent.putExtra("lectureId", String.valueOf(mItemId));
                                intent.putExtra("liveId", String.valueOf(tal.getLiveId()));
                                // The live room gets a start time formatted by DateFormatUtil from
                                // the server value, not the startTime extra.
                                String startTime = DateFormatUtil.getLivingStartTime(tal.getStartTime());
                                intent.putExtra("startTime", startTime);
                                intent.putExtra("lectureTitle", tal.getName());
                                intent.putExtra("lectureDesc", tal.getDescription());
                                intent.putExtra("lectureCoverUrl", tal.getUrl());
                                intent.putExtra("state", tal.getState());
                            }
                        }
                        mIsGoing = false;
                        startActivity(intent);
                        finish();
                    }
                }
            }, ThemeAndLecture.class, requestParams);
            // The request is sent only once added here, and its callbacks run later, after this
            // method returns.
            addDefaultRequest(request);
        }
    }
}
