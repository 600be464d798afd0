/*
 * Builds the rows of a push-message list and handles taps on them. Each row shows an avatar, the
 * send time, text built from the message type, an unread marker and a delete checkbox. getView
 * parses the message content into the shared jsonObject field. displayText and clickAndJump then
 * read that field, so a parse has to come before any read from it. A tap on the text goes through
 * onClick to clickAndJump, which either opens a screen at once or, for types 1031 to 1033, calls
 * checkTrade. checkTrade's server callback opens a topic screen or calls checkLiveState for a
 * second request, and the mIsChecking flag blocks a new check while one is running.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.LiveState;
import com.zalmeren.gClass.bean.PushMessage;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.ui.createlive.CloudCoursewareActivity;
import com.zalmeren.gClass.ui.createlive.CreateLiveActivity;
import com.zalmeren.gClass.ui.createlive.ReviewStatusActivity;
import com.zalmeren.gClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.gClass.ui.home.LiveRoomActivity;
import com.zalmeren.gClass.ui.home.SelfLearningActivity;
import com.zalmeren.gClass.ui.learningcircle.CircleInviteMsgActivity;
import com.zalmeren.gClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.gClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.gClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.gClass.ui.pay.PayThemeActivity;
import com.zalmeren.gClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.gClass.ui.topic.TopicDetailActivity;
import com.zalmeren.gClass.util.DateFormatUtil;
import com.zalmeren.gClass.util.HandlerMessafeUtil;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.util.ViewHolder;
import com.zalmeren.gClass.view.CircleImageView;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息实体类对应的适配器
 */

public class PushMessageAdapter<T> extends BaseAdapter implements View.OnClickListener{

    /**
     * Used to inflate rows, read string and color resources, show toasts and start activities.
     */
    private Context mContext;
    /**
     * Declared as List<T>, but getView and onClick cast each element to PushMessage, so every
     * element must be a PushMessage or binding throws ClassCastException.
     */
    private List<T> mDataList;
    /**
     * Maps each row position to the selection ImageView bound for it on its latest getView call.
     * Rows are recycled, so one ImageView can be stored under several positions.
     */
    private HashMap<Integer, ImageView> mSelectIvHas = new HashMap<>();
    /**
     * Holds the result of the most recent parse done in getView, and decides whether the avatar
     * URL is read from jsonObject.
     */
    private boolean mIsPushMsgRight=true;
    /**
     * Edit mode: when true, every bound row shows its delete and selection frame.
     */
    private boolean mIsDelete =false;
    private TextClickListener mListener;
    /**
     * Kept only for outside callers through the setter and getter; nothing else in the adapter
     * reads it.
     */
    private String messageIds ="";

    /**
     * Acts as a set of message ids already reported as read from getView. Keys are ids and the
     * value is a constant. Repeated getView calls for the same unread row therefore post the read
     * message only once per adapter instance.
     */
    private JSONObject messageIdJson = new JSONObject();
    /**
     * The content of the last message that parsed. A successful parseMsgToJson replaces it, and a
     * failed or empty parse leaves the previous object in place, so any code that reads it without
     * checking a parse result gets whatever was parsed last.
     */
    private JSONObject jsonObject =new JSONObject();

    /**
     * Keeps the caller's list by reference, so changes made to it show after notifyDataSetChanged.
     */
    public PushMessageAdapter(Context mContext, List<T> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
    }

    public void setmListener(TextClickListener mListener){
        this.mListener=mListener;
    }

    /**
     * Toggles rather than sets, so two calls restore the original mode. The rows change only after
     * the caller calls notifyDataSetChanged.
     */
    public void setmIsDelete(){
        mIsDelete =!mIsDelete;
    }
    public boolean getmIsDelete(){
        return mIsDelete;
    }

    public void setMessageIds(String messageIds) {
        this.messageIds = messageIds;
    }
    public String getMessageIds() {
        return messageIds;
    }

