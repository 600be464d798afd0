/*
 * Lets the user search shared resources by name and open one from the results. The keyboard is
 * raised shortly after the screen opens. A text watcher switches the side button between search
 * and cancel as the box gains or loses non-blank text. Pressing the button with text hides the
 * keyboard and sends the trimmed keyword; pressing it with no text closes the screen. A successful
 * response refills mShareSourceList, and tapping a row opens ShareSourceDetailActivity for that
 * resource.
 */
package com.zalmeren.gClass.ui.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.ClearEditText;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchSourceActivity extends BaseActivity {
    private ClearEditText mClearET;
    private ListView mSourceLv;
    private TextView mCancelOrSearchTV;
    private String keyWord;
    private List<ShareSource> mShareSourceList;
    private ShareSourceAdapter<ShareSource> mShareSourceAdapter;
    private InputMethodManager mInputManager;
    /**
     * Screen width in pixels, measured in initView and passed to the adapter.
     */
    private int mScreenWidth = 0;
    /**
     * True while the search box holds non-blank text; it decides whether the side button searches
     * or closes the screen.
     */
    private boolean hasText = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_source);
        initView();
        setListener();
    }

    private void initView() {
        mClearET = (ClearEditText) findViewById(R.id.et_search_source);
        mCancelOrSearchTV = (TextView) findViewById(R.id.tv_cancel);
        mSourceLv = (ListView) findViewById(R.id.lv_search_result);
        mShareSourceList = new ArrayList<>();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mShareSourceAdapter = new ShareSourceAdapter<>(this, mShareSourceList, mScreenWidth);
        mSourceLv.setAdapter(mShareSourceAdapter);

        mInputManager = (InputMethodManager) mClearET.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A one-shot timer. After 200 ms it asks for the soft keyboard on the search box, then
        // cancels itself so its thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mInputManager.showSoftInput(mClearET, 0);
                timer.cancel();
            }
        }, 200);
    }

    private void setListener() {
        mSourceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mShareSourceList, the list the adapter was built with. The
                // detail screen receives the resource's share time and id.
                ShareSource shareSource = mShareSourceList.get(position);
                if (shareSource != null) {
                    Intent intent = new Intent(SearchSourceActivity.this, ShareSourceDetailActivity.class);
                    intent.putExtra("shareTime", shareSource.getSharTime());
                    intent.putExtra("sourceId", shareSource.getId());
                    startActivity(intent);
                }
            }
        });
        mCancelOrSearchTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasText) {
                    // The keyword is trimmed before searching, so "  math " is sent as "math".
                    keyWord = mClearET.getText().toString().trim();
                    mInputManager.hideSoftInputFromWindow(mClearET.getApplicationWindowToken(), 0);
                    getSearchResult(keyWord);
                } else
                    finish();
            }
        });
        mClearET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty; for example, "   " keeps the button on
                // cancel.
                if (mClearET.getText().toString().trim().length() > 0) {
                    hasText = true;
                    mCancelOrSearchTV.setText(getResources().getString(R.string.search));
                } else {
                    hasText = false;
                    mCancelOrSearchTV.setText(getResources().getString(R.string.cancel));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Fetches resources whose name matches the keyword. Results are written into the existing list
     * with clear and addAll rather than a new list, and then the adapter is notified. A null data
     * field clears the results, while a network error or a rejected result leaves the previous
     * results on screen.
     */
    private void getSearchResult(final String keword) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("name", keword);
        StringJsonArrayRequest<ShareSource> request = new StringJsonArrayRequest<>(
                MyApplication.getInstance().getConfig().GET_SEARCH_SOURCE_SHAR, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorData(SearchSourceActivity.this);
            }
        }, new StringJsonArrayRequest.Listener<ShareSource>() {
            @Override
            public void onResponse(ArrayResult<ShareSource> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    if (result.getData() != null) {
                        mShareSourceList.clear();
                        mShareSourceList.addAll(result.getData());
                        // The adapter receives the keyword that produced these results, which may
                        // differ from the box's current text.
                        mShareSourceAdapter.setSearchKeyword(keword);
                        mShareSourceAdapter.notifyDataSetChanged();
                    } else {
                        mShareSourceList.clear();
                        mShareSourceAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, ShareSource.class, params);
        addDefaultRequest(request);
    }
}
