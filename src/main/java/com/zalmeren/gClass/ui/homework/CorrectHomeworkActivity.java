/*
 * Teacher's screen for grading one student's homework submission, or for viewing it read-only when
 * the "marked" extra is true. onCreate reads the submission's details from the Intent. loadData
 * fills the header and fetches the item list into mItemList, and showItemData renders one item at
 * a time. The score the teacher picks on the wheel lives in mItemScoreTv's tag, and
 * saveShowedItemData copies that tag and the comment back into the current ItemBean before any
 * navigation or submit. The submit button serializes every item through formatCorrectResult and
 * posts them in one request, so a score that is never saved back is never sent.
 */
package com.zalmeren.gClass.ui.homework;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wheelview.OnWheelChangedListener;
import com.wheelview.OnWheelClickedListener;
import com.wheelview.WheelView;
import com.wheelview.adapter.NumericWheelAdapter;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.HomeworkItemsResult;
import com.zalmeren.gClass.dialog.PointDialog;
import com.zalmeren.gClass.helper.AvatarHelper;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.DisplayUtil;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.TimeUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.MyGridView;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 批改单份作业(老师)
 */
public class CorrectHomeworkActivity extends BaseActivity implements View.OnClickListener {
    private WebView mItemTitleWv;
    private WebView mItemAnswerWv;
    private TextView mItemScoreTv;
    private EditText mItemCommentEt;
    private Button mPrevBtn;
    private Button mNextBtn;
    private MyGridView mItemNumberGv;
    private TextView mTitleTv;
    private Button mRightBtn;
    private WheelView mWheelviewScore;

    private List<HomeworkItemsResult.ItemBean> mItemList;

    /**
     * True when the submission is already graded: the screen is then read-only, with no submit
     * button, no score wheel and a disabled comment box.
     */
    private boolean mMarkFlag;
    private int mHomeworkId;
    private int mSubmitId;
    private int mSubmitUserId;
    private String mSubmitUserName;
    /**
     * Position in mItemList of the item on screen; showItemData sets it and saveShowedItemData
     * writes into that item.
     */
    private int mShowedItemIndex;
    private NumberGvAdapter mNumberGvAdapter;

    private String answer;

    private ImageView mUserAvatarIv;

    private TextView mUserNameTv;
    private TextView mSubmitTimeTv;
    private TextView mScoreTitleTv;
    private TextView mScoreValueTv;

