/*
 * Builds the top level of a collapsible topic outline from one Programme.ContentListBean: a header
 * with a title and a state arrow, an HTML body in a WebView, and a container filled with one
 * TopicSecondLayout per child bean. The bean supplies all text and flags, and it also stores the
 * open state. initData reads that state when the view is built, and the header click flips it.
 * When a tapped body link carries both id and liveId, SelfLearningActivity opens instead of the
 * link loading. Header clicks toggle only when exitFlag is 1 or searchFlag is 2; other clicks get
 * a rate-limited toast.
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
import com.zalmeren.gClass.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicFirstLayout extends LinearLayout {

    private Context mContext;
    private RelativeLayout mTopRl;
    private TextView mTitleTv;
    private ImageView mStateIv;
    private WebView mTopTitleWv;
    private LinearLayout mContentLl;
    private WebView mContentWv;
    private List<Programme.ContentListBean> mSecondList;
    private LinearLayout mSecondLl;
    /**
     * Time in milliseconds of the last toast shown. Because it starts at 0, the first blocked
     * click always produces a toast.
     */
    private long lastToast = 0;
    /**
     * Source of the title, content, flags and child list, and also the holder of the open state
     * that header clicks write back. Only the constructor that takes a bean sets it.
     */
    private Programme.ContentListBean bean;

    public TopicFirstLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopicFirstLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TopicFirstLayout(Context context, Programme.ContentListBean bean) {
        super(context);
        this.bean = bean;
        init(context);
    }

    /**
     * Inflates topic_first into this layout itself and looks up every child view before initData
     * runs, because initData uses all of these fields.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.topic_first, this);
        mTopRl = (RelativeLayout) findViewById(R.id.rl_first_top);
        mTitleTv = (TextView) findViewById(R.id.tv_first_title);
        mStateIv = (ImageView) findViewById(R.id.iv_first_state);
        mTopTitleWv = (WebView) findViewById(R.id.wv_first_title);
        mContentLl = (LinearLayout) findViewById(R.id.ll_theme_content);
        mContentWv = (WebView) findViewById(R.id.wv_first_content);
        mSecondLl = (LinearLayout) findViewById(R.id.ll_second_All);
        initData();
    }

    private void initData() {
        mSecondList = new ArrayList<>();
        // With expand flag 1, the header shows a plain title and stays clickable. Any other value
        // renders title plus content as HTML in mTopTitleWv and hides the header, so no click can
        // toggle this section.
        if (bean.getExpandFlag() == 1) {
            mTitleTv.setText(bean.getTitle());
        } else {
            mTopTitleWv.loadDataWithBaseURL(null, bean.getTitle() + bean.getContent(), "text/html", "utf-8", null);
            mTopRl.setVisibility(View.GONE);
        }
        // The body WebView receives the content whatever the expand flag is; whether the body is
        // seen depends only on mContentLl below.
        mContentWv.loadDataWithBaseURL(null, bean.getContent(), "text/html", "utf-8", null);
        final WebSettings settings = mContentWv.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setJavaScriptEnabled(true);
        mContentWv.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // split takes a regex, and a bare ? is a quantifier, so the question mark is
                // wrapped in a character class. Only the text between the first and second ? is
                // parsed.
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
                        // If a key repeats, the later value overwrites the earlier one. A pair
                        // like id=1=2 keeps only 1.
                        if (key.equals("id")) {
                            lectureId = two[i].split("=")[1].trim();
                        } else if (key.equals("liveId")) {
                            liveId = two[i].split("=")[1].trim();
                        }
                    }
                    // Both values must be non-empty; with either one missing, the tap does nothing
                    // at all.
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
        // The stored open state sets the first look. An open section builds its children at once
        // so that the visible container is not empty.
        if (bean.isOpen()) {
            mContentLl.setVisibility(VISIBLE);
            mStateIv.setBackgroundResource(R.drawable.theme_up);
            addSecondLayouts();
        } else {
            mContentLl.setVisibility(GONE);
            mStateIv.setBackgroundResource(R.drawable.theme_unfold);
        }

        mTopRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling needs exitFlag 1 or searchFlag 2. Every other combination only reaches
                // the toast branch.
                if (bean.getExitFlag() != 1 && bean.getSearchFlag() != 2) {
                    long now = System.currentTimeMillis();
                    // Allows at most one toast per 3000 ms. With clicks 1000 and 3500 ms after a
                    // toast, only the click at 3500 shows another one.
                    if (now - lastToast > 3000) {
                        ToastUtil.showToast(mContext, "加入学习圈才能查看详情");
                        lastToast = now;
                    }
                } else {

                    // Children are built before the toggle, so opening a never-opened section
                    // shows them. If the section was open from the start, they already exist and
                    // nothing is added.
                    addSecondLayouts();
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
            }
        });
    }

    /**
     * Children are built once, on the first permitted click unless the section started open. A
     * non-empty container means they already exist, which also stops mSecondList being filled
     * twice.
     */
    private void addSecondLayouts() {
        if (bean.getContentList() != null && bean.getContentList().size() > 0 && mSecondLl.getChildAt(0) == null) {
            mSecondList.addAll(bean.getContentList());
            for (int i = 0; i < mSecondList.size(); i++) {
                TopicSecondLayout firstLl = new TopicSecondLayout(mContext, mSecondList.get(i));
                mSecondLl.addView(firstLl);
            }
        }
    }
}
