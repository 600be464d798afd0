package com.zalmeren.gClass.ui.share;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.sp.LocationSp;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.home.view.DeleteCommentDialog;
import com.zalmeren.gClass.ui.home.view.ReplyCommentDialog;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.HashMap;

/**
 *@description 我的资源评论界面
 */
public class MySourceCommentActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mBackLeftLl;
    private WebView mCommentWv;
    private TextView mActionbarTitleTv;
    /**
     * The comment id from the intent. It is used in the page URL and by the action bar delete
     * button.
     */
    private String mCommentId;
    private Button mDeleteBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);
        // initView must run first, because it assigns mCommentWv, which the next statement loads a
        // URL into.
        initView();
        mCommentId = getIntent().getStringExtra("commentId");
        String sourceId = getIntent().getStringExtra("sourceId");
        // For example, commentId "5", sourceId "9" and user id "12" give SOURCE_MYDISCUSS +
        // "?CommentId=5&sourceId=9&userId=12&appId=3".
        mCommentWv.loadUrl(MyApplication.getInstance().getConfig().SOURCE_MYDISCUSS + "?CommentId=" +
                mCommentId + "&sourceId=" + sourceId + "&userId=" + mLoginUser.getUserId() + "&appId=3");
    }

    private void initView() {
        mBackLeftLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mBackLeftLl.setOnClickListener(this);
        mDeleteBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mDeleteBtn.setText(getString(R.string.delete_comment));
        mDeleteBtn.setVisibility(View.VISIBLE);
        mDeleteBtn.setOnClickListener(this);
        mActionbarTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mActionbarTitleTv.setText(R.string.my_comment);
        mCommentWv = (WebView) findViewById(R.id.wv_comment);
        WebSettings settings = mCommentWv.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Turning off the HTTP cache and calling clearCache below make the page load fresh each
        // time the screen opens. JavaScript must be enabled for the javascript: callbacks that the
        // request handlers load.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        mCommentWv.clearCache(true);
        mCommentWv.setWebViewClient(new WebViewClient() {

            // Values parsed from intercepted links, kept as fields of this client. A key missing
            // from a later link keeps its earlier value. The dialog listeners read these fields
            // when they are clicked, not when they are created.
            String parentId = "";
            String sourceId = "";
            String destUser = "";
            String groupId = "";
            String destUsers = "";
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
                if (!TextUtils.isEmpty(mUrl)) {
                    String[] parts = mUrl.split("[?]", -1);
                    String One = parts[0];
                    String[] two = parts.length > 1 ? parts[1].split("&") : new String[0];
                    for (int i = 0; i < two.length; i++) {
                        String key = two[i].split("=")[0].trim();
                        if (key.equals("parentId")) {
                            // The -1 limit keeps a trailing empty value, so "parentId=" stores ""
                            // rather than producing no second element. Keys not matched here are
                            // ignored.
                            parentId = two[i].split("=", -1)[1].trim();
                        } else if (key.equals("sourceId")) {
                            sourceId = two[i].split("=", -1)[1].trim();
                        } else if (key.equals("destUser")) {
                            destUser = two[i].split("=", -1)[1].trim();
                        } else if (key.equals("groupId")) {
                            groupId = two[i].split("=", -1)[1].trim();
                        } else if (key.equals("destUsers")) {
                            destUsers = two[i].split("=", -1)[1].trim();
                        } else if (key.equals("id")) {
                            id = two[i].split("=", -1)[1].trim();
                        }
                    }
                    // Tapping a top-level comment. If the link's destUser is the current user, a
                    // choice dialog offers reply, which opens the reply dialog, or delete, which
                    // calls deleteComment with the link's id. Otherwise the reply dialog opens
                    // directly. Replies from here are sent as type 2.
                    if (One.equals("sn://replyComment")) {
                        final ReplyCommentDialog replyCommentDialog = new ReplyCommentDialog(MySourceCommentActivity.this);
                        replyCommentDialog.setReplyCommentDialogListener(new ReplyCommentDialog.ReplyCommentDialogListener() {
                            @Override
                            public void onSendClick(String content) {
                                addComment(2, 0, content, parentId, sourceId, destUser, groupId, destUsers);
                            }
                        });
                        if (mLoginUser.getUserId().equals(destUser)) {
                            DeleteCommentDialog deleteCommentDialog = new DeleteCommentDialog(MySourceCommentActivity.this);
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
                        } else {
                            replyCommentDialog.show();
                        }

                    } else if (One.equals("sn://replyReply")) {
                        // Tapping a reply. If destUser is the current user, the choice dialog is
                        // relabelled: its reply button deletes the reply through deleteReply, its
                        // other button does nothing, and the cancel button is hidden. Otherwise a
                        // reply dialog opens with destUsers as its hint and sends type 3.
                        if (mLoginUser.getUserId().equals(destUser)) {
                            DeleteCommentDialog deleteCommentDialog = new DeleteCommentDialog(MySourceCommentActivity.this);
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
                            deleteCommentDialog.setReplyText(R.string.remove_chat);
                            deleteCommentDialog.setDeleteText(R.string.remove_cancel);
                            deleteCommentDialog.setCancelBtnVisibility(false);

                        } else {
                            final ReplyCommentDialog replyCommentDialog = new ReplyCommentDialog(MySourceCommentActivity.this);
                            replyCommentDialog.setReplyCommentDialogListener(new ReplyCommentDialog.ReplyCommentDialogListener() {
                                @Override
                                public void onSendClick(String content) {
                                    addComment(3, 0, content, parentId, sourceId, destUser, groupId, destUsers);
                                }
                            });
                            replyCommentDialog.show();
                            replyCommentDialog.setHintText(destUsers);
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Posts a comment or a reply and then tells the page how to refresh. type selects the
     * JavaScript callback: type 1 passes the new comment id returned by the server, while types 2
     * and 3 pass groupId. The callers shown always send grade 0. For example, type 2 with groupId
     * "7" loads "javascript:BackreplyComment(7)".
     */
    private void addComment(final int type, int grade, String content, String parentId, String sourceId, String destUser, final String groupId, String destUsers) {

        String mContent = StringUtils.encodeUtf8(content);
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("grade", String.valueOf(grade));
        requestParams.put("content", mContent);
        requestParams.put("parentId", parentId);
        requestParams.put("sourceId", sourceId);
        requestParams.put("destUser", destUser);
        requestParams.put("groupId", groupId);
        // destUsers is sent only when destUser is non-empty; an empty destUser leaves it out of
        // the request.
        if (!TextUtils.isEmpty(destUser)) {
            requestParams.put("destUsers", destUsers);
        }
        // The submit place is the stored province name followed directly by the city name, with no
        // separator.
        requestParams.put("submitPlace", LocationSp.getInstance(mContext).getProvinceName("") + LocationSp.getInstance(mContext).getCityName(""));
        StringJsonObjectRequest<Long> request = new StringJsonObjectRequest<Long>(
                MyApplication.getInstance().getConfig().SOURCE_INSERT_COMMENT, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(mContext, "评价失败");
            }
        }, new StringJsonObjectRequest.Listener<Long>() {

            @Override
            public void onResponse(ObjectResult<Long> result) {

                // The page callback and the success toast happen only when Result.defaultParser
                // accepts the result.
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    Long commentId = result.getData();
                    if (type == 1) {//添加评论
                        mCommentWv.loadUrl("javascript:BackAddComment(" + commentId + ")");
                    } else if (type == 2) {//回复评论
                        mCommentWv.loadUrl("javascript:BackreplyComment(" + groupId + ")");
                    } else if (type == 3) {//评论回复
                        mCommentWv.loadUrl("javascript:BackreplyReply(" + groupId + ")");
                    }

                    ToastUtil.showToast(mContext, "评价成功");
                }
            }
        }, Long.class, requestParams);
        addDefaultRequest(request);
    }

    /**
     * Deletes the comment with the given id, which is either mCommentId from the action bar or the
     * id from a page link. Success closes the screen in both cases.
     */
    private void deleteComment(String id) {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("id", id);
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<Boolean>(
                MyApplication.getInstance().getConfig().SOURCE_DELETE_COMMENT, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(mContext, "评论删除失败");
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {

            @Override
            public void onResponse(ObjectResult<Boolean> result) {

                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    finish();
                    ToastUtil.showToast(mContext, "评论删除成功");
                }
            }
        }, Boolean.class, requestParams);
        addDefaultRequest(request);
    }

    /**
     * Deletes a single reply. Instead of closing the screen, success passes groupId to the page's
     * BackreplyReply function.
     */
    private void deleteReply(String id, final String groupId) {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("id", id);
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<Boolean>(
                MyApplication.getInstance().getConfig().SOURCE_DELETE_ONE_REPLAY, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(mContext, "回复删除失败");
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {

            @Override
            public void onResponse(ObjectResult<Boolean> result) {

                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    mCommentWv.loadUrl("javascript:BackreplyReply(" + groupId + ")");
                    ToastUtil.showToast(mContext, "回复删除成功");
                }
            }
        }, Boolean.class, requestParams);
        addDefaultRequest(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.btn_actionbar_right:
                // Deletes the comment this screen was opened for, not one chosen inside the page.
                deleteComment(mCommentId);
                break;
            default:
                break;
        }
    }
}
