/*
 * Lets the user write a question with a title and body, attach up to three photos from the camera
 * or the gallery, and submit it for the live given by the "liveId" extra. Three image slots are
 * shown or hidden, and mArrayImagePath holds their local paths in slot order. A new photo always
 * goes into the first hidden slot. On submit, an empty title or body stops with a toast. Otherwise
 * every attached path is uploaded, each returned URL is stored at its path's index in
 * mArrayImageUrl, and once all uploads succeed the question is posted with those URLs. Success
 * returns RESULT_OK and finishes; any failure re-enables the submit button for a retry.
 */
package com.zalmeren.gClass.ui.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.helper.UploadEngine;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.CameraUtil;
import com.zalmeren.gClass.util.ProgressDialogUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.ContainsEmojiEditText;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AskQuestionActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout mBackLl;
	private TextView mTitleTv;
	private ContainsEmojiEditText mQuestionTitle;
	private ContainsEmojiEditText mQuestionContent;

	private ImageButton mQuestionImgAdd;
	private ImageView mQuestionImg_1, mQuestionImg_2, mQuestionImg_3;
	private RelativeLayout mQuestionImgLayout_1, mQuestionImgLayout_2,mQuestionImgLayout_3;
	private ImageButton mImageCancel_1, mImageCancel_2, mImageCancel_3;
	private Button mDoQuestionAsk;
	private ProgressDialog mProgressDialog;
	
	/**
	 * One entry per possible image: initImageUrlArray pads it with empty strings to three, so
	 * upload callbacks can set a URL by index. addQuestionRequst trims it to the uploaded count
	 * just before posting.
	 */
	private List<String> mArrayImageUrl;
	/**
	 * Local file paths of the attached images, ordered as their visible slots are ordered; index i
	 * matches index i of mArrayImageUrl.
	 */
	private List<String> mArrayImagePath;
	/**
	 * Successful uploads in the current submit attempt; reset in doQuestionAsk and compared with
	 * the path count to know when all uploads are done.
	 */
	private int mUploadedImageCount;
	private static final int MAX_QUESTION_IMG_COUNT = 3;
	private String mTitle;
	private String mContent;
	private String mCurLiveId;
	private int CODE_QUESTION_ASK_RESULT = 1;
	
	private static final int REQUEST_CODE_CAPTURE_PHOTO   = 1;
	private static final int REQUEST_CODE_PICK_PHOTO      = 2;

	/**
	 * Set before the camera starts and read back in onActivityResult, because the capture result
	 * carries no path of its own.
	 */
	private Uri mNewPhotoUri;
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_question);
		mHandler = new Handler();
		
		mArrayImagePath = new ArrayList<String>();
		// Fills the URL list with three empty entries before any upload callback can try to set
		// one.
		initImageUrlArray();
		
		mCurLiveId = getIntent().getStringExtra("liveId");
		
		mProgressDialog = ProgressDialogUtil.init(mContext, null, getString(R.string.please_wait));
		
		initView();
	}
	
	private void initView() {
		mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
		mTitleTv.setText(R.string.question_activity_title);
		
		mQuestionTitle = (ContainsEmojiEditText) findViewById(R.id.question_title);
		mQuestionContent = (ContainsEmojiEditText) findViewById(R.id.question_content);
		mQuestionImgAdd = (ImageButton) findViewById(R.id.question_img_add);
		mQuestionImg_1 = (ImageView) findViewById(R.id.question_img_1);
		mQuestionImg_2 = (ImageView) findViewById(R.id.question_img_2);
		mQuestionImg_3 = (ImageView) findViewById(R.id.question_img_3);
		
		mQuestionImgLayout_1 = (RelativeLayout) findViewById(R.id.question_image_layout_1);
		mQuestionImgLayout_2 = (RelativeLayout) findViewById(R.id.question_image_layout_2);
		mQuestionImgLayout_3 = (RelativeLayout) findViewById(R.id.question_image_layout_3);
		
		mImageCancel_1 = (ImageButton) findViewById(R.id.question_img_cancel_1);
		mImageCancel_2 = (ImageButton) findViewById(R.id.question_img_cancel_2);
		mImageCancel_3 = (ImageButton) findViewById(R.id.question_img_cancel_3);
		
		mImageCancel_1.setOnClickListener(this);
		mImageCancel_2.setOnClickListener(this);
		mImageCancel_3.setOnClickListener(this);
		mQuestionImgAdd.setOnClickListener(this);
		
		mDoQuestionAsk = (Button) findViewById(R.id.do_question_ask);
		mDoQuestionAsk.setOnClickListener(this);
		mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
		mBackLl.setVisibility(View.VISIBLE);
		mBackLl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.question_img_cancel_1:
			doQuestionImageCancel(Postion.FIRST);
			autoShowHideImageAddBtn();
			break;
		case R.id.question_img_cancel_2:
			doQuestionImageCancel(Postion.SECOND);
			autoShowHideImageAddBtn();
			break;
		case R.id.question_img_cancel_3:
			doQuestionImageCancel(Postion.THIRD);
			autoShowHideImageAddBtn();
			break;
		case R.id.question_img_add:
			showImgSelectDialog();
			break;
		case R.id.do_question_ask:
			doQuestionAsk();
			break;
		case R.id.lv_img_btn_left:
			// Clears both lists before leaving.
			mArrayImageUrl.clear();
			mArrayImagePath.clear();
			finish();
		default:
			
			break;
		}
	}
	
	/**
	 * The add button disappears only when all three slots are shown, that is, when no hidden slot
	 * is left for a new photo.
	 */
	private void autoShowHideImageAddBtn() {
		if (getImageShowPosition() == Postion.NOPOSITION)
			mQuestionImgAdd.setVisibility(View.GONE);
		else
			mQuestionImgAdd.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Removes one path and hides that slot's layout. Paths are kept in slot order, so the index
	 * is the number of shown slots before this one. For example, with slots 1 and 3 shown,
	 * cancelling slot 3 removes index 1.
	 */
	private void doQuestionImageCancel(int position) {
		int nArrayPos = 0;
		if (position > Postion.FIRST && mQuestionImgLayout_1.getVisibility() == View.VISIBLE)
			nArrayPos++;
		if (position > Postion.SECOND && mQuestionImgLayout_2.getVisibility() == View.VISIBLE)
			nArrayPos++;
		
		switch (position) {
		case Postion.FIRST:
			mArrayImagePath.remove(nArrayPos);
			mQuestionImgLayout_1.setVisibility(View.GONE);
			break;
		case Postion.SECOND:
			mArrayImagePath.remove(nArrayPos);
			mQuestionImgLayout_2.setVisibility(View.GONE);
			break;
		case Postion.THIRD:
			mArrayImagePath.remove(nArrayPos);
			mQuestionImgLayout_3.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	private void showImgSelectDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_change_head_layout, null);
        View takePhoto = view.findViewById(R.id.take_photo);
        View takePicture = view.findViewById(R.id.take_picture);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                takePhoto();
            }
        });

        takePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                selectPhoto();
            }
        });

        dialog.show();
	}
	
	/**
	 * The output URI is kept in a field because onActivityResult reads it back after the camera
	 * returns.
	 */
	private void takePhoto() {
        // create a dir and file for taking picture.
        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, CameraUtil.MEDIA_TYPE_IMAGE, mLoginUser.getUserId());

        // start a camera procedures by intent
        CameraUtil.captureImage(this, mNewPhotoUri, REQUEST_CODE_CAPTURE_PHOTO);
    }

    private void selectPhoto() {
        // select photo from album.
        CameraUtil.pickImageSimple(this, REQUEST_CODE_PICK_PHOTO);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		
    	if (requestCode == REQUEST_CODE_CAPTURE_PHOTO) {
            if (RESULT_OK == resultCode) {
                if (mNewPhotoUri != null) {
                    // The first hidden slot number minus one is the path's index, which keeps
                    // paths in slot order. For example, with slots 1 and 3 shown, slot 2 is
                    // hidden, so the path is inserted at index 1, between slot 1's path and slot
                    // 3's path, which moves to index 2.
                    mArrayImagePath.add(getImageShowPosition() - 1, mNewPhotoUri.getPath());
                    // The slot is not visible yet, so this returns the same slot the path was just
                    // inserted for.
                    displayQuestionImage(getImageShowPosition(), mNewPhotoUri);
                } else {
                	ToastUtil.showToast(this, R.string.c_take_picture_failed);
                }
            }
        } else if (requestCode == REQUEST_CODE_PICK_PHOTO) {
            if (RESULT_OK == resultCode) {
            	// A gallery result without a content URI only shows a toast; nothing is added.
            	if (data == null || data.getData() == null) {
                	ToastUtil.showToast(this, R.string.c_photo_album_failed);
            		return;
            	}
            	String path = CameraUtil.getImagePathFromUri(this, data.getData());
            	Uri imgUri = Uri.fromFile(new File(path));
            	mArrayImagePath.add(getImageShowPosition() - 1, path);
            	displayQuestionImage(getImageShowPosition(), imgUri);
            	
            }
        }
    }
    
    /**
     * Slot numbers 1 to 3 match the three image layouts; NOPOSITION (4) means every slot is shown.
     */
    protected class Postion {
		public static final int FIRST = 1;
		public static final int SECOND = 2;
		public static final int THIRD = 3;
		public static final int NOPOSITION = 4;
	}
    
    /**
     * Checks slots 1, 2 and 3 in that order and returns the first one that is GONE, or NOPOSITION
     * if all are shown.
     */
    private int getImageShowPosition() {
    	return (mQuestionImgLayout_1.getVisibility() == View.GONE) ? Postion.FIRST :
    		(mQuestionImgLayout_2.getVisibility() == View.GONE) ? Postion.SECOND : 
    		(mQuestionImgLayout_3.getVisibility() == View.GONE) ? Postion.THIRD : 
    		Postion.NOPOSITION;
    }
    
    private void displayQuestionImage(int nIndex, Uri potoUri) {
    	// NOPOSITION is above the limit, so a call with no free slot changes nothing.
    	if (nIndex > MAX_QUESTION_IMG_COUNT)
    		return;
    	
    	switch (nIndex) {
		case Postion.FIRST:
	    	ImageLoader.getInstance().displayImage(potoUri.toString(), mQuestionImg_1);
			mQuestionImgLayout_1.setVisibility(View.VISIBLE);
			break;
		case Postion.SECOND:
	    	ImageLoader.getInstance().displayImage(potoUri.toString(), mQuestionImg_2);
			mQuestionImgLayout_2.setVisibility(View.VISIBLE);
			break;
		case Postion.THIRD:
	    	ImageLoader.getInstance().displayImage(potoUri.toString(), mQuestionImg_3);
			mQuestionImgLayout_3.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
    	
    	autoShowHideImageAddBtn();
    }
    
    private void doQuestionAsk() {
    	mTitle = mQuestionTitle.getText().toString();
    	
    	if (mTitle.trim().equals("")) {
    		ToastUtil.showToast(this, R.string.question_title_empty);
    		return;
    	}

    	mContent = mQuestionContent.getText().toString();
    	if (mContent.trim().equals("")) {
    		ToastUtil.showToast(this, R.string.question_content_empty);
    		return;
    	}
    	
    	// Stays disabled until an upload or the question request fails; on success the activity
    	// finishes instead.
    	mDoQuestionAsk.setEnabled(false);
    	// Reset so that a retry after a failed upload counts the uploads of this attempt only.
    	mUploadedImageCount = 0;
    	// Without attachments the question is posted at once; mUploadedImageCount stays 0, so all
    	// three URL entries are trimmed away.
    	if (mArrayImagePath.size() == 0) {
    		addQuestionRequst();
    	} else {
    		uploadQuestionImgs();
    	}
    }
    
    private void uploadQuestionImgs() {
    	ProgressDialogUtil.show(mProgressDialog, getString(R.string.question_img_uploading));
    	for (int i = 0; i < mArrayImagePath.size(); i++) {
    		// All uploads start together, and their callbacks may arrive in any order; onSuccess
    		// matches each one by its path.
    		UploadEngine.uploadFile(mArrayImagePath.get(i), mLoginUser.getUserId(), null, null, mUploadResponse);
    	}
    };
    
    private UploadEngine.FileUploadResponse mUploadResponse = new UploadEngine.FileUploadResponse() {

		@Override
		public void onSuccess(String filePath, String fileHttpUrl, long fileSize) {
			// The URL is stored at the index of its local path, so URL order follows slot order
			// whatever order the uploads finish in.
			mUploadedImageCount++;
			for (int i = 0; i < mArrayImagePath.size(); i++) {
				if (filePath.equals(mArrayImagePath.get(i))) {
					mArrayImageUrl.set(i, fileHttpUrl);
					break;
				}
			}
			
			// Posts the question only after the last upload succeeds, when the count equals the
			// number of attached paths.
			if (mUploadedImageCount == mArrayImagePath.size()){
				ProgressDialogUtil.dismiss(mProgressDialog);
				addQuestionRequst();
			}
		}

		@Override
		public void onFailure() {
	    	ProgressDialogUtil.dismiss(mProgressDialog);
			ToastUtil.showToast(mContext, "文件上传失败,请点击\"提交\"重试！");
			mDoQuestionAsk.setEnabled(true);
		}
	};
    
    private void addQuestionRequst() {

    	// drop the trailing slots of mArrayImageUrl that hold no uploaded image
    	if (mUploadedImageCount < MAX_QUESTION_IMG_COUNT) {
    		// Removes indices from the end down. For example, with one uploaded image, 3 - 1 = 2
    		// passes remove index 2 and then index 1, leaving only the URL at index 0.
    		for (int i=0; i<(MAX_QUESTION_IMG_COUNT-mUploadedImageCount); i++){
    			mArrayImageUrl.remove(MAX_QUESTION_IMG_COUNT - (i+1));
    		}
    	}

    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put("access_token", mAccessToken);
    	params.put("userId", mLoginUser.getUserId());
    	params.put("liveId", mCurLiveId);
    	params.put("title", mTitle);
    	params.put("content", mContent);
    	// ArrayList.toString joins the entries as "[a, b]", and an empty list gives "[]".
    	params.put("imgurl", mArrayImageUrl.toString());
    	
    	if ( mArrayImageUrl.toString().equals("")) {
    		ToastUtil.showToast(mContext, R.string.question_img_url_null);
    	} else {
    	StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(mConfig.LECTURE_QUESTION_ASK,
    			new Response.ErrorListener() {
    				
    				@Override
    				public void onErrorResponse(VolleyError errorResponse) {
    					// Pads the trimmed URL list back to three entries so a retry can again
    					// store URLs by index.
    					initImageUrlArray();
    					ToastUtil.showToast(mContext, R.string.question_add_failed);
    					mDoQuestionAsk.setEnabled(true);
    				}
    			},
    			new StringJsonObjectRequest.Listener<Void>() {

					@Override
					public void onResponse(ObjectResult<Void> result) {
						// Decides success from the parsed result; failure takes the same path as a
						// network error.
						boolean success = Result.defaultParser(mContext, result, true);
						if (success) {
							ToastUtil.showToast(mContext, R.string.question_add_succ);
							mArrayImagePath.clear();
							mArrayImageUrl.clear();
							// Waits one second after the success toast, then returns RESULT_OK
							// with the extra success="true" and finishes.
							mHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
							    	Intent intent=new Intent();
							    	intent.putExtra("success", "true");
							    	setResult(RESULT_OK,intent);
									finish();
								}
							}, 1000);
						} else {
							initImageUrlArray();
							ToastUtil.showToast(mContext, R.string.question_add_failed);
							mDoQuestionAsk.setEnabled(true);
						}
					}
				}, Void.class, params);
    		
    		addDefaultRequest(request);
    	}
    }
    
    /**
     * Adds empty strings only until the list holds three entries; entries already present keep
     * their values, so repeated calls never grow it past three.
     */
    private void initImageUrlArray() {
    	if (mArrayImageUrl == null)
    		mArrayImageUrl = new ArrayList<String>();
    	int nSize = mArrayImageUrl.size();
    	for (int i=0; i<MAX_QUESTION_IMG_COUNT-nSize; i++) {
    		mArrayImageUrl.add("");
    	}
    }
}
