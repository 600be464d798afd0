/*
 * Shows the search entry screen, where the user types a keyword, picks lecture or circle scope
 * from a popup, and sees hot and history tags loaded from the server. The scope starts from the
 * "searchType" intent extra and changes through the popup callbacks. Tapping a tag only fills the
 * edit text. A TextWatcher keeps hasText in step with the field and turns the right-hand button
 * into Search or Cancel. That button then either opens SearchResultActivity with the keyword and
 * scope or closes this screen.
 */
package com.zalmeren.gClass.ui.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.SearchBean;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.home.view.SearchChoosePopupWindow;
import com.zalmeren.gClass.ui.home.view.SearchFlowLayout;
import com.zalmeren.gClass.util.StatusBarUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.ClearEditText;
import com.zalmeren.gClass.view.DataLoadView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChairSearchActivity extends BaseActivity implements View.OnClickListener,
        SearchChoosePopupWindow.SearchChoosePopupWindowListener {

    private SearchFlowLayout mHistoryTagFl;
    private SearchFlowLayout mHotTagFl;
    private ClearEditText mClearET;
    private TextView mCancelOrSearchTV;
    private DataLoadView mDataLoadView;
    private InputMethodManager mInputManager;
    /**
     * True only while the trimmed edit text is non-empty; the TextWatcher writes it and the
     * Cancel/Search button reads it to choose its action.
     */
    private boolean hasText = false;
    private String keyWord;
    private LinearLayout mHotTagLl;
    private LinearLayout mHistoryLl;
    /**
     * Sent as the "rows" parameter of both tag requests.
     */
    private static final int ROWS_SIZE = 4;
    /**
     * Sent as the "index" parameter of both tag requests.
     */
    private static final int PAGE_SIZE = 1;
    private TextView mChooseTv;
    private SearchChoosePopupWindow searchChoosePopupWindow;
    /**
     * Values of the "searchType" extra, read in onCreate and passed on to SearchResultActivity.
     */
    public final static int LECTURE_SEARCH = 1;
    public final static int CIRCLE_SRARCH = 2;
    private final int KEYWORD_SEARCH_LECTURER = 3;
    private final int ALL_LECTURER = -1;
    private int queryType = KEYWORD_SEARCH_LECTURER;
    private int classifyId = -1;
    /**
     * Current search scope; it decides the label on mChooseTv and is forwarded with each search.
     */
    private int mSearchType=LECTURE_SEARCH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSystemBar(this);
        setContentView(R.layout.activity_search);
        // When the extra is absent, the scope stays LECTURE_SEARCH.
        if (getIntent() != null) {
            mSearchType = getIntent().getIntExtra("searchType", LECTURE_SEARCH);
        }

        // initView must run first because setListener attaches listeners to views that initView
        // looks up.
        initView();
        setListener();
    }

    /**
     * Loads the user's past keywords. On a network error, a failed parse or an empty list, the
     * whole history section is hidden instead of showing an empty box.
     */
    private void getHistorySearchTag() {
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", mAccessToken);
        map.put("rows", String.valueOf(ROWS_SIZE));
        map.put("index", String.valueOf(PAGE_SIZE));
        StringJsonArrayRequest<String> historySearchTagRequest = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().SEARCH_HISTORY, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorData(mContext);
                mHistoryLl.setVisibility(View.GONE);
            }
        }, new StringJsonArrayRequest.Listener<String>() {
            @Override
            public void onResponse(ArrayResult<String> result) {
                boolean isSuccess = Result.defaultParser(mContext, result, true);
                List<String> list = result.getData();
                if (isSuccess && list != null && list.size() > 0) {
                    mHistoryLl.setVisibility(View.VISIBLE);
                    mHistoryTagFl.setTags(list);
                } else {
                    mHistoryLl.setVisibility(View.GONE);
                }
            }
        }, String.class, map);
        // The request is sent through the base activity's addDefaultRequest; the callbacks above
        // update the views.
        addDefaultRequest(historySearchTagRequest);
    }

    /**
     * Loads the hot keywords, hiding their section on error or when nothing comes back, just as
     * the history request does.
     */
    private void getHotSearchTag() {
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", mAccessToken);
        map.put("rows", String.valueOf(ROWS_SIZE));
        map.put("index", String.valueOf(PAGE_SIZE));
        StringJsonArrayRequest<SearchBean> hotSearchTagRequest = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().SEARCH_HOT, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorData(mContext);
                mHotTagLl.setVisibility(View.GONE);
            }
        }, new StringJsonArrayRequest.Listener<SearchBean>() {
            @Override
            public void onResponse(ArrayResult<SearchBean> result) {
                boolean isSuccess = Result.defaultParser(mContext, result, true);
                List<SearchBean> list = result.getData();
                if (isSuccess && list != null && list.size() > 0) {

                    mHotTagLl.setVisibility(View.VISIBLE);
                    // The server returns SearchBean items, but only each keyword is kept, so the
                    // flow layout gets a plain String list like the history one.
                    List<String> l = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        l.add(list.get(i).getKeyword());
                    }
                    mHotTagFl.setTags(l);
                } else {
                    mHotTagLl.setVisibility(View.GONE);
                }
            }
        }, SearchBean.class, map);
        addDefaultRequest(hotSearchTagRequest);
    }

    private void initView() {
        // From API 19 the status bar is made translucent in initSystemBar, so the search bar is
        // pushed down by the status bar height and kept at the action bar height to avoid drawing
        // under it.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (getResources().getDimension(R.dimen.actionbar_height)));
            layoutParams.topMargin = StatusBarUtils.getStatusHeight(this);
            findViewById(R.id.main_content_search).setLayoutParams(layoutParams);
        }
        mChooseTv = (TextView) findViewById(R.id.tv_choose_search);
        // Any scope other than LECTURE_SEARCH shows the circle label.
        if (mSearchType == LECTURE_SEARCH) {
            mChooseTv.setText(R.string.lectrue);
        } else {
            mChooseTv.setText(R.string.my_circle);
        }
        mChooseTv.setOnClickListener(this);
        // The activity is the popup's listener, so a choice there lands in onLectureSearchClicked
        // or onCircleSearchClicked.
        searchChoosePopupWindow = new SearchChoosePopupWindow(this, this);
        mClearET = (ClearEditText) findViewById(R.id.et_search);
        mCancelOrSearchTV = (TextView) findViewById(R.id.tv_cancel);
        mHotTagLl = (LinearLayout) findViewById(R.id.ll_hot_search);
        mHistoryLl = (LinearLayout) findViewById(R.id.ll_history_search);
        mHotTagFl = (SearchFlowLayout) findViewById(R.id.fl_hot_search);
        mHistoryTagFl = (SearchFlowLayout) findViewById(R.id.fl_history_search);
        mInputManager = (InputMethodManager) mClearET.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mDataLoadView = new DataLoadView(this);
        // Setting the text fires the TextWatcher, which switches the button to Search; the search
        // still runs only when the user taps it.
        mHotTagFl.setFlowLayouyListener(new SearchFlowLayout.SearchFlowLayoutListener() {

            @Override
            public void onTagName(String name) {
                mClearET.setText(name);
            }
        });
        mHistoryTagFl.setFlowLayouyListener(new SearchFlowLayout.SearchFlowLayoutListener() {

            @Override
            public void onTagName(String name) {
                mClearET.setText(name);
            }
        });
        // Opens the keyboard once, 200 ms after setup. The timer is cancelled inside its own task
        // so its thread ends after that single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            public void run() {

                mInputManager.showSoftInput(mClearET, 0);
                timer.cancel();
            }
        }, 200);
    }

    private void setListener() {
        mCancelOrSearchTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One button with two roles: it searches when there is text and leaves the screen
                // when there is none.
                if (hasText) {
                    // Trimmed, so "  java " is sent as "java"; hasText guarantees the result is
                    // not empty.
                    keyWord = mClearET.getText().toString().trim();
                    // The keyboard is hidden before the results screen opens so it does not stay
                    // up over it.
                    mInputManager.hideSoftInputFromWindow(mClearET.getApplicationWindowToken(), 0);
                    // 执行搜索功能
                    startActivity(new Intent(ChairSearchActivity.this, SearchResultActivity.class).putExtra("keyword", keyWord).putExtra("searchType", mSearchType));
                } else {
                    finish();
                }
            }
        });
        mClearET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s and trims it, so whitespace-only input such as "
                // " keeps the Cancel label.
                if (mClearET.getText().toString().trim().length() > 0) {
                    hasText = true;
                    mCancelOrSearchTV.setText(getResources().getString(R.string.search));
                } else {
                    hasText = false;
                    mCancelOrSearchTV.setText(getResources().getString(R.string.cancel));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both tag lists are requested in onResume, not onCreate, so they load again each time the
        // screen comes back to the foreground, for example after returning from the results
        // screen.
        getHotSearchTag();
        getHistorySearchTag();
    }

    /**
     * 设置透明色tab
     *
     * @param mActivity
     */
    public static void initSystemBar(Activity mActivity) {
        // Does nothing below KitKat. Otherwise it makes the status bar translucent and has the
        // tint manager paint a view of the given colour behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(mActivity, true);
            SystemBarTintManager tintManager = new SystemBarTintManager(mActivity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.green_color_2b);// 通知栏所需颜色

        }
    }

    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Only the translucent-status bit is set or cleared; the other window flags keep their
        // values.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // Changes to the attributes object take effect only once they are written back to the
        // window.
        win.setAttributes(winParams);
    }

    @Override
    public void onClick( View v ) {
        switch ( v.getId() ) {
            case R.id.tv_choose_search:
                // The popup is anchored to the scope label and opens or closes on each tap.
                searchChoosePopupWindow.showHideWindow(mChooseTv);
                break;

            default:
                break;
        }
    }

    @Override
    public void onLectureSearchClicked() {
        mChooseTv.setText(R.string.lectrue);
        // Only the label and the stored scope change; the new scope is used by the next search
        // started from the button.
        mSearchType = LECTURE_SEARCH;
    }

    @Override
    public void onCircleSearchClicked() {
        mChooseTv.setText(R.string.my_circle);
        mSearchType = CIRCLE_SRARCH;
    }
}
