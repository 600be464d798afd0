/*
 * Builds the third level of the topic outline from one bean, plus a position number that its
 * parent sets through setTitleNumber. It follows the pattern of the two upper levels: a header
 * title or an HTML title, a body WebView whose tapped links with id and liveId open
 * SelfLearningActivity, and an open state kept in the bean and flipped by header clicks with no
 * flag check. The first opening builds one TopicFourthLayout per child bean in its container, and
 * later openings reuse them.
 */
package com.zalmeren.gClass.ui.topic.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.Programme;
import com.zalmeren.gClass.ui.home.SelfLearningActivity;

import java.util.ArrayList;
import java.util.List;

public class TopicThirdLayout extends LinearLayout {

    private Context mContext;
    private RelativeLayout mTopRl;
    private TextView mNumberTv;
    private TextView mTitleTv;
    private WebView mTopTitleWv;
    private ImageView mStateIv;
    private LinearLayout mContentLl;
    private WebView mContentWv;
    /**
     * Gets this bean's children copied in once, when the container is first filled.
     */
    private List<Programme.ContentListBean> mThirdList;
    private LinearLayout mFourthLl;
    /**
     * Title, content, flags, children and open state come from this bean. Only the constructor
     * that takes a bean sets it.
     */
    private Programme.ContentListBean bean;

    public TopicThirdLayout(Context context, Programme.ContentListBean bean) {
        super(context);
        this.bean = bean;
        init(context);
    }

    public TopicThirdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopicThirdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates topic_third and looks up the views before initData, because initData and
     * setTitleNumber use them.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.topic_third, this);
        mTopRl = (RelativeLayout) findViewById(R.id.rl_theme_third_top);
        mNumberTv = (TextView) findViewById(R.id.tv_theme_sort_number);
        mTitleTv = (TextView) findViewById(R.id.tv_theme_third_title);
        mTopTitleWv = (WebView) findViewById(R.id.wv_third_title);
        mStateIv = (ImageView) findViewById(R.id.iv_theme_third_state);
        mContentLl = (LinearLayout) findViewById(R.id.ll_third_content);
        mContentWv = (WebView) findViewById(R.id.wv_third_content);
        mFourthLl = (LinearLayout) findViewById(R.id.ll_fourth_All);
        initData();
    }

    /**
     * Shows the number as plain text; TopicSecondLayout passes the child's index plus one. It
     * works any time after construction, since the constructor has already looked up mNumberTv.
     */
    public void setTitleNumber(int number) {
        mNumberTv.setText(String.valueOf(number));
    }

    private void initData() {
        mThirdList = new ArrayList<>();
        // Flag 1 gives a clickable header with a plain title. Any other value shows title plus
        // content as HTML in mTopTitleWv and hides the header, number and state arrow with it.
        if (bean.getExpandFlag() == 1) {
            mTitleTv.setText(bean.getTitle());
        } else {
            mTopTitleWv.loadDataWithBaseURL(null, bean.getTitle() + bean.getContent(), "text/html", "utf-8", null);
            mTopRl.setVisibility(GONE);
        }
        // The content goes into the body WebView even when it is also part of the HTML title;
        // visibility is left to mContentLl.
        mContentWv.loadDataWithBaseURL(null, bean.getContent(), "text/html", "utf-8", null);
        final WebSettings settings = mContentWv.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setJavaScriptEnabled(true);
        mContentWv.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The character class makes split match a literal ?, and only the text after the
                // first one is parsed.
                if (!TextUtils.isEmpty(url) && url.split("[?]").length > 1) {
                    String lectureId = "";
                    String liveId = "";
                    String[] two = url.split("[?]")[1].split("&");

                    String key;
                    for (int i = 0; i < two.length; i++) {
                        key = two[i].split("=")[0].trim();
                        if (two[i].split("=").length < 2) {
                            // parameter without a value
                            continue;
                        }
                        // If a key occurs twice, the last value wins.
                        if (key.equals("id")) {
                            lectureId = two[i].split("=")[1].trim();
                        } else if (key.equals("liveId")) {
                            liveId = two[i].split("=")[1].trim();
                        }
                    }
                    if (!TextUtils.isEmpty(lectureId) && !TextUtils.isEmpty(liveId)) {
                        mContext.startActivity(new Intent(mContext, SelfLearningActivity.class)
                                .putExtra("lectureId", lectureId)
                                .putExtra("liveId", liveId));
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        // The stored open state decides the first look. An open section fills its children at once
        // so the visible container is not empty.
        if (bean.isOpen()) {
            mContentLl.setVisibility(VISIBLE);
            mStateIv.setBackgroundResource(R.drawable.theme_up);
            addFourthLayouts();
        } else {
            mContentLl.setVisibility(GONE);
            mStateIv.setBackgroundResource(R.drawable.theme_unfold);
        }

        mTopRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fill runs before the toggle so that the first opening shows children. Once
                // the container has any child view, the call adds nothing.
                addFourthLayouts();

                // The flipped state is written back to the bean, which is where the next click and
                // any rebuilt view read it.
                if (bean.isOpen()) {
                    mStateIv.setBackgroundResource(R.drawable.theme_unfold);
                    mContentLl.setVisibility(GONE);
                    bean.setIsOpen(false);
                } else {
                    mStateIv.setBackgroundResource(R.drawable.theme_up);
                    mContentLl.setVisibility(VISIBLE);
                    bean.setIsOpen(true);
                }
            }
        });
    }

    /**
     * Children are built once, on the first click unless the section started open. A non-empty
     * container means they already exist, so mThirdList is never filled twice.
     */
    private void addFourthLayouts() {
        if (bean.getContentList() != null && bean.getContentList().size() > 0 && mFourthLl.getChildAt(0) == null) {
            mThirdList.addAll(bean.getContentList());
            for (int i = 0; i < mThirdList.size(); i++) {
                TopicFourthLayout fourthLl = new TopicFourthLayout(mContext, mThirdList.get(i));
                mFourthLl.addView(fourthLl);
            }
        }
    }
}
