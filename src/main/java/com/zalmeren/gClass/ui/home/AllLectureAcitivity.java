/*
 * Shows a paged list of lectures, limited to one circle when a positive circleId is passed, under
 * a bar of three drop-down filters: category, sort order and screen. Each filter choice is kept in
 * a field, and SortChairs sends those fields as request parameters. A filter change, a
 * pull-to-refresh or a qualifying onResume resets the page counter to 1 and clears or replaces the
 * list, while load-more appends the next page. Tapping a lecture runs checkTrade, which allows one
 * check at a time and in hideCircle mode updates a shared application-wide JSON array. It then
 * opens a pay, self-learning or live-room screen based on the boolean reply and the lecture state.
 * A broadcast receiver closes this screen when a broadcast carries this circle's entry.
 */
package com.zalmeren.gClass.ui.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.ClasPopLeftAdapter;
import com.zalmeren.gClass.adapter.ClasPopRightAdapter;
import com.zalmeren.gClass.adapter.MyListViewAdapter;
import com.zalmeren.gClass.bean.NewChairs;
import com.zalmeren.gClass.bean.Sort;
import com.zalmeren.gClass.bean.SortChildren;
import com.zalmeren.gClass.dialog.VipExpireDialog;
import com.zalmeren.gClass.helper.FinishActivityHelper;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.gClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.gClass.util.DateFormatUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.MyPopupWindow;
import com.zalmeren.gClass.view.xListView.XListView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the title bar and filter bar, and as the pull-to-refresh and
 * load-more listener of the lecture list.
 */
