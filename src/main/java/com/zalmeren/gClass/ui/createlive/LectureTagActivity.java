/*
 * Lets the user edit a comma-separated list of tags in one text field and returns it to the caller
 * as the "keyword" extra. A text watcher treats the segment after the last comma as the current
 * query and asks the server for suggestions, which are shown in a FlowLayout. Tapping a suggestion
 * calls onTagName, which appends it or replaces the unfinished last segment. onTagName sets
 * isTagInput before it rewrites the field, so the watcher skips its comma and emoji stripping for
 * that change. submit checks the tag count, duplicates and per-tag length before finishing with
 * RESULT_OK.
 */
package com.zalmeren.gClass.ui.createlive;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.Tag;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.SystemUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.FlowLayout;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description :直播推荐标签
 */
public class LectureTagActivity extends BaseActivity implements View.OnClickListener, FlowLayout.FlowLayouyListener {
    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private Button mSubmitBtn;
    private EditText mTagNameEt;
    /**
     * The listener is this activity, so a tapped suggestion arrives in onTagName.
     */
    private FlowLayout mTagfl;
    /**
     * Reused across requests and rebuilt only when a response parses as success, so a failed
     * request leaves the previous suggestions on screen.
     */
    private List<String> mRecommendTags;
    //标签最大字数
    private static final int TAG_MAX_NUM = 16;
    //标签最大个数
    private static final int TAG_MAX_LENGTH = 4;
    //是否输入标签
    private boolean isTagInput = false;
    /**
     * Read once in onCreate. When true, every lookup goes to getSourceTag, and the first lookup
     * uses an empty keyword instead of the lecture name.
     */
    private boolean mIsSourceTag = false;//是否是资源推荐标签



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture_tag);

        initView();

        String lecturName = getIntent().getStringExtra("lecturName");
        String keyword = getIntent().getStringExtra("keyword");//已经选择的标签
        mIsSourceTag = getIntent().getBooleanExtra("isSource", false);

        // Normalises the preselected tags so the field ends with a comma, e.g. " a,b " becomes
        // "a,b,". The next lookup then uses an empty query, and onTagName appends rather than
        // replaces. The watcher is already attached, so this setText also runs through
        // afterTextChanged.
        if (!TextUtils.isEmpty(keyword)){
            String[] keywords = keyword.trim().split(",");
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < keywords.length; i++){
                sb.append(keywords[i] + ",");
            }
            mTagNameEt.setText(sb.toString());
            mTagNameEt.setSelection(sb.toString().length());
        }

        if (mIsSourceTag) {
            getTag("");
        }else {
            getTag(lecturName);
        }

    }

    private void initView() {
        mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(getResources().getString(R.string.tag));
        mSubmitBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mSubmitBtn.setVisibility(View.VISIBLE);
        mSubmitBtn.setText(getResources().getString(R.string.finish_select));
        mSubmitBtn.setTextColor(getResources().getColor(R.color.app_default_green));
        mTagNameEt = (EditText) findViewById(R.id.dt_tag_name);
        mTagfl = (FlowLayout) findViewById(R.id.fl_lecture_tag);
        mTagfl.setFlowLayouyListener(this);

        mBackLl.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        mRecommendTags = new ArrayList<>();

        mTagNameEt.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;
            private CharSequence temp;//监听前的文本

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An insertion of n chars at p gives start p and end p+n. Deleting one char at p
                // gives start p+1 and end p, a negative width, so afterTextChanged strips nothing.
                selectionStart = start + before;
                selectionEnd = start + count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    isTagInput = false;
                    getTag("");
                } else {
                    // Only user edits are filtered; onTagName sets isTagInput first so the commas
                    // it writes survive.
                    if (!isTagInput) {
                        // A single typed comma is removed again, e.g. typing "," after "ab"
                        // restores "ab". Commas therefore enter the field only through onTagName,
                        // the initial keyword, or a multi-character paste.
                        if (selectionEnd - selectionStart == 1) {
                            if (s.toString().substring(selectionStart, selectionEnd).equals(",")) {
                                StringBuffer sb = new StringBuffer(s.toString());
                                mTagNameEt.setText(sb.replace(selectionStart, selectionEnd, ""));
                                mTagNameEt.setSelection(mTagNameEt.getText().toString().trim().length());
                            }
                        } else if (selectionEnd - selectionStart >= 2) {
                            // A multi-character insert such as a paste is checked for emoji, and
                            // the whole inserted run is removed if one is found.
                            if (StringUtils.containsEmoji(s.toString().substring(selectionStart, selectionEnd))){
                                ToastUtil.showToast(LectureTagActivity.this, "标签不可使用表情");
                                StringBuffer sb = new StringBuffer(s.toString());
                                mTagNameEt.setText(sb.replace(selectionStart, selectionEnd, ""));
                                mTagNameEt.setSelection(mTagNameEt.getText().toString().trim().length());
                            }
                        }
                    }

                    // Reset after every change, so only the one setText issued by onTagName is
                    // exempt from filtering.
                    isTagInput = false;

                    // Re-read because the branches above may have rewritten the field. E.g.
                    // "a,b,ca" queries "ca", while "a,b," queries with an empty keyword.
                    String currentStr = mTagNameEt.getText().toString().trim();
                    if (TextUtils.isEmpty(currentStr)) {
                        getTag("");
                    } else {
                        String content[] = currentStr.split(",");
                        if (currentStr.substring(currentStr.length() - 1).equals(",")) {
                            getTag("");
                        } else {
                            getTag(content[content.length - 1]);
                        }
                    }

                }
            }
        });

    }

    /**
     * 获取推荐标签
     */
    private void getTag(final String keyword) {
        // Source mode uses a separate endpoint with identical response handling; otherwise the
        // lecture-tag endpoint gets the token and keyword.
        if (mIsSourceTag){
            getSourceTag(keyword);
        }else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", mAccessToken);
            params.put("keyword", keyword);

            final StringJsonArrayRequest<Tag> request = new StringJsonArrayRequest<Tag>(mConfig.LECTURE_TAG, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtil.showErrorData(mContext);
                }
            }, new StringJsonArrayRequest.Listener<Tag>() {
                @Override
                public void onResponse(ArrayResult<Tag> result) {
                    boolean success = Result.defaultParser(mContext, result, true);
                    if (success) {
                        mRecommendTags.clear();
                        // The typed keyword is offered first, and a server tag with the same name
                        // is skipped, e.g. keyword "art" with server tags [art, arts] gives [art,
                        // arts].
                        if (!TextUtils.isEmpty(keyword)) {
                            mRecommendTags.add(keyword);
                        }
                        if (result.getData().size() > 0) {
                            List<Tag> tags = result.getData();
                            for (int i = 0; i < tags.size(); i++) {
                                if (!keyword.equals(tags.get(i).getTagName())) {
                                    mRecommendTags.add(tags.get(i).getTagName());
                                }
                            }
                        }
                        if (mRecommendTags.size() > 0) {
                            mTagfl.setLectureTags(mRecommendTags);
                        } else {
                            mTagfl.setLectureTags(null);
                        }
                    }
                }
            }, Tag.class, params);

            addDefaultRequest(request);
        }
    }

    /**
     * 获取资源标签
     * @param keyword
     */
    private void getSourceTag(final String keyword) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("keyword", keyword);

        final StringJsonArrayRequest<Tag> request = new StringJsonArrayRequest<Tag>(mConfig.SHARE_SOURCE_TAG, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorData(mContext);
            }
        }, new StringJsonArrayRequest.Listener<Tag>() {
            @Override
            public void onResponse(ArrayResult<Tag> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    mRecommendTags.clear();
                    if (!TextUtils.isEmpty(keyword)) {
                        mRecommendTags.add(keyword);
                    }
                    if (result.getData().size() > 0) {
                        List<Tag> tags = result.getData();
                        for (int i = 0; i < tags.size(); i++) {
                            if (!keyword.equals(tags.get(i).getTagName())) {
                                mRecommendTags.add(tags.get(i).getTagName());
                            }
                        }
                    }
                    if (mRecommendTags.size() > 0) {
                        mTagfl.setLectureTags(mRecommendTags);
                    } else {
                        mTagfl.setLectureTags(null);
                    }
                }
            }
        }, Tag.class, params);

        addDefaultRequest(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left://返回
                SystemUtil.hideSoftKeyborad(this);
                finish();
                break;

            case R.id.btn_actionbar_right://提交标签
                submit();

                break;

        }
    }

    /**
     * An empty field is accepted and returned as an empty keyword. split drops trailing empty
     * strings, so "a,b," counts as two tags. Too many tags, a repeated entry or an over-long entry
     * shows a toast and keeps the screen open. The returned string is the trimmed field text,
     * trailing comma included.
     */
    private void submit() {
        String name = mTagNameEt.getText().toString().trim();
        if (!TextUtils.isEmpty(name)){
            String tags[] = name.split(",");
            if (tags.length > TAG_MAX_LENGTH){
                ToastUtil.showToast(LectureTagActivity.this, "标签个数不能大于" + TAG_MAX_LENGTH + "个");
                return;
            }else {
                // Counts matches of tags[i] across the array, itself included, so a count above
                // one is a duplicate; the comparison is exact, so "a" and " a" differ.
                for (int i = 0; i < tags.length; i++){
                    int index = 0;
                    for (int j = 0; j < tags.length; j++){
                        if (tags[i].equals(tags[j])){
                            index += 1;
                        }
                    }
                    if (index > 1){
                        ToastUtil.showToast(LectureTagActivity.this, "标签内容重复,请重新输入");
                        return;
                    }

                    // TAG_MAX_NUM is enforced only here; onTagName checks just the count.
                    if (tags[i].length() > TAG_MAX_NUM){
                        ToastUtil.showToast(LectureTagActivity.this, "标签字数不能大于" + TAG_MAX_NUM + "个,请重新输入");
                        return;
                    }

                }
            }
        }

        Intent intent = new Intent();
        intent.putExtra("keyword", name);
        setResult(RESULT_OK, intent);
        SystemUtil.hideSoftKeyborad(this);
        finish();
    }


    /**
     * Flow-layout callback with the tapped suggestion. A trailing comma in the field means the
     * name is appended; otherwise it replaces the unfinished last segment.
     */
    @Override
    public void onTagName(String name) {
        // Set before any setText so the watcher lets this change through unfiltered; each early
        // return clears it again.
        isTagInput = true;
        String currentStr = mTagNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(currentStr)) {
            mTagNameEt.setText(name);
        } else {
            String content[] = currentStr.split(",");

            // With exactly TAG_MAX_LENGTH segments, the tap is refused only when a trailing comma
            // means a tag would be added. E.g. "a,b,c,d," is refused, while in "a,b,c,d" the "d"
            // is replaced.
            if (content.length == TAG_MAX_LENGTH){
                if (currentStr.substring(currentStr.length() - 1).equals(",")){
                    ToastUtil.showToast(LectureTagActivity.this, "标签数量不能大于" + TAG_MAX_LENGTH + "个");
                    isTagInput = false;
                    return;
                }
            }else if (content.length > TAG_MAX_LENGTH){
                ToastUtil.showToast(LectureTagActivity.this, "标签数量不能大于" + TAG_MAX_LENGTH + "个");
                isTagInput = false;
                return;
            }

            int i;
            // Compares name with each segment plus a comma, so it can only match names ending in a
            // comma. Without a trailing comma the last segment is skipped because it is about to
            // be replaced.
            for (i = 0; i < content.length; i++){
                if (currentStr.substring(currentStr.length() - 1).equals(",")){
                    if (name.equals(content[i] + ",")){
                        ToastUtil.showToast(LectureTagActivity.this, "标签内容重复,请重新输入");
                        isTagInput = false;
                        return;
                    }
                }else {
                    if (i == content.length - 1){
                        continue;
                    }else {
                        if (name.equals(content[i] + ",")){
                            ToastUtil.showToast(LectureTagActivity.this, "标签内容重复,请重新输入");
                            isTagInput = false;
                            return;
                        }
                    }

                }
            }

            // With name "x": "a,b," becomes "a,b,x", "ab" becomes "x", and "a,b,c" becomes
            // "a,b,x".
            if (currentStr.substring(currentStr.length() - 1).equals(",")){
                mTagNameEt.setText(currentStr + name);
            }else if (content.length == 1){
                mTagNameEt.setText(name);
            } else {
                StringBuffer sbf = new StringBuffer();
                for (i = 0; i < content.length - 1; i++){
                    sbf.append(content[i] + ",");
                }
                sbf.append(name);
                mTagNameEt.setText(sbf.toString());
            }
            //光标定位到最后一位
            mTagNameEt.setSelection(mTagNameEt.getText().toString().trim().length());

        }
    }
}
