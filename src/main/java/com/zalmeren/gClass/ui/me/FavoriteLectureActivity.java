/*
 * Shows the user's favorite lectures in a paged pull-to-refresh list, removes favorites one at a
 * time or in a batch, and opens a lecture after asking the server about its trade status. onCreate
 * builds the views and requests the first page. onRefresh and onLoadMore post delayed calls to
 * loadData, which appends pages of 12 and moves mStartPageNo forward; mIsLoadingLectures stops a
 * second list request from starting while one is pending. The adapter reports taps by list
 * position through onOpenLecture and onDeleteLecture. These lead to checkTrade and deleteFavorite,
 * which edit mFavoriteLectureList, the list the adapter shares, and then notify it.
 */
package com.zalmeren.gClass.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.FavoriteAdapter;
import com.zalmeren.gClass.bean.NewChairs;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.gClass.ui.home.LiveRoomActivity;
import com.zalmeren.gClass.ui.home.SelfLearningActivity;
import com.zalmeren.gClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.gClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.gClass.util.DateFormatUtil;
import com.zalmeren.gClass.util.ToastUtil;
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

/**
 * 我的收藏
 */
public class FavoriteLectureActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, FavoriteAdapter.FavoriteAdapterListener {
    private LinearLayout mReturnBtn;    //返回按钮
    private TextView mTitle;    //标题
    private LinearLayout mRightDeleteLl;    //右上角删除
    private ImageView mRightDeleteIv;

    /**
     * Formats the refresh time shown in the list header at minute precision, in the device's
     * default locale.
     */
    private SimpleDateFormat mDateFormat;
    /**
     * Runs the delayed refresh and load-more callbacks on the main thread; onDestroy clears it so
     * no queued load runs after the screen is gone.
     */
    private Handler mLoadHandler;
    /**
     * Set by onRefresh so that the next successful response empties the old list before it adds
     * page 1; it is cleared once that has happened.
     */
    private boolean mIsDownUpdate = false;  //是否刷新
    /**
     * Flips on each press of the select-all button, and the new value is written to every item, so
     * presses alternate between selecting all and clearing all.
     */
    private boolean mIsSelectAll = false;   //是否全选
    private LinearLayout mDeleteLl;

    /**
     * This same list instance is handed to the adapter, so every change made here needs
     * notifyDataSetChanged to show; replacing the list with a new object would disconnect it from
     * the adapter.
     */
    private List<NewChairs.LectureListEntity> mFavoriteLectureList;
    private FavoriteAdapter<NewChairs.LectureListEntity> mLectureAdapter;
    private XListView mFavoriteLectureLv;
    /**
     * Moves forward only after a successful, non-empty page, so a failed or empty response asks
     * for the same page again next time.
     */
    private int mStartPageNo = 1;   //分页加载时请求的页码（下拉刷新时重置为1）

    /**
     * Set when a list request starts and cleared by both response paths, so a pull-up or pull-down
     * during a pending request does not send a duplicate.
     */
    private boolean mIsLoadingLectures = false; //是否正在加载收藏列表

