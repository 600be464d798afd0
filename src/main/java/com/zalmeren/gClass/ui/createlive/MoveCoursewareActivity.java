/*
 * Lets the user pick a destination folder for a comma-separated set of item ids received in the
 * intent, then asks the server to move them there. Each instance lists only the subfolders of
 * mTargetFolderId. Tapping one opens a nested instance for that folder with request code 13,
 * passing the ids and mParentFolderId along unchanged. Moving and creating a folder both act on
 * the folder this instance shows. After a successful move the top instance finishes with
 * move_result true, and each instance below sees that in onActivityResult and finishes too,
 * unwinding the chain to the caller.
 */
package com.zalmeren.gClass.ui.createlive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.TargetFolderAdapter;
import com.zalmeren.gClass.bean.CloudCourseware;
import com.zalmeren.gClass.dialog.MyInputDialog;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoveCoursewareActivity extends BaseActivity implements View.OnClickListener {
    private TextView mActivityTitleTv;
    private TextView mDoMoveTv;
    private LinearLayout mCreateFolderLayout;
    private ListView mLvTargetFolder;
    private List<CloudCourseware> mTargetFolderList;
    private TargetFolderAdapter<CloudCourseware> mTargetFolderAdapter;
    private ImageView mNoFolderExistIv;

    /**
     * Raw id string, sent as-is as originalIdList; mIdArray holds the same ids split for the
     * folder check in onItemClick.
     */
    private String mMoveCoursewareIds;
    private int mTargetFolderId;//目标id
    private String mTargetFolderName;//目标名字
    /**
     * Folder the items live in now; carried unchanged to nested instances and compared with
     * mTargetFolderId before a move.
     */
    private int mParentFolderId;
    private String[] mIdArray;
    private MyInputDialog mInputDialog;//新建文件夹输入对话框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_courseware);
        mTargetFolderId = getIntent().getIntExtra("targetFolderId", 0);
        mTargetFolderName = getIntent().getStringExtra("targetFolderName");
        mMoveCoursewareIds = getIntent().getStringExtra("moveCoursewareIds");
        mParentFolderId = getIntent().getIntExtra("parentFolderId", 0);
        if (mMoveCoursewareIds != null && !mMoveCoursewareIds.isEmpty()) {
            mIdArray = mMoveCoursewareIds.split(",");
        }
        initView();
        // The first load lists the subfolders of the folder this screen represents.
        getSourceByFolder(mTargetFolderId);
    }

    public void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mActivityTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mDoMoveTv = (TextView) findViewById(R.id.tv_do_move);
        mCreateFolderLayout = (LinearLayout) findViewById(R.id.ll_new_folder);
        mNoFolderExistIv = (ImageView) findViewById(R.id.iv_no_folder_exist);
        mLvTargetFolder = (ListView) findViewById(R.id.lv_target_folder);

        mTargetFolderList = new ArrayList<>();
        // The adapter wraps mTargetFolderList itself, so getSourceByFolder refreshes the view by
        // mutating that list and calling notifyDataSetChanged.
        mTargetFolderAdapter = new TargetFolderAdapter<>(this, mTargetFolderList);
        mLvTargetFolder.setAdapter(mTargetFolderAdapter);

        mInputDialog = new MyInputDialog(this, getResources().getString(R.string.new_folder));
        mInputDialog.setListener(new MyInputDialog.onClickListener() {
            @Override
            public void onOkClick(String content) {
                // Whitespace-only names are rejected locally and the dialog stays open; other
                // names are sent untrimmed.
                if (content.trim().isEmpty()) {
                    ToastUtil.showToast(mContext, R.string.invalid_name);
                } else {
                    createNewFolder(content);
                }
            }

            @Override
            public void onCancelClick() {
                mInputDialog.hideDialog();
            }
        });

        mLvTargetFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CloudCourseware courseware = mTargetFolderList.get(position);
                if (courseware != null) {
                    boolean folderInMoveList = false;
                    // A folder that is one of the items being moved cannot be entered, e.g. with
                    // ids "5,9" folder 9 is refused while folder 7 opens a new level.
                    for (int i = 0; i < mIdArray.length; i++) {
                        if (courseware.getFolderId() == Integer.valueOf(mIdArray[i])) {
                            folderInMoveList = true;
                        }
                    }
                    if (folderInMoveList) {
                        ToastUtil.showToast(mContext, R.string.select_other_folder);
                    } else {
                        // parentFolderId is forwarded, so the opened level's same-folder check
                        // compares against the items' own folder.
                        Intent intent = new Intent(mContext, MoveCoursewareActivity.class);
                        intent.putExtra("targetFolderId", courseware.getFolderId());
                        intent.putExtra("parentFolderId", mParentFolderId);
                        intent.putExtra("targetFolderName", courseware.getName());
                        intent.putExtra("moveCoursewareIds", mMoveCoursewareIds);
                        // onActivityResult checks code 13 to unwind after a nested move.
                        startActivityForResult(intent, 13);
                    }
                }
            }
        });
        if (mTargetFolderName != null && !mTargetFolderName.isEmpty()) {
            mActivityTitleTv.setText(mTargetFolderName);
        }

        mDoMoveTv.setOnClickListener(this);
        mCreateFolderLayout.setOnClickListener(this);
    }

    /**
     * 根据文件夹查看资源
     * @param parentFolderId 父目录ID
     */
    private void getSourceByFolder(int parentFolderId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("folderId", String.valueOf(parentFolderId));
        params.put("onlyFolderFlag", "1");
        StringJsonArrayRequest<CloudCourseware> requestSource = new StringJsonArrayRequest<CloudCourseware>(
                MyApplication.getInstance().getConfig().SOURCE_BY_FOLDER,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonArrayRequest.Listener<CloudCourseware>() {
            @Override
            public void onResponse(ArrayResult<CloudCourseware> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                // A successful non-empty reply replaces the list; an empty one shows the no-folder
                // image and hides the list without clearing its data.
                if (success&&result.getData()!=null){
                    if (result.getData().size() > 0) {
                        mNoFolderExistIv.setVisibility(View.GONE);
                        mLvTargetFolder.setVisibility(View.VISIBLE);
                        mTargetFolderList.clear();
                        mTargetFolderList.addAll(result.getData());
                        mTargetFolderAdapter.notifyDataSetChanged();
                    } else {
                        mLvTargetFolder.setVisibility(View.GONE);
                        mNoFolderExistIv.setVisibility(View.VISIBLE);
                    }
                }
            }
        },CloudCourseware.class, params);

        addDefaultRequest(requestSource);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_new_folder:
                mInputDialog.showDialog();
                break;
            case R.id.tv_do_move:
                // Moving into the folder the items already occupy is refused before any request.
                if (mTargetFolderId == mParentFolderId) {
                    ToastUtil.showToast(mContext, R.string.the_same_folder);
                } else {
                    moveSourceToFolder(mMoveCoursewareIds, mTargetFolderId);
                }
                break;
            case R.id.lv_img_btn_left:
                finishActivity(false);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back also goes through finishActivity, so the caller always receives an intent carrying
        // move_result.
        finishActivity(false);
    }

    /**
     * Posts the raw id string and the destination. Only a success with non-null data counts, and
     * it finishes with move_result true to start the unwind. A network error shows a toast and
     * keeps the screen open.
     */
    private void moveSourceToFolder(String moveCoursewareIds, int targetFolderId){
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("originalIdList", moveCoursewareIds);
        params.put("targetId", String.valueOf(targetFolderId));
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<Integer>(MyApplication.getInstance().getConfig().MOVE_SOURCE_OR_FOLDER,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success&&result.getData()!=null){
                    ToastUtil.showToast(mContext, R.string.move_success);
                    finishActivity(true);
                }else {
                    ToastUtil.showToast(mContext, R.string.move_failed);
                }
            }
        },Integer.class,params);
        addDefaultRequest(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The decision rests on move_result, which finishActivity puts on every exit of a nested
        // screen. False leaves this screen open for another choice.
        if (requestCode == 13 && data.getBooleanExtra("move_result", false)) {
            finishActivity(true);
        }
    }

    /**
     * 创建目录
     * @param folderName 目录名
     */
    public void createNewFolder(String folderName) {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("parentId", String.valueOf(mTargetFolderId));
        requestParams.put("folderName", folderName);
        StringJsonObjectRequest<Integer> requestQuestion = new StringJsonObjectRequest<Integer>(MyApplication.getInstance().getConfig().CREATE_SOURCE_BY_FOLDER,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success&&result.getData()!=null){
                    ToastUtil.showToast(mContext, R.string.create_succ);
                    mInputDialog.hideDialog();
                    getSourceByFolder(mTargetFolderId);
                }
            }
        },Integer.class,requestParams);
        addDefaultRequest(requestQuestion);
    }

    /**
     * Always RESULT_OK; success or cancel is carried only by the move_result extra, which callers
     * read in onActivityResult.
     */
    private void finishActivity(boolean moveResult) {
        Intent intent = new Intent();
        intent.putExtra("move_result", moveResult);
        setResult(RESULT_OK, intent);
        finish();
    }
}