public class AllLectureAcitivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private XListView mShowLecturesLv;
    private LinearLayout mClassifyLl;
    private LinearLayout mSortLl;
    private LinearLayout mScreenLl;
    private MyPopupWindow mScreenPopWindow;
    private MyPopupWindow mSortPopWindow;
    private ListView mSortPopListView;
    private ImageView mScreenIv;
    private LinearLayout mActionRightFind;
    private MyListViewAdapter<NewChairs.LectureListEntity> mChairsAdapter;
    private LinearLayout mBackLeftLl;
    private TextView mActionbarTitleTv;
    private ListView mScreenPopListView;
    private List<Sort> mSortTwoList;
    private TextView mClassifyTv;

    /**
     * When true, the next successful non-empty page replaces the list instead of extending it.
     * Refresh and onResume set it, and SortChairs clears it once it has been used.
     */
    private boolean ismDownUpdate = false;
    private Handler mloadHandler;
    private SimpleDateFormat sdf;
    private List<Sort> mSortList;
    private List<Map<String, String>> mSortData;
    private List<Map<String, String>> mScreenData;
    private MySortSimpleAdapter mSortAdapter;
    private MyScreenSimpleAdapter myScreenSimpleAdapter;

    private TextView mScreenTv;
    private TextView mSortTv;

    private MyPopupWindow mClassifyPopWindow;
    private ListView mClasAll;
    private ListView mClasNext;
    private ImageView mClassifyIv;
    private ClasPopLeftAdapter mClasPopLeftAdapter;
    private ClasPopRightAdapter mClasPopRightAdapter;
    private VipExpireDialog mVipExpireDialog;
    private ImageView mSortIv;
    private List<NewChairs.LectureListEntity> mNewsChairsList;
    /**
     * One-based page index sent as "index". It advances only after a non-empty page arrives and
     * returns to 1 on every filter change, refresh or reloading resume.
     */
    private int mStartPageNo = 1;
    /**
     * Zero or less means no circle. A positive value is sent as circleId, switches the title and
     * the adapter tag, and adds typeId and type 3 to the trade check.
     */
    private Integer mCircleId = 0;
    /**
     * Comes from the launch intent. The values 0, 1 and 2 select the initial screen filter, and
     * only 0 lets SortChairs set isNeedFlush from lecture states.
     */
    private Integer mFilterType = 0;
    /**
     * When true, checkTrade records circle and live entries in the shared application JSON array
     * before navigating.
     */
    private boolean mIsHideCircle;
    /**
     * Defaults to true when the extra is absent. While true, every tapped lecture goes to
     * checkTrade whatever its memberTrade value.
     */
    private boolean isInvalid;
    /**
     * -1 means no sort choice yet and is sent as order 0. Otherwise it holds the tapped sort row,
     * which MySortSimpleAdapter also highlights.
     */
    private int mOrder = -1;
    private int mLive = -1;
    /**
     * Category id sent as classifyId. 0 stands for all categories.
     */
    private int mClassifyId = 0;
    /**
     * Makes the first onResume after creation load page 1.
     */
    private boolean isFirstLoad = true;
    /**
     * Once true, every later onResume reloads page 1. It is set for filterType 1, or when a
     * filterType 0 page contains a lecture with state 2 or 3, and nothing in this class resets it.
     */
    private boolean isNeedFlush;
    /**
     * Set while a trade check request is pending, so a second tap only shows a toast instead of
     * starting another request.
     */
    private boolean mIsChecking = false;
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.finish.topic.activity")) {
                String jsonString = intent.getStringExtra("circleStr");
                // Builds the same one-entry object checkTrade pushes, keyed by this circle id's
                // text with the value "circleId". The screen finishes only if its JSON text equals
                // the broadcast's circleStr exactly.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(String.valueOf(mCircleId), "circleId");
                if (jsonObject.toString().equals(jsonString)) {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before initView, because initView uses mCircleId to pick the title
        // and the adapter tag.
        setContentView(R.layout.acitvity_all_lecture);
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mFilterType = getIntent().getIntExtra("filterType", 0);
        mIsHideCircle = getIntent().getBooleanExtra("hideCircle", false);
        isInvalid = getIntent().getBooleanExtra("isInvalid", true);
        initView();
        setFlashTime();
        // Must run before the sort and screen popups are built, since their adapters and initial
        // labels read mSortData and mScreenData.
        initMenuData();
        initClasPopMenu();
        initSortPopMenu();
        // Maps the launch filterType to the initial screen row. Type 1 also turns on reloading at
        // every resume.
        if (mFilterType == 0) {
            initScreenPopMenu(0);
        } else if (mFilterType == 1) {
            isNeedFlush = true;
            initScreenPopMenu(1);
        } else if (mFilterType == 2) {
            initScreenPopMenu(2);
        }
        setListener();
        // Registered for the activity's lifetime and unregistered in onDestroy.
        registerReceiver(mFinishReceiver, FinishActivityHelper.getFinishFilter());
    }

    /**
     * Requests type 1 sort entries under parent id 0, parsed as SortChildren. A network error
     * shows the data-error toast.
     */
    private void getAllSorts() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("id", "0");
        params.put("access_token", mAccessToken);
        StringJsonArrayRequest<SortChildren> request = new StringJsonArrayRequest<>(mConfig.LECTURE_SORT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorData(AllLectureAcitivity.this);
                    }
                }, new StringJsonArrayRequest.Listener<SortChildren>() {

            @Override
            public void onResponse(ArrayResult<SortChildren> result) {
                boolean success = Result.defaultParser(AllLectureAcitivity.this,
                        result, true);
                if (success && result.getData() != null) {
                }
            }
        }, SortChildren.class, params);
        addDefaultRequest(request);
    }

    /**
     * Puts the last refresh time saved by onLoad into the list header. If nothing is stored yet,
     * the list keeps its own default.
     */
    private void setFlashTime() {
        String mUpdateTime = SPUtils.get("all_lecture_update_time", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mShowLecturesLv.setRefreshTime(mUpdateTime);
        }
    }

    private void initView() {
        mBackLeftLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mBackLeftLl.setOnClickListener(this);
        mActionbarTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        // A missing or non-positive circle id gets the all-lectures title, and a positive one gets
        // the circle-lectures title.
        if (mCircleId == null || mCircleId <= 0) {
            mActionbarTitleTv.setText(R.string.all_lecture_title);
        } else {
            mActionbarTitleTv.setText(R.string.circle_lectures);
        }
        mActionRightFind = (LinearLayout) findViewById(R.id.ll_actionbar_find_circle);
        mActionRightFind.setVisibility(View.VISIBLE);
        mActionRightFind.setOnClickListener(this);


        mClassifyTv = (TextView) findViewById(R.id.tv_lecture_classify);
        mClassifyIv = (ImageView) findViewById(R.id.iv_classify_up_down);
        mClassifyLl = (LinearLayout) findViewById(R.id.ll_all_lecture_classify);
        mClassifyLl.setOnClickListener(this);
        // The index passed here (1, 2 or 3) tells the touch handler which label to turn green when
        // the item is released.
        changeBackgroup(mClassifyLl, 1, mClassifyIv);


        mSortTv = (TextView) findViewById(R.id.tv_sort);
        mSortIv = (ImageView) findViewById(R.id.iv_sort_up_down);
        mSortLl = (LinearLayout) findViewById(R.id.ll_lecture_sort);
        mSortLl.setOnClickListener(this);
        changeBackgroup(mSortLl, 2, mSortIv);

        mScreenTv = (TextView) findViewById(R.id.tv_screen);
        mScreenIv = (ImageView) findViewById(R.id.iv_scree_up_down);
        mScreenLl = (LinearLayout) findViewById(R.id.ll_lecture_screen);
        mScreenLl.setOnClickListener(this);
        changeBackgroup(mScreenLl, 3, mScreenIv);

        mNewsChairsList = new ArrayList<>();
        mChairsAdapter = new MyListViewAdapter<>(this, mNewsChairsList);
        mShowLecturesLv = (XListView) findViewById(R.id.lv_show_lecture);
        mShowLecturesLv.setPullLoadEnable(true);
        // Inside a circle, the lecture adapter is given the joined-the-circle tag setting.
        if (mCircleId > 0) {
            mChairsAdapter.setHideTag(false, MyListViewAdapter.FLAG_USER_JOINED_THE_CIRCLE, true);
        }
        mShowLecturesLv.setAdapter(mChairsAdapter);
        mShowLecturesLv.setXListViewListener(this);

        mloadHandler = new Handler();
        // Formats the refresh times that onLoad stores and shows in the list header.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // These lists are handed by reference to the classification adapters in initClasPopMenu,
        // so later code must fill and clear them in place and never replace them.
        mSortList = new ArrayList<>();
        mSortTwoList = new ArrayList<>();

        // Shown when a tapped lecture has memberTrade other than -1 and isInvalid is false. Each
        // button sends its own broadcast and closes this screen.
        mVipExpireDialog = new VipExpireDialog(this);
        mVipExpireDialog.setListener(new VipExpireDialog.OnClickListener() {
            @Override
            public void onRenewClick() {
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
     * Builds the page query from the current filters and always asks for 12 rows. Example: page 1
     * after choosing sort row 2 inside circle 5 with the screen at row 0 sends index=1, rows=12,
     * order=2, classifyId=0, live=0, circleId=5.
     */
    private void SortChairs() {
        HashMap<String, String> params = new HashMap<>();
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(12));
        if (mOrder == -1) {
            params.put("order", "0");
        } else {
            params.put("order", String.valueOf(mOrder));
        }
        params.put("classifyId", String.valueOf(mClassifyId));
        if (mLive == -1) {
            params.put("live", "0");
        } else {
            params.put("live", String.valueOf(mLive));
        }
        if (mCircleId != null && mCircleId > 0) {
            params.put("circleId", String.valueOf(mCircleId));
        } else {
            params.put("circleId", "0");
        }
        params.put("access_token", mAccessToken);
        StringJsonObjectRequest<NewChairs> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().LECTURE_LIST_EX,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorData(AllLectureAcitivity.this);
                    }
                }, new StringJsonObjectRequest.Listener<NewChairs>() {

            @Override
            public void onResponse(ObjectResult<NewChairs> result) {
                boolean success = Result.defaultParser(AllLectureAcitivity.this,
                        result, true);
                NewChairs data = result.getData();
                if (success && data != null && data.getLectureList() != null && data.getLectureList().size() > 0) {
                    // The clear happens only when new rows arrive. A refresh that returns an empty
                    // or failed page therefore leaves the old rows and the flag in place, and the
                    // next non-empty page replaces them.
                    if (ismDownUpdate) {
                        mNewsChairsList.clear();
                        ismDownUpdate = false;
                    }
                    mNewsChairsList.addAll(data.getLectureList());
                    mShowLecturesLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    // The page advances only on a non-empty page, so after a "no more data"
                    // response, load-more requests the same index again.
                    mStartPageNo += 1;
                    // In the all-lectures screen mode, a single lecture with state 2 or 3 is
                    // enough to make later resumes reload page 1.
                    if (mFilterType == 0) {
                        for (int i = 0; i < data.getLectureList().size(); i++) {
                            if (data.getLectureList().get(i).getState() == 2 || data.getLectureList().get(i).getState() == 3) {
                                isNeedFlush = true;
                            }
                        }
                    }
                } else {
                    // Reached on parse failure, a null body or an empty lecture list alike, so an
                    // empty page is treated as the end of the data.
                    mShowLecturesLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                }
                mChairsAdapter.notifyDataSetChanged();
            }
        }, NewChairs.class, params);
        addDefaultRequest(request);
    }

    private void setListener() {
        mShowLecturesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is not a lecture row, so list position n maps to mNewsChairsList
                // index n - 1. For example, position 3 opens item 2.
                if (position != 0) {
                    NewChairs.LectureListEntity curLecture = mNewsChairsList.get(position - 1);
                    // Lectures with memberTrade -1 always go to the trade check, and so does every
                    // lecture while isInvalid is true. The others show the membership-expired
                    // dialog instead.
                    if (curLecture.getMemberTrade() == -1 || isInvalid) {
                        checkTrade(1, String.valueOf(curLecture.getId()), curLecture, 0, 0);
                    } else {
                        mVipExpireDialog.showDialog();
                    }
                }
            }
        });
    }

    /**
     * Loads the top-level type 2 categories under id 0 into mSortList and opens the category popup
     * only after a successful parse. On any failure the popup stays closed.
     */
    private void getSortData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("id", "0");
        params.put("access_token", mAccessToken);
        StringJsonArrayRequest<Sort> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().LECTURE_SORT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonArrayRequest.Listener<Sort>() {

            @Override
            public void onResponse(ArrayResult<Sort> result) {
                if (result == null) {
                    ToastUtil.showErrorData(mContext);
                } else {
                    boolean success = Result.defaultParser(AllLectureAcitivity.this,
                            result, true);
                    if (success && result.getData() != null) {
                        // onClick cleared both category lists just before this request, so
                        // reopening the popup does not duplicate entries.
                        mSortList.addAll(result.getData());
                        showPop();
                    }
                }
            }
        }, Sort.class, params);
        addDefaultRequest(request);
    }

    /**
     * Loads the subcategories of the left-column entry at index i, using that entry's id as the
     * parent. The left adapter is built on mSortList, so a row position is also an index into that
     * list.
     */
    private void getSortDataTwo(int i) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("id", String.valueOf(mSortList.get(i).getId()));
        params.put("access_token", mAccessToken);
        StringJsonArrayRequest<Sort> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().LECTURE_SORT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonArrayRequest.Listener<Sort>() {

            @Override
            public void onResponse(ArrayResult<Sort> result) {
                if (result == null) {
                    ToastUtil.showErrorData(mContext);
                } else {
                    boolean success = Result.defaultParser(AllLectureAcitivity.this,
                            result, true);
                    if (success && result.getData() != null) {
                        // MyItemClickListener clears mSortTwoList before calling here, so the
                        // right column shows only the children of the row just tapped.
                        mSortTwoList.addAll(result.getData());
                        mClasPopRightAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, Sort.class, params);
        addDefaultRequest(request);

    }

    /**
     * Asks the server about the item and opens a screen based on the Boolean it returns: true
     * leads to the matching pay screen, false to the content screen directly. No navigation
     * happens on a network error or a failed parse.
     */
    private void checkTrade(int type, final String itemId, final NewChairs.LectureListEntity curLecture, int themeType, int searchFlag) {
        if (mIsChecking) {
            ToastUtil.showToast(mContext, getString(R.string.jump_checking));
        } else {
            mIsChecking = true;
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("access_token", LoginHelper.getAccessToken());
            requestParams.put("itemId", itemId);
            requestParams.put("itemType", String.valueOf(type));
            // Only lectures inside a circle send the circle as typeId with type 3.
            if (mCircleId > 0) {
                requestParams.put("typeId", String.valueOf(mCircleId));
                requestParams.put("type", "3");
            }
            StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<>(MyApplication.getInstance().
                    getConfig().CHECK_IS_TRADE, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtil.showErrorNet(mContext);
                    mIsChecking = false;
                }
            }, new StringJsonObjectRequest.Listener<Boolean>() {

                @Override
                public void onResponse(ObjectResult<Boolean> result) {
                    boolean success = Result.defaultParser(mContext,
                            result, true);

                    if (success) {

                        // Shared JSON array kept on the application object. In hideCircle mode
                        // this method first adds this circle's entry. It then either trims the
                        // array back to an existing entry for the same live id or appends a new
                        // one.
                        JSONArray jsonArray = MyApplication.getInstance().getActivityJA();
                        if (mIsHideCircle) {
                            JSONObject object0 = new JSONObject();
                            object0.put(String.valueOf(mCircleId), "circleId");
                            // With fewer than two entries, the array is emptied before the circle
                            // entry is added, so [X] becomes [circle]. With two or more entries,
                            // the existing ones are kept.
                            if (jsonArray.size() < 2) {
                                jsonArray.clear();
                            }
                            jsonArray.add(object0);
                            JSONObject object1 = new JSONObject();
                            // Same key-and-value shape as the circle entry, but keyed by the
                            // lecture's live id text with the value "liveId".
                            object1.put(String.valueOf(curLecture.getLiveId()), "liveId");
                            for (int i = 0; i < jsonArray.size(); i++) {
                                // When the entry is found at index i, everything after it is
                                // removed. If at least two entries follow it, the entry at index
                                // i + 1 becomes the broadcast payload. Example: [A,B,C,D] with the
                                // entry at A broadcasts B's string and leaves [A].
                                if (object1.equals(jsonArray.get(i))) {
                                    String circleString = "";
                                    for (int j = jsonArray.size() - 1; j > i; j--) {
                                        if (jsonArray.size() - 1 - i > 1 && TextUtils.isEmpty(circleString)) {
                                            circleString = jsonArray.get(i + 1).toString();
                                        }
                                        jsonArray.remove(j);
                                    }
                                    // Whether or not circleString was set, the broadcast goes out
                                    // and this screen finishes without opening any lecture screen.
                                    Intent intent = new Intent("action.finish.topic.activity");
                                    intent.putExtra("circleStr", circleString);
                                    sendBroadcast(intent);
                                    finish();
                                    return;
                                }
                            }
                            // No matching live entry was found, so the array grows by this live
                            // entry after the circle entry.
                            jsonArray.add(object1);
                        }
                        // State 1 opens self-learning. Any other state goes to a live room, or to
                        // its pay screen.
                        if (curLecture.getState() == 1) {
                            Intent intent;
                            // A true reply routes to the self-learning pay screen with the goods
                            // id, and false opens self-learning directly. Both screens get the
                            // same lecture extras.
                            if (result.getData()) {
                                intent = new Intent(AllLectureAcitivity.this.mContext, PaySelfLearningActivity.class);
                                intent.putExtra("goodsId", curLecture.getGoodsId());
                            } else {
                                intent = new Intent(AllLectureAcitivity.this.mContext, SelfLearningActivity.class);
                            }
                            intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                            intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            intent.putExtra("lectureTitle", curLecture.getName());
                            intent.putExtra("lectureDesc", curLecture.getDescription());
                            intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                            intent.putExtra("circleId", mCircleId);
                            intent.putExtra("hideCircle", mIsHideCircle);
                            AllLectureAcitivity.this.startActivity(intent);
                        } else {
                            // If the lecture's user id text equals the logged-in user's id, the
                            // lecturer's own room opens, whatever the reply.
                            if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {
                                Intent intent = new Intent(AllLectureAcitivity.this.mContext, LecturerLiveRoomActivity.class);
                                intent.putExtra("lectureId", itemId);
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                                AllLectureAcitivity.this.startActivity(intent);
                            } else {
                                Intent intent;
                                if (result.getData()) {
                                    intent = new Intent(AllLectureAcitivity.this.mContext, PayLiveLectureActivity.class);
                                    intent.putExtra("goodsId", curLecture.getGoodsId());
                                    intent.putExtra("hideCircle", mIsHideCircle);
                                } else {
                                    intent = new Intent(AllLectureAcitivity.this.mContext, LiveRoomActivity.class);
                                }
                                intent.putExtra("lectureId", itemId);
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                // The lecture's start time is converted by DateFormatUtil before
                                // it is passed to the live or pay screen.
                                intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStarttime()));
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                                intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                                intent.putExtra("state", curLecture.getState());
                                intent.putExtra("circleId", mCircleId);
                                AllLectureAcitivity.this.startActivity(intent);
                            }
                        }
                    }
                    // Cleared after every parsed response, successful or not, so the next tap can
                    // start a new check.
                    mIsChecking = false;
                }
            }, Boolean.class, requestParams);
            addDefaultRequest(requestaa);
        }
    }

    /**
     * The parameters shadow the fields of the same name, so the handler styles whichever bar item
     * and icon were passed in. On release, the item turns white with the unfold icon, and index i
     * (1, 2 or 3) picks which label turns green. Returning false lets the normal click still fire,
     * and MyOnDismissListener undoes the styling.
     */
    private void changeBackgroup(final LinearLayout mSortLl, final int i, final ImageView mSortIv) {

        mSortLl.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        mSortLl.setBackgroundResource(R.color.white);
                        mSortIv.setBackgroundResource(R.drawable.unfold);
                        if (i == 1) {
                            mClassifyTv.setTextColor(getResources().getColor(R.color.app_default_green));
                        } else if (i == 2) {
                            mSortTv.setTextColor(getResources().getColor(R.color.app_default_green));
                        } else if (i == 3) {
                            mScreenTv.setTextColor(getResources().getColor(R.color.app_default_green));
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Builds one-key "name" maps for the popups. A row's position is sent unchanged to the server,
     * as order 0 to 3 or as live 0 to 2, so the order of these labels must not change.
     */
    private void initMenuData() {
        mSortData = new ArrayList<Map<String, String>>();
        String[] mSortStr = {"智能排序", "最新发布", "热度最高", "最受好评"};
        Map<String, String> mSortMap;
        for (String mSort : mSortStr) {
            mSortMap = new HashMap<String, String>();
            mSortMap.put("name", mSort);
            mSortData.add(mSortMap);
        }

        mScreenData = new ArrayList<Map<String, String>>();
        String[] mScreenStr = {"全部", "直播/预告", "自主学习"};
        Map<String, String> map;
        for (String mScreen : mScreenStr) {
            map = new HashMap<String, String>();
            map.put("name", mScreen);
            mScreenData.add(map);
        }
    }

    /**
     * Builds the two-column category popup, with the left column bound to mSortList and the right
     * one to mSortTwoList. Both item listeners receive the window so they can dismiss it. The
     * popup is shown only by showPop after getSortData succeeds.
     */
    private void initClasPopMenu() {
        View popupwindow = LayoutInflater.from(this).inflate(R.layout.popupwindow_for_clas, null);
        mClasAll = (ListView) popupwindow.findViewById(R.id.lv_cla_area);
        mClasNext = (ListView) popupwindow.findViewById(R.id.lv_cla_area_next);
        mClassifyPopWindow = new MyPopupWindow(popupwindow,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mClassifyPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mClassifyPopWindow.setOutsideTouchable(true);
        mClassifyPopWindow.setFocusable(true);

        mClassifyPopWindow.setOnDismissListener(new MyOnDismissListener());
        mClasAll.setOnItemClickListener(new MyItemClickListener(mClassifyPopWindow));
        mClasNext.setOnItemClickListener(new MySubItemClickListener(mClassifyPopWindow));

        mClasPopRightAdapter = new ClasPopRightAdapter(mSortTwoList, this);
        mClasNext.setAdapter(mClasPopRightAdapter);
        mClasPopLeftAdapter = new ClasPopLeftAdapter<Sort>(mSortList, this);
        mClasAll.setAdapter(mClasPopLeftAdapter);
    }

    /**
     * 初始化popwindow
     */
    private void initScreenPopMenu(int selectedItemIndex) {
        // Sets mLive to the initial row, so the first request and the highlighted row agree. An
        // index other than 0 to 2 leaves mLive unchanged.
        if (selectedItemIndex == 0) {
            this.mLive = 0;
        } else if (selectedItemIndex == 1) {
            this.mLive = 1;
        } else if (selectedItemIndex == 2) {
            this.mLive = 2;
        }

        View screenView = View.inflate(this, R.layout.popwin_screen, null);
        screenView.findViewById(R.id.popwin_supplier_list_bottom).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mScreenPopWindow.dismiss();
            }

        });
        mScreenPopWindow = new MyPopupWindow(screenView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mScreenPopWindow.setOutsideTouchable(true);
        mScreenPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mScreenPopWindow.setFocusable(true);
        mScreenPopWindow.setAnimationStyle(R.style.popwin_anim_style);
        mScreenPopWindow.setOnDismissListener(new MyOnDismissListener());
        mScreenPopListView = (ListView) screenView.findViewById(R.id.popwin_screen_list_lv);
        myScreenSimpleAdapter = new MyScreenSimpleAdapter(this, mScreenData, R.layout.item_listview_popwin,
                new String[]{"name"}, new int[]{R.id.listview_popwind_tv});
        mScreenPopListView.setAdapter(myScreenSimpleAdapter);

        mScreenPopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position becomes the live parameter. The page is reset and the list
                // is emptied before the request, so results for the new screen start from page 1.
                mLive = position;
                mStartPageNo = 1;
                mScreenTv.setText(mScreenData.get(position).get("name"));
                mScreenPopWindow.dismiss();
                mNewsChairsList.clear();
                mChairsAdapter.notifyDataSetChanged();
                SortChairs();
            }
        });

        mScreenPopListView.setSelection(selectedItemIndex);
        // The label is read by index, so selectedItemIndex must be 0, 1 or 2.
        mScreenTv.setText(mScreenData.get(selectedItemIndex).get("name"));
    }

    private void initSortPopMenu() {
        View contentView = View.inflate(this, R.layout.popwin_supplier_list, null);
        mSortPopWindow = new MyPopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSortPopWindow.setOutsideTouchable(true);
        mSortPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mSortPopWindow.setFocusable(true);
        mSortPopWindow.setAnimationStyle(R.style.popwin_anim_style);
        mSortPopWindow.setOnDismissListener(new MyOnDismissListener());

        mSortPopListView = (ListView) contentView.findViewById(R.id.popwin_supplier_list_lv);
        contentView.findViewById(R.id.popwin_supplier_list_bottom).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mSortPopWindow.dismiss();
            }

        });

        mSortAdapter = new MySortSimpleAdapter(this, mSortData, R.layout.item_listview_popwin,
                new String[]{"name"}, new int[]{R.id.listview_popwind_tv});
        mSortPopListView.setAdapter(mSortAdapter);
        mSortPopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSortTv.setText(mSortData.get(position).get("name"));
                // The tapped row becomes the order parameter, so the third row sends order 2 and
                // is highlighted the next time the popup opens.
                mOrder = position;
                mStartPageNo = 1;
                mSortPopWindow.dismiss();
                mNewsChairsList.clear();
                mChairsAdapter.notifyDataSetChanged();
                SortChairs();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_all_lecture_classify:
                // Both category lists are cleared and refetched on every open. The popup appears
                // only when the fetch succeeds, from getSortData.
                mSortList.clear();
                mSortTwoList.clear();
                getSortData();
                break;
            case R.id.ll_lecture_sort:
                // Refreshes the rows so getView recolours the current choice. Each of the three
                // popups drops down under the category item.
                mSortAdapter.notifyDataSetChanged();
                mSortPopWindow.showAsDropDown(mClassifyLl, 0, 0);
                break;
            case R.id.ll_lecture_screen:
                myScreenSimpleAdapter.notifyDataSetChanged();
                mScreenPopWindow.showAsDropDown(mClassifyLl, 0, 0);
                break;
            case R.id.lv_img_btn_left:
                // Returns RESULT_OK with isAttentionInto set to true, the same result the back key
                // produces.
                Intent intent = new Intent();
                intent.putExtra("isAttentionInto", true);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.ll_actionbar_find_circle:
                startActivity(new Intent(AllLectureAcitivity.this, ChairSearchActivity.class).putExtra("searchType", 1));
                break;
            default:
                break;
        }
    }

    /**
     * 向切换分类 popwindow中添加数据
     */
    public void showPop() {
        // Shown under the category item.
        mClassifyPopWindow.showAsDropDown(mClassifyLl, 0, 0);
        mClassifyPopWindow.setAnimationStyle(R.style.popwin_anim_style);
        mClasPopLeftAdapter.notifyDataSetChanged();
        // Clears the left-column highlight, so a freshly loaded list opens with no row selected.
        mClasPopLeftAdapter.setSelectedPosition(-1);
    }

    /**
     * 弹窗关闭时恢复筛选栏样式
     */
    class MyOnDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Resets all three bar items, not only the one that opened the popup, to a green
            // background, white text and the pack_up icon.
            mClassifyLl.setBackgroundResource(R.color.app_default_green);
            mSortLl.setBackgroundResource(R.color.app_default_green);
            mScreenLl.setBackgroundResource(R.color.app_default_green);
            mClassifyTv.setTextColor(getResources().getColor(R.color.white));
            mSortTv.setTextColor(getResources().getColor(R.color.white));
            mScreenTv.setTextColor(getResources().getColor(R.color.white));
            mClassifyIv.setBackgroundResource(R.drawable.pack_up);
            mSortIv.setBackgroundResource(R.drawable.pack_up);
            mScreenIv.setBackgroundResource(R.drawable.pack_up);
        }
    }

    @Override
    public void onRefresh() {
        // After a one-second delay, restarts from page 1 with replacement turned on. The refresh
        // indicator is stopped right after the request is queued, without waiting for the reply.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mShowLecturesLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                ismDownUpdate = true;
                AllLectureAcitivity.this.SortChairs();
                AllLectureAcitivity.this.onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Requests mStartPageNo as it stands, which SortChairs has already advanced past the last
        // non-empty page. The result is appended because ismDownUpdate stays false.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AllLectureAcitivity.this.SortChairs();
                AllLectureAcitivity.this.onLoad();
            }
        }, 1000);

    }

    /**
     * Shows the time saved by the previous call, or now if none is stored, and then saves now. The
     * header therefore shows when the list was last refreshed before this refresh.
     */
    private void onLoad() {
        mShowLecturesLv.stopRefresh();
        mShowLecturesLv.stopLoadMore();
        String mUpdateTime = SPUtils.get("all_lecture_update_time", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mShowLecturesLv.setRefreshTime(mUpdateTime);
        } else {
            mShowLecturesLv.setRefreshTime(sdf.format(new Date()));
        }
        SPUtils.put("all_lecture_update_time", sdf.format(new Date()));
    }

    /**
     * 筛选PopWindow适配器，使筛选列表有选中样式
     */
    private class MyScreenSimpleAdapter extends SimpleAdapter {

        public MyScreenSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
                                     int[] to) {
            super(context, data, resource, from, to);
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            TextView tv = (TextView) v.findViewById(R.id.listview_popwind_tv);
            // Highlights the row equal to mLive and greys the rest. While mLive is -1, no row is
            // highlighted.
            if (mLive == position) {
                tv.setTextColor(getResources().getColor(R.color.app_default_green));
            } else {
                tv.setTextColor(getResources().getColor(R.color.gray_text_color_89));
            }
            return v;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs after onCreate, so the first page is loaded here. Afterwards it reloads only
        // while isNeedFlush is true, replacing the list through ismDownUpdate.
        if (isFirstLoad || isNeedFlush) {
            isFirstLoad = false;
            mStartPageNo = 1;
            ismDownUpdate = true;
            SortChairs();
        }
    }

    /**
     * Sort popup adapter that highlights the row equal to mOrder and greys the others. Before any
     * sort choice (mOrder -1), no row is green.
     */
    private class MySortSimpleAdapter extends SimpleAdapter {

        public MySortSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
                                   int[] to) {
            super(context, data, resource, from, to);
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            TextView tv = (TextView) v.findViewById(R.id.listview_popwind_tv);
            if (mOrder == position) {
                tv.setTextColor(getResources().getColor(R.color.app_default_green));
            } else {
                tv.setTextColor(getResources().getColor(R.color.gray_text_color_89));
            }
            return v;
        }

    }

    class MyItemClickListener implements AdapterView.OnItemClickListener {
        MyPopupWindow pop;

        public MyItemClickListener(MyPopupWindow pop) {
            this.pop = pop;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Marks the tapped left row and invalidates the list so its selection style redraws.
            mClasPopLeftAdapter.setSelectedPosition(position);
            mClasPopLeftAdapter.notifyDataSetInvalidated();
            mSortTwoList.clear();
            // Row 0 selects all categories: it resets classifyId to 0 when categories were loaded,
            // shows the all label, reloads from page 1 and closes the popup. Any other row loads
            // its subcategories and keeps the popup open.
            if (position == 0) {
                mStartPageNo = 1;
                if (mSortList.size() > 0) {
                    mClassifyId = 0;
                }
                mNewsChairsList.clear();
                mChairsAdapter.notifyDataSetChanged();
                mClassifyTv.setText("全部");
                SortChairs();
                pop.dismiss();
            } else {
                getSortDataTwo(position);
            }
        }
    }

    /**
     * Handles a right-column tap: it shows the subcategory name on the bar, filters by its id,
     * reloads from page 1 and closes the popup.
     */
    class MySubItemClickListener implements AdapterView.OnItemClickListener {
        PopupWindow pop;

        public MySubItemClickListener(PopupWindow pop) {
            this.pop = pop;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView tv = (TextView) view.findViewById(R.id.tv_clas_right);
            String s = tv.getText().toString();
            // Names longer than six characters keep their first five and gain "...". For example,
            // an eight-character name becomes five characters plus "...", and a six-character name
            // is kept whole.
            if (s.length() > 6) {
                s = s.substring(0, 5) + "...";
            }
            mClassifyTv.setText(s);
            if (mSortTwoList.size() > 0) {
                // The right adapter is built on mSortTwoList, so the tapped position indexes that
                // list directly.
                mClassifyId = mSortTwoList.get(position).getId();
            }
            mStartPageNo = 1;
            mNewsChairsList.clear();
            mChairsAdapter.notifyDataSetChanged();
            SortChairs();
            pop.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed refresh or load-more runnable, so neither runs after the
        // activity is destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mFinishReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean z = true;
        // Only the first back event, with repeat count 0, finishes with the same result as the
        // title-bar back button and returns true. Repeats and other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("isAttentionInto", true);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            z = super.onKeyDown(keyCode, event);
        }
        return z;
    }
}
