/*
 * Collects a resource's name, abstract and tags, lets the user pick one or more circle and column
 * pairs, and posts them all in one share request. Initial values come from intent extras in
 * onCreate, and loadMyCircle fills mMyCircleList in the background. The dialog opened from the
 * circle row shows those circles, and clicking a circle calls loadItems to fill mItemList for it.
 * Clicking a column then appends an encoded string to mCircleList, which the adapter displays and
 * doShare later decodes by indexing back into mMyCircleList. The back key, the left button and a
 * successful share all leave through goBack, which sets RESULT_OK with an isNeedRefresh flag.
 */
package com.zalmeren.gClass.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.CirclesAdapter;
import com.zalmeren.gClass.bean.MyCircleItem;
import com.zalmeren.gClass.bean.MyShareCircle;
import com.zalmeren.gClass.dialog.ShareCircleDialog;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.createlive.LectureTagActivity;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.FlowLayout;
import com.zalmeren.gClass.view.MyListView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//分享资源
public class ShareOperateActivity extends BaseActivity implements View.OnClickListener,
        ShareCircleDialog.OnClickListener, CirclesAdapter.CircleOpereateListener {

    /**
     * Character limits enforced by the two TextWatchers in setListener on the name and abstract
     * fields.
     */
    private static final int NAME_MAX_NUM = 64;
    private static final int ABSTRACT_MAX_NUM = 1024;
    /**
     * Request code for the tag screen; onActivityResult only reads results that carry this code.
     */
    private static final int TAG_RESULT = 105;

    private TextView mTitle;
    private EditText mSourceNameEt;
    private TextView mShareTv;
    private EditText mAbstractEt;
    private FlowLayout mTagFl;
    private Button mShareBtn;
    private LinearLayout mTagLl;
    private TextView mShareToTv;
    /**
     * Displays mCircleList, the encoded selection strings; the adapter reports deletions by row
     * position through onDelete.
     */
    private CirclesAdapter<String> mCirclesAdapter;
    private MyListView mShareCirclesMlv;
    private ShareCircleDialog mDialog;

    private int mSourceId;
    private String mSourceName;
    private String mSourceExplain;
    private String mKeywordTag = "";
    /**
     * Circles returned by loadMyCircle; selection strings store positions in this list, so
     * replacing its contents after a pick would point those positions at other circles.
     */
    private List<MyShareCircle> mMyCircleList = new ArrayList<>();
    /**
     * Columns of the circle last clicked in the dialog, replaced on each loadItems response; a
     * type 1 click in onRightClick reads the item position from this list.
     */
    private List<MyCircleItem> mItemList = new ArrayList<>();
    /**
     * Encoded selections shown in the list; created in initView, and its entries are the keys of
     * mSelectedItemIds.
     */
    private List<String> mCircleList;

    /**
     * Circle ids and column ids where the resource is already shared, paired by index, so entry i
     * of both lists describes one earlier share. Both are replaced from the intent in onCreate and
     * can become null there.
     */
    private ArrayList<String> mCircleIdList = new ArrayList<>();
    private ArrayList<String> mTypeList = new ArrayList<>();
    /**
     * Maps each selection string to its column id, so doShare can send ids without reading
     * mItemList, which changes whenever another circle is opened.
     */
    private HashMap<String, String> mSelectedItemIds = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_operate);

        // Missing extras give 0 for the id and null for the strings and lists; a null mKeywordTag
        // is handled by the later isEmpty checks.
        mSourceId = getIntent().getIntExtra("coursewareId", 0);
        mSourceName = getIntent().getStringExtra("coursewareName");
        mSourceExplain = getIntent().getStringExtra("sourceExplain");
        mKeywordTag = getIntent().getStringExtra("tagName");
        mCircleIdList = getIntent().getStringArrayListExtra("circleList");
        mTypeList = getIntent().getStringArrayListExtra("typeList");
        initView();
        // Runs after initView, so the dialog and adapter exist before any response arrives; a
        // failed request leaves the circle list empty without any message.
        loadMyCircle();
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(getString(R.string.share_documents));
        mSourceNameEt = (EditText) findViewById(R.id.et_share_source_name);
        mSourceNameEt.setText(mSourceName);
        // Places the cursor after the prefilled name; skipped when the text is empty.
        if (mSourceNameEt.getText().toString().length() > 0) {
            mSourceNameEt.setSelection(mSourceNameEt.getText().toString().length());
        }
        mAbstractEt = (EditText) findViewById(R.id.et_share_source_abstract);
        if(!TextUtils.isEmpty(mSourceExplain)) {
            mAbstractEt.setText(mSourceExplain);
        }
        mTagLl=(LinearLayout)findViewById(R.id.ll_tag);
        mTagFl = (FlowLayout) findViewById(R.id.fl_tag);
        if(!TextUtils.isEmpty(mKeywordTag)) {
            mTagFl.setTags(StringUtils.splitString(mKeywordTag), true);
        }
        mShareBtn = (Button) findViewById(R.id.btn_do_share);
        mShareToTv = (TextView) findViewById(R.id.tv_share_to);
        String showText = getString(R.string.share_to);
        SpannableStringBuilder builder = new SpannableStringBuilder(showText);
        ForegroundColorSpan mySpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.red_swipe_menu_bg_ff));
        // Colours only the last character of the share_to label, so that string must be at least
        // one character long.
        builder.setSpan(mySpan, showText.length() - 1, showText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(null, showText.length() - 1, showText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mShareToTv.setText(builder);
        mShareCirclesMlv = (MyListView) findViewById(R.id.mlv_share_learning_circles);
        mCircleList = new ArrayList<>();
        mCirclesAdapter = new CirclesAdapter<String>(mContext, mCircleList);
        mShareCirclesMlv.setAdapter(mCirclesAdapter);
        // Created here and given this activity as its listener in setListener, so onClick normally
        // finds it non-null.
        mDialog = new ShareCircleDialog(this);
        setListener();

    }

    /**
     * Fetches the user's circles with the access token; on success with data the list is replaced
     * wholesale, and the dialog reads it again each time it opens.
     */
    private void loadMyCircle() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        StringJsonArrayRequest<MyShareCircle> requestQuestions = new StringJsonArrayRequest<MyShareCircle>(
                MyApplication.getInstance().getConfig().GET_MY_CIRCLE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, new StringJsonArrayRequest.Listener<MyShareCircle>() {
            @Override
            public void onResponse(ArrayResult<MyShareCircle> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    if (result.getData() != null) {
                        mMyCircleList.clear();
                        mMyCircleList.addAll(result.getData());
                    }
                }
            }
        }, MyShareCircle.class, params);
        addDefaultRequest(requestQuestions);
    }

    /**
     * Loads the columns of the circle at this position in mMyCircleList and hands them to the
     * dialog; the position must be valid for that list.
     */
    private void loadItems(int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mMyCircleList.get(position).getId()));
        StringJsonArrayRequest<MyCircleItem> requestQuestions = new StringJsonArrayRequest<MyCircleItem>(
                MyApplication.getInstance().getConfig().GET_MY_ITEM, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, new StringJsonArrayRequest.Listener<MyCircleItem>() {
            @Override
            public void onResponse(ArrayResult<MyCircleItem> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    if (result.getData() != null) {
                        mItemList.clear();
                        mItemList.addAll(result.getData());
                        mDialog.setItemContent(mItemList);
                    }
                }
            }
        }, MyCircleItem.class, params);
        addDefaultRequest(requestQuestions);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //跳转到标签界面
            case R.id.ll_tag:
                // Passes the current name and tags; the chosen tags come back through
                // onActivityResult under TAG_RESULT.
                startActivityForResult(new Intent(this, LectureTagActivity.class).putExtra("lecturName",mSourceName)
                        .putExtra("keyword",mKeywordTag).putExtra("isSource", true), TAG_RESULT);
                break;
            //选择学习圈
            case R.id.fl_share_learning_circle:
                if (null == mDialog) {
                    mDialog = new ShareCircleDialog(this);
                    mDialog.setListener(this);
                }
                // Refreshed before every show, so circles that arrived after the previous opening
                // are listed.
                mDialog.setCircleContent(mMyCircleList);
                mDialog.show();
                break;
            //分享
            case R.id.btn_do_share:
                doShare();
                break;
            case R.id.lv_img_btn_left:
                goBack(false);
                break;
        }
    }

    @Override
    public void onRightClick(int type, int circlePosition, int itemPosition) {
        if (null != mDialog) {
            if (type == 0) {
                //在dialog上点击学习圈
                loadItems(circlePosition);
            } else if (type == 1) {
                //在dialog上点击item
                String circleId = String.valueOf(mMyCircleList.get(circlePosition).getId());
                String typeId = String.valueOf(mItemList.get(itemPosition).getId());

                // Compares against the earlier shares from the intent, using the same index in
                // both lists; a match only shows a toast, and the selection is still added below.
                if (mCircleIdList != null && mCircleIdList.size() > 0) {
                    for (int i = 0; i < mCircleIdList.size(); i++) {
                        if (mCircleIdList.get(i).equals(circleId) && mTypeList.get(i).equals(typeId)) {
                            ToastUtil.showToast(mContext, "您的这个资源已经在该学习圈的该栏目分享过");
                        }
                    }
                }
                mDialog.dismiss();
                // Each selection is stored as "icon&name&typeName&circlePosition&itemPosition",
                // for example "a.png&Math&Notes&2&0". doShare splits on "&" and reads fields 3 and
                // 4 back, using field 3 as an index into mMyCircleList, so the field order must not
                // change. The item id is kept in mSelectedItemIds under the same string.
                String circle = mMyCircleList.get(circlePosition).getIcon() + "&"
                        + mMyCircleList.get(circlePosition).getName() + "&"
                        + mItemList.get(itemPosition).getTypeName() + "&"
                        + circlePosition + "&" + itemPosition;
                // Identical strings are added only once, so repeating the same circle and column
                // pick leaves the list unchanged.
                if (!mCircleList.contains(circle)) {
                    mCircleList.add(circle);
                    mSelectedItemIds.put(circle, typeId);
                    mCirclesAdapter.notifyDataSetChanged();
                }

            }
        }

    }

    @Override
    public void onDelete(int position) {
        mCircleList.remove(position);
        mCirclesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFindCircleClick(int position) {

    }

    private void setListener() {
        mDialog.setListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.fl_share_learning_circle).setOnClickListener(this);
        mTagLl.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mCirclesAdapter.setCircleOpereateListener(this);
        // Each watcher caps its field by cutting the overflowing characters and then rewriting the
        // text and cursor. Toasts are throttled to one every three seconds per field through
        // lastToast.
        mSourceNameEt.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            private long lastToast = 0;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // temp is captured in beforeTextChanged and its length is tested here after the edit;
            // the selection read here is where the cursor ends up after the change.
            public void afterTextChanged(Editable s) {
                selectionStart = mSourceNameEt.getSelectionStart();
                selectionEnd = mSourceNameEt.getSelectionEnd();
                if (temp.length() > NAME_MAX_NUM) {
                    long now = System.currentTimeMillis();
                    if (now - lastToast > 3000) {
                        ToastUtil.showToast(ShareOperateActivity.this, "超出字数限制!");
                        lastToast = now;
                    }
                    // This removes the excess characters before the cursor in one pass, so the
                    // text is back within NAME_MAX_NUM (64).
                    int excess = temp.length() - NAME_MAX_NUM;
                    s.delete(selectionStart - excess, selectionEnd);
                    // With 70 characters and the cursor at 70, excess is 6, so characters 64 to 70
                    // are deleted and the cursor is put back at 64.
                    int tempSelection = selectionStart - excess;
                    mSourceNameEt.setText(s);
                    mSourceNameEt.setSelection(tempSelection);
                }
            }
        });

        // Same cap for the abstract, using ABSTRACT_MAX_NUM (1024) instead of the name limit.
        mAbstractEt.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            private long lastToast = 0;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                selectionStart = mAbstractEt.getSelectionStart();
                selectionEnd = mAbstractEt.getSelectionEnd();
                if (temp.length() > ABSTRACT_MAX_NUM) {
                    long now = System.currentTimeMillis();
                    if (now - lastToast > 3000) {
                        ToastUtil.showToast(ShareOperateActivity.this, "超出字数限制!");
                        lastToast = now;
                    }
                    int excess = temp.length() - ABSTRACT_MAX_NUM;
                    s.delete(selectionStart - excess, selectionEnd);
                    int tempSelection = selectionStart - excess;
                    mAbstractEt.setText(s);
                    mAbstractEt.setSelection(tempSelection);
                }
            }
        });
    }

    /**
     * Requires at least one selection and a non-blank name, then builds one request that lists
     * every chosen circle id, column id and check type as parallel comma-joined lists in
     * mCircleList order.
     */
    private void doShare() {
        if (null == mCircleList || mCircleList.size() == 0) {
            ToastUtil.showToast(mContext, getString(R.string.no_select_circle));
        } else if (TextUtils.isEmpty(mSourceNameEt.getText().toString().trim())) {
            ToastUtil.showToast(mContext, "请输入资源名称");
        } else {
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("access_token", mAccessToken);
            requestParams.put("sourceId", String.valueOf(mSourceId));
            requestParams.put("sourceName", mSourceNameEt.getText().toString().trim());
            // The abstract is sent untrimmed and left out when empty, while the name is trimmed.
            if (!TextUtils.isEmpty(mAbstractEt.getText())) {
                requestParams.put("sourceExplain", String.valueOf(mAbstractEt.getText()));
            }

            String circleList = "";
            String itemList = "";
            String checkTypeList = "";
            // Example: selections at circle positions 2 and 0, whose circles have ids 7 and 9,
            // build circleList "7,9," before the trailing comma is stripped.
            for (int i = 0; i < mCircleList.size(); i++) {
                int circlePosition = Integer.parseInt(mCircleList.get(i).split("&")[3]);
                int typePosition = Integer.parseInt(mCircleList.get(i).split("&")[4]);
                circleList = circleList + mMyCircleList.get(circlePosition).getId() + ",";
                itemList = itemList + mSelectedItemIds.get(mCircleList.get(i)) + ",";
                checkTypeList = checkTypeList + mMyCircleList.get(circlePosition).getCheckType() + ",";
            }

            // The first branch guarantees at least one selection, so each joined string ends with
            // a comma and substring drops exactly that comma.
            requestParams.put("circleList", String.valueOf(circleList.substring(0, circleList.length() - 1)));
            requestParams.put("typeList", String.valueOf(itemList.substring(0, itemList.length() - 1)));
            // tagList comes from the intent or the tag screen and is left out when empty.
            if(!TextUtils.isEmpty(mKeywordTag)) {
                requestParams.put("tagList", mKeywordTag);
            }
            requestParams.put("checkType", checkTypeList.substring(0, checkTypeList.length() - 1));
            StringJsonObjectRequest<Integer> shareRequest = new StringJsonObjectRequest<Integer>(
                    mConfig.SHARE_SOURCE, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtil.showToast(mContext, R.string.net_exception);
                }
            }, new StringJsonObjectRequest.Listener<Integer>() {
                @Override
                public void onResponse(ObjectResult<Integer> result) {
                    // On success the activity closes with isNeedRefresh true; a parsed failure
                    // leaves the screen open.
                    boolean success = Result.defaultParser(mContext, result, true);
                    if (success) {
                        ToastUtil.showToast(mContext, getString(R.string.share_success));
                        goBack(true);
                    }
                }
            }, Integer.class, requestParams);

            addDefaultRequest(shareRequest);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode && TAG_RESULT == requestCode) {
            // Applies the tag screen's keyword: an empty result clears the tag layout, and a
            // missing bundle keeps the current tags.
            Bundle myBundle = data.getExtras();
            if (myBundle != null) {
                mKeywordTag = myBundle.getString("keyword");
                if (!TextUtils.isEmpty(mKeywordTag)) {
                    mTagFl.setTags(StringUtils.splitString(mKeywordTag), true);
                }else{
                    mTagFl.setTags(null, false);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        goBack(false);
        super.onBackPressed();
    }

    /**
     * Callers always get RESULT_OK from this path and must read isNeedRefresh to learn whether a
     * share was posted.
     */
    private void goBack(boolean isNeedRefresh) {
        Intent intent = new Intent();
        intent.putExtra("isNeedRefresh", isNeedRefresh);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
