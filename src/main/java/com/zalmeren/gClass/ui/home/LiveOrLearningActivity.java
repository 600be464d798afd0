/*
 * Lists the user's followed lectures, either live sessions or self-learning ones, chosen by the
 * "liveFlag" extra. Lectures are fetched twelve per page into a list the adapter is bound to; a
 * busy flag keeps one request in flight, and a page counter advances after each non-empty page.
 * Pull-to-refresh resets the counter and sets a flag so the next non-empty response replaces the
 * list instead of appending, while load-more fetches the next page. Tapping a row opens the
 * self-learning room, the lecturer's own room or the student live room depending on lecture state
 * and owner, and the right-hand button opens the full lecture list, whose result can trigger a
 * reload.
 */
package com.zalmeren.gClass.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.MyListViewAdapter;
import com.zalmeren.gClass.bean.NewChairs;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.DateFormatUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.xListView.XListView;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 直播学习 界面
 */
public class LiveOrLearningActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {


    private ImageView mReturnBtn;
    private TextView mTitle;
    private XListView mLiveOrLearningLv;
    private Button mRightBtn;
    private LinearLayout mReturnLl;

    private List<NewChairs.LectureListEntity> mNewsChairsList;
    private MyListViewAdapter<NewChairs.LectureListEntity> mChairsAdapter;

    private Handler mloadHandler;
    private SimpleDateFormat sdf;

    private static final int CODE_ACTIVITY_RESULT = 1;

