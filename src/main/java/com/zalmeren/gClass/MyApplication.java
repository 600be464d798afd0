/*
 * Builds the app-wide services once in onCreate and hands them out through the static instance, so
 * every getter assumes onCreate has already run. The steps run in order: store the instance, copy
 * the bundled database, then create the config, the request queue, the network watcher, the
 * location helper, the IWXAPI handle, the image loader with its three default display options, and
 * finally the message handler. The JSON object and array are plain shared state that any screen
 * can read or change, with no locking. Until onCreate runs, getInstance() and
 * getHandlerMessafeUtil() return null.
 */
package com.zalmeren.gClass;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalmeren.gClass.bean.ConfigBean;
import com.zalmeren.gClass.db.SQLiteHelper;
import com.zalmeren.gClass.helper.LocationHelper;
import com.zalmeren.gClass.util.HandlerMessafeUtil;
import com.zalmeren.gClass.volley.FastVolley;

import java.util.Iterator;

public class MyApplication extends Application {
    /**
     * The app id passed to WXAPIFactory.createWXAPI in onCreate.
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * Set as the first step of onCreate and never cleared afterwards.
     */
    private static MyApplication instance;
    /**
     * Created as the last step of onCreate. GeTuiIntentService sends its push and client-id
     * messages through it.
     */
    private static HandlerMessafeUtil mHandlerMessafeUtil;

    /**
     * Static and set in onCreate. The logo and cover options both use default_lesson_bg.
     */
    public static DisplayImageOptions mCircleDefaultLogoOptions;
    public static DisplayImageOptions mCircleDefaultCoverOptions;
    /**
     * An instance field, unlike the two static options above, so callers reach it through
     * getInstance().
     */
    public DisplayImageOptions mMessageAvatarDefaultLogoOptions;

    /** The login state that LoginHelper worked out, and whether it was checked with the server. */
    public int mUserStatus;
    public boolean mUserStatusChecked;

    /**
     * Replaced wholesale by setConfig. SourceAdapter.bindSource reads its downloadUrl to complete
     * relative image paths.
     */
    private AppConfig mConfig;
    private FastVolley mFastVolley;
    private NetWorkObservable mNetWorkObservable;
    private LocationHelper mLocationHelper;
    private IWXAPI mWxApi;
    /**
     * Defaults to false and changes only through setmIsWXLogin.
     */
    private boolean mIsWXLogin;
    /** What a shared link, push or alarm asks MainActivity to open ("isShared", "lectureId" ...). */
    private final JSONObject mJsonObj = new JSONObject();
    /** The trail of opened items, one {id: kind} object each. */
    private final JSONArray mActivityJA = new JSONArray();

    public static MyApplication getInstance() {
        return instance;
    }

    public static HandlerMessafeUtil getHandlerMessafeUtil() {
        return mHandlerMessafeUtil;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other step, so anything later in onCreate that calls getInstance()
        // gets this object rather than null.
        instance = this;
        // the bundled database (version 1) that the helper's upgrade steps then build up
        SQLiteHelper.copyDatabaseFile(this);
        // Starts from a new ConfigBean. The AppConfig that initConfig returns is what getConfig()
        // serves until setConfig replaces it.
        mConfig = AppConfig.initConfig(this, new ConfigBean());
        mFastVolley = new FastVolley(this);
        mNetWorkObservable = new NetWorkObservable(this);
        mLocationHelper = new LocationHelper(this);
        mWxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        // The loader must be initialised here, before any adapter calls displayImage.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        mCircleDefaultLogoOptions = defaultOptions(R.drawable.default_lesson_bg);
        mCircleDefaultCoverOptions = defaultOptions(R.drawable.default_lesson_bg);
        mMessageAvatarDefaultLogoOptions = defaultOptions(R.drawable.account_avatar_bg);
        mHandlerMessafeUtil = new HandlerMessafeUtil(this);
    }

    /**
     * Uses the same drawable while loading, for an empty URI and on failure, and caches images in
     * both memory and disk.
     */
    private static DisplayImageOptions defaultOptions(int drawable) {
        return new DisplayImageOptions.Builder().showImageOnLoading(drawable).showImageForEmptyUri(drawable)
                .showImageOnFail(drawable).cacheInMemory(true).cacheOnDisk(true).build();
    }

    public AppConfig getConfig() {
        return mConfig;
    }

    public void setConfig(AppConfig config) {
        mConfig = config;
    }

    public FastVolley getFastVolley() {
        return mFastVolley;
    }

    public LocationHelper getBdLocationHelper() {
        return mLocationHelper;
    }

    public IWXAPI getWxApi() {
        return mWxApi;
    }

    public boolean getmIsWXLogin() {
        return mIsWXLogin;
    }

    public void setmIsWXLogin(boolean isWXLogin) {
        mIsWXLogin = isWXLogin;
    }

    /**
     * Returns null for a key that was never set.
     */
    public String getmJsonObj(String key) {
        return mJsonObj.getString(key);
    }

    /**
     * A second put with the same key overwrites the earlier value.
     */
    public void setmJsonObj(String key, String value) {
        mJsonObj.put(key, value);
    }

    /**
     * Returns the live array, so a caller's additions and removals change the shared trail.
     */
    public JSONArray getActivityJA() {
        return mActivityJA;
    }

    /**
     * Takes the {id: key} entries out of the trail, e.g. ("12", "circleId") removes {"12":"circleId"}.
     */
    public void removeOneAcitityJA(String id, String key) {
        // Removing through the iterator keeps the walk valid and removes every match, not only the
        // first. Entries that are not JSONObjects are always kept. If key is null, any object that
        // lacks the id also matches, because TextUtils.equals(null, null) is true.
        Iterator<Object> iterator = mActivityJA.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof JSONObject && TextUtils.equals(key, ((JSONObject) item).getString(id))) {
                iterator.remove();
            }
        }
    }

    public boolean isNetworkActive() {
        return mNetWorkObservable.isNetworkActive();
    }

    /**
     * The observable ignores an observer that is already registered.
     */
    public void registerNetWorkObserver(NetWorkObservable.NetWorkObserver observer) {
        mNetWorkObservable.registerObserver(observer);
    }

    public void unregisterNetWorkObserver(NetWorkObservable.NetWorkObserver observer) {
        mNetWorkObservable.unregisterObserver(observer);
    }
}
