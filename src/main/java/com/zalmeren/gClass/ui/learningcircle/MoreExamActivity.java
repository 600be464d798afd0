/*
 * Lists up to MAX_ROWS exams of the circle given by the intent's circleId and opens one for
 * answering. loadExams fills mExamList from GET_EXAM_LIST, onItemClick refuses overdue unsubmitted
 * and not-yet-started exams, and any return from OneExamActivity reloads the list. The adapter
 * shares mExamList and is also given the intent's examId and the stored new-exam push messages of
 * this user and circle.
 */
package com.zalmeren.gClass.ui.learningcircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.ExamAdapter;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.bean.message.ExamBean;
import com.zalmeren.gClass.db.dao.PushMessageDao;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 学习圈的全部考试：点击进入考试（已超时未提交、未开始的不能进入）
 */
public class MoreExamActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Request code for OneExamActivity; onActivityResult reloads only for this code.
     */
    private static final int REQUEST_EXAM = 1;
    /**
     * Only page 1 of this size is requested, so exams beyond the first 100 are not listed.
     */
    private static final int MAX_ROWS = 100;
    private int mCircleId;
    /**
     * Owned here and shared by reference with the adapter, so every change must be followed by
     * notifyDataSetChanged.
     */
    private List<ExamBean> mExamList = new ArrayList<>();
    private ExamAdapter<ExamBean> mExamAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_exam);
        // The value is 0 when the extra is missing.
        mCircleId = getIntent().getIntExtra("circleId", 0);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mExamAdapter = new ExamAdapter<>(this, mExamList);
        mExamAdapter.setmShowExamId(getIntent().getIntExtra("examId", 0));
        // This needs mLoginUser from BaseActivity.onCreate, so it must run after super.onCreate.
        mExamAdapter.setPushMessageList(PushMessageDao.getInstance().queryOrderByDeadTimeAndExamId(PushType.TYPE_NEW_EXAM,
                mLoginUser.getUserId(), mCircleId, false));
        ListView examLv = (ListView) findViewById(R.id.lv_more_exam);
        examLv.setAdapter(mExamAdapter);
        examLv.setOnItemClickListener(this);
        loadExams();
    }

    private void loadExams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("index", "1");
        params.put("rows", String.valueOf(MAX_ROWS));
        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_EXAM_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(MoreExamActivity.this);
                    }
                }, new StringJsonArrayRequest.Listener<ExamBean>() {
            @Override
            public void onResponse(ArrayResult<ExamBean> result) {
                // The list is replaced only on a parsed success: null data empties it, and a
                // failed parse keeps the old rows.
                if (Result.defaultParser(MoreExamActivity.this, result, true)) {
                    mExamList.clear();
                    if (result.getData() != null) {
                        mExamList.addAll(result.getData());
                    }
                    mExamAdapter.notifyDataSetChanged();
                }
            }
        }, ExamBean.class, params));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ExamBean exam = mExamList.get(position);
        // An overdue, unsubmitted exam is refused first; an overdue exam that was submitted falls
        // through and can still open once started.
        if (exam.getOuttimeFlag() == 1 && exam.getSubmitFlag() == 0) {
            ToastUtil.showToast(this, getString(R.string.exam_outtime));
        } else if (exam.getStartTime() > System.currentTimeMillis()) {
            ToastUtil.showToast(this, getString(R.string.exam_not_start));
        } else {
            // The adapter is given this exam id and redrawn before OneExamActivity opens.
            mExamAdapter.setRemoveExamId(exam.getExamId());
            mExamAdapter.notifyDataSetChanged();
            startActivityForResult(new Intent(this, OneExamActivity.class).putExtra("examId", exam.getExamId())
                    .putExtra("examName", exam.getExamName()).putExtra("duration", exam.getExamDuration()), REQUEST_EXAM);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code reloads, so backing out of the exam screen refreshes the list too.
        if (requestCode == REQUEST_EXAM) {
            loadExams();
        }
    }
}
