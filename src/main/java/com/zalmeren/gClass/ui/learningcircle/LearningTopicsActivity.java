/*
 * Shows the topics of one learning circle in a two-column grid and opens a tapped topic after a
 * server check. onCreate reads the launch extras, builds the grid and dialog, requests the topic
 * list, and registers a finish receiver. A tap either runs checkTrade or shows the expiry dialog.
 * checkTrade allows one request at a time. It records circle and topic entries in an
 * application-wide JSON array of opened pages. If the topic is already there, it trims the array
 * and broadcasts a finish that closes the page of the matching circle. Otherwise it opens a
 * payment or detail page.
 */
package com.zalmeren.gClass.ui.learningcircle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.TopicAdapter;
import com.zalmeren.gClass.bean.Topic;
import com.zalmeren.gClass.dialog.VipExpireDialog;
import com.zalmeren.gClass.helper.FinishActivityHelper;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.pay.PayThemeActivity;
import com.zalmeren.gClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.gClass.ui.topic.TopicDetailActivity;
import com.zalmeren.gClass.util.DisplayUtil;
import com.zalmeren.gClass.util.SystemUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LearningTopicsActivity extends BaseActivity implements View.OnClickListener {


    private List<Topic> mTopicList;
    private TopicAdapter<Topic> mTopicAdapter;
    private TextView mTitleTv;
    private GridView mTopicGridView;
    /**
     * True while a trade-check request is in flight; checkTrade refuses further taps until the
     * error or response listener clears it.
     */
    private boolean mIsChecking = false;
    /**
     * Circle whose topics are listed; it is also written into the shared page array and compared
     * against finish broadcasts, and is 0 when the extra is missing.
     */
    private int mCircleId;
    private boolean mIsHideCircle;
    private boolean mIsShowFee;
    /**
     * Handed to the adapter with mIsShowFee; -1 when the launching intent gives none.
     */
    private int mExitFlag;
    private VipExpireDialog mVipExpireDialog;
    /**
     * When true, taps skip the member-trade test and go straight to checkTrade; it is true when
     * the extra is absent.
     */
    private boolean isInvalid;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_topics);

        // All extras are read before initView because the adapter setup there uses mIsShowFee and
        // mExitFlag.
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mExitFlag = getIntent().getIntExtra("exitFlag", -1);
        mIsHideCircle = getIntent().getBooleanExtra("hideCircle", false);
        mIsShowFee = getIntent().getBooleanExtra("isShowFee", false);
        isInvalid = getIntent().getBooleanExtra("isInvalid", true);
        initView();
        loadCircleTopics(mCircleId);

        // Lets another page close this one by broadcast; onDestroy undoes it.
        registerReceiver(mFinishReceiver, FinishActivityHelper.getFinishFilter());
    }

    private void initView() {


        // Two columns share the screen width less 30 dp, and the height keeps 16:9 with integer
        // division; with 1080 px and 30 dp at 90 px, the image is (1080-90)/2 = 495 wide and
        // 495*9/16 = 278 high.
        int screenWidth = SystemUtil.getScreenWidth(this);
        int px = DisplayUtil.dip2px(this, 30);
        int imageWidth = (screenWidth - px) / 2;
        int imageHeight = (imageWidth * 9) / 16;
        mTitleTv =  findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.title_topic);

        mTopicGridView =  findViewById(R.id.gridview_topic);
        mTopicList = new ArrayList<>();
        mTopicAdapter = new TopicAdapter<>(mContext, mTopicList, imageWidth, imageHeight);
        mTopicAdapter.setShowFee(mIsShowFee,mExitFlag);
        mTopicGridView.setAdapter(mTopicAdapter);
        mTopicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Topic topic = mTopicList.get(position);
                // A topic is checked when its member trade is -1 or isInvalid is set; any other
                // member-trade value shows the expiry dialog instead.
                if (topic.getMemberTrade() == -1||isInvalid) {
                    checkTrade(topic);
                } else {
                    mVipExpireDialog.showDialog();
                }
            }
        });
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        // Created after the grid listener is attached but still inside initView, so it exists
        // before any tap can call showDialog.
        mVipExpireDialog = new VipExpireDialog(this);
        mVipExpireDialog.setListener(new VipExpireDialog.OnClickListener() {

            @Override
            public void onRenewClick() {
                // Both dialog buttons broadcast an action for other pages and then close this one.
                Intent intent = new Intent("action.topic.lecture.renew");
                sendBroadcast(intent);
                finish();
            }

            @Override
            public void onExitClick() {
                Intent intent = new Intent("action.topic.lecture.exit.circle");
                sendBroadcast(intent);
                finish();
            }

        });
    }

    /**
     * Requests the whole topic list for the circle with index 1 and rows -1; a successful response
     * replaces the grid contents.
     */
    private void loadCircleTopics(int circleId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(circleId));
        params.put("index", String.valueOf(1));
        params.put("rows", String.valueOf(-1));

        StringJsonArrayRequest<Topic> requestSource = new StringJsonArrayRequest<>(
                MyApplication.getInstance().getConfig().THEME_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                    }
                },
                new StringJsonArrayRequest.Listener<Topic>() {
                    @Override
                    public void onResponse(ArrayResult<Topic> result) {
                        boolean success = Result.defaultParser(LearningTopicsActivity.this, result, true);
                        // Only a response the parser accepts touches the list; otherwise the grid
                        // keeps what it showed.
                        if (success) {
                            List<Topic> datas = result.getData();
                            // Clears and refills the same list object that was handed to the
                            // adapter, then notifies it so the grid redraws.
                            mTopicList.clear();
                            mTopicList.addAll(datas);
                            mTopicAdapter.notifyDataSetChanged();
                        }
                    }
                },
                Topic.class,
                params);
        addDefaultRequest(requestSource);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sends a trade check for the tapped topic with itemType 2. It then either closes back to a
     * page where the topic was already opened, or opens the payment or detail page based on the
     * answer and theme type.
     */
    private void checkTrade(final Topic topic) {
        if (mIsChecking) {
            ToastUtil.showToast(mContext, getString(R.string.jump_checking));
        } else {
            // Set before the request is queued so a second tap during the round trip only shows a
            // toast.
            mIsChecking = true;
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("access_token", LoginHelper.getAccessToken());
            requestParams.put("itemId", String.valueOf(topic.getId()));
            requestParams.put("itemType", String.valueOf(2));
            StringJsonObjectRequest<Boolean> checkRequest =
                    new StringJsonObjectRequest<>(
                            MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    ToastUtil.showErrorNet(mContext);
                                    // Cleared on failure so the user can tap again.
                                    mIsChecking = false;
                                }
                            },
                            new StringJsonObjectRequest.Listener<Boolean>() {
                                @Override
                                public void onResponse(ObjectResult<Boolean> result) {
                                    boolean success = Result.defaultParser(mContext, result, true);
                                    if (success) {
                                        // Stack of opened circle/topic pages, used to avoid reopening a page already on the stack
                                        JSONArray jsonArray = MyApplication.getInstance().getActivityJA();
                                        JSONObject circleObject = new JSONObject();
                                        // Each entry maps the id string to a fixed label, so two
                                        // entries are equal only when both id and label match;
                                        // circle and topic entries differ by label.
                                        circleObject.put(String.valueOf(mCircleId), "circleId");
                                        // With zero or one entries the array is emptied first, so
                                        // it restarts as just this circle.
                                        if (jsonArray.size() < 2) {
                                            jsonArray.clear();
                                        }
                                        jsonArray.add(circleObject);
                                        JSONObject topicObject = new JSONObject();
                                        topicObject.put(String.valueOf(topic.getId()), "topicId");
                                        String circleString = "";
                                        // Example: stack [T, X, Y] plus the new circle C gives [T,
                                        // X, Y, C], with T the tapped topic at index 0. The inner
                                        // loop removes C, Y, then X, records X as circleString,
                                        // and leaves [T].
                                        for (int i = 0; i < jsonArray.size(); i++) {
                                            // A match at index i removes everything above index
                                            // i.
                                            if (topicObject.equals(jsonArray.get(i))) {
                                                // Removing from the top down keeps the lower indices
                                                // valid while the array shrinks.
                                                for (int j = jsonArray.size() - 1; j > i; j--) {
                                                    // circleString is taken only when more than one
                                                    // entry follows index i, from the entry at i + 1,
                                                    // on the first removal.
                                                    if (jsonArray.size() - 1 - i > 1) {
                                                        if (TextUtils.isEmpty(circleString)) {
                                                            circleString = ((JSONObject) jsonArray.get(i + 1)).toString();
                                                        }
                                                    }
                                                    jsonArray.remove(j);
                                                }
                                                // With [T, C] only one entry follows T, so
                                                // circleString stays empty and cannot equal the JSON
                                                // text any receiver builds.
                                                Intent intent = new Intent("action.finish.topic.activity");
                                                intent.putExtra("circleStr", circleString);
                                                sendBroadcast(intent);
                                                // The page closes here and returns before
                                                // mIsChecking is reset.
                                                finish();
                                                return;
                                            }
                                        }
                                        // With no match the topic goes on top of the circle entry,
                                        // so [C] becomes [C, T].
                                        jsonArray.add(topicObject);
                                        Intent intent;
                                        // A true answer leads to PayThemeActivity; otherwise theme
                                        // type 0 opens TopicDetailActivity and any other type
                                        // DefaultTopicDetailActivity. All three get the same topic
                                        // extras below.
                                        if (result.getData()) {
                                            intent = new Intent(mContext, PayThemeActivity.class);
                                            intent.putExtra("hideCircle", mIsHideCircle);
                                            intent.putExtra("themeType", topic.getThemeType());
                                        } else if (topic.getThemeType() == 0) {
                                            intent = new Intent(mContext, TopicDetailActivity.class);
                                        } else {
                                            intent = new Intent(mContext, DefaultTopicDetailActivity.class);
                                        }
                                        intent.putExtra("circleId", topic.getCircleId());
                                        intent.putExtra("topicId", String.valueOf(topic.getId()));
                                        intent.putExtra("exitFlag", topic.getExitFlag());
                                        intent.putExtra("searchFlag", topic.getSearchFlag());
                                        startActivity(intent);
                                    }
                                    // Reached whether or not the parser accepted the response, so
                                    // a rejected answer also re-enables taps.
                                    mIsChecking = false;
                                }
                            }, Boolean.class, requestParams);
            addDefaultRequest(checkRequest);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered, so the two must stay matched.
        unregisterReceiver(mFinishReceiver);
    }

    /**
     * Closes this page when a finish broadcast carries the same circle JSON text this page builds
     * from mCircleId; pages for other circles stay open.
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.finish.topic.activity")) {
                String circleStr = intent.getStringExtra("circleStr");
                JSONObject object = new JSONObject();
                // Built the same way as the circle entry in checkTrade so the two toString results
                // can be compared as text.
                object.put(String.valueOf(mCircleId), "circleId");
                if (object.toString().equals(circleStr)) {
                    finish();
                }
            }
        }
    };
}
