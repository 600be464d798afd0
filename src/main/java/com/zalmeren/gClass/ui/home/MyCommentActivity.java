package com.zalmeren.gClass.ui.home;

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
 * 我的评论界面
 */
public class MyCommentActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "aaa";
    private LinearLayout mBackLeftLl;
    private Button mDeleteBtn;
    private TextView mActionbarTitleTv;
    /**
     * Id of the comment this screen shows, read from the intent. The action-bar delete button
     * deletes this one, whereas deletes started from the page's dialogs use the id parsed from the
     * clicked link.
     */
    private String mCommentId;
    private WebView mCommentWv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);

        initView();
        mCommentId = getIntent().getStringExtra("commentId");
        String liveId = getIntent().getStringExtra("liveId");

        // The page gets the comment, live and user ids and a fixed appId of 3 as query parameters
        // on the configured MYDISCUSS base URL.
        mCommentWv.loadUrl(MyApplication.getInstance().getConfig().MYDISCUSS + "?CommentId=" + mCommentId + "&liveId=" + liveId + "&userId=" + mLoginUser.getUserId() + "&appId=3");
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
        WebSettings webSettings = mCommentWv.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // No-cache mode together with clearCache makes each load fetch the page from the network
        // rather than a stored copy, so server-side changes appear on reload.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        // JavaScript is needed because the page's links drive the dialogs, and the add and delete
        // callbacks call page functions through javascript: URLs.
        webSettings.setJavaScriptEnabled(true);
        mCommentWv.clearCache(true);
        mCommentWv.setWebViewClient(new WebViewClient() {

            // These fields live as long as the client, not one call, so a key missing from a later
            // link keeps the value parsed from an earlier link.
            String parentId = "";
            String liveId = "";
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
            public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                String mUrl = StringUtils.toUtf8(newUrl);
                Log.i(TAG, "newUrl:" + mUrl);
                if (!TextUtils.isEmpty(mUrl)) {
                    //解析自定义URL
                    String[] urlParts = mUrl.split("[?]");
                    String path = urlParts[0];//——获得子字符串sn://replyComment

                    String[] paras = urlParts.length > 1 ? urlParts[1].split("&") : new String[0];

                    for (int i = 0; i < paras.length; i++) {
                        // Only the text between the first and second '=' becomes the value. A pair
                        // without '=' gets an empty value, and unrecognised keys are ignored.
                        String[] kv = paras[i].split("=");
                        String key = kv.length > 0 ? kv[0].trim() : "";
                        String value = kv.length > 1 ? kv[1].trim() : "";
                        if (key.equals("parentId")) {
                            parentId = value;
                        } else if (key.equals("liveId")) {
                            liveId = value;
                        } else if (key.equals("destUser")) {
                            destUser = value;
                        } else if (key.equals("groupId")) {
                            groupId = value;
                        } else if (key.equals("destUsers")) {
                            destUsers = value;
                        } else if (key.equals("id")) {
                            id = value;
                        }
                    }

                    // Reply on a top-level comment. If destUser is the current user, a choice
                    // dialog offers either replying or deleting the comment with the parsed id;
                    // otherwise the reply dialog opens directly. Sending posts a type 2 comment.
                    if (path.equals("sn://replyComment")) {
                        final ReplyCommentDialog replyCommentDialog = new ReplyCommentDialog(MyCommentActivity.this);
                        replyCommentDialog.setReplyCommentDialogListener(new ReplyCommentDialog.ReplyCommentDialogListener() {
                            @Override
                            public void onSendClick(String content) {
                                addComment(2, 0, content, parentId, liveId, destUser, groupId, destUsers);
                            }
                        });
                        if (mLoginUser.getUserId().equals(destUser)) {
                            DeleteCommentDialog deleteCommentDialog = new DeleteCommentDialog(MyCommentActivity.this);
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
                    } else if (path.equals("sn://replyReply")) {
                        if (mLoginUser.getUserId().equals(destUser)) {
                            DeleteCommentDialog deleteCommentDialog = new DeleteCommentDialog(MyCommentActivity.this);
                            deleteCommentDialog.setListener(new DeleteCommentDialog.OnClickListener() {
                                @Override
                                public void onReplyClick() {
                                    //删除自己的回复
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
                            final ReplyCommentDialog replyCommentDialog = new ReplyCommentDialog(MyCommentActivity.this);
                            replyCommentDialog.setReplyCommentDialogListener(new ReplyCommentDialog.ReplyCommentDialogListener() {
                                @Override
                                public void onSendClick(String content) {
                                    addComment(3, 0, content, parentId, liveId, destUser, groupId, destUsers);
                                }
                            });
                            replyCommentDialog.show();
                            replyCommentDialog.setHintText(destUsers);
                        }
                    }
                }
                // Returning true stops the WebView from loading any URL itself, so every
                // navigation, including non-sn links, ends here.
                return true;
            }

        });
    }

    /*
        type  1 = comment  2 = replyComment  3 = replyReply   grade评价星级
         */
    private void addComment(final int type, int grade, String content, String parentId,
                            String liveId, String destUser, final String groupId, String destUsers) {
        // Both shown callers pass grade 0. The content is encoded with StringUtils.encodeUtf8
        // before it goes into the form parameters.
        String mContent = StringUtils.encodeUtf8(content);

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("grade", String.valueOf(grade));
        params.put("content", mContent);
        params.put("parentId", parentId);
        params.put("liveId", liveId);
        params.put("destUser", destUser);
        params.put("groupId", groupId);
        // destUsers is sent only when destUser is non-empty; for example, destUser "" drops
        // destUsers even when it holds names.
        if (!TextUtils.isEmpty(destUser)) {
            params.put("destUsers", destUsers);
        }
        // submitPlace is the province name followed directly by the city name, with no separator,
        // both read from LocationSp.
        params.put("submitPlace", LocationSp.getInstance(mContext).getProvinceName("") + LocationSp.getInstance(mContext).getCityName(""));

        StringJsonObjectRequest<Long> addCommentRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().ADD_COMMENT, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(mContext, "评价失败");
            }
        }, new StringJsonObjectRequest.Listener<Long>() {
            @Override
            public void onResponse(ObjectResult<Long> response) {
                // The page is refreshed only when Result.defaultParser accepts the response.
                // Network-level failures go to the error listener's toast instead.
                boolean result = Result.defaultParser(mContext, response, true);
                if (result) {
                    Long commentId = response.getData();
                    if (type == 1) {
                        // Type 1 passes the new comment id. Types 2 and 3 pass groupId unquoted,
                        // so groupId 12 gives javascript:BackreplyComment(12), letting the page
                        // redraw that reply group.
                        mCommentWv.loadUrl("javascript:" + "BackAddComment(" + commentId + ")");
                    } else if (type == 2) {
                        mCommentWv.loadUrl("javascript:" + "BackreplyComment(" + groupId + ")");
                    } else if (type == 3) {
                        mCommentWv.loadUrl("javascript:" + "BackreplyReply(" + groupId + ")");
                    }
                    ToastUtil.showToast(mContext, "评价成功");
                }
            }
        }, Long.class, params);
        addDefaultRequest(addCommentRequest);
    }

    private void deleteComment(String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("id", id);

        StringJsonObjectRequest<Boolean> deleteComment = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().DELETE_COMMENT, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(mContext, "评论删除失败");
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> response) {
                boolean result = Result.defaultParser(mContext, response, true);
                if (result) {
                    // With the comment gone, the screen has nothing left to show, so it closes.
                    finish();
                    ToastUtil.showToast(mContext, "评论删除成功");
                }
            }
        }, Boolean.class, params);
        addDefaultRequest(deleteComment);
    }

    /**
     * Deletes one reply by id. On success it calls BackreplyReply with groupId, the same page
     * callback used after a type 3 reply, so the group redraws while the screen stays open.
     */
    private void deleteReply(String id, final String groupId) {

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("id", id);

        StringJsonObjectRequest<Boolean> deleteComment = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().DELETE_ONE_REPLAY, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(mContext, "回复删除失败");
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> response) {
                boolean result = Result.defaultParser(mContext, response, true);
                if (result) {
                    mCommentWv.loadUrl("javascript:" + "BackreplyReply(" + groupId + ")");
                    ToastUtil.showToast(mContext, "回复删除成功");
                }
            }
        }, Boolean.class, params);
        addDefaultRequest(deleteComment);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.btn_actionbar_right:
                // The header button always targets mCommentId from the intent, never an id taken
                // from a page link.
                deleteComment(mCommentId);
                break;
            default:
                break;
        }
    }
}
