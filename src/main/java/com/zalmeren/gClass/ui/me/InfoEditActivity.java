/*
 * Lets the logged-in user edit one profile field, chosen by the integer "fieldType" extra, which
 * defaults to the nickname when absent. initView shows only that field's layout and fills it from
 * mLoginUser. For job title and organization it also wires keyword searches whose results fill a
 * list; picking a row stores its id in the EditText's tag. Save in onClick checks the text and
 * passes it to changeUserInfo, which posts it to the user-update endpoint. Only a reply whose data
 * is 1 leads to updateUser, which writes the value to mLoginUser and UserDao; the new text then
 * goes back under EXTRA_DATA with RESULT_OK.
 */
package com.zalmeren.gClass.ui.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.JobTitleAdapter;
import com.zalmeren.gClass.adapter.OrganizationAdapter;
import com.zalmeren.gClass.bean.JobTitle;
import com.zalmeren.gClass.bean.Organization;
import com.zalmeren.gClass.db.dao.UserDao;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.ProgressDialogUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description :修改信息
 */
public class InfoEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key under which the saved text is put into the result Intent after a successful update.
     */
    public final static String EXTRA_DATA = "extra_data";

    /**
     * One of the FieldType values, read once in onCreate; initView, onClick, changeUserInfo and
     * updateUser all branch on it, so it must not change while the screen is open.
     */
    private int mModifyFieldType;

    private TextView mTitleTv;
    private Button mSaveBtn;
    private ImageView mBackBtn;

    private EditText mNickNameEt;
    private EditText mSignatureEt;
    private EditText mRealNameEt;
    private EditText mIntroduceEt;
    private EditText mJobTitleEt;
    private EditText mOrganizationEt;

    private ListView mJobTitleLv;
    /**
     * Backs mJobTitleAdapter. Search responses clear and refill this same list object, and row
     * clicks index into it, so the position passed to onItemClick matches what the adapter shows.
     */
    private List<JobTitle> mJobTitleList;
    private JobTitleAdapter<JobTitle> mJobTitleAdapter;

    private ListView mOrganizationLv;
    /**
     * Backs mOrganizationAdapter and is refilled in place by queryOrganizationsByKeyword, the same
     * way as the job title list.
     */
    private List<Organization> mOrganizationList;
    private OrganizationAdapter<Organization> mOrganizationAdapter;

    private LinearLayout mNickNameLayout;
    private LinearLayout mSignatureLayout;
    private LinearLayout mRealNameLayout;
    private LinearLayout mIntroducelayout;
    private LinearLayout mJobTitleLayout;
    private LinearLayout mOrganizationLayout;

    /**
     * Created in onCreate and shown only while a save request is in flight. Both the error and
     * response callbacks dismiss it.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Integer codes for the editable fields. The same value selects the layout, the request
     * parameter name and the UserDao update method.
     */
    public class FieldType {
        public static final int NICK_NAME = 0;
        public static final int SIGNATURE = 1;
        public static final int REAL_NAME = 2;
        public static final int JOB_TITLE = 3;
        public static final int ORGANIZATION = 4;
        public static final int INTRODUCE = 5;
    }

    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_info_edit);
        // With no valid login user, initView is never reached, so every view field stays null and
        // the Save button is never wired.
        if (!LoginHelper.isUserValidation(mLoginUser)) {
            return;
        }
        mProgressDialog = ProgressDialogUtil.init(mContext, null, getString(R.string.please_wait));
        // A missing extra yields 0, which is FieldType.NICK_NAME.
        mModifyFieldType = getIntent().getIntExtra("fieldType", 0);
        initView();
    }

    private void initView() {
        mNickNameEt = (EditText) findViewById(R.id.nick_name_et);
        mSignatureEt = (EditText) findViewById(R.id.signature_et);
        mRealNameEt = (EditText) findViewById(R.id.real_name_et);
        mIntroduceEt = (EditText) findViewById(R.id.introduce_et);
        mJobTitleEt = (EditText) findViewById(R.id.job_title_et);
        mOrganizationEt = (EditText) findViewById(R.id.organization_et);

        mBackBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);

        mSaveBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mSaveBtn.setText(R.string.save);
        mSaveBtn.setVisibility(View.VISIBLE);
        mSaveBtn.setOnClickListener(this);

        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        // The title is left-aligned because the back button is visible at the left of the action
        // bar.
        mTitleTv.setGravity(Gravity.LEFT);

        mNickNameLayout = (LinearLayout) findViewById(R.id.nick_name_layout);
        mSignatureLayout = (LinearLayout) findViewById(R.id.signature_name_layout);
        mRealNameLayout = (LinearLayout) findViewById(R.id.real_name_layout);
        mIntroducelayout = (LinearLayout) findViewById(R.id.introduce_layout);
        mJobTitleLayout = (LinearLayout) findViewById(R.id.job_title_layout);
        mOrganizationLayout = (LinearLayout) findViewById(R.id.organization_layout);

        mJobTitleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any change of the text, including setText from a list pick or the prefill below,
                // drops the stored id. The value then counts as free text unless a tag is set
                // again afterwards.
                mJobTitleEt.setTag(null);
                String jobTitle = mJobTitleEt.getText().toString();
                // Emptying the field sends no query, so the list keeps showing the last results.
                if (!jobTitle.isEmpty()) {
                    queryJobTitlesByKeyword(jobTitle);
                }
            }
        });

        mOrganizationEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule as for the job title: edited text no longer refers to a picked
                // organization id.
                mOrganizationEt.setTag(null);
                String organization = mOrganizationEt.getText().toString();
                if (!organization.isEmpty()) {
                    queryOrganizationsByKeyword(organization);
                }
            }
        });

        // Must run before the prefill branches so that only the edited field's layout is visible
        // when its text is set.
        showLayoutByFieldType(mModifyFieldType);

        if (mModifyFieldType == FieldType.NICK_NAME) {
            mTitleTv.setText(R.string.name_align);
            mNickNameEt.setText(mLoginUser.getNickName());
            // Puts the cursor after the existing text, e.g. at index 3 for "Tom", so the user
            // continues typing at the end.
            mNickNameEt.setSelection(mLoginUser.getNickName().length());
        } else if (mModifyFieldType == FieldType.SIGNATURE) {
            mTitleTv.setText(R.string.signature);
            mSignatureEt.setText(mLoginUser.getDescription());
            mSignatureEt.setSelection(mLoginUser.getDescription().length());
        } else if (mModifyFieldType == FieldType.JOB_TITLE) {
            mTitleTv.setText(R.string.job_title);
            // Unlike the nickname and signature, an empty or null job leaves the field blank
            // instead of being set. When present, setText runs the watcher above, which starts a
            // search with the saved value.
            String job = mLoginUser.getJob();
            if (job != null && !job.isEmpty()) {
                mJobTitleEt.setText(job);
                mJobTitleEt.setSelection(job.length());
            }
            // The list view, its backing list and its adapter exist only in this branch and the
            // organization branch. In the other modes these fields stay null.
            mJobTitleLv = (ListView) findViewById(R.id.job_title_lv);
            mJobTitleList = new ArrayList<>();
            mJobTitleAdapter = new JobTitleAdapter<>(mContext, mJobTitleList);
            mJobTitleLv.setAdapter(mJobTitleAdapter);
            mJobTitleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    JobTitle jobTitle = mJobTitleList.get(position);
                    if (jobTitle != null) {
                        // This setText also runs the watcher, which clears the tag and searches
                        // again with the picked name.
                        mJobTitleEt.setText(jobTitle.getName());
                        // The tag carries the picked id to changeUserInfo and updateUser. Typing
                        // afterwards clears it through the watcher.
                        mJobTitleEt.setTag(jobTitle.getId());
                    }
                }
            });
        } else if (mModifyFieldType == FieldType.INTRODUCE) {
            mTitleTv.setText(R.string.user_introduce);
            String introduce = mLoginUser.getIntroduce();
            if (introduce != null && !introduce.isEmpty()) {
                mIntroduceEt.setText(introduce);
                mIntroduceEt.setSelection(introduce.length());
            }
        } else if (mModifyFieldType == FieldType.ORGANIZATION) {
            mTitleTv.setText(R.string.organization);
            String organizationName = mLoginUser.getOrganization();
            if (organizationName != null && !organizationName.isEmpty()) {
                mOrganizationEt.setText(organizationName);
                mOrganizationEt.setSelection(organizationName.length());
            }
            mOrganizationLv = (ListView) findViewById(R.id.organization_lv);
            mOrganizationList = new ArrayList<>();
            mOrganizationAdapter = new OrganizationAdapter<>(mContext, mOrganizationList);
            mOrganizationLv.setAdapter(mOrganizationAdapter);
            mOrganizationLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Organization organization = mOrganizationList.get(position);
                    if (organization != null) {
                        // Order matters: setText first fires the watcher, which nulls the tag and
                        // searches with the picked name. Setting the id afterwards is what keeps
                        // it for changeUserInfo and updateUser.
                        mOrganizationEt.setText(organization.getName());
                        mOrganizationEt.setTag(organization.getId());
                    }
                }
            });
        } else if (mModifyFieldType == FieldType.REAL_NAME) {
            mTitleTv.setText(R.string.real_name);
            String realName = mLoginUser.getName();
            if (realName != null && !realName.isEmpty()) {
                mRealNameEt.setText(realName);
                mRealNameEt.setSelection(realName.length());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two action bar buttons are registered with this listener.
        switch (v.getId()) {
            case R.id.btn_actionbar_left:
                finish();
                break;
            case R.id.btn_actionbar_right:
                String newData = "";
                // Each branch reads its own field and trims it, e.g. "  Tom " becomes "Tom". An
                // unchanged nickname or signature just closes the screen without a request.
                if (mModifyFieldType == FieldType.NICK_NAME) {
                    newData = mNickNameEt.getText().toString().trim();
                    if (newData.equals(mLoginUser.getNickName())) {
                        finish();
                        return;
                    }
                    // Reached only when the trimmed nickname differs from the saved one, so an
                    // emptied nickname gets this specific message before the generic check below.
                    if (newData.isEmpty()) {
                        ToastUtil.showToast(mContext, "请填写用户昵称！");
                        return;
                    }
                } else if (mModifyFieldType == FieldType.SIGNATURE) {
                    newData = mSignatureEt.getText().toString().trim();
                    // An emptied signature that differs from the saved one falls through to the
                    // generic empty check and is rejected. Real name, job title, organization and
                    // introduction are sent even when unchanged.
                    if (newData.equals(mLoginUser.getDescription())) {
                        finish();
                        return;
                    }
                } else if (mModifyFieldType == FieldType.REAL_NAME) {
                    newData = mRealNameEt.getText().toString().trim();
                } else if (mModifyFieldType == FieldType.JOB_TITLE) {
                    newData = mJobTitleEt.getText().toString().trim();
                } else if (mModifyFieldType == FieldType.ORGANIZATION) {
                    newData = mOrganizationEt.getText().toString().trim();
                } else if (mModifyFieldType == FieldType.INTRODUCE) {
                    newData = mIntroduceEt.getText().toString().trim();
                }
                // Shared rule for every field: a blank or whitespace-only value is never sent.
                if (TextUtils.isEmpty(newData)) {
                    ToastUtil.showToast(this, getString(R.string.info_not_null));
                    return;
                }
                changeUserInfo(mModifyFieldType, newData);
                break;
        }
    }

    /**
     * Exactly one of the six layouts becomes visible for the values 0 to 5, e.g. 3 shows only the
     * job title layout. Any other value hides all six.
     */
    private void showLayoutByFieldType(int fieldType) {
        if (fieldType == FieldType.NICK_NAME) {
            mNickNameLayout.setVisibility(View.VISIBLE);
        } else {
            mNickNameLayout.setVisibility(View.GONE);
        }

        if (fieldType == FieldType.SIGNATURE) {
            mSignatureLayout.setVisibility(View.VISIBLE);
        } else {
            mSignatureLayout.setVisibility(View.GONE);
        }

        if (fieldType == FieldType.INTRODUCE) {
            mIntroducelayout.setVisibility(View.VISIBLE);
        } else {
            mIntroducelayout.setVisibility(View.GONE);
        }

        if (fieldType == FieldType.REAL_NAME) {
            mRealNameLayout.setVisibility(View.VISIBLE);
        } else {
            mRealNameLayout.setVisibility(View.GONE);
        }

        if (fieldType == FieldType.JOB_TITLE) {
            mJobTitleLayout.setVisibility(View.VISIBLE);
        } else {
            mJobTitleLayout.setVisibility(View.GONE);
        }

        if (fieldType == FieldType.ORGANIZATION) {
            mOrganizationLayout.setVisibility(View.VISIBLE);
        } else {
            mOrganizationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the form for one field and posts it; the progress dialog stays up until one of the
     * callbacks runs.
     */
    private void changeUserInfo(final int fieldType, final String newData) {
        ProgressDialogUtil.show(mProgressDialog);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        // Each field goes out under its own parameter name, next to the access token.
        if (fieldType == FieldType.NICK_NAME) {
            params.put("nickname", newData);
        } else if (fieldType == FieldType.SIGNATURE) {
            params.put("autograph", newData);
        } else if (fieldType == FieldType.JOB_TITLE) {
            // A job title update also carries the user's current organization, by id when it is
            // positive and otherwise by the stored name.
            if (mLoginUser.getOrganizationId() > 0) {
                params.put("organizationId", String.valueOf(mLoginUser.getOrganizationId()));
            } else {
                params.put("organization", mLoginUser.getOrganization());
            }
            // A row picked from the list sends its id as jobId. Typed text, whose tag the watcher
            // cleared, is sent as the job name instead.
            if (mJobTitleEt.getTag() != null) {
                params.put("jobId", mJobTitleEt.getTag().toString());
            } else {
                params.put("job", newData);
            }
        } else if (fieldType == FieldType.INTRODUCE) {
            params.put("introduce", newData);
        } else if (fieldType == FieldType.REAL_NAME) {
            params.put("name", newData);
        } else if (fieldType == FieldType.ORGANIZATION) {
            // Same choice for the organization: a picked id goes as organizationId, typed text as
            // the organization name.
            if (mOrganizationEt.getTag() != null) {
                params.put("organizationId", mOrganizationEt.getTag().toString());
            } else {
                params.put("organization", newData);
            }
        }

        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<Integer>(mConfig.USER_UPDATE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // On a network failure the screen stays open with the typed value so the
                        // user can retry.
                        ProgressDialogUtil.dismiss(mProgressDialog);
                        ToastUtil.showErrorNet(InfoEditActivity.this);
                    }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                // The success flag comes from Result.defaultParser with the reply. The server's
                // integer data must also equal 1, and the null check comes first so the Integer is
                // never unboxed when absent.
                boolean success = Result.defaultParser(mContext, result, true);
                if (success && result.getData() != null && result.getData() == 1) {
                    // Local state is updated before the result is returned, so the caller sees the
                    // same value that mLoginUser and UserDao now hold.
                    updateUser(fieldType, newData);
                    ProgressDialogUtil.dismiss(mProgressDialog);
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_DATA, newData);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Any other reply, e.g. data 0, just closes the dialog and keeps the screen
                    // open.
                    ProgressDialogUtil.dismiss(mProgressDialog);
                }
            }
        }, Integer.class, params);

        // Queues the request through the inherited helper; the callbacks above do all further
        // work.
        addDefaultRequest(request);
    }

    /**
     * Mirrors a confirmed server change into the in-memory user and the UserDao row keyed by the
     * user id. It is called only from the success path of changeUserInfo.
     */
    private void updateUser(int fieldType, String newData) {
        if (fieldType == FieldType.NICK_NAME) {
            mLoginUser.setNickName(newData);
            UserDao.getInstance().updateNickName(mLoginUser.getUserId(), newData);
        } else if (fieldType == FieldType.SIGNATURE) {
            mLoginUser.setDescription(newData);
            UserDao.getInstance().updateDescription(mLoginUser.getUserId(), newData);
        } else if (fieldType == FieldType.INTRODUCE) {
            mLoginUser.setIntroduce(newData);
            UserDao.getInstance().updateIntroduce(mLoginUser.getUserId(), newData);
        } else if (fieldType == FieldType.JOB_TITLE) {
            mLoginUser.setJob(newData);
            // Only the job name is stored here; a jobId picked from the list is not kept locally.
            UserDao.getInstance().updateJobTitle(mLoginUser.getUserId(), newData);
        } else if (fieldType == FieldType.ORGANIZATION) {
            // Nothing changes locally when the name equals the saved one; the tag id is not
            // compared. A new organization also blanks the saved job title, both in memory and in
            // UserDao.
            if (!newData.equals(mLoginUser.getOrganization())) {
                mLoginUser.setJob("");
                UserDao.getInstance().updateJobTitle(mLoginUser.getUserId(), "");

                mLoginUser.setOrganization(newData);
                UserDao.getInstance().updateOrganization(mLoginUser.getUserId(), newData);

                // A picked row stores its id, while typed text sets the organization id to 0.
                // Because 0 fails the "> 0" test, later job title saves and searches then send the
                // organization by name or not at all.
                if (mOrganizationEt.getTag() != null) {
                    mLoginUser.setOrganizationId((int) mOrganizationEt.getTag());
                    UserDao.getInstance().updateOrganizationId(mLoginUser.getUserId(), mOrganizationEt.getTag().toString());
                } else {
                    mLoginUser.setOrganizationId(0);
                    UserDao.getInstance().updateOrganizationId(mLoginUser.getUserId(), "0");
                }
            }
        } else if (fieldType == FieldType.REAL_NAME) {
            mLoginUser.setName(newData);
            UserDao.getInstance().updateRealName(mLoginUser.getUserId(), newData);
        }
    }

    /**
     * Fired by the job title watcher on every non-empty change. Each reply replaces the whole list
     * shown under the field.
     */
    private void queryJobTitlesByKeyword(final String keyword) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", "1");
        params.put("rows", "-1");
        params.put("keyword", keyword);
        // The creator filter is added only when the user has a positive organization id.
        params.put("type", "2");
        if (mLoginUser.getOrganizationId() > 0) {
            params.put("creator", String.valueOf(mLoginUser.getOrganizationId()));
        }

        StringJsonArrayRequest<JobTitle> requestQuestions = new StringJsonArrayRequest<>(
                MyApplication.getInstance().getConfig().GET_JOBOROFFICE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {}
                }
                , new StringJsonArrayRequest.Listener<JobTitle>() {
            @Override
            public void onResponse(ArrayResult<JobTitle> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                // The backing list is cleared and refilled in place rather than replaced, because
                // the adapter and the click listener both hold this same list object.
                if (success && result.getData() != null) {
                    mJobTitleList.clear();
                    mJobTitleList.addAll(result.getData());
                    mJobTitleAdapter.notifyDataSetChanged();
                }
            }
        }, JobTitle.class, params);
        addDefaultRequest(requestQuestions);
    }

    /**
     * Same flow as the job title search, but without the type and creator filters, so results do
     * not depend on the user's current organization.
     */
    private void queryOrganizationsByKeyword(final String keyword) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", "1");
        params.put("rows", "-1");
        params.put("keyword", keyword);

        StringJsonArrayRequest<Organization> requestQuestions = new StringJsonArrayRequest<>(
                MyApplication.getInstance().getConfig().GET_ORGANIZATION,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {}
                }
                , new StringJsonArrayRequest.Listener<Organization>() {
            @Override
            public void onResponse(ArrayResult<Organization> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                // Replaces the shown rows with the latest reply and refreshes the adapter; an
                // unsuccessful or empty reply leaves the old rows in place.
                if (success && result.getData() != null) {
                    mOrganizationList.clear();
                    mOrganizationList.addAll(result.getData());
                    mOrganizationAdapter.notifyDataSetChanged();
                }
            }
        }, Organization.class, params);
        addDefaultRequest(requestQuestions);
    }
}