    /**
     * Next page index to request, starting at 1; it is incremented only after a page that returned
     * at least one lecture.
     */
    private int mStartPageNo = 1;
    /**
     * True while a list request is pending; loadNewsChairs does nothing while it is set.
     */
    private boolean ismloadingChairs = false;
    /**
     * Set by a refresh so the next non-empty response clears the list before adding to it; cleared
     * once that has happened.
     */
    private boolean ismDownUpdate = false;
    /**
     * Any value other than 1 is handled as self-learning throughout: for the title, the stored
     * refresh-time key and the filter type passed on.
     */
    private int mQueryType;  //1 直播  2 自主学习


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_learning);
        if (getIntent() != null) {
            // mQueryType must be set before initView, which picks the title from it.
            mQueryType = getIntent().getExtras().getInt("liveFlag");
        }
        initView();
        setListener();
        setData();
    }

    private void initView() {
        mReturnBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        mReturnBtn.setVisibility(View.VISIBLE);
        mReturnLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnLl.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        if (mQueryType == 1) {
            mTitle.setText(R.string.my_attention_lecture);
        } else {
            mTitle.setText(R.string.my_attention_self_learning);
        }
        mRightBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText(R.string.attention_more);
        mRightBtn.setTextColor(getResources().getColor(R.color.app_default_green));
        mRightBtn.setOnClickListener(this);

        mLiveOrLearningLv = (XListView) findViewById(R.id.lv_live_learning);
        mNewsChairsList = new ArrayList<>();
        mChairsAdapter = new MyListViewAdapter<>(this, mNewsChairsList);
        mLiveOrLearningLv.setAdapter(mChairsAdapter);
        mLiveOrLearningLv.setPullLoadEnable(true);
        mLiveOrLearningLv.setXListViewListener(this);
        mloadHandler = new Handler();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    private void setListener() {
        mLiveOrLearningLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is not a lecture row and is skipped; the other rows are offset by
                // one, so position 1 maps to list index 0.
                if (position == 0) {
                    return;
                }
                NewChairs.LectureListEntity curLecture = mNewsChairsList.get(position - 1);
                // State 1 routes to the self-learning room; every other state goes to one of the
                // live rooms.
                if (curLecture.getState() == 1) {  //等于1代表直播已结束,进入自主学习房间
                    Intent intent = new Intent(LiveOrLearningActivity.this, SelfLearningActivity.class);
                    intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                    intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                    intent.putExtra("lectureTitle", curLecture.getName());
                    intent.putExtra("lectureDesc", curLecture.getDescription());
                    intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                    startActivity(intent);
                } else {
                    // The lecture owner's id is compared as a string with the logged-in user's id;
                    // a match opens the lecturer room, which gets fewer extras than the student
                    // room.
                    if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {    //老师自己跳转自己直播间
                        Intent intent = new Intent(LiveOrLearningActivity.this, LecturerLiveRoomActivity.class);
                        intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                        intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                        intent.putExtra("lectureDesc", curLecture.getDescription());
                        startActivity(intent);
                    } else {                                   //学生跳转直播间
                        Intent intent = new Intent(LiveOrLearningActivity.this, LiveRoomActivity.class);
                        intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                        intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                        // Only the student room receives a formatted start time and the raw state.
                        intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStarttime()));
                        intent.putExtra("lectureTitle", curLecture.getName());
                        intent.putExtra("lectureDesc", curLecture.getDescription());
                        intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                        intent.putExtra("state", curLecture.getState());
                        startActivity(intent);
                    }
                }
            }
        });
    }


    private void setData() {
        String mUpdateTime;
        // Each query type keeps its own stored refresh time, so the live and self-learning lists
        // show separate header times.
        if (mQueryType == 1) {
            mUpdateTime = SPUtils.get("live_update_time", "");
        } else {
            mUpdateTime = SPUtils.get("learning_update_time", "");
        }
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mLiveOrLearningLv.setRefreshTime(mUpdateTime);
        }

        loadNewsChairs();
    }


    private void loadNewsChairs() {
        if (!ismloadingChairs) {
            ismloadingChairs = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("index", String.valueOf(mStartPageNo));
            // Page size is fixed at 12; e.g. once the first page loads, mStartPageNo becomes 2 and
            // the next load-more asks for index 2.
            params.put("rows", String.valueOf(12));
            params.put("access_token", mAccessToken);
            params.put("liveFlag", String.valueOf(mQueryType));

            StringJsonObjectRequest<NewChairs> request = new StringJsonObjectRequest<>(MyApplication.getInstance()
                    .getConfig().SORT_COLLECT_LECTURE, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a network error the busy flag is cleared so a later refresh or load-more
                    // can retry; the page counter is left unchanged.
                    ToastUtil.showErrorData(LiveOrLearningActivity.this);
                    ismloadingChairs = false;
                }
            }, new StringJsonObjectRequest.Listener<NewChairs>() {
                @Override
                public void onResponse(ObjectResult<NewChairs> result) {
                    if (result == null) {
                        ToastUtil.showErrorData(LiveOrLearningActivity.this);
                        return;
                    }
                    boolean success = Result.defaultParser(LiveOrLearningActivity.this, result, true);
                    NewChairs data = result.getData();
                    // A failed parse, missing data or an empty lecture list is treated as the end
                    // of the data: the footer reads no-more-data and the page counter and list
                    // stay as they are, so a refresh that returns nothing keeps the old rows.
                    if (!success || data == null || data.getLectureList() == null || data.getLectureList().size() <= 0) {
                        mLiveOrLearningLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    } else {

                        // Clearing here, only once new rows have arrived, keeps the old rows
                        // visible during a refresh until their replacement is ready.
                        if (ismDownUpdate) {
                            mNewsChairsList.clear();
                            ismDownUpdate = false;
                        }

                        mNewsChairsList.addAll(data.getLectureList());
                        mLiveOrLearningLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        mStartPageNo++;

                    }
                    // Runs on both branches, then clears the busy flag so the next page can be
                    // requested.
                    mChairsAdapter.notifyDataSetChanged();
                    ismloadingChairs = false;
                }
            }, NewChairs.class, params);

            addDefaultRequest(request);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.btn_actionbar_right: // 关注 更多
                Intent intent = new Intent(this, AllLectureAcitivity.class);
                intent.putExtra("isAttentionInto", true);
                // The query type is passed on as the filter type, 1 for live and 2 for everything
                // else, and the screen is started for a result so a change made there can reload
                // this list.
                if (mQueryType == 1) {  //直播
                    intent.putExtra("filterType", 1);
                } else {
                    intent.putExtra("filterType", 2);
                }
                startActivityForResult(intent, CODE_ACTIVITY_RESULT);
                break;
        }
    }

    @Override
    public void onRefresh() {
        mloadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // A refresh made while a page is loading is dropped, so the page number is not
                // reset under the pending response.
                if (!ismloadingChairs) {
                    // The footer goes back to the normal hint because an earlier page may have set
                    // it to no-more-data.
                    mLiveOrLearningLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    mStartPageNo = 1;
                    ismDownUpdate = true;
                    loadNewsChairs();
                }
                // onLoad runs whether or not a request was started, so the header animation stops
                // after the delay either way.
                onLoad();
            }
        }, 1000);

    }

    @Override
    public void onLoadMore() {
        // Load-more fetches page mStartPageNo after a one-second delay; if a request is still
        // pending, loadNewsChairs returns without doing anything.
        mloadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadNewsChairs();
                onLoad();
            }
        }, 1000);
    }

    private void onLoad() {
        mLiveOrLearningLv.stopRefresh();
        mLiveOrLearningLv.stopLoadMore();
        String mUpdateTime;
        if (mQueryType == 1) {
            mUpdateTime = SPUtils.get("live_update_time", "");
        } else {
            mUpdateTime = SPUtils.get("learning_update_time", "");
        }

        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mLiveOrLearningLv.setRefreshTime(mUpdateTime);
        } else {
            mLiveOrLearningLv.setRefreshTime(sdf.format(new Date()));
        }


        // The current time is saved under the key for this query type, and the next refresh
        // displays it.
        if (mQueryType == 1) {
            SPUtils.put("live_update_time", sdf.format(new Date()));
        } else {
            SPUtils.put("learning_update_time", sdf.format(new Date()));
        }
    }

    /**
     * Unlike onRefresh, this empties the list at once, so the screen stays blank until the new
     * first page arrives.
     */
    public void refreshData() {
        mLiveOrLearningLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
        ismDownUpdate = true;
        mStartPageNo = 1;
        mNewsChairsList.clear();
        mChairsAdapter.notifyDataSetChanged();
        loadNewsChairs();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending delayed refresh or load-more runnables so they do not touch the views
        // after the activity is destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the full lecture list returned RESULT_OK with "isAttentionInto" set to
        // true; a result with no extras bundle is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == CODE_ACTIVITY_RESULT) {
            Bundle myBundle = data.getExtras();
            if (myBundle != null) {
                boolean mIsAttentionInto = myBundle.getBoolean("isAttentionInto");
                if (mIsAttentionInto) {
                    refreshData();
                }
            }
        }
    }
}
