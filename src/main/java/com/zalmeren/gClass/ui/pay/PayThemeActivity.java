/*
 * Shows one paid topic: its cover, texts, HTML details and price, a short list of circles that
 * carry it, and a paged list of its lectures, with share, gift and buy actions at the bottom.
 * onCreate reads the launch extras and builds the views, then sends three independent Volley
 * requests whose callbacks fill mTopic and the two lists behind the adapters. Tapping a lecture
 * goes through checkTrade, whose Boolean answer chooses between the Pay pages and the plain ones.
 * Before opening the lecture it also records the navigation in the application-wide JSONArray
 * returned by getActivityJA. A broadcast receiver closes the page when a payment for this topic's
 * goods succeeds, and onDestroy drops the topic's entry from that shared array.
 */
package com.zalmeren.gClass.ui.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.MyListViewAdapter;
import com.zalmeren.gClass.adapter.PayThemeCircleAdapter;
import com.zalmeren.gClass.bean.LearningCircle;
import com.zalmeren.gClass.bean.NewChairs;
import com.zalmeren.gClass.bean.Topic;
import com.zalmeren.gClass.dialog.SharePointDialog;
import com.zalmeren.gClass.helper.FinishActivityHelper;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.gClass.ui.home.LiveRoomActivity;
import com.zalmeren.gClass.ui.home.SelfLearningActivity;
import com.zalmeren.gClass.ui.home.WxShareWindow;
import com.zalmeren.gClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.gClass.util.DateFormatUtil;
import com.zalmeren.gClass.util.DisplayUtil;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.MyListView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 名称：标签主页面。
 * 作用：显示详细标签信息。
 */
