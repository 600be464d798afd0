/*
 * Gives each screen, in onCreate, a snapshot of the config, access token, expiry and logged-in
 * user. It also routes the screen's network requests through the application's FastVolley queue,
 * passing the activity along, so onDestroy can cancel them by that same object.
 */
package com.zalmeren.gClass.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.volley.Request;
import com.zalmeren.gClass.AppConfig;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.bean.User;
import com.zalmeren.gClass.db.dao.UserDao;
import com.zalmeren.gClass.helper.LoginHelper;

/**
 * The base of the app's screens: the logged-in user, token and config, and requests that end with the screen.
 */
public class BaseActivity extends FragmentActivity {
    protected final String TAG = getClass().getSimpleName();
    public Context mContext;
    public User mLoginUser;
    public String mAccessToken;
    public AppConfig mConfig;
    public long mExpiresIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mConfig = MyApplication.getInstance().getConfig();
        mAccessToken = LoginHelper.getAccessToken();
        mExpiresIn = LoginHelper.getExpiresIn();
        // The user is looked up by the current login id; these fields are read once and do not
        // follow later login changes.
        mLoginUser = UserDao.getInstance().getUserByUserId(LoginHelper.getLoginUserId());
    }

    public void addDefaultRequest(Request<?> request) {
        MyApplication.getInstance().getFastVolley().addDefaultRequest(this, request);
    }

    public void addShortRequest(Request<?> request) {
        MyApplication.getInstance().getFastVolley().addShortRequest(this, request);
    }

    /**
     * Uses this activity as the tag, the same object handed to FastVolley with each added request.
     */
    public void cancelAll() {
        cancelAll(this);
    }

    /** Cancels the requests of this tag, e.g. a request given setTag("checkStatus"). */
    public void cancelAll(Object tag) {
        MyApplication.getInstance().getFastVolley().cancelAll(tag);
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled before the activity is torn down.
        cancelAll();
        super.onDestroy();
    }
}
