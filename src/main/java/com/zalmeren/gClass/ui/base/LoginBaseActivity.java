/*
 * Base screen for the login flow: after sign-in it fetches the user's profile and their joined
 * learning circles at the same time, then decides where to go. startDataDownload sends both
 * requests. Each callback records a three-state status and calls endDownload, which acts only once
 * neither status is STATUS_NO_RESULT. If the profile fetch fails, the user is sent back according
 * to mDerivedActivity. Otherwise MainActivity opens with the circle result, and subclasses set
 * mDerivedActivity to steer that failure path.
 */
package com.zalmeren.gClass.ui.base;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.MyJoinedCircles;
import com.zalmeren.gClass.bean.User;
import com.zalmeren.gClass.db.dao.UserDao;
import com.zalmeren.gClass.dialog.WaitingDialog;
import com.zalmeren.gClass.sp.UserSp;
import com.zalmeren.gClass.ui.MainActivity;
import com.zalmeren.gClass.ui.account.LoginActivity;
import com.zalmeren.gClass.util.Constants;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.List;

public abstract class LoginBaseActivity extends BaseActivity {

    //加载对话框
    public WaitingDialog mWaitingDailog;

    //标记数据下载的结果



    /**
     * 有没有判断结果
     */
    protected final int STATUS_NO_RESULT=0;

    /**
     * 获取失败
     */
    protected final int STATUS_FAILED=1;

    /**
     * 获取成功
     */
    protected final int STATUS_SUCCESS=2;

    /**
     * 下载用户信息的结果
     */
    protected int user_info_download_status=STATUS_NO_RESULT;


    /**
     * 我所有的学习圈的判断结果
     */
    protected int my_circle_check_status=STATUS_NO_RESULT;

    //用户是否有学习圈标志
    protected boolean mUserJoinedCircleFlag=false;

    /**
     * Id of the first circle in the returned page; it stays 0 when the user has none and is passed
     * to MainActivity as circleId.
     */
    protected int mDefaultCircleId=0;

    /**
     * Last circle response, passed whole to MainActivity when the user has joined at least one
     * circle.
     */
    protected MyJoinedCircles myJoinedCircles;






    /**
     * Possible values of mDerivedActivity; endDownload compares against them to choose where a
     * failed login goes.
     */
    public static final String ACTIVITY_SPLASH="activity_splash";

    public static final String ACTIVITY_LOGIN="activity_login";

    public static final String ACTIVITY_WX_LOGIN="activity_wx_login";

