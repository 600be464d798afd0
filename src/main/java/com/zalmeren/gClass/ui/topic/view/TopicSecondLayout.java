/*
 * Builds the second level of the topic outline. Like the first level, it shows a header and an
 * HTML body from one bean, keeps the open state in that bean, and opens SelfLearningActivity for
 * body links carrying id and liveId. Unlike the first level, its header click has no flag check.
 * Its container is filled lazily with one TopicThirdLayout per child bean, each numbered by
 * position starting at 1.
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

public class TopicSecondLayout extends LinearLayout {

    private Context mContext;
    private RelativeLayout mTopRl;
    private TextView mTitleTv;
    private ImageView mStateIv;
    private WebView mTopTitleWv;
    private LinearLayout mContentLl;
    private WebView mContentWv;
    /**
     * Receives this bean's children only while the container is empty, so its indices line up with
     * the child views and their numbers.
     */
    private List<Programme.ContentListBean> mSecondList;
    private LinearLayout mThirdLl;
    /**
     * Title, content, flags, children and stored open state all come from this bean. Only the
     * constructor that takes a bean sets it.
     */
    private Programme.ContentListBean bean;

    public TopicSecondLayout(Context context, Programme.ContentListBean bean) {
        super(context);
        this.bean = bean;
        init(context);
    }

    public TopicSecondLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopicSecondLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates topic_second and looks up the views first, because initData uses all of them.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.topic_second, this);
        mTopRl = (RelativeLayout) findViewById(R.id.rl_theme_second_top);
        mTitleTv = (TextView) findViewById(R.id.tv_second_title);
        mStateIv = (ImageView) findViewById(R.id.iv_second_state);
        mTopTitleWv = (WebView) findViewById(R.id.wv_second_title);
        mContentLl = (LinearLayout) findViewById(R.id.ll_theme_second_content);
        mContentWv = (WebView) findViewById(R.id.wv_second_content);
        mThirdLl = (LinearLayout) findViewById(R.id.ll_Third_All);
        initData();
    }

    private void initData() {
        mSecondList = new ArrayList<>();
        // Expand flag 1 keeps a clickable header with a plain title. Other values render title
        // plus content as HTML in mTopTitleWv and hide the header, leaving nothing to click.
        if (bean.getExpandFlag() == 1) {
            mTitleTv.setText(bean.getTitle());
        } else {
            mTopTitleWv.loadDataWithBaseURL(null, bean.getTitle() + bean.getContent(), "text/html", "utf-8", null);
            mTopRl.setVisibility(GONE);
        }
        // The body content loads regardless of the flag; mContentLl alone decides whether it is
        // visible.
        mContentWv.loadDataWithBaseURL(null, bean.getContent(), "text/html", "utf-8", null);
        final WebSettings settings = mContentWv.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setJavaScriptEnabled(true);
        mContentWv.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The regex class [?] matches a literal question mark. Only the segment after the
                // first ? is examined.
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
                        // A repeated key keeps its last value, and a pair like id=1=2 keeps 1.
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
        // An open bean starts expanded with its children built right away; a closed one starts
        // collapsed and defers building.
        if (bean.isOpen()) {
            mContentLl.setVisibility(VISIBLE);
            mStateIv.setBackgroundResource(R.drawable.theme_up);
            addThirdLayouts();
        } else {
            mContentLl.setVisibility(GONE);
            mStateIv.setBackgroundResource(R.drawable.theme_unfold);
        }

        mTopRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building comes first, so the first opening shows the children. Later clicks find
                // the container filled and add nothing.
                addThirdLayouts();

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
     * Adds children only if the bean has any and the container is still empty, so repeated clicks
     * never duplicate them. Each child gets its 1-based position; the third child, at index 2,
     * shows 3.
     */
    private void addThirdLayouts() {
        if (bean.getContentList() != null && bean.getContentList().size() > 0 && mThirdLl.getChildAt(0) == null) {
            mSecondList.addAll(bean.getContentList());
            for (int i = 0; i < mSecondList.size(); i++) {
                TopicThirdLayout thirdLl = new TopicThirdLayout(mContext, mSecondList.get(i));
                thirdLl.setTitleNumber(i + 1);
                mThirdLl.addView(thirdLl);
            }
        }
    }
}
