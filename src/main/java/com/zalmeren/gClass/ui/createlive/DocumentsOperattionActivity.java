/*
 * Lists the documents in one folder, whose id and name come from the launching intent, and applies
 * select-all, delete and move to the selected items. The folder's contents are fetched again on
 * every resume and whenever a transcoding-result broadcast arrives. mIsLoading stops these reloads
 * from overlapping. Deleting is refused if any selected item fails a check. Otherwise the selected
 * items' folder ids are joined into one comma-separated string for the request. A move opens
 * MoveCoursewareActivity with the same id string, and this screen closes when the delete succeeds
 * or when the move reports success.
 */
package com.zalmeren.gClass.ui.createlive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.DocumentChoiceAdapter;
import com.zalmeren.gClass.bean.CloudCourseware;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.HandlerMessafeUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentsOperattionActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mBackLl;
    private ListView mDocumentLv;
    private DocumentChoiceAdapter mDocumentChoiceAdapter;
    private List<CloudCourseware> mDocumentList;
    private TextView mTitleTv;
    private Button mRightBtn;
    private int mParentFolderId;//当前文件夹id
    private String mParentFolderName;
    /**
     * This flag is true while a folder request is in flight. Both the error and the response
     * callbacks reset it, so a failed request does not block later reloads.
     */
    private boolean mIsLoading = false;
    /**
     * The flag records whether mUpdateReceiver is registered, so onDestroy unregisters it at most
     * once. Unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private boolean mIsRegister = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents_operattion);
        // A missing extra gives folder id 0.
        mParentFolderId = getIntent().getIntExtra("parentFolderId", 0);
        mParentFolderName = getIntent().getStringExtra("parentFolderName");
        // mUpdateReceiver is a field initializer, so it is already built when onCreate registers
        // it.
        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());
        mIsRegister = true;
        initView();
    }

    private void initView() {
        mDocumentLv = (ListView) findViewById(R.id.lv_documents);
        mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mRightBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText(R.string.select_all);
        mRightBtn.setOnClickListener(this);
        mDocumentList = new ArrayList<>();
        mDocumentChoiceAdapter = new DocumentChoiceAdapter(mContext, mDocumentList);
        mDocumentLv.setAdapter(mDocumentChoiceAdapter);
        mTitleTv.setText(mParentFolderName);

        mBackLl.setOnClickListener(this);
        findViewById(R.id.ll_delete_documents).setOnClickListener(this);
        findViewById(R.id.ll_move_documents).setOnClickListener(this);
        findViewById(R.id.ll_share_documents).setOnClickListener(this);
    }

    private void getSourceByFolder(int folderId) {
        // A reload asked for while a request is pending is dropped, not queued. The pending
        // request's result is what gets shown.
        if (!mIsLoading) {
            mIsLoading = true;
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put("access_token", mAccessToken);
            requestParams.put("folderId", String.valueOf(folderId));
            StringJsonArrayRequest<CloudCourseware> requestSource = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().SOURCE_BY_FOLDER, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showErrorNet(mContext);
                    mIsLoading = false;
                }
            }, new StringJsonArrayRequest.Listener<CloudCourseware>() {
                @Override
                public void onResponse(ArrayResult<CloudCourseware> arrayResult) {
                    boolean success = Result.defaultParser(mContext, arrayResult, true);
                    if (success && arrayResult.getData() != null) {
                        // The list is replaced by the objects from the response. Selection flags
                        // set on the old items are dropped along with them, including flags set
                        // before opening the move screen, because onResume reloads the list.
                        mDocumentList.clear();
                        mDocumentList.addAll(arrayResult.getData());
                        mDocumentChoiceAdapter.notifyDataSetChanged();
                    }
                    mIsLoading = false;
                }
            }, CloudCourseware.class, requestParams);
            addDefaultRequest(requestSource);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list loads here rather than in onCreate, so it is refreshed after each return from
        // another screen.
        getSourceByFolder(mParentFolderId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.btn_actionbar_right:
                selectAll();
                break;
            case R.id.ll_share_documents:
                ToastUtil.showToast(mContext, R.string.coming_soon);
                break;
            case R.id.ll_delete_documents:
                deleteSelectedDocuments();
                break;
            case R.id.ll_move_documents:
                moveDocuments();
                break;
        }
    }

    /**
     * Every item is flagged, and the adapter redraws the checkboxes from these flags.
     * cancelSelected reverses this the same way.
     */
    public void selectAll() {
        for (int i = 0; i < mDocumentList.size(); i++) {
            mDocumentList.get(i).setIsSelected(true);
        }
        mDocumentChoiceAdapter.notifyDataSetChanged();
    }

    public void cancelSelected() {
        for (int i = 0; i < mDocumentList.size(); i++) {
            mDocumentList.get(i).setIsSelected(false);
        }
        mDocumentChoiceAdapter.notifyDataSetChanged();
    }

    public void deleteSelectedDocuments() {
        //检查所选文件是否可以删除
        CloudCourseware cloudCourseware;
        // Every selected item is checked before anything is sent. One blocking item stops the
        // whole delete, so a partial delete is never requested.
        for (int i = 0; i < mDocumentList.size(); i++) {
            cloudCourseware = mDocumentList.get(i);
            if (cloudCourseware.isSelected()) {
                if (cloudCourseware.getType() == 8) {
                    if (cloudCourseware.getSourceNum() > 0) {
                        ToastUtil.showToast(DocumentsOperattionActivity.this, "非空文件夹不可删除，请重新选择");
                        return;
                    }
                }
                //检查所选课件是否被引用
                if (cloudCourseware.getLinkNum() > 0) {
                    ToastUtil.showToast(DocumentsOperattionActivity.this, "已被引用的课件不可删除，请重新选择");
                    return;
                }

            }
        }

        // For example, selected items with folder ids 4 and 9 give "4,9". A comma is added only
        // once the string already holds an id.
        String deleteSourceList = "";
        //获取被选文件id队列
        for (int i = 0; i < mDocumentList.size(); i++) {
            cloudCourseware = mDocumentList.get(i);
            if (cloudCourseware.isSelected()) {
                if (!deleteSourceList.isEmpty()) {
                    deleteSourceList += ",";
                }
                deleteSourceList += cloudCourseware.getFolderId();
            }
        }

        // An empty string means nothing was selected, and in that case no request is sent.
        if (!deleteSourceList.isEmpty()) {
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put("access_token", mAccessToken);
            requestParams.put("folderIdList", deleteSourceList);
            StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().DELETE_SOURCE, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showErrorNet(mContext);
                }
            }, new StringJsonObjectRequest.Listener<Integer>() {
                @Override
                public void onResponse(ObjectResult<Integer> objectResult) {
                    boolean success = Result.defaultParser(mContext, objectResult, true);
                    if (success && objectResult.getData() != null) {
                        ToastUtil.showToast(mContext, R.string.delete_success);
                        // The screen closes only when the server reports success with non-null
                        // data. On a network error it stays open with the selection kept.
                        finish();
                    }
                }
            }, Integer.class, requestParams);
            addDefaultRequest(request);
        }

    }

    public void moveDocuments() {
        String moveFolderList = "";
        // The ids are joined the same way as for delete, but without the delete checks. Those
        // rules are left to the move screen or the server.
        for (int i = 0; i < mDocumentList.size(); i++) {
            CloudCourseware cloudCourseware = mDocumentList.get(i);
            if (cloudCourseware.isSelected()) {
                if (!moveFolderList.isEmpty()) {
                    moveFolderList += ",";
                }
                moveFolderList += cloudCourseware.getFolderId();
            }
        }

        if (!moveFolderList.isEmpty()) {
            Intent intent = new Intent(mContext, MoveCoursewareActivity.class);
            // The move screen starts at target folder 0, the root, while parentFolderId tells it
            // which folder the items come from.
            intent.putExtra("targetFolderId", 0);
            intent.putExtra("targetFolderName", "云端课件");
            intent.putExtra("parentFolderId", mParentFolderId);
            intent.putExtra("moveCoursewareIds", moveFolderList);
            // Request code 13 is the value onActivityResult matches.
            startActivityForResult(intent, 13);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A null intent, for example when the move screen is left without setting a result, is
        // ignored. resultCode is not checked, so only the "move_result" extra decides whether this
        // screen closes.
        if (requestCode == 13 && data != null) {
            boolean move_result = data.getBooleanExtra("move_result", false);
            if(move_result){
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIsRegister) {
            unregisterReceiver(mUpdateReceiver);
            mIsRegister = false;
        }
    }

    /**
     * The receiver reacts only to the "action.ui.my.message.update" action with operation 1 and
     * type TYPE_TRANSCODING_RESULT. In that case it reloads the current folder, subject to the
     * mIsLoading guard.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            int operation = intent.getIntExtra("operation", 0);
            int number = intent.getIntExtra("number", 0);
            long messageId = intent.getLongExtra("messageId", -1);
            if (intent.getAction().equals("action.ui.my.message.update")) {
                if (operation == 1) {
                    switch (type) {
                        case PushType.TYPE_TRANSCODING_RESULT:
                            //数据更新时重新加载当前文件夹
                            getSourceByFolder(mParentFolderId);

                            break;
                    }
                }
            }
        }
    };
}
