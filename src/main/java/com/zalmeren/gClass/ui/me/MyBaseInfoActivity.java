/*
 * Shows the signed-in user's profile and lets the user change each field, using mLoginUser,
 * mAccessToken and mConfig, which this class reads but does not declare. Clicking a row either
 * opens an editor screen for a result, tagged with its own request code, or shows a dialog.
 * onActivityResult then refreshes the matching label. Sex and city changes are posted to
 * mConfig.USER_UPDATE, and only after the server accepts them are they written to mLoginUser and
 * UserDao. A new avatar goes through capture or pick, then crop, then a multipart upload. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, reloads the user from
 * the database when the update action arrives.
 */
package com.zalmeren.gClass.ui.me;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.Area;
import com.zalmeren.gClass.bean.User;
import com.zalmeren.gClass.db.dao.UserDao;
import com.zalmeren.gClass.helper.AvatarHelper;
import com.zalmeren.gClass.sp.UserSp;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.tool.SelectAreaActivity;
import com.zalmeren.gClass.util.CameraUtil;
import com.zalmeren.gClass.util.HandlerMessafeUtil;
import com.zalmeren.gClass.util.ProgressDialogUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * Implements OnClickListener so that one onClick handles every profile row registered in initView.
 * The back button has its own anonymous listener.
 */
public class MyBaseInfoActivity extends BaseActivity implements OnClickListener {
    /**
     * onActivityResult tells results apart by these codes alone, so every code below must keep a
     * distinct value. Capture (4) and pick (5) both lead into crop (6), and crop leads into the
     * upload.
     */
    private static final int REQUEST_CODE_CAPTURE_CROP_PHOTO = 4;
    private static final int REQUEST_CODE_PICK_CROP_PHOTO = 5;
    private static final int REQUEST_CODE_CROP_PHOTO = 6;
    private static final int REQUEST_CODE_QRCODE = 7;
    private static final int REQUEST_CODE_EDIT_NICKNAME = 1;
    private static final int REQUEST_CODE_EDIT_SIGNATURE = 2;
    private static final int REQUEST_CODE_EDIT_CITY = 3;
    private static final int REQUEST_CODE_TEL_NUM = 8;
    private static final int REQUEST_CODE_OTHER_APPS = 9;
    private static final int REQUEST_CODE_REALNAME = 10;
    private static final int REQUEST_CODE_ORGANIZATION = 11;
    private static final int REQUEST_CODE_JOB_TITLE = 12;
    private static final int REQUEST_CODE_PERSONAL_INTRODUCE = 13;

    /**
     * Target of the current photo step. takePhoto sets it to the camera's output file, and the
     * capture and pick branches replace it with a fresh file that receives the crop. It must still
     * hold that value when the crop result and the upload callback arrive.
     */
    private Uri mNewPhotoUri;
    /**
     * File form of mNewPhotoUri. It is rebuilt before the crop starts and again after the crop,
     * then passed to uploadAvatar.
     */
    private File mCurrentFile;
    /**
     * One dialog is shared by the sex, city and avatar requests. Each of those paths dismisses it
     * in both its success and its failure callbacks.
     */
    private ProgressDialog mProgressDialog;
    private TextView mNameTv;
    private TextView mSexTv;
    private TextView mSignatureTv;
    private TextView mCityTv;
    private TextView mTelephoneNumTv;
    private TextView mOtherAppTv;
    private TextView mRealNameTv;
    private TextView mJobTitleTv;
    private TextView mOrganizationTv;
    private TextView mPersonalIntroduceTv;
    private ImageView mAvatarImg;
    private ImageView mQRCodeImg;
    private TextView mActionBarTitleTv;

