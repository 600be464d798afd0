/*
 * Shows one topic: a 16:9 cover, title, audience, period and circle filled from a server request,
 * plus two tabs in a ViewPager for the syllabus and lecture fragments. onCreate reads the topic,
 * circle, exit and search extras, builds the views and fragments, sets up the popup menu and share
 * dialog, requests the topic, and registers a finish receiver that onDestroy unregisters. The
 * right action bar button opens a popup. Its share and give callbacks depend on mSearchFlag and on
 * whether the topic has loaded. A matching broadcast closes only the screen for this topic.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class TopicDetailActivity extends BaseActivity implements View.OnClickListener, CirclePopupWindow.CirclePopupWindowListener {

    private LinearLayout mReturnLL;
    private TextView mTitleTv;//ActionBar 标题
    private ImageView mRightIv;//右侧加号
    private ImageView mTopicImageView;//专题封面
    private TextView mNameTv;//专题名称
    private TextView mTargetUserTv;//目标用户
    private TextView mPeriodTv;//课时
    private TextView mCircleTv;//圈子
    private ViewPager mViewPager;
    private SlidingTabLayout mTabLayout;
    private List<PagerItem> mTab = new ArrayList<>();//标签

    private String mTopicId;
    /**
     * Circle id extra, default 0; it is passed to the lecture fragment and to the order screen.
     */
    private int mCircleId;
    private CirclePopupWindow mCirclePopupWindow;
    private WxShareWindow mWxShareWindow;

    /**
     * Null until loadOneTheme succeeds; onGive does nothing while it is null.
     */
    private Topic topic;
    private String desc;
    private String mTopicTitle;

    /**
     * Exit flag extra, default -1. It is forwarded to the syllabus fragment, and a value of 1
     * suppresses the private lecture hint in showTopic.
     */
    private int mExitFlag;
    /**
     * Search flag extra, default 0, that chooses how onShare behaves: 0 shows a private topic
     * toast, 1 asks through mPointDialog first, and 2 opens the share window directly.
     */
    private int mSearchFlag;
    private SharePointDialog mPointDialog;
    /**
     * Points at the lecture fragment actually attached to the pager; ViewPagerAdapter replaces it
     * when the fragment manager hands back a different instance.
     */
    private TopicLectureFragment mLectureFragment;
    private TopicSyllabusFragment mSyllabusFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        mTopicId = getIntent().getStringExtra("topicId");
        mCircleId = getIntent().getIntExtra("circleId",0);
        mExitFlag = getIntent().getIntExtra("exitFlag",-1);
        mSearchFlag = getIntent().getIntExtra("searchFlag",0);
        initView();
        // initDialog runs before loadOneTheme because showTopic calls setShowGiveLl on the popup.
        initDialog();
        loadOneTheme(mTopicId);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(mFinishReceiver,FinishActivityHelper.getFinishFilter());
    }

    private void initDialog() {
        mCirclePopupWindow = new CirclePopupWindow(this,this);
        // The exit entry is hidden, and onExitCircleClicked is left empty.
        mCirclePopupWindow.setShowExitLl(false);
        mPointDialog = new SharePointDialog(this);
        mPointDialog.setContent(getString(R.string.half_public_topic));
        // OK in the half-public topic dialog opens the share window; cancel only closes the
        // dialog.
        mPointDialog.setListener(new SharePointDialog.OnClickListener() {
            @Override
            public void onOkClick(View view) {
                showWxShareWindow(view);
            }

            @Override
            public void onCancelClick() {

            }
        });
    }


    /**
     * 初始化控件
     */
    private void initView() {
        mReturnLL = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        findViewById(R.id.fl_actionbar_right).setVisibility(View.VISIBLE);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setGravity(Gravity.LEFT);
        mTopicImageView = (ImageView) findViewById(R.id.iv_topic_image);
        // Cover height is width*9/16 in integer math, so a 1080 px wide screen gives 607 px.
        int screenwidth = getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(screenwidth,screenwidth* 9/16);
        mTopicImageView.setLayoutParams(sp_params);
        mNameTv = (TextView) findViewById(R.id.tv_theme_name);
        mTargetUserTv = (TextView) findViewById(R.id.tv_target_user_content);
        mPeriodTv = (TextView) findViewById(R.id.tv_period_content);
        mCircleTv = (TextView) findViewById(R.id.tv_circle_content);
        mViewPager = (ViewPager) findViewById(R.id.topic_view_pager);
        mTabLayout = (SlidingTabLayout) findViewById(R.id.topic_tabbar);
        // Tab order fixes the positions: syllabus at 0 and lecture at 1. Each fragment gets its
        // arguments before the adapter can hand it out.
        mSyllabusFragment = new TopicSyllabusFragment();
        mTab.add(new PagerItem("教学大纲", mSyllabusFragment));
        Bundle syllabusFragmentBundle = new Bundle();
        syllabusFragmentBundle.putString("topicId",mTopicId);
        syllabusFragmentBundle.putInt("exitFlag",mExitFlag);
        syllabusFragmentBundle.putInt("searchFlag",mSearchFlag);
        mSyllabusFragment.setArguments(syllabusFragmentBundle);
        mLectureFragment = new TopicLectureFragment();
        mTab.add(new PagerItem("教学课件", mLectureFragment));
        Bundle lectureFragmentBundle = new Bundle();
        lectureFragmentBundle.putInt("circleId",mCircleId);
        lectureFragmentBundle.putString("topicId",mTopicId);
        mLectureFragment.setArguments(lectureFragmentBundle);
        // The adapter reads mTab, so all tabs must be added before it is set.
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setViewPager(mViewPager);
        mReturnLL.setOnClickListener(this);
        mRightIv = (ImageView) findViewById(R.id.iv_actionbar_right);
        mRightIv.setBackgroundResource(R.drawable.topic_right);
        mRightIv.setVisibility(View.VISIBLE);
        findViewById(R.id.fl_actionbar_right).setOnClickListener(this);
    }


    /**
     * Supplies fragments and tab titles from mTab, in the order they were added.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter implements SlidingTabLayout.TabItemName {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mTab.get(position).getFragment();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter first looks for a fragment already held by the fragment manager
            // and calls getItem only when none exists. After a restore, the returned item can
            // therefore differ from the one created in initView.
            Object item = super.instantiateItem(container, position);
            if (item instanceof TopicLectureFragment) {
                mLectureFragment = (TopicLectureFragment) item;
            }
            return item;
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


    @Override
    public void onExitCircleClicked() {
    }

    @Override
    public void onShare() {
        // Branches on mSearchFlag; values other than 0, 1 or 2 do nothing.
        if(mSearchFlag==0){
            ToastUtil.showToast(this, getString(R.string.private_topic));
        }else if (mSearchFlag==1){//半公开专题分享
            mPointDialog.showDialog();
        }else if(mSearchFlag==2){//公开专题分享
            showWxShareWindow(mRightIv);
        }
    }

    @Override
    public void onGive() {
        if (topic != null) {
            // Sends the loaded topic's display and price data, with state and type both 2, to the
            // order screen.
            startActivity(new Intent(this, OtherOrderActivity.class)
                    .putExtra("logo", topic.getCoverImg())
                    .putExtra("name", topic.getTitle())
                    .putExtra("circleId",mCircleId)
                    .putExtra("goodsId",topic.getGoodsId())
                    .putExtra("state",2)
                    .putExtra("type",2)
                    .putExtra("price",topic.getPrice())
                    .putExtra("promotionPrice",topic.getPromotionPrice())
                    .putExtra("topicId",mTopicId));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.fl_actionbar_right:
                // Shows the popup at the right button with an 8 dp offset converted to pixels.
                mCirclePopupWindow.setXYshowHideWindow(mRightIv, 0, DisplayUtil.dip2px(mContext, 8));
                break;
        }
    }

    /**
     * Posts the topic request with the access token and id. The error listener only shows a
     * network toast and keeps the screen open.
     */
    private void loadOneTheme(String themeId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("themeId", themeId);
        StringJsonObjectRequest<Topic> requestSource = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().ONE_THEME, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Topic>() {
            @Override
            public void onResponse(ObjectResult<Topic> result) {
                // There are three outcomes. A parsed topic is shown. Missing data means the topic
                // does not exist, so a toast shows and the screen closes. A failed parse that
                // still carries data only shows a load error.
                boolean success = Result.defaultParser(mContext, result, true);
                if (success && result.getData() != null) {
                    topic = result.getData();
                    showTopic(topic);
                } else if (result == null || result.getData() == null) {
                    ToastUtil.showToast(mContext, getString(R.string.topic_not_exist));
                    finish();
                }else {
                    ToastUtil.showToast(mContext, R.string.failed_to_load_data);
                }

            }
        }, Topic.class, params);
        addDefaultRequest(requestSource);
    }


    private void showTopic(Topic topic) {
        if (topic != null) {
            // The give entry is enabled only for topics with a goods id above 0; onGive then
            // passes that id to OtherOrderActivity.
            if (topic.getGoodsId()>0){
                mCirclePopupWindow.setShowGiveLl(true);
            }
            mTopicTitle = topic.getTitle();
            desc = topic.getIntroduce();
            mTitleTv.setText(topic.getTitle());
            mNameTv.setText(topic.getTitle());
            // The cover path from the server is appended to the configured download prefix.
            String imageUrl = MyApplication.getInstance().getConfig().downloadUrl + topic.getCoverImg();
            ImageLoader.getInstance().displayImage(imageUrl, mTopicImageView);
            if (mTitleTv.getText().toString().isEmpty() && !topic.getTitle().isEmpty()) {
                mTitleTv.setText(topic.getTitle());
            }
            mTargetUserTv.setText(topic.getAudiences());
            mPeriodTv.setText(topic.getPeriod());
            mCircleTv.setText(topic.getCircleName());
            // The private lecture hint depends on the lecture fragment already existing; the
            // adapter keeps mLectureFragment on the instance actually attached to the pager.
            if (mExitFlag!=1&&topic.getPrivateLectureNum()>0) {
                mLectureFragment.showPrivateHint(topic.getPrivateLectureNum());
            }
        }
    }

    private void showWxShareWindow(View view) {
        mWxShareWindow = new WxShareWindow(mContext, this);
        // The share uses the title and introduce text saved in showTopic, which are null until the
        // request returns, and the topic id as a string.
        mWxShareWindow.setShareTheme(mTopicTitle, desc, String.valueOf(mTopicId));
        // A new window is built on each call and shown at the bottom center of the window that
        // holds the given view.
        mWxShareWindow.showAtLocation(view,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    @Override
    public void onBackPressed() {
        // Back simply finishes the activity.
        finish();
    }


    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches only when topicStr equals the JSON built from this topic id, so id "15"
            // gives {"15":"topicId"} and other open topic screens stay.
            if (intent.getAction().equals("action.finish.topic.activity")) {
                String jsonString = intent.getStringExtra("topicStr");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(mTopicId,"topicId");
                if(jsonObject.toString().equals(jsonString))
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the same id and "topicId" key used in the broadcast JSON to the application before
        // the receiver is removed.
        MyApplication.getInstance().removeOneAcitityJA(mTopicId,"topicId");
        unregisterReceiver(mFinishReceiver);
    }
}
