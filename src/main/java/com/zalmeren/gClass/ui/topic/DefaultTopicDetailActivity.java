/*
 * Shows one topic's detail screen, loaded from the server by the topic id in the launching intent.
 * onCreate reads the intent extras, builds the views and popup dialogs, then sends the ONE_THEME
 * request. A successful reply fills the header and builds a two-tab pager: an introduction tab and
 * a lecture list tab. The pager adapter reads the shared mTab list. The action-bar menu popup
 * calls back into this activity for sharing and gifting. A finish broadcast matching this topic
 * closes the screen, and the receiver registered in onCreate is unregistered in onDestroy.
 */
package com.zalmeren.gClass.ui.topic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.Topic;
import com.zalmeren.gClass.dialog.SharePointDialog;
import com.zalmeren.gClass.helper.FinishActivityHelper;
import com.zalmeren.gClass.slidingtablayout.PagerItem;
import com.zalmeren.gClass.slidingtablayout.view.SlidingTabLayout;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.home.WxShareWindow;
import com.zalmeren.gClass.ui.home.view.CirclePopupWindow;
import com.zalmeren.gClass.ui.pay.OtherOrderActivity;
import com.zalmeren.gClass.util.DisplayUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DefaultTopicDetailActivity extends BaseActivity implements View.OnClickListener, CirclePopupWindow.CirclePopupWindowListener {

    private String mTopicId;
    /**
     * Chooses the share behaviour in onShare: 0 shows a private-topic toast, 1 asks through a
     * dialog first, 2 opens the share window at once, and any other value does nothing.
     */
    private int mSearchFlag;
    private int mCircleId;
    /**
     * Defaults to -1 when the extra is absent; only the value 1 suppresses the private-lecture
     * hint in showTopic.
     */
    private int mExitFlag;

    private LinearLayout mbackLl;
    private TextView mTitleTv;
    private LinearLayout mShareLl;
    private LinearLayout mTopicDescLl;
    private ImageView mTopicImageView;
    private TextView mNameTv;
    private TextView mContentTv;
    private SlidingTabLayout mTabbarSt;
    private CirclePopupWindow mCirclePopupWindow;
    private RelativeLayout mLecturerInfoRl;
    private SharePointDialog mPointDialog;
    private WxShareWindow mWxShareWindow;
    private ViewPager mTopicVp;

    private DefaultAboutFragment mDefaultAboutFragment;

    private TopicLectureFragment mLectureFragment;

    private ImageView mRightIv;

    /**
     * Tab titles and fragments in pager order; the adapter reads this list live, so it must be
     * filled before the adapter is set.
     */
    private List<PagerItem> mTab = new ArrayList<>();
    private Topic topic;
    private String desc;
    private String mTopicTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_topic_detail);

        mTopicId = getIntent().getStringExtra("topicId");
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mSearchFlag = getIntent().getIntExtra("searchFlag", 0);
        mExitFlag = getIntent().getIntExtra("exitFlag", -1);

        initView();
        // Must run before loadOneTheme, because showTopic, reached from the response, calls
        // mCirclePopupWindow.
        initDialog();
        loadOneTheme(mTopicId);
        // The matching unregisterReceiver call is in onDestroy.
        registerReceiver(mFinishReceiver, FinishActivityHelper.getFinishFilter());
    }

    private void initDialog() {
        mCirclePopupWindow = new CirclePopupWindow(this, this);
        // The exit row stays hidden on this screen, and onExitCircleClicked is left empty.
        mCirclePopupWindow.setShowExitLl(false);
        mPointDialog = new SharePointDialog(this);
        mPointDialog.setContent(getString(R.string.half_public_topic));
        mPointDialog.setListener(new SharePointDialog.OnClickListener() {
            @Override
            public void onOkClick(View v) {
                // After the dialog is confirmed, the share window is anchored to the view the
                // dialog passes in.
                showWxShareWindow(v);
            }

            @Override
            public void onCancelClick() {
            }
        });
    }

    private void initView() {//初始化界面
        mbackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mbackLl.setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mShareLl = (LinearLayout) findViewById(R.id.lv_img_share_right);
        mTopicImageView = (ImageView) findViewById(R.id.iv_topic_image);
        int screenwidth = getWindowManager().getDefaultDisplay().getWidth();
        // Sizes the cover to a 16:9 box across the screen width; for example, a width of 1080
        // gives a height of 1080 * 9 / 16 = 607 with integer division.
        LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(screenwidth, screenwidth * 9 / 16);
        mTopicImageView.setLayoutParams(sp_params);

        mNameTv = (TextView) findViewById(R.id.tv_default_topic_name);
        mContentTv = (TextView) findViewById(R.id.tv_default_topic_content);
        mTopicDescLl = (LinearLayout) findViewById(R.id.ll_topic_desc);
        mTabbarSt = (SlidingTabLayout) findViewById(R.id.topic_tabbar);
        mTopicVp = (ViewPager) findViewById(R.id.topic_view_pager);
        mLecturerInfoRl = (RelativeLayout) findViewById(R.id.rl_lecturer_info);


        mRightIv = (ImageView) findViewById(R.id.iv_actionbar_right);
        mRightIv.setBackgroundResource(R.drawable.topic_right);
        mRightIv.setVisibility(View.VISIBLE);
        findViewById(R.id.fl_actionbar_right).setOnClickListener(this);
    }

    /**
     * Nothing happens for a null topic. Each call appends two more tabs to mTab, so it relies on
     * the response handler calling it once per load.
     */
    private void showTopic(Topic topic) {
        if (topic != null) {
            // The gift row is shown only for topics with a positive goods id; onGive reads that
            // id.
            if (topic.getGoodsId() > 0) {
                mCirclePopupWindow.setShowGiveLl(true);
            }
            // The title and introduction are kept for the share window, which is built later from
            // these fields.
            mTopicTitle = topic.getTitle();
            desc = topic.getIntroduce();
            mTitleTv.setText(topic.getTitle());
            mNameTv.setText(topic.getTitle());
            // The cover path from the server is relative; the configured download URL is put in
            // front of it.
            String url = MyApplication.getInstance().getConfig().downloadUrl + topic.getCoverImg();
            ImageLoader.getInstance().displayImage(url, mTopicImageView);
            mContentTv.setText("讲座数量：" + topic.getLectureNum() + "  |  点击量：" + topic.getClickNum());
            //设置专题简介
            mDefaultAboutFragment = new DefaultAboutFragment();
            mTab.add(new PagerItem("专题简介", mDefaultAboutFragment));
            Bundle aboutBundle = new Bundle();
            // DefaultAboutFragment reads this key in onCreateView and renders it as HTML.
            aboutBundle.putString("introduce", topic.getIntroduce());
            mDefaultAboutFragment.setArguments(aboutBundle);
            //设置讲座列表
            mLectureFragment = new TopicLectureFragment();
            mTab.add(new PagerItem("讲座列表", mLectureFragment));
            Bundle lectureBundle = new Bundle();
            lectureBundle.putInt("circleId", mCircleId);
            lectureBundle.putString("topicId", mTopicId);
            mLectureFragment.setArguments(lectureBundle);
            // The adapter is set only after both tabs are in mTab, because getCount reads the list
            // size.
            mTopicVp.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
            mTabbarSt.setViewPager(mTopicVp);

            // The hint is skipped when the screen was opened with exitFlag 1 or when the topic has
            // no private lectures.
            if (mExitFlag != 1 && topic.getPrivateLectureNum() > 0) {
                mLectureFragment.showPrivateHint(topic.getPrivateLectureNum());
            }
        }
    }

    /**
     * Sends the access token and the topic id, under the themeId key, to the single-topic
     * endpoint; a network error only shows a toast and keeps the screen open.
     */
    private void loadOneTheme(String mTopicId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", mAccessToken);
        map.put("themeId", mTopicId);

        StringJsonObjectRequest<Topic> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().ONE_THEME,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Topic>() {
            @Override
            public void onResponse(ObjectResult<Topic> result) {
                // The parser is passed true and may report its own failure messages; the data is
                // applied only when parsing succeeds and the data is not null.
                boolean isOK = Result.defaultParser(mContext, result, true);
                if (isOK&&result.getData()!=null) {
                    topic = result.getData();
                    showTopic(topic);
                }else{
                    // If data came back but parsing failed, a load-failure toast is shown and the
                    // screen stays open. If there is no data, the topic is treated as missing and
                    // the screen closes.
                    if (result!=null&&result.getData()!=null){
                        ToastUtil.showToast(mContext,R.string.failed_to_load_data);
                    }else{
                        ToastUtil.showToast(mContext, getString(R.string.topic_not_exist));
                        finish();
                        return;
                    }
                }

            }
        }, Topic.class, map);
        addDefaultRequest(request);
    }

    private void showWxShareWindow(View view) {
        mWxShareWindow = new WxShareWindow(mContext, this);
        // The share window gets the title and introduction saved in showTopic; both stay null
        // until a topic has loaded.
        mWxShareWindow.setShareTheme(mTopicTitle,desc,String.valueOf(mTopicId));
        mWxShareWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onExitCircleClicked() {

    }

    @Override
    public void onShare() {
        // mSearchFlag comes from the intent extra "searchFlag", which defaults to 0, the
        // private-topic toast.
        if (mSearchFlag == 0) {
            ToastUtil.showToast(this, getString(R.string.private_topic));
        } else if (mSearchFlag == 1) {
            mPointDialog.showDialog();
        } else if (mSearchFlag == 2) {
            showWxShareWindow(mRightIv);
        }
    }

    @Override
    public void onGive() {
        // Nothing opens until the topic has loaded. state and type are passed as the fixed value
        // 2, together with the topic's price data.
        if (topic != null) {
            startActivity(new Intent(this, OtherOrderActivity.class)
                    .putExtra("logo", topic.getCoverImg())
                    .putExtra("name", topic.getTitle())
                    .putExtra("circleId", mCircleId)
                    .putExtra("goodsId", topic.getGoodsId())
                    .putExtra("state", 2)
                    .putExtra("type", 2)
                    .putExtra("price", topic.getPrice())
                    .putExtra("promotionPrice", topic.getPromotionPrice())
                    .putExtra("topicId", mTopicId));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.fl_actionbar_right:
                // Toggles the menu popup under the right action-bar icon, offset down by 8dp
                // converted to pixels.
                mCirclePopupWindow.setXYshowHideWindow(mRightIv, 0, DisplayUtil.dip2px(mContext, 8));
                break;
        }
    }

    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast extra is compared as text with a JSON object that has one entry: key
            // mTopicId and value "topicId". Only an exact string match closes this screen.
            if (intent.getAction().equals("action.finish.topic.activity")) {
                String topicStr = intent.getStringExtra("topicStr");
                JSONObject obj = new JSONObject();
                obj.put(mTopicId, "topicId");
                if (obj.toString().equals(topicStr)) {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the topic id and the same "topicId" string used in the finish-broadcast match to
        // the application object.
        MyApplication.getInstance().removeOneAcitityJA(mTopicId, "topicId");
        unregisterReceiver(mFinishReceiver);
    }

    ////////ViewPager适配器
    private class ViewPagerAdapter extends FragmentPagerAdapter implements SlidingTabLayout.TabItemName {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mTab.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return mTab.size();
        }

        @Override
        public String getTabName(int position) {
            return mTab.get(position).getTitle();
        }
    }
}
