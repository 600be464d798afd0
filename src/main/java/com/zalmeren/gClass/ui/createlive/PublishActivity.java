/*
 * Lets the user choose where a live lecture is published: an access level (public, half public or
 * private) plus a set of learning circles, then hands that choice back to the calling activity.
 * onCreate reads the earlier selection, range, lecture id and already-requested circle ids from
 * the Intent, and initView wires the views and, when a range was passed in, fetches the user's
 * circles. The fetched circles are merged with the passed-in selection by circle id, and
 * PublishMoreActivity can later replace that selection through onActivityResult. The finish button
 * returns the circles flagged as clicked with the range, while back and the left button return the
 * original selection.
 */
package com.zalmeren.gClass.ui.createlive;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.PublishLiveAdapter;
import com.zalmeren.gClass.bean.LearningCircle;
import com.zalmeren.gClass.dialog.PointDialog;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.util.ViewHolder;
import com.zalmeren.gClass.view.MyListView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for every row in the layout and as the adapter's callback when a
 * circle's select image is tapped.
 */
public class PublishActivity extends BaseActivity implements View.OnClickListener, PublishLiveAdapter.OnPublishClickListener {
    private MyListView mCircles;
    private PublishLiveAdapter<LearningCircle> mCircleAdpter;
    /**
     * Backs the adapter: the fetched circles first, then any selected circles the server did not
     * return; each item's isClick flag is its selection state.
     */
    private List<LearningCircle> mCircleList;
    /**
     * Starts as the Intent's selection; merging removes matched entries, so afterwards it holds
     * only unmatched ones until sureRange or the search-more row rebuilds it from the flags.
     */
    private List<LearningCircle> mCircleSelectedList;
    /**
     * Snapshot of the incoming selection, taken before merging mutates mCircleSelectedList; it is
     * what leaving without confirming returns.
     */
    private List<LearningCircle> mOldCircleSelect = new ArrayList<>();
    private List<LearningCircle> mCirclesIn = new ArrayList<>();  //用来记录加载到的圈子集合
    private int mDefaultCircleId;

    /**
     * Compared against string resources; the appoint_circle value means circles were chosen but no
     * access level yet.
     */
    private String mRange;
    private TextView mTitle;
    private Button mRightBtn;
    private ImageView mAllSelectImg;
    private ImageView mCircleSelectImg;
    private ImageView mCircleSelectIv;
    private ImageView mPublicImg;
    private ImageView mPrivateImg;
    private ImageView mHalfPublicImg;
    private int mLectureId;  // 当前传过来的直播id
    private int mPosition = -1; // 被点击的圈子在已申请圈子集合中的位置

    private View mFootView;
    private LinearLayout mPublishCircles;

    private ArrayList<Integer> mRequestCircleList;  // 提交申请的圈子集合
    private PointDialog mPointDialog;   // 确认提示弹窗

