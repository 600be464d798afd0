package com.zalmeren.gClass.ui.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.CloudCourseware;
import com.zalmeren.gClass.sp.LocationSp;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.createlive.DocumentsPreviewActivity;
import com.zalmeren.gClass.ui.home.view.AddCommentDialog;
import com.zalmeren.gClass.ui.home.view.DeleteCommentDialog;
import com.zalmeren.gClass.ui.home.view.ReplyCommentDialog;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.TimeUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.FlowLayout;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分享资源详情页
 */
public class ShareSourceDetailActivity extends BaseActivity {

    // 分享的资源
    private ShareSource mShareSource;
    // 分享资源ID
    private int mSourceId;
    // 分享资源的分享时间
    private long mShareTime;
    private TextView mSourceNameTv;
    private TextView mSourceOwnerTv;
    private TextView mSourceShareTimeTv;
    private TextView mSourceClickCountTv;
    private TextView mSourceSummaryTv;
    private TextView mSourceCategoryTv;
    /**
     * Filled from the comma-style tag string of the loaded resource and forced to a single line in
     * showData.
     */
    private FlowLayout mSourceTagsLayout;
    private ImageView mSourceTypeIv;
    private TextView mFileNameTv;
    private TextView mFileCreatetimeTv;
    /**
     * Made visible only once showData has a non-null resource, so the attachment row stays in its
     * layout default until details arrive.
     */
    private RelativeLayout mAttachmentLayout;
    /**
     * Hosts the server-rendered comment page; its JavaScript functions are the targets of the
     * javascript: URLs loaded after each successful comment request.
     */
    private WebView mCommentWv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_source_detail);
        // Missing extras fall back to -1 for the id and 0 for the share time; both values are sent
        // as they are to the server and the formatter.
        mSourceId = getIntent().getIntExtra("sourceId", -1);
        mShareTime = getIntent().getLongExtra("shareTime", 0);
        initView();
        // Details are requested once per creation, while the comment page is loaded separately in
        // onResume.
        loadSourceContent();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate reloads the thread every time the screen
        // returns to the front, for example after MySourceCommentActivity closes. Combined with
        // LOAD_NO_CACHE, each return fetches a fresh page.
        mCommentWv.loadUrl(MyApplication.getInstance().getConfig().SOURCE_DISCUSS +
                "?sourceId=" + mSourceId +
                "&userId=" + mLoginUser.getUserId() +
                "&appId=" + 3);
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
        title.setText(R.string.source_detail);
        LinearLayout backBtn = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backBtn.setVisibility(View.VISIBLE);
        mSourceNameTv = (TextView) findViewById(R.id.tv_source_name);
        mSourceOwnerTv = (TextView) findViewById(R.id.tv_source_owner);
        mSourceShareTimeTv = (TextView) findViewById(R.id.tv_source_share_time);
        mSourceClickCountTv = (TextView) findViewById(R.id.tv_source_click_count);
        mSourceSummaryTv = (TextView) findViewById(R.id.tv_source_summary);
        mSourceCategoryTv = (TextView) findViewById(R.id.tv_source_category);
        mSourceTagsLayout = (FlowLayout) findViewById(R.id.fl_tag_name);
        mSourceTypeIv = (ImageView) findViewById(R.id.iv_source_type);
        mFileNameTv = (TextView) findViewById(R.id.tv_file_name);
        mFileCreatetimeTv = (TextView) findViewById(R.id.tv_file_createtime);
        mAttachmentLayout = (RelativeLayout) findViewById(R.id.source_attachment_rl);
        // The listener reads mShareSource, which is assigned only by a successful
        // loadSourceContent response and is null until then.
        findViewById(R.id.browse_source_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击开始浏览按钮
                CloudCourseware cloudCourseware = new CloudCourseware();
                cloudCourseware.setName(mShareSource.getName());
                cloudCourseware.setSourceId(mShareSource.getId());
                cloudCourseware.setType(mShareSource.getType());
                cloudCourseware.setPage(mShareSource.getPage());
                cloudCourseware.setPublishurl(mShareSource.getPublishUrl());
                cloudCourseware.setSourceurl(mShareSource.getSourceUrl());
                cloudCourseware.setOriSize(mShareSource.getOriSize());
                List<CloudCourseware> cloudCoursewares =
                        new ArrayList<CloudCourseware>();
                cloudCoursewares.add(cloudCourseware);
                Bundle bundle = new Bundle();
                bundle.putSerializable("coursewares",
                        (Serializable) cloudCoursewares);
                // Passed as false so the preview screen is opened without its listener behaviour.
                bundle.putBoolean("isNeedListener",
                        false);
                startActivity(new Intent(mContext,
                        DocumentsPreviewActivity.class).putExtras(bundle));
            }
        });

        mCommentWv = (WebView) findViewById(R.id.wv_source_comment);
        WebSettings settings = mCommentWv.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // With caching off, each reload from onResume asks the server again, so new or deleted
        // comments show up.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true);
        // JavaScript must stay on, because every success path talks back to the page through
        // javascript: URLs such as BackAddComment.
        settings.setJavaScriptEnabled(true);
        // These fields live for the lifetime of the WebViewClient and are shared by the dialog
        // callbacks created in shouldOverrideUrlLoading, which read them when the user later taps
        // send or delete.
        mCommentWv.setWebViewClient(new WebViewClient(){
            String parentId = "";
            String sourceId = "";
            String destUser = "";
            String groupId = "";
            String destUsers = "";
            String commentId = "";
            String id = "";
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String mUrl = StringUtils.toUtf8(url);
                Log.i("aaa", "newUrl:" + mUrl);
                // Only parentId, destUser and groupId are cleared for each link; sourceId,
                // destUsers, commentId and id keep the last value parsed until a later link
                // supplies them again.
                parentId = "";
                destUser = "";
                groupId = "";
                if (!TextUtils.isEmpty(mUrl)) {
                    String one = mUrl.split("[?]")[0];
                    String[] two = mUrl.contains("?") ? mUrl.split("[?]", -1)[1].split("&") : new String[0];


                    for (int i = 0; i < two.length; i++) {
                        // Keys are compared exactly and case-sensitively, so the page must send
                        // "Commentid" with that capitalisation; unknown keys are ignored.
                        String key = two[i].split("=")[0].trim();
                        if (key.equals("parentId")) {
                            // Splitting with limit -1 keeps an empty value, so "parentId=" stores
                            // "" rather than dropping the entry.
                            parentId = two[i].split("=", -1)[1].trim();
                        } else if (key.equals("sourceId")) {
                            sourceId = two[i].split("=", -1)[1].trim();
                        } else if (key.equals("destUser")) {
                            destUser = two[i].split("=", -1)[1].trim();
                        } else if (key.equals("groupId")) {
                            groupId = two[i].split("=", -1)[1].trim();
                        } else if (key.equals("destUsers")) {
                            destUsers = two[i].split("=", -1)[1].trim();
                        } else if (key.equals("Commentid")) {
                            commentId = two[i].split("=", -1)[1].trim();
                        } else if (key.equals("id")) {
                            id = two[i].split("=", -1)[1].trim();
                        }
                    }

                    // Opens the user's own comment screen with the last parsed commentId and
                    // sourceId.
                    if (one.equals("sn://MyComment")) {
                        startActivity(new Intent(ShareSourceDetailActivity.this, MySourceCommentActivity.class).putExtra("commentId", commentId).putExtra("sourceId", sourceId));
                    }

                    else if (one.equals("sn://addComment")) {
                        final AddCommentDialog addCommentDialog = new AddCommentDialog(ShareSourceDetailActivity.this);
                        addCommentDialog.setListener(new AddCommentDialog.OnClickListener() {
                            @Override
                            public void onSubmitClick(int score, String content) {
                                // Type 1 marks a top-level comment carrying the star score from
                                // the dialog; the parsed thread fields are read when submit is
                                // tapped, not when the dialog opens.
                                addComment(1,score, content, parentId, sourceId, destUser, groupId, destUsers);
                            }
                        });
                        addCommentDialog.showDialog();
                    }

                    else if (one.equals("sn://replyComment")) {
                        final ReplyCommentDialog replyCommentDialog = new ReplyCommentDialog(ShareSourceDetailActivity.this);
                        replyCommentDialog.setReplyCommentDialogListener(new ReplyCommentDialog.ReplyCommentDialogListener() {
                            @Override
                            public void onSendClick(String content) {
                                // Type 2 is a reply to a comment and always sends a grade of 0.
                                addComment(2, 0, content, parentId, sourceId, destUser, groupId, destUsers);
                            }
                        });
                        // When the link's destUser equals the logged-in user's id, a choice dialog
                        // is shown first: its reply button opens the prepared reply dialog and its
                        // delete button removes the comment by the parsed id.
                        if (mLoginUser.getUserId().equals(destUser)) {
                            final DeleteCommentDialog deleteCommentDialog = new DeleteCommentDialog(ShareSourceDetailActivity.this);
                            deleteCommentDialog.setListener(new DeleteCommentDialog.OnClickListener() {
                                @Override
                                public void onReplyClick() {
                                    replyCommentDialog.show();
                                }

                                @Override
                                public void onDeleteClick() {
                                    deleteComment(id);
                                }
                            });
                            deleteCommentDialog.showDialog();
                        } else
                            replyCommentDialog.show();
                    }

                    else if (one.equals("sn://replyReply")) {
                        // For a reply addressed to the current user, the choice dialog is reused
                        // with its button texts swapped, so its reply button, now labelled with
                        // remove_chat, calls deleteReply with the parsed id and groupId.
                        if (mLoginUser.getUserId().equals(destUser)) {
                            final DeleteCommentDialog deleteCommentDialog = new DeleteCommentDialog(ShareSourceDetailActivity.this);
                            deleteCommentDialog.setListener(new DeleteCommentDialog.OnClickListener() {
                                @Override
                                public void onReplyClick() {
                                    deleteReply(id, groupId);
                                }

                                @Override
                                public void onDeleteClick() {

                                }
                            });
                            deleteCommentDialog.showDialog();
                            // The label changes come after showDialog, so they are applied to a
                            // dialog that is already shown.
                            deleteCommentDialog.setReplyText(R.string.remove_chat);
                            deleteCommentDialog.setDeleteText(R.string.remove_cancel);
                            deleteCommentDialog.setCancelBtnVisibility(false);
                        } else {
                            final ReplyCommentDialog replyCommentDialog = new ReplyCommentDialog(ShareSourceDetailActivity.this);
                            replyCommentDialog.setReplyCommentDialogListener(new ReplyCommentDialog.ReplyCommentDialogListener() {
                                @Override
                                public void onSendClick(String content) {
                                    // Type 3 is a reply to a reply; it shares the parsed groupId
                                    // so the page can refresh that group.
                                    addComment(3, 0, content, parentId, sourceId, destUser, groupId, destUsers);
                                }
                            });
                            replyCommentDialog.show();
                            // destUsers from the link is shown as the input hint, so the user sees
                            // who the reply goes to.
                            replyCommentDialog.setHintText(destUsers);
                        }
                    }
                }
                return true;
            }

        });

    }

    /**
     * 添加分享资源评价及资源评价回复
     */
    private void addComment(final int type,int grade, String content, String parentId, String sourceId, final String destUser, final String groupId, String destUsers) {
        // The content is UTF-8 encoded before sending, matching the toUtf8 decoding applied to
        // incoming links.
        String mContent = StringUtils.encodeUtf8(content);
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("grade", String.valueOf(grade));
        requestParams.put("content", mContent);
        requestParams.put("parentId", parentId);
        requestParams.put("sourceId", sourceId);
        requestParams.put("destUser", destUser);
        requestParams.put("groupId", groupId);
        // destUsers is sent only when destUser is non-empty; otherwise the key is left out of the
        // request.
        if(!TextUtils.isEmpty(destUser))
            requestParams.put("destUsers", destUsers);
        // The submit place is the stored province name followed by the city name with no
        // separator, each falling back to "" when not stored.
        requestParams.put("submitPlace", LocationSp.getInstance(this).getProvinceName("") + LocationSp.getInstance(this).getCityName(""));
        StringJsonObjectRequest<Long> resultStringRequest = new StringJsonObjectRequest<>
                (MyApplication.getInstance().getConfig().SOURCE_INSERT_COMMENT,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                ToastUtil.showErrorNet(mContext);
                            }
                        }, new StringJsonObjectRequest.Listener<Long>() {
                    @Override
                    public void onResponse(ObjectResult<Long> result) {
                        // The true flag is passed to defaultParser here as in the other comment
                        // calls, while the visit-count update passes false.
                        boolean success = Result.defaultParser(mContext, result, true);
                        if (success) {
                            // The server returns the new comment's id, which is used only for the
                            // type 1 callback; types 2 and 3 instead pass groupId so the page
                            // reloads that reply group.
                            Long commentId = result.getData();
                            if (type == 1) {
                                mCommentWv.loadUrl("javascript:BackAddComment(" + commentId + ")");
                            }
                            else if (type == 2)
                                mCommentWv.loadUrl("javascript:BackreplyComment(" + groupId + ")");
                            else if (type == 3)
                                mCommentWv.loadUrl("javascript:BackreplyReply(" + groupId + ")");
                            // The toast is shown after any recognised type; a type other than 1, 2
                            // or 3 would get the toast with no page callback.
                            ToastUtil.showToast(ShareSourceDetailActivity.this, "评价成功");
                        }
                    }
                }, Long.class, requestParams);
        addDefaultRequest(resultStringRequest);
    }

    /**
     * 删除资源评论
     */

    private void deleteComment(final String id){
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("id", id);
        StringJsonObjectRequest<Boolean> resultStringRequest = new StringJsonObjectRequest<>
                (MyApplication.getInstance().getConfig().SOURCE_DELETE_COMMENT,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                ToastUtil.showErrorNet(mContext);
                            }
                        }, new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> result) {
                        boolean success = Result.defaultParser(mContext, result, true);
                        if (success) {
                            // Both page functions are called in this order with the deleted
                            // comment's id, and no toast follows, unlike deleteReply.
                            mCommentWv.loadUrl("javascript:BackAddComment(" + id + ")");
                            mCommentWv.loadUrl("javascript:DeleteComment(" + id + ")");
                        }
                    }
                }, Boolean.class, requestParams);
        addDefaultRequest(resultStringRequest);
    }

    /**
     * 删除资源回复
     */
    private void deleteReply(final String id, final String groupId) {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("id", id);
        StringJsonObjectRequest<Boolean> resultStringRequest = new StringJsonObjectRequest<>
                (MyApplication.getInstance().getConfig().SOURCE_DELETE_ONE_REPLAY,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                ToastUtil.showErrorNet(mContext);
                            }
                        }, new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> result) {
                        boolean success = Result.defaultParser(mContext, result, true);
                        if (success) {
                            // After a reply is removed, the page reloads the whole group through
                            // BackreplyReply rather than a removal by id.
                            mCommentWv.loadUrl("javascript:BackreplyReply(" + groupId + ")");
                            ToastUtil.showToast(ShareSourceDetailActivity.this, "回复删除成功");
                        }
                    }
                }, Boolean.class, requestParams);
        addDefaultRequest(resultStringRequest);
    }

    /**
     * 通过资源ID获取资源的详细信息
     */
    private void loadSourceContent() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("sourceId", String.valueOf(mSourceId));
        StringJsonObjectRequest<ShareSource> request = new StringJsonObjectRequest<>(mConfig.GET_SOURCE_CONTENT, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<ShareSource>() {

            @Override
            public void onResponse(ObjectResult<ShareSource> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    // This is the only place mShareSource is set, which unlocks the browse button,
                    // and the visit-count update is chained here so it runs only after details
                    // load.
                    mShareSource = result.getData();
                    showData(mShareSource);
                    updateSourceVisitNum();
                }
            }
        }, ShareSource.class, params);
        addDefaultRequest(request);
    }

    /**
     * 展示分享资源的详细信息，主要包括分享资源的类型图标，资源标签，分享人等
     */
    private void showData(ShareSource shareSource) {
        if (shareSource != null) {
            mSourceNameTv.setText(StringUtils.getFileNameNoPostFix(shareSource.getName(), shareSource.getPostfix(), shareSource.getSourceUrl()));
            mSourceOwnerTv.setText(shareSource.getUserName());
            // The share time comes from the intent, not from the response; createtime from the
            // response is shown separately on the attachment row.
            mSourceShareTimeTv.setText(TimeUtils.s_long_2_str(mShareTime));
            mSourceCategoryTv.setText(shareSource.getTypeName());
            mSourceClickCountTv.setText(String.valueOf(shareSource.getVisitNum()));
            // With an empty or missing explanation only the label remains. For an explanation
            // "abc" the text becomes the label plus "abc", and the gray span below covers only the
            // label's first three characters.
            String summaryText = "摘要：";
            if (!TextUtils.isEmpty(shareSource.getSourceExplain())) {
                summaryText += shareSource.getSourceExplain();
            }
            SpannableStringBuilder spannableString = new SpannableStringBuilder(summaryText);
            // SPAN_INCLUSIVE_EXCLUSIVE keeps text typed at the start gray and leaves text appended
            // after the label uncoloured.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_text_color_89)), 0, "摘要：".length(), SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
            mSourceSummaryTv.setText(spannableString);
            mSourceTagsLayout.setTags(StringUtils.splitString(shareSource.getTagName()), false);
            mSourceTagsLayout.setSingleLine();
            // 设置资源类型图标
            if (shareSource.getType() == 1)
                mSourceTypeIv.setImageResource(R.drawable.cloud_jpg);
            else if (shareSource.getType() == 2)
                mSourceTypeIv.setImageResource(R.drawable.cloud_mp4);
            else if (shareSource.getType() == 3)
                mSourceTypeIv.setImageResource(R.drawable.cloud_ppt);
            else if (shareSource.getType() == 4)
                mSourceTypeIv.setImageResource(R.drawable.cloud_doc);
            else if (shareSource.getType() == 5)
                mSourceTypeIv.setImageResource(R.drawable.cloud_pdf);
            else if (shareSource.getType() == 6)
                mSourceTypeIv.setImageResource(R.drawable.cloud_mp3);
            else if (shareSource.getType() == 7)
                mSourceTypeIv.setImageResource(R.drawable.cloud_zip);
            else if (shareSource.getType() == 8)
                mSourceTypeIv.setImageResource(R.drawable.cloud_folder);
            else if (shareSource.getType() == 9)
                mSourceTypeIv.setImageResource(R.drawable.cloud_other);
            // 显示资源附件
            mFileNameTv.setText(StringUtils.getFileNameNoPostFix(shareSource.getName(), shareSource.getPostfix(), shareSource.getSourceUrl()));
            // The createtime is passed to the same formatter as the share time.
            mFileCreatetimeTv.setText(TimeUtils.s_long_2_str(shareSource.getCreatetime()));
            mAttachmentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新分享资源卡片访问量
     */
    private void updateSourceVisitNum() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("sourceId", String.valueOf(mSourceId));
        // The count shown in the views is the value loaded before this call, so the increment is
        // not reflected until the details are requested again.
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(mConfig.UPDATE_SOURCE_VISIT_NUM, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                // The result is only passed to the parser with false, and nothing on screen
                // changes whether or not the update succeeds; network errors still show the error
                // toast.
                Result.defaultParser(mContext, result, false);
            }
        }, Integer.class, params);
        addDefaultRequest(request);
    }
}
