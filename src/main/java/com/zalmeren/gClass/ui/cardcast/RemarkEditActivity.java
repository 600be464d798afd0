/*
 * Screen for editing the remark name shown for one friend. onCreate reads toUserId and the current
 * remarkName from the launching intent and prefills the field. Tapping save posts the typed text
 * to the server. Only after the server accepts it is the name written to the local friend table,
 * RESULT_OK set and the screen closed. A network or server failure leaves the screen open with the
 * edited text, so the user can retry.
 */
package com.zalmeren.gClass.ui.cardcast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.db.dao.FriendDao;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.ProgressDialogUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.HashMap;

/**
 * 备注编辑
 */
public class RemarkEditActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitleTv;
    private ImageView mBackBtn;
    private Button mSaveBtn;
    private EditText mRemarkNameEt;
    /**
     * Created once in onCreate and reused for every save; shown while a request is pending.
     */
    private ProgressDialog mProgressDialog;

    private String mToUserId;
    private String mCurRemarkName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark_edit);
        // If an extra is absent the field is null, and for remarkName the edit box then shows
        // empty.
        mToUserId = this.getIntent().getStringExtra("toUserId");
        mCurRemarkName = this.getIntent().getStringExtra("remarkName");
        mProgressDialog = ProgressDialogUtil.init(mContext, null, getString(R.string.please_wait));
        initView();
    }

    private void initView() {
        mBackBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        mBackBtn.setOnClickListener(this);
        mBackBtn.setVisibility(View.VISIBLE);
        mSaveBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mSaveBtn.setText(R.string.save);
        mSaveBtn.setOnClickListener(this);
        mSaveBtn.setVisibility(View.VISIBLE);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.remark_activity_title);
        mRemarkNameEt = (EditText) findViewById(R.id.remark_name_et);
        mRemarkNameEt.setText(mCurRemarkName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_actionbar_left:
                finish();
                break;
            case R.id.btn_actionbar_right:
                // The field text is sent as typed, without trimming; it goes into mCurRemarkName
                // before the request, so that field holds the new value even if saving fails.
                mCurRemarkName = mRemarkNameEt.getText().toString();
                remarkFriend(mToUserId, mCurRemarkName);
                break;
            default:
                break;
        }
    }

    /**
     * 备注好友
     */
    private void remarkFriend(String friendId, String remarkName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", mAccessToken);
        map.put("toUserId", friendId);
        map.put("remarkName", remarkName);
        // Shown before the request is queued; both callbacks dismiss it, and the success path
        // dismisses it before checking the outcome, so it closes after any answer.
        ProgressDialogUtil.show(mProgressDialog);
        StringJsonObjectRequest<Result> request = new StringJsonObjectRequest<>(mConfig.FRIENDS_REMARK, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                ProgressDialogUtil.dismiss(mProgressDialog);
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Result>() {
            @Override
            public void onResponse(ObjectResult<Result> objectResult) {
                boolean flag = Result.defaultParser(mContext, objectResult, true);
                ProgressDialogUtil.dismiss(mProgressDialog);
                if (flag) {
                    // The local row is keyed by the logged-in user's id and the friend id, and is
                    // written with the remarkName argument captured when save was tapped.
                    FriendDao.getInstance().setRemarkName(mLoginUser.getUserId(), mToUserId, remarkName);
                    // RESULT_OK tells the caller the remark changed; on failure no result is set
                    // and the screen stays open.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showErrorNet(mContext);
                }
            }
        }, Result.class, map);
        addDefaultRequest(request);
    }
}