    /**
     * 标记是从哪个Activity开始的
     */
    public String mDerivedActivity="";








    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built on each onCreate so the dialog is bound to this activity's context.
        mWaitingDailog = new WaitingDialog(this);
    }

    public void startDataDownload(){
        // The saved token is reread when none is held, or when coming from either login screen, so
        // those entries use the token currently saved in UserSp; with no saved user id there is
        // nothing to load and mAccessToken is left unchanged.
        if (mAccessToken==null||mAccessToken.isEmpty()||mDerivedActivity.equals(ACTIVITY_WX_LOGIN)||mDerivedActivity.equals(ACTIVITY_LOGIN)  ){
            UserSp userSp = UserSp.getInstance(this);
            String userId = userSp.getUserId("");
            if (userId==null||userId.isEmpty()){
                //没有记录ID，就相当于没有登录过，没有token
            }else{
                mAccessToken=UserSp.getInstance(this).getAccessToken(null);
            }
        }
        // Only a request that has not already succeeded is rerun, so a second call repeats just
        // the failed part; resetting to STATUS_NO_RESULT first stops endDownload from acting on
        // the old failure before the new answer arrives.
        if (user_info_download_status!=STATUS_SUCCESS) {
            user_info_download_status=STATUS_NO_RESULT;
            downloadUserInfo();
        }
        if (my_circle_check_status!=STATUS_SUCCESS){
            my_circle_check_status=STATUS_NO_RESULT;
            loadMyLearningCircles();
        }



    }

    /**
     * 获取用户信息
     */
    protected void downloadUserInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", mAccessToken);

        StringJsonObjectRequest<User> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().USER_GET_URL,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        user_info_download_status=STATUS_FAILED;
                        endDownload();

                    }
                }
                , new StringJsonObjectRequest.Listener<User>() {
            @Override
            public void onResponse(ObjectResult<User> response) {
                if (Result.defaultParser(mContext, response, false)) {
                    User user = response.getData();
                    // The profile counts as downloaded only if the local database update also
                    // succeeds; mLoginUser is replaced only then, so a failed write keeps the
                    // previous user and takes the failure path.
                    boolean flag = UserDao.getInstance().updateByUser(user);
                    if (flag) {
                        mLoginUser = user;
                    }

                    if (flag){
                        user_info_download_status=STATUS_SUCCESS;

                    }else{
                    user_info_download_status=STATUS_FAILED;

                    }

                    endDownload();
                }else{
                    user_info_download_status=STATUS_FAILED;
                    endDownload();
                }

            }
        }, User.class, map);

        addDefaultRequest(request);

    }


    /**
     *通过获取我所有的学习圈来判断用户有没有加入学习圈，以确定要不要选择学习圈，是主界面展示学习圈还是展示学习圈显现页面
     */
    protected void loadMyLearningCircles() {
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", mAccessToken);
        // Only the first page of up to 10 circles is requested; membership is judged by getTotal,
        // and only the first entry of this page supplies the default circle.
        map.put("index", "1");
        map.put("rows", "10");
        map.put("type", "1");

        StringJsonObjectRequest<MyJoinedCircles> requestQuestions = new StringJsonObjectRequest<MyJoinedCircles>(
                MyApplication.getInstance().getConfig().MY_CIRCLE_LIST,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mUserJoinedCircleFlag=false;
                        my_circle_check_status=STATUS_FAILED;
                        endDownload();

                    }
                }, new StringJsonObjectRequest.Listener<MyJoinedCircles>() {

            @Override
            public void onResponse(ObjectResult<MyJoinedCircles> response) {
                boolean flags = Result.defaultParser(mContext, response, true);
                if (flags) {

                    myJoinedCircles = response.getData();
                    // Example: total 3 with a first circle of id 7 gives a flag of true and
                    // mDefaultCircleId 7, while total 0 or a null body gives false; a positive
                    // total with an empty list keeps the earlier mDefaultCircleId.
                    if (myJoinedCircles != null
                            && myJoinedCircles.getTotal() > 0) {
                        mUserJoinedCircleFlag = true;
                        List<MyJoinedCircles.SimpleCircle> circleList = myJoinedCircles
                                .getCircleList();
                        if (circleList != null && circleList.size() > 0) {
                            mDefaultCircleId = circleList.get(0).getCircleId();
                        }
                    } else {
                        mUserJoinedCircleFlag = false;
                    }
                    my_circle_check_status=STATUS_SUCCESS;
                } else {
                    // A failed check is treated as having no circles, so MainActivity would open
                    // its discover view.
                    my_circle_check_status=STATUS_FAILED;
                    mUserJoinedCircleFlag = false;

                }
                endDownload();
            }
        }, MyJoinedCircles.class, map);

        addDefaultRequest(requestQuestions);

    }

    //进行结果判断并跳转
    protected void endDownload(){
        //未判断结果，不能跳转
        if (user_info_download_status==STATUS_NO_RESULT||my_circle_check_status==STATUS_NO_RESULT){
            return;
        }

        //失败就回到登录界面
        if (user_info_download_status==STATUS_FAILED){
            hideWaitingDialog();
            ToastUtil.showToast(mContext,R.string.login_failed_msg);
            // From the splash screen the user goes to LoginActivity, and from ACTIVITY_WX_LOGIN
            // this screen just closes; from ACTIVITY_LOGIN nothing further happens and the user
            // stays here to retry.
            if (mDerivedActivity.equals(ACTIVITY_SPLASH)){
                Intent intent = new Intent(mContext,LoginActivity.class);
                startActivity(intent);
                finish();
            }else if(mDerivedActivity.equals(ACTIVITY_WX_LOGIN)){
                finish();
            }


        }else{
            UserSp.getInstance(mContext).setUpdate(true);
            Intent intent = new Intent(mContext, MainActivity.class);
            // CLEAR_TASK together with NEW_TASK removes every activity already in the task, so
            // MainActivity becomes the only screen and Back cannot return to login.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Bundle bundle =new Bundle();
            // With no circles, MainActivity gets showDiscoverFlag true and circleId 0; otherwise
            // it gets the default circle id and the full circle list.
            if (!mUserJoinedCircleFlag) {
                bundle.putBoolean("showDiscoverFlag",true);
                bundle.putInt("circleId",0);
            } else {
                bundle.putBoolean("showDiscoverFlag",false);
                bundle.putInt("circleId",mDefaultCircleId);
                bundle.putSerializable("myCircles", myJoinedCircles);
            }
            intent.putExtras(bundle);

            startActivity(intent);

            finish();
        }

    }

    //隐藏提示框
    private void hideWaitingDialog() {
        // The dialog is closed by a broadcast rather than through mWaitingDailog, so whichever
        // receiver is registered for HIDE_LOGIN_WAITING_DIALOG dismisses it.
        Intent intent = new Intent();
        intent.setAction(Constants.HIDE_LOGIN_WAITING_DIALOG);
        sendBroadcast(intent);;
    }





    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
