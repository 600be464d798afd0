/*
 * Shows the detail and purchase page for a paid live lecture: cover, sales info, description,
 * teacher, related circles and topics, plus favorite, share, gift and buy actions. onCreate reads
 * the intent extras and builds the views. It requests the lecture info only when the title,
 * description or cover is missing, and it always requests the live info, whose callback calls
 * loadThemes and then initValue to fill the page. Circle and topic taps read and rewrite a trail
 * held in MyApplication's activity JSONArray, a list of one-key objects that map an id to a type
 * label, and onDestroy removes this live's entry from it. A registered receiver closes the page
 * when a successful pay result arrives for the same goods id.
 */
package com.zalmeren.gClass.ui.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.BelongCircleAdapter;
import com.zalmeren.gClass.adapter.BelongTopicAdapter;
import com.zalmeren.gClass.bean.RecordInfoResult;
import com.zalmeren.gClass.bean.Topic;
import com.zalmeren.gClass.bean.message.LiveInfo;
import com.zalmeren.gClass.bean.message.SharedJumpInfo;
import com.zalmeren.gClass.dialog.SharePointDialog;
import com.zalmeren.gClass.helper.AvatarHelper;
import com.zalmeren.gClass.helper.FinishActivityHelper;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.home.WxShareWindow;
import com.zalmeren.gClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.gClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.gClass.ui.topic.TopicDetailActivity;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.TimeUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.CircleImageView;
import com.zalmeren.gClass.view.MyListView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class PayLiveLectureActivity extends BaseActivity implements View.OnClickListener
{

    private LinearLayout mReturnBtn;
    private TextView mTitleTv;
    private ImageView mLectureCoverIv;
    /**
     * Screen width in pixels, measured in initView and used to size the cover image at 16:9.
     */
    private int mScreenwidth;
    private TextView mLectureNameTv;
    private TextView mSaleInfoTv;
    private TextView mJoinLikeNumTv;
    private TextView mLiveStartTimeTv;
    private WebView mLectureInfoWv;
    private CircleImageView mAvatarImgCiv;
    private TextView mTeacherTruenameTv;
    private ImageView mApproveUserIv;
    private WebView mTeacherInfoWv;
    private MyListView mBelongCirclesLv;
    private LinearLayout mBelongCircleLl;
    private MyListView mBelongTopicsLv;
    private LinearLayout mBelongTopicLl;
    private LinearLayout mLlPayFavorite;
    private ImageView mFavoriteIv;
    private LinearLayout mLlPayShare;
    private LinearLayout mLlPayPresent;
    private TextView mTvBuyMoney;
    private LinearLayout mTopLl;
    private LinearLayout mBottomLl;

    /**
     * Seeded from the intent extras and overwritten by getLectureInfo when it succeeds; the share
     * and order actions read these values.
     */
    private String mLectureDesc, mLectureCoverUrl, mLectureTitle;
    /**
     * Stored without surrounding brackets, which onCreate strips; mCurLiveId also keys the trail
     * entries and the favorite requests.
     */
    private String mLectureId, mCurLiveId ;
    private String mLectureStartTime;
    private int mCircleId;
    /**
     * Mirrors the server's favorite state and decides whether a favorite tap adds or deletes; it
     * changes only on a successful response.
     */
    private boolean mFavoriteFlag = false;
    private WxShareWindow mWxShareWindow;
    private SharePointDialog mSharePointDialog;
    /**
     * Guards checkTrade so that only one trade check is in flight; both response callbacks reset
     * it.
     */
    private boolean mIsChecking = false;
    /**
     * Starts from the intent extra, then is replaced by the goods id from the live info; the
     * finish receiver compares pay results against it.
     */
    private long mGoodsId;
    /**
     * When true, initView hides the bottom buy bar and clears the top section's margins.
     */
    private boolean ishideBuy;
    private int mLectureState;
    private boolean mIsHideCircle;
    private boolean mIsHideAll;
    private double mPrice;
    private double mPromotionPrice;
    /**
     * mPublicFlag and mSearchFlag are filled from the live info, and their pair of values picks
     * the share behavior in onClick.
     */
    private int mPublicFlag;
    private int mSearchFlag;
    /**
     * Goods info HTML from the live info. Once it is set and non-empty, getLectureInfo leaves the
     * description web view alone, so the goods info is shown whichever response arrives first.
     */
    private String mGoodsInfo;

    /**
     * Reacts only to the pay result action, and closes the page only when payResult is true and
     * goodsId equals mGoodsId. A missing goodsId reads as 0.
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("action.myorder.pay.result"))
            {
                boolean result = intent.getBooleanExtra("payResult", false);
                long goodsId = intent.getLongExtra("goodsId", 0);
                if (result && goodsId == mGoodsId) {
                    finish();
                }
            }
        }
    };
    private static final int REQUEST_CODE_SEND_PAY_RESULT = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_live_lecture);

        // lectureId and liveId must be present, because contains is called on both right after.
        mLectureId = getIntent().getStringExtra("lectureId");
        mLectureTitle = getIntent().getStringExtra("lectureTitle");
        mLectureDesc = getIntent().getStringExtra("lectureDesc");
        mLectureCoverUrl = getIntent().getStringExtra("lectureCoverUrl");
        mCurLiveId = getIntent().getStringExtra("liveId");
        // A value containing '[' loses its first and last characters, so "[42]" becomes "42";
        // values without '[' are kept as they are.
        if (mLectureId.contains("[")) {
            mLectureId = mLectureId.substring(1, mLectureId.length() - 1);
        }
        if (mCurLiveId.contains("[")) {
            mCurLiveId = mCurLiveId.substring(1, mCurLiveId.length() - 1);
        }

        // Defaults to 0 when absent, and getLiveInfo sends it as the string "0".
        mCircleId = getIntent().getIntExtra("circleId", 0);
        Log.i("aaa","liveId:" +mCurLiveId + "--userId:" + mLoginUser.getUserId());
        mLectureStartTime = getIntent().getStringExtra("startTime");
        // Defaults to 2 and is passed on as lectureState to the order screen.
        mLectureState = getIntent().getIntExtra("state", 2);
        mGoodsId = getIntent().getLongExtra("goodsId", 0);
        mLectureStartTime = getIntent().getStringExtra("startTime");
        ishideBuy = getIntent().getBooleanExtra("hideBuy", false);
        mIsHideCircle = getIntent().getBooleanExtra("hideCircle", false);
        mIsHideAll = getIntent().getBooleanExtra("hideAll", false);
        initView();
        // The lecture info request runs only if any of the three display fields is empty, while
        // the live info request below always runs; the two run concurrently.
        if (TextUtils.isEmpty(mLectureTitle) || TextUtils.isEmpty(mLectureDesc) || TextUtils.isEmpty(mLectureCoverUrl))
        {
            getLectureInfo();
        }
        getLiveInfo();
        // Registered with FinishActivityHelper's filter and unregistered in onDestroy.
        registerReceiver(mFinishReceiver, FinishActivityHelper.getFinishFilter());
    }

    private void initView()
    {
        mReturnBtn = (LinearLayout) findViewById(R.id.lv_img_btn_left);

        mReturnBtn.setOnClickListener(this);

        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mLectureCoverIv = (ImageView) findViewById(R.id.lecture_cover_iv);
        // The cover fills the screen width with height = 9 * width / 16 in integer math; for a
        // width of 1080 that gives 9720 / 16 = 607.
        WindowManager wManager = getWindowManager();
        mScreenwidth = wManager.getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams sp_params = (LinearLayout.LayoutParams) mLectureCoverIv.getLayoutParams();
        sp_params.width = mScreenwidth;
        sp_params.height = (9 * mScreenwidth) / 16;
        mLectureCoverIv.setLayoutParams(sp_params);

        mLectureNameTv = (TextView) findViewById(R.id.lecture_name_tv);
        mSaleInfoTv = (TextView) findViewById(R.id.sale_info_tv);
        mJoinLikeNumTv = (TextView) findViewById(R.id.join_like_num_tv);
        mLiveStartTimeTv = (TextView) findViewById(R.id.live_start_time_tv);
        mLectureInfoWv = (WebView) findViewById(R.id.lecture_info_wv);
        mAvatarImgCiv = (CircleImageView) findViewById(R.id.avatar_img_civ);
        mTeacherTruenameTv = (TextView) findViewById(R.id.teacher_truename_tv);
        mApproveUserIv = (ImageView) findViewById(R.id.approve_user_iv);
        mTeacherInfoWv = (WebView) findViewById(R.id.teacher_info_wv);
        mBelongCirclesLv = (MyListView) findViewById(R.id.belong_circles_lv);
        mBelongCircleLl = (LinearLayout) findViewById(R.id.belong_circle_ll);
        mBelongTopicsLv = (MyListView) findViewById(R.id.belong_topics_lv);
        mBelongTopicLl = (LinearLayout) findViewById(R.id.belong_topic_ll);
        mLlPayFavorite = (LinearLayout) findViewById(R.id.ll_pay_favorite);
        mLlPayFavorite.setOnClickListener(this);
        mFavoriteIv = (ImageView) findViewById(R.id.iv_favorite_img);
        mLlPayShare = (LinearLayout) findViewById(R.id.ll_pay_share);
        mLlPayShare.setOnClickListener(this);
        mLlPayPresent = (LinearLayout) findViewById(R.id.ll_pay_present);
        mLlPayPresent.setOnClickListener(this);
        mTvBuyMoney = (TextView) findViewById(R.id.tv_buy_money);
        mTvBuyMoney.setOnClickListener(this);
        mTopLl = (LinearLayout) findViewById(R.id.ll_top);

        mBottomLl = (LinearLayout) findViewById(R.id.ll_bottom);

        // The dialog is shown when a lecture is searchable but not public. OK opens the WeChat
        // share window anchored at the tapped view, and cancel does nothing.
        mSharePointDialog = new SharePointDialog(this);
        mSharePointDialog.setContent(getString(R.string.half_public_lecture));
        mSharePointDialog.setListener(new SharePointDialog.OnClickListener() {
            @Override
            public void onOkClick(View v) {
                showWxShareWindow(v);
            }

            @Override
            public void onCancelClick() {

            }
        });

        // The top section's layout params are cast to RelativeLayout params, so its parent must be
        // a RelativeLayout.
        if (ishideBuy) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTopLl.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            mTopLl.setLayoutParams(params);
            mBottomLl.setVisibility(View.GONE);
        }
    }

    /**
     * @Description:得到讲座信息
     */
    private void getLectureInfo()
    {
        // Asks the share jump endpoint for the lecture's name, description and cover path by
        // lecture id.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lectureId", mLectureId);
        params.put("access_token", mAccessToken);
        StringJsonObjectRequest<SharedJumpInfo> request = new StringJsonObjectRequest<>(MyApplication.getInstance()
                .getConfig().LECTURE_SHARE_JUMP_INFO, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError arg0)
            {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<SharedJumpInfo>()
        {

            @Override
            public void onResponse(ObjectResult<SharedJumpInfo> result)
            {
                // The page updates only when the parser accepts the result and data is non-null;
                // anything else shows a no-data toast.
                boolean success = Result.defaultParser(mContext, result, true);
                SharedJumpInfo data = result.getData();
                if (success && data != null)
                {
                    mLectureTitle = data.getName();
                    mLectureDesc = data.getDescription();
                    // If the live info has already supplied goods info, the description HTML must
                    // not replace it in the shared web view.
                    if (TextUtils.isEmpty(mGoodsInfo)) {
                        mLectureInfoWv.loadDataWithBaseURL(null, mLectureDesc, "text/html", "utf-8", null);
                    }
                    mLectureCoverUrl = data.getUrl();
                    mTitleTv.setText(mLectureTitle);
                    mLectureNameTv.setText(mLectureTitle);
                    // The cover address is the configured download base followed by the relative
                    // path the server returns.
                    String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + mLectureCoverUrl;
                    ImageLoader.getInstance().displayImage(coverUrl, mLectureCoverIv);
                } else{
                    ToastUtil.showToast(mContext,R.string.no_data_return);
                }
            }
        }, SharedJumpInfo.class, params);

        addDefaultRequest(request);
    }

    /*
     * 查直播信息
     */
    private void getLiveInfo()
    {
        // Requests the live record, the lecturer and the circle list for this live and circle.
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("liveId", mCurLiveId);
        requestParams.put("circleId", String.valueOf(mCircleId));
        StringJsonObjectRequest<LiveInfo> requestSource = new StringJsonObjectRequest<LiveInfo>(MyApplication
                .getInstance().getConfig().LIVE_INFO_EX_URL, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {

                ToastUtil.showToast(PayLiveLectureActivity.this, R.string.get_resources_fail);
            }
        }, new StringJsonObjectRequest.Listener<LiveInfo>()
        {

            @Override
            public void onResponse(ObjectResult<LiveInfo> result)
            {
                boolean success = Result.defaultParser(PayLiveLectureActivity.this, result, true);
                try
                {
                    if (success && result.getData() != null)
                    {
                        // State 6 shows a timeout toast and closes the page.
                        if(result.getData().getExample().getState() == 6){
                            ToastUtil.showToast(mContext,"讲座已超时！");
                            finish();
                        }

                        // The topic list is requested only after the live info has loaded
                        // successfully.
                        loadThemes();
                        // The goods id is updated before initValue, so later order intents and the
                        // finish receiver use the server's value.
                        mGoodsId = result.getData().getExample().getGoodsId();
                        initValue(result.getData());
                    }else if(result.getResultCode() == 0){
                        finish();
                    }
                } catch (NullPointerException e)
                {
                    e.printStackTrace();
                    finish();
                    ToastUtil.showToast(mContext, getString(R.string.living_not_exist));
                }
            }
        }, LiveInfo.class, requestParams);

        addDefaultRequest(requestSource);

    }

    /*
     * 为控件设置默认值
     */
    private void initValue(LiveInfo liveInfo)
    {
        // Title and cover are applied only when known, either from the extras or from an earlier
        // getLectureInfo response.
        if(!TextUtils.isEmpty(mLectureTitle)){
            mTitleTv.setText(mLectureTitle);
            mLectureNameTv.setText(mLectureTitle);
        }

        if(!TextUtils.isEmpty(mLectureCoverUrl)){
            String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + mLectureCoverUrl;
            ImageLoader.getInstance().displayImage(coverUrl, mLectureCoverIv);
        }

        mPublicFlag = liveInfo.getExample().getPublicFlag();
        mSearchFlag = liveInfo.getExample().getSearchFlag();
        mSaleInfoTv.setText(liveInfo.getExample().getComment());
        // Builds "N people joined | M like" from the current participant count and the praise
        // points.
        mJoinLikeNumTv.setText(liveInfo.getExample().getNowNum() + "  人参与  |  "
                + liveInfo.getExample().getPraisepoint() + "  人喜欢");
        mLiveStartTimeTv.setText("直播时间： " + TimeUtils.fff_long_2_str(liveInfo.getExample().getStartTime()));
        // Goods info HTML is preferred; the lecture description is shown only when the goods info
        // is empty.
        mGoodsInfo = liveInfo.getExample().getGoodsInfo();
        if(!TextUtils.isEmpty(liveInfo.getExample().getGoodsInfo())) {
            mLectureInfoWv.loadDataWithBaseURL(null, liveInfo.getExample().getGoodsInfo(), "text/html", "utf-8", null);
        }else {
            mLectureInfoWv.loadDataWithBaseURL(null, mLectureDesc, "text/html", "utf-8", null);
        }

        // 加载用户头像
        AvatarHelper.getInstance().displayAvatar(String.valueOf(liveInfo.getExample().getUserId()), mAvatarImgCiv, true);
        // An empty username leaves the name view unchanged. A name that matches a mobile number is
        // shown through StringUtils.changeMobileNumber.
        if (!TextUtils.isEmpty(liveInfo.getLectureforLive().getUsername()))
        {
            if (StringUtils.isMobileNumber(liveInfo.getLectureforLive().getUsername()))
            {
                mTeacherTruenameTv.setText(StringUtils.changeMobileNumber(liveInfo.getLectureforLive().getUsername()));
            }
            else
            {
                mTeacherTruenameTv.setText(liveInfo.getLectureforLive().getUsername());
            }
        }
        // 是否认证用户
        if (liveInfo.getLectureforLive().getIdentityCheckFlag() == 1)
        {
            mApproveUserIv.setVisibility(View.VISIBLE);
        }
        else
        {
            mApproveUserIv.setVisibility(View.GONE);
        }

        mTeacherInfoWv.loadDataWithBaseURL(null, liveInfo.getLectureforLive().getIntroduce(), "text/html", "utf-8",
                null);

        // Copying into a fresh list turns a null circle list into an empty one, so the size check
        // below covers both cases.
        final ArrayList<RecordInfoResult.CircleListBean> circleList = new ArrayList<RecordInfoResult.CircleListBean>();
        if (liveInfo.getCircleList() != null)
        {
            circleList.addAll(liveInfo.getCircleList());
        }
        if (circleList != null && circleList.size() > 0)
        {
            // Circles are shown only when the list is non-empty and neither hideCircle nor hideAll
            // was passed.
            if(!mIsHideCircle && !mIsHideAll) {
                mBelongCircleLl.setVisibility(View.VISIBLE);
                BelongCircleAdapter<RecordInfoResult.CircleListBean> mCircleAdapter = new BelongCircleAdapter<RecordInfoResult.CircleListBean>(
                        this, circleList);
                mBelongCirclesLv.setAdapter(mCircleAdapter);
                mBelongCirclesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        int circleId = circleList.get(i).getId();

                        // When the trail holds fewer than 2 entries, it is rebuilt as [live,
                        // circle]. For live "88" and circle 5 that is
                        // [{"88":"liveId"},{"5":"circleId"}]. A trail with 2 or more entries is
                        // left as it is.
                        JSONArray jsonArray = MyApplication.getInstance().getActivityJA();
                        if (jsonArray.size() < 2) {
                            jsonArray.clear();
                            JSONObject json1 = new JSONObject();
                            json1.put(mCurLiveId, "liveId");
                            jsonArray.add(json1);
                            JSONObject json2 = new JSONObject();
                            json2.put(String.valueOf(circleId), "circleId");
                            jsonArray.add(json2);
                        }

                        Intent intent = new Intent(PayLiveLectureActivity.this, LearningCircleDetailActivity.class).putExtra("circleId", circleId);
                        PayLiveLectureActivity.this.startActivity(intent);
                    }
                });
            }else {
                mBelongCircleLl.setVisibility(View.GONE);
            }
        }
        else
        {
            mBelongCircleLl.setVisibility(View.GONE);
        }
        // The favorite icon starts from the server's flag, and the add and delete callbacks keep
        // it in step later.
        mFavoriteFlag = liveInfo.isFavoriteflag();
        if (mFavoriteFlag)
        {
            mFavoriteIv.setImageResource(R.drawable.self_favorite);
        }
        else
        {
            mFavoriteIv.setImageResource(R.drawable.self_no_favorite);
        }

        mPrice = liveInfo.getExample().getPrice();
        mPromotionPrice = liveInfo.getExample().getPromotionPrice();

        // A promotion price above 0 replaces the regular price in the buy label. For example,
        // price 99.0 with promotion 49.5 shows 49.5, while a promotion of 0.0 shows 99.0. Both go
        // through StringUtils.getKeepTwoDecimals.
        if(mPromotionPrice > 0.0) {
            mTvBuyMoney.setText(String.format(getResources().getString(R.string.buy_money), StringUtils.getKeepTwoDecimals(mPromotionPrice)));
        } else {
            mTvBuyMoney.setText(String.format(getResources().getString(R.string.buy_money), StringUtils.getKeepTwoDecimals(mPrice)));
        }
    }

    /*
     * 加载主题
     */
    private void loadThemes()
    {
        // Fetches the topics that belong to this lecture.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", mLectureId);
        StringJsonArrayRequest<Topic> requestSource = new StringJsonArrayRequest<Topic>(MyApplication.getInstance()
                .getConfig().LECTURE_OF_THEME, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError volleyError)
            {

                ToastUtil.showErrorNet(PayLiveLectureActivity.this);
            }
        }, new StringJsonArrayRequest.Listener<Topic>()
        {

            @Override
            public void onResponse(ArrayResult<Topic> result)
            {
                boolean success = Result.defaultParser(PayLiveLectureActivity.this, result, true);
                // The topic section is shown only on success with a non-empty list and no hideAll;
                // otherwise it keeps its layout visibility.
                if (success)
                {
                    if (result.getData() != null && result.getData().size() > 0){
                        if(!mIsHideAll) {
                            mBelongTopicLl.setVisibility(View.VISIBLE);
                            final ArrayList<Topic> topics = new ArrayList<Topic>();
                            topics.addAll(result.getData());
                            BelongTopicAdapter<Topic> topicAdapter = new BelongTopicAdapter<Topic>(PayLiveLectureActivity.this,
                                    topics);
                            mBelongTopicsLv.setAdapter(topicAdapter);
                            mBelongTopicsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Tapping a topic does not open it directly: checkTrade first
                                    // asks whether it was bought, then chooses the target screen.
                                    checkTrade(topics.get(i));
                                }
                            });
                        }
                    }
                }
            }
        }, Topic.class, params);

        addDefaultRequest(requestSource);
    }

    /**
     * 检查是否购买相关话题
     */
    private void checkTrade(final Topic topic) {
        // A second tap while a check is in flight only shows a toast and sends no request.
        if (mIsChecking) {
            ToastUtil.showToast(mContext, getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", LoginHelper.getAccessToken());
        requestParams.put("itemId", String.valueOf(topic.getId()));
        // Sends the topic id with itemType 2 to the trade check endpoint.
        requestParams.put("itemType", String.valueOf(2));
        StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<>(MyApplication.getInstance()
                .getConfig().CHECK_IS_TRADE, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
                mIsChecking = false;
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {

            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                boolean status = Result.defaultParser(mContext, result, true);
                if (status) {

                    JSONArray jsonArray = MyApplication.getInstance().getActivityJA();
                    // If the trail already holds this topic at index i, every entry after it is
                    // removed, the JSON of the entry right after it is sent as "circleStr" in the
                    // finish-topic broadcast, and this screen closes instead of opening the topic.
                    if (jsonArray.size() >= 2) {
                        // The lookup key has the same shape as the trail entries, id to "topicId",
                        // so equals matches an entry with the same id and label.
                        JSONObject json2 = new JSONObject();
                        json2.put(String.valueOf(topic.getId()), "topicId");
                        for (int i = 0; i < jsonArray.size(); i++) {
                            if (json2.equals(jsonArray.get(i))) {
                                String circleString = "";
                                // Walks backwards from the end so each removal leaves lower
                                // indexes unchanged. For
                                // [{live},{circle},{"7":"topicId"},{"9":"circleId"}] and topic 7,
                                // i is 2: j=3 equals i+1, so circleString is the "9" circle's
                                // JSON, and that entry is removed.
                                for (int j = jsonArray.size() - 1; j > i; j--) {
                                    if (j == i + 1) {
                                        circleString = ((JSONObject) jsonArray.get(j)).toString();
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
                        // A topic not yet in the trail is appended, and the normal navigation
                        // below follows.
                        jsonArray.add(json2);
                    } else {
                        // With fewer than 2 entries the trail restarts as [live, topic], the same
                        // way the circle tap restarts it as [live, circle].
                        jsonArray.clear();
                        JSONObject json1 = new JSONObject();
                        json1.put(mCurLiveId, "liveId");
                        jsonArray.add(json1);
                        JSONObject json2 = new JSONObject();
                        json2.put(String.valueOf(topic.getId()), "topicId");
                        jsonArray.add(json2);
                    }

                    Intent intent;
                    // A true result (bought) opens the pay theme screen with circles hidden. A
                    // false result opens the topic detail, plain for themeType 0 and the default
                    // detail screen for any other type.
                    if (result.getData()) {

                        intent = new Intent(mContext, PayThemeActivity.class);
                        intent.putExtra("themeType", topic.getThemeType());
                        intent.putExtra("hideCircle", true);

                    } else {
                        if (topic.getThemeType() == 0) { // 普通话题

                            intent = new Intent(mContext, TopicDetailActivity.class);

                        } else { // 官方话题
                            intent = new Intent(mContext, DefaultTopicDetailActivity.class);
                        }
                    }

                    // Every target screen receives the same circle, topic, exit and search extras;
                    // the topic id is sent as a string.
                    intent.putExtra("circleId", topic.getCircleId());
                    intent.putExtra("topicId", String.valueOf(topic.getId()));
                    intent.putExtra("exitFlag", topic.getExitFlag());
                    intent.putExtra("searchFlag", topic.getSearchFlag());
                    startActivity(intent);
                }
                // Reset on every response path except the early return above, where the page is
                // closing.
                mIsChecking = false;
            }
        }, Boolean.class, requestParams);

        addDefaultRequest(requestaa);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.lv_img_btn_left: // 返回
            {
                finish();
                break;
            }

            case R.id.ll_pay_favorite: // 收藏
            {
                // The current flag picks the request, and the flag flips only when that request
                // succeeds, so a failed call leaves the icon unchanged.
                if (mFavoriteFlag)
                { // 取消收藏
                    deleteFavorite();
                }
                else
                { // 添加收藏
                    addFavorite();
                }
                break;
            }

            case R.id.ll_pay_share: // 分享
            {

                // Sharing needs both a title and a description, from the extras or from
                // getLectureInfo.
                if (TextUtils.isEmpty(mLectureTitle) || TextUtils.isEmpty(mLectureDesc))
                {
                    ToastUtil.showToast(this, R.string.msg_information_incomplete);
                    return;
                }
                // search=0, public=0 shows a private-lecture toast; search=1, public=0 asks first
                // through the dialog; search=1, public=1 shares at once. Any other pair, such as
                // search=0 with public=1, does nothing.
                if(mSearchFlag == 0 && mPublicFlag == 0) {
                    ToastUtil.showToast(this, getString(R.string.private_lectrue));
                } else if(mSearchFlag == 1 && mPublicFlag == 0) {
                    mSharePointDialog.showDialog();
                } else if(mSearchFlag == 1 && mPublicFlag == 1) {
                    showWxShareWindow(v);
                }
                break;
            }

            // The gift order sends state 2 and omits the hide flags; the buy order below sends
            // state 1 and forwards hideCircle and hideAll.
            case R.id.ll_pay_present: {
                startActivity(new Intent(this, OtherOrderActivity.class)
                        .putExtra("logo", mLectureCoverUrl)
                        .putExtra("name", mLectureTitle)
                        .putExtra("lectureDesc", mLectureDesc)
                        .putExtra("lectureId", mLectureId)
                        .putExtra("liveId", mCurLiveId)
                        .putExtra("circleId", mCircleId)
                        .putExtra("startTime", mLectureStartTime)
                        .putExtra("goodsId", mGoodsId)
                        .putExtra("state", 2)
                        .putExtra("lectureState", mLectureState)
                        .putExtra("price", mPrice)
                        .putExtra("promotionPrice", mPromotionPrice)
                        .putExtra("type",1));
                break;
            }
            case R.id.tv_buy_money: {
                startActivity(new Intent(this, OtherOrderActivity.class)
                        .putExtra("logo", mLectureCoverUrl)
                        .putExtra("name", mLectureTitle)
                        .putExtra("lectureDesc", mLectureDesc)
                        .putExtra("lectureId", mLectureId)
                        .putExtra("liveId", mCurLiveId)
                        .putExtra("circleId", mCircleId)
                        .putExtra("startTime", mLectureStartTime)
                        .putExtra("goodsId", mGoodsId)
                        .putExtra("state", 1)
                        .putExtra("lectureState", mLectureState)
                        .putExtra("price", mPrice)
                        .putExtra("promotionPrice", mPromotionPrice)
                        .putExtra("hideCircle", mIsHideCircle)
                        .putExtra("hideAll", mIsHideAll)
                        .putExtra("type",1));
                break;
            }


        }
    }


    /*
     * 添加收藏
     */
    private void addFavorite()
    {
        // Adds this live to favorites by sending its id as liveId.
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("liveId", mCurLiveId);
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(mConfig.ADD_FAVORITE,
                new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        ToastUtil.showToast(mContext, R.string.favorite_fail);
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>()
        {
            @Override
            public void onResponse(ObjectResult<Boolean> result)
            {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success)
                {
                    ToastUtil.showToast(mContext, R.string.success_favorite);
                    mFavoriteFlag = true;
                    mFavoriteIv.setImageResource(R.drawable.self_favorite);
                }
            }
        }, Boolean.class, requestParams);
        addDefaultRequest(request);
    }

    /*
     * 取消收藏
     */
    private void deleteFavorite()
    {

        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", mAccessToken);
        // Deletion sends the single live id under the plural key liveIds.
        requestParams.put("liveIds", mCurLiveId);

        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(mConfig.DELETE_FAVORITE,
                new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        ToastUtil.showToast(mContext, R.string.cancel_favorite_fail);
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>()
        {

            @Override
            public void onResponse(ObjectResult<Boolean> result)
            {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success)
                {
                    ToastUtil.showToast(mContext, R.string.cancel_favorite);
                    mFavoriteFlag = false;
                    mFavoriteIv.setImageResource(R.drawable.self_no_favorite);
                }
            }
        }, Boolean.class, requestParams);
        addDefaultRequest(request);
    }

    private void showWxShareWindow(View view){
        // A new window is created on each share, filled with the current title, description and
        // lecture id, and shown at the bottom center of the anchor's window.
        mWxShareWindow = new WxShareWindow(mContext, this);
        mWxShareWindow.setShareData(mLectureTitle, mLectureDesc, mLectureId);
        mWxShareWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }



    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes this live's "liveId" entry from the shared trail before the receiver registered
        // in onCreate is released.
        MyApplication.getInstance().removeOneAcitityJA(mCurLiveId,"liveId");
        unregisterReceiver(mFinishReceiver);
    }

}
