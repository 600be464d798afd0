/*
 * Lets the logged-in user link or unlink a WeChat account, and shows whether one is linked.
 * Tapping the row either starts WeChat authorization through the SDK or, when a union id and a
 * phone number are both stored, offers an unbind dialog. The authorization result comes back as a
 * broadcast carrying openId and unionId. The receiver then asks the server for the binding state,
 * possibly asks for confirmation in ChangeUserDialog, and posts a merge request with type 0.
 * Unbinding posts the same endpoint with type 1, and each success updates UserSp, the UserDao
 * openid and the status label.
 */
package com.zalmeren.gClass.ui.me;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.AccountInfo;
import com.zalmeren.gClass.db.dao.UserDao;
import com.zalmeren.gClass.dialog.ChangeUserDialog;
import com.zalmeren.gClass.dialog.UnBindWxDialog;
import com.zalmeren.gClass.sp.UserSp;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.Constants;
import com.zalmeren.gClass.util.ProgressDialogUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.HashMap;

public class BindWxActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitleTv;
    private TextView mBindedWxNameTv;
    private ProgressDialog mProgressDialog;
    /**
     * Handles two actions, and both dismiss the shared progress dialog; only BIND_WX can go on to
     * contact the server.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.BIND_WX)) {
                ProgressDialogUtil.dismiss(mProgressDialog);
                String openId = intent.getStringExtra("openId");
                String unionId = intent.getStringExtra("unionId");

                // A missing or empty unionId ends the flow silently once the dialog is gone;
                // openId is not checked, so it may be passed on as null.
                if (!TextUtils.isEmpty(unionId)) {
                    getAccountBindingState(openId, unionId);
                }
            } else if (intent.getAction().equals(Constants.HIDE_LOGIN_WAITING_DIALOG)) {
                ProgressDialogUtil.dismiss(mProgressDialog);
            }
        }
    };
    /**
     * Assigned only in sendAuth; it holds the most recent authorization request.
     */
    private SendAuth.Req req;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_wx);

        initView();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.BIND_WX);
        intentFilter.addAction(Constants.HIDE_LOGIN_WAITING_DIALOG);
        // Supplying a permission means only senders holding Constants.PERMISSION_BIND_WX can reach
        // this receiver; the registration is undone in onDestroy.
        registerReceiver(broadcastReceiver, intentFilter, Constants.PERMISSION_BIND_WX, null);

        // Created once and reused: sendAuth shows it, and the receiver or a user cancel dismisses
        // it.
        mProgressDialog = ProgressDialogUtil.init(mContext, null, getString(
                R.string.please_wait));
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                ProgressDialogUtil.dismiss(mProgressDialog);
            }
        });
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.telephone_num);

        mBindedWxNameTv = (TextView) findViewById(R.id.binded_wx_name_tv);

        // The label reflects the openid on mLoginUser when the screen is built; null and empty
        // both count as unbound.
        if (mLoginUser.getOpenid() != null && !mLoginUser.getOpenid().isEmpty()) {
            mBindedWxNameTv.setText(R.string.wx_binded);
        } else {
            mBindedWxNameTv.setText(R.string.wx_unbinded);
        }

        findViewById(R.id.bind_wx_rl).setOnClickListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
    }

    /**
     * Checks the server's binding state for this unionId before merging. Any state other than
     * STATE_NO_REGISTER opens a TYPE_WX ChangeUserDialog, and only its onSureWxClick callback goes
     * on to bindWx; the other four callbacks do nothing. STATE_NO_REGISTER binds straight away.
     */
    private void getAccountBindingState(final String openid, final String unionid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("targetUnionId", unionid);
        StringJsonObjectRequest<AccountInfo> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().ACCOUNT_BINDING_STATE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        ToastUtil.showToast(BindWxActivity.this, R.string.wx_bind_failed);
                    }
                }, new StringJsonObjectRequest.Listener<AccountInfo>() {
            @Override
            public void onResponse(ObjectResult<AccountInfo> result) {
                // When the parser reports failure, this method neither binds nor shows a toast of
                // its own; only a transport error produces the wx_bind_failed toast.
                boolean success = Result.defaultParser(mContext, result, true);
                if (success && result != null) {
                    if (result.getData().getState() != ChangeUserDialog.STATE_NO_REGISTER) {
                        final ChangeUserDialog dialog = new ChangeUserDialog
                                (BindWxActivity.this, result.getData(), ChangeUserDialog.TYPE_WX);
                        dialog.setListener(new ChangeUserDialog.OnClickListener() {
                            @Override
                            public void onSureBindClick() {

                            }

                            @Override
                            public void onSureWxClick() {
                                bindWx(openid, unionid);
                            }

                            @Override
                            public void onCircleChangeToClick() {

                            }

                            @Override
                            public void onChangeToClick() {

                            }

                            @Override
                            public void onBindToClick() {

                            }
                        });
                        dialog.showDialog();
                    } else {
                        bindWx(openid, unionid);
                    }
                }
            }
        }, AccountInfo.class, params);
        addDefaultRequest(request);
    }

    /**
     * Posts a merge with both WeChat ids. On success it stores both ids in UserSp, writes the
     * openid to UserDao for the current user, and flips the label to bound. Any failure shows
     * wx_bind_failed and changes nothing locally.
     */
    private void bindWx(final String openid, final String unionid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("targetUnionId", unionid);
        params.put("targetOpenId", openid);
        // The type value is the only difference between binding here (0) and unbinding in unBindWx
        // (1) on the same MERGE_ACCOUNT endpoint.
        params.put("type", String.valueOf(0));
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(mConfig
                .MERGE_ACCOUNT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        ToastUtil.showToast(BindWxActivity.this, R.string.wx_bind_failed);
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    UserSp.getInstance(MyApplication.getInstance()).setWxOpenid(openid);
                    UserSp.getInstance(MyApplication.getInstance()).setWxUnionid(unionid);

                    UserDao.getInstance().updateOpenid(mLoginUser.getUserId(), openid);
                    ToastUtil.showToast(BindWxActivity.this, R.string.wx_bind_succ);
                    mBindedWxNameTv.setText(R.string.wx_binded);
                } else {
                    ToastUtil.showToast(BindWxActivity.this, R.string.wx_bind_failed);
                }
            }
        }, Void.class, params);
        addDefaultRequest(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_wx_rl:
                // Unbinding is offered only when UserSp holds both a union id and a telephone. For
                // example, union id "abc" with telephone "" falls to sendAuth, so an account
                // without a phone can only re-authorize and never unbind here.
                if (!TextUtils.isEmpty(UserSp.getInstance(MyApplication.getInstance()).getWxUnionid
                        (""))
                        && !TextUtils.isEmpty(UserSp.getInstance(MyApplication.getInstance())
                        .getTelephone(""))) {
                    UnBindWxDialog dialog = new UnBindWxDialog(BindWxActivity.this);
                    dialog.setListener(new UnBindWxDialog.OnClickListener() {
                        @Override
                        public void onUnBindClick() {
                            unBindWx();
                        }
                    });
                    dialog.showDialog();
                } else {
                    sendAuth();
                }
                break;
            case R.id.lv_img_btn_left:
                // The toolbar back button and onBackPressed both return RESULT_OK with an empty
                // intent, whether or not the binding changed.
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before the activity finishes, otherwise the caller would not
        // receive it.
        setResult(RESULT_OK, new Intent());
        finish();
        super.onBackPressed();
    }

    /**
     * Takes both ids from UserSp rather than from mLoginUser. On success it clears them to empty
     * strings, so the check in onClick sends the next tap to sendAuth. It also clears the stored
     * openid and shows a TYPE_WX_SUCCESS dialog with no account data.
     */
    private void unBindWx() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("targetUnionId", UserSp.getInstance(MyApplication.getInstance())
                .getWxUnionid(""));
        params.put("targetOpenId", UserSp.getInstance(MyApplication.getInstance())
                .getWxOpenid(""));
        params.put("type", String.valueOf(1));
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(mConfig
                .MERGE_ACCOUNT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // The error listener and the parser-failure branch show the same fixed
                        // text instead of a string resource.
                        ToastUtil.showToast(BindWxActivity.this, "解绑失败");
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    UserSp.getInstance(MyApplication.getInstance()).setWxOpenid("");
                    UserSp.getInstance(MyApplication.getInstance()).setWxUnionid("");

                    UserDao.getInstance().updateOpenid(mLoginUser.getUserId(), "");
                    mBindedWxNameTv.setText(R.string.wx_unbinded);

                    ChangeUserDialog dialog = new ChangeUserDialog(BindWxActivity.this, null,
                            ChangeUserDialog.TYPE_WX_SUCCESS);
                    dialog.showDialog();
                } else {
                    ToastUtil.showToast(BindWxActivity.this, "解绑失败");
                }
            }
        }, Void.class, params);
        addDefaultRequest(request);
    }

    /**
     * Builds a fresh request asking for the snsapi_userinfo scope, with a fixed state value that
     * WeChat returns with its response. The wait dialog appears only when sendReq returns true; if
     * the request could not be sent, nothing is shown and the user can tap again.
     */
    private void sendAuth() {
        req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "EClassWeChatLogin";
        if (MyApplication.getInstance().getWxApi().sendReq(req)) {
            ProgressDialogUtil.show(mProgressDialog, getString(
                    R.string.please_wait));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate, so broadcasts stop reaching
        // a destroyed activity.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }
}
