/*
 * Renders the innermost level of the topic outline from one bean: a title row, a colored circle
 * and left bar, and an HTML body in a WebView that the title row can show or hide. It has no
 * children of its own. The bean's color string tints both shapes, and its expand flag sets the
 * body's first visibility and whether clicks may toggle it. Each permitted click flips the bean's
 * open flag. Tapped body links go through the same id and liveId parsing as the other levels and
 * may open SelfLearningActivity.
 */
package com.zalmeren.gClass.ui.topic.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.Programme;
import com.zalmeren.gClass.ui.home.SelfLearningActivity;

public class TopicFourthLayout extends LinearLayout {

    private Context mContext;
    private TextView mLeftTv;
    private TextView mTopCircleTv;
    private TextView mTitleTv;
    private LinearLayout mTopTitleLl;
    private WebView mContentWv;
    /**
     * Supplies the title, color, content and flags, and receives the open state on each toggle.
     * Only the constructor that takes a bean sets it.
     */
    private Programme.ContentListBean bean;

    public TopicFourthLayout(Context context, Programme.ContentListBean bean) {
        super(context);
        this.bean = bean;
        init(context);
    }

    public TopicFourthLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopicFourthLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates topic_fourth and looks up the views first, because initData uses all of them.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.topic_fourth, this);
        mLeftTv = (TextView) findViewById(R.id.tv_theme_fourth_left_rectangle);
        mTopCircleTv = (TextView) findViewById(R.id.tv_theme_fourth_top_circle);
        mTitleTv = (TextView) findViewById(R.id.tv_theme_fourth_title);
        mTopTitleLl = (LinearLayout) findViewById(R.id.ll_theme_fourth_title);
        mContentWv = (WebView) findViewById(R.id.wv_theme_fourth_content);
        initData();
    }

    private void initData() {
        mTitleTv.setText(bean.getTitle());
        // With flag 1 the body starts hidden. For any other value it keeps the visibility given in
        // the layout file.
        if (bean.getExpandFlag() == 1) {
            mContentWv.setVisibility(GONE);
        }
        // The cast needs the circle's background to be a GradientDrawable, such as a shape
        // drawable; any other drawable throws ClassCastException.
        GradientDrawable myCircleGrad = (GradientDrawable) mTopCircleTv.getBackground();
        if (!TextUtils.isEmpty(bean.getColor())) {
            // The color is a comma-separated decimal RGB triple, and the circle and left bar get
            // the same color. For example, "255,128,0" becomes Color.rgb(255, 128, 0). Fewer than
            // three parts or a non-numeric part throws.
            String[] colors = bean.getColor().split(",");
            myCircleGrad.setColor(Color.rgb(Integer.parseInt(colors[0]), Integer.parseInt(colors[1]), Integer.parseInt(colors[2])));

            GradientDrawable myLeftGrad = (GradientDrawable) mLeftTv.getBackground();
            myLeftGrad.setColor(Color.rgb(Integer.parseInt(colors[0]), Integer.parseInt(colors[1]), Integer.parseInt(colors[2])));
        }
        // Content loads even when the body starts hidden, so it is already rendered when the body
        // is toggled into view.
        mContentWv.loadDataWithBaseURL(null, bean.getContent(), "text/html", "utf-8", null);
        final WebSettings settings = mContentWv.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setJavaScriptEnabled(true);
        mContentWv.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The question mark is put in a regex character class so split treats it
                // literally. Text after a second ? is ignored.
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
                        // A repeated key keeps its last value.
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
        mTopTitleLl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a flag of 0 blocks the toggle.
                if (bean.getExpandFlag() == 0) {
                    return;
                }
                // The state comes from the bean and the flipped value is written back, so
                // successive permitted clicks alternate the body between shown and hidden.
                if (bean.isOpen()) {
                    mContentWv.setVisibility(GONE);
                    bean.setIsOpen(false);
                } else {
                    mContentWv.setVisibility(VISIBLE);
                    bean.setIsOpen(true);
                }
            }
        });
    }

}
