/*
 * Lets a user compose a lecture and submit it to the server. With no lectureId extra it creates a
 * new lecture; with one it edits an existing lecture. In create mode, onCreate restores a local
 * draft from LectureInfoDao and CloudCoursewareSaveDao; in edit mode it fetches the lecture by id,
 * and initData fills the same fields either way. Sub-screens are opened with
 * startActivityForResult, and onActivityResult writes their results back into the shared fields
 * and lists. Cover images go through capture or pick, then crop, then UploadEngine upload.
 * Submitting checks the fields in a fixed order before anything is sent.
 */
package com.zalmeren.gClass.ui.createlive;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.CourSewareAdapter;
import com.zalmeren.gClass.adapter.LearningAdapter;
import com.zalmeren.gClass.bean.CloudCourseware;
import com.zalmeren.gClass.bean.CloudCoursewareSave;
import com.zalmeren.gClass.bean.LectureSource;
import com.zalmeren.gClass.bean.TeachLecture;
import com.zalmeren.gClass.db.dao.CloudCoursewareDao;
import com.zalmeren.gClass.db.dao.CloudCoursewareSaveDao;
import com.zalmeren.gClass.db.dao.LectureInfoDao;
import com.zalmeren.gClass.dialog.InfoDialog;
import com.zalmeren.gClass.dialog.IsSaveDialog;
import com.zalmeren.gClass.dialog.PointDialog;
import com.zalmeren.gClass.helper.UploadEngine;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.createlive.view.ChooseTypeDialog;
import com.zalmeren.gClass.ui.me.MyBaseInfoActivity;
import com.zalmeren.gClass.util.CameraUtil;
import com.zalmeren.gClass.util.DisplayUtil;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.FlowLayout;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The onOkClick and onCancelClick overrides belong to the InfoDialog shown from onCreate, not to
 * the save or exit dialogs, which get their own anonymous listeners.
 */
