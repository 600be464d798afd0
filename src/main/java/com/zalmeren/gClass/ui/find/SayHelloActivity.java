/*
 * Lets the user follow another user and, depending on the server's answer, either become friends
 * at once or send a greeting. onCreate rebuilds the target User from intent extras and binds
 * CoreService, and mXmppService is filled in once the binding connects. The Send button does not
 * send the greeting straight away. It first posts a follow request. The response type then picks a
 * branch: types 2 and 4 send a 508 message and record the friendship, while types 1 and 3 send a
 * 503 message, record the follow and then call doSayHello. The activity closes after any server
 * response but stays open after a network error.
 */
package com.zalmeren.gClass.ui.find;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.AddAttentionResult;
import com.zalmeren.gClass.bean.Company;
import com.zalmeren.gClass.bean.User;
import com.zalmeren.gClass.bean.message.NewFriendMessage;
import com.zalmeren.gClass.broadcast.CardcastUiUpdateUtil;
import com.zalmeren.gClass.db.dao.NewFriendDao;
import com.zalmeren.gClass.helper.FriendHelper;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.ProgressDialogUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;
import com.zalmeren.gClass.xmpp.CoreService;

import java.util.HashMap;

public class SayHelloActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Shown when the follow request starts and dismissed in both the error and the response
     * callback.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Only userId, nickName and the company id are set, so any other User getter returns whatever
     * the User defaults are.
     */
    private User mUser;
    private TextView mTitleTv;
    private ImageView mBackBtn;
    private Button mSayHelloBtn;
    private EditText mSayHelloContentEt;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so the response branches can
     * send XMPP messages only while the binding is connected.
     */
    private CoreService mXmppService;
    /**
     * Keeps the result of bindService so that onDestroy unbinds only a connection that was
     * actually bound, because unbindService throws IllegalArgumentException for an unbound
     * connection.
     */
    private boolean mBind;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_say_hello);

        mUser = new User();
        mUser.setUserId(getIntent().getStringExtra("userId"));
        mUser.setNickName(getIntent().getStringExtra("nickName"));
        Company company = new Company();
        // A missing "companyId" extra falls back to 0.
        company.setId(getIntent().getIntExtra("companyId", 0));
        mUser.setCompany(company);

        mProgressDialog = ProgressDialogUtil.init(this, null, getString(R.string.please_wait));
        initView();
        // Binding is asynchronous, so mXmppService stays null until onServiceConnected runs.
        mBind = bindService(CoreService.getIntent(), mServiceConnection, BIND_AUTO_CREATE);
    }

    private void initView()
    {
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.say_hello_title);
        mBackBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mSayHelloBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mSayHelloBtn.setText(R.string.send);
        mSayHelloBtn.setVisibility(View.VISIBLE);
        mSayHelloBtn.setOnClickListener(this);
        mSayHelloContentEt = (EditText) findViewById(R.id.say_hello_content_et);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.btn_actionbar_left:
                finish();
                break;
            case R.id.btn_actionbar_right:
                // Send triggers the follow request, and the greeting itself is sent later from the
                // response handler only for types 1 and 3.
                doAddAttention();
                break;
            default:
                break;
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            mXmppService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            mXmppService = ((CoreService.CoreServiceBinder) service).getService();
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mBind) {
            unbindService(mServiceConnection);
        }
    }

    private void doSayHello()
    {
        // Text that trims to empty is replaced by the default greeting plus the target's nickname,
        // so an empty box and the nickname "Ann" give the default string followed by "Ann".
        String sayhelloContent = mSayHelloContentEt.getText().toString().trim();
        if (TextUtils.isEmpty(sayhelloContent)) {
            sayhelloContent = getString(R.string.say_hello_default);
            sayhelloContent += mUser.getNickName();
        }
        NewFriendMessage message =
                NewFriendMessage.createWillSendMessage(mLoginUser, 500, sayhelloContent, mUser);
        // The outgoing 500 message is stored locally before it is handed to the service for
        // sending.
        NewFriendDao.getInstance().createOrUpdateNewFriend(message);
        mXmppService.sendNewFriendMessage(mUser.getUserId(), message);
        ToastUtil.showToast(this, R.string.send_success);
    }

    private void doAddAttention()
    {
        if (mUser == null)
        {
            return;
        }
        // From here on, each exit from the request, whether error or response, dismisses this
        // dialog.
        ProgressDialogUtil.show(mProgressDialog);
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("toUserId", mUser.getUserId());
        StringJsonObjectRequest<AddAttentionResult> request =
                new StringJsonObjectRequest<>(mConfig.FRIENDS_ATTENTION_ADD,
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError arg0)
                            {
                                // Unlike the response path, the error path does not call finish,
                                // which leaves the typed greeting in place for another try.
                                ProgressDialogUtil.dismiss(mProgressDialog);
                                ToastUtil.showErrorNet(mContext);
                            }
                        },
                        new StringJsonObjectRequest.Listener<AddAttentionResult>()
                        {
                            @Override
                            public void onResponse(ObjectResult<AddAttentionResult> result)
                            {
                                boolean success = Result.defaultParser(mContext, result, true);
                                if (success && result.getData() != null)
                                {
                                    // Types 2 and 4 mean the users are now friends: a 508 message
                                    // is sent, the local record is raised to status 2, and the
                                    // friend bookkeeping and card refresh run.
                                    if (result.getData().getType() == 2
                                            || result.getData().getType() == 4)
                                    {
                                        NewFriendMessage message =
                                                NewFriendMessage.createWillSendMessage(mLoginUser,
                                                        508, null, mUser);
                                        mXmppService.sendNewFriendMessage(mUser.getUserId(),
                                                message);
                                        NewFriendDao.getInstance()
                                                .ascensionNewFriend(message, 2);
                                        FriendHelper.addFriendExtraOperation(mLoginUser.getUserId(),
                                                mUser.getUserId());
                                        ToastUtil.showToast(mContext, R.string.add_friend_succ);
                                        updateAllCardcastUi(); // 刷新名片界面
                                    } else if (result.getData().getType() == 1
                                            || result.getData().getType() == 3)
                                    {
                                        NewFriendMessage message =
                                                NewFriendMessage.createWillSendMessage(mLoginUser,
                                                        503, null, mUser);
                                        mXmppService.sendNewFriendMessage(mUser.getUserId(),
                                                message);
                                        NewFriendDao.getInstance()
                                                .ascensionNewFriend(message, 1);
                                        FriendHelper.addAttentionExtraOperation(mLoginUser.getUserId(),
                                                mUser.getUserId());
                                        doSayHello();
                                    }

                                }
                                // Reached on every response, including parser failures, null data
                                // and unlisted types, so the screen always closes once the server
                                // has answered.
                                ProgressDialogUtil.dismiss(mProgressDialog);
                                finish();
                            }
                        }, AddAttentionResult.class, params);
        addDefaultRequest(request);
    }

    private void updateAllCardcastUi()
    {
        CardcastUiUpdateUtil.broadcastUpdateUi(this);
    }
}