    @Override
    public int getCount() {
        // The count comes straight from the backing list, so a null list fails here.
        return mDataList.size();
    }
    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PushMessage pushMessage = (PushMessage) getItem(position);
        // Inflates a new row only when there is no recycled view; all children below are then
        // fetched from that view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_push_message, parent, false);
        }
        final TextView timeTv = ViewHolder.get(convertView, R.id.tv_message_time_send);
        final ImageView selectIv = ViewHolder.get(convertView, R.id.iv_select);
        final CircleImageView messageAvatarCiv = ViewHolder.get(convertView, R.id.civ_push_message_avatar);
        final TextView showContentTv = ViewHolder.get(convertView, R.id.tv_show_content);
        final ImageView isReadIv = ViewHolder.get(convertView, R.id.iv_message_is_read);
        final FrameLayout deletFl = ViewHolder.get(convertView, R.id.fl_delete);

        // Position tags let the delete click find its list item, and the PushMessage tag lets the
        // text click reach its message directly.
        selectIv.setTag(position);
        isReadIv.setTag(position);

        // The listener is the adapter itself; onClick tells the two targets apart by view id.
        showContentTv.setTag(pushMessage);
        showContentTv.setOnClickListener(this);

        deletFl.setTag(position);
        deletFl.setOnClickListener(this);

        mSelectIvHas.put(position, selectIv);
        //判断是否被选中，改变背景色
        if(pushMessage.getIsSelect()){
            selectIv.setBackgroundResource(R.drawable.res_checked);
        }else {
            selectIv.setBackgroundResource(R.drawable.res_unchecked);
        }

        long time=pushMessage.getTimeSend();
        // The format has no year, and its first five characters are month and day. For example, if
        // now formats as "03-14 09:00" and the message as "03-14 08:30", the "03-14" parts match
        // and only "08:30" (from index 6) is shown. A message sent "03-13 22:10" shows in full.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        String currentTime=sdf.format(new Date(System.currentTimeMillis()));
        String timeSend = sdf.format(new Date(time));
        if (currentTime.substring(0,5).equals(timeSend.substring(0,5))){
            timeTv.setText(timeSend.substring(6));
        }else {
            timeTv.setText(timeSend);
        }

        // Type 1008 is parsed here as well. displayText parses its content again itself when the
        // sender name field is empty.
        if(pushMessage.getType()==PushType.TYPE_INVITE_ORGANIZATION){
            mIsPushMsgRight=parseMsgToJson(pushMessage.getContent());
        }else {
            mIsPushMsgRight=parseMsgToJson(pushMessage.getContent());
        }

        // After the parse above, jsonObject holds this row's content when it parsed, and
        // displayText's branches that read jsonObject without parsing again rely on that.
        String logoUrl=null;
        try {
            if(mIsPushMsgRight){
                // The url field gives a relative avatar path; a missing key or a JSON error leaves
                // logoUrl null.
                if(!jsonObject.isNull("url")){//解析pushMsg的json字符串获取得出对应的头像连接
                    logoUrl = jsonObject.getString("url");
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
            Log.e("mjn3","null");
        }
        // An empty path is passed as it is, with the message default options. A non-empty path is
        // joined to the configured download base after StringUtils.getImageUrl and loaded with the
        // circle options.
        if (TextUtils.isEmpty(logoUrl)){
            ImageLoader.getInstance().displayImage(logoUrl, messageAvatarCiv, MyApplication.getInstance().mMessageAvatarDefaultLogoOptions);
        }else {
            logoUrl= MyApplication.getInstance().getConfig().downloadUrl+ StringUtils.getImageUrl(logoUrl,true);
            ImageLoader.getInstance().displayImage(logoUrl, messageAvatarCiv, MyApplication.getInstance().mCircleDefaultLogoOptions);
        }


        //控制显示删除框架
        if(mIsDelete){
            deletFl.setVisibility(View.VISIBLE);
        }else {
            deletFl.setVisibility(View.GONE);
        }

        //展示显示内容
        if(!TextUtils.isEmpty(pushMessage.getContent())){
            String showText=displayText(pushMessage);
            // The text counts as clickable when "\n" plus its last four characters equals the
            // click_jump string, so that resource is a newline followed by four characters. For a
            // 20-character text, start is 16 and characters 16 to 19 get the blue color and the
            // underline, but the newline before them does not.
            if(showText.length()>4&&("\n"+showText.substring(showText.length()-4)).equals(mContext.getString(R.string.click_jump))){//判断是否可以跳转的显示配置
                SpannableStringBuilder style=new SpannableStringBuilder(showText);

                //设置文字的前景色
                ForegroundColorSpan mySpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue));
                int start=showText.length()-4;
                style.setSpan(mySpan, start, showText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                //设置下划线文字
                UnderlineSpan underlineSpan = new UnderlineSpan();
                style.setSpan(underlineSpan, start, showText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                showContentTv.setText(style);
            }else {
                showContentTv.setText(showText);
            }
        }else {
            // Empty content shows the literal text "null" and skips displayText entirely.
            showContentTv.setText("null");
        }

        // A read row hides its marker. An unread row shows it and reports its id once, through
        // messageIdJson.
        if(pushMessage.getIsRead()){
            isReadIv.setVisibility(View.GONE);
        }else {
            isReadIv.setVisibility(View.VISIBLE);
            // The first bind of an unread message records its id and posts SET_MESSAGE_READ_2 to
            // the application handler. The local isRead flag is not changed here, so the marker
            // stays until the data changes or the row is tapped.
            if(messageIdJson==null||messageIdJson.isNull(String.valueOf(pushMessage.getMessageId()))){
                try {
                    messageIdJson.put(String.valueOf(pushMessage.getMessageId()),"messageId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                message.what=HandlerMessafeUtil.SET_MESSAGE_READ_2;
                message.obj=String.valueOf(pushMessage.getMessageId());
                MyApplication.getHandlerMessafeUtil().sendMessage(message);
            }

        }

        return convertView;
    }

    /**
     * 解析pushMsg的json字符串，如果可以解析那么返回true否则返回false
     * @param pushMsg
     * @return
     */
    private boolean parseMsgToJson(String pushMsg){
        // Null or empty input returns false without touching jsonObject. Malformed JSON also
        // returns false and keeps the old object, so a true result is the only sign that
        // jsonObject belongs to pushMsg.
        if(TextUtils.isEmpty(pushMsg)){
            Log.e("mjnparseMsgToJson()"," return false");
            return false;
        }
        try {
            jsonObject=new JSONObject(pushMsg);
            return true;
        }catch (JSONException e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 将msg转换为格式化的文本
     * @param pushMessage
     * @return
     */
    private String displayText(PushMessage pushMessage){
        // Picks a template by message type and fills it from the sender name and content fields.
        // If no branch gives any text, the raw content is returned. Several branches read
        // jsonObject without parsing again and so depend on getView's parse of the same content
        // just before.
        String showText="";
        try {
            // The sender name is joined in as it is, so a null name becomes the text "null" in the
            // result.
            if(pushMessage.getType()==PushType.TYPE_IN_CIRCLE){
                showText=mContext.getString(R.string.push_msg_1001_1)
                        +pushMessage.getFromUserName()
                        +mContext.getString(R.string.push_msg_1001_2)
                        +mContext.getString(R.string.click_jump);
            }else if (pushMessage.getType()==PushType.TYPE_REFUSE_CIRCLE) {
                showText=mContext.getString(R.string.push_msg_1003_1)
                        +pushMessage.getFromUserName()
                        +mContext.getString(R.string.push_msg_1003_2);
                // The reason is appended only when the content parses and has a non-empty content
                // field.
                if(parseMsgToJson(pushMessage.getContent())&&!jsonObject.isNull("content")&&!TextUtils.isEmpty(jsonObject.getString("content"))){
                    showText+=mContext.getString(R.string.push_msg_1003_because)
                            +jsonObject.getString("content");
                }
            }else if (pushMessage.getType()==PushType.TYPE_INVITE_CIRCLE) {
                showText =mContext.getString(R.string.push_msg_1002_1)
                        +pushMessage.getFromUserName()
                        +mContext.getString(R.string.push_msg_1002_2)
                        +mContext.getString(R.string.click_jump);
            }else if(pushMessage.getType()==PushType.TYPE_NOT_IN_CIRCLE) {
                showText=mContext.getString(R.string.push_msg_1004_1)
                        + pushMessage.getFromUserName()
                        + mContext.getString(R.string.push_msg_1004_2);
            }else if(pushMessage.getType()==PushType.TYPE_CIRCLE_OWNER){
                // If the content does not parse or has no old field, showText stays empty and the
                // raw content is shown instead. old equal to 0 picks the first template, and any
                // other value picks the old_ template.
                if(parseMsgToJson(pushMessage.getContent())&&jsonObject!=null&&!jsonObject.isNull("old")){
                    if(jsonObject.getInt("old")==0){
                        showText = mContext.getString(R.string.push_msg_1006_1)
                                + pushMessage.getFromUserName()
                                + mContext.getString(R.string.push_msg_1006_2)
                                +mContext.getString(R.string.click_jump);
                    }else {
                        showText = mContext.getString(R.string.push_msg_old_1006_1)
                                + pushMessage.getFromUserName()
                                + mContext.getString(R.string.push_msg_old_1006_2)
                                + mContext.getString(R.string.click_jump);
                    }
                }
            }else if(pushMessage.getType()==PushType.TYPE_CIRCLE_MANAGER){
                showText = mContext.getString(R.string.push_msg_1007_1)
                        + pushMessage.getFromUserName()
                        + mContext.getString(R.string.push_msg_1007_2)
                        +mContext.getString(R.string.click_jump);
            }else if(pushMessage.getType()==PushType.TYPE_INVITE_ORGANIZATION){
                // The sender name on the message wins. Only when it is empty is the content parsed
                // for fromUserName, and if that is missing too the name part is left empty.
                String userName = "";
                if(!TextUtils.isEmpty(pushMessage.getFromUserName())){//旧数据中fromSenderName字段不为null
                    userName = pushMessage.getFromUserName();
                    showText=mContext.getString(R.string.push_msg_1008_1)
                            +userName
                            +mContext.getString(R.string.push_msg_1008_2)
                            +mContext.getString(R.string.click_jump);
                }else {
                    if(parseMsgToJson(pushMessage.getContent())){
                        if(TextUtils.isEmpty(userName)&&!jsonObject.isNull("fromUserName")&&!TextUtils.isEmpty(jsonObject.getString("fromUserName"))){
                            userName=jsonObject.getString("fromUserName");
                        }
                        showText=mContext.getString(R.string.push_msg_1008_1)
                                +userName
                                +mContext.getString(R.string.push_msg_1008_2)
                                +mContext.getString(R.string.click_jump);
                    }
                }
            }else if(pushMessage.getType()==PushType.TYPE_ORGANIZATION_AUTHENTICATION){
                // Unlike 1008, the content is always parsed. The name from the content is used
                // only when the message's own sender name is empty.
                String userName = "";
                if(!TextUtils.isEmpty(pushMessage.getFromUserName())){//旧数据中fromSenderName字段不为null
                    userName = pushMessage.getFromUserName();
                }
                if(parseMsgToJson(pushMessage.getContent())){
                    if(TextUtils.isEmpty(userName)&&!jsonObject.isNull("fromUserName")&&!TextUtils.isEmpty(jsonObject.getString("fromUserName"))){
                        userName=jsonObject.getString("fromUserName");
                    }
                    // A result of 0 picks the accepted text and 1 picks the refused text. Any
                    // other value, or no result field, leaves the text empty, and the raw content
                    // is shown.
                    if(!jsonObject.isNull("result")&&jsonObject.getInt("result")==0){
                        showText=mContext.getString(R.string.push_msg_1009_ok_1)
                                +userName
                                +mContext.getString(R.string.push_msg_1009_ok_2);
                    }else if(!jsonObject.isNull("result")&&jsonObject.getInt("result")==1){
                        showText=mContext.getString(R.string.push_msg_1009_refuse_1)
                                +userName
                                +mContext.getString(R.string.push_msg_1009_refuse_2);
                    }
                }
            }else if (pushMessage.getType()==PushType.TYPE_REVIEW_LECTURE_RESULT) {
                // A missing checkFlag or lectureName throws JSONException, which is caught below,
                // so the row falls back to its raw content.
                if(jsonObject.getInt("checkFlag")==1){
                    showText=mContext.getString(R.string.push_msg_1022_ok_1)
                            +jsonObject.getString("lectureName")
                            +mContext.getString(R.string.push_msg_1022_ok_2)
                            +pushMessage.getFromUserName()
                            +mContext.getString(R.string.push_msg_1022_ok_3);
                }else {
                    showText=mContext.getString(R.string.push_msg_1022_refuse_1)
                            +jsonObject.getString("lectureName")
                            +mContext.getString(R.string.push_msg_1022_refuse_2)
                            +pushMessage.getFromUserName()
                            +mContext.getString(R.string.push_msg_1022_refuse_3);
                }
                // The remark is added only when it is present and non-empty, and the jump suffix
                // always comes after it so that getView can detect it.
                if(!jsonObject.isNull("remark")&&!TextUtils.isEmpty(jsonObject.getString("remark"))){
                    showText+=mContext.getString(R.string.push_msg_1022_because)
                            +jsonObject.getString("remark");
                }
                showText+=mContext.getString(R.string.click_jump);
            }else if (pushMessage.getType()==PushType.TYPE_DELETE_LECTURE){
                showText=mContext.getString(R.string.push_msg_1023_1)
                        +jsonObject.getString("lectureName")
                        +mContext.getString(R.string.push_msg_1023_2)
                        +jsonObject.getString("circleName")
                        +mContext.getString(R.string.push_msg_1023_3);
            }else if (pushMessage.getType()==PushType.TYPE_CANCLE_PUBLISH_LECTURE){
                showText=mContext.getString(R.string.push_msg_1024_1)
                        +pushMessage.getFromUserName()
                        +mContext.getString(R.string.push_msg_1024_2)
                        +jsonObject.getString("lectureName")
                        +mContext.getString(R.string.push_msg_1024_3)
                        +jsonObject.getString("circleName")
                        +mContext.getString(R.string.push_msg_1024_4);
            }else if (pushMessage.getType()==PushType.TYPE_NEW_TOPIC){
                showText=pushMessage.getFromUserName()
                        +mContext.getString(R.string.push_msg_1031_1_0)
                        +jsonObject.getString("themeName")
                        +mContext.getString(R.string.push_msg_1031_2)
                        +mContext.getString(R.string.click_jump);
            }else if (pushMessage.getType()==PushType.TYPE_NEW_LIVING){
                // startTime is read as epoch milliseconds and formatted in the default time zone
                // and locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                String time = dateFormat.format(new Date(jsonObject.getLong("startTime")));
                showText=jsonObject.getString("circleName")
                        +mContext.getString(R.string.push_msg_1032_1_0)
                        +jsonObject.getString("lectureName")
                        +mContext.getString(R.string.push_msg_1032_2)
                        +jsonObject.getString("username")
                        +mContext.getString(R.string.push_msg_1032_3)
                        +time
                        +mContext.getString(R.string.push_msg_1032_4)
                        +mContext.getString(R.string.click_jump);
            }else if (pushMessage.getType()==PushType.TYPE_NEW_SELFLEARNING){
                showText=pushMessage.getFromUserName()
                        +mContext.getString(R.string.push_msg_1033_1_0)
                        +jsonObject.getString("lectureName")
                        +mContext.getString(R.string.push_msg_1033_2)
                        +jsonObject.getString("username")
                        +mContext.getString(R.string.push_msg_1033_3)
                        +mContext.getString(R.string.click_jump);
            }else if(pushMessage.getType()==PushType.TYPE_TRANSCODING_RESULT){
                showText=mContext.getString(R.string.push_msg_1051_1)
                        +jsonObject.getString("sourceName");
                // success equal to 1 means the transcode worked. Any other value adds the error
                // text and, when present, the reason.
                if(jsonObject.getInt("success")==1){
                    showText+=mContext.getString(R.string.push_msg_1051_ok_2);
                }else{
                    showText+=mContext.getString(R.string.push_msg_1051_error_2);
                    if(!jsonObject.isNull("reason")&&!TextUtils.isEmpty(jsonObject.getString("reason"))){
                        showText+=mContext.getString(R.string.push_msg_1051_because)
                                +jsonObject.getString("reason");
                    }
                }
                showText+=mContext.getString(R.string.click_jump);
            }else if(pushMessage.getType()==PushType.TYPE_PLATFORM_MESSAGES){
                // Platform messages show the pushContent field as it is, with no template around
                // it.
                showText=jsonObject.getString("pushContent");
            }
        }catch (JSONException e){
            e.printStackTrace();
            Log.e("mjnError",pushMessage.getType()+"****"+pushMessage.getContent());
        }catch (NullPointerException e){
            e.printStackTrace();
            Log.e("mjn2","null");
        }
        // Also catches types that match no branch, so unknown types show their raw content.
        if(TextUtils.isEmpty(showText)){
            showText=pushMessage.getContent();
        }
        return showText;

    }

    /**
     * 点击信息跳转
     * @param pushMessage
     */
    private void clickAndJump(PushMessage pushMessage){
        // Stays null for types with no target. Those show a toast below, except 1031 to 1033,
        // which navigate from a network callback.
        Intent playIntent = null;
        try {
            if(pushMessage.getType()==PushType.TYPE_IN_CIRCLE){//处理申请加入该圈子请求
                playIntent =new Intent(mContext, LearningCircleDetailActivity.class);
                // The circle id comes from the fromUserId field parsed as an int.
                playIntent.putExtra("circleId",Integer.parseInt(pushMessage.getFromUserId()));
            }else if (pushMessage.getType()==PushType.TYPE_REFUSE_CIRCLE) {//处理通知退出圈子

            }else if (pushMessage.getType()==PushType.TYPE_INVITE_CIRCLE) {
                playIntent =new Intent(mContext, CircleInviteMsgActivity.class);
            }else if(pushMessage.getType()==PushType.TYPE_NOT_IN_CIRCLE) {

            }else if (pushMessage.getType()==PushType.TYPE_CIRCLE_OWNER){
                playIntent =new Intent(mContext, LearningCircleDetailActivity.class);
                playIntent.putExtra("circleId",Integer.parseInt(pushMessage.getFromUserId()));
            }else if(pushMessage.getType()==PushType.TYPE_CIRCLE_MANAGER){
                playIntent =new Intent(mContext, LearningCircleDetailActivity.class);
                playIntent.putExtra("circleId",Integer.parseInt(pushMessage.getFromUserId()));
            }else if(pushMessage.getType()==PushType.TYPE_INVITE_ORGANIZATION){
                playIntent =new Intent(mContext, CircleInviteMsgActivity.class);
            }else if(pushMessage.getType()==PushType.TYPE_ORGANIZATION_AUTHENTICATION){

            }else if (pushMessage.getType()==PushType.TYPE_REVIEW_LECTURE_RESULT) {//申请直播课题回复
                // Opens the review screen only when the content parses, because lectureId is read
                // from the new jsonObject.
                if(parseMsgToJson(pushMessage.getContent())){
                    playIntent=new Intent(mContext, ReviewStatusActivity.class);
                    playIntent.putExtra("lectureId",jsonObject.getInt("lectureId"));
                }
            }else if (pushMessage.getType()==PushType.TYPE_DELETE_LECTURE){//被管理员移出圈讲
            }else if (pushMessage.getType()==PushType.TYPE_CANCLE_PUBLISH_LECTURE){//被圈主移出圈讲
            }else if (pushMessage.getType()==1031){//主题推荐圈子
                // The themeId, themeType and searchFlag fields are all required. The message's
                // fromUserId is passed as checkTrade's circleId, and toUserId is "0".
                if(parseMsgToJson(pushMessage.getContent())){
                    String topicId=String.valueOf(jsonObject.getInt("themeId"));
                    int themeType=jsonObject.getInt("themeType");
                    int serchFlag = jsonObject.getInt("searchFlag");
                    checkTrade(2,topicId,jsonObject ,themeType,serchFlag,pushMessage.getFromUserId(),"0");
                }
            }else if (pushMessage.getType()==1032){//圈子助理提醒
                // The receiving user comes from the message's userId and is used later to tell
                // whether the viewer is the lecturer.
                String toUserId=pushMessage.getUserId();
                if(parseMsgToJson(pushMessage.getContent())){
                    String id=jsonObject.getString("lectureId");
                    checkTrade(1,id,jsonObject,0,0,"0",toUserId);
                }
            }else if (pushMessage.getType()==1033){//课题提醒
                String toUserId=pushMessage.getUserId();
                if(parseMsgToJson(pushMessage.getContent())){
                    String id=jsonObject.getString("lectureId");
                    checkTrade(1,id,jsonObject,0,0,"0",toUserId);
                }
            }else if(pushMessage.getType()==PushType.TYPE_TRANSCODING_RESULT){
                // success equal to 1 opens live creation; any other value opens the cloud
                // courseware screen.
                if(parseMsgToJson(pushMessage.getContent())){
                    if(jsonObject.getInt("success")==1){
                        playIntent=new Intent(mContext, CreateLiveActivity.class);
                    }else {
                        playIntent=new Intent(mContext,CloudCoursewareActivity.class);
                    }
                }
            }else if(pushMessage.getType()==PushType.TYPE_PLATFORM_MESSAGES){

            }
            // 1031、1032、1033 由网络请求的回调负责跳转
            if(pushMessage.getType()==1032||pushMessage.getType()==
                    1033||pushMessage.getType()==
                    1031){

            }else {
                // For every other type, a null intent shows the cannot-jump toast instead of
                // opening a screen.
                if(playIntent==null){
                    ToastUtil.showToast(mContext,mContext.getString(R.string.can_not_jump));
                }else {
                    mContext.startActivity(playIntent);
                }
            }

        }catch (JSONException e){
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * 检测直播间的状态
     * @param liveId 直播间ID
     * @param toUserId 被提醒用户ID
     * @param jsonObject 解析推送之后的json对象
     * @param isNeedBuy 判断课题是否需要付费，true需要，false不需要
     */
    private void checkLiveState(String liveId,final String toUserId, final JSONObject jsonObject, final boolean isNeedBuy){

        // Called only from checkTrade's success callback while mIsChecking is true. Each handled
        // outcome clears the flag: the network error, a null intent, and the end of onResponse.
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", LoginHelper.getAccessToken());
        requestParams.put("liveId", liveId);
        StringJsonObjectRequest<LiveState> liveStateRequest = new StringJsonObjectRequest<LiveState>(MyApplication.getInstance().getConfig().GET_LIVE_STATE,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIsChecking = false;
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<LiveState>() {

            @Override
            public void onResponse(ObjectResult<LiveState> objectResult) {
                // defaultParser decides success, and the true flag is passed through to it. On
                // failure the code skips straight to clearing mIsChecking.
                boolean success = Result.defaultParser(mContext, objectResult, true);
                if (success&&objectResult!=null) {
                    // getData is read here, outside the try, so a null data object is not caught
                    // by the handlers below.
                    int state = objectResult.getData().getState();
                    if(objectResult.getData().isIsdelete()){
                        ToastUtil.showToast(mContext,R.string.living_not_exist);
                    }else {
                        try {
                            Intent playIntent=null;
                            int circleId=0;
                            // circleId defaults to 0 when the content has none and is put as an
                            // int extra.
                            if(!jsonObject.isNull("circleId")) {
                                circleId = jsonObject.getInt("circleId");
                            }if (state == 2 || state == 3) {// 跳转到正在直播的课堂
                                // If the receiver is the lecture's own user, the lecturer room
                                // opens without the startTime, cover or state extras; other
                                // viewers get the pay screen or the room, depending on isNeedBuy.
                                if(toUserId.equals(jsonObject.getString("userId"))){
                                    playIntent = new Intent(mContext, LecturerLiveRoomActivity.class);
                                }else {
                                    if(isNeedBuy){//需要付费
                                        playIntent = new Intent(mContext,PayLiveLectureActivity.class);
                                        playIntent.putExtra("goodsId",objectResult.getData().getGoodsId());
                                    }else {//不需要付费
                                        playIntent = new Intent(mContext,LiveRoomActivity.class);
                                    }
                                    // startTime is converted by DateFormatUtil before it is passed
                                    // on.
                                    playIntent.putExtra("startTime", DateFormatUtil.getLivingStartTime(jsonObject.getLong("startTime")));
                                    playIntent.putExtra("lectureCoverUrl", jsonObject.getString("lectureUrl"));
                                    playIntent.putExtra("state",state);
                                }
                                playIntent.putExtra("lectureId", jsonObject.getString("lectureId"));
                                playIntent.putExtra("liveId", jsonObject.getString("liveId"));
                                playIntent.putExtra("lectureTitle", jsonObject.getString("lectureName"));
                                playIntent.putExtra("lectureDesc", jsonObject.getString("lectureDes"));
                                playIntent.putExtra("circleId", circleId);
                            } else if (state == 1) {// 跳转到录播
                                // State 1 opens recorded playback, again choosing the pay screen
                                // when the trade check reported true.
                                if(isNeedBuy) {//需要付费
                                    playIntent=new Intent(mContext,PaySelfLearningActivity.class);
                                    playIntent.putExtra("goodsId",objectResult.getData().getGoodsId());
                                }else{//不需要付费
                                    playIntent=new Intent(mContext, SelfLearningActivity.class);
                                }
                                //传递课题的信息
                                if (!jsonObject.isNull("lectureName")) {
                                    playIntent.putExtra("lectureTitle", jsonObject.getString("lectureName"));
                                }
                                if (!jsonObject.isNull("lectureDes")) {
                                    playIntent.putExtra("lectureDesc", jsonObject.getString("lectureDes"));
                                }
                                if (!jsonObject.isNull("lectureUrl")) {
                                    playIntent.putExtra("lectureCoverUrl", jsonObject.getString("lectureUrl"));
                                }
                                playIntent.putExtra("lectureId", jsonObject.getString("lectureId"));
                                playIntent.putExtra("liveId", jsonObject.getString("liveId"));
                                playIntent.putExtra("circleId",circleId);
                            } else if (state == 4||state == 5) {// 禁播或不存在
                                ToastUtil.showToast(mContext,R.string.living_end);
                            } else if (state == 6) {
                                ToastUtil.showToast(mContext,R.string.live_timeout);
                            }else if(state==7){
                                ToastUtil.showToast(mContext,R.string.selflearning_create_fail);
                            }
                            // Clearing the flag before returning matters, because the return skips
                            // the reset at the end of onResponse.
                            if(playIntent==null){
                                mIsChecking = false;
                                return;
                            }
                            mContext.startActivity(playIntent);
                        } catch (JSONException e){
                            e.printStackTrace();
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                }
                mIsChecking = false;
            }
        }, LiveState.class, requestParams);

        // The request is queued with no tag; the callbacks run later, after this method has
        // returned.
        MyApplication.getInstance().getFastVolley().addDefaultRequest(null,liveStateRequest);
    }

    /**
     * Guards against overlapping checks: checkTrade sets it, and every callback path that finishes
     * a check clears it. If it were not cleared, later taps on 1031 to 1033 would only show the
     * checking toast.
     */
    private boolean mIsChecking = false;

    /**
     * 请求是否进入到详情页面
     * @param type 跳转的类型
     *             1：直播
     *             2：主题
     * @param id 所选课题或主题ID
     * @param jsonObject json
     * @param themeType 如果进入到主题，则有此参数
     * @param searchFlag 是否有搜索框，0表示没
     * @param circleId 进入到主题所需要的圈子ID
     * @param toUserId 提醒用户ID
     */
    private void checkTrade(final int type, final String id, final JSONObject jsonObject , final int themeType, final int searchFlag,final String circleId,final String toUserId){
        // A second tap while a check is running only shows a toast; it does not queue another
        // request.
        if (mIsChecking) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", LoginHelper.getAccessToken());
        requestParams.put("itemId", id);
        // itemType is 1 for a lecture and 2 for a theme, matching the type parameter.
        requestParams.put("itemType", String.valueOf(type));
        StringJsonObjectRequest<Boolean> signRequest = new StringJsonObjectRequest<Boolean>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
                mIsChecking = false;
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {

            @Override
            public void onResponse(ObjectResult<Boolean> objectResult) {
                boolean success = Result.defaultParser(mContext, objectResult, true);
                // Any failure clears the flag at once; on success, type 2 clears it here, and type
                // 1 hands the job to checkLiveState.
                if (success) {
                    if (type == 2) {
                        Intent intent;
                        // A true result opens the theme payment screen, and the same boolean is
                        // passed to checkLiveState as isNeedBuy.
                        if (objectResult.getData()) {
                            intent=new Intent(mContext,PayThemeActivity.class);
                            intent.putExtra("exitFlag",1);
                            intent.putExtra("themeType",themeType);
                        }else {
                            // themeType 0 opens the topic detail with an exitFlag; any other value
                            // opens the default topic detail without one.
                            if(themeType==0){//热点或最新
                                intent=new Intent(mContext,TopicDetailActivity.class);
                                intent.putExtra("exitFlag",1);
                            }else {//默认主题
                                intent=new Intent(mContext,DefaultTopicDetailActivity.class);
                            }
                        }
                        // circleId is put here as a String, while checkLiveState puts it as an
                        // int, so the screens reading it must use the matching getter.
                        intent.putExtra("circleId", circleId);
                        intent.putExtra("topicId", id);
                        intent.putExtra("searchFlag", searchFlag);
                        mContext.startActivity(intent);
                        mIsChecking = false;
                    } else if (type == 1) {
                        try {
                            // A missing liveId clears the flag, because checkLiveState is then
                            // never called to clear it.
                            String liveId=jsonObject.getString("liveId");
                            checkLiveState(liveId,toUserId,jsonObject,objectResult.getData());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mIsChecking = false;
                        }
                    }
                } else {
                    mIsChecking = false;
                }
            }
        }, Boolean.class, requestParams);
        MyApplication.getInstance().getFastVolley().addDefaultRequest(null, signRequest);
    }

    @Override
    public void onClick(View v) {
        int position;
        switch (v.getId()){
            case R.id.tv_show_content:
                // The tag is the message object set in getView, so no position lookup is needed.
                final PushMessage pushMessage = (PushMessage) v.getTag();
                clickAndJump(pushMessage);
                // Only the first tap on an unread message sets the flag, notifies the listener,
                // posts SET_MESSAGE_READ_2 and refreshes. This post does not check messageIdJson,
                // so the same id can be posted twice.
                if(!pushMessage.getIsRead()){
                    pushMessage.setIsRead(true);
                    if(mListener!=null){
                        mListener.onTextClick();
                    }else {
                        Log.e("mjnListener","null");
                    }
                    Message message = new Message();
                    message.what=HandlerMessafeUtil.SET_MESSAGE_READ_2;
                    message.obj=String.valueOf(pushMessage.getMessageId());
                    MyApplication.getHandlerMessafeUtil().sendMessage(message);
                    notifyDataSetChanged();
                }
                break;
            case R.id.fl_delete:
                // The position tag locates the item, and the adapter changes its isSelect flag in
                // place.
                position=(Integer) v.getTag();
                boolean check=((PushMessage)mDataList.get(position)).getIsSelect();
                //改变圆点选中的背景色并改变改消息的选中状态
                if(check){
                    ((PushMessage)mDataList.get(position)).setIsSelect(false);
                }else{
                    ((PushMessage)mDataList.get(position)).setIsSelect(true);
                }
                // The refresh rebinds the rows, and getView redraws the checkbox from the new
                // flag.
                notifyDataSetChanged();
                break;
        }
    }

    /**
     * Lets the host react when an unread message's text is tapped, for example to update an unread
     * count.
     */
    public interface TextClickListener{
        /**
         * 当文本被点击的时候做出的处理
         */
        public void onTextClick();
    }

}
