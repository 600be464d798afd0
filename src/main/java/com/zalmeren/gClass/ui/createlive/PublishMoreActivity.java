/*
 * Lets the user choose more learning circles to publish a lecture to, starting from the selection
 * the caller passes in and returning the updated selection when the screen closes. onCreate reads
 * the incoming selection, lecture id and pending request ids, builds the list and side bar, then
 * loads all circles with a Volley request. Each successful response rebuilds mCircleList, marks
 * circles already in mCircleSelectedList as clicked, and sorts them by the first pinyin letter of
 * their name. Tapping a row goes through onSurePublish, which first asks for confirmation in
 * PointDialog when the circle's id is in mRequestCircleList. The finish button rebuilds the
 * selection from the click flags before returning it, while the back arrow and system back return
 * the stored selection as it is; all three use REQUEST_PUBLISH_MORE as the result code.
 */
package com.zalmeren.gClass.ui.createlive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.PublishLiveAdapter;
import com.zalmeren.gClass.bean.LearningCircle;
import com.zalmeren.gClass.dialog.PointDialog;
import com.zalmeren.gClass.sortlist.PingYinUtil;
import com.zalmeren.gClass.sortlist.SideBar;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.DisplayUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.xListView.XListView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PublishMoreActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener, PublishLiveAdapter.OnPublishClickListener {
    private TextView mTitleTv;
    /**
     * Selection passed in under "circleList" and handed back as the result. It is also used to
     * mark matching circles after each load. The load and finish paths iterate it without a null
     * check, so the caller must supply it.
     */
    private List<LearningCircle> mCircleSelectedList;
    private Button mRightBtn;
    private XListView mMoreCirclesXLV;
    private PublishLiveAdapter<LearningCircle> mCircleAdpter;
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place, never replaced,
     * so the adapter keeps seeing the current rows.
     */
    private List<LearningCircle> mCircleList;
    private PinyinComparator pinyinComparator;
    private SideBar mSideBar;
    private TextView mTextDialog;
    private int mLectureId;
    /**
     * Circle ids passed in under "requestCircleList". It may be null, so every read checks it
     * first.
     */
    private ArrayList<Integer> mRequestCircleList;
    private PointDialog mPointDialog;
    /**
     * Index into mRequestCircleList of the id matched by onSurePublish, or -1 when there is no
     * match. Both dialog callbacks reset it to -1.
     */
    private int mPosition = -1;
    /**
     * Row image captured by onSurePublish so the dialog's OK callback can update that row later.
     * Its tag is read back as the row position.
     */
    private ImageView mCircleSelectIv;
    private SimpleDateFormat sdf;
    /**
     * Passed to the adapter and used as the result code for every way of leaving the screen.
     */
    private final int REQUEST_PUBLISH_MORE = 0x2;
    private final int DEFAULT_ROWS = 10;
    /**
     * Sent as "index". onRefresh resets it to 1, and nothing else changes it.
     */
    private int mStartPage = 1;
    private Handler mloadHandler = new Handler();
    /** 是否正在下拉刷新 */
    private boolean ismDownUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_more);
        mCircleSelectedList = (List<LearningCircle>) getIntent().getSerializableExtra("circleList");
        mLectureId = getIntent().getIntExtra("lectureId", 0);
        mRequestCircleList = getIntent().getIntegerArrayListExtra("requestCircleList");
        initView();
        loadLearningCircles();
        setFreshTime();
    }

    private void initView() {
        mTitleTv = ((TextView) findViewById(R.id.tv_actionbar_title));
        mTitleTv.setText("发布到");
        mRightBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText(getString(R.string.finish_select));
        mRightBtn.setTextColor(getResources().getColor(R.color.green_color_2b));
        mMoreCirclesXLV = (XListView) findViewById(R.id.xlv_publish_more_circles);
        mCircleList = new ArrayList<LearningCircle>();
        // The adapter holds mCircleList itself, so notifyDataSetChanged after editing the list is
        // enough to redraw.
        mCircleAdpter = new PublishLiveAdapter<LearningCircle>(mContext, mCircleList, REQUEST_PUBLISH_MORE);
        mMoreCirclesXLV.setAdapter(mCircleAdpter);
        mMoreCirclesXLV.setXListViewListener(this);
        mMoreCirclesXLV.setPullRefreshEnable(true);
        // Load-more stays disabled, which is why onLoadMore is empty.
        mMoreCirclesXLV.setPullLoadEnable(false);
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        mSideBar = (SideBar) findViewById(R.id.sidebar);
        mTextDialog = (TextView) findViewById(R.id.text_dialog);
        mSideBar.setTextView(mTextDialog);
        mSideBar.setDefaultColor(getResources().getString(R.string.sideBar_color));
        mSideBar.setTextSize(DisplayUtil.dip2px(mContext, 9));
        //设置右侧触摸监听
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = mCircleAdpter.getPositionForSection(s.charAt(0));
                // getPositionForSection gives -1 when no row starts with the touched letter, and
                // the list is then left where it is.
                if (position != -1) {
                    mMoreCirclesXLV.setSelection(position + 1);// +1是listview添加的头部
                }

            }
        });
        //按拼音排序的比较器
        pinyinComparator = new PinyinComparator();

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mCircleAdpter.setOnPublishClickListener(this);

        mPointDialog = new PointDialog(this);
        mPointDialog.setContent(getString(R.string.delete_one_publish));
        mPointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                // mPosition is an int, so the remove call below removes by index, not by Integer
                // value. For example, with pending ids [5, 9] and mPosition 1, the id 9 is
                // removed.
                int position = (int) mCircleSelectIv.getTag();
                mCircleList.get(position).setisClick(true);
                mCircleSelectIv.setBackgroundResource(R.drawable.one_circle_selected);
                if (mPosition != -1) {
                    mRequestCircleList.remove(mPosition);
                    mPosition = -1;
                }
            }

            @Override
            public void onCancelClick() {
                // On cancel the row stays unselected and the pending match is forgotten.
                mPosition = -1;
            }

        });
    }

    private void loadLearningCircles() {
        // The flag blocks overlapping requests. It is set before sending and cleared in both the
        // error and response callbacks.
        if (!ismDownUpdate) {
            // Before reloading, clicks made on the current rows are folded into
            // mCircleSelectedList. For each row, entries with the same circle id are removed, and
            // the row is re-added if it is clicked. The refreshed rows are then marked from this
            // synced list.
            if (mCircleList.size() > 0) {
                for (int i = 0; i < mCircleList.size(); i++) {
                    for (int j = 0; j < mCircleSelectedList.size(); j++) {
                        if (mCircleSelectedList.get(j).getCircleId() == mCircleList.get(i).getCircleId()) {
                            mCircleSelectedList.remove(j);
                        }
                    }
                    if (mCircleList.get(i).getIsClick()) {
                        mCircleSelectedList.add(mCircleList.get(i));
                    }
                }
            }
            ismDownUpdate = true;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", mAccessToken);
            params.put("index", String.valueOf(mStartPage));
            // rows is sent as -1 rather than DEFAULT_ROWS.
            params.put("rows", String.valueOf(-1));
            params.put("my", "0");
            StringJsonArrayRequest<LearningCircle> requestQuestions = new StringJsonArrayRequest<LearningCircle>(MyApplication.getInstance().getConfig().LEARNING_CIRCLE_LIST,
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Clearing the flag on error lets the next pull-to-refresh send again.
                            ismDownUpdate = false;
                        }
                    },
                    new StringJsonArrayRequest.Listener<LearningCircle>() {

                        @Override
                        public void onResponse(ArrayResult<LearningCircle> result) {
                            // The list is replaced only when parsing succeeds and data is present.
                            // Otherwise a toast reports that there are no more circles and the old
                            // rows stay.
                            boolean success = Result.defaultParser(mContext, result, true);
                            if (success && result.getData() != null) {
                                List<LearningCircle> datas = result.getData();
                                // An empty data list leaves the old rows and side bar letters
                                // untouched and shows no toast.
                                if (datas.size() > 0) {
                                    // The side bar letters are reset because setSortCondition adds
                                    // one letter again for each circle below.
                                    mSideBar.clearExist();
                                    mCircleList.clear();
                                    for (int j = 0; j < datas.size(); j++) {
                                        LearningCircle learningCircle = datas.get(j);
                                        setSortCondition(learningCircle);
                                        // The labeled break stops at the first id match, so a
                                        // later mismatch cannot reset isClick to false. When
                                        // mCircleSelectedList is empty, isClick is not set here at
                                        // all.
                                        outer:
                                        for (int i = 0; i < mCircleSelectedList.size(); i++) {
                                            if (mCircleSelectedList.get(i).getCircleId() == learningCircle.getCircleId()) {
                                                learningCircle.setisClick(true);
                                                break outer;
                                            } else {
                                                learningCircle.setisClick(false);
                                            }
                                        }
                                        // The list is rebuilt from the response; clicks were
                                        // saved to mCircleSelectedList above.
                                        mCircleList.add(learningCircle);
                                    }
                                    // Sorting happens after every row is added, so the adapter's
                                    // letter positions follow the sorted order.
                                    Collections.sort(mCircleList, pinyinComparator);
                                    mCircleAdpter.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtil.showToast(mContext, "无更多学习圈！");
                            }
                            ismDownUpdate = false;
                        }
                    }, LearningCircle.class, params);
            addDefaultRequest(requestQuestions);
        }
    }

    private void setFreshTime() {
        // Shares the "all_lecture_update_time" key with onLoad, so the header shows the last
        // stored refresh time.
        String mUpdateTime = SPUtils.get("all_lecture_update_time", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mMoreCirclesXLV.setRefreshTime(mUpdateTime);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                Intent intent = new Intent();
                // Returns the selection as stored, without folding in current clicks. Clicks reach
                // it only if a refresh synced them.
                intent.putExtra("circleList", (Serializable) mCircleSelectedList);
                if (mRequestCircleList != null && mRequestCircleList.size() > 0) {
                    // Pending ids are attached only when the list is non-empty, so an empty list
                    // reaches the caller as a missing extra.
                    intent.putExtra("applyCircleList", mRequestCircleList);
                }
                setResult(REQUEST_PUBLISH_MORE, intent);
                this.finish();
                break;
            case R.id.btn_actionbar_right:
                sureReturn();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSurePublish(int position, ImageView selectIv) {
        mCircleSelectIv = selectIv;
        // If the tapped circle's id is a pending request, the confirmation dialog is shown and
        // selecting the row is left to onOkClick.
        if (mRequestCircleList != null && mRequestCircleList.size() > 0) {
            for (int i = 0; i < mRequestCircleList.size(); i++) {
                if (mRequestCircleList.get(i) == mCircleList.get(position).getCircleId()) {
                    mPosition = i;
                    mPointDialog.showDialog();
                    break;
                }
            }
        }
        // With no match the dialog was not shown, so the row is marked clicked at once. This
        // depends on getDialogIsShow reflecting the showDialog call just made.
        if (!mPointDialog.getDialogIsShow()) {
            mCircleList.get(position).setisClick(true);
            selectIv.setBackgroundResource(R.drawable.one_circle_selected);
        }
    }

    @Override
    public void onRefresh() {
        // The reload runs one second later. onDestroy removes this runnable so it cannot run after
        // the activity is gone.
        mloadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mStartPage = 1;
                loadLearningCircles();
                // onLoad runs right after the request is queued, so the refresh header stops
                // before the response arrives.
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
    }

    private void onLoad() {
        mMoreCirclesXLV.stopRefresh();
        mMoreCirclesXLV.stopLoadMore();
        // The header shows the previously stored time, or now if none is stored, and then now is
        // saved. As a result, the header always shows when the previous refresh happened.
        String mUpdateTime = SPUtils.get("all_lecture_update_time", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mMoreCirclesXLV.setRefreshTime(mUpdateTime);
        } else {
            mMoreCirclesXLV.setRefreshTime(sdf.format(new Date()));
        }
        SPUtils.put("all_lecture_update_time", sdf.format(new Date()));
    }

    private final void setSortCondition(LearningCircle learningCircle) {
        //转化汉字为拼音
        String pingyin = PingYinUtil.getPingYin(learningCircle.getName().substring(0, 1));
        // The first character of the name is converted to pinyin. The name must therefore be
        // non-empty, and an empty pinyin result falls back to "#".
        if (!TextUtils.isEmpty(pingyin)) {
            String sortString = Character.toString(pingyin.charAt(0));
            // Records the letter so the side bar knows that section has rows.
            mSideBar.addExist(sortString);
            //获取并设置第一轮排序所需要的排序条件
            learningCircle.setSortLetters(sortString);
        } else {
            learningCircle.setSortLetters("#");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed refresh along with other queued messages.
        mloadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("circleList", (Serializable) mCircleSelectedList);
        if (mRequestCircleList != null && mRequestCircleList.size() > 0) {
            intent.putExtra("applyCircleList", mRequestCircleList);
        }
        setResult(REQUEST_PUBLISH_MORE, intent);
        this.finish();
        super.onBackPressed();
    }

    private void sureReturn() {
        // Rebuilds the selection only from rows clicked in mCircleList. Any previously selected
        // circle that is not among the loaded rows is dropped.
        mCircleSelectedList.clear();
        for (int i = 0; i < mCircleList.size(); i++) {
            if (mCircleList.get(i).getIsClick()) {
                mCircleSelectedList.add(mCircleList.get(i));
            }
        }
        Intent intent = new Intent();
        intent.putExtra("circleList", (Serializable) mCircleSelectedList);
        if (mRequestCircleList != null && mRequestCircleList.size() > 0) {
            intent.putExtra("applyCircleList", mRequestCircleList);
        }
        setResult(REQUEST_PUBLISH_MORE, intent);
        this.finish();
    }
}