    /**
     * Passed as the result code to setResult on every exit path, including back.
     */
    private final int REQUEST_CODE_PUBLISH = 1;
    private final int REQUEST_PUBLISH_MORE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_living);

        //根据Intent 传过来的数据 init
        mCircleSelectedList = (List<LearningCircle>) getIntent().getSerializableExtra("circles");
        // Copied before loadLearningCircles removes matched entries from mCircleSelectedList.
        mOldCircleSelect.addAll(mCircleSelectedList);
        mDefaultCircleId = getIntent().getIntExtra("defaultCircleId", 0);
        mRange = getIntent().getStringExtra("range");
        mLectureId = getIntent().getIntExtra("lectureId", 0);
        
        // Null when the caller omitted it, so every use checks for null first.
        mRequestCircleList = getIntent().getIntegerArrayListExtra(
                "requestCircleList");

        initView();
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(getString(R.string.where_publish));
        mRightBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText(getString(R.string.finish_select));
        mRightBtn.setTextColor(getResources().getColor(R.color.green_color_2b));

        mAllSelectImg = (ImageView) findViewById(R.id.iv_publist_all);
        mAllSelectImg.setBackgroundResource(R.drawable.range_not_select);
        mCircleSelectImg = (ImageView) findViewById(R.id.iv_publist_circle);
        mCircleSelectImg.setBackgroundResource(R.drawable.range_not_select);
        mCircles = (MyListView) findViewById(R.id.xlv_publish_circles);
        mCircleList = new ArrayList<>();
        // The adapter wraps mCircleList itself, so clearing or filling that list and calling
        // notifyDataSetChanged is how rows are refreshed.
        mCircleAdpter = new PublishLiveAdapter<>(mContext, mCircleList, 1);
        if (mFootView == null) {
            mFootView = LayoutInflater.from(mContext).inflate(R.layout.foot_publish, null);
        }
        // The footer holds the three access-level choices and is not selectable; it is added
        // before setAdapter, which older Android versions require for footers.
        mCircles.addFooterView(mFootView, null, false);
        mCircles.setAdapter(mCircleAdpter);

        if (mDefaultCircleId != 0) {
            mCircleAdpter.setDefaultChooseCircleId(mDefaultCircleId);
        }

        mPublishCircles = (LinearLayout) findViewById(R.id.ll_circles);
        // These images live in the footer, so they are looked up on mFootView rather than the
        // activity layout.
        mPublicImg = (ImageView) ViewHolder.get(mFootView, R.id.iv_public_all);
        mPrivateImg = (ImageView) ViewHolder.get(mFootView, R.id.iv_private_circle);
        mHalfPublicImg = (ImageView) ViewHolder.get(mFootView, R.id.iv_half_public_all);
        // With an empty range the circle panel stays hidden and nothing loads until the
        // publish-circle row is tapped. An all_platform range marks only its image and loads
        // nothing, while every other non-empty range shows the panel and loads circles.
        if (!TextUtils.isEmpty(mRange)) {
            if (mRange.equals(getString(R.string.all_platform))) {
                mAllSelectImg.setBackgroundResource(R.drawable.public_or_private);
            } else if (mRange.equals(getString(R.string.living_public))) {
                mPublicImg.setBackgroundResource(R.drawable.public_or_private);
                mPublishCircles.setVisibility(View.VISIBLE);
                loadLearningCircles();
            } else if (mRange.equals(getString(R.string.living_private))) {
                mPrivateImg.setBackgroundResource(R.drawable.public_or_private);
                mPublishCircles.setVisibility(View.VISIBLE);
                loadLearningCircles();
            } else if (mRange.equals(getString(R.string.living_half_public))) {
                mHalfPublicImg.setBackgroundResource(R.drawable.public_or_private);
                mPublishCircles.setVisibility(View.VISIBLE);
                loadLearningCircles();
            } else {
                mPublishCircles.setVisibility(View.VISIBLE);
                loadLearningCircles();
            }
        }

        findViewById(R.id.ll_publish_circle).setOnClickListener(this);
        findViewById(R.id.ll_all_select).setOnClickListener(this);
        findViewById(R.id.ll_search_more).setOnClickListener(this);
        findViewById(R.id.ll_public_publish).setOnClickListener(this);
        findViewById(R.id.ll_private_publish).setOnClickListener(this);
        findViewById(R.id.ll_half_public_publish).setOnClickListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.btn_actionbar_right).setOnClickListener(this);

        mCircleAdpter.setOnPublishClickListener(this);

        // One dialog, reused whenever onSurePublish finds the tapped circle among the requested
        // ids.
        mPointDialog = new PointDialog(this);
        mPointDialog.setContent(getString(R.string.delete_one_publish));

        mPointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                // The selected image's tag is cast to int and used as the index into mCircleList,
                // so selection only happens after the user confirms.
                int tag = (int) mCircleSelectIv.getTag();
                mCircleList.get(tag).setisClick(true);
                mCircleSelectIv.setBackgroundResource(R.drawable.one_circle_selected);
                // ArrayList<Integer>.remove(int) removes by index, not by value: with requests [5,
                // 9] and mPosition 1 the list becomes [5]. Resetting to -1 keeps a later confirm
                // from removing again.
                if (mPosition != -1) {
                    // mPosition is the index set in onSurePublish.
                    mRequestCircleList.remove(mPosition);
                    mPosition = -1;
                }
            }

            @Override
            public void onCancelClick() {
                // Cancel leaves the circle unselected and the request list untouched.
                mPosition = -1;
            }
        });


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The all-platform option is always rejected with a toast and mRange is not changed.
            case R.id.ll_all_select:
                ToastUtil.showToast(mContext, "当前无法发布到全平台！");
                break;
            case R.id.ll_publish_circle:
                mPublishCircles.setVisibility(View.VISIBLE);
                // Circles load only the first time; afterwards only the option images are updated,
                // as loadLearningCircles also does after its response.
                if (mCircleList.size() == 0) {
                    loadLearningCircles();
                } else {
                    mAllSelectImg.setBackgroundResource(R.drawable.range_not_select);
                    mCircleSelectImg.setBackgroundResource(R.drawable.public_or_private);
                }
                // Switching to the appoint_circle placeholder makes sureRange still ask for an
                // access level.
                if (mRange.isEmpty() || mRange.equals(getString(R.string.all_platform)))
                    mRange = getString(R.string.appoint_circle);
                break;
            case R.id.ll_search_more:
                // Rebuilt from the flags so PublishMoreActivity receives the current choice, not
                // the one passed in.
                mCircleSelectedList.clear();
                for (int i = 0; i < mCircleList.size(); i++) {
                    if (mCircleList.get(i).getIsClick())
                        mCircleSelectedList.add(mCircleList.get(i));
                }
                Intent intent = new Intent(this, PublishMoreActivity.class);
                intent.putExtra("circleList", (Serializable) mCircleSelectedList);
                intent.putExtra("lectureId", mLectureId);
                if (mRequestCircleList != null && mRequestCircleList.size() > 0) {
                    intent.putIntegerArrayListExtra("requestCircleList", mRequestCircleList);
                }
                startActivityForResult(intent, REQUEST_PUBLISH_MORE);
                break;
            // The three access levels are mutually exclusive: each branch marks its own image,
            // clears the other two and sets mRange.
            case R.id.ll_public_publish:
                mPublicImg.setBackgroundResource(R.drawable.public_or_private);
                mPrivateImg.setBackgroundResource(R.drawable.range_not_select);
                mHalfPublicImg.setBackgroundResource(R.drawable.range_not_select);
                mRange = getString(R.string.living_public);
                break;
            case R.id.ll_half_public_publish:
                mHalfPublicImg.setBackgroundResource(R.drawable.public_or_private);
                mPublicImg.setBackgroundResource(R.drawable.range_not_select);
                mPrivateImg.setBackgroundResource(R.drawable.range_not_select);
                mRange = getString(R.string.living_half_public);
                break;
            case R.id.ll_private_publish:
                mPrivateImg.setBackgroundResource(R.drawable.public_or_private);
                mPublicImg.setBackgroundResource(R.drawable.range_not_select);
                mHalfPublicImg.setBackgroundResource(R.drawable.range_not_select);
                mRange = getString(R.string.living_private);
                break;
            // Returns the current mRange but the snapshot from onCreate, so circle changes are
            // discarded.
            case R.id.lv_img_btn_left:
                Intent intentback = new Intent();
                intentback.putExtra("range", mRange);
                intentback.putExtra("circles", (Serializable) mOldCircleSelect);
                setResult(REQUEST_CODE_PUBLISH, intentback);
                finish();
                break;
            case R.id.btn_actionbar_right:
                sureRange();
                break;
            default:
                break;
        }

    }

    @Override
    public void onSurePublish(int position, ImageView selectIv) {
        // Kept for the dialog's OK handler, which selects it later.
        mCircleSelectIv = selectIv;
        // 判断当前选中的圈子是否提出过申请
        if (mRequestCircleList != null && mRequestCircleList.size() > 0) {
            for (int i = 0; i < mRequestCircleList.size(); i++) {
                if (mRequestCircleList.get(i) == mCircleList.get(position).getCircleId()) {
                    mPosition = i;
                    mPointDialog.showDialog();
                    break;
                }
            }
        }
        // While the dialog is shown, selection waits for onOkClick; otherwise the circle is
        // selected at once.
        if (!mPointDialog.getDialogIsShow()) {
            mCircleList.get(position).setisClick(true);
            selectIv.setBackgroundResource(R.drawable.one_circle_selected);
        }

    }

    private void loadLearningCircles() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", "1");
        params.put("rows", "-1");
        params.put("my", "2");

        StringJsonArrayRequest<LearningCircle> requestQuestions = new StringJsonArrayRequest<>(
                MyApplication.getInstance().getConfig().LEARNING_CIRCLE_LIST, new Response.ErrorListener() {
            // Errors are ignored: the list and the option images stay as they were.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, new StringJsonArrayRequest.Listener<LearningCircle>() {

            @Override
            public void onResponse(ArrayResult<LearningCircle> result) {
                // Only a result that passes Result.defaultParser and carries data changes the
                // list.
                boolean isSuccess = Result.defaultParser(mContext, result, true);
                if (isSuccess && result.getData() != null) {
                    final List<LearningCircle> datas = result.getData();
                    // With an empty result the lists are not cleared; only the remaining
                    // selections are appended.
                    if (datas.size() > 0) {
                        mCircleList.clear();
                        mCircleList.addAll(datas);
                        mCirclesIn.clear();
                        mCirclesIn.addAll(datas);
                        // Each fetched circle is checked against the remaining selections; a match
                        // flags it clicked and is removed, so each selection matches once. Fetched
                        // ids [3, 7] and selected [7, 12]: circle 3 matches nothing and is
                        // unflagged, circle 7 is flagged, and [12] remains. With no selections the
                        // inner loop never runs and flags stay as parsed.
                        for (int m = 0; m < mCircleList.size(); m++) {
                            for (int n = 0; n < mCircleSelectedList.size(); n++) {
                                if (mCircleSelectedList.get(n).getCircleId() == mCircleList.get(m).getCircleId()) {
                                    mCircleList.get(m).setisClick(true);
                                    mCircleSelectedList.remove(n);
                                    break;
                                } else {
                                    mCircleList.get(m).setisClick(false);
                                }
                            }
                        }
                    }
                    // Leftover selections are appended, so circles the server did not return still
                    // show and stay selected; above, this gives [3, 7, 12].
                    mCircleList.addAll(mCircleSelectedList);
                    mCircleAdpter.notifyDataSetChanged();
                }
                // Marks the circle option even when the request did not succeed.
                mAllSelectImg.setBackgroundResource(R.drawable.range_not_select);
                mCircleSelectImg.setBackgroundResource(R.drawable.public_or_private);
            }
        }, LearningCircle.class, params);
        addDefaultRequest(requestQuestions);
    }

    private void sureRange() {
        // The selection is rebuilt from the flags, overwriting mCircleSelectedList.
        mCircleSelectedList.clear();
        for (int i = 0; i < mCircleList.size(); i++) {
            if (mCircleList.get(i).getIsClick())
                mCircleSelectedList.add(mCircleList.get(i));
        }
        // Checks run in order: no circle first, then a missing access level (empty or
        // appoint_circle); only then is the result returned.
        if (mCircleSelectedList.size() == 0) {
            ToastUtil.showToast(mContext, "没有选择需要发布的学习圈！");
        } else if (TextUtils.isEmpty(mRange) || mRange.equals(getString(R.string.appoint_circle))) {
            ToastUtil.showToast(mContext, "请选择访问权限再发布！");
        } else {
            Intent intent = new Intent();
            intent.putExtra("range", mRange);
            intent.putExtra("circles", (Serializable) mCircleSelectedList);
            setResult(REQUEST_CODE_PUBLISH, intent);
            finish();
        }
    }

    /**
     * Same result as the left action-bar button: the current range with the original circles.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("range", mRange);
        intent.putExtra("circles", (Serializable) mOldCircleSelect);
        setResult(REQUEST_CODE_PUBLISH, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from PublishMoreActivity that carry a circleList extra are handled.
        if (requestCode == REQUEST_PUBLISH_MORE
                && null != data.getSerializableExtra("circleList")) {
            mCircleList.clear();
            mCircleSelectedList.clear();
            // The reference is replaced by the returned list, which the merge below then consumes.
            mCircleSelectedList = (List<LearningCircle>) data.getSerializableExtra("circleList");
            // Same merge as loadLearningCircles, but over mCirclesIn, the last fetch, because
            // mCircleList may hold appended extras. Each flag is reset first, so with an empty
            // selection every circle ends up unselected.
            for (int i = 0; i < mCirclesIn.size(); i++) {
                mCirclesIn.get(i).setisClick(false);
                for (int j = 0; j < mCircleSelectedList.size(); j++) {
                    if (mCircleSelectedList.get(j).getCircleId() == mCirclesIn.get(i).getCircleId()) {
                        mCirclesIn.get(i).setisClick(true);
                        mCircleSelectedList.remove(j);
                        break;
                    } else {
                        mCirclesIn.get(i).setisClick(false);
                    }
                }
            }
            mCircleList.addAll(mCirclesIn);
            mCircleList.addAll(mCircleSelectedList);
            mCircleAdpter.notifyDataSetChanged();

            // The request ids are replaced from the applyCircleList extra; if it is absent this
            // becomes null, which the later null checks handle.
            mRequestCircleList = data.getIntegerArrayListExtra("applyCircleList");
        }
    }


}
