/*
 * Compound view for a question card: the asker's avatar, name and time, the title and text, and a
 * row of image thumbnails. Every constructor inflates the same layout through init, and callers
 * then fill the card through the setters. Tapping a thumbnail loads the full image into an
 * external ImageView supplied by bindImgFullControl and makes it visible. Tapping the card
 * notifies an optional QuestionClickListener.
 */
package com.zalmeren.gClass.ui.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.helper.AvatarHelper;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.TimeUtils;

import java.util.List;

/**
 * Keeps references to the inflated child views so the setters can update them without repeated
 * lookups.
 */
public class QuestionDetails extends FrameLayout {
    private Context mContext;
    private TextView mQuestionTV;
    private TextView mQuestionInitiatorNameTV;
    private TextView mQuestionPoseTimeTV;
    private TextView mQuestionInfoTV;
    private ImageView mQuestionInitiatorAvatarIV;
    private ImageView mFullScreenGridViewIM;
    private LinearLayout mQuestionImgLL;
    private LinearLayout mWholeLl;
    private TextView mImageNote;
    /**
     * Optional; while it is null, taps on the card do nothing.
     */
    private QuestionClickListener mQuestionClickListener;

    public QuestionDetails(Context context) {
        super(context);
        init(context);
    }

    public QuestionDetails(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QuestionDetails(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflating with this view as root attaches layout_question directly under the FrameLayout.
     * Because all three constructors call this method, every child field is set before any setter
     * runs.
     */
    private void init(Context context) {
        mContext=context;
        LayoutInflater.from(mContext).inflate(R.layout.layout_question, this);
        mWholeLl= (LinearLayout) findViewById(R.id.ll_whole_question);
        mWholeLl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQuestionClickListener!=null){
                    mQuestionClickListener.onQuestionClickListener();
                }
            }
        });
        mQuestionInitiatorAvatarIV=(ImageView)findViewById(R.id.iv_question_initiator_avatar);
        mQuestionTV= (TextView) findViewById(R.id.tv_question);
        mQuestionInitiatorNameTV=(TextView)findViewById(R.id.tv_question_initiator_name);
        mQuestionPoseTimeTV=(TextView)findViewById(R.id.tv_question_pose_time);
        mQuestionInfoTV=(TextView)findViewById(R.id.tv_full_screen_question_info);
        mQuestionImgLL=(LinearLayout)findViewById(R.id.ll_full_screen_question_img);
        mImageNote = (TextView)findViewById(R.id.img_note);
    }

    public interface QuestionClickListener{
        void onQuestionClickListener();
    }

    public void setQuestionClickListener(QuestionClickListener questionClickListener) {
        mQuestionClickListener = questionClickListener;
    }

    /**
     * Applies one size, in sp as TextView.setTextSize(float) uses, to the five text views; the
     * avatar is not affected.
     */
    public void setTextSize(float textSize){
        mQuestionTV.setTextSize(textSize);
        mQuestionInitiatorNameTV.setTextSize(textSize);
        mQuestionPoseTimeTV.setTextSize(textSize);
        mQuestionInfoTV.setTextSize(textSize);
        mImageNote.setTextSize(textSize);
    }

    /**
     * Must be called before a thumbnail is tapped, because the thumbnail click loads the image
     * into this view and shows it.
     */
    public void bindImgFullControl(ImageView imgIM){
        mFullScreenGridViewIM=imgIM;
    }

    public void setQuestionInitiatorAvatar(String avatar){
        AvatarHelper.getInstance().displayAvatar(avatar,mQuestionInitiatorAvatarIV,true);
    }

    public void setQuestionTitle(String questionTitle){
        mQuestionTV.setText(questionTitle);
    }

    public void setQuestionInitiatorName(String questionInitiatorName){
        mQuestionInitiatorNameTV.setText(questionInitiatorName);
    }

    public void setQuestionPoseTime(long PoseTime){
        mQuestionPoseTimeTV.setText(TimeUtils.f_long_2_str(PoseTime));
    }

    public void setQuestionInfo(String info){
        mQuestionInfoTV.setText(info);
    }

    /**
     * Builds new options on each tap: ARGB_8888 decoding, integer in-sample downscaling, and a
     * large loading placeholder shown while the full image arrives.
     */
    static DisplayImageOptions cacheImage(){
        return new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageOnLoading(R.drawable.picture_loading_big)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    public void setQuestionImgLL(List<String> imgUrl){
        // Clearing first lets the method run again with a new list without duplicating the
        // thumbnails.
        mQuestionImgLL.removeAllViews();
        // One 70dp square params object with a 10dp right margin is shared by every thumbnail.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(dip2px(70),dip2px(70));
        params.setMargins(0, 0, dip2px(10), 0);
        for (int i=0;i!=imgUrl.size();i++ ){
            final String url=imgUrl.get(i);
            ImageView iv=new ImageView(mContext);
            iv.setLayoutParams(params);
            iv.setImageResource(R.drawable.picture_loading);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            // The thumbnail shows the URL from StringUtils.getQuestionImageUrl(url, true), while a
            // tap loads the raw url into the full-screen view.
            ImageLoader.getInstance().displayImage(StringUtils.getQuestionImageUrl(url, true), iv);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ImageLoader.getInstance().displayImage(url, mFullScreenGridViewIM, cacheImage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mFullScreenGridViewIM.setVisibility(VISIBLE);
                }
            });
            mQuestionImgLL.addView(iv);
        }
        // The note is shown only for a non-empty list whose first entry is not blank. For example,
        // [" "] still adds one thumbnail but hides the note.
        if (imgUrl!=null&&imgUrl.size()>0){
            if (imgUrl.get(0).trim().equals("")){
                mImageNote.setVisibility(View.GONE);
            }else {
                mImageNote.setVisibility(View.VISIBLE);
            }
        }else {
            mImageNote.setVisibility(View.GONE);
        }
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.625, 70dp is
     * 183.75, which becomes 184.25 and then 184, where plain truncation would give 183.
     */
    public int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