    /**
     * Blocks a second trade check while one is pending; the user gets a toast instead.
     */
    private boolean mIsChecking = false;    //是否验证中
    public class FAVORITE_LECTURE_TYPE {
        public static final String ALL = "0";
        public static final String ENROLL = "1";
        public static final String SUPPORT = "2";
        public static final String ENTER_LIVE = "4";
        public static final String REPLAY = "8";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_lecture);
        mLoadHandler = new Handler();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        initView();
        // Runs after initView because the response handler writes into the list and adapter
        // created there.
        loadData();
    }

    private void initView() {
        mReturnBtn = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(R.string.my_favorite_title);
        mRightDeleteLl = (LinearLayout) findViewById(R.id.ll_actionbar_find_circle);
        mRightDeleteLl.setVisibility(View.VISIBLE);
        mRightDeleteLl.setOnClickListener(this);
        mRightDeleteIv = (ImageView) findViewById(R.id.iv_actionbar_find_circle);
        mRightDeleteIv.setBackgroundResource(R.drawable.cloud_delete);

        mDeleteLl = (LinearLayout) findViewById(R.id.ll_delete_all);
        findViewById(R.id.tv_select_all).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        mFavoriteLectureList = new ArrayList<>();
        // The adapter receives the activity as its listener, so opening and deleting rows come
        // back to onOpenLecture and onDeleteLecture.
        mLectureAdapter = new FavoriteAdapter<NewChairs.LectureListEntity>(this, mFavoriteLectureList);
        mLectureAdapter.setFavoriteAdapterListener(this);
        mFavoriteLectureLv = (XListView) findViewById(R.id.lv_favorite_lecture);
        mFavoriteLectureLv.setAdapter(mLectureAdapter);
        // Enables pull-up loading; loadData later switches the footer text between the normal hint
        // and the no-more-data hint.
        mFavoriteLectureLv.setPullLoadEnable(true);
        mFavoriteLectureLv.setXListViewListener(this);
        mFavoriteLectureLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
        // Restores the refresh time that onLoad saved; with the empty default the header keeps its
        // own text.
        String mUpdateTime = SPUtils.get("favorite_lecture_update_time", "");
        if(mUpdateTime != null && !mUpdateTime.isEmpty())
            mFavoriteLectureLv.setRefreshTime(mUpdateTime);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.ll_actionbar_find_circle:
                // After the adapter's delete mode changes, the bottom select/delete bar follows
                // getmIsDelete, so it shows only while the adapter is in delete mode.
                mLectureAdapter.setmIsDelete();
                mLectureAdapter.notifyDataSetChanged();
                if (mLectureAdapter.getmIsDelete()) {
                    mDeleteLl.setVisibility(View.VISIBLE);
                } else {
                    mDeleteLl.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_select_all://全选
                mIsSelectAll = !mIsSelectAll;
                for (int i = 0; i < mFavoriteLectureList.size(); i++) {
                    mFavoriteLectureList.get(i).setSelect(mIsSelectAll);
                }
                mLectureAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_delete://删除
                // Builds a comma-joined id string with a trailing comma; selected ids 5 and 9 give
                // "5,9,". Position -1 tells deleteFavorite to remove every selected row once the
                // server agrees.
                StringBuffer liveIds = new StringBuffer();
                for (int i = 0; i < mFavoriteLectureList.size(); i++) {
                    if (mFavoriteLectureList.get(i).isSelect()) {
                        liveIds.append(mFavoriteLectureList.get(i).getLiveId() + ",");
                    }
                }
                // If no row is selected the string is empty and no request is sent.
                if (!TextUtils.isEmpty(liveIds)) {
                    deleteFavorite(-1, liveIds.toString());
                }
                break;
        }
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // After one second, loads the page in mStartPageNo. onLoad stops the footer spinner as
        // soon as the request is queued, not when the response arrives.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
                onLoad();
            }
        }, 1000);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // While a load is pending the refresh is skipped, but the spinner is still stopped
                // below. Otherwise it resets the footer, goes back to page 1 and marks the next
                // response to replace the list.
                if (!mIsLoadingLectures) {
                    mFavoriteLectureLv.resetFooterContent(FavoriteLectureActivity.this.getString(R.string.xlistview_footer_hint_normal));
                    mStartPageNo = 1;
                    mIsDownUpdate = true;
                    loadData();
                }
                onLoad();
            }
        }, 1000);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        //判断是否正在加载收藏列表，若是，则直接跳过
        if (mIsLoadingLectures)
            return;
        //设置正在加载的标记
        mIsLoadingLectures = true;

        // index is the 1-based page number and rows is the page size; the same 12 is used below to
        // detect the last page.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(12));
        final StringJsonArrayRequest<NewChairs.LectureListEntity> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_FAVORITES, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
                // Clearing the flag lets a later pull try again; the list and page number stay as
                // they were.
                mIsLoadingLectures = false;
            }
        }, new StringJsonArrayRequest.Listener<NewChairs.LectureListEntity>() {
            @Override
            public void onResponse(ArrayResult<NewChairs.LectureListEntity> result) {
                if (result == null) {
                    ToastUtil.showErrorData(FavoriteLectureActivity.this);
                    return;
                }
                // The boolean returned by defaultParser decides whether the data is used.
                boolean isSuccess = com.zalmeren.gClass.volley.Result.defaultParser(mContext, result, true);
                List<NewChairs.LectureListEntity> data = result.getData();
                // Example: page 1 returns 12 rows, so the footer stays normal and the page becomes
                // 2; page 2 returns 5 rows, so the footer says no more data and the page becomes
                // 3. An empty or failed page leaves the page number unchanged.
                if (isSuccess && data != null && data.size() > 0) {
                    //下拉刷新时，首先清空数据，再加载数据
                    if (mIsDownUpdate) {
                        mFavoriteLectureList.clear();
                        mIsDownUpdate = false;
                    }
                    mFavoriteLectureList.addAll(data);
                    if (data.size() < 12) {
                        mFavoriteLectureLv.resetFooterContent(FavoriteLectureActivity.this.getString(R.string.xlistview_footer_hint_no_more_data));
                    } else {
                        mFavoriteLectureLv.resetFooterContent(FavoriteLectureActivity.this.getString(R.string.xlistview_footer_hint_normal));
                    }
                    mStartPageNo++;
                } else {
                    // A successful refresh that comes back empty clears the list, so favorites
                    // removed elsewhere disappear. A failed refresh keeps the old rows on screen.
                    if (isSuccess && mIsDownUpdate) {
                        mFavoriteLectureList.clear();
                        mIsDownUpdate = false;
                    }
                    mFavoriteLectureLv.resetFooterContent(FavoriteLectureActivity.this.getString(R.string.xlistview_footer_hint_no_more_data));
                }
                mLectureAdapter.notifyDataSetChanged();
                mIsLoadingLectures = false;
            }
        }, NewChairs.LectureListEntity.class, params);
        addDefaultRequest(request);
    }

    @Override
    public void onOpenLecture(int position) {
        // The adapter's position indexes straight into mFavoriteLectureList, because both share
        // the same list.
        NewChairs.LectureListEntity curLecture = mFavoriteLectureList.get(position);
        checkTrade(curLecture);
    }

    @Override
    public void onDeleteLecture(final int position) {
        // A single delete sends one liveId with no trailing comma, and the position tells
        // deleteFavorite which row to remove.
        deleteFavorite(position, String.valueOf(mFavoriteLectureList.get(position).getLiveId()));
    }

    /**
     * Asks the server about the lecture id with itemType 1, then picks the screen to open from the
     * reply and the lecture's state.
     */
    private void checkTrade(final NewChairs.LectureListEntity curLecture) {
        if (mIsChecking) {
            ToastUtil.showToast(mContext, getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", LoginHelper.getAccessToken());
        requestParams.put("itemId", String.valueOf(curLecture.getId()));
        requestParams.put("itemType", String.valueOf(1));

        StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                        mIsChecking = false;
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(final ObjectResult<Boolean> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    // State 1 leads to the self-learning screens, states 2 and 3 lead to the live
                    // screens, and any other state only shows a toast. In both branches a true
                    // reply opens the pay screen with goodsId and a false reply opens the lecture
                    // directly.
                    if (curLecture.getState() == 1) {
                        Intent intent;
                        if (result.getData()) {// 是否购买过 true购买过,false未购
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
                        startActivity(intent);
                    } else if (curLecture.getState() == 2 || curLecture.getState() == 3) {
                        // When the lecture's userId matches the logged-in user, the lecturer's
                        // room opens whatever the trade reply was.
                        if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {// 主讲人进入主讲人房间
                            Intent intent = new Intent(mContext, LecturerLiveRoomActivity.class);
                            intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                            intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            intent.putExtra("lectureTitle", curLecture.getName());
                            intent.putExtra("lectureDesc", curLecture.getDescription());
                            startActivity(intent);
                        } else {
                            Intent intent;
                            if (result.getData()) {// 是否购买过 true购买过,false未购
                                intent = new Intent(mContext, PayLiveLectureActivity.class);
                                intent.putExtra("goodsId", curLecture.getGoodsId());
                            } else {
                                intent = new Intent(mContext, LiveRoomActivity.class);
                            }
                            intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                            intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            // The live screens also receive the converted start time and the
                            // numeric state, which the self-learning intent does not carry.
                            intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStarttime()));
                            intent.putExtra("lectureTitle", curLecture.getName());
                            intent.putExtra("lectureDesc", curLecture.getDescription());
                            intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                            intent.putExtra("state", curLecture.getState());
                            startActivity(intent);
                        }
                    } else {
                        ToastUtil.showToast(FavoriteLectureActivity.this, getString(R.string.cannot_watch));
                    }
                }
                // Cleared whether or not parsing succeeded, so a failed reply does not block later
                // taps.
                mIsChecking = false;
            }
        }, Boolean.class, requestParams);
        addDefaultRequest(requestaa);
    }

    /**
     * position is -1 for a batch removal of every selected row, or the index of the single row;
     * the local list is changed only after a successful reply.
     */
    private void deleteFavorite(final int position, String liveIds) {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("liveIds", liveIds);
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<Boolean>(mConfig.DELETE_FAVORITE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(mContext, R.string.cancel_favorite_fail);
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                boolean isSuccess = com.zalmeren.gClass.volley.Result.defaultParser(mContext, result, true);
                if (isSuccess) {
                    // Decrementing i and len after each removal re-checks the element that shifted
                    // into the gap. For [A*, B*, C], A is removed at 0, B moves to 0 and is
                    // removed, then C is checked.
                    if (position == -1) {//批量取消
                        for (int i = 0, len = mFavoriteLectureList.size(); i < len; i++) {
                            if (mFavoriteLectureList.get(i).isSelect()) {
                                mFavoriteLectureList.remove(i);
                                len--;
                                i--;
                            }
                        }
                    } else {//单个取消
                        // Assumes the row at position has not moved since the tap; a reload in
                        // between could shift it.
                        mFavoriteLectureList.remove(position);
                    }
                    mLectureAdapter.notifyDataSetChanged();

                }
            }
        }, Boolean.class, requestParams);
        addDefaultRequest(request);
    }

    /**
     * XListView收尾事件
     */
    private void onLoad() {
        // The header shows the previously saved time when there is one, otherwise the current
        // time, and then the current time is saved. So the header shows when the list was
        // refreshed before, e.g. empty store shows now, stored T shows T and stores now.
        mFavoriteLectureLv.stopRefresh();
        mFavoriteLectureLv.stopLoadMore();
        String mUpdateTime = SPUtils.get("favorite_lecture_update_time", "");
        if(mUpdateTime == null || mUpdateTime.isEmpty())
            mFavoriteLectureLv.setRefreshTime(mDateFormat.format(new Date()));
        else
            mFavoriteLectureLv.setRefreshTime(mUpdateTime);
        SPUtils.put("favorite_lecture_update_time", mDateFormat.format(new Date()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued refresh and load callbacks so loadData and onLoad do not touch views after
        // the activity is destroyed.
        mLoadHandler.removeCallbacksAndMessages(null);
    }
}
