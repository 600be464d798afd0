package com.zalmeren.gClass.ui.home;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.NetWorkObservable;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.Service.MyUploadServiceController;
import com.zalmeren.gClass.bean.Command;
import com.zalmeren.gClass.bean.Friend;
import com.zalmeren.gClass.bean.PushMessage;
import com.zalmeren.gClass.bean.message.ChatMessage;
import com.zalmeren.gClass.db.dao.CommandDao;
import com.zalmeren.gClass.db.dao.FriendDao;
import com.zalmeren.gClass.db.dao.LiveRecordDao;
import com.zalmeren.gClass.db.dao.PushMessageDao;
import com.zalmeren.gClass.dialog.InfoDialog;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.helper.UploadEngine;
import com.zalmeren.gClass.ui.LectureDownloadController;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.me.MyBaseInfoActivity;
import com.zalmeren.gClass.ui.recording.RecordVoiceListener;
import com.zalmeren.gClass.util.AppDirsUtil;
import com.zalmeren.gClass.util.GetFileSizeUtil;
import com.zalmeren.gClass.util.TimeUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.LandscapeChatContentView;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;
import com.zalmeren.gClass.xmpp.CoreService;
import com.zalmeren.gClass.xmpp.listener.AuthStateListener;
import com.zalmeren.gClass.xmpp.listener.ChatMessageListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讲师 直播界面
 * <p>
 * 视频直播
 */