    private ImageView mBackBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_base_info);
        // Created once here, then shown and dismissed around each request.
        mProgressDialog = ProgressDialogUtil.init(this, null, getString(R.string.please_wait));

        initView();
        // Views must be bound by initView before this call, because loadMyInfoFromDb writes
        // straight into them.
        loadMyInfoFromDb();

        // The filter from HandlerMessafeUtil decides which broadcasts arrive, and onReceive
        // narrows them again by comparing the action string. This registration is paired with the
        // unregisterReceiver call in onDestroy.
        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());
    }

    /**
     * Binds every label and image. Each row layout is wired to this activity's onClick, and the
     * rows are told apart there by view id.
     */
    private void initView() {
        mActionBarTitleTv = (TextView) this.findViewById(R.id.tv_actionbar_title);
        mActionBarTitleTv.setText(R.string.my_data);
        mAvatarImg = (ImageView) this.findViewById(R.id.avatar_img);
        mQRCodeImg = (ImageView) this.findViewById(R.id.qr_code_iv);
        mNameTv = (TextView) this.findViewById(R.id.name_tv);
        mSexTv = (TextView) this.findViewById(R.id.sex_tv);
        mSignatureTv = (TextView) this.findViewById(R.id.signature_tv);
        mCityTv = (TextView) this.findViewById(R.id.city_tv);
        mTelephoneNumTv = (TextView) this.findViewById(R.id.telephone_tv);
        mOtherAppTv = (TextView) this.findViewById(R.id.other_app_account_tv);
        mRealNameTv = (TextView) this.findViewById(R.id.real_name_tv);
        mOrganizationTv = (TextView) this.findViewById(R.id.organization_tv);
        mJobTitleTv = (TextView) this.findViewById(R.id.job_title_tv);
        mPersonalIntroduceTv = (TextView) this.findViewById(R.id.user_introduce_tv);
        mBackBtn = (ImageView) this.findViewById(R.id.btn_actionbar_left);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.findViewById(R.id.avatar_rl).setOnClickListener(this);
        this.findViewById(R.id.sex_rl).setOnClickListener(this);
        this.findViewById(R.id.city_rl).setOnClickListener(this);
        this.findViewById(R.id.nick_name_rl).setOnClickListener(this);
        this.findViewById(R.id.signature_rl).setOnClickListener(this);
        this.findViewById(R.id.qr_code_rl).setOnClickListener(this);
        this.findViewById(R.id.telephone_rl).setOnClickListener(this);
        this.findViewById(R.id.other_app_account_rl).setOnClickListener(this);
        this.findViewById(R.id.real_name_rl).setOnClickListener(this);
        this.findViewById(R.id.organization_rl).setOnClickListener(this);
        this.findViewById(R.id.job_title_rl).setOnClickListener(this);
        this.findViewById(R.id.user_introduce_rl).setOnClickListener(this);
    }

    /**
     * Fills the labels from mLoginUser and does nothing when it is null. It runs at creation and
     * again from the broadcast receiver after mLoginUser has been reloaded. Optional fields are
     * written only when non-empty; an empty value leaves whatever text the label already holds.
     */
    private void loadMyInfoFromDb() {
        if (mLoginUser != null) {
            AvatarHelper.getInstance().displayAvatar(mLoginUser.getUserId(), mAvatarImg, true);
            mNameTv.setText(mLoginUser.getNickName());
            // Only 0 maps to woman. Any other value, such as 1 or 2, shows man.
            mSexTv.setText(
                    mLoginUser.getSex() == 0 ? R.string.sex_woman : R.string.sex_man);
            mSignatureTv.setText(mLoginUser.getDescription());
            mCityTv.setText(
                    Area.getProvinceCityString(mLoginUser.getProvinceId(), mLoginUser.getCityId()));
            // Only whether a telephone is stored is shown, never the number itself.
            if (mLoginUser.getTelephone() != null && !mLoginUser.getTelephone().isEmpty()) {
                mTelephoneNumTv.setText(R.string.telephone_bind_success);
            } else {
                mTelephoneNumTv.setText(R.string.telephone_unbinded);
            }
            // With a non-empty openid the label shows the wx_chat string; otherwise it keeps its
            // layout text.
            if (mLoginUser.getOpenid() != null && !mLoginUser.getOpenid().isEmpty()) {
                mOtherAppTv.setText(R.string.wx_chat);
            }
            if (mLoginUser.getName() != null && !mLoginUser.getName().isEmpty()) {
                mRealNameTv.setText(mLoginUser.getName());
            }
            if (mLoginUser.getOrganization() != null && !mLoginUser.getOrganization().isEmpty()) {
                mOrganizationTv.setText(mLoginUser.getOrganization());
            }
            if (mLoginUser.getJob() != null && !mLoginUser.getJob().isEmpty()) {
                mJobTitleTv.setText(mLoginUser.getJob());
            }
            if (mLoginUser.getIntroduce() != null && !mLoginUser.getIntroduce().isEmpty()) {
                // The introduction text itself is not shown, only a fixed marker saying that it
                // has been edited.
                mPersonalIntroduceTv.setText(R.string.user_introduce_edited);
            }
        }
    }

    @Override
    public void onClick(View v) {
		// A single Intent serves every case. Only the branches that call setClass actually use it.
		Intent intent = new Intent();

		switch (v.getId()) {
        case R.id.avatar_rl:
            showSelectAvatarDialog();
            break;
        case R.id.qr_code_rl:
            // Started without a result code, so nothing on this screen changes when it returns.
            startActivity(new Intent(mContext, MyQRCodeActivity.class));
            break;
        case R.id.nick_name_rl: {
            intent.setClass(mContext, InfoEditActivity.class);
            // fieldType tells InfoEditActivity which field to edit. Here 0 goes with the nickname
            // row, 1 with signature, 2 with real name, 3 with job title, 4 with organization and 5
            // with introduction. Each value is paired with its own request code.
            intent.putExtra("fieldType", 0);
            startActivityForResult(intent, REQUEST_CODE_EDIT_NICKNAME);
            break;
        }
        case R.id.sex_rl:
            showSelectSexDialog();
            break;
        case R.id.city_rl: {
            intent.setClass(mContext, SelectAreaActivity.class);
            // Fixed extras read by SelectAreaActivity. Its reply comes back under
            // REQUEST_CODE_EDIT_CITY as province_id and city_id.
            intent.putExtra("area_type", 2);
            intent.putExtra("area_parent_id", 1);
            intent.putExtra("area_deep", 4);
            startActivityForResult(intent, REQUEST_CODE_EDIT_CITY);
            break;
        }
        case R.id.signature_rl: {
            intent.setClass(mContext, InfoEditActivity.class);
            intent.putExtra("fieldType", 1);
            startActivityForResult(intent, REQUEST_CODE_EDIT_SIGNATURE);
            break;
        }
        case R.id.telephone_rl:
            intent.setClass(mContext, BindTelActivity.class);
            startActivityForResult(intent, REQUEST_CODE_TEL_NUM);
            break;
        case R.id.other_app_account_rl:
            intent.setClass(mContext, BindWxActivity.class);
            startActivityForResult(intent, REQUEST_CODE_OTHER_APPS);
            break;
        case R.id.real_name_rl:{
            intent.setClass(mContext, InfoEditActivity.class);
            intent.putExtra("fieldType", 2);
            startActivityForResult(intent, REQUEST_CODE_REALNAME);
            break;
        }
        case R.id.organization_rl:{
            intent.setClass(mContext, InfoEditActivity.class);
            intent.putExtra("fieldType", 4);
            startActivityForResult(intent, REQUEST_CODE_ORGANIZATION);
            break;
        }
        case R.id.job_title_rl:{
            // Reads the organization from UserDao rather than from mLoginUser, because the
            // organization result handler here updates only labels, not mLoginUser. A job title
            // can be edited only once an organization is stored; otherwise a toast is shown and no
            // editor opens.
            User user = UserDao.getInstance().getUserByUserId(mLoginUser.getUserId());
            if (TextUtils.isEmpty(user.getOrganization())){
                ToastUtil.showToast(MyBaseInfoActivity.this,"请先填写所属机构！");
            }else {
                intent.setClass(mContext, InfoEditActivity.class);
                intent.putExtra("fieldType", 3);
                startActivityForResult(intent, REQUEST_CODE_JOB_TITLE);
            }
            break;
        }
        case R.id.user_introduce_rl:{
            intent.setClass(mContext, InfoEditActivity.class);
            intent.putExtra("fieldType", 5);
            startActivityForResult(intent, REQUEST_CODE_PERSONAL_INTRODUCE);
            break;
        }
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EDIT_NICKNAME) {
            if (resultCode == RESULT_OK) {
                String nickName = data.getStringExtra("extra_data");
                mNameTv.setText(nickName);
            }
        } else if (requestCode == REQUEST_CODE_EDIT_SIGNATURE) {
            if (resultCode == RESULT_OK) {
                String signature = data.getStringExtra("extra_data");
                mSignatureTv.setText(signature);
            }
        } else if (requestCode == REQUEST_CODE_EDIT_CITY) {
            if (resultCode == RESULT_OK && data != null) {
                // A missing extra becomes 0, and that 0 is still passed on to changeCity.
                int provinceId = data.getIntExtra("province_id", 0);
                int cityId = data.getIntExtra("city_id", 0);
                changeCity(provinceId, cityId);
            }
        } else if (requestCode == REQUEST_CODE_CAPTURE_CROP_PHOTO) {
            if (resultCode == RESULT_OK) {
                if (mNewPhotoUri != null) {
                    // The old uri is kept before mNewPhotoUri is replaced, because the crop needs
                    // both the source and the target.
                    Uri oldPhotoUri = mNewPhotoUri;
                    mNewPhotoUri = CameraUtil.getOutputMediaFileUri(
                            this, CameraUtil.MEDIA_TYPE_IMAGE, mLoginUser.getUserId());
                    mCurrentFile = new File(mNewPhotoUri.getPath());
                    CameraUtil.cropImage(this, oldPhotoUri, mNewPhotoUri,
                            REQUEST_CODE_CROP_PHOTO, 1, 1, 300, 300);
                } else {
                    ToastUtil.showToast(this, R.string.c_photo_album_failed);
                }
            }
        } else if (requestCode == REQUEST_CODE_PICK_CROP_PHOTO) {
            if (resultCode == RESULT_OK) {
                // The picker returns a content uri in data.getData(). It is resolved to a file
                // path and wrapped as a file uri so that it can serve as the crop source, with the
                // same crop arguments as the capture branch.
                if (data != null && data.getData() != null) {
                    String path = CameraUtil.getImagePathFromUri(this, data.getData());
                    Uri oldPhotoUri = Uri.fromFile(new File(path));
                    mNewPhotoUri = CameraUtil.getOutputMediaFileUri(
                            this, CameraUtil.MEDIA_TYPE_IMAGE, mLoginUser.getUserId());
                    mCurrentFile = new File(mNewPhotoUri.getPath());
                    CameraUtil.cropImage(this, oldPhotoUri, mNewPhotoUri,
                            REQUEST_CODE_CROP_PHOTO, 1, 1, 300, 300);
                } else {
                    ToastUtil.showToast(this, R.string.c_photo_album_failed);
                }
            }
        } else if (requestCode == REQUEST_CODE_CROP_PHOTO) {
            if (resultCode == RESULT_OK) {
                // The cropped image sits at the mNewPhotoUri chosen in the capture or pick branch.
                // mCurrentFile is rebuilt from it and handed to the upload.
                if (mNewPhotoUri != null) {
                    mCurrentFile = new File(mNewPhotoUri.getPath());
                    uploadAvatar(mCurrentFile);
                } else {
                    ToastUtil.showToast(this, R.string.c_crop_failed);
                }
            }
        } else if (requestCode == REQUEST_CODE_REALNAME) {
            if (resultCode == RESULT_OK && data != null) {
                String realName = data.getStringExtra("extra_data");
                // A null or empty result clears the label instead of leaving the old value on
                // screen.
                if (realName != null && !realName.isEmpty()) {
                    mRealNameTv.setText(realName);
                } else {
                    mRealNameTv.setText("");
                }
            }
        } else if (requestCode == REQUEST_CODE_PERSONAL_INTRODUCE) {
            if (resultCode == RESULT_OK && data != null) {
                String introduce = data.getStringExtra("extra_data");
                if (introduce != null && !introduce.isEmpty()) {
                    mPersonalIntroduceTv.setText(R.string.user_introduce_edited);
                } else {
                    mPersonalIntroduceTv.setText("");
                }
            }
        } else if (requestCode == REQUEST_CODE_JOB_TITLE) {
            if (resultCode == RESULT_OK && data != null) {
                String jobTitle = data.getStringExtra("extra_data");
                if (jobTitle != null && !jobTitle.isEmpty()) {
                    mJobTitleTv.setText(jobTitle);
                } else {
                    mJobTitleTv.setText("");
                }
            }
        } else if (requestCode == REQUEST_CODE_ORGANIZATION) {
            if (resultCode == RESULT_OK && data != null) {
                String organization = data.getStringExtra("extra_data");
                if (organization != null && !organization.isEmpty()) {
                    mOrganizationTv.setText(organization);
                } else {
                    mOrganizationTv.setText("");
                }
                // The job label is refreshed from the stored user, not from any extra, so it shows
                // whatever job is in the database after the organization edit. An empty or missing
                // job clears the label.
                User user = UserDao.getInstance().getUserByUserId(mLoginUser.getUserId());
                if (user.getJob()!=null&&!user.getJob().isEmpty()){
                    mJobTitleTv.setText(user.getJob());
                }else {
                    mJobTitleTv.setText("");
                }
            }
        } else if (requestCode == REQUEST_CODE_TEL_NUM) {
            if (resultCode == RESULT_OK && data != null) {
                String telephoneNum = data.getStringExtra("extra_data");
                // A null or empty number leaves the label unchanged, so this branch can only ever
                // switch the label to bound.
                if (telephoneNum != null && !telephoneNum.isEmpty()) {
                    mTelephoneNumTv.setText(R.string.telephone_bind_success);
                }
            }
        } else if (requestCode == REQUEST_CODE_OTHER_APPS) {
            if (resultCode == RESULT_OK && data != null) {
                // The returned extras are ignored. The label depends only on the unionid stored in
                // UserSp: empty gives the unbound string, otherwise the wx_chat string.
                if (TextUtils.isEmpty(UserSp.getInstance(MyApplication.getInstance()).getWxUnionid(""))) {
                    mOtherAppTv.setText(R.string.telephone_unbinded);
                } else {
                    mOtherAppTv.setText(R.string.wx_chat);
                }
            }
        }
    }

    /**
     * Inflates a custom two-option layout. Each option dismisses the dialog before starting its
     * photo flow, so the dialog is gone when the camera or picker opens.
     */
    private void showSelectAvatarDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_change_head_layout, null);
        View takePhoto = view.findViewById(R.id.take_photo);
        View takePicture = view.findViewById(R.id.take_picture);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        takePhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                takePhoto();
            }
        });
        takePicture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                selectPhoto();
            }
        });
        dialog.show();
    }

    /**
     * The output uri is chosen before the camera launches, so that the capture branch of
     * onActivityResult knows where the photo was written. The uri is built from the user id.
     */
    private void takePhoto() {
        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(
                this, CameraUtil.MEDIA_TYPE_IMAGE, mLoginUser.getUserId());
        CameraUtil.captureImage(this, mNewPhotoUri, REQUEST_CODE_CAPTURE_CROP_PHOTO);
    }

    /**
     * No target uri is needed here, because the picker hands the chosen image back in
     * data.getData().
     */
    private void selectPhoto() {
        CameraUtil.pickImageSimple(this, REQUEST_CODE_PICK_CROP_PHOTO);
    }

    private void showSelectSexDialog() {
        // item 0 is "man" (sex 1), item 1 is "woman" (sex 0)
        final String[] sexs = {getString(R.string.sex_man), getString(R.string.sex_woman)};
        // Any stored value other than 1 preselects item 1 (woman). For example, 0 or 2 checks
        // woman, while 1 checks man.
        int checkedItem = mLoginUser.getSex() != 1 ? 1 : 0;
        new AlertDialog.Builder(this).setTitle(getString(R.string.select_sex))
                .setSingleChoiceItems(sexs, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            changeUserSex(1);
                        } else {
                            changeUserSex(0);
                        }
                        dialog.dismiss();
                    }
                }).setCancelable(true).create().show();
    }

    /**
     * Skips the request when the chosen value equals the stored one. Otherwise it posts the new
     * sex, and on success updates mLoginUser, the label and UserDao, in that order.
     */
    private void changeUserSex(final int selectedSex) {
        if (mLoginUser.getSex() != selectedSex) {
            ProgressDialogUtil.show(mProgressDialog);
            HashMap<String, String> params = new HashMap<String, String>();
            // The token may have been refreshed by mUpdateReceiver since the activity started, so
            // it is read at request time.
            params.put("access_token", mAccessToken);
            params.put("sex", String.valueOf(selectedSex));
            StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(
                    mConfig.USER_UPDATE,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ProgressDialogUtil.dismiss(mProgressDialog);
                            ToastUtil.showErrorNet(MyBaseInfoActivity.this);
                        }
                    },
                    new StringJsonObjectRequest.Listener<Void>() {
                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            // Result.defaultParser decides whether the server accepted the change.
                            // A false return leaves all local state untouched and shows a failure
                            // toast.
                            boolean success = Result.defaultParser(
                                    mContext, result, true);
                            if (success) {
                                // Local copies change only after the server accepts the update, so
                                // a rejected or failed request leaves the screen and the database
                                // as they were.
                                mLoginUser.setSex(selectedSex);
                                if (selectedSex == 0) {
                                    mSexTv.setText(R.string.sex_woman);
                                } else {
                                    mSexTv.setText(R.string.sex_man);
                                }
                                UserDao.getInstance().updateSex(
                                        mLoginUser.getUserId(), String.valueOf(selectedSex));
                                ProgressDialogUtil.dismiss(mProgressDialog);
                            } else {
                                ProgressDialogUtil.dismiss(mProgressDialog);
                                ToastUtil.showToast(mContext, "用户信息更新失败！");
                            }
                        }
                    }, Void.class, params);
            addDefaultRequest(request);
        }
    }

    /**
     * Posts the selected province and city ids without first comparing them with the stored ones,
     * so every accepted selection sends a request.
     */
    private void changeCity(final int provinceId, final int cityId) {
        ProgressDialogUtil.show(mProgressDialog);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("provinceId", String.valueOf(provinceId));
        params.put("cityId", String.valueOf(cityId));
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(
                mConfig.USER_UPDATE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ProgressDialogUtil.dismiss(mProgressDialog);
                        ToastUtil.showErrorNet(MyBaseInfoActivity.this);
                    }
                },
                new StringJsonObjectRequest.Listener<Void>() {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        boolean success = Result.defaultParser(
                                mContext, result, true);
                        // On success the ids are written to mLoginUser and UserDao before the
                        // label is rebuilt from them with Area.getProvinceCityString. On a false
                        // parse only the dialog is dismissed, and this callback shows no toast of
                        // its own.
                        if (success) {
                            mLoginUser.setProvinceId(provinceId);
                            mLoginUser.setCityId(cityId);
                            UserDao.getInstance().updateProvinceId(
                                    mLoginUser.getUserId(),provinceId);
                            UserDao.getInstance().updateCityId(
                                    mLoginUser.getUserId(),cityId);
                            ProgressDialogUtil.dismiss(mProgressDialog);
                            String provinceCity =
                                    Area.getProvinceCityString(provinceId, cityId);
                            mCityTv.setText(provinceCity);
                        } else {
                            ProgressDialogUtil.dismiss(mProgressDialog);
                        }
                    }
                }, Void.class, params);
        addDefaultRequest(request);
    }

    /**
     * Posts the file as multipart form data with userId and file1, using a new AsyncHttpClient
     * rather than addDefaultRequest. If the file does not exist, nothing happens and no dialog is
     * shown.
     */
    private void uploadAvatar(File file) {
        if (file.exists()) {
            ProgressDialogUtil.show(mProgressDialog, getString(R.string.upload_avataring));
            RequestParams params = new RequestParams();
            final String loginUserId = mLoginUser.getUserId();
            params.put("userId", loginUserId);
            try {
                // If this is thrown, the stack trace is printed and the request still goes out
                // without the file1 part.
                params.put("file1", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(mConfig.AVATAR_UPLOAD_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    boolean success = false;
                    // Success needs both HTTP 200 and a parsed resultCode of 1. A body that fails
                    // to parse leaves result null and counts as a failure.
                    if (statusCode == 200) {
                        Result result = null;
                        try {
                            // The body is decoded with the platform's default charset before JSON
                            // parsing.
                            String value = new String(responseBody);
                            result = JSON.parseObject(value, Result.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (result != null && result.getResultCode() == 1) {
                            success = true;
                        }
                    }
                    ProgressDialogUtil.dismiss(mProgressDialog);
                    if (success) {
                        // Asks AvatarHelper to delete this user's avatar, then displays the local
                        // cropped file from mNewPhotoUri. This relies on mNewPhotoUri still
                        // pointing at the uploaded crop.
                        AvatarHelper.getInstance().deleteAvatar(loginUserId);
                        ImageLoader.getInstance().
                                displayImage(mNewPhotoUri.toString(), mAvatarImg);
                        ToastUtil.showToast(mContext, R.string.upload_avatar_success);
                    } else {
                        ToastUtil.showToast(mContext, R.string.upload_avatar_failed);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable throwable) {
                    ProgressDialogUtil.dismiss(mProgressDialog);
                    ToastUtil.showToast(mContext, R.string.upload_avatar_failed);
                }
            });
        }
    }

    /**
     * Handles only the "action.update.user.success" action. It reloads the user from UserDao by
     * the current id, rereads the token and expiry from UserSp (null and 0L when absent), then
     * redraws every label.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.update.user.success")) {
                String userId = mLoginUser.getUserId();
                // mLoginUser is replaced by the database copy. If that lookup gives null,
                // loadMyInfoFromDb draws nothing.
                mLoginUser = UserDao.getInstance().getUserByUserId(userId);
                mAccessToken = UserSp.getInstance(MyBaseInfoActivity.this).getAccessToken(null);
                mExpiresIn = UserSp.getInstance(MyBaseInfoActivity.this).getExpiresIn(0L);
                loadMyInfoFromDb();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mUpdateReceiver);
    }
}
