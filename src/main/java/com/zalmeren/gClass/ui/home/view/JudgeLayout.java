/*
 * Renders a true/false question with an HTML title, two HTML option panels and a status icon for
 * each side. It restores a saved answer and reports each tap to the listener together with this
 * item's position. Tapping the left side marks it and sends "1"; tapping the right side marks it
 * and sends "0". init reads bean, and only the three-argument constructor sets it before init
 * runs.
 */
package com.zalmeren.gClass.ui.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.message.WorkContent;

public class JudgeLayout extends LinearLayout {
    private Context mContext;
    private WebView mTitleWv;
    private LinearLayout judgeLeft;
    private LinearLayout judgeRight;
    private ImageView judgeImgLeft;
    private ImageView judgeImgRight;
    private WebView mLeftChoiceWv;
    private WebView mRightChoiceWv;


    private WorkContent.ItemsBean bean;

    private int position;
    private JudgeListener mJudgeListener;

    public JudgeLayout(Context context, WorkContent.ItemsBean bean, int position) {
        super(context);
        this.bean = bean;
        this.position = position;
        init(context);
    }

    public JudgeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JudgeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.homework_judge, this);
        mTitleWv = (WebView) findViewById(R.id.wv_homework_title);
        // The HTML is loaded with a null base URL as UTF-8 text, so it renders as a string rather
        // than a fetched page.
        mTitleWv.loadDataWithBaseURL(null, bean.getItemTitle(), "text/html", "utf-8", null);

        judgeLeft = (LinearLayout) findViewById(R.id.judge_selected_left);
        judgeRight = (LinearLayout) findViewById(R.id.judge_selected_right);
        judgeImgLeft = (ImageView) findViewById(R.id.judge_status_left);
        judgeImgRight = (ImageView) findViewById(R.id.judge_status_right);
        mLeftChoiceWv = (WebView) findViewById(R.id.judge_content_left);
        mRightChoiceWv = (WebView) findViewById(R.id.judge_content_right);

        // The left panel shows option 0 and the right panel shows option 1.
        if (bean.getOptions() != null && bean.getOptions().size() > 0) {
            mLeftChoiceWv.loadDataWithBaseURL(null, bean.getOptions().get(0).getContent(), "text/html", "utf-8", null);
            mRightChoiceWv.loadDataWithBaseURL(null, bean.getOptions().get(1).getContent(), "text/html", "utf-8", null);

        }


        // A saved "0" highlights the right side, and any other non-empty value highlights the
        // left, which matches what the taps send (right "0", left "1"). A null or empty answer
        // leaves the icons as the layout defines them.
        if(bean.getAnswer()!=null&&!bean.getAnswer().equals("")){
            if(bean.getAnswer().equals("0")){
                judgeImgLeft.setBackgroundResource(R.drawable.test_not_selected);
                judgeImgRight.setBackgroundResource(R.drawable.test_doing);
            }else{
                judgeImgLeft.setBackgroundResource(R.drawable.test_doing);
                judgeImgRight.setBackgroundResource(R.drawable.test_not_selected);
            }
        }
        // The listener is read at click time, so setJudgeListener can be called after construction
        // and still receive taps.
        judgeLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                judgeImgLeft.setBackgroundResource(R.drawable.test_doing);
                judgeImgRight.setBackgroundResource(R.drawable.test_not_selected);
                if (mJudgeListener != null) {
                    mJudgeListener.sendJudgeContent(position,"1");
                }
            }
        });
        judgeRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                judgeImgLeft.setBackgroundResource(R.drawable.test_not_selected);
                judgeImgRight.setBackgroundResource(R.drawable.test_doing);
                if (mJudgeListener != null) {
                    mJudgeListener.sendJudgeContent(position,"0");
                }

            }
        });
    }

    public void setJudgeListener(JudgeListener listener) {
        mJudgeListener = listener;
    }

    public interface JudgeListener {
        void sendJudgeContent(int position,String content);
    }
}