public class LecturerLiveRoomActivity extends BaseActivity
        implements View.OnClickListener, ChatMessageListener, LandscapeChatContentView.MessageEventListener,
        lsMessageHandler, NetWorkObservable.NetWorkObserver, AuthStateListener, RecordVoiceListener,
        LectureDownloadController.onLectureDownloadControllerListener, InfoDialog.OnClickListener {

    private String mCurLiveId;
    private String mLectureId;
    private String mRoomJid;

    private List<ChatMessage> mChatMessages;

    private CoreService mService;
    private JSONObject mPushJson;
    private boolean mIsXmppSuccess;
    private boolean mIsJoinMuc;

    private ImageView mCommunicationTipTv;

    private ImageView mMicrophoneVoiceIv;

    private UploadEngine.FileUploadResponse mUploadResponse;
    private Handler mHandler;

    //主界面控件
    private LinearLayout mActionBarLL;
    private TextView mActionBarLikeNumTv;
    private TextView mActionBarPersonNumTv;
    private LinearLayout mFloatingContentLayout;
    private RelativeLayout mFullScreenAnswerRL;
    private ListView mPoseLV;
    private ImageView mPoseNumTV;
    private Button mSoundBtn;

    //实时评论
    private LandscapeChatContentView mLecturerChatContentView;

    //主界面 事件处理
    private boolean wantShowTopOrBottom;

    //开启后台录制语音
    private lsMediaCapture mLSMediaCapture;
    private boolean isMicrophoneOpen;
    private long mPauseTime;

    private int mPersonNum;
    private int questionNum;

    private long mLiveDuration;
    private int mOverFlag;

    private boolean mIsClosing;
    private boolean mIsCloseLive;

    private MyUploadServiceController mUploadController;

    /**
     * Stores a type 5 command, which generateLiveScript treats as the start of a paused span.
     * mPauseTime keeps the same timestamp.
     */
    public void recordLivingPauseCmd() {
        Long mCurrentTime = System.currentTimeMillis();
        CommandDao.getInstance().addCommand(Integer.valueOf(mLectureId), mCurrentTime, 5, "paused");
        mPauseTime = mCurrentTime;
        mMicrophoneVoiceIv.setVisibility(View.GONE);
    }

    /**
     * Order matters here. The script must be generated before writing, because generateLiveScript
     * also sets mLiveDuration, which setFileUrl later sends as totalTime.
     */
    public void closeLive(){
        String script = generateLiveScript();
        String fileFullPath = writeCommandsToFile(script);
        uploadCommandsFile(fileFullPath);
    }

    /**
     * Builds the playback script from the lecture's stored commands. Time spent paused is cut out,
     * so each command's "time" is its wall-clock time minus all paused time before it.
     */
    public String generateLiveScript() {
        long toTime = 0;
        long pauseCmdTime = -1;
        JSONObject json = new JSONObject();
        try {
            json.put("ver", "2.1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        List<Command> commondList = CommandDao.getInstance().getLectureCommands(Integer.valueOf(mLectureId));

        // Unless mOverFlag is 1, a closing type 0 command stamped now is appended, so the last
        // entry, and with it endTime, marks the moment of closing.
        if (mOverFlag != 1) {
            Command command = new Command();
            command.setLectureId(Integer.valueOf(mLectureId));
            command.setTime(System.currentTimeMillis());
            command.setType(0);
            command.setContent("");
            commondList.add(command);
        }

        long startTime = 0;
        long endTime = 0;
        for (int i = 0; commondList != null && i < commondList.size(); i++) {
            Command command = commondList.get(i);
            // A type 5 command only marks the start of a pause and is not written to the script.
            // If two come in a row, the later one replaces the earlier as the start.
            if (command.getType() == 5) {
                pauseCmdTime = command.getTime();
            } else {
                // 去掉暂停期间的时长
                if (pauseCmdTime != -1) {
                    toTime = toTime + (command.getTime() - pauseCmdTime);
                    pauseCmdTime = -1;
                }
                long mCurrentTime = command.getTime() - toTime;

                try {
                    JSONObject cj = new JSONObject();
                    cj.put("content", command.getContent());
                    cj.put("type", command.getType());
                    cj.put("time", mCurrentTime);

                    // startTime and endTime are taken only at the first and last index, and only
                    // when that entry is not a pause command. The duration is their difference, so
                    // it excludes paused time.
                    if (i == 0) {
                        startTime = mCurrentTime;
                    } else if (i == commondList.size() - 1) {
                        endTime = mCurrentTime;
                    }

                    jsonArray.put(cj);
                    json.put("script", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        mUploadController.setLiveDuration(endTime - startTime);
        mLiveDuration = endTime - startTime;
        String liveScript;
        // With mOverFlag 1 only the bare command array is returned, without the "ver" wrapper
        // object.
        if(mOverFlag == 1){
            liveScript = jsonArray.toString();
        }else {
            liveScript = json.toString();
        }
        Log.e("script", liveScript);
        return liveScript;
    }

    public String writeCommandsToFile(String liveScript){
        String sd = AppDirsUtil.getDownloadsDir();
        // This path must match the one setFileUrl reads to report script_size.
        String path = sd + File.separator + "source" + File.separator + "lecutre_commands_" + mCurLiveId;
        String fileName = "commands.txt";
        String strFile = path + "/" + fileName;
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                Log.d("TestFile", "Create the folder:" + strFile);
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
            // FileWriter replaces any earlier content, so a repeated close writes only the latest
            // script.
            BufferedWriter output = new BufferedWriter(new FileWriter(strFile));
            output.write(liveScript);
            output.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
            // Returns null when writing fails, and that null is passed on to the upload.
            strFile = null;
        }
        return strFile;
    }

    public void uploadCommandsFile(String filePath){
        UploadEngine.uploadFile(filePath, mLoginUser.getUserId(), null, null, mUploadResponse);
    }

    /**
     * Reports the uploaded script URL to the close-live endpoint. mIsClosing is cleared on every
     * outcome.
     */
    private void doCloseLive(final String fileHttpUrl) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        params.put("scripturl", fileHttpUrl);
        Log.e("...........liveId: ", mCurLiveId);
        Log.e("...........scripturl: ", fileHttpUrl);
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CLOSE_LIVE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // A network error still counts as closed, so message 1009 is sent and the close
                // flow can finish.
                mIsCloseLive = true;
                mIsClosing = false;
                mHandler.sendEmptyMessage(1009);
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                // Any 1009 already queued is dropped first, so only one is pending. Local commands
                // are cleared only after the server accepts the close. When the parser rejects the
                // result, mIsCloseLive is left unchanged.
                if (success) {
                    if (mHandler.hasMessages(1009)) {
                        mHandler.removeMessages(1009);
                    }
                    CommandDao.getInstance().clearLectureCommands(Integer.valueOf(mLectureId));
                    int i = LiveRecordDao.getInstance().updateLiveRecordList(mCurLiveId, fileHttpUrl);
                    Log.e("mjnUpdateLiveRecord", i+"");
                    mIsCloseLive = true;
                    mHandler.sendEmptyMessage(1009);
                }
                mIsClosing = false;
            }
        }, Void.class, params);
        addShortRequest(request);
    }

    private void setFileUrl(final String fileHttpUrl){
        String sd = AppDirsUtil.getDownloadsDir();
        String path = sd + File.separator + "source" + File.separator +  "lecutre_commands_" + mCurLiveId + File.separator + "commands.txt";
        // Size of the file written by writeCommandsToFile, read back from the same path.
        long script_size = GetFileSizeUtil.getFileSize(new File(path));
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("liveId", mCurLiveId);
        params.put("script", fileHttpUrl);
        params.put("script_size", String.valueOf(script_size));
        params.put("totalTime", String.valueOf(mLiveDuration));
        params.put("overFlag", String.valueOf(mOverFlag));
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().SUBMIT_LOCAL_RECORD, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Both outcomes mark the live as closed and send 1009. The error path also shows a
                // network toast.
                ToastUtil.showErrorNet(LecturerLiveRoomActivity.this);

                mIsCloseLive = true;
                mIsClosing = false;
                mHandler.sendEmptyMessage(1009);
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                Result.defaultParser(LecturerLiveRoomActivity.this, result, true);
                mIsCloseLive = true;
                mIsClosing = false;
                mHandler.sendEmptyMessage(1009);
            }
        }, Void.class, params);
        addDefaultRequest(request);
    }

    private void changeSound() {
        Drawable drawable;
        // The icon shown is for the new state. The flag is flipped only after the stream has been
        // paused or resumed.
        if (isMicrophoneOpen) {
            drawable = getResources().getDrawable(R.drawable.im_btn_sound_off);
            mLSMediaCapture.pauseAudioLiveStream();
        } else {
            drawable = getResources().getDrawable(R.drawable.im_btn_sound_on);
            mLSMediaCapture.resumeAudioLiveStream();
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mSoundBtn.setCompoundDrawables(null, drawable, null, null);
        isMicrophoneOpen = !isMicrophoneOpen;
    }

    private void hideAllView() {
        hideFloatingContentLayout();
        hideRightContentLayout();
        showActionBarLayout(false);
    }

    private void hideSourceContentView() {
        hideFloatingContentLayout();
        hideRightContentLayout();
        showActionBarLayout(true);
        showBottomLayout(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the top and bottom bars are meant to show, any touch restarts the 5-second hide
        // timer.
        if (wantShowTopOrBottom) {
            resetTimer();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void resetTimer() {
        // Any pending 1001 is removed first, so only one timer message is ever queued.
        if (mHandler.hasMessages(1001)) {
            mHandler.removeMessages(1001);
        }
        Message msg = mHandler.obtainMessage(1001);
        mHandler.sendMessageDelayed(msg, 5000L);
    }

    //阅读推送通知
    private void makePushMsgRead() {
        // Marks as read the type 1032 pushes that belong to this live, and lowers the unread
        // counter by one for each.
        List<PushMessage> pushMessageList = PushMessageDao.getInstance().queryNotReadByTypeAndToUserId(1032, mLoginUser.getUserId());
        if (pushMessageList != null && pushMessageList.size() > 0) {
            for (int i = 0; i < pushMessageList.size(); i++) {
                if (parseMsgToJson(pushMessageList.get(i).getContent())) {
                    try {
                        // getString throws when the push has no liveId. The catch then skips that
                        // message.
                        String liveId = mPushJson.getString("liveId");
                        if (TextUtils.isEmpty(liveId))
                            continue;
                        if (liveId.equals(mCurLiveId)) {
                            Message message = new Message();
                            message.what = 2;
                            message.obj = String.valueOf(pushMessageList.get(i).getMessageId());
                            MyApplication.getHandlerMessafeUtil().sendMessage(message);
                            int number = MyApplication.getHandlerMessafeUtil().getMyMessageNum();
                            // The counter is kept from going below zero.
                            if (number > 0) {
                                number--;
                            }
                            MyApplication.getHandlerMessafeUtil().setMyMessageNum(number);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * On success the parsed object is left in mPushJson, and the caller reads it from there. A
     * null, empty or unparsable message returns false.
     */
    private boolean parseMsgToJson(String msg) {
        boolean isJson = false;
        if (!TextUtils.isEmpty(msg)) {
            try {
                mPushJson = new JSONObject(msg);
                isJson = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isJson;
    }

    private void joinMucChat() {
        Friend friend = FriendDao.getInstance().getFriend(mLoginUser.getUserId(), mRoomJid);
        int lastSeconds;
        if (friend == null) {
            // With no stored record for the room, history is requested from now. Otherwise it
            // starts from the last message time saved for that room.
            lastSeconds = TimeUtils.sk_time_current_time();
        } else {
            lastSeconds = friend.getTimeSend();
        }
        boolean result = mService.joinMucChat(mRoomJid, mLoginUser.getNickName(), lastSeconds);
        if (!result) {
            // A failed join is retried by message 1014 after one second. mIsJoinMuc is set only on
            // success.
            Message msg = mHandler.obtainMessage(1014);
            mHandler.sendMessageDelayed(msg, 1000);
        } else {
            mIsJoinMuc = true;
        }
    }

    private void exitMucChat() {
        Friend friend = FriendDao.getInstance().getFriend(mLoginUser.getUserId(), mRoomJid);
        if (friend != null) {
            FriendDao.getInstance().deleteFriend(mLoginUser.getUserId(), mRoomJid);
        }
        if (mService != null) {
            Log.e(TAG, "......exitMucChat");
            mService.exitMucChat(mRoomJid);
        }
    }

    @Override
    public void onMessageSendStateChange(int messageState, int msg_id) {
        for (int i = 0; i < mChatMessages.size(); i++) {
            ChatMessage message = mChatMessages.get(i);
            // Only the first message with this id is updated.
            if (msg_id == message.get_id()) {
                message.setMessageState(messageState);
                mLecturerChatContentView.notifyDataSetInvalidated();
                break;
            }
        }
    }

    @Override
    public boolean onNewMessage(String fromUserId, ChatMessage message, boolean isGroupMsg) {
        // Only group messages from this room are handled, with the JID compared
        // case-insensitively. Returning true marks the message as consumed, and other types return
        // false.
        if (isGroupMsg && mRoomJid.compareToIgnoreCase(fromUserId) == 0) {
            switch (message.getType()) {
                // Types 1 and 2 are chat messages. The unread tip shows only when the chat list is
                // not already visible.
                case 1:
                case 2:
                    mChatMessages.add(message);
                    mLecturerChatContentView.notifyDataSetInvalidated();
                    if (mFloatingContentLayout.getVisibility() == View.VISIBLE && mLecturerChatContentView.getVisibility() == View.VISIBLE) {
                        mCommunicationTipTv.setVisibility(View.GONE);
                    } else {
                        mCommunicationTipTv.setVisibility(View.VISIBLE);
                    }
                    return true;
                // Type 403 is a new question. The badge stays hidden while the question list or
                // the full-screen answer is showing, and the list is reloaded.
                case 403:
                    questionNum++;
                    if ((mFloatingContentLayout.getVisibility() == View.VISIBLE && mPoseLV.getVisibility() == View.VISIBLE)
                            || mFullScreenAnswerRL.getVisibility() == View.VISIBLE) {
                        mPoseNumTV.setVisibility(View.GONE);
                    } else {
                        mPoseNumTV.setVisibility(View.VISIBLE);
                    }

                    getQuestionList(mActionBarLL);
                    return true;
                // Type 904 lowers the viewer count. If it goes below zero it is set to 1.
                case 904:
                    mPersonNum--;
                    if (mPersonNum < 0) {
                        mPersonNum = 1;
                    }
                    mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
                    return true;
                case 907:
                    // Type 907 raises the viewer count.
                    mPersonNum++;
                    mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
                    return true;
                case 1000:
                    // The like count is read back from the label text, so the label must always
                    // hold a plain integer or parseInt throws.
                    int like = Integer.parseInt(mActionBarLikeNumTv.getText().toString());
                    like++;
                    mActionBarLikeNumTv.setText(String.valueOf(like));
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onAuthStateChange(int authState) {
        // Only state 3 counts as a working XMPP connection. States 1 and 2 both clear the flag.
        if (authState == 1) {
            mIsXmppSuccess = false;
        } else if (authState == 2) {
            mIsXmppSuccess = false;
        } else if (authState == 3) {
            mIsXmppSuccess = true;
        }
    }

    @Override
    public void onMyAvatarClick() {
        Intent intent = new Intent(mContext, MyBaseInfoActivity.class);
        intent.putExtra("userId", mLoginUser.getUserId());
        startActivity(intent);
    }

    @Override
    public void onFriendAvatarClick(String friendUserId) {

    }

    @Override
    public void onMessageClick(ChatMessage chatMessage) {

    }

    @Override
    public void onMessageLongClick(ChatMessage chatMessage) {

    }

    @Override
    public void onEmptyTouch() {

    }

    @Override
    public void onSendAgain(ChatMessage message) {
        // Only chat messages of type 1 or 2 are resent to the room.
        if (message.getType() == 1 || message.getType() == 2) {
            mService.sendMucChatMessage(mRoomJid, message);
        }
    }
}
