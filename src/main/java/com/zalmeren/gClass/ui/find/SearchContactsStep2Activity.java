/*
 * Searches for users by the text typed into the search box and lists the matches. Pressing Enter
 * hides the keyboard and posts doContactsSearch through a Handler. The search sends the text as
 * the "telephone" parameter to USER_QUERY. A successful reply replaces mUsers in place, and the
 * adapter reads from that same list. When exactly one user comes back, or when a row is tapped,
 * BasicInfoActivity opens with that user's id.
 */
package com.zalmeren.gClass.ui.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.UserAdapter;
import com.zalmeren.gClass.bean.User;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.cardcast.BasicInfoActivity;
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

public class SearchContactsStep2Activity extends BaseActivity implements View.OnClickListener,View.OnKeyListener
{
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * The adapter reads this exact list, so results are swapped in with clear and addAll rather
     * than by assigning a new list.
     */
    private List<User> mUsers;
    private UserAdapter mAdapter;
    private TextView mSearchCancel;
    private EditText mSearchConditionEt;
    /**
     * Created lazily on the first search from onKey, so it is tied to the UI thread's looper and
     * the posted search runs there.
     */
    private Handler mSearchHandler;
    private InputMethodManager mInputManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_search_step2);

        mUsers = new ArrayList<User>();
        mAdapter = new UserAdapter(mUsers, this);

        initView();
    }

    private void initView()
    {
        mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
        // The adapter reads the list held in mUsers.
        mPullToRefreshListView.getRefreshableView().setAdapter(mAdapter);
        mPullToRefreshListView.setShowIndicator(false);
        mPullToRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The row id, not the position, is used as the index into mUsers, so this relies
                // on the adapter's item ids matching indices in that list.
                showUserBasicInfo((int) id);
            }
        });

        mSearchConditionEt = (ClearEditText)findViewById(R.id.et_search_condition);
        mSearchConditionEt.setOnKeyListener(this);

        mSearchCancel = (TextView)findViewById(R.id.search_cancel);
        mSearchCancel.setOnClickListener(this);

        // A one-shot task shows the soft keyboard 200 ms after setup, then cancels its own Timer
        // so the Timer's background thread does not outlive the single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run()
            {
                mInputManager = (InputMethodManager)mSearchConditionEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mInputManager.showSoftInput(mSearchConditionEt, 0);
                timer.cancel();
            }
        }, 200);
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId()) {
            case R.id.search_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Only the Enter key's ACTION_DOWN event is consumed. This gives one search per press,
        // while the matching ACTION_UP and every other key reach the edit text as usual.
        boolean ifFilter = false;
        if (keyCode == KeyEvent.KEYCODE_ENTER
            && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }

            // An empty condition is still sent; nothing here checks for it.
            String strCondition = mSearchConditionEt.getText().toString().trim();
            startContactsSearchTask(strCondition);
            ifFilter = true;
        }
        return ifFilter;
    }

    private void startContactsSearchTask(final String strCondition)
    {
        if (mSearchHandler == null) {
            mSearchHandler = new Handler();
        }

        // Posting defers the request until the current key event has finished being handled.
        mSearchHandler.post(new Runnable() {

            @Override
            public void run()
            {
                doContactsSearch(strCondition);
            }
        });
    }

    private void doContactsSearch(String searchCondition)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // Whatever the user typed goes to the server as the telephone field.
        params.put("telephone", searchCondition);
        StringJsonArrayRequest<User> request = new StringJsonArrayRequest<>(mConfig.USER_QUERY,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0)
                    {
                        // On a network error the previous results stay in the list, and only the
                        // refresh indicator is stopped.
                        ToastUtil.showErrorNet(mContext);
                        mPullToRefreshListView.onRefreshComplete();
                    }
                },
                new StringJsonArrayRequest.Listener<User>() {

                    @Override
                    public void onResponse(ArrayResult<User> result)
                    {
                        boolean success = Result.defaultParser(mContext, result, true);

                        if (success) {
                            // The list is cleared only when the parser reports success, so a
                            // rejected reply leaves the old results on screen.
                            mUsers.clear();
                            List<User> datas = result.getData();
                            if (datas != null && datas.size() > 0) {
                                mUsers.addAll(datas);
                            } else {

                                // A null or empty result list leaves the list empty and shows a
                                // centered "user does not exist" toast.
                                Toast toast = Toast.makeText(mContext,
                                                getString(R.string.search_user_not_exist),
                                                Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                        // Called on both success and failure so the pull-to-refresh indicator
                        // never stays spinning.
                        mPullToRefreshListView.onRefreshComplete();
                        // The profile opens only when this search succeeded with a single user.
                        if (success && 1 == mUsers.size()) {
                            showUserBasicInfo(0);
                        }
                    }
                }, User.class, params);
        addDefaultRequest(request);
    }

    /**
     * position must be a valid index into mUsers, and the user at that index supplies the "userId"
     * extra read by BasicInfoActivity.
     */
    private void showUserBasicInfo(int position)
    {
        Intent intent = new Intent(mContext, BasicInfoActivity.class);
        intent.putExtra("userId", mUsers.get(position).getUserId());
        startActivity(intent);
    }
}
