/*
 * Lets a lecturer choose a live time window, a publishing range and learning circles for a
 * lecture, submits them to one of three server endpoints, and then closes with a result for the
 * caller. onCreate reads the lecture and mode extras. initView prefills a start time rounded up to
 * the next half hour and an end time one hour later. onClick drives the two time dialogs, the
 * range picker (PublishActivity, whose answer arrives in onActivityResult) and the submit button.
 * The submit button picks publishRecord, updateLive or doPublish from mPublishType, mState and
 * whether a live id exists. Each of these needs mPublicFlag, which only onActivityResult sets, and
 * each holds isPublishLecture while its request is pending.
 */
package com.zalmeren.gClass.ui.createlive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.PublishCircleAdapter;
import com.zalmeren.gClass.bean.LearningCircle;
import com.zalmeren.gClass.bean.Remind;
import com.zalmeren.gClass.remind.AlarmController;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.DateChooseUtil;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.FlowLayout;
import com.zalmeren.gClass.view.MyListView;
import com.zalmeren.gClass.view.PickerView;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PublishDetailActivity extends BaseActivity implements View.OnClickListener, PickerView.onSelectListener {

    private ImageView mCoverImg;
    private String mCoverUrl;
    private String mLectureName;
    private String mTagName;
    private String mLiveId;
    private TextView mLectureTitle;
    private TextView mTeacherName;
    private TextView mDepartment;
    private TextView mStartTimeTV;
    private TextView mEndTimeTV;

    private TextView mRange;
    private PublishCircleAdapter<String> mPublishCircle;

    /**
     * Set together with mPublicFlag in onActivityResult from the chosen range string; sent as
     * searchFlag by all three publish requests.
     */
    private String mSearchFlag;
    /**
     * Null until a range is chosen; every publish path refuses to send while this is empty and
     * shows the "choose circle or platform" toast instead.
     */
    private String mPublicFlag;
    /**
     * Circle ids parallel to mCircleList and mCircleMsg; all three are cleared and refilled
     * together in onActivityResult.
     */
    private ArrayList<Integer> mCircleId;
    private MyListView mCircles;

    private List<LearningCircle> mCircleList;
    /**
     * Adapter rows for the circle list, each built as "icon&name&circleId" from one
     * LearningCircle.
     */
    private ArrayList<String> mCircleMsg;

    private TextView mTitle;
    private Button mRightBtn;

    private DateChooseUtil dateStart;
    private DateChooseUtil dateEnd;
    private String initTime;
    private FlowLayout mTagsFl;
    private LinearLayout mLivingTimeLl;
    /**
     * Briefly holds the dialog's display text, then the start as an epoch-millisecond string; this
     * string is what the live requests send as startTime.
     */
    private String mStartTime;
    private String mEndTime;
    private String mTime;
    private SimpleDateFormat mSdf;
    private int mLectureId;
    private int mState;
    private int mDefaultCircleId;
    private String mDefaultCircleMsg;

    /**
     * Read from the "publishType" extra in onCreate; it controls whether the live-time row is
     * shown and which request the submit button sends.
     */
    private int mPublishType = 0;//默认为可直播可点播：0  点播：1    纯直播:2

    private final int REQUEST_CODE_PUBLISH = 1;
    /**
     * Empty means no range chosen; the range picker is then opened with appoint_circle as its
     * preset.
     */
    private String mRangeString = "";

    /**
     * Epoch milliseconds of the start and end, used for the ordering checks and the alarm; they
     * stay 0 if parsing fails.
     */
    private long mStartMillionSeconds = 0;
    private long mEndMillionSeconds = 0;

    /**
     * Passed through from the caller to PublishActivity unchanged, and only when it is non-empty.
     */
    private ArrayList<Integer> mRequestCircleList;

    /**
     * True from the moment a publish request is built until either of its callbacks runs; while it
     * is set, every click is refused.
     */
    private boolean isPublishLecture = false;
    /**
     * Time of the last submit click that got past validation; this drives the 3-second guard in
     * onClick.
     */
    private long lastPubllishTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_detail);
        // Integer extras default to 0 when absent, so a missing "publishType" means the combined
        // live and replay mode.
        mLectureId = getIntent().getIntExtra("lectureId", 0);
        mCoverUrl = getIntent().getStringExtra("coverurl");
        mLectureName = getIntent().getStringExtra("lecturename");
        mTagName = getIntent().getStringExtra("tagname");
        mLiveId = getIntent().getStringExtra("liveId");
        mState = getIntent().getIntExtra("state", 0);

        mDefaultCircleId = getIntent().getIntExtra("circleId", 0);
        mDefaultCircleMsg = getIntent().getStringExtra("circleMsg");
        mPublishType = getIntent().getIntExtra("publishType", 0);
        mRequestCircleList = getIntent().getIntegerArrayListExtra("requestCircleList");
        initView();
    }


    private void initView() {
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(R.string.publish_lecture);

        mRightBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText("申请发布");
        mRightBtn.setTextColor(getResources().getColor(R.color.app_default_green));
        mRightBtn.setOnClickListener(this);

        mCoverImg = (ImageView) findViewById(R.id.iv_lecture_picture);
        mLectureTitle = (TextView) findViewById(R.id.tv_lecture_title);
        mTeacherName = (TextView) findViewById(R.id.tv_teacher_name);
        mDepartment = (TextView) findViewById(R.id.tv_teacher_department);
        mLivingTimeLl = (LinearLayout) findViewById(R.id.ll_publish_living_time);
        // Type 1 always hides the live-time row. Type 2 shows it only when state is 6. Type 0
        // always shows it.
        if (mPublishType == 1) {//如果是纯点播
            mLivingTimeLl.setVisibility(View.GONE);
        } else if (mPublishType == 2) {
            if (mState != 6) {
                mLivingTimeLl.setVisibility(View.GONE);
            }
        }
        mStartTimeTV = (TextView) findViewById(R.id.tv_living_time);
        mEndTimeTV = (TextView) findViewById(R.id.tv_living_end_time);
        mRange = (TextView) findViewById(R.id.tv_publish_range);
        mTagsFl = (FlowLayout) findViewById(R.id.fl_tag_name);
        mCircleId = new ArrayList<>();
        mCircles = (MyListView) findViewById(R.id.xlv_learning_circles);
        mCircleList = new ArrayList<>();
        mCircleMsg = new ArrayList<>();
        mPublishCircle = new PublishCircleAdapter<>(mContext, mCircleMsg);
        mCircles.setAdapter(mPublishCircle);
        // Every substring offset below relies on this fixed layout: year at 0-3, month at 5-6, day
        // at 8-9, hour at 12-13 and minute at 15-16, 17 characters in all.
        mSdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        initTime = mSdf.format(new Date());

        String dayStr = initTime.substring(8, 10);
        String hourStr = initTime.substring(12, 14);
        String minuteStr = initTime.substring(15, 17);
        int dayInt = Integer.parseInt(dayStr);
        int hour = Integer.parseInt(hourStr);
        int minute = Integer.parseInt(minuteStr);
        // Rounds the current time up to a half-hour mark. For example, 14:20 becomes 14:30 and
        // 14:30 stays 14:30, while 14:45 becomes 15:00 and 08:45 becomes 09:00 with the zero pad
        // added by hand.
        if(minute <= 30) {//如果在0-30分内，选择30分
            initTime = initTime.substring(0,15) + "30";
        }else {//如果在30-60分内，选择下一小时的00分
            if(hour < 9) {
                initTime =  initTime.substring(0,12) + "0" + String.valueOf(hour + 1) + ":00";
            }else if(hour == 23) {//如果为23点，选择第二天00:00
                Calendar nextDay = Calendar.getInstance();
                // Calendar months are 0-based, hence the -1 on the parsed month.
                nextDay.set(Integer.parseInt(initTime.substring(0, 4)), Integer.parseInt(initTime.substring(5, 7)) - 1, dayInt + 1, 0, 0);
                initTime = mSdf.format(nextDay.getTime());
            }else {
                initTime = initTime.substring(0,12) + String.valueOf(hour + 1) + ":00";
            }
        }

        mStartTimeTV.setText(initTime);

        // The default end is the rounded start plus one hour on the display: 14:30 gives 15:30,
        // and 23:30 gives the next day's 00:30 by the same Calendar rollover.
        int endHour = Integer.parseInt(initTime.substring(12,14));
        String endMinuteStr = initTime.substring(15,17);
        if(endHour < 9) {
            mEndTimeTV.setText(initTime.substring(0, 12) + "0" + String.valueOf(endHour + 1)+ ":" + endMinuteStr);
        }else if(endHour == 23) {
            Calendar endDay = Calendar.getInstance();
            endDay.set(Integer.parseInt(initTime.substring(0, 4)), Integer.parseInt(initTime.substring(5, 7)) - 1, Integer.parseInt(initTime.substring(8, 10)) + 1, 0, Integer.parseInt(endMinuteStr));
            mEndTimeTV.setText(mSdf.format(endDay.getTime()));
        }else {
            mEndTimeTV.setText( initTime.substring(0, 12) + String.valueOf(endHour + 1) + ":" + endMinuteStr);
        }

        mTime = initTime;
        String year = mTime.substring(0,4);
        String month = mTime.substring(5,7);
        String day = mTime.substring(8,10);
        String hours = mTime.substring(12,14);
        String minutes = mTime.substring(15,17);
        // Strips the separators to get yyyyMMddHHmm digits, which are then parsed with an hh
        // pattern.
        mTime = year + month + day + hours + minutes;
        SimpleDateFormat sdfX = new SimpleDateFormat("yyyyMMddhhmm");
        try {
            mStartMillionSeconds = sdfX.parse(mTime).getTime();
            // For example, 12:30 parses as 00:30, and adding 43,200,000 ms restores 12:30.
            if(hours.equals("12")) {//"hh"把12点解析为0点，需加上12个小时
                mStartMillionSeconds = mStartMillionSeconds + 12 * 60 * 60 * 1000;
            }
            mStartTime = String.valueOf(mStartMillionSeconds);
            // The end millis are set to start plus 3,600,000 ms, matching the one-hour default
            // shown on screen.
            mEndMillionSeconds = mStartMillionSeconds + 60 * 60 * 1000;
            mEndTime = String.valueOf(mEndMillionSeconds);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // The two pickers start from the prefilled texts, so their first display matches the
        // labels.
        dateStart = new DateChooseUtil(this, initTime);
        dateEnd = new DateChooseUtil(this, mEndTimeTV.getText().toString());

        findViewById(R.id.fl_start_time).setOnClickListener(this);
        findViewById(R.id.fl_end_time).setOnClickListener(this);
        findViewById(R.id.fl_publish).setOnClickListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);

        if (!TextUtils.isEmpty(mCoverUrl)) {
            ImageLoader.getInstance().displayImage(MyApplication.getInstance().getConfig().downloadUrl + mCoverUrl, mCoverImg);
        }
        if (!TextUtils.isEmpty(mLectureName)) {
            mLectureTitle.setText(mLectureName);
        }
        if (!TextUtils.isEmpty(mTagName)) {
            mTagsFl.setTags(StringUtils.splitString(mTagName), false);
            mTagsFl.setSingleLine();
        }
        if (!TextUtils.isEmpty(mLoginUser.getName())) {
            mTeacherName.setText(mLoginUser.getName());
        } else {
            mTeacherName.setText(mLoginUser.getNickName());
        }
        if (!TextUtils.isEmpty(mLoginUser.getJob())) {
            mDepartment.setText(mLoginUser.getJob());
        }

    }

    @Override
    public void onClick(View v) {
        // This guard comes before the switch, so while a request is pending even the back arrow
        // and the time rows do nothing.
        if (isPublishLecture) {//如果正在发布中，则点击无效
            ToastUtil.showToast(this, "讲座正在发布中");
            return;
        }
        switch (v.getId()) {
            case R.id.fl_start_time:
                dateStart.showDialog();
                // A new listener is attached on every click; the callback reads the chosen value
                // from dateStart.returnDate().
                dateStart.setListener(new DateChooseUtil.OnClickListener() {
                    @Override
                    public void onOkClick() {
                        // The previous text, string and millis are saved before anything is
                        // overwritten, so a rejected choice can be fully restored.
                        String lastStartText = mStartTimeTV.getText().toString();
                        String lastStartTime = mStartTime;
                        long lastStartMillis = mStartMillionSeconds;
                        String mTime = dateStart.returnDate();
                        mStartTimeTV.setText(mTime);
                        mStartTime = mTime;
                        String year = mTime.substring(0, 4);
                        String month = mTime.substring(5, 7);
                        String day = mTime.substring(8, 10);
                        String hour = mTime.substring(12, 14);
                        String minute = mTime.substring(15, 17);
                        mTime = year + month + day + hour + minute;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmm");
                        try {
                            mStartMillionSeconds = sdf.parse(mTime).getTime();
                            if (hour.equals("12")) {//"hh"把12点解析为0点，需加上12个小时
                                mStartMillionSeconds = mStartMillionSeconds + 12 * 60 * 60 * 1000;
                            }
                            mStartTime = String.valueOf(mStartMillionSeconds);

                            // A rejected start puts back the previous start and reopens the
                            // dialog.
                            if (mStartMillionSeconds <= System.currentTimeMillis()) {
                                ToastUtil.showToast(mContext, "开始时间不能小于当前时间！");
                                mStartTimeTV.setText(lastStartText);
                                mStartTime = lastStartTime;
                                mStartMillionSeconds = lastStartMillis;
                                dateStart.showDialog();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
                break;
            case R.id.fl_end_time:
                dateEnd.showDialog();
                dateEnd.setListener(new DateChooseUtil.OnClickListener() {
                    @Override
                    public void onOkClick() {
                        // The display text and the millisecond string follow the same steps as the
                        // start, including the 12 o'clock correction.
                        String mTime = dateEnd.returnDate();
                        mEndTimeTV.setText(dateEnd.returnDate());
                        mEndTime = dateEnd.returnDate();

                        String year = mTime.substring(0, 4);
                        String month = mTime.substring(5, 7);
                        String day = mTime.substring(8, 10);
                        String hour = mTime.substring(12, 14);
                        String minute = mTime.substring(15, 17);
                        mTime = year + month + day + hour + minute;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmm");
                        try {
                            mEndMillionSeconds = sdf.parse(mTime).getTime();
                            if (hour.equals("12")) {//"hh"把12点解析为0点，需加上12个小时
                                mEndMillionSeconds = mEndMillionSeconds + 12 * 60 * 60 * 1000;
                            }
                            mEndTime = String.valueOf(mEndMillionSeconds);

                            // A rejected end keeps the new values in the fields and reopens the
                            // dialog; the submit paths check the order again before sending.
                            if (mEndMillionSeconds <= mStartMillionSeconds) {
                                ToastUtil.showToast(mContext, "结束时间必须晚于开始时间！");
                                dateEnd.showDialog();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
                break;
            case R.id.fl_publish:
                Intent intent = new Intent(mContext, PublishActivity.class);
                // With no range chosen yet, PublishActivity receives appoint_circle as the preset
                // range.
                if (TextUtils.isEmpty(mRangeString)) {
                    mRangeString = getString(R.string.appoint_circle);
                }
                // mCircleList is an ArrayList, so it can go through the Serializable extra; its
                // result comes back in onActivityResult.
                intent.putExtra("circles", (Serializable) mCircleList);
                intent.putExtra("defaultCircleId", mDefaultCircleId);
                intent.putExtra("range", mRangeString);
                intent.putExtra("lectureId", mLectureId);
                if (mRequestCircleList != null && mRequestCircleList.size() > 0) {
                    intent.putIntegerArrayListExtra("requestCircleList", mRequestCircleList);
                }

                startActivityForResult(intent, REQUEST_CODE_PUBLISH);
                break;
            case R.id.lv_img_btn_left:
                returnNormal();
                break;
            case R.id.btn_actionbar_right: {
                long now = System.currentTimeMillis();
                // Clicks within 3000 ms of the last accepted submit are ignored silently.
                // lastPubllishTime is updated only after the branch below runs without a break, so
                // a failed check does not start the 3-second window.
                if (now - lastPubllishTime > 3000) {
                    // The order matters: replay-only wins over state 6, state 6 wins over pure
                    // live, and only the combined mode reaches doPublish.
                    if (mPublishType == 1) {//纯点播发布
                        publishRecord();
                    } else if (mState == 6) {//重新申请发布
                        if (mEndMillionSeconds <= mStartMillionSeconds) {
                            ToastUtil.showToast(mContext, "结束时间要大于开始时间，请重新选择时间！");
                            break;
                        }
                        updateLive();
                    } else if (mPublishType == 2) {//纯直播发布
                        // Pure-live mode sends "0" for both times, while addLiveAlarm still uses
                        // mStartMillionSeconds.
                        mStartTime = "0";
                        mEndTime = "0";
                        updateLive();
                    } else {
                        //mStartTime  mEndTime  直播
                        //传0  点播
                        if (TextUtils.isEmpty(mLiveId)) {
                            doPublish();
                        } else {
                            if (TextUtils.isEmpty(mPublicFlag)) {
                                ToastUtil.showToast(this, "请选择发布到学习圈或者全平台");
                                break;
                            } else {
                                // 如果结束时间不大于开始时间
                                if (mEndMillionSeconds <= mStartMillionSeconds) {
                                    ToastUtil.showToast(mContext, "结束时间要大于开始时间，请重新选择时间！");
                                    break;
                                } else {
                                    if (isPublishLecture) {
                                        ToastUtil.showToast(this, "讲座正在发布中");
                                        break;
                                    } else {
                                        updateLive();
                                    }
                                }
                            }
                        }
                    }
                    lastPubllishTime = now;
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onSelect(String text) {

    }

    /**
     * 重新申请发布
     */
    private void updateLive() {
        // updateLive checks the flag again itself because the state-6 and pure-live callers reach
        // it without checking mPublicFlag first.
        if (TextUtils.isEmpty(mPublicFlag)) {
            ToastUtil.showToast(this, "请选择发布到学习圈或者全平台");
        } else if (isPublishLecture) {
            ToastUtil.showToast(this, "讲座正在发布中");
        } else {
            // The flag is set before the request is queued, and both the error callback and the
            // response callback clear it, so a failure allows another try.
            isPublishLecture = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            params.put("liveId", mLiveId);
            params.put("lectureId", String.valueOf(mLectureId));
            params.put("startTime", mStartTime);
            params.put("endTime", mEndTime);
            params.put("publicFlag", mPublicFlag);
            params.put("searchFlag", mSearchFlag);
            // Circle ids are joined with commas and no trailing separator, so [3, 7, 9] becomes
            // "3,7,9"; with no circles the circleList key is left out.
            if (mCircleId.size() > 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < mCircleId.size(); i++) {
                    if (i == mCircleId.size() - 1) {
                        sb.append(mCircleId.get(i));
                    } else {
                        sb.append(mCircleId.get(i) + ",");
                    }
                }
                params.put("circleList", sb.toString());
            }
            StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(mConfig.UPDATE_LIVE,
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ToastUtil.showErrorNet(PublishDetailActivity.this);
                            isPublishLecture = false;
                        }
                    }, new StringJsonObjectRequest.Listener<Void>() {

                @Override
                public void onResponse(ObjectResult<Void> result) {
                    boolean success = Result.defaultParser(mContext, result, true);
                    isPublishLecture = false;
                    // Success needs both the default parser's approval and result code 1. Only
                    // then are the alarm scheduled and the screen closed with state 0.
                    if (success && result.getResultCode() == 1) {
                        addLiveAlarm();
                        ToastUtil.showToast(PublishDetailActivity.this, "发布讲座成功！");
                        surePublish();
                    }
                }
            }, Void.class, params);
            addShortRequest(request);
        }
    }

    private void doPublish() {
        if (TextUtils.isEmpty(mPublicFlag)) {
            ToastUtil.showToast(this, "请选择发布到学习圈或者全平台");
        } else if (mEndMillionSeconds <= mStartMillionSeconds) {
            ToastUtil.showToast(mContext, "结束时间要大于开始时间，请重新选择时间！");
        } else {
            if (isPublishLecture) {
                ToastUtil.showToast(this, "讲座正在发布中");
            } else {
                isPublishLecture = true;
                HashMap<String, String> params = new HashMap<>();
                params.put("access_token", mAccessToken);
                params.put("lectureId", String.valueOf(mLectureId));
                params.put("startTime", mStartTime);
                params.put("endTime", mEndTime);
                params.put("publicFlag", mPublicFlag);
                params.put("searchFlag", mSearchFlag);
                if (mCircleId.size() > 0) {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < mCircleId.size(); i++) {
                        if (i == mCircleId.size() - 1) {
                            sb.append(mCircleId.get(i));
                        } else {
                            sb.append(mCircleId.get(i) + ",");
                        }
                    }
                    params.put("circleList", sb.toString());
                }
                StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(mConfig.PUBLISH_LIVING,
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ToastUtil.showErrorNet(PublishDetailActivity.this);
                                isPublishLecture = false;
                            }
                        }, new StringJsonObjectRequest.Listener<Void>() {

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        boolean success = Result.defaultParser(mContext, result, true);
                        isPublishLecture = false;
                        // Unlike the other two paths, success here needs only the parser's
                        // approval and no result-code check.
                        if (success) {
                            // The live id returned by the server is stored before addLiveAlarm
                            // runs, so the reminder carries the new id rather than null.
                            mLiveId = result.getDataEx();
                            addLiveAlarm();
                            ToastUtil.showToast(PublishDetailActivity.this, "发布直播成功！");
                            surePublish();
                        }
                    }
                }, Void.class, params);
                addShortRequest(request);
            }
        }
    }

    /**
     * Builds a reminder for the logged-in user that holds the lecture name, the start millis and
     * the lecture and live ids, and hands it to AlarmController.
     */
    private void addLiveAlarm() {
        Remind remind = new Remind();
        remind.setUserId(mLoginUser.getUserId());
        remind.setType(2001);
        remind.setTitleName(mLectureName);
        remind.setStartTime(mStartMillionSeconds);
        remind.setLectureId(String.valueOf(mLectureId));
        remind.setLiveId(mLiveId);
        AlarmController.addAlarm(mContext, remind);
    }

    /**
     * The replay-only request sends no times and schedules no alarm; only the live id, the two
     * flags and the circles are sent.
     */
    private void publishRecord() {
        if (TextUtils.isEmpty(mPublicFlag)) {
            ToastUtil.showToast(this, "请选择发布到学习圈或者全平台");
        } else {
            if (isPublishLecture) {
                ToastUtil.showToast(this, "讲座正在发布中");
            } else {
                isPublishLecture = true;
                HashMap<String, String> params = new HashMap<>();
                params.put("access_token", mAccessToken);
                // A missing live id becomes "0", and that value stays in mLiveId after the
                // request.
                if (mLiveId == null)
                    mLiveId = "0";
                params.put("liveId", String.valueOf(mLiveId));
                params.put("publicFlag", mPublicFlag);
                params.put("searchFlag", mSearchFlag);
                if (mCircleId.size() > 0) {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < mCircleId.size(); i++) {
                        if (i == mCircleId.size() - 1) {
                            sb.append(mCircleId.get(i));
                        } else {
                            sb.append(mCircleId.get(i) + ",");
                        }
                    }
                    params.put("circleList", sb.toString());
                }
                StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(mConfig.PUBLISH_RECORD,
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ToastUtil.showErrorNet(PublishDetailActivity.this);
                                isPublishLecture = false;
                            }
                        }, new StringJsonObjectRequest.Listener<Void>() {

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        boolean success = Result.defaultParser(mContext, result, true);
                        isPublishLecture = false;
                        if (success && result.getResultCode() == 1) {
                            ToastUtil.showToast(PublishDetailActivity.this, "发布讲座成功！");
                            surePublish();
                        }
                    }
                }, Void.class, params);
                addShortRequest(request);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is taken only for the range request when it carries a "circles" extra, so
        // backing out of PublishActivity without one leaves the current selection as it was.
        if (requestCode == REQUEST_CODE_PUBLISH && data != null && data.getSerializableExtra("circles") != null) {
            mRangeString = data.getStringExtra("range");
            // All three parallel lists are cleared before refilling, so a new choice replaces the
            // old one instead of adding to it.
            mCircleList.clear();
            mCircleId.clear();
            mCircleMsg.clear();
            mCircleList.addAll((ArrayList<LearningCircle>) data.getSerializableExtra("circles"));

            // The appoint_circle preset or an empty circle list clears both the label and
            // mRangeString, so the next launch again sends the preset.
            if (mRangeString.equals(getString(R.string.appoint_circle)) || mCircleList.size() == 0) {
                mRange.setText("");
                mRangeString = "";
            } else {
                mRange.setText(mRangeString);
            }

            // With an empty list the flags keep their earlier values. With the appoint_circle
            // preset, mRangeString is now "", so the last branch sets both flags to null.
            if (mCircleList.size() != 0) {
                // Maps range to (publicFlag, searchFlag): all_platform gives (1,0) and hides the
                // circle list, living_public gives (1,1), living_private gives (0,0) and
                // living_half_public gives (0,1).
                if (mRangeString.equals(getString(R.string.all_platform))) {
                    mPublicFlag = "1";
                    mSearchFlag = "0";
                    mCircles.setVisibility(View.GONE);
                } else if (mRangeString.equals(getString(R.string.living_public))) {
                    mPublicFlag = "1";
                    mSearchFlag = "1";
                    mCircles.setVisibility(View.VISIBLE);
                } else if (mRangeString.equals(getString(R.string.living_private))) {
                    mPublicFlag = "0";
                    mSearchFlag = "0";
                    mCircles.setVisibility(View.VISIBLE);
                } else if (mRangeString.equals(getString(R.string.living_half_public))) {
                    mPublicFlag = "0";
                    mSearchFlag = "1";
                    mCircles.setVisibility(View.VISIBLE);
                } else {
                    // An unrecognised range clears both flags, so every publish path refuses until
                    // a known range is chosen.
                    mPublicFlag = null;
                    mSearchFlag = null;
                }
                for (int i = 0; i < mCircleList.size(); i++) {
                    LearningCircle learningCircle = mCircleList.get(i);
                    mCircleMsg.add(learningCircle.getIcon() + "&" + learningCircle.getName() + "&" + learningCircle.getCircleId());
                    mCircleId.add(learningCircle.getCircleId());
                }
                // The adapter was built on mCircleMsg, so refreshing it shows the rebuilt rows.
                mPublishCircle.notifyDataSetChanged();
            }
        }
    }

    /**
     * 返回上一页
     */
    private void returnNormal() {
        // isReturn true with state -1 tells the caller that nothing was published; surePublish
        // sends false and 0 instead.
        Intent intent = new Intent();
        intent.putExtra("isReturn", true);
        intent.putExtra("state", -1);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void surePublish() {
        Intent intent = new Intent();
        intent.putExtra("isReturn", false);
        intent.putExtra("state", 0);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // returnNormal sets the result and finishes first, so the result is in place before the
        // default back handling runs.
        returnNormal();
        super.onBackPressed();
    }
}
