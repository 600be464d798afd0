/*
 * Shows one lecture's details and offers editing, publishing, recording, review, or entry to a
 * live or self-learning room, chosen from the publish flag and live state in the launching intent.
 * onCreate reads the intent extras and binds the views. Each onResume fetches the lecture again by
 * id, and the success callback stores the TeachLecture and calls initData to fill the screen.
 * teachLecture is set only by that callback, and the review, publish, record and start handlers
 * read it. Results from the publish, record and review screens decide whether this screen closes;
 * a delete from review also cancels local alarms when the state is 3.
 */
package com.zalmeren.gClass.ui.createlive;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.SourceAdapter;
import com.zalmeren.gClass.bean.LectureSource;
import com.zalmeren.gClass.bean.Remind;
import com.zalmeren.gClass.bean.TeachLecture;
import com.zalmeren.gClass.db.dao.RemindDao;
import com.zalmeren.gClass.helper.AvatarHelper;
import com.zalmeren.gClass.remind.AlarmController;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.gClass.ui.home.SelfLearningActivity;
import com.zalmeren.gClass.ui.recording.RecordLectureActivity;
import com.zalmeren.gClass.util.DisplayUtil;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.TimeUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.CircleImageView;
import com.zalmeren.gClass.view.FlowLayout;
import com.zalmeren.gClass.view.MyListView;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LectureDetailActivity extends BaseActivity implements View.OnClickListener, SourceAdapter.SourceAdapterListener {
    /**
     * Null until the first successful fetch, then replaced by each reload that brings data.
     */
    private TeachLecture teachLecture;

    private LinearLayout mBackLl;
    private LinearLayout mRightBtnLL;
    private ImageView mRightBtn;
    private RelativeLayout mCheckRl;
    private LinearLayout.LayoutParams params;
    /**
     * Read once from the intent, defaulting to 0, and never refreshed from the server, so initData
     * picks the controls from the launch value.
     */
    private int mPublishFlag;//"是否发布",0.未发布1.已发布
    /**
     * Compared with the logged-in user's id in startLiveActivity to decide whether a non-speaker
     * gets the creator toast.
     */
    private String mCreatorId;

    /**
     * Values the code branches on: 0 shows the start time, 1 self-learning, 2 and 3 the speaker's
     * live room, 6 republishing. Like mPublishFlag, it keeps the launch value.
     */
    private int mState;//直播状态
    /**
     * Defaults to 0 when the extra is absent, and onResume then never fetches, so the screen stays
     * unfilled.
     */
    private int mLectureId;
    private int mCircleId;
    /**
     * The empty default is overwritten in onCreate by getStringExtra, which yields null when the
     * extra is missing. The value is only forwarded to PublishDetailActivity.
     */
    private String mCircleMsg = "";

    private ImageView mPictureIv;
    private TextView mNametv;
    private ImageView mApproveUserIv;
    private TextView mLectureAboutTv;
    private CircleImageView mHeadIv;
    private TextView mTrueNameTv;
    private TextView mJobNameTv;
    private TextView mWorkNameTv;
    private TextView mPersonAboutTv;
    private TextView mSortContentTv;
    private FlowLayout mTagFl;
    private TextView mLiveTimeTv;
    private TextView mTitleTv;
    private LinearLayout mCreateLiveLl;
    private TextView mReleaseLiveTv;
    private TextView mRecordedLectureTv;
    private TextView mStartLiveTv;
    private int mScreenwidth = 0;
    /**
     * Created on first use, then cleared and refilled in place on each load, so it stays the same
     * list that backs mSourceAdapter.
     */
    private ArrayList<LectureSource> mExtendSourceList;

    private ListView mLectureCoursewareLv;

    private Map<String, String> mItemMap;
    /**
     * Rebuilt on each load with one map per courseware source, whose "name" key binds to
     * tv_courseware_name.
     */
    private List<Map<String, String>> mDataList;
    private SimpleAdapter mSimpleAdapter;

    private LinearLayout mLectureEnclosureLl;
    private MyListView mLectureEnclosureMLv;
    /**
     * Created once on the first load with attachments and reused afterwards; later loads only
     * notify it.
     */
    private SourceAdapter<LectureSource> mSourceAdapter;

    /**
     * 发布页面回退
     */
    private final int REQUEST_CODE_LECTURE = 1;
    /**录播回退**/
    private final int RECORD_CODE_LECTURE = 2;

    /**
     * 审核页面回退
     */
    private final int REQUEST_CODE_REVIEW = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture_detail);
        // Each numeric extra defaults to 0 when absent.
        mLectureId = getIntent().getIntExtra("lectureId", 0);
        mState = getIntent().getIntExtra("state", 0);
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mCircleMsg = getIntent().getStringExtra("circleMsg");
        mPublishFlag = getIntent().getIntExtra("publishFlag", 0);
        mCreatorId = getIntent().getStringExtra("creatorId");
        initView();
    }

    private void initView() {
        mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mBackLl.setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText("讲座详情");
        mRightBtn = (ImageView) findViewById(R.id.iv_actionbar_right);
        mRightBtnLL = (LinearLayout) findViewById(R.id.lv_img_share_right);
        // The edit click goes to the container, while mRightBtn only gets its drawable and
        // visibility in initData.
        findViewById(R.id.lv_img_share_right).setOnClickListener(this);

        mCheckRl = (RelativeLayout) findViewById(R.id.rl_check_state);
        mCheckRl.setOnClickListener(this);

        mPictureIv = (ImageView) findViewById(R.id.tv_lecture_picture);
        mNametv = (TextView) findViewById(R.id.tv_lecture_name);
        mApproveUserIv = (ImageView) findViewById(R.id.iv_approve_user);
        mLectureAboutTv = (TextView) findViewById(R.id.tv_lecture_about);
        mHeadIv = (CircleImageView) findViewById(R.id.avatar_img);
        mTrueNameTv = (TextView) findViewById(R.id.tv_truename);
        mJobNameTv = (TextView) findViewById(R.id.tv_jobname);
        mWorkNameTv = (TextView) findViewById(R.id.tv_workname);
        mPersonAboutTv = (TextView) findViewById(R.id.tv_person_about);
        mSortContentTv = (TextView) findViewById(R.id.tv_sort_content);
        mLectureCoursewareLv = (ListView) findViewById(R.id.lv_lecture_courseware);
        mLectureEnclosureLl = (LinearLayout) findViewById(R.id.ll_lecture_enclosure);
        mLectureEnclosureMLv = (MyListView) findViewById(R.id.mlv_lecture_enclosure);
        mTagFl = (FlowLayout) findViewById(R.id.tv_tag_state);
        mCreateLiveLl = (LinearLayout) findViewById(R.id.ll_create_live);
        mReleaseLiveTv = (TextView) findViewById(R.id.tv_release_live);
        mRecordedLectureTv = (TextView) findViewById(R.id.tv_recorded_lecture);
        mLiveTimeTv = (TextView) findViewById(R.id.tv_live_time);
        mStartLiveTv = (TextView) findViewById(R.id.tv_live_start);
        mStartLiveTv.setOnClickListener(this);

        // The cover fills the screen width at a 16:9 height; a width of 1080 gives 1080 * 9 / 16 =
        // 607 by integer division.
        mScreenwidth = getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams sp_params = (LinearLayout.LayoutParams) mPictureIv.getLayoutParams();
        sp_params.width = mScreenwidth;
        sp_params.height = mScreenwidth * 9 / 16;
        mPictureIv.setLayoutParams(sp_params);

        mReleaseLiveTv.setOnClickListener(this);
        mRecordedLectureTv.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume shows edits made in CreateLiveActivity after returning. mState
        // and mPublishFlag are not refetched.
        if (mLectureId != 0) {
            getOneLecture();
        }
    }

    //获取讲座详情
    private void getOneLecture() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lectureId", String.valueOf(mLectureId));
        // Sends the lecture id to the configured RETURN_LECTURE address and parses the reply into
        // a TeachLecture.
        StringJsonObjectRequest<TeachLecture> request = new StringJsonObjectRequest<TeachLecture>(MyApplication.getInstance().getConfig().RETURN_LECTURE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        ToastUtil.showErrorNet(mContext);
                    }
                },
                new StringJsonObjectRequest.Listener<TeachLecture>() {
                    @Override
                    public void onResponse(ObjectResult<TeachLecture> result) {
                        // A null result shows a data-error toast. Otherwise Result.defaultParser
                        // decides success, and a success without data leaves the screen unchanged.
                        if (result == null) {
                            ToastUtil.showErrorData(mContext);
                        } else {
                            boolean success = Result.defaultParser(mContext, result, true);
                            if (success) {
                                if (result.getData() != null) {
                                    teachLecture = result.getData();
                                    initData();
                                }
                            }
                        }
                    }
                }, TeachLecture.class, params);
        addDefaultRequest(request);
    }

    /**
     * Chooses the action controls from mPublishFlag and mState, then fills the courseware list,
     * attachments, lecturer details, tags, cover and name. Most text views change only when their
     * new value is non-empty, so a value from an earlier load stays when a later load lacks it.
     */
    private void initData() {
        // An unpublished lecture shows the edit button and mCreateLiveLl whatever mState is.
        if (mPublishFlag == 0) {
            mRightBtn.setBackgroundResource(R.drawable.live_edit);
            mRightBtn.setVisibility(View.VISIBLE);
            mRightBtnLL.setVisibility(View.VISIBLE);
            mCreateLiveLl.setVisibility(View.VISIBLE);
        } else if (mState != 0) {
            mRightBtnLL.setVisibility(View.GONE);
            mStartLiveTv.setVisibility(View.VISIBLE);
            mCheckRl.setVisibility(View.VISIBLE);

            if (mState == 6) {//过期
                mCreateLiveLl.setVisibility(View.VISIBLE);
                mStartLiveTv.setText(getString(R.string.again_publish_live));
            } else if (mState == 1) {
                mStartLiveTv.setText(getString(R.string.into_self_learning));
            }
        } else {
            // A published lecture in state 0 shows only its start time, formatted from
            // getStarttime.
            mLiveTimeTv.setVisibility(View.VISIBLE);
            mLiveTimeTv.setText("直播时间:" + TimeUtils.long_to_yMdHm_str(teachLecture.getStarttime()));
            mRightBtnLL.setVisibility(View.GONE);
        }
        List<LectureSource> sources = teachLecture.getSourceList();
        // A null or empty source list skips this block and leaves any earlier adapter and height
        // in place.
        if (sources != null && sources.size() > 0) {
            mDataList = new ArrayList<Map<String, String>>();
            for (int i = 0; i < sources.size(); i++) {
                mItemMap = new HashMap<String, String>();
                // The display name comes from StringUtils.getFileName using the source's name,
                // postfix and URL.
                String name = StringUtils.getFileName(sources.get(i).getName(), sources.get(i).getPostfix(), sources.get(i).getSourceurl());
                mItemMap.put("name", name);
                mDataList.add(mItemMap);
            }

            mSimpleAdapter = new SimpleAdapter(this, mDataList, R.layout.item_courseware_info, new String[]{"name"}, new int[]{R.id.tv_courseware_name});
            mLectureCoursewareLv.setAdapter(mSimpleAdapter);
            params = (android.widget.LinearLayout.LayoutParams) mLectureCoursewareLv.getLayoutParams();
            // -1 is MATCH_PARENT. The height is fixed at one 40dp row per source, so three sources
            // get three times the converted 40dp.
            params.width = -1;
            params.height = DisplayUtil.dip2px(this, 40) * sources.size();
            mLectureCoursewareLv.setLayoutParams(params);
            mSimpleAdapter.notifyDataSetChanged();
        }
        // A null extend list keeps the previous attachments. A non-null one replaces them in the
        // same list object, so the existing adapter sees the change.
        if (teachLecture.getExtendSourceList() != null) {
            if (mExtendSourceList == null) {
                mExtendSourceList = new ArrayList<LectureSource>();
            }
            mExtendSourceList.clear();
            mExtendSourceList.addAll(teachLecture.getExtendSourceList());
        }
        if (mExtendSourceList != null && mExtendSourceList.size() > 0) {
            if (mSourceAdapter == null) {
                mSourceAdapter = new SourceAdapter<LectureSource>(mContext, mExtendSourceList);
                mLectureEnclosureMLv.setAdapter(mSourceAdapter);
                mSourceAdapter.setmListener(this);
            }
            mSourceAdapter.notifyDataSetChanged();
            // The attachment section is visible only while the list has entries.
            mLectureEnclosureLl.setVisibility(View.VISIBLE);
        } else {
            mLectureEnclosureLl.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(teachLecture.getUsername())) {
            mTrueNameTv.setText(teachLecture.getUsername());
        }
        // Flag values other than 0 and 1 leave the badge visibility as it was.
        if (teachLecture.getIdentityCheckFlag() == 0) {//未实名认证
            mApproveUserIv.setVisibility(View.GONE);
        } else if (teachLecture.getIdentityCheckFlag() == 1) {//已实名认证
            mApproveUserIv.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(teachLecture.getJobname())) {
            mJobNameTv.setText(teachLecture.getJobname());
        }
        // When both the work name and office name exist they are joined by two tabs. Otherwise
        // whichever exists is shown, and if neither exists the text is cleared.
        if (!TextUtils.isEmpty(teachLecture.getWorkname())) {
            if (!TextUtils.isEmpty(teachLecture.getOfficename())) {
                mWorkNameTv.setText(teachLecture.getWorkname() + "\t\t" + teachLecture.getOfficename());
            } else {
                mWorkNameTv.setText(teachLecture.getWorkname());
            }
        } else {
            if (!TextUtils.isEmpty(teachLecture.getOfficename())) {
                mWorkNameTv.setText(teachLecture.getOfficename());
            } else {
                mWorkNameTv.setText("");
            }
        }
        if (!TextUtils.isEmpty(teachLecture.getDescription())) {
            mLectureAboutTv.setText(teachLecture.getDescription());
        }
        if (!TextUtils.isEmpty(teachLecture.getUserdescription())) {
            mPersonAboutTv.setText(teachLecture.getUserdescription());
            mPersonAboutTv.setVisibility(View.VISIBLE);
        } else {
            // The personal description is hidden while it is empty and shown again when a later load brings text.
            mPersonAboutTv.setVisibility(View.GONE);
        }
        // Set even when empty, unlike most fields here.
        mSortContentTv.setText(teachLecture.getClassifyname());
        if (!TextUtils.isEmpty(teachLecture.getTagname())) {
            // The tag string is split by StringUtils.splitString and laid out on a single line.
            mTagFl.setTags(StringUtils.splitString(teachLecture.getTagname()), true);
            mTagFl.setSingleLine();
        }
        if (!TextUtils.isEmpty(teachLecture.getCoverurl())) {
            // The cover address is the configured downloadUrl prefix followed by the lecture's
            // relative coverurl.
            ImageLoader.getInstance().displayImage(MyApplication.getInstance().getConfig().downloadUrl + teachLecture.getCoverurl(),
                    mPictureIv);
        }

        if (!TextUtils.isEmpty(teachLecture.getName())) {
            mNametv.setText(teachLecture.getName());
        }
        // The avatar is looked up by the lecture user's id as a string.
        AvatarHelper.getInstance().displayAvatar(String.valueOf(teachLecture.getUserId()), mHeadIv, true);
    }

    @Override
    public void onOpenSource(int position) {

    }

    /**
     * Only the speaker enters LecturerLiveRoomActivity, meaning the lecture's userId equals the
     * logged-in id when compared as strings, and this screen then finishes. A creator who is not
     * the speaker gets a toast; anyone else gets no feedback.
     */
    private void startLiveActivity(){
        if(String.valueOf(teachLecture.getUserId()).equals(mLoginUser.getUserId())){
            Intent intentLive = new Intent(LectureDetailActivity.this, LecturerLiveRoomActivity.class);
            intentLive.putExtra("lectureId", String.valueOf(teachLecture.getId()));
            intentLive.putExtra("liveId", String.valueOf(teachLecture.getLiveId()));
            intentLive.putExtra("lectureTitle", teachLecture.getName());
            intentLive.putExtra("lectureDesc", teachLecture.getDescription());
            startActivity(intentLive);
            finish();
        }else{
            if(mCreatorId.equals(mLoginUser.getUserId())){
                ToastUtil.showToast(mContext,"您是该讲座创建者而不是主讲人，无法进行直播！");
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.lv_img_share_right://编辑
                // Only the id is passed; the edited data reaches this screen through the onResume
                // reload.
                intent = new Intent(LectureDetailActivity.this, CreateLiveActivity.class);
                intent.putExtra("lectureId", mLectureId);
                startActivity(intent);
                break;
            // The review screen gets the lecture's fields, and its result is handled under
            // REQUEST_CODE_REVIEW in onActivityResult.
            case R.id.rl_check_state:
                intent = new Intent(LectureDetailActivity.this, ReviewStatusActivity.class);
                intent.putExtra("lectureId", mLectureId);
                intent.putExtra("coverurl", teachLecture.getCoverurl());
                intent.putExtra("lecturename", teachLecture.getName());
                intent.putExtra("tagname", teachLecture.getTagname());
                intent.putExtra("startTime", teachLecture.getStarttime());
                intent.putExtra("endTime", teachLecture.getEndtime());
                intent.putExtra("state", teachLecture.getState());
                intent.putExtra("liveId", String.valueOf(teachLecture.getLiveId()));
                startActivityForResult(intent, REQUEST_CODE_REVIEW);
                break;
            case R.id.tv_release_live:
                intent = new Intent(LectureDetailActivity.this, PublishDetailActivity.class);
                intent.putExtra("lectureId", mLectureId);
                intent.putExtra("coverurl", teachLecture.getCoverurl());
                intent.putExtra("lecturename", teachLecture.getName());
                intent.putExtra("tagname", teachLecture.getTagname());
                intent.putExtra("circleId", mCircleId);
                intent.putExtra("circleMsg", mCircleMsg);
                // liveId is added only when it is present and positive; a null or 0 id is left
                // out.
                if (teachLecture.getLiveId() != null && teachLecture.getLiveId() > 0) {
                    intent.putExtra("liveId", String.valueOf(teachLecture.getLiveId()));
                }
                startActivityForResult(intent, REQUEST_CODE_LECTURE);
                break;
            case R.id.tv_recorded_lecture:
                // liveId goes to RecordLectureActivity as a number, while the other screens
                // receive it as a String.
                startActivityForResult(new Intent(LectureDetailActivity.this, RecordLectureActivity.class).putExtra("lectureId", mLectureId).putExtra("liveId", teachLecture.getLiveId()), RECORD_CODE_LECTURE);
                break;
            case R.id.tv_live_start:
                // State 1 opens self-learning marked as the user's own lecture. State 6 reopens
                // the publish screen with the state, matching the republish label from initData.
                // States 2 and 3 go through the speaker check, and other states do nothing.
                if(mState==1){
                    Intent intentSelf = new Intent(LectureDetailActivity.this, SelfLearningActivity.class);
                    intentSelf.putExtra("lectureId", String.valueOf(teachLecture.getId()));
                    intentSelf.putExtra("liveId", String.valueOf(teachLecture.getLiveId()));
                    intentSelf.putExtra("lectureTitle", teachLecture.getName());
                    intentSelf.putExtra("lectureDesc", teachLecture.getDescription());
                    intentSelf.putExtra("lectureCoverUrl", teachLecture.getCoverurl());
                    intentSelf.putExtra("isMyLecture", true);
                    startActivity(intentSelf);
                }else if(mState==6){
                    Intent intentTimeOut = new Intent(LectureDetailActivity.this, PublishDetailActivity.class);
                    intentTimeOut.putExtra("lectureId", mLectureId);
                    intentTimeOut.putExtra("coverurl", teachLecture.getCoverurl());
                    intentTimeOut.putExtra("lecturename", teachLecture.getName());
                    intentTimeOut.putExtra("tagname", teachLecture.getTagname());
                    intentTimeOut.putExtra("liveId", String.valueOf(teachLecture.getLiveId()));
                    intentTimeOut.putExtra("state", mState);
                    intentTimeOut.putExtra("circleId", mCircleId);
                    intentTimeOut.putExtra("circleMsg", mCircleMsg);
                    startActivityForResult(intentTimeOut, REQUEST_CODE_LECTURE);
                }else if(mState==2){
                    startLiveActivity();
                }else if(mState==3){
                    startLiveActivity();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are acted on.
        if(resultCode==RESULT_OK) {
            if (requestCode == REQUEST_CODE_LECTURE) {
                // After publishing, the screen closes unless the extras carry isReturn true. A
                // result without extras keeps it open.
                Bundle myBundle = data.getExtras();
                if (myBundle != null) {
                    boolean isReturn = myBundle.getBoolean("isReturn");
                    if (!isReturn) {
                        finish();
                    }
                }
            } else if(requestCode == RECORD_CODE_LECTURE){
                Bundle myBundle= data.getExtras();
                if(myBundle!=null){
                    // After recording, the screen closes only when isRecordFinish is true.
                    boolean isRecordFinish = myBundle.getBoolean("isRecordFinish");
                    if(isRecordFinish){
                        finish();
                    }
                }
            }else if (requestCode == REQUEST_CODE_REVIEW){
                // After a delete in review, the screen closes. For state 3 it first cancels every
                // local alarm stored for this user, type 2001 and lecture id.
                boolean isDelete = data.getBooleanExtra("isDelete", false);
                if (isDelete) {
                    //删除本地提醒
                    if (mState == 3) {
                        List<Remind> reminds = RemindDao.getInstance().queryByTypeAndLectureId(mLoginUser.getUserId(), 2001, String.valueOf(mLectureId));
                        if (reminds != null && reminds.size() > 0) {
                            for (int i = 0; i < reminds.size(); i++) {
                                AlarmController.deleteAlarmById(this, reminds.get(i).getId());
                            }
                        }
                    }
                    finish();
                }
            }
        }
    }
}
