package com.zalmeren.gClass.ui.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.sp.LocationSp;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.base.EasyFragment;
import com.zalmeren.gClass.ui.home.view.AddCommentDialog;
import com.zalmeren.gClass.ui.home.view.DeleteCommentDialog;
import com.zalmeren.gClass.ui.home.view.ReplyCommentDialog;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.HashMap;

/**
 * The three TYPE_ constants tag which dialog started addComment, so its response handler knows
 * which page callback to run.
 */
public class LectureCommentFragment extends EasyFragment {
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_REPLY_COMMENT = 2;
    public static final int TYPE_REPLY_REPLY = 3;
    /**
     * Comes from the "liveId" fragment argument and is sent to the discussion page by flush.
     */
    private String mCurLiveId;

    private BaseActivity mBaseActivity;

    private WebView mCommentWv;
    /**
     * Sent as the AppPublic query value. It is 1 until setJoinCircleFlag replaces it.
     */
    private int mJoinCircleFlag = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean createView) {
        if (createView) {
            // The host must be a BaseActivity, because the access token, the logged-in user and
            // the request queue are all read from it.
            mBaseActivity = (BaseActivity) getActivity();
            mCurLiveId = getArguments().getString("liveId");
            initView();
        }
    }

    private void initView() {
        mCommentWv = (WebView) findViewById(R.id.wv_comment);
        WebSettings webSettings = mCommentWv.getSettings();
        // JavaScript must stay enabled, because every result is reported back to the page by
        // calling its script functions through loadUrl("javascript:...").
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Caching is turned off and the cache is cleared, so each flush fetches the comment list
        // again rather than showing a stored copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        mCommentWv.clearCache(true);
        mCommentWv.setWebViewClient(new WebViewClient() {
            // These fields hold the query values of the intercepted URLs. Only parentId, destUser
            // and groupId are cleared for each URL. liveId, destUsers, commentId and id keep their
            // last value when a later URL leaves them out.
            String parentId = "";
            String liveId = "";
            String destUser = "";
            String groupId = "";
            String destUsers = "";
            String commentId = "";
            String id = "";

            // Takes over every link the page opens and always returns true, so the WebView itself
            // never navigates away from the discussion page.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String mUrl = StringUtils.toUtf8(url);
                Log.i("aaa", "newUrl:" + mUrl);
                parentId = "";
                destUser = "";
                groupId = "";
                if (!TextUtils.isEmpty(mUrl)) {
                    String[] parts = mUrl.split("[?]", 2);
                    String one = parts[0];
                    String[] two = parts.length > 1 ? parts[1].split("&") : new String[0];
                    for (int i = 0; i < two.length; i++) {
                        String[] pair = two[i].split("=");
                        String key = pair[0].trim();
                        String value = pair.length > 1 ? pair[1].trim() : "";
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
                        } else if (key.equals("Commentid")) {
                            commentId = value;
                        } else if (key.equals("id")) {
                            id = value;
                        }
                    }

                    if (one.equals("sn://MyComment")) {
                        startActivity(new Intent(mBaseActivity, MyCommentActivity.class)
                                .putExtra("commentId", commentId).putExtra("liveId", liveId));
                    } else if (one.equals("sn://addComment")) {
                        AddCommentDialog addCommentDialog = new AddCommentDialog(mBaseActivity);
                        // The listener reads the client's fields when the user submits, not when
                        // the dialog opens. If another link is intercepted while the dialog is
                        // showing, the newer values are the ones sent.
                        addCommentDialog.setListener(new AddCommentDialog.OnClickListener() {
                            @Override
                            public void onSubmitClick(int grade, String content) {
                                addComment(TYPE_COMMENT, grade, content, parentId, liveId, destUser, groupId, destUsers);
                            }
                        });
                        addCommentDialog.showDialog();
                    } else if (one.equals("sn://replyComment")) {
                        final ReplyCommentDialog replyCommentDialog = new ReplyCommentDialog(mBaseActivity);
                        replyCommentDialog.setReplyCommentDialogListener(new ReplyCommentDialog.ReplyCommentDialogListener() {
                            @Override
                            public void onSendClick(String content) {
                                addComment(TYPE_REPLY_COMMENT, 0, content, parentId, liveId, destUser, groupId, destUsers);
                            }
                        });
                        // The reply dialog is built first but shown directly only to other users.
                        // When destUser equals the logged-in user's id, a choice dialog appears
                        // instead, offering a reply or a deletion of the comment identified by id.
                        if (mBaseActivity.mLoginUser.getUserId().equals(destUser)) {
                            final DeleteCommentDialog deleteCommentDialog = new DeleteCommentDialog(mBaseActivity);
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
                    } else if (one.equals("sn://replyReply")) {
                        // For a reply that destUser owns, the dialog's reply callback removes it
                        // through deleteReply and its delete callback does nothing. The button
                        // labels are replaced and the cancel button is hidden after the dialog is
                        // shown.
                        if (mBaseActivity.mLoginUser.getUserId().equals(destUser)) {
                            final DeleteCommentDialog deleteCommentDialog = new DeleteCommentDialog(mBaseActivity);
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
                            final ReplyCommentDialog replyCommentDialog = new ReplyCommentDialog(mBaseActivity);
                            replyCommentDialog.setReplyCommentDialogListener(new ReplyCommentDialog.ReplyCommentDialogListener() {
                                @Override
                                public void onSendClick(String content) {
                                    addComment(TYPE_REPLY_REPLY, 0, content, parentId, liveId, destUser, groupId, destUsers);
                                }
                            });
                            replyCommentDialog.show();
                            // The hint is set after show(), using destUsers from the URL.
                            replyCommentDialog.setHintText(destUsers);
                        }
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });
    }

    /**
     * Stores the flag and reloads the page at once, so the view must already exist when this is
     * called.
     */
    public void setJoinCircleFlag(int appPublic) {
        mJoinCircleFlag = appPublic;
        flush();
    }

    @Override
    public void onResume() {
        super.onResume();
        flush();
    }

    /**
     * Builds the page URL as DISCUSS?access_token=…&liveId=…&userId=…&AppPublic=…&appId=3. The
     * values are joined without URL-encoding.
     */
    public void flush() {
        mCommentWv.loadUrl(MyApplication.getInstance().getConfig().DISCUSS + "?access_token=" + mBaseActivity.mAccessToken + "&liveId=" + mCurLiveId +
                "&userId=" + mBaseActivity.mLoginUser.getUserId() + "&AppPublic=" + mJoinCircleFlag +
                "&appId=3");
    }

    /**
     * Posts a new comment or reply to ADD_COMMENT. A plain reply sends grade 0. The server's Long
     * result is used only for TYPE_COMMENT. groupId is final because the response callback needs
     * it.
     */
    private void addComment(final int type, int grade, String content, String parentId, String liveId, String destUser, final String groupId, String destUsers) {
        String mContent = StringUtils.encodeUtf8(content);

        HashMap<String, String> requestParams = new HashMap<>();

        requestParams.put("access_token", mBaseActivity.mAccessToken);
        requestParams.put("grade", String.valueOf(grade));
        requestParams.put("content", mContent);
        requestParams.put("parentId", parentId);
        requestParams.put("liveId", liveId);
        requestParams.put("destUser", destUser);
        requestParams.put("groupId", groupId);
        // destUsers is added only when destUser is non-empty. Otherwise the request carries no
        // destUsers key at all.
        if(!TextUtils.isEmpty(destUser)){
            requestParams.put("destUsers", destUsers);
        }
        // submitPlace is the province name joined directly to the city name, with an empty default
        // for each.
        requestParams.put("submitPlace",LocationSp.getInstance(mBaseActivity).getProvinceName("")+LocationSp.getInstance(mBaseActivity).getCityName(""));

        StringJsonObjectRequest<Long> stringJsonObjectRequest = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().ADD_COMMENT, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(mBaseActivity, "操作失败");
            }
        }, new StringJsonObjectRequest.Listener<Long>() {
            @Override
            public void onResponse(ObjectResult<Long> result) {
                // The success check and any error message come from Result.defaultParser. When it
                // reports failure, the page is not told and no toast is shown.
                boolean success = Result.defaultParser(mBaseActivity, result, true);
                if (success) {
                    Long commentId = result.getData();
                    if (type == TYPE_COMMENT) {
                        // New top-level comments pass the server-returned id to BackAddComment.
                        // Replies pass groupId instead, so the page can refresh that thread.
                        mCommentWv.loadUrl("javascript:BackAddComment(" + commentId + ")");

                    } else if (type == TYPE_REPLY_COMMENT) {
                        mCommentWv.loadUrl("javascript:BackreplyComment(" + groupId + ")");

                    } else if (type == TYPE_REPLY_REPLY) {
                        mCommentWv.loadUrl("javascript:BackreplyReply(" + groupId + ")");

                    }
                    ToastUtil.showToast(mBaseActivity, "评价成功");
                }
            }
        }, Long.class, requestParams);
        mBaseActivity.addDefaultRequest(stringJsonObjectRequest);
    }


    /**
     * Deletes the comment with the given id through DELETE_COMMENT. On success the page's
     * BackAddComment and then DeleteComment functions are both called with that id.
     */
    private void deleteComment( final String id) {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mBaseActivity.mAccessToken);
        requestParams.put("id", id);

        StringJsonObjectRequest<Boolean> reply = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().DELETE_COMMENT, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(mBaseActivity, "操作失败");
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                boolean success = Result.defaultParser(mBaseActivity, result, true);
                if (success) {
                    mCommentWv.loadUrl("javascript:BackAddComment(" + id + ")");
                    mCommentWv.loadUrl("javascript:DeleteComment(" + id + ")");
                }
            }
        }, Boolean.class, requestParams);
        mBaseActivity.addDefaultRequest(reply);
    }

    /**
     * Removes a single reply through DELETE_ONE_REPLAY. On success it calls BackreplyReply with
     * groupId so the page can redraw that thread.
     */
    private void deleteReply( final String id, final String groupId) {

        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mBaseActivity.mAccessToken);
        requestParams.put("id", id);

        StringJsonObjectRequest<Boolean> deleteReply = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().DELETE_ONE_REPLAY, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(mBaseActivity, "操作失败");
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                boolean success = Result.defaultParser(mBaseActivity, result, true);
                if (success) {
                    mCommentWv.loadUrl("javascript:BackreplyReply(" + groupId + ")");
                    ToastUtil.showToast(mBaseActivity, "回复删除成功");
                }
            }
        }, Boolean.class, requestParams);
        mBaseActivity.addDefaultRequest(deleteReply);
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_lecutre_comment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