public class PayThemeActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mBackLl;// 左上角返回键
    private TextView mTitleTv;// 顶部标题
    private ScrollView mContentSv;// ScrollView 布局
    private ImageView mThemePictureIv;// 显示标签图片
    private TextView mThemeTitleTv;// 显示标签文字
    private TextView mStatementTv;// 显示单句话描述正文
    private TextView mCountTv;// 显示参与人，讲座个数信息
    private WebView mThemeAboutWv;// 标签详情是上传编辑的 html 字符串，所以使用 WebView 显示，便于排版
    private MyListView mThemeCircleMlv;// 显示当前标签可以依附的圈子，默认显示3条
    private PayThemeCircleAdapter<LearningCircle> mCircleAdapter;// 圈子信息适配器
    private LinearLayout mSpreadLl;// 当前圈子栏目展开按钮
    private LinearLayout mShrinkLl;// 当前圈子栏目收起按钮
    private MyListView mLectureMlv;// 显示标签下每条讲座，分页加载
    /**
     * Backing list handed to mLectureAdapter; the item click listener indexes it by position, and
     * loadLectureList clears it only for page 1 and otherwise appends.
     */
    private List<NewChairs.LectureListEntity> mLectureList;
    private MyListViewAdapter<NewChairs.LectureListEntity> mLectureAdapter;
    private boolean mIsPositive = true;// 记录讲座列表的正序或者逆序的状态
    private List<LearningCircle> mCircleList;// 当前栏目下圈子的列表
    private ImageView mSortImgIv;// 讲座列表排序按钮的图标
    private LinearLayout mSortLl;// 讲座列表正序或者逆序的点击区域
    private TextView mBuyTv;// 立即购买按钮的文本
    private boolean mIsHideCircle = false;// 当前Activity 是否要隐藏局部的细节
    /**
     * Set from the hideBuy extra; when true, initView hides the bottom bar and rewrites the scroll
     * view's margins.
     */
    private boolean ishideBuy;
    private int mStartPageNo = 1;// 讲座列表当前分页信息
    private int mStartPageCircle = 1;// 圈子列表当前分页信息
    /**
     * Used only by loadCircles; loadLectureList asks for 12 rows per page instead.
     */
    private static final int DEFAULT_ROWS = 3;// 单页记录数量
    private WxShareWindow mWxShareWindow;
    /**
     * Goods id of the loaded topic, 0 until loadData succeeds; the receiver compares payment
     * broadcasts against it and both order intents forward it.
     */
    private long mGoodsId;
    /**
     * Taken from the launch intent and only forwarded to the order page by the buy button.
     */
    private int mExitFlag;
    /**
     * Selects the share behaviour in onClick: 0 shows a private-topic toast, 1 asks through
     * mPointDialog first, 2 opens the share window at once.
     */
    private int mSearchFlag;
    /**
     * Assigned only on a successful loadData response; the gift and buy buttons read it.
     */
    private Topic mTopic;
    private String mTopicId;
    private boolean mIsChecking = false;//是否正在检查
    private SharePointDialog mPointDialog;
    private String mTopicTitle;
    /**
     * Topic introduction kept for the share window together with mTopicTitle; both stay null until
     * showTopic runs.
     */
    private String desc;
    private int mThemeType;
    private int mCircleId;
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the pay-result action is handled: a success whose goodsId equals mGoodsId
            // closes the page, e.g. payResult true and goodsId 42 while mGoodsId is 42. A missing
            // goodsId extra reads as 0.
            if (intent.getAction().equals("action.myorder.pay.result")) {
                boolean result = intent.getBooleanExtra("payResult", false);
                long goodsId = intent.getLongExtra("goodsId", 0);
                if (result && goodsId == mGoodsId) {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_theme);
        // Missing extras fall back to these defaults: circleId 0, exitFlag -1, searchFlag 0, both
        // hide flags false and themeType 0; topicId stays null.
        mTopicId = getIntent().getStringExtra("topicId");
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mExitFlag = getIntent().getIntExtra("exitFlag", -1);
        mSearchFlag = getIntent().getIntExtra("searchFlag", 0);
        mIsHideCircle = getIntent().getBooleanExtra("hideCircle", false);
        ishideBuy = getIntent().getBooleanExtra("hideBuy", false);
        mThemeType = getIntent().getIntExtra("themeType", 0);

        // initView must run before the requests, because their callbacks write into lists,
        // adapters and views it creates; the three requests are independent, so their responses
        // may arrive in any order.
        initView();
        initDialog();
        loadData(mTopicId);
        loadCircles();
        loadLectureList();
        // Paired with unregisterReceiver in onDestroy; the filter comes from FinishActivityHelper.
        registerReceiver(mFinishReceiver, FinishActivityHelper.getFinishFilter());
    }

    private void initView() {
        mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mBackLl.setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mContentSv = (ScrollView) findViewById(R.id.sv_content);
        mThemePictureIv = (ImageView) findViewById(R.id.iv_theme_picture);
        //设置标签首图的大小，宽是屏幕宽度，高约为 宽度*9/16
        int screenwidth = getWindowManager().getDefaultDisplay().getWidth();
        // Height uses integer division, so a 1080-pixel-wide screen gives 1080 * 9 / 16 = 607
        // pixels.
        LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(screenwidth, screenwidth * 9 / 16);
        mThemePictureIv.setLayoutParams(sp_params);
        mThemeTitleTv = (TextView) findViewById(R.id.tv_theme_title);
        mStatementTv = (TextView) findViewById(R.id.tv_statement);
        mCountTv = (TextView) findViewById(R.id.tv_count);
        mThemeAboutWv = (WebView) findViewById(R.id.wv_theme_about);

        mThemeCircleMlv = (MyListView) findViewById(R.id.mlv_theme_circles);
        mCircleList = new ArrayList<>();
        // The adapter is given mCircleList itself, so loadCircles only changes that list and then
        // calls notifyDataSetChanged.
        mCircleAdapter = new PayThemeCircleAdapter<>(mContext, mCircleList);
        // With hideCircle the whole circles section is gone, and checkTrade switches to its
        // trail-searching branch.
        if (mIsHideCircle) {
            findViewById(R.id.ll_circles_of_theme).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_circles_of_theme).setVisibility(View.VISIBLE);
        }
        if(ishideBuy){
            // setMargins replaces all four margins, so the scroll view gets a 48dp top margin and
            // zero bottom margin while the bottom bar is removed.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentSv.getLayoutParams();
            params.setMargins(0, DisplayUtil.dip2px(mContext, 48), 0, 0);
            mContentSv.setLayoutParams(params);
            findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        }
        mThemeCircleMlv.setAdapter(mCircleAdapter);
        mThemeCircleMlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into mCircleList, the list the adapter was
                // built with.
                LearningCircle circle = mCircleList.get(position);
                Intent intent = new Intent(PayThemeActivity.this, LearningCircleDetailActivity.class);
                intent.putExtra("circleId", circle.getCircleId());
                startActivity(intent);
                // Opening a circle resets the shared trail to two entries: this topic and the
                // chosen circle.
                JSONArray jsonArray=  MyApplication.getInstance().getActivityJA();
                if(jsonArray.size() > 0) {
                    jsonArray.clear();
                }
                JSONObject object = new JSONObject();
                // The id is the key and the literal "topicId" the value; onDestroy removes the
                // topic entry using the same pair.
                object.put(mTopicId,"topicId");
                jsonArray.add(object);
                JSONObject object1 = new JSONObject();
                object1.put(String.valueOf(circle.getCircleId()),"circleId");
                jsonArray.add(object1);
            }
        });
        mSpreadLl = (LinearLayout) findViewById(R.id.ll_theme_circle_spread);
        mShrinkLl = (LinearLayout) findViewById(R.id.ll_theme_circle_shrink);

        mLectureMlv = (MyListView) findViewById(R.id.mlv_theme_lectures);
        mLectureList = new ArrayList<>();
        mLectureAdapter = new MyListViewAdapter<>(mContext, mLectureList);
        mLectureAdapter.setHideTag(true, 0, true);
        mLectureMlv.setAdapter(mLectureAdapter);
        mLectureMlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewChairs.LectureListEntity curLecture = mLectureList.get(position);
                int lectureId = curLecture.getId();
                // Lectures are checked as item type 1; the last two arguments are passed as zero.
                checkTrade(1, String.valueOf(lectureId), curLecture, 0, 0);
            }
        });
        mBuyTv = (TextView) findViewById(R.id.tv_buy_money);

        mSpreadLl.setOnClickListener(this);
        mShrinkLl.setOnClickListener(this);
        // Favourite is always hidden here; share, present and buy get this activity as their click
        // listener.
        findViewById(R.id.ll_pay_favorite).setVisibility(View.GONE);
        findViewById(R.id.ll_pay_share).setOnClickListener(this);
        findViewById(R.id.ll_pay_present).setOnClickListener(this);
        // tv_buy_money is the same view as mBuyTv, so the price text set in showTopic is also the
        // buy button.
        findViewById(R.id.tv_buy_money).setOnClickListener(this);
    }

    private void initDialog() {
        // Built once and reused; its OK button leads to the same share window that searchFlag 2
        // opens directly, and cancel does nothing here.
        mPointDialog = new SharePointDialog(this);
        mPointDialog.setContent(getString(R.string.half_public_topic));
        mPointDialog.setListener(new SharePointDialog.OnClickListener() {
            @Override
            public void onOkClick(View v) {
                showWxShareWindow(v);
            }

            @Override
            public void onCancelClick() {
            }
        });
    }

    private void showWxShareWindow(View v) {
        // A new window is built on every share, using the title and description stored by
        // showTopic.
        mWxShareWindow = new WxShareWindow(mContext, this);
        mWxShareWindow.setShareTheme(mTopicTitle, desc, String.valueOf(mTopicId));
        mWxShareWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pay_share:
                // Any searchFlag value other than 0, 1 or 2 makes the share button do nothing.
                if (mSearchFlag == 0) {
                    ToastUtil.showToast(this, getString(R.string.private_topic));
                } else if (mSearchFlag == 1) {
                    mPointDialog.showDialog();
                } else if (mSearchFlag == 2) {
                    showWxShareWindow(v);
                }
                break;
            case R.id.ll_pay_present:
                // Gift order: reads mTopic, which is only set once loadData succeeds, and sends
                // state 2 and type 2 but not themeType, exitFlag or searchFlag.
                startActivity(new Intent(this, OtherOrderActivity.class)
                        .putExtra("logo", mTopic.getCoverImg())
                        .putExtra("name", mTopic.getTitle())
                        .putExtra("circleId", mCircleId)
                        .putExtra("goodsId", mGoodsId)
                        .putExtra("state", 2)
                        .putExtra("type", 2)
                        .putExtra("price", mTopic.getPrice())
                        .putExtra("promotionPrice",mTopic.getPromotionPrice())
                        .putExtra("topicId", mTopicId));
                break;
            case R.id.tv_buy_money:
                // Buy order: same topic data as the gift order plus themeType, exitFlag and
                // searchFlag, and no state extra.
                Intent intent=new Intent(this,OtherOrderActivity.class);
                intent.putExtra("logo", mTopic.getCoverImg());
                intent.putExtra("name", mTopic.getTitle());
                intent.putExtra("goodsId", mGoodsId);
                intent.putExtra("price",mTopic.getPrice());
                intent.putExtra("type",2);
                intent.putExtra("circleId", mCircleId);
                intent.putExtra("themeType",mThemeType);
                intent.putExtra("topicId",mTopicId);
                intent.putExtra("exitFlag",mExitFlag);
                intent.putExtra("searchFlag",mSearchFlag);
                intent.putExtra("promotionPrice",mTopic.getPromotionPrice());
                startActivity(intent);
                break;
            case R.id.lv_img_btn_left:
                this.finish();
                break;
        }
    }

    /**
     * Fetches one topic by id and stores it for the rest of the page.
     */
    private void loadData(String themeId) {
        // 加载数据的网络请求
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("themeId", themeId);

        StringJsonObjectRequest<Topic> requestSource =
                new StringJsonObjectRequest<Topic>(MyApplication.getInstance().getConfig().ONE_THEME,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                ToastUtil.showErrorNet(mContext);
                            }
                        },
                        new StringJsonObjectRequest.Listener<Topic>() {
                            @Override
                            public void onResponse(ObjectResult<Topic> result) {
                                // Three outcomes: a parsed success with data shows and stores the
                                // topic; data without success only toasts a load failure; no data
                                // at all means the topic is missing, so the page toasts and
                                // closes.
                                boolean success = Result.defaultParser(mContext, result, true);
                                if (success && result.getData() != null) {
                                    Topic topic = result.getData();
                                    showTopic(topic);
                                    // mTopic and mGoodsId are set only here, which the gift and
                                    // buy buttons and the pay receiver rely on.
                                    mTopic = topic;
                                    mGoodsId = topic.getGoodsId();
                                } else if (result != null && result.getData() != null) {
                                    ToastUtil.showToast(mContext, R.string.failed_to_load_data);
                                } else {
                                    ToastUtil.showToast(mContext, getString(R.string.topic_not_exist));
                                    finish();
                                }
                            }
                        }, Topic.class, params);
        addDefaultRequest(requestSource);
    }

    /**
     * Requests one page of DEFAULT_ROWS (3) circles for the topic, starting at mStartPageCircle.
     */
    private void loadCircles() {
        // 加载标签下圈子的网络请求
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("themeId", mTopicId);
        params.put("index", String.valueOf(mStartPageCircle));
        params.put("rows", String.valueOf(DEFAULT_ROWS));

        StringJsonArrayRequest<LearningCircle> requestSource =
                new StringJsonArrayRequest<LearningCircle>(MyApplication.getInstance().getConfig().CIRCLE_OF_THEME,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                ToastUtil.showErrorNet(PayThemeActivity.this);
                            }
                        },
                        new StringJsonArrayRequest.Listener<LearningCircle>() {
                            @Override
                            public void onResponse(ArrayResult<LearningCircle> result) {
                                boolean success = Result.defaultParser(PayThemeActivity.this, result, true);
                                if (success && result.getData() != null) {
                                    // Page 1 replaces the list and later pages append; the counter
                                    // only advances after a successful page, so a failed request
                                    // would ask for the same index again.
                                    if(mStartPageCircle == 1) {
                                        mCircleList.clear();
                                    }
                                    mCircleList.addAll(result.getData());
                                    mCircleAdapter.notifyDataSetChanged();
                                    mStartPageCircle++;
                                }
                            }
                        }, LearningCircle.class, params);
        addDefaultRequest(requestSource);
    }

    private void showTopic(Topic topic) {
        if(topic != null) {
            mTopicTitle = topic.getTitle();
            desc = topic.getIntroduce();
            mTitleTv.setText(topic.getTitle());
            // The cover path from the server is appended to the configured download base URL.
            String imageUrl = MyApplication.getInstance().getConfig().downloadUrl + topic.getCoverImg();
            ImageLoader.getInstance().displayImage(imageUrl, mThemePictureIv);
            mThemeTitleTv.setText(topic.getTitle());
            // An empty comment hides the statement line; nothing here shows it again.
            if(TextUtils.isEmpty(topic.getComment())) {
                mStatementTv.setVisibility(View.GONE);
            } else {
                mStatementTv.setText(topic.getComment());
            }
            // E.g. clickNum 120 and lectureNum 5 give "120人参与 | 5个讲座".
            mCountTv.setText(topic.getClickNum() + "人参与 | " + topic.getLectureNum() + "个讲座");
            // 显示标签详情界面
            mThemeAboutWv.loadDataWithBaseURL(null, topic.getGoodsInfo(), "text/html", "utf-8", null);
            WebSettings settings = mThemeAboutWv.getSettings();
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            settings.setJavaScriptEnabled(true);
            // A promotion price of 0 means none, so the regular price is shown; otherwise the
            // promotion price is, both formatted by StringUtils.getKeepTwoDecimals.
            if(topic.getPromotionPrice() == 0) {
                mBuyTv.setText("立即购买 ¥" + StringUtils.getKeepTwoDecimals(topic.getPrice()));
            } else {
                mBuyTv.setText("立即购买 ¥" + StringUtils.getKeepTwoDecimals(topic.getPromotionPrice()));
            }
        }
    }


    private void loadLectureList() {
        // 获取标签下讲座列表的网络请求
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("themeId", mTopicId);
        // Lectures use 12 rows per page, not DEFAULT_ROWS.
        int rows = 12;
        params.put("rows", String.valueOf(rows));
        StringJsonObjectRequest<NewChairs> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().THEME_LECTURE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Errors here show the data-error toast, unlike the network-error toast of
                        // the other two requests.
                        ToastUtil.showErrorData(PayThemeActivity.this);
                    }
                }, new StringJsonObjectRequest.Listener<NewChairs>() {
            @Override
            public void onResponse(ObjectResult<NewChairs> result) {
                boolean success = Result.defaultParser(PayThemeActivity.this, result, true);
                if (success) {
                    NewChairs data = result.getData();
                    if (data != null && data.getLectureList() != null) {
                        // Page 1 clears the list even if the new page is empty; the index only
                        // advances when the page had lectures, so an empty page would be asked for
                        // again on a later call.
                        if (mStartPageNo == 1) {
                            mLectureList.clear();
                        }
                        if (data.getLectureList().size() > 0) {
                            mLectureList.addAll(data.getLectureList());
                            mStartPageNo++;
                        }
                        mLectureAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, NewChairs.class, params);
        addDefaultRequest(request);
    }
    /**
     * 检查交易状态,并按检查结果跳转到对应的讲座页面
     */
    private void checkTrade(int type, final String itemId, final NewChairs.LectureListEntity curLecture, final int themeType, int circleId) {
        // Only one check may run at a time; a second tap while a check is pending only shows a
        // toast.
        if (mIsChecking) {
            ToastUtil.showToast(mContext, getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;
        HashMap<String, String> requestParams = new HashMap<>();
        // The token comes from LoginHelper rather than mAccessToken used by the loading requests;
        // typeId carries the topic id and type is fixed to 2.
        requestParams.put("access_token", LoginHelper.getAccessToken());
        requestParams.put("itemId", itemId);
        requestParams.put("itemType", String.valueOf(type));
        requestParams.put("typeId", String.valueOf(mTopicId));
        requestParams.put("type", "2");

        StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                        mIsChecking = false;
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                // Nothing is recorded or opened unless the check parses as success.
                if (success) {
                    JSONArray jsonArray=  MyApplication.getInstance().getActivityJA();
                    // In hide-circle mode the trail is searched for an entry equal to this
                    // lecture's liveId pair; if one is found the trail is cut back to it, the
                    // broadcast carries circleStr, and this page closes without opening the
                    // lecture.
                    if(mIsHideCircle) {
                        JSONObject object1 = new JSONObject();
                        object1.put(String.valueOf(curLecture.getLiveId()),"liveId");
                        for(int i = 0 ; i < jsonArray.size(); i++) {
                            // When the entry is found at index i, every entry after it is
                            // removed. With more than one entry after it, the JSON text of the
                            // entry at i + 1 becomes circleStr; otherwise circleStr stays empty.
                            if(object1.equals(jsonArray.get(i))) {
                                String circleString = "";
                                // E.g. with 5 entries and a match at index 1, entries 4, 3 and 2
                                // are removed and circleStr is the JSON of entry 2; with 4 entries
                                // and a match at index 2, only entry 3 goes and circleStr stays
                                // empty.
                                for(int j = jsonArray.size() - 1; j > i ; j--) {
                                    if(jsonArray.size() - 1 - i > 1) {
                                        if(TextUtils.isEmpty(circleString)) {
                                            circleString = ((JSONObject)jsonArray.get(i + 1)).toString();
                                        }
                                    }
                                    jsonArray.remove(j);
                                }
                                Intent intent = new Intent("action.finish.topic.activity");
                                intent.putExtra("circleStr", circleString);
                                sendBroadcast(intent);
                                finish();
                                return;
                            }
                        }
                        // No match: the lecture's entry is appended, extending the trail.
                        jsonArray.add(object1);
                    } else {
                        // Outside hide-circle mode the trail restarts with this topic and the
                        // lecture's liveId, in the same key/value form the circle click uses.
                        if(jsonArray.size() > 0) {
                            jsonArray.clear();
                        }
                        JSONObject object = new JSONObject();
                        object.put(mTopicId,"topicId");
                        jsonArray.add(object);
                        JSONObject object1 = new JSONObject();
                        object1.put(String.valueOf(curLecture.getLiveId()),"liveId");
                        jsonArray.add(object1);
                    }
                    // State 1 is tested first, so an ended lecture opens a self-learning page even
                    // for its own lecturer; the Boolean answer picks the paid variant, which also
                    // gets the lecture's goodsId.
                    if (curLecture.getState() == 1) {//已结束,跳转自学页
                        Intent intent;
                        if (result.getData()) {
                            intent = new Intent(mContext, PaySelfLearningActivity.class);
                            intent.putExtra("goodsId", curLecture.getGoodsId());
                        } else {
                            intent = new Intent(mContext, SelfLearningActivity.class);
                        }
                        intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                        intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                        intent.putExtra("lectureTitle", curLecture.getName());
                        intent.putExtra("lectureDesc", curLecture.getDescription());
                        intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                        intent.putExtra("circleId", mCircleId);
                        intent.putExtra("hideAll", true);
                        startActivity(intent);
                    } else if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {
                        //讲座属于自己
                        Intent intent = new Intent(mContext, LecturerLiveRoomActivity.class);
                        intent.putExtra("lectureId", itemId);
                        intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                        intent.putExtra("lectureTitle", curLecture.getName());
                        intent.putExtra("lectureDesc", curLecture.getDescription());
                        startActivity(intent);
                    } else {
                        Intent intent;
                        if (result.getData()) {//按检查结果,跳转支付聊天室还是聊天室
                            intent = new Intent(mContext, PayLiveLectureActivity.class);
                            // Only the paid live page gets goodsId and hideAll.
                            intent.putExtra("goodsId", curLecture.getGoodsId());
                            intent.putExtra("hideAll", true);
                        } else {
                            intent = new Intent(mContext, LiveRoomActivity.class);
                        }
                        intent.putExtra("lectureId", itemId);
                        intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                        // The raw start time is converted by DateFormatUtil.getLivingStartTime
                        // before being passed on.
                        intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStarttime()));
                        intent.putExtra("lectureTitle", curLecture.getName());
                        intent.putExtra("lectureDesc", curLecture.getDescription());
                        intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                        intent.putExtra("state", curLecture.getState());
                        intent.putExtra("circleId", mCircleId);

                        startActivity(intent);
                    }
                }
                // Released here for each response except the early return above, which closes the
                // page; the error listener releases it as well.
                mIsChecking = false;
            }
        }, Boolean.class, requestParams);
        addDefaultRequest(requestaa);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the topic entry from the shared trail with the same id and "topicId" pair used
        // when adding it, then unregisters the receiver registered in onCreate.
        MyApplication.getInstance().removeOneAcitityJA(mTopicId,"topicId");
        unregisterReceiver(mFinishReceiver);
    }
}