public class CreateLiveActivity extends BaseActivity implements View.OnClickListener,
        CourSewareAdapter.CourSewareAdapterListener, InfoDialog.OnClickListener, LearningAdapter.LearningAdapterListener {
    /**
     * UP, DOWN and DELETE are the state codes passed to changeCourSeware and changeLearning to
     * choose swapping with the previous row, swapping with the next row, or removing the row.
     */
    private static final int UP =1;							//上移
    private static final int DOWN =2;							//下移
    private static final int DELETE = 3;						//删除

    /**
     * Request codes for startActivityForResult. onActivityResult dispatches on them, so each must
     * differ from every other code here, including the photo codes 4 to 7 below.
     */
    private static final int SORT_RESULT = 101;						//分类
    private static final int CONTENT_RESULT = 102;					//讲座介绍
    private static final int LECTURE_RESULT = 103;					//讲座课件
    private static final int LEARNING_RESULT = 104;					//扩展资料
    private static final int TAG_RESULT = 105;						//标签
    /**
     * Camera capture (4) and album pick (5) both lead to a crop request (6), whose output file is
     * uploaded. Request 7 returns a path from the cloud picker, which is uploaded without
     * cropping.
     */
    private static final int REQUEST_CODE_CAPTURE_CROP_PHOTO = 4;	//拍照，裁剪
    private static final int REQUEST_CODE_PICK_CROP_PHOTO = 5;		//从相册获取，裁剪
    private static final int REQUEST_CODE_CROP_PHOTO=6;				//裁剪图片
    private static final int REQUEST_CODE_CROP_CLOUDSOURCE = 7;		//获取云课件，裁剪

    /**
     * The name limit enforced by the TextWatcher in setListener and shown in the counter as, for
     * example, "7/19".
     */
    private static final int MAX_NUM = 19;							//最大字数限制
    private ListView mCoursewareLv;
    private ListView mLearningLv;
    private LinearLayout mAddCoverLl;
    private ImageView mAddCoverIv;
    private RelativeLayout mCoverRl;
    private ImageView mCoverIv;
    private ImageView mChangeCover;

    private TextView mNameNumtv;
    private TextView mSortContenttv;
    private TextView mContentState;
    private TextView mTagStateTv;

    private RelativeLayout mCreateSortRl;
    private RelativeLayout mContentIntroduceRl;
    private RelativeLayout mLectureCoursewareRl;
    private RelativeLayout mLearningMaterialsRl;
    private RelativeLayout mCreateTagRl;

    private TextView mCreateLiveTv;
    private TextView mTitle;
    private LinearLayout mBackLl;
    /**
     * Cover address. Empty means no cover, which blocks submission. After an upload it holds the
     * URL returned by UploadEngine; for a lecture loaded from the server it is displayed with
     * downloadUrl prepended.
     */
    private String mPictureUrl;
    private String mLectureName;
    private EditText mLectureNameEt;
    private TextView mEditContentTv;
    private FlowLayout mTagFl;
    private LinearLayout mTagLl;

    /**
     * Target file of the current capture or crop step. It is reassigned before each crop so that
     * the crop writes to a fresh file, whose path is then uploaded.
     */
    private Uri mNewPhotoUri;

    /**
     * 0 means create mode, which is also the default when the extra is missing. Any other value
     * selects edit mode, which changes the title, the button text, the back behaviour and the
     * endpoint used on submit.
     */
    private int mLectureId;
    /**
     * When this is 1, a successful create only finishes; otherwise it also opens
     * MyTeachLectureActivity.
     */
    private int mIsJump;
    /**
     * Layout params of the learning list and the courseware list. They are captured in
     * initLearningData and initLeactureData, and the delete branches of changeLearning and
     * changeCourSeware reuse them to shrink the list height.
     */
    private LinearLayout.LayoutParams params;
    private LinearLayout.LayoutParams sp_params;

    /**
     * These are the exact list instances the two adapters were built over in initView, so they are
     * cleared and refilled in place rather than reassigned. Their source ids are sent as
     * sourceList and extendSourceList.
     */
    private List<CloudCourseware> mCoursewareList = new ArrayList<>();
    private List<CloudCourseware> mLearningList = new ArrayList<>();
    private CourSewareAdapter mCourSewareAdapter;
    private LearningAdapter mLearningAdapter;
    /**
     * Time in milliseconds of the last "over the limit" toast, used to show that toast at most
     * once every 3 s.
     */
    private long lastToast = 0;
    /**
     * Screen width in pixels. It sets the cover frame size and the crop output size.
     */
    private int mScreenwidth = 0;

    /**
     * Source lists of a loaded TeachLecture. initData copies them into the displayed lists.
     */
    private List<LectureSource> mLectureSources;
    private List<LectureSource> mLearningSources;
    private String mClassifyName;
    private String content;
    private PointDialog exitDialog;
    /**
     * -1 means no classification: validation rejects it and saveData skips it. initView sets the
     * value to 0 with the label "全部", so a fresh screen passes this check.
     */
    private int mClassifyId = -1;
    /**
     * The tag string as returned by LectureTagActivity. It is split with StringUtils.splitString
     * for display and sent unchanged as tagList.
     */
    private String keywordTag;
    private IsSaveDialog saveDialog;

    //云端课件备份,用来在编辑界面跳转列表界面时,用作参数
    private List<CloudCourseware> mCoursewareBack = new ArrayList<>();
    /**
     * Both backup lists keep every picker entry, including type 8 entries that the displayed lists
     * leave out. These backups, not the displayed lists, are what saveData persists and what the
     * upload picker receives.
     */
    private List<CloudCourseware> mLearningBack = new ArrayList<>();

    /**
     * True while a create request is in flight, so that further taps on the submit button are
     * ignored. Both the response callback and the error callback reset it.
     */
    private boolean isCreatingLive = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_live);
        mLectureId = getIntent().getIntExtra("lectureId",0);
        mIsJump = getIntent().getIntExtra("isJump",0);

        // initView must run first, because loadData and initData touch the views and adapters it
        // binds. It also sets mClassifyId to 0, which loadData may then overwrite with the draft
        // or server value.
        initView();
        loadData();
        setListener();
        initExitDialog();
        initSaveDialog();
        // A user without a telephone number gets the InfoDialog. Its OK button opens
        // MyBaseInfoActivity and finishes this screen; its cancel button also finishes this
        // screen.
        if (mLoginUser.getTelephone() == null || mLoginUser.getTelephone().isEmpty()) {  //判断是否完善个人信息
            InfoDialog perfectInfoDialog = new InfoDialog(this);
            perfectInfoDialog.setListener(this);
            perfectInfoDialog.showDialog();
        }
    }

    private void loadData() {
        // Create mode restores the local draft synchronously. Edit mode starts a network fetch
        // instead, and the fields fill in when the response arrives.
        if (mLectureId == 0) {
            //查询个人编辑的讲座
            List<TeachLecture> teachLectureList = LectureInfoDao.getInstance().
                    queryByUserId(Integer.parseInt(mLoginUser.getUserId()));
            // Only the first draft row returned for this user is used.
            if (teachLectureList!=null && teachLectureList.size()>0) {
                initData(teachLectureList.get(0));
            }
            // Rows saved with state 1 are lecture courseware and rows with state 2 are extended
            // materials, matching how saveData writes them. Every row goes into the backup list,
            // but only rows whose type is not 8 are displayed.
            List<CloudCoursewareSave> cloudCoursewareSaves = CloudCoursewareSaveDao.getInstance().queryByState(1);
            if (cloudCoursewareSaves!=null && cloudCoursewareSaves.size()>0) {
                for (int i= 0; i<cloudCoursewareSaves.size(); i++) {
                    CloudCourseware c = new CloudCourseware();
                    c.setFolderId(cloudCoursewareSaves.get(i).getFolderId());
                    c.setSourceId(cloudCoursewareSaves.get(i).getSourceId());
                    c.setName(cloudCoursewareSaves.get(i).getName());
                    c.setIsSelected(cloudCoursewareSaves.get(i).isSelected());
                    c.setParentId(cloudCoursewareSaves.get(i).getParentId());
                    c.setType(cloudCoursewareSaves.get(i).getType());
                    mCoursewareBack.add(c);
                    if (cloudCoursewareSaves.get(i).getType() != 8) {
                        mCoursewareList.add(c);
                    }
                }
                // Resizes the list to the number of rows just added and refreshes its adapter.
                initLeactureData();
            }
            List<CloudCoursewareSave> cloudLearningSaves = CloudCoursewareSaveDao.getInstance().queryByState(2);
            if (cloudLearningSaves!=null && cloudLearningSaves.size()>0) {
                for (int i = 0; i < cloudLearningSaves.size(); i++) {
                    CloudCourseware c = new CloudCourseware();
                    c.setFolderId(cloudLearningSaves.get(i).getFolderId());
                    c.setSourceId(cloudLearningSaves.get(i).getSourceId());
                    c.setName(cloudLearningSaves.get(i).getName());
                    c.setIsSelected(cloudLearningSaves.get(i).isSelected());
                    c.setParentId(cloudLearningSaves.get(i).getParentId());
                    c.setType(cloudLearningSaves.get(i).getType());
                    mLearningBack.add(c);
                    if (cloudLearningSaves.get(i).getType() != 8) {
                        mLearningList.add(c);
                    }
                }
                initLearningData();
            }
        } else {
            getOneLecture();
        }
    }

    /**
     * OK discards both draft tables and finishes. Cancel only closes the dialog. Save writes the
     * draft through saveData and then finishes.
     */
    private void initSaveDialog() {
        saveDialog = new IsSaveDialog(this);
        saveDialog.setListener(new IsSaveDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                CloudCoursewareSaveDao.getInstance().clearAll();
                LectureInfoDao.getInstance().clearAll();
                finish();
            }

            @Override
            public void onCancelClick() {

            }

            @Override
            public void onSaveClick() {
                saveData();
                finish();
            }
        });
    }

    /**
     * 根据讲座Id获取讲座信息
     */
    private void getOneLecture(){
        // Posts lectureId to RETURN_LECTURE. A null result shows a data-error toast, a network
        // failure shows a net-error toast, and initData runs only when Result.defaultParser
        // accepts the result and the data is non-null.
        HashMap<String, String> params = new HashMap<>();
        params.put("lectureId", String.valueOf(mLectureId));
        StringJsonObjectRequest<TeachLecture> request = new StringJsonObjectRequest<TeachLecture>(
                MyApplication.getInstance().getConfig().RETURN_LECTURE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<TeachLecture>() {
            @Override
            public void onResponse(ObjectResult<TeachLecture> result) {
                if (result == null) {
                    ToastUtil.showErrorData(mContext);
                } else {
                    if (Result.defaultParser(mContext, result, true)) {
                        if (result.getData() != null) {
                            initData(result.getData());
                        }
                    }
                }
            }
        }, TeachLecture.class, params);
        addDefaultRequest(request);
    }

    /**
     * Copies a TeachLecture into the fields and views. It serves both the local draft and the
     * server lecture, and it appends to the displayed lists rather than replacing them.
     */
    private void initData(TeachLecture teachLecture) {

        mPictureUrl = teachLecture.getCoverurl();
        mLectureName = teachLecture.getName();
        content = teachLecture.getDescription();
        // This replaces the 0 that initView set with whatever the lecture carries.
        mClassifyId = teachLecture.getClassifyId();
        mClassifyName = teachLecture.getClassifyname();
        mLectureSources = teachLecture.getSourceList();
        mLearningSources = teachLecture.getExtendSourceList();
        keywordTag = teachLecture.getTagname();

        if(!TextUtils.isEmpty(mPictureUrl)){
            // A draft cover already holds the full URL returned by the upload. A server lecture's
            // cover is shown with downloadUrl prefixed.
            if (mLectureId == 0) {
                ImageLoader.getInstance().displayImage(mPictureUrl, mCoverIv);
            } else {
                ImageLoader.getInstance().displayImage(MyApplication.getInstance().getConfig().downloadUrl+mPictureUrl, mCoverIv);
            }
            mAddCoverLl.setVisibility(View.GONE);
            mCoverRl.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mLectureName)) {
            mLectureNameEt.setText(mLectureName);
            // The counter shows length over limit; for example, a 5-character name gives "5/19".
            mNameNumtv.setText(mLectureName.length()+"/"+MAX_NUM);
        }
        if(!TextUtils.isEmpty(content)){
            mContentState.setText("已编辑");
            mEditContentTv.setText(content);
            mEditContentTv.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(mClassifyName)){
            mSortContenttv.setText(mClassifyName);
        }
        if (mLectureSources!=null) {
            // Only the id and name are copied from each LectureSource. The folder, parent, type
            // and selection fields keep the defaults of a new CloudCourseware.
            for (int i = 0; i < mLectureSources.size(); i++) {
                CloudCourseware c = new CloudCourseware();
                c.setSourceId(mLectureSources.get(i).getId());
                c.setName(mLectureSources.get(i).getName());
                mCoursewareList.add(c);
            }
            initLeactureData();
        }
        if (mLearningSources!=null) {
            for (int i = 0; i < mLearningSources.size(); i++) {
                CloudCourseware c = new CloudCourseware();
                c.setSourceId(mLearningSources.get(i).getId());
                c.setName(mLearningSources.get(i).getName());
                mLearningList.add(c);
            }
            initLearningData();
        }
        if(!TextUtils.isEmpty(keywordTag)){
            mTagStateTv.setText("已编辑");
            mTagLl.setVisibility(View.VISIBLE);
            mTagFl.setTags(StringUtils.splitString(keywordTag), true);
        }
    }

    /**
     * Used in edit mode only. OK finishes without saving anything; cancel just closes the dialog.
     */
    private void initExitDialog() {
        exitDialog = new PointDialog(this);
        exitDialog.setContent("退出将不保存已编辑内容，确定退出吗?");
        exitDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                finish();
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    //初始化讲座课件列表
    private void initLeactureData() {
        // Sizes the list so that every row is laid out at full height, so three items give a
        // height of 3 × dip2px(40). The touch listeners set in setListener keep the list itself
        // from scrolling.
        sp_params = (LinearLayout.LayoutParams)mCoursewareLv.getLayoutParams();// 取列表当前的布局参数
        sp_params.width = LinearLayout.LayoutParams.MATCH_PARENT;// 宽度占满父布局
        sp_params.height = DisplayUtil.dip2px(this, 40) * mCoursewareList.size();// 高度按条目数计算
        mCoursewareLv.setLayoutParams(sp_params);// 使设置好的布局参数应用到列表


        mCourSewareAdapter.notifyDataSetChanged();
    }

    //初始化扩展资料列表
    private void initLearningData() {
        params = (LinearLayout.LayoutParams)mLearningLv.getLayoutParams();// 取列表当前的布局参数
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;// 宽度占满父布局
        params.height = DisplayUtil.dip2px(this, 40) * mLearningList.size();// 高度按条目数计算
        mLearningLv.setLayoutParams(params);// 使设置好的布局参数应用到列表
        mLearningAdapter.notifyDataSetChanged();
    }

    /**
     * Binds every view and creates both adapters over the field lists, so later in-place list
     * changes appear after notifyDataSetChanged. Title and button text depend on mLectureId, so it
     * must already be read.
     */
    private void initView() {
        mBackLl = findViewById(R.id.lv_img_btn_left);
        mTitle = findViewById(R.id.tv_actionbar_title);
        mTitle.setVisibility(View.VISIBLE);
        if (mLectureId == 0) {
            mTitle.setText(R.string.create_live);
        } else {
            mTitle.setText(R.string.modify_lecture);
        }
        mAddCoverLl = findViewById(R.id.ll_add_picture);
        mAddCoverIv = findViewById(R.id.iv_add_picture);
        mCoverRl = findViewById(R.id.rl_cover);
        mCoverIv = findViewById(R.id.iv_create_cover);
        mChangeCover = findViewById(R.id.iv_change_over);
        mLectureNameEt = (EditText) findViewById(R.id.et_lecture_name);
        mNameNumtv = findViewById(R.id.tv_name_num);
        mSortContenttv = findViewById(R.id.tv_sort_content);
        mCreateSortRl = findViewById(R.id.rl_create_sort);
        mContentState = findViewById(R.id.tv_content_introduce_state);
        mEditContentTv = (TextView) findViewById(R.id.tv_edited_content);
        mContentIntroduceRl = findViewById(R.id.rl_create_content_introduce);
        mLectureCoursewareRl = findViewById(R.id.rl_create_lecture_courseware);
        mCoursewareLv = findViewById(R.id.lv_lecture_courseware);
        mCourSewareAdapter = new CourSewareAdapter(this, mCoursewareList);
        mCoursewareLv.setAdapter(mCourSewareAdapter);
        mCourSewareAdapter.setCourSewareAdapterListener(this);
        mLearningMaterialsRl = findViewById(R.id.rl_create_learning_materials);
        mLearningLv = findViewById(R.id.lv_learning_materials);
        mLearningAdapter = new LearningAdapter(this, mLearningList);
        mLearningLv.setAdapter(mLearningAdapter);
        mLearningAdapter.setLearningAdapterListener(this);

        mTagStateTv = findViewById(R.id.tv_tag_state);
        mCreateTagRl = findViewById(R.id.rl_create_tag);
        mTagLl = findViewById(R.id.ll_tag_detail);
        mTagFl = findViewById(R.id.fl_tag);
        mCreateLiveTv = findViewById(R.id.tv_create_live);
        if (mLectureId == 0) {
            mCreateLiveTv.setText(R.string.create_live);
        } else {
            mCreateLiveTv.setText(R.string.save);
        }
        // The default classification is 0 with the label "全部". Until another is chosen, this value
        // is what gets submitted.
        mClassifyId = 0;
        mSortContenttv.setText("全部");

        //动态获取屏幕宽度
        mScreenwidth = this.getWindowManager().getDefaultDisplay().getWidth();
        // The cover frame is forced to the full screen width at a 16:9 ratio. For example, a width
        // of 1080 gives a height of 1080*9/16 = 607 after integer division.
        FrameLayout.LayoutParams sp_params=(FrameLayout.LayoutParams)mCoverRl.getLayoutParams();//取封面布局当前的布局参数
        sp_params.width = mScreenwidth;// 控件的宽强制设成屏幕宽度
        sp_params.height = mScreenwidth*9/16;


        mCoverRl.setLayoutParams(sp_params);// 使设置好的布局参数应用到封面布局
    }

    private void setListener() {
        //监听输入框
        mLectureNameEt.addTextChangedListener(new TextWatcher() {
            // temp keeps the sequence handed to beforeTextChanged, and afterTextChanged compares
            // its length against MAX_NUM.
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed span. The counter is refreshed on
                // every change, including the one caused by the setText in afterTextChanged.
                int num = mLectureNameEt.getText().toString().length();
                mNameNumtv.setText(num+"/"+MAX_NUM);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The selection is read before deleting, because the deleted range and the
                // restored cursor are both computed from it.
                selectionStart = mLectureNameEt.getSelectionStart();
                selectionEnd = mLectureNameEt.getSelectionEnd();
                // Over the limit, the excess characters before the cursor (plus any selection) are removed
                // and the text is re-applied with the cursor restored. For example, typing a 20th
                // character at position 20 deletes the range 19..20. The toast is shown at most
                // once every 3000 ms.
                if (temp.length() > MAX_NUM) {
                    long now = System.currentTimeMillis();
                    if (now - lastToast > 3000) {
                        ToastUtil.showToast(CreateLiveActivity.this, "超出字数限制!");
                        lastToast = now;
                    }
                    int excess = s.length() - MAX_NUM;
                    s.delete(selectionStart - excess, selectionEnd);
                    int tempSelection = selectionStart - excess;
                    // setText runs the watcher again with the trimmed text, and setSelection then
                    // places the cursor where the removed characters began.
                    mLectureNameEt.setText(s);
                    mLectureNameEt.setSelection(tempSelection);
                }
            }
        });

        // Returns true for every action; the switch does not change the result. The list's own
        // touch handling, such as scrolling and item clicks, therefore never runs for events that
        // reach the list itself.
        mCoursewareLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;

                    case MotionEvent.ACTION_MOVE:
                        return true;

                    case MotionEvent.ACTION_UP:
                        break;
                }
                return true;
            }

        });
        // Same handling as the courseware list: every event is consumed, so the full-height
        // learning list does not scroll on its own.
        mLearningLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;

                    case MotionEvent.ACTION_MOVE:
                        return true;

                    case MotionEvent.ACTION_UP:
                        break;
                }
                return true;
            }

        });
        mBackLl.setOnClickListener(this);
        mAddCoverIv.setOnClickListener(this);
        mChangeCover.setOnClickListener(this);
        mCreateSortRl.setOnClickListener(this);
        mContentIntroduceRl.setOnClickListener(this);
        mLectureCoursewareRl.setOnClickListener(this);
        mLearningMaterialsRl.setOnClickListener(this);
        mCreateTagRl.setOnClickListener(this);
        mCreateLiveTv.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // One Intent for UploadCoursewareActivity is built up front and used by both upload
        // branches. The other branches replace it with their own.
        Intent intent = new Intent(this, UploadCoursewareActivity.class);
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                // The toolbar back button behaves exactly like the hardware back key in onKeyDown.
                if (mLectureId == 0) {
                    saveDialog.showDialog();  //保存讲座信息
                } else {
                    exitDialog.showDialog();
                }
                break;
            case R.id.iv_change_over:
            case R.id.iv_add_picture:
                showSelectCoverDialog();
                break;
            //创建分类
            case R.id.rl_create_sort:
                intent = new Intent(this, ClassifyActivity.class);
                startActivityForResult(intent, SORT_RESULT);
                break;
            //编辑讲座介绍
            case R.id.rl_create_content_introduce:
                intent = new Intent(this, LectureIntroduceActivity.class);
                startActivityForResult(intent.putExtra("content",content), CONTENT_RESULT);
                break;
            //上传讲座课件
            case R.id.rl_create_lecture_courseware:
                // Passes the backup list rather than the displayed list, starting at folder id 0
                // named "云端课件". Only this branch sets isCourseware, which tells the two uses of
                // the same activity apart.
                bundle.putSerializable("coursewares", (Serializable) mCoursewareBack);
                bundle.putBoolean("isCourseware", true);
                bundle.putInt("parentFolderId", 0);
                bundle.putString("parentFolderName", "云端课件");
                intent.putExtras(bundle);
                startActivityForResult(intent, LECTURE_RESULT);
                break;
            //上传扩展资料
            case R.id.rl_create_learning_materials:
                bundle.putSerializable("coursewares", (Serializable) mLearningBack);
                bundle.putInt("parentFolderId", 0);
                bundle.putString("parentFolderName", "云端课件");
                intent.putExtras(bundle);
                startActivityForResult(intent, LEARNING_RESULT);
                break;
            //标签
            case R.id.rl_create_tag:
                intent = new Intent(this, LectureTagActivity.class);
                // Sends the current trimmed name and the existing tags so that LectureTagActivity
                // can start from them.
                startActivityForResult(intent.putExtra("lecturName", mLectureNameEt.getText().toString().trim())
                        .putExtra("keyword",keywordTag), TAG_RESULT);
                break;
            //创建讲座
            case R.id.tv_create_live:
                // In create mode the isCreatingLive guard ignores taps while a request is pending.
                // Edit mode calls updateLecture without such a guard.
                if (mLectureId == 0) {
                    if (!isCreatingLive) {
                        createLecture();
                    }

                } else {
                    updateLecture();
                }
                break;
        }
    }


    /**
     * 更新讲座信息的接口
     */
    private void updateLecture() {
        // The checks run in this order: cover, name, classification, introduction, courseware. The
        // first one that fails shows its toast and nothing is sent. Tags are checked last, after
        // the parameters have been built.
        if (TextUtils.isEmpty(mPictureUrl)) {
            ToastUtil.showToast(this, "讲座封面不能为空");
        } else if (TextUtils.isEmpty(mLectureNameEt.getText().toString().trim())) {
            ToastUtil.showToast(this, "讲座名称不能为空");
        } else if (mClassifyId == -1) {
            ToastUtil.showToast(this, "讲座分类不能为空");
        } else if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(this, "讲座介绍不能为空");
        } else if (mCoursewareList.size() == 0) {
            ToastUtil.showToast(this, "讲座课件不能为空");
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            params.put("lectureId", String.valueOf(mLectureId));
            params.put("name", mLectureNameEt.getText().toString().trim());
            params.put("classifyId", String.valueOf(mClassifyId));
            params.put("description", content);
            params.put("coverurl", mPictureUrl);
            // sourceList is the source ids joined by commas in list order, so ids 12, 7 and 30
            // become "12,7,30". Up and down moves therefore change the submitted order.
            if(mCoursewareList.size()>0){
                StringBuffer sb = new StringBuffer();
                for(int i = 0;i<mCoursewareList.size();i++){
                    if(i == mCoursewareList.size()-1){
                        sb.append(mCoursewareList.get(i).getSourceId());
                    }else{
                        sb.append(mCoursewareList.get(i).getSourceId()+",");
                    }

                }
                params.put("sourceList", sb.toString());
            }
            // extendSourceList is left out entirely when there are no extended materials.
            if(mLearningList.size()>0){
                StringBuffer sb = new StringBuffer();
                for(int i = 0;i<mLearningList.size();i++){
                    if(i == mLearningList.size()-1){
                        sb.append(mLearningList.get(i).getSourceId());
                    }else{
                        sb.append(mLearningList.get(i).getSourceId()+",");
                    }

                }
                params.put("extendSourceList", sb.toString());
            }
            if(!TextUtils.isEmpty(keywordTag)){
                params.put("tagList",keywordTag);
                // 修改讲座
                StringJsonObjectRequest<Integer> requestQuestion = new StringJsonObjectRequest<Integer>(
                        MyApplication.getInstance().getConfig().LECTURE_UPDATE, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
                    @Override
                    public void onResponse(ObjectResult<Integer> result) {
                        // Success requires both that Result.defaultParser accepts the result and
                        // that resultCode is 1. On success it clears the picker table and the
                        // courseware draft table, then finishes.
                        if (Result.defaultParser(mContext, result, true) && result.getResultCode() == 1) {
                            ToastUtil.showToast(CreateLiveActivity.this, "讲座修改成功");
                            CloudCoursewareDao.getInstance().clearAll();
                            CloudCoursewareSaveDao.getInstance().clearAll();
                            finish();
                        } else {
                            ToastUtil.showToast(CreateLiveActivity.this, "讲座修改失败");
                        }
                    }
                }, Integer.class, params);
                addShortRequest(requestQuestion);
            }else {
                ToastUtil.showToast(this, "讲座标签不能为空");
            }
        }
    }

    /**
     * Offers the album, the camera and the cloud as cover sources, since the video and other-file
     * options are hidden.
     */
    private void showSelectCoverDialog() {
        ChooseTypeDialog chooseTypeDialog = new ChooseTypeDialog(this);
        chooseTypeDialog.showDialog();
        chooseTypeDialog.setChooseVideoViewGone();
        chooseTypeDialog.setOtherFileViewGone();
        chooseTypeDialog.setListener(new ChooseTypeDialog.OnClickListener() {
            @Override
            public void onChooseAlbumClick() {
                selectPhoto();
            }

            @Override
            public void onTakePhotoClick() {
                takePhoto();

            }

            @Override
            public void onChooseVideoClick() {
            }

            @Override
            public void onOtherFileClick() {
            }

            @Override
            public void onCancelClick() {
            }

            @Override
            public void onChooseCloudClick() {
                selectCover();
            }
        });
    }

    private void takePhoto() {
        // A new output file is created for each capture and kept in mNewPhotoUri, so that
        // onActivityResult knows where the camera wrote.
        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, CameraUtil.MEDIA_TYPE_IMAGE, mLoginUser.getUserId());
        CameraUtil.captureImage(this, mNewPhotoUri, REQUEST_CODE_CAPTURE_CROP_PHOTO);
    }

    private void selectPhoto() {
        CameraUtil.pickImageSimple(this, REQUEST_CODE_PICK_CROP_PHOTO);
    }

    private void selectCover() {
        // The cloud picker is opened in cover-selection mode and returns a "coverUrl" path under
        // request 7.
        startActivityForResult(new Intent(this, CloudCoursewareActivity.class).putExtra("isSelectCover",true),REQUEST_CODE_CROP_CLOUDSOURCE);
    }

    /**
     * 保存编辑的信息
     */
    private void saveData(){
        // Writes a local draft. The TeachLecture gets only the non-empty fields, and the
        // courseware save table is rewritten from the two backup lists with states 1 and 2, the
        // same states loadData queries.
        TeachLecture t = new TeachLecture();
        t.setUserId(Integer.parseInt(mLoginUser.getUserId()));
        if (!TextUtils.isEmpty(mPictureUrl)) {
            t.setCoverurl(mPictureUrl);
        }
        if (!TextUtils.isEmpty(mLectureNameEt.getText().toString().trim())) {
            t.setName(mLectureNameEt.getText().toString().trim());
        }
        if (mClassifyId != -1) {
            t.setClassifyId(mClassifyId);
        }
        if (!TextUtils.isEmpty(mClassifyName)) {
            t.setClassifyname(mClassifyName);
        }
        if (!TextUtils.isEmpty(content)) {
            t.setDescription(content);
        }
        //保存讲座课件
        CloudCoursewareSaveDao.getInstance().clearAll();
        if (mCoursewareBack.size() > 0) {
            for(int i = 0;i<mCoursewareBack.size();i++){
                CloudCoursewareSave cs = new CloudCoursewareSave();
                cs.setState(1);
                cs.setFolderId(mCoursewareBack.get(i).getFolderId());
                cs.setSourceId(mCoursewareBack.get(i).getSourceId());
                cs.setName(mCoursewareBack.get(i).getName());
                cs.setIsSelected(mCoursewareBack.get(i).isSelected());
                cs.setParentId(mCoursewareBack.get(i).getParentId());
                cs.setType(mCoursewareBack.get(i).getType());
                CloudCoursewareSaveDao.getInstance().save(cs);
            }
        }
        //保存扩展资料
        if (mLearningBack.size() > 0) {
            for(int i = 0;i<mLearningBack.size();i++){
                CloudCoursewareSave cs = new CloudCoursewareSave();
                cs.setState(2);
                cs.setFolderId(mLearningBack.get(i).getFolderId());
                cs.setSourceId(mLearningBack.get(i).getSourceId());
                cs.setName(mLearningBack.get(i).getName());
                cs.setIsSelected(mLearningBack.get(i).isSelected());
                cs.setParentId(mLearningBack.get(i).getParentId());
                cs.setType(mLearningBack.get(i).getType());
                CloudCoursewareSaveDao.getInstance().save(cs);
            }
        }
        if(!TextUtils.isEmpty(keywordTag)){
            t.setTagname(keywordTag);
        }
        LectureInfoDao.getInstance().save(t);
        ToastUtil.showToast(this, "保存成功");
    }

    /**
     * 创建讲座的接口
     */
    private void createLecture() {
        // Uses the same validation order as updateLecture, but posts to CREATE_LECTURE without a
        // lectureId. isCreatingLive is set only when the request is actually about to be sent, so
        // a failed check leaves the button usable.
        if (TextUtils.isEmpty(mPictureUrl)) {
            ToastUtil.showToast(this, "讲座封面不能为空");
        } else if (TextUtils.isEmpty(mLectureNameEt.getText().toString().trim())) {
            ToastUtil.showToast(this, "讲座名称不能为空");
        } else if (mClassifyId == -1) {
            ToastUtil.showToast(this, "讲座分类不能为空");
        } else if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(this, "讲座介绍不能为空");
        } else if (mCoursewareList.size() == 0) {
            ToastUtil.showToast(this, "讲座课件不能为空");
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            params.put("name", mLectureNameEt.getText().toString().trim());
            params.put("classifyId", String.valueOf(mClassifyId));
            params.put("description", content);
            params.put("coverurl", mPictureUrl);
            if(mCoursewareList.size()>0){
                StringBuffer sb = new StringBuffer();
                for(int i = 0;i<mCoursewareList.size();i++){
                    if(i == mCoursewareList.size()-1){
                        sb.append(mCoursewareList.get(i).getSourceId());
                    }else{
                        sb.append(mCoursewareList.get(i).getSourceId()+",");
                    }

                }
                params.put("sourceList", sb.toString());
            }
            if(mLearningList.size()>0){
                StringBuffer sb = new StringBuffer();
                for(int i = 0;i<mLearningList.size();i++){
                    if(i == mLearningList.size()-1){
                        sb.append(mLearningList.get(i).getSourceId());
                    }else{
                        sb.append(mLearningList.get(i).getSourceId()+",");
                    }

                }
                params.put("extendSourceList", sb.toString());
            }
            if(!TextUtils.isEmpty(keywordTag)){
                params.put("tagList",keywordTag);
                isCreatingLive = true;
                // 创建讲座
                StringJsonObjectRequest<Integer> requestQuestion = new StringJsonObjectRequest<Integer>(
                        MyApplication.getInstance().getConfig().CREATE_LECTURE, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                        isCreatingLive = false;
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
                    @Override
                    public void onResponse(ObjectResult<Integer> result) {
                        // On success it clears the picker table, the draft lecture and the draft
                        // courseware, then either opens the teaching-lecture list or just
                        // finishes, depending on mIsJump. The flag is reset whichever way the
                        // response goes.
                        if (Result.defaultParser(mContext, result, true) && result.getResultCode() == 1) {
                            ToastUtil.showToast(CreateLiveActivity.this, "讲座创建成功");
                            CloudCoursewareDao.getInstance().clearAll();
                            LectureInfoDao.getInstance().clearAll();
                            CloudCoursewareSaveDao.getInstance().clearAll();
                            if (mIsJump != 1) {
                                startActivity(new Intent(CreateLiveActivity.this,MyTeachLectureActivity.class));
                            }
                            finish();
                        } else {
                            ToastUtil.showToast(CreateLiveActivity.this, "讲座创建失败");
                        }
                        isCreatingLive = false;
                    }
                }, Integer.class, params);
                addShortRequest(requestQuestion);
            }else {
                ToastUtil.showToast(this, "讲座标签不能为空");
            }
        }
    }

    /**
     * Shared by the crop path and the cloud path. On success it deletes the local file at
     * filePath, stores the returned URL as the cover and shows it, replacing the "add cover"
     * placeholder.
     */
    private UploadEngine.FileUploadResponse mUploadResponse = new UploadEngine.FileUploadResponse() {

        @Override
        public void onSuccess(String filePath, String fileHttpUrl, long fileSize) {
            Log.i("aaa","path:"+filePath+"::::"+fileHttpUrl);
            File f1 =  new File(filePath);
            f1.delete();
            mPictureUrl = fileHttpUrl;
            mAddCoverLl.setVisibility(View.GONE);
            mCoverRl.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mPictureUrl, mCoverIv);
            ToastUtil.showToast(CreateLiveActivity.this,"封面上传成功!");
        }

        @Override
        public void onFailure() {
            // On failure the previous cover and mPictureUrl stay as they were.
            Log.i("aaa","onFailure");
            ToastUtil.showToast(CreateLiveActivity.this,"封面上传失败,请重新上传!");
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, so backing out of a sub-screen leaves every
        // field unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAPTURE_CROP_PHOTO) {
                if (resultCode == RESULT_OK) {
                    if (mNewPhotoUri != null) {
                        // The camera wrote to the old URI, so a new URI is created for the crop
                        // output. The crop uses a 16:9 aspect ratio and an output of screen width
                        // by width*9/16, for example 1080 by 607.
                        Uri oldUri = mNewPhotoUri;
                        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(CreateLiveActivity.this, CameraUtil.MEDIA_TYPE_IMAGE, mLoginUser.getUserId());
                        CameraUtil.cropImage(this, oldUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 16, 9, mScreenwidth, mScreenwidth*9/16);
                    } else {
                        ToastUtil.showToast(this, R.string.c_photo_album_failed);
                    }
                }
            } else if (requestCode == REQUEST_CODE_PICK_CROP_PHOTO) {
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        // The gallery URI is resolved to a file path and wrapped as a file URI
                        // before being passed to the cropper, along with a new output file.
                        String imagePath =CameraUtil.getImagePathFromUri(CreateLiveActivity.this, data.getData());
                        Uri uri = Uri.fromFile(new File(imagePath));
                        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(CreateLiveActivity.this, CameraUtil.MEDIA_TYPE_IMAGE, mLoginUser.getUserId());
                        CameraUtil.cropImage(this, uri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 16, 9, mScreenwidth, mScreenwidth*9/16);
                    } else {
                        ToastUtil.showToast(this, R.string.c_photo_album_failed);
                    }
                }
            }else if(requestCode == REQUEST_CODE_CROP_PHOTO ){
                if (resultCode == RESULT_OK) {
                    if (mNewPhotoUri != null) {
                        // Uploads the cropped file. mUploadResponse then sets the cover.
                        UploadEngine.uploadFile(mNewPhotoUri.getPath(), mLoginUser.getUserId(), null,null, mUploadResponse);
                    } else {
                        ToastUtil.showToast(this, R.string.c_crop_failed);
                    }
                }
            }else if(requestCode == REQUEST_CODE_CROP_CLOUDSOURCE){
                // Uploads the path returned by the cloud picker. An empty path does nothing.
                String path = data.getStringExtra("coverUrl");
                if (!TextUtils.isEmpty(path)) {
                    //去上传封面
                    UploadEngine.uploadFile(path, mLoginUser.getUserId(), null,null, mUploadResponse);
                }


            } else if (requestCode == TAG_RESULT) {
                // A non-empty tag string shows the tags and marks the row as edited. An empty one
                // hides the tag area and clears the state label.
                Bundle myBundle = data.getExtras();
                if (myBundle != null) {
                    //获取返回的标签
                    keywordTag = myBundle.getString("keyword");
                    if (!TextUtils.isEmpty(keywordTag)) {
                        mTagStateTv.setText("已编辑");
                        mTagLl.setVisibility(View.VISIBLE);
                        mTagFl.setTags(StringUtils.splitString(keywordTag), true);
                    } else {
                        mTagStateTv.setText("");
                        mTagLl.setVisibility(View.GONE);
                        mTagFl.setTags(null, false);
                    }
                }
            } else if (requestCode == CONTENT_RESULT) {
                Bundle myBundle = data.getExtras();
                if (myBundle != null) {
                    // The returned introduction is always stored, but only a non-empty one updates
                    // the label and preview.
                    content = myBundle.getString("content");
                    if(!TextUtils.isEmpty(content)){
                        mContentState.setText("已编辑");
                        mEditContentTv.setText(content);
                        mEditContentTv.setVisibility(View.VISIBLE);
                    }
                }
            } else if (requestCode == LECTURE_RESULT) {
                //获取讲座课件界面传递的值,保存编辑
                Bundle myBundle = data.getExtras();
                if (myBundle != null) {
                    // A non-zero submit value means the picker confirmed its choice. The backup
                    // list is replaced by the returned list, and the displayed list is refilled
                    // from CloudCoursewareDao.queryLast() rather than from the bundle.
                    int submit = myBundle.getInt("submit");
                    if (submit != 0) {
                        mCoursewareBack = (List<CloudCourseware>) myBundle.getSerializable("courseware");
                        mCoursewareList.clear();
                        List<CloudCourseware> cloudCoursewares = CloudCoursewareDao.getInstance().queryLast();
                        if (cloudCoursewares != null && cloudCoursewares.size()>0) {
                            mCoursewareList.addAll(cloudCoursewares);
                        }
                        initLeactureData();

                    }
                }
            } else if (requestCode == LEARNING_RESULT) {
                //获取扩展资料界面传递的值
                Bundle myBundle = data.getExtras();
                if (myBundle != null) {
                    // Mirrors the courseware branch for extended materials. It reads the same
                    // CloudCoursewareDao.queryLast() table.
                    int submit = myBundle.getInt("submit");
                    if (submit != 0) {
                        mLearningBack = (List<CloudCourseware>) myBundle.getSerializable("courseware");
                        mLearningList.clear();
                        List<CloudCourseware> cloudCoursewares = CloudCoursewareDao.getInstance().queryLast();
                        if (cloudCoursewares != null && cloudCoursewares.size()>0) {
                            mLearningList.addAll(cloudCoursewares);
                        }
                        initLearningData();
                    }
                }
            } else if (requestCode == SORT_RESULT) {
                //获取讲座分类
                mClassifyName = data.getStringExtra("classifyName");
                if(!TextUtils.isEmpty(mClassifyName)){
                    mSortContenttv.setText(mClassifyName);
                }
                int id = data.getIntExtra("classifyId", -1);
                if (id != -1) {
                    mClassifyId = id;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled, where getRepeatCount is 0. It shows the save dialog in
        // create mode or the exit dialog in edit mode, and it is consumed; repeated events from a
        // held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mLectureId == 0) {
                saveDialog.showDialog();  //保存讲座信息
            } else {
                exitDialog.showDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onUpCourSeware(int position) {
        changeCourSeware(position,UP);
    }

    @Override
    public void onDownCourSeware(int position) {
        changeCourSeware(position,DOWN);
    }

    @Override
    public void onDeleteCourSeware(int position) {
        changeCourSeware(position,DELETE);
    }
    /**
     * DELETE removes the row and shrinks the list height. The other states swap the row with a
     * neighbour, or show a toast at either end. For example, [A,B,C] with DOWN at 1 becomes
     * [A,C,B], and UP at 0 only shows "已处于第一个".
     */
    private void changeCourSeware(int position,int state){
        if (state == DELETE) {
            mCoursewareList.remove(position);
            sp_params.height = DisplayUtil.dip2px(this, 40) * mCoursewareList.size();// 高度按条目数计算
            mCoursewareLv.setLayoutParams(sp_params);// 使设置好的布局参数应用到列表
            mCourSewareAdapter.notifyDataSetChanged();
        }else {
            // Position 0 is tested first, so in a one-item list UP reports "first" and DOWN
            // reports "last" without swapping.
            if(position == 0){
                if(state == UP){
                    ToastUtil.showToast(CreateLiveActivity.this,"已处于第一个");
                }else if(state == DOWN){
                    if(position == mCoursewareList.size()-1){
                        ToastUtil.showToast(CreateLiveActivity.this,"已处于最后一个");
                    }else {
                        CloudCourseware cour = mCoursewareList.get(position+1);
                        mCoursewareList.set(position + 1, mCoursewareList.get(position));//实现数据交换
                        mCoursewareList.set(position, cour);
                    }
                }
            }else if(position == mCoursewareList.size()-1){
                if(state == UP){
                    CloudCourseware cour = mCoursewareList.get(position-1);
                    mCoursewareList.set(position-1, mCoursewareList.get(position));//实现数据交换
                    mCoursewareList.set(position, cour);
                }else if(state == DOWN){
                    ToastUtil.showToast(CreateLiveActivity.this,"已处于最后一个");
                }
            }else if(state == UP){
                CloudCourseware cour = mCoursewareList.get(position -1);
                mCoursewareList.set(position -1, mCoursewareList.get(position));//实现数据交换
                mCoursewareList.set(position, cour);
            }else if(state == DOWN){
                CloudCourseware cour = mCoursewareList.get(position +1);
                mCoursewareList.set(position +1, mCoursewareList.get(position));//实现数据交换
                mCoursewareList.set(position, cour);
            }
            mCourSewareAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onOkClick() {
        // InfoDialog OK: opens the profile screen and closes this one so that the telephone number
        // can be filled in.
        startActivity(new Intent(this, MyBaseInfoActivity.class));
        finish();
    }

    @Override
    public void onCancelClick() {
        finish();
    }

    @Override
    public void onUpLearning(int position) {
        changeLearning(position,UP);
    }

    @Override
    public void onDownLearning(int position) {
        changeLearning(position,DOWN);
    }

    @Override
    public void onDeleteLearning(int position) {
        changeLearning(position,DELETE);
    }
    /**
     * Same rules as changeCourSeware, applied to mLearningList, its adapter and the params
     * captured in initLearningData.
     */
    private void changeLearning(int position,int state){
        if (state == DELETE) {
            mLearningList.remove(position);
            params.height = DisplayUtil.dip2px(this, 40) * mLearningList.size();// 高度按条目数计算
            mLearningLv.setLayoutParams(params);// 使设置好的布局参数应用到列表
            mLearningAdapter.notifyDataSetChanged();
        }else {
            if(position == 0){
                if(state == UP){
                    ToastUtil.showToast(CreateLiveActivity.this,"已处于第一个");
                }else if(state == DOWN){
                    if(position == mLearningList.size()-1){
                        ToastUtil.showToast(CreateLiveActivity.this,"已处于最后一个");
                    }else {
                        CloudCourseware cour = mLearningList.get(position+1);
                        mLearningList.set(position+1, mLearningList.get(position));//实现数据交换
                        mLearningList.set(position, cour);
                    }
                }
            }else if(position == mLearningList.size()-1){
                if(state == UP){
                    CloudCourseware cour = mLearningList.get(position-1);
                    mLearningList.set(position-1, mLearningList.get(position));//实现数据交换
                    mLearningList.set(position, cour);
                }else if(state == DOWN){
                    ToastUtil.showToast(CreateLiveActivity.this,"已处于最后一个");
                }
            }else if(state == UP){
                CloudCourseware cour = mLearningList.get(position -1);
                mLearningList.set(position -1, mLearningList.get(position));//实现数据交换
                mLearningList.set(position, cour);
            }else if(state == DOWN){
                CloudCourseware cour = mLearningList.get(position +1);
                mLearningList.set(position +1, mLearningList.get(position));//实现数据交换
                mLearningList.set(position, cour);
            }
            mLearningAdapter.notifyDataSetChanged();
        }
    }
}