    private long mSubmitTime;
    private String mHomeworkName;
    private int mScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_correct_homework);

        mMarkFlag = getIntent().getBooleanExtra("marked", false);
        mHomeworkId = getIntent().getIntExtra("homeworkId", 0);
        mSubmitId = getIntent().getIntExtra("submitId", 0);
        mScore = getIntent().getIntExtra("score", 0);
        mSubmitTime = getIntent().getLongExtra("submitTime", 0);
        mSubmitUserName = getIntent().getStringExtra("submitUserName");
        mSubmitUserId = getIntent().getIntExtra("submitUserId", 0);
        mHomeworkName = getIntent().getStringExtra("homeworkName");


        initView();
        loadData();
    }

    private void initView() {
        mUserAvatarIv = (ImageView) findViewById(R.id.iv_user_avatar);
        mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
        mSubmitTimeTv = (TextView) findViewById(R.id.tv_submit_time);
        mScoreTitleTv = (TextView) findViewById(R.id.tv_score_title);
        mScoreValueTv = (TextView) findViewById(R.id.tv_score_value);

        mItemTitleWv = (WebView) findViewById(R.id.wv_item_title);
        mItemAnswerWv = (WebView) findViewById(R.id.wv_item_answer);
        mItemScoreTv = (TextView) findViewById(R.id.item_score_tv);
        mItemCommentEt = (EditText) findViewById(R.id.et_item_comment);
        mPrevBtn = (Button) findViewById(R.id.prev_btn);
        mNextBtn = (Button) findViewById(R.id.next_btn);
        mItemNumberGv = (MyGridView) findViewById(R.id.gv_item_number);
        mWheelviewScore = (WheelView) findViewById(R.id.wheelview_score_items);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(mHomeworkName);

        // mRightBtn is only looked up in grading mode, so it stays null in read-only mode and
        // every later use checks for null.
        if (!mMarkFlag) {
            mRightBtn = (Button) findViewById(R.id.btn_actionbar_right);
            mRightBtn.setVisibility(View.VISIBLE);
            mRightBtn.setText(R.string.submit);
            mRightBtn.setTextColor(getResources().getColor(R.color.green_color_2b));
            mRightBtn.setOnClickListener(this);
        }

        mPrevBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);

        // The wheel built in showItemData runs from 0 to the item's full score, so the clicked
        // item index is the score itself. For example, on a 5-point item, tapping the fourth row
        // gives score 3. The tag, not the text, is what saveShowedItemData reads.
        mWheelviewScore.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                mItemScoreTv.setText(String.valueOf(itemIndex));
                mItemScoreTv.setTag(itemIndex);
                mItemScoreTv.setTextColor(getResources().getColor(R.color.green_color_2b));
                mWheelviewScore.setVisibility(View.GONE);
            }
        });

        // Scrolling updates the score and tag live without hiding the wheel; only a click or
        // another control closes it.
        mWheelviewScore.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mItemScoreTv.setText(String.valueOf(newValue));
                mItemScoreTv.setTag(newValue);
                mItemScoreTv.setTextColor(getResources().getColor(R.color.green_color_2b));
            }
        });

        // Both focusing and tapping the comment box close an open wheel, so the wheel does not
        // stay over the screen while the teacher types a comment.
        mItemCommentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mWheelviewScore.getVisibility() == View.VISIBLE) {
                    mWheelviewScore.setVisibility(View.GONE);
                }
            }
        });

        mItemCommentEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWheelviewScore.getVisibility() == View.VISIBLE) {
                    mWheelviewScore.setVisibility(View.GONE);
                }
            }
        });


    }

    /**
     * The header shows the score passed in the Intent, labelled as the total when graded and as
     * the objective score otherwise.
     */
    private void loadData() {
        mUserNameTv.setText(mSubmitUserName);
        String submitTime = "提交时间：" + TimeUtils.f_long_2_str(mSubmitTime);
        mSubmitTimeTv.setText(submitTime);

        if (mMarkFlag) {
            mScoreTitleTv.setText(R.string.total_score);
        } else {
            mScoreTitleTv.setText(R.string.objective_score);
        }

        mScoreValueTv.setText(String.valueOf(mScore));

        AvatarHelper.getInstance().displayAvatar(String.valueOf(mSubmitUserId), mUserAvatarIv, true);

        // The adapter is built around the same empty list object that loadSubmittedPaper later
        // fills in place, so notifyDataSetChanged sees the loaded items without the adapter being
        // recreated.
        mItemList = new ArrayList<>();
        mNumberGvAdapter = new NumberGvAdapter(mContext, mItemList, mMarkFlag);

        loadSubmittedPaper(mSubmitUserId, mSubmitId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each move first saves the current item and then clamps the new index. For example,
            // with 3 items, Next on index 2 stays on 2 and redraws that item.
            case R.id.prev_btn:
                saveShowedItemData(mShowedItemIndex);
                mShowedItemIndex--;
                if (mShowedItemIndex < 0) {
                    mShowedItemIndex = 0;
                }
                showItemData(mShowedItemIndex);
                break;
            case R.id.next_btn:
                saveShowedItemData(mShowedItemIndex);
                mShowedItemIndex++;
                if (mShowedItemIndex >= mItemList.size()) {
                    mShowedItemIndex = mItemList.size() - 1;
                }
                showItemData(mShowedItemIndex);
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;
            // This listener is only attached in grading mode, by showItemData. Opening the wheel
            // syncs it with the shown score. If the text is a number, the wheel jumps to it. If
            // the text is the gray "out of N" hint, the wheel's current item (0 after showItemData
            // resets it) becomes the score, which makes an ungraded item graded with 0.
            case R.id.rl_item_score:
                if (mWheelviewScore.getVisibility() == View.VISIBLE) {
                    mWheelviewScore.setVisibility(View.GONE);
                } else {
                    String itemScore = mItemScoreTv.getText().toString();
                    mWheelviewScore.setVisibility(View.VISIBLE);

                    if (StringUtils.isNumeric(itemScore)) {
                        mWheelviewScore.setCurrentItem(Integer.valueOf(itemScore));
                        mItemScoreTv.setTag(Integer.valueOf(itemScore));
                    } else {
                        mItemScoreTv.setText(String.valueOf(mWheelviewScore.getCurrentItem()));
                        mItemScoreTv.setTag(mWheelviewScore.getCurrentItem());
                    }
                }
                break;
            case R.id.btn_actionbar_right:
                // The on-screen item is saved first so a score picked just before submitting is
                // counted. Items still at -1 only change the confirmation text; they are still
                // submitted.
                saveShowedItemData(mShowedItemIndex);

                boolean bExistUncorrectItem = false;
                for (int i = 0; i < mItemList.size(); i++) {
                    HomeworkItemsResult.ItemBean itemBean = mItemList.get(i);
                    if (itemBean.getMyScore() < 0) {
                        bExistUncorrectItem = true;
                        break;
                    }
                }

                String content;
                if (bExistUncorrectItem) {
                    content = "有题目未批改,继续提交吗?";
                } else {
                    content = "是否确认提交!";
                }

                PointDialog pointDialogAgain = new PointDialog(this);
                pointDialogAgain.setContent(content);
                pointDialogAgain.showDialog();
                pointDialogAgain.setListener(new PointDialog.OnClickListener() {
                    @Override
                    public void onOkClick() {
                        // The request is only sent after the teacher confirms in the dialog;
                        // cancelling does nothing.
                        correctOneHomework();
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 获取某用户提交的考试试卷
     */
    private void loadSubmittedPaper(int userId, int submitId) {
        // The request is built from the activity's fields, with mHomeworkId sent as examId and
        // mSubmitId identifying the submission.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("examId", String.valueOf(mHomeworkId));
        params.put("submitId", String.valueOf(mSubmitId));

        StringJsonObjectRequest<HomeworkItemsResult> requestSource =
                new StringJsonObjectRequest<HomeworkItemsResult>(
                        MyApplication.getInstance().getConfig().ONE_HOMEWORK_DETAIL, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network error the submit button is hidden, so a teacher cannot
                        // submit grades for a paper that never loaded.
                        ToastUtil.showErrorNet(mContext);
                        if (mRightBtn != null) {
                            mRightBtn.setVisibility(View.GONE);
                        }
                    }
                }, new StringJsonObjectRequest.Listener<HomeworkItemsResult>() {
                    @Override
                    public void onResponse(ObjectResult<HomeworkItemsResult> result) {
                        boolean success = Result.defaultParser(mContext, result, true);
                        // The list is cleared before refilling. When the server returns no items,
                        // the screen stays empty and the number grid is never set up.
                        if (success && result.getData() != null) {
                            mItemList.clear();
                            if (result.getData().getItemList() != null && result.getData().getItemList().size() > 0) {
                                mItemList.addAll(result.getData().getItemList());
                                // showItemData(0) runs before initItemNumberGv. The grid adapter
                                // reads the list directly, so the order does not affect what the
                                // grid shows.
                                showItemData(0);
                                initItemNumberGv();
                            }
                        }
                    }
                }, HomeworkItemsResult.class, params);
        addDefaultRequest(requestSource);
    }

    /**
     * 提交作业批改结果
     */
    private void correctOneHomework() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("submitId", String.valueOf(mSubmitId));
        params.put("goalList", formatCorrectResult(mItemList));
        StringJsonObjectRequest<Void> requestSource = new StringJsonObjectRequest<Void>(
                MyApplication.getInstance().getConfig().CORRECT_ONE_HOMEWORK, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                // On success the caller gets RESULT_OK, a broadcast with this action string is
                // sent for other listeners, and the screen closes. Failure leaves the screen open
                // with the teacher's edits kept in mItemList.
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    ToastUtil.showToast(mContext, R.string.correct_result_submit_success);
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    sendBroadcast(new Intent("ationn.submit.homework.success"));
                    finish();
                } else {
                    ToastUtil.showToast(mContext, R.string.correct_result_submit_failed);
                }
            }
        }, Void.class, params);
        addDefaultRequest(requestSource);
    }

    /**
     * 保存当前显示题目结果
     */
    private void saveShowedItemData(int index) {
        // Out-of-range indexes are ignored, which also covers calls made before any item has
        // loaded.
        if (index < 0 || index >= mItemList.size()) {
            return;
        }
        HomeworkItemsResult.ItemBean item = mItemList.get(index);
        if (item == null) {
            return;
        }

        // The score comes from mItemScoreTv's tag, not its text. showItemData and the wheel
        // listeners always set the tag, so it holds an Integer whenever an item is shown.
        int itemScore = Integer.valueOf(mItemScoreTv.getTag().toString());
        String itemComment = mItemCommentEt.getText().toString();

        // A tag of -1 means the teacher has not picked a score. In that case neither the score nor
        // the comment is stored, so a comment typed on an ungraded item is lost when moving away.
        if (itemScore != -1) {
            item.setMyScore(itemScore);
            item.setRemark(itemComment);
            updateItemNumberGv();
        }
    }

    /**
     * 显示指定序号的试题
     */
    private void showItemData(int index) {
        // An index outside the list only shows a toast and returns, leaving mShowedItemIndex and
        // the displayed item unchanged.
        if (mItemList == null || mItemList.size() == 0) {
            ToastUtil.showToast(mContext, "无数据");
            return;
        }

        if (index >= mItemList.size()) {
            index = mItemList.size() - 1;

            ToastUtil.showToast(mContext, "已到最后一题");
            return;
        }

        if (index < 0) {
            ToastUtil.showToast(mContext, "已到第一题");
            return;
        }

        HomeworkItemsResult.ItemBean item = mItemList.get(index);

        String itemTitle = item.getItemTitle();
        // The title is wrapped in a 14px span together with the item's number and its point value,
        // and loaded as HTML with no base URL.
        itemTitle = "<span style=\"font-size: 14px;\">" + item.getItemIndex() + "." +
                itemTitle + "(" + String.valueOf(item.getItemScore()) +
                "分)</span>\n";
        mItemTitleWv.loadDataWithBaseURL(null, itemTitle, "text/html", "utf-8", null);

        answer = "<span style=\"font-size: 14px;\">" + item.getMyAnswer() + "</span>";
        mItemAnswerWv.loadDataWithBaseURL(null, answer, "text/html", "utf-8", null);
        mItemAnswerWv.setBackgroundColor(Color.rgb(238, 238, 238));

        if (item.getRemark() == null || item.getRemark().trim().isEmpty()) {
            mItemCommentEt.setText("");
        } else {
            mItemCommentEt.setText(item.getRemark());
        }

        // The wheel is reset to 0 and hidden for each item, so it never shows the previous item's
        // value when it is opened next.
        mWheelviewScore.setCurrentItem(0);
        mWheelviewScore.setVisibility(View.GONE);

        // In read-only mode an ungraded score of -1 is shown as 0, and the comment box is filled
        // and disabled so it cannot be edited.
        if (mMarkFlag) {
            int itemTag;
            String itemScore;
            if (item.getMyScore() == -1) {
                itemScore = "0";
                itemTag = 0;
            } else {
                itemScore = String.valueOf(item.getMyScore());
                itemTag = item.getMyScore();
            }
            mItemScoreTv.setText(itemScore);
            mItemScoreTv.setTag(itemTag);
            mItemCommentEt.setText(item.getRemark());
            mItemCommentEt.setEnabled(false);
            mItemScoreTv.setTextColor(getResources().getColor(R.color.green_color_2b));
        } else {
            // In grading mode an ungraded item shows a gray "total N points" hint with tag -1.
            // This is the non-numeric text that the rl_item_score click later replaces with a real
            // score.
            if (item.getMyScore() == -1) {
                mItemScoreTv.setTextColor(getResources().getColor(R.color.gray_text_color_c9));
                mItemScoreTv.setText("总分" + item.getItemScore() + "分");
                mItemScoreTv.setTag(-1);
            } else {
                mItemScoreTv.setTextColor(getResources().getColor(R.color.green_color_2b));
                mItemScoreTv.setText(String.valueOf(item.getMyScore()));
                mItemScoreTv.setTag(item.getMyScore());
                mItemCommentEt.setText(item.getRemark());
            }
            findViewById(R.id.rl_item_score).setOnClickListener(this);

            // The wheel adapter is rebuilt per item so its range is 0 to that item's full score.
            NumericWheelAdapter wheelAdapter = new NumericWheelAdapter(mContext, 0, item.getItemScore());
            wheelAdapter.setLabel("");
            mWheelviewScore.setViewAdapter(wheelAdapter);
        }

        mShowedItemIndex = index;
    }

    /**
     * 返回作业批改结果的json字符串
     */
    private String formatCorrectResult(List<HomeworkItemsResult.ItemBean> itemList) {
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < itemList.size(); i++) {
            HomeworkItemsResult.ItemBean itemBean = itemList.get(i);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("itemId", itemBean.getItemId());
            // Negative scores, meaning ungraded items, are sent as 0, so every item in the list
            // appears in goalList. An empty list produces "[]".
            jsonObject.addProperty("goalScore",itemBean.getMyScore() < 0 ? 0 : itemBean.getMyScore());
            jsonObject.addProperty("remark", itemBean.getRemark());
            jsonArray.add(jsonObject);
        }
        return jsonArray.toString();
    }

    /**
     * 初始化题目序号显示区域
     */
    private void initItemNumberGv() {
        if (mItemList.size() <= 0) {
            mItemNumberGv.setVisibility(View.GONE);
        } else {
            int length = mItemList.size();
            mItemNumberGv = (MyGridView) findViewById(R.id.gv_item_number);
            // The width fits one 24dp cell plus 34dp for each further cell, meaning 10dp of
            // spacing per column. For example, 4 items give 34×3+24 = 126dp. It is only applied
            // below 10 items; with 10 or more items the grid keeps its layout width and uses 10
            // columns.
            int width = DisplayUtil.dip2px(mContext, 34) * (length - 1) + DisplayUtil.dip2px(mContext, 24);
            LinearLayout.LayoutParams linearParams =
                    new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (length < 10) {
                mItemNumberGv.setLayoutParams(linearParams);
                mItemNumberGv.setNumColumns(length);
            } else {
                mItemNumberGv.setNumColumns(10);
            }

            mItemNumberGv.setColumnWidth(DisplayUtil.dip2px(mContext, 24));
            mItemNumberGv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            mItemNumberGv.setAdapter(mNumberGvAdapter);

            // Tapping a number saves the current item before jumping, the same order the Prev and
            // Next buttons use.
            mItemNumberGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    saveShowedItemData(mShowedItemIndex);
                    showItemData(position);
                }
            });
        }
    }

    /**
     * 更新题目序号显示区域
     */
    private void updateItemNumberGv() {
        // Called after each saved score so that a cell turns from gray to green as soon as its
        // item is graded.
        mNumberGvAdapter.notifyDataSetChanged();
    }

    /**
     * Draws the numbered cells of the item grid. Its count comes from mDataList, while getView
     * reads the outer mItemList at the same position. Both refer to the same list object passed in
     * by loadData.
     */
    private class NumberGvAdapter<T> extends BaseAdapter {

        private List<T> mDataList;
        private boolean mMarkFlag;
        private Context mContext;

        NumberGvAdapter(Context context, List<T> dataList, boolean markFlag) {
            mContext = context;
            mDataList = dataList;
            mMarkFlag = markFlag;
        }


        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;

            // Recycled cells are reused as they are. Only newly created ones get the fixed 24dp
            // square size.
            if (convertView == null) {
                textView = new TextView(mContext);
                textView.setLayoutParams(new AbsListView.LayoutParams(
                        DisplayUtil.dip2px(mContext, 24), DisplayUtil.dip2px(mContext, 24)));
            } else {
                textView = (TextView) convertView;
            }

            HomeworkItemsResult.ItemBean item = mItemList.get(position);
            // In read-only mode every cell is green. In grading mode a cell is gray while its
            // item's score is -1 and green once a score has been saved.
            if (mMarkFlag) {
                textView.setBackgroundResource(R.color.green_color_2b);
                textView.setTextColor(getResources().getColor(R.color.white));
            } else {
                if (item.getMyScore() == -1) {
                    textView.setBackgroundResource(R.color.gray_bg_ee);
                    textView.setTextColor(getResources().getColor(R.color.gray_line_separator_c9));
                } else {
                    textView.setBackgroundResource(R.color.green_color_2b);
                    textView.setTextColor(getResources().getColor(R.color.white));
                }
            }

            // The label is the item's own index from the server, not its position in the grid.
            textView.setText(String.valueOf(item.getItemIndex()));
            textView.setGravity(Gravity.CENTER);

            return textView;
        }
    }
}
