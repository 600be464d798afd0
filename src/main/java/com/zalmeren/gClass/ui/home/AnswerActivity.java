/*
 * Shows a graded exam or homework result: it requests the exam by the id passed in the launch
 * extras, shows pass or fail, the score totals and a grid of numbered item buttons, then renders
 * one item at a time in WebViews. The network callback fills mNewWorkList, mItemCount, mRights and
 * mShowAnalysis before setData builds the grid, so the adapter and setSubject only run once items
 * exist. Grid taps and horizontal flings share one cursor, mPosition; each move calls setSubject
 * for that index and then refreshes the adapter so the highlighted button follows.
 */
package com.zalmeren.gClass.ui.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.message.WorkContent;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.home.view.OptionsLayout;
import com.zalmeren.gClass.util.DisplayUtil;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.AnswerItemView;
import com.zalmeren.gClass.view.MyGridView;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * AnswerActivity.java
 * 答卷
 *
 */

public class AnswerActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout mReturnLl;
    private TextView mTitle,mCheckResultTv,mPassLineTv;

    private TextView mHomeworkNumberTV,mHomeworkScoreTV,mCorrectNumberTV,mErrorNumberTV;
    private FrameLayout mHomeworkResultLayout;
    private MyGridView mGv;
    private WebView mHomeworkContentWV,mAnswerWV,mAnswerContentWV;
    private MyAdapter mAnswerItemAdapter;

    /**
     * Items of the loaded exam in display order; grid positions, mPosition and swipe bounds all
     * index into this list, which is replaced wholesale on each successful load.
     */
    private List<WorkContent.ItemsBean> mNewWorkList;
    /**
     * Scratch copy of the current item's options, cleared and refilled by setSubject for each
     * non-subjective item.
     */
    private List<WorkContent.ItemsBean.OptionsBean> mOptionList;
    private LinearLayout mOptionsLL;
    /**
     * Holds the current item's raw answer, then for subjective items its wrapped HTML or the
     * unanswered placeholder.
     */
    private String myAnswer;
    /**
     * mItemCount drives the grid size and adapter count; a nonzero mShowAnalysis adds the analysis
     * block to each item.
     */
    private int mItemCount, mShowAnalysis;
    private GestureDetector mGestureDetector;
    /**
     * Comma-separated item ids from the server; an item counts as correct when its id appears in
     * this list.
     */
    private String mRights;

    private int mExamId = 0;
    private String  mExamName = "";
    /**
     * Index of the item on screen; it starts at 0, so the first item shows after loading, and it
     * stays within the list bounds through the checks in onFling.
     */
    private int mPosition = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);
        // The exam name and id come from the launch extras; mExamId keeps 0 if neither is set.
        if(getIntent()!=null){
            mExamName=getIntent().getExtras().getString("examName");
            mExamId = getIntent().getExtras().getInt("examId");
        }
        // Views and lists must exist before loadAnswer, because its callback writes into
        // mNewWorkList and the text views.
        initView();
        loadAnswer();
        setListener();
    }

    private void initView() {
        mReturnLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnLl.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(mExamName);
        mCheckResultTv =  (TextView) findViewById(R.id.tv_homework_check_result);
        mPassLineTv = (TextView) findViewById(R.id.tv_homework_pass_line);
        mHomeworkResultLayout = (FrameLayout) findViewById(R.id.ll_homework_result);
        mHomeworkNumberTV = (TextView) findViewById(R.id.tv_homework_number);
        mHomeworkScoreTV = (TextView) findViewById(R.id.tv_homework_score);
        mCorrectNumberTV = (TextView) findViewById(R.id.tv_correct_number);
        mErrorNumberTV = (TextView) findViewById(R.id.tv_error_number);
        mHomeworkContentWV = (WebView) findViewById(R.id.wv_homework_content);
        mAnswerContentWV = (WebView) findViewById(R.id.wv_one_answer);
        mNewWorkList = new ArrayList<>();
        mOptionList = new ArrayList<>();
        mOptionsLL = (LinearLayout) findViewById(R.id.ll_options);
        mAnswerWV = (WebView) findViewById(R.id.wv_subject_answer);

    }

    private void setListener() {
        // The detector is only fed from dispatchTouchEvent, which is how flings anywhere on the
        // screen, including over the WebViews, move between items.
        mGestureDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    // 滑动
                    @Override
                    public boolean onFling( MotionEvent e1,  MotionEvent e2,
                                            float velocityX, float velocityY) {
                        // A fling whose horizontal speed is under 100 px/s is consumed and ignored,
                        // whatever its vertical speed.
                        if(Math.abs(velocityX) < 100) {

                            return true;
                        }
                        // With no items loaded the adapter has not been created yet, so returning
                        // here also keeps the notify calls below from running on it.
                        if (mNewWorkList == null) {
                            return true;
                        } else if (mNewWorkList.size() == 0) {
                            return true;
                        }
                        // Only a mostly horizontal drag longer than 100 px changes item; for
                        // example, a 150 px leftward drag with 40 px of vertical travel advances
                        // by one.
                        if(Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
                            if (e1.getX() - e2.getX() > 100) {  // 从右向左
                                if (mPosition == mNewWorkList.size() - 1) {
                                    ToastUtil.showToast(AnswerActivity.this, "已是最后一题");
                                    return true;
                                }
                                mPosition = mPosition + 1;
                                setSubject(mPosition);
                                mAnswerItemAdapter.notifyDataSetChanged();
                                return true;
                            } else if (e1.getX() - e2.getX() < -100) {  // 从左向右
                                if (mPosition == 0) {
                                    ToastUtil.showToast(AnswerActivity.this, "已是第一题");
                                    return true;
                                }
                                mPosition = mPosition - 1;
                                setSubject(mPosition);
                                mAnswerItemAdapter.notifyDataSetChanged();
                                return true;
                            }
                        }
                        // Vertical or short flings fall through to the default listener, which
                        // does not consume them.
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }

                });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event goes to the detector first, but its result is ignored and normal dispatch
        // still runs, so scrolling and taps in child views keep working.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 打开试卷
     */
    private void loadAnswer() {
        // The request asks for one exam by id with the current access token; completeFlag and
        // correctFlag are sent fixed at "1".
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("examId", String.valueOf(mExamId));
        params.put("completeFlag", "1");
        params.put("correctFlag", "1");
        StringJsonObjectRequest<WorkContent> request = new StringJsonObjectRequest<WorkContent>(MyApplication.getInstance().getConfig().ONE_HOMEWORK,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showToast(AnswerActivity.this,R.string.homework_open_failed);
                    }
                }, new StringJsonObjectRequest.Listener<WorkContent>() {

            @Override
            public void onResponse(ObjectResult<WorkContent> result) {
                // Any message from the server is shown first, whether the call succeeded or not.
                if (result.getResultMsg() != null) {
                    ToastUtil.showToast(AnswerActivity.this, result.getResultMsg());
                }
                // The parser decides success; only then is the data used, otherwise a generic data
                // error toast appears.
                boolean success = Result.defaultParser(AnswerActivity.this, result, true);
                if (success && result.getData() != null) {
                    WorkContent workContent = result.getData();
                    if(workContent.getItems() == null || workContent.getItems().isEmpty()){
                        ToastUtil.showToast(AnswerActivity.this,R.string.no_homework_items);
                    }else {
                        // Count, rights and the analysis switch are stored before setData, since
                        // the grid sizing and adapter read these fields.
                        mItemCount = workContent.getItems().size();
                        mRights = workContent.getRights();
                        mShowAnalysis = workContent.getShowAnalysis();
                        mNewWorkList.clear();
                        mNewWorkList.addAll(result.getData().getItems());
                        setData(workContent);
                    }
                } else {
                    ToastUtil.showErrorData(AnswerActivity.this);
                }
            }
        }, WorkContent.class, params);
        addDefaultRequest(request);
    }

    private void setData(WorkContent workContent){

        // An equal score passes: a score of 60 with a pass line of 60 shows the pass text on a
        // green background.
        if (workContent.getScore() >= workContent.getPassLine()) {
            mCheckResultTv.setText("通过");
            mHomeworkResultLayout.setBackgroundColor(getResources().getColor(R.color.green_color_2b));
        } else {
            mCheckResultTv.setText("不通过");
            mHomeworkResultLayout.setBackgroundColor(getResources().getColor(R.color.red));
        }
        mPassLineTv.setText(String.valueOf(workContent.getPassLine()));
        mHomeworkNumberTV.setText("总分：" + String.valueOf(workContent.getTotalScore()));
        mHomeworkScoreTV.setText("得分：" + String.valueOf(workContent.getScore()));
        mCorrectNumberTV.setText("答对题数：" + String.valueOf(workContent.getCorrectCount()));
        mErrorNumberTV.setText("答错题数：" + String.valueOf(workContent.getErrorCount()));

        // The grid is looked up here instead of in initView, so it exists only after the first
        // successful load.
        mGv = (MyGridView) findViewById(R.id.gv_item_number);

        // Width for short exams is 38 dp per item minus one plus 28 dp for the last cell; three
        // items give 38 × 2 + 28 = 104 dp before conversion to pixels.
        int width = DisplayUtil.dip2px(mContext, 38) * (mItemCount-1) +
                DisplayUtil.dip2px(mContext, 28);
        LinearLayout.LayoutParams linearParams =new LinearLayout.LayoutParams(
                width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Under eight items the grid gets that exact width with one column per item; from eight
        // upward it keeps its layout width and wraps at eight columns.
        if (mItemCount < 8) {
            mGv.setLayoutParams(linearParams);
            mGv.setNumColumns(mItemCount);
        } else {
            mGv.setNumColumns(8);
        }
        mGv.setColumnWidth(DisplayUtil.dip2px(mContext,28));
        mGv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        // A new adapter is made on each load, so it always reflects the freshly stored item count
        // and rights.
        mAnswerItemAdapter = new MyAdapter(this);

        mGv.setAdapter(mAnswerItemAdapter);
        mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Tapping a number jumps straight to that item; the adapter refresh moves the
                // selected highlight.
                mPosition = position;
                setSubject(mPosition);
                mAnswerItemAdapter.notifyDataSetChanged();
            }
        });

        // Shows the item at the current cursor, which is the first item on the first load.
        setSubject(mPosition);

    }

    /**
     * Grid adapter with one numbered cell per loaded item; it has no data of its own and reads the
     * activity's fields directly.
     */
    class MyAdapter extends BaseAdapter {
        private Context context;

        MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mItemCount;
        }

        @Override
        public Object getItem(int item) {
            // Items are identified only by position, so the position itself is returned as the
            // item.
            return item;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            AnswerItemView answerItemView;
            if (convertView == null) {
                answerItemView = new AnswerItemView(context);
                // New cells get a fixed 28 dp square size, matching the column width set in
                // setData; recycled cells keep it.
                answerItemView.setLayoutParams(new AbsListView.LayoutParams(DisplayUtil.dip2px(mContext,28), DisplayUtil.dip2px(mContext,28)));
            } else {
                answerItemView = (AnswerItemView) convertView;
            }
            boolean isCorrect = false;
            // Each item id is compared as text with every trimmed entry of mRights; with "12, 15"
            // an item whose id is 15 matches the second entry and is marked correct.
            if (mRights != null && !mRights.isEmpty()) {
                for (int i = 0; i < mRights.split(",").length; i++) {
                    if (mRights.split(",")[i].trim().equals(String.valueOf(mNewWorkList.get(position).getItemId()))) {
                        isCorrect = true;
                        break;
                    } else {
                        isCorrect = false;
                    }
                }
            }else {
                isCorrect = false;
            }
            // Cells are labelled from 1, one more than their position, and the same label is
            // stored as the tag.
            answerItemView.setItemData(position+1, isCorrect, false);
            answerItemView.setTag(String.valueOf(position+1));
            if (mPosition == position) {
                answerItemView.selectAnswerItem();
            } else {
                answerItemView.unselectAnswerItem();
            }
            return answerItemView;
        }
    }

    /**
     * Maps the numeric item type to its Chinese label; 5 and 6 share the subjective label, any
     * other number gives an empty string, and text that is not a number makes Integer.valueOf
     * throw.
     */
    private String getItemTypeName(String itemTypeId){
        String itemTypeName = "";
        switch (Integer.valueOf(itemTypeId)) {
            case 1:
                itemTypeName = "单选题";
                break;
            case 2:
                itemTypeName = "多选题";
                break;
            case 3:
                itemTypeName = "判断题";
                break;
            case 4:
                itemTypeName = "填空题";
                break;
            case 5:
                itemTypeName = "主观题";
                break;
            case 6:
                itemTypeName = "主观题";
                break;
            default:
                break;
        }
        return itemTypeName;
    }

    /**
     * Renders one item: the title goes to one WebView, the correct answer and analysis to a
     * second, and the options or written answer are rebuilt inside mOptionsLL.
     */
    private void setSubject(int position){
        int itemType = Integer.valueOf(mNewWorkList.get(position).getItemType());
        myAnswer = mNewWorkList.get(position).getMyAnswer();
        // Clearing the options container first keeps controls from the previous item from piling
        // up.
        mOptionsLL.removeAllViews();
        String title =mNewWorkList.get(position).getItemTitle();
        String itemTypeName = getItemTypeName(mNewWorkList.get(position).getItemType());
        // Paragraph tags become spans so the item text stays on the same line as the number and
        // type prefix added next.
        title = myReplaceAll(title, "<p","<span");
        title = myReplaceAll(title, "/p>","/span>");
        // For the first item, a single-choice type and a score of 5, the heading reads "1、(单选题) "
        // then the title and "(5分)".
        title = "<span style=\"font-size: 14px;\">"+String.valueOf(position+1)+"、("+itemTypeName+") "+title
                +"("+String.valueOf(mNewWorkList.get(position).getItemScore())+"分)"+"</span>\n";
        String data = "";

        String correctList = mNewWorkList.get(position).getCorrectList();
        // Subjective items (type 5) show the awarded score, the reviewer's remark if present, and
        // the analysis when enabled.
        if (itemType == 5){
            data = "<div>"+"得分："+mNewWorkList.get(position).getMyScore()+"</div>";
            if (!TextUtils.isEmpty(mNewWorkList.get(position).getRemark())){
                data = data + "<div>" +"点评: "+mNewWorkList.get(position).getRemark()+"</div>";
            }
            if (mShowAnalysis != 0){
                if (!TextUtils.isEmpty(mNewWorkList.get(position).getAnalysis())) {
                    data = data + "<div>" +"解析："+mNewWorkList.get(position).getAnalysis()+"</div>";
                }else {
                    data = data + "<div>解析：无</div>";
                }
            }
        }else if (itemType == 3){
            String optionContent = "";
            for (WorkContent.ItemsBean.OptionsBean optionsBean : mNewWorkList.get(position).getOptions()){
                if (correctList.equals(optionsBean.getOptionId())){
                    optionContent = optionsBean.getContent();
                    break;
                }
            }
            data = "答疑:" +"正确选项 "+ optionContent;
            if (mShowAnalysis != 0){
                if (!TextUtils.isEmpty(mNewWorkList.get(position).getAnalysis())) {
                    data = data + "<div>" +"解析："+mNewWorkList.get(position).getAnalysis()+"</div>";
                }else {
                    data = data + "<div>解析：无</div>";
                }
            }
        } else if (StringUtils.isEmpty(correctList)){
            if (mShowAnalysis != 0){
                if (!TextUtils.isEmpty(mNewWorkList.get(position).getAnalysis())) {
                    data = "解析: " +mNewWorkList.get(position).getAnalysis();
                }else {
                    data = "解析: 无";
                }
            }
        }else {
            // Remaining choice items show the correct list as received from the server.
            data = "答疑:" +"正确选项 "+ mNewWorkList.get(position).getCorrectList();
            if (mShowAnalysis != 0){
                if (!TextUtils.isEmpty(mNewWorkList.get(position).getAnalysis())) {
                    data = data + "<div>" +"解析："+mNewWorkList.get(position).getAnalysis()+"</div>";
                }else {
                    data = data + "<div>解析：无</div>";
                }
            }
        }
        // The answer block gets the same paragraph-to-span change and the same 14px wrapper as the
        // title.
        data = myReplaceAll(data, "<p","<span");
        data = myReplaceAll(data, "/p>","/span>");
        data = "<span style=\"font-size: 14px;\">"+data+"</span>\n";
        mAnswerContentWV.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        mHomeworkContentWV.loadDataWithBaseURL(null, title, "text/html","utf-8", null);

        // Subjective items show the student's written answer, or a placeholder, in a grey WebView
        // placed into the options container.
        if(itemType==5){
            if (myAnswer != null && !myAnswer.isEmpty()){
                myAnswer = myReplaceAll(myAnswer, "<p", "<span");
                myAnswer = myReplaceAll(myAnswer, "/p>", "/span>");
                myAnswer = "<span style=\"font-size: 14px;\">" + myAnswer + "</span>\n";
                mAnswerWV.loadDataWithBaseURL(null, myAnswer, "text/html", "utf-8", null);
                mOptionsLL.addView(mAnswerWV);
            }else {
                myAnswer = "<span style=\"font-size: 14px;\">" +"未回答"+ "</span>\n";
                mAnswerWV.loadDataWithBaseURL(null, myAnswer, "text/html", "utf-8", null);
                mOptionsLL.addView(mAnswerWV);
            }
            mAnswerWV.setBackgroundColor(Color.rgb(238, 238, 238));
            mAnswerWV.setVisibility(View.VISIBLE);
        }else {
            // For objective items the answer WebView is hidden and one OptionsLayout per option is
            // added, given its index, the option count, the item type and the student's answer.
            mAnswerWV.setVisibility(View.GONE);
            mOptionList.clear();
            mOptionList.addAll(mNewWorkList.get(position).getOptions());
            for(int i = 0;i < mOptionList.size();i++){
                OptionsLayout optionsLayout = new OptionsLayout(this,mOptionList.get(i),i,mOptionList.size(),itemType,myAnswer);
                mOptionsLL.addView(optionsLayout);
            }
        }
    }

    /**
     * Replaces every occurrence of a literal token by splitting on it and joining the parts with
     * the replacement; split takes a regex, so tokens such as "<p" and "/p>", which have no regex
     * metacharacters, match literally.
     */
    private String myReplaceAll(String oldString,String regulationg,String replace){
        String x2 = oldString;
        String string = "";
        // Java's split drops trailing empty parts, so a token at the end of the input leaves no
        // empty last part to join after.
        String[] x = x2.split(regulationg);
        for (int i = 0; i < x.length; i++) {
            if (i == x.length-1) {
                string = string + x[i];
                // Puts back one replace for a token at the very end. For "a<p", the original
                // ends with the token, so the result is "a<span". A leading token still works
                // through the normal path: "<pa" gives ["", "a"], then "<spana".
                if (x2.endsWith(regulationg)) {
                    string = string +replace;
                }
            }else {
                string = string + x[i] + replace;
            }
        }
        return  string;
    }


    @Override
    public void onClick(View v) {
        // Only the back button in the title bar is registered here, and it closes the screen.
        switch (v.getId()) {
            case R.id.lv_img_btn_left://返回上页
                finish();
                break;
        }
    }

}
