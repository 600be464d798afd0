/*
 * Lists a teacher's homework fetched from the server, opens a homework's submissions for grading,
 * and matches pushed submission messages against the listed homework. onCreate builds the list,
 * registers a broadcast receiver, starts the fetch and asks the shared handler to load unread
 * submit-homework messages. The receiver reloads stored push messages into the adapter when
 * loading finishes or when a submission message for a listed homework arrives. Tapping a row marks
 * it through the adapter and opens the submissions screen, and an OK result refetches the list. On
 * destroy, stored messages whose homework is not in the list are sent for deletion.
 */
package com.zalmeren.gClass.ui.homework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.TeacherHomeworkAdapter;
import com.zalmeren.gClass.bean.PushMessage;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.bean.TeacherHomework;
import com.zalmeren.gClass.db.dao.PushMessageDao;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.HandlerMessafeUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TeacherHomeworksActivity extends BaseActivity
        implements View.OnClickListener, TeacherHomeworkAdapter.HomewrokAdapterListener {
    private TextView mTitleTv;
    private Button mRightBtn;

    private ListView mHomeworkLv;
    /**
     * Shares mHomeworkList with the activity, so the list is changed in place and then
     * notifyDataSetChanged is called, never replaced.
     */
    private TeacherHomeworkAdapter<TeacherHomework> mHomeworkAdapter;

    private List<TeacherHomework> mHomeworkList;

    /**
     * Guards getHomeworkList so only one fetch runs at a time; both the error and response
     * listeners clear it, so a failed or rejected response still allows a later retry.
     */
    private boolean mIsLoading = false;

    /**
     * Filled from PushMessageDao by the receiver and again in makeIsRead; it is null until one of
     * them runs.
     */
    private List<PushMessage> mPushMessageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_homeworks);

        initView();

        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());

        getHomeworkList();
        // Resets the submit counter held by the shared handler util while this screen opens.
        MyApplication.getHandlerMessafeUtil().setmSubmitNum(0);

        loadMsg();
    }

    private void loadMsg() {
        // The shared handler receives the request, and arg1 limits it to homework-submission
        // pushes.
        Message message = new Message();
        message.what = HandlerMessafeUtil.GET_NOT_READ_MESSAGES_4;
        message.arg1 = PushType.TYPE_SUBMIT_HOMEWORK;
        MyApplication.getHandlerMessafeUtil().sendMessage(message);
    }

    private void initView() {
        /** Title **/
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.homework_management);

        mHomeworkLv = (ListView) findViewById(R.id.lv_homework);

        mHomeworkList = new ArrayList<>();
        mHomeworkAdapter = new TeacherHomeworkAdapter<>(mContext, mHomeworkList);
        mHomeworkLv.setAdapter(mHomeworkAdapter);
        // The adapter gets the time at creation only; it is not updated while the screen stays
        // open.
        mHomeworkAdapter.setmCurrentTime(System.currentTimeMillis());

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);

        mHomeworkLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                TeacherHomework teacherHomework = mHomeworkList.get(position);
                makeOneRead(teacherHomework);
                // The submissions screen opens when the homework has subjective parts or still has
                // ungraded submissions. For example, submitNum 5 and correctNum 3 give 2 and open
                // it. With isHaveSub false and 5 and 5, a toast is shown instead.
                if (teacherHomework.isHaveSub()  ||
                        teacherHomework.getSubmitNum() - teacherHomework.getCorrectNum() != 0) {
                    Intent intent = new Intent(mContext, SubmittedHomeworkActivity.class);
                    intent.putExtra("homeworkId", teacherHomework.getExamId());
                    intent.putExtra("homeworkName", teacherHomework.getExamName());
                    // Request code 15 must match the check in onActivityResult so grading changes
                    // trigger a refetch.
                    startActivityForResult(intent, 15);
                } else
                    ToastUtil.showToast(TeacherHomeworksActivity.this,"该作业无主观题，无需批改");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    public void getHomeworkList() {
        if (!mIsLoading) {
            mIsLoading = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            StringJsonArrayRequest<TeacherHomework> requestQuestions = new StringJsonArrayRequest<>(
                    MyApplication.getInstance().getConfig().TEACHER_GET_HOMEWORK_LIST
                    , new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mIsLoading = false;
                }
            }, new StringJsonArrayRequest.Listener<TeacherHomework>() {
                @Override
                public void onResponse(ArrayResult<TeacherHomework> result) {
                    // Result.defaultParser decides success and gets the activity as context; on
                    // failure the old list stays on screen.
                    boolean success = Result.defaultParser(TeacherHomeworksActivity.this, result, true);
                    if (success) {
                        // A null data payload keeps the current rows rather than clearing them.
                        if (result.getData() != null) {
                            mHomeworkList.clear();
                            mHomeworkList.addAll(result.getData());
                            mHomeworkAdapter.notifyDataSetChanged();
                        }
                    }
                    mIsLoading = false;
                }
            }, TeacherHomework.class, params);
            addDefaultRequest(requestQuestions);
        }
    }

    @Override
    public void onEditHomework(int position) {

    }

    @Override
    public void onPublishHomework(int position) {

    }

    @Override
    public void onDeleteHomework(int position) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refetches only after the grading screen reports RESULT_OK; a cancelled return keeps the
        // current list.
        if (requestCode == 15 && resultCode == RESULT_OK)
            getHomeworkList();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hands the tapped exam id to the adapter and redraws; the receiver later resets this id to 0
     * when new submission messages arrive.
     */
    private void makeOneRead(TeacherHomework teacherHomework) {
        mHomeworkAdapter.setRemoveExamId(teacherHomework.getExamId());
        mHomeworkAdapter.notifyDataSetChanged();
    }

    private void makeIsRead() {
        // Reloads the stored messages for the logged-in user, so the filtering below uses the
        // current database state and not the copy held by the adapter.
        mPushMessageList = PushMessageDao.getInstance()
                .queryOrderByDeadTimeAndExamId(2, mLoginUser.getUserId(),
                        0, false);

        if (mPushMessageList == null || mPushMessageList.size() == 0)
            return;

        // Drop messages belonging to homeworks still shown in the list
        for (int i = 0; i < mPushMessageList.size(); i++) {
            for (int j = 0; j < mHomeworkList.size(); j++) {
                if (mPushMessageList.get(i).getxId() == mHomeworkList.get(j).getExamId()) {
                    mPushMessageList.remove(i);
                    // Stepping i back after a removal makes the loop check the element that
                    // shifted into slot i. With [A, B] and A matched, i goes to -1 and then 0,
                    // which is B.
                    i--;
                    break;
                }
            }
        }

        // Joins ids with a trailing comma that is cut off before sending. For example, ids 7 and 9
        // build "7,9," and send "7,9".
        String messageIds = "";
        if (mPushMessageList != null && mPushMessageList.size() > 0) {
            for (int i = 0; i < mPushMessageList.size(); i++) {
                messageIds = messageIds + mPushMessageList.get(i).getMessageId() + ",";
            }
        }
        if (messageIds.length() > 0) {
            Message message = new Message();
            message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
            message.obj = messageIds.substring(0, messageIds.length() - 1);
            MyApplication.getHandlerMessafeUtil().sendMessage(message);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs the message cleanup while mHomeworkList still holds the last fetched rows; the
        // receiver is unregistered after it.
        makeIsRead();
        unregisterReceiver(mUpdateReceiver);
    }

    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras fall back to 0 for type and operation and -1 for messageId. With
            // those values the submission branch is skipped, because operation must be 1.
            int type = intent.getIntExtra("type", 0);
            int operation = intent.getIntExtra("operation", 0);
            long messsageId = intent.getLongExtra("messageId", -1l);
            if (intent.getAction().equals("action.ui.my.message.update")) {

            } else if (intent.getAction().equals("action.ui.other.update")) {
                if (operation == 1 && (type == PushType.TYPE_SUBMIT_HOMEWORK ||
                        type == PushType.TYPE_SUBMIT_EXAM)) {
                    PushMessage pushMessage = PushMessageDao.getInstance().queryByMessageId(messsageId);

                    if(pushMessage != null) {
                        for(int i=0; i<mHomeworkList.size(); i++) {
                            // There is no break, so if several rows share the message's exam id,
                            // the reload and redraw run once per match.
                            if(pushMessage.getxId() == mHomeworkList.get(i).getExamId()) {
                                mPushMessageList = PushMessageDao.getInstance()
                                        .queryOrderByDeadTimeAndExamId(2, mLoginUser.getUserId(),
                                                0, false);
                                mHomeworkAdapter.setPushMessageList(mPushMessageList);
                                mHomeworkAdapter.setRemoveExamId(0);
                                mHomeworkAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                }
            } else if (intent.getAction().equals("action.ui.load.finish")) {
                // Reloads unconditionally when loading finishes, so the adapter sees the messages
                // requested by loadMsg. Unlike the submission branch, it leaves the adapter's
                // remove-exam id as it is.
                mPushMessageList = PushMessageDao.getInstance()
                        .queryOrderByDeadTimeAndExamId(2, mLoginUser.getUserId(),
                                0, false);
                mHomeworkAdapter.setPushMessageList(mPushMessageList);
                mHomeworkAdapter.notifyDataSetChanged();
            }

        }
    };
}
