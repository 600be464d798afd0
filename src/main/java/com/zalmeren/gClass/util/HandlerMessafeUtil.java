/*
 * Handles push-message events for the app on a Handler thread: each Message's `what` code picks a
 * path such as saving an incoming push, marking messages read, deleting them, cancelling reminders
 * or fetching unread messages from the server. An incoming push is parsed into the shared
 * `jsonObject` field, stored through PushMessageDao, counted into the launcher badge, announced by
 * broadcast and, for some types, shown as a system notification or turned into an AlarmController
 * reminder. Read and delete requests are sent to the server with Volley and mirrored in the local
 * database, then UI receivers are told through the broadcast actions listed in
 * getUiUpdateActionFilter. Because `jsonObject` and `type` are overwritten by each parse, a push's
 * fields must be read before any later parse replaces them. The per-category counters and the
 * circle JSON are plain state that callers set, read and clear through the accessors.
 */
package com.zalmeren.gClass.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.PushMessage;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.bean.Remind;
import com.zalmeren.gClass.db.dao.PushMessageDao;
import com.zalmeren.gClass.db.dao.PushMessageNumDao;
import com.zalmeren.gClass.db.dao.RemindDao;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.remind.AlarmController;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.SplashActivity;
import com.zalmeren.gClass.ui.createlive.CloudCoursewareActivity;
import com.zalmeren.gClass.ui.createlive.CreateLiveActivity;
import com.zalmeren.gClass.ui.learningcircle.CircleInviteMsgActivity;
import com.zalmeren.gClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.gClass.ui.me.PushMessageActivity;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class HandlerMessafeUtil {
	/**
	 * Current parsed JSON, shared by every step of the handler. parseMsgToJson replaces it, so
	 * after a nested "content" string is parsed, later reads see the inner object, not the outer
	 * push.
	 */
	private JSONObject jsonObject;
	/**
	 * Type of the most recently received push, read from the outer JSON; later broadcasts in
	 * setLocalIsRead and deleteLocalMsg reuse this value.
	 */
	private int type;
	private NotificationManager manager;
	/**
	 * Id of the latest notification, kept in SPUtils under "notification_id" so ids keep rising
	 * across instances and restarts.
	 */
	private int notificationId;
	/**
	 * Per-category unread counters held for callers; setAllServerNumToZero clears them together,
	 * and broadcastLoadFinish clears only the exam counter.
	 */
	private int myMessageNum = 0;
	private int mReviewMemberNum = 0;
	private int mReviewLectureNum = 0;

	private int mNewHomeWorkNum = 0;
	private int mNewExamNum = 0;
	private int mNewAnnouncementNum = 0;
	private int mHomeExamId;
	private int mSubmitNum = 0;

	private JSONObject mCircleTypeJson;

	/**
	 * Launcher badge value, reloaded from SPUtils key "not_read_msg_num" before each increment, so
	 * the stored value, not this field, is the source of truth.
	 */
	private int badgeCount = 0;
	/**
	 * Set by every parseMsgToJson call: false for empty or malformed input, true otherwise.
	 */
	private boolean mIsPushMsgRight = true;
	/**
	 * Guards loadServerNotReadMsg so only one unread-message fetch is in flight; cleared in both
	 * the success and error callbacks.
	 */
	private boolean mIsLoading = false;

	/**
	 * Values for Message.what. 0 takes the raw push JSON in obj; 1 takes a client id in obj; 2 and
	 * 3 take comma-separated message ids in obj, or an empty obj plus arg1 (and arg2 for 3) to
	 * select ids from the database; 4 takes type in arg1 and circle id in arg2; 5 takes ids in obj
	 * and exam ids in the "examId" bundle extra; 6 takes note type in arg1 and circle id string in
	 * obj.
	 */
	public static final int GET_PUSH_MESSAGE_0 = 0;
	public static final int GET_CLIENTID_1 = 1;
	public static final int SET_MESSAGE_READ_2 = 2;
	public static final int DELETE_MESSAGES_3 = 3;
	public static final int GET_NOT_READ_MESSAGES_4 = 4;
	public static final int CANCEL_PUBLISH_5 = 5;

	public static final int RESET_PUSHMEAAGE_NUM_6 = 6;

	/**
	 * Broadcast actions sent to UI receivers; all seven are registered by getUiUpdateActionFilter.
	 */
	public static final String ACTION_MY_MESSAGE_UI_UPDATE = "action.ui.my.message.update";
	public static final String ACTION_OTHER_UI_UPDATE = "action.ui.other.update";
	public static final String ACTION_LOAD_FINISH = "action.ui.load.finish";
	public static final String ACTION_CHANGE_CIRCLE = "action.ui.change.circle";
	public static final String ACTION_MAKE_READ_FINISH = "action.ui.make.read.finish";
	public static final String ACTION_UPDATE_PEMISSION_FINISH = "action.update.pemissin.finish";
	public static final String ACTION_UPDATE_USER_SUCCESS = "action.update.user.success";
	/**
	 * Static, so every instance shares the context passed to the most recent constructor call.
	 */
	private static Context mContext;

	public HandlerMessafeUtil(Context context) {
		mContext = context;
	}

	/**
	 * Queues the message; it is handled later, one at a time, on the thread whose Looper the
	 * handler was bound to.
	 */
	public void sendMessage(Message msg) {
		handler.sendMessage(msg);
	}

	public void setmHomeExamId(int id) {
		this.mHomeExamId = id;
	}

	public void setMyMessageNum(int myMessageNum) {
		this.myMessageNum = myMessageNum;
	}

	public int getMyMessageNum() {
		return myMessageNum;
	}

	public void setmReviewMemberNum(int mReviewMemberNum) {
		this.mReviewMemberNum = mReviewMemberNum;
	}

	public int getmReviewMemberNum() {
		return mReviewMemberNum;
	}

	public void setmReviewLectureNum(int mReviewLectureNum) {
		this.mReviewLectureNum = mReviewLectureNum;
	}

	public int getmReviewLectureNum() {
		return mReviewLectureNum;
	}

	public void setmNewHomeWorkNum(int mNewHomeWorkNum) {
		this.mNewHomeWorkNum = mNewHomeWorkNum;
	}

	public int getmNewHomeWorkNum() {
		return mNewHomeWorkNum;
	}

	public void setmNewExamNum(int mNewExamNum) {
		this.mNewExamNum = mNewExamNum;
	}

	public int getmNewExamNum() {
		return mNewExamNum;
	}

	public void setmNewAnnouncementNum(int mNewAnnouncementNum) {
		this.mNewAnnouncementNum = mNewAnnouncementNum;
	}

	public int getmNewAnnouncementNum() {
		return mNewAnnouncementNum;
	}

	public void setmSubmitNum(int mSubmitNum) {
		this.mSubmitNum = mSubmitNum;
	}

	public int getmSubmitNum() {
		return mSubmitNum;
	}

	/**
	 * Clears every counter and the circle JSON in one step; mHomeExamId is left as it is.
	 */
	public void setAllServerNumToZero() {
		myMessageNum = 0;
		mReviewMemberNum = 0;
		mReviewLectureNum = 0;

		mNewHomeWorkNum = 0;
		mNewExamNum = 0;
		mNewAnnouncementNum = 0;

		mSubmitNum = 0;
		mCircleTypeJson = null;
	}

	public void setmCircleTypeJson(JSONObject json) {
		this.mCircleTypeJson = json;
	}

	public JSONObject getmCircleTypeJson() {
		return mCircleTypeJson;
	}

	/**
	 * Returns true only when msg is non-empty and valid JSON. On success jsonObject is replaced.
	 * On failure jsonObject keeps its previous value, so callers check the return value or
	 * mIsPushMsgRight before trusting it.
	 */
	private boolean parseMsgToJson(String msg) {

		if (TextUtils.isEmpty(msg)) {
			mIsPushMsgRight = false;
			return false;
		}
		try {
			jsonObject = new JSONObject(msg);
			mIsPushMsgRight = true;
		} catch (JSONException e) {
			mIsPushMsgRight = false;
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * creates this object, and all cases run serially there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_PUSH_MESSAGE_0:
				// The result is not checked directly; the nested checks on jsonObject and
				// mIsPushMsgRight below decide whether the push is processed.
				parseMsgToJson((String) msg.obj);
				try {
					if (jsonObject != null) {
						// Read before the validity check; a push without "type" throws
						// JSONException, which the outer catch logs, so nothing is saved.
						type = jsonObject.getInt("type");
						if (mIsPushMsgRight) {
							saveMessage();
							// The badge count is read, incremented and written back on each push,
							// e.g. stored 4 becomes 5 and 5 is both saved and shown.
							badgeCount = SPUtils
									.get("not_read_msg_num",
											0);
							badgeCount++;
							SPUtils.put("not_read_msg_num",
									badgeCount);
							// On MIUI the badge is not applied through ShortcutBadger;
							// setXiaomiBadge offers a reflection-based route for that system.
							if (!SystemUtil.isMIUI()) {
								ShortcutBadger.applyCount(mContext, badgeCount);
							}
							// Group one: a UI broadcast with operation 1 and number 1 for one
							// arrival, followed by a system notification built by myNotify.
							if (type == PushType.TYPE_IN_CIRCLE
									|| type == PushType.TYPE_INVITE_CIRCLE
									|| type == PushType.TYPE_CIRCLE_OWNER
									|| type == PushType.TYPE_CIRCLE_MANAGER
									|| type == PushType.TYPE_INVITE_ORGANIZATION
									|| type == PushType.TYPE_NEW_LIVING
									|| type == PushType.TYPE_PLATFORM_MESSAGES
									|| type == PushType.TYPE_TRANSCODING_RESULT) {
								broadcastMyMsgUiUpdate(mContext, type, 1, 1,
										jsonObject.getLong("messageId"));
								myNotify();
							} else if (type == PushType.TYPE_REFUSE_CIRCLE
									|| type == PushType.TYPE_NOT_IN_CIRCLE
									|| type == PushType.TYPE_ORGANIZATION_AUTHENTICATION
									|| type == PushType.TYPE_REVIEW_LECTURE_RESULT
									|| type == PushType.TYPE_DELETE_LECTURE
									|| type == PushType.TYPE_CANCLE_PUBLISH_LECTURE
									|| type == PushType.TYPE_NEW_TOPIC
									|| type == PushType.TYPE_NEW_SELFLEARNING) {
								broadcastMyMsgUiUpdate(mContext, type, 1, 1,
										jsonObject.getLong("messageId"));
							} else if (type == PushType.TYPE_APPLY_CIRCLE
									|| type == PushType.TYPE_PUBLISH_LECTURE
									|| type == PushType.TYPE_NEW_HOMEWORK
									|| type == PushType.TYPE_NEW_EXAM
									|| type == PushType.TYPE_NEW_ANNOUNCEMENT
									|| type == PushType.TYPE_SUBMIT_HOMEWORK
									|| type == PushType.TYPE_SUBMIT_EXAM) {
								broadcastOtherUiUpdate(mContext, type, 1, 1,
										jsonObject.getLong("messageId"));
								if (type == PushType.TYPE_NEW_HOMEWORK) {
									// After this parse, jsonObject is the inner content, so
									// examTitle, deadline, circleId and homeworkId come from the
									// nested object, not the outer push.
									String examContent = jsonObject
											.getString("content");
									parseMsgToJson(examContent);
									Remind remind = new Remind();
									remind.setUserId(LoginHelper
											.getLoginUserId());
									// Reminder type 2003 uses the homework deadline as its start
									// time and sets no end time.
									remind.setType(2003);
									remind.setTitleName(jsonObject
											.getString("examTitle"));
									remind.setStartTime(jsonObject
											.getLong("deadline"));
									remind.setCircleId(jsonObject
											.getInt("circleId"));
									remind.setExamId(jsonObject
											.getInt("homeworkId"));
									AlarmController.addAlarm(mContext, remind);
								}
								if (type == PushType.TYPE_NEW_EXAM) {
									// Parsed the same way as homework; here jsonObject becomes the
									// exam content before its fields are read.
									String publishContent = jsonObject
											.getString("content");
									parseMsgToJson(publishContent);
									Remind remind = new Remind();
									remind.setUserId(LoginHelper
											.getLoginUserId());
									// Reminder type 2004 spans from startTime to deadline; the
									// exam id is still read from the "homeworkId" key.
									remind.setType(2004);
									remind.setTitleName(jsonObject
											.getString("examTitle"));
									remind.setStartTime(jsonObject
											.getLong("startTime"));
									remind.setEndTime(jsonObject
											.getLong("deadline"));
									remind.setCircleId(jsonObject
											.getInt("circleId"));
									remind.setExamId(jsonObject
											.getInt("homeworkId"));
									AlarmController.addAlarm(mContext, remind);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case GET_CLIENTID_1:
				String cid = (String) msg.obj;
				bindCid(cid);
				break;
			case SET_MESSAGE_READ_2:
				// With no ids given, the unread messages of type arg1 for the logged-in user are
				// joined into "id1,id2,..."; e.g. ids 5 and 7 give "5,7," and the trailing comma
				// is cut, leaving "5,7".
				if (TextUtils.isEmpty((String) (msg.obj))) {
					List<PushMessage> msgList = PushMessageDao.getInstance()
							.queryNotReadByTypeAndToUserId(msg.arg1,
									LoginHelper.getLoginUserId());
					String mMsgIds = "";
					if (msgList != null && msgList.size() > 0) {
						for (int i = 0; i < msgList.size(); i++) {
							mMsgIds += msgList.get(i).getMessageId() + ",";
						}
						if (mMsgIds.length() >= 2) {
							msg.obj = mMsgIds.substring(0, mMsgIds.length() - 1);
						}
					}
					// No unread messages means neither the server nor the local store is touched
					// and no broadcast is sent.
					if (TextUtils.isEmpty(mMsgIds)) {
						return;
					}
				}
				// The server is asked to mark the ids read first, then the local rows are updated;
				// the server call runs asynchronously, so local changes do not wait for it.
				setMessageIsRead(msg);
				setLocalIsRead(msg);
				break;

			case DELETE_MESSAGES_3:
				// Same id-building as the read case, but the ids come from queryByType with arg1,
				// arg2 and false, and no user filter is applied here.
				if (TextUtils.isEmpty((String) (msg.obj))) {
					List<PushMessage> msgList = PushMessageDao.getInstance()
							.queryByType(msg.arg1, msg.arg2, false);
					String mMsgIds = "";
					if (msgList != null && msgList.size() > 0) {
						for (int i = 0; i < msgList.size(); i++) {
							mMsgIds += msgList.get(i).getMessageId() + ",";
						}
						if (mMsgIds.length() >= 2) {
							msg.obj = mMsgIds.substring(0, mMsgIds.length() - 1);
						}
					}
					if (TextUtils.isEmpty(mMsgIds)) {
						return;
					}
				}
				// Deleted messages are also reported read on the server, then removed from the
				// local database.
				setMessageIsRead(msg);
				deleteLocalMsg(msg);
				break;
			case GET_NOT_READ_MESSAGES_4:
				loadServerNotReadMsg(msg.arg1, msg.arg2);
				break;
			case CANCEL_PUBLISH_5:
				// Messages of a cancelled publication are handled like a delete; the reminders for
				// the listed exams are removed afterwards.
				setMessageIsRead(msg);
				deleteLocalMsg(msg);

				String mExamId = msg.getData().getString("examId");

				Log.i("aaa", "examId:" + mExamId);
				if (!TextUtils.isEmpty(mExamId)) {
					// "examId" holds comma-separated ids, e.g. "12,15"; each entry must parse as
					// an int, and every Remind stored for that exam and the current user is
					// removed through AlarmController.
					String[] mExamIds = mExamId.split(",");
					for (int i = 0; i < mExamIds.length; i++) {
						List<Remind> list = RemindDao.getInstance()
								.queryByExamId(LoginHelper.getLoginUserId(),
										Integer.valueOf(mExamIds[i]));
						if (list != null && list.size() > 0) {
							for (int j = 0; j < list.size(); j++) {
								AlarmController.deleteAlarmById(mContext, list
										.get(j).getId());
							}
						}
					}
				}
				break;
			case RESET_PUSHMEAAGE_NUM_6:
				// Drops the stored counts for one circle and note type; this case has no break, so
				// it runs on into default, which only breaks.
				int noteType = msg.arg1;
				String circleId = (String) msg.obj;
				PushMessageNumDao.getInstance().deleteByCircleIdAndType(
						circleId, noteType);

			default:
				break;
			}
		}
	};

	/**
	 * Builds a PushMessage from the outer jsonObject and saves it. Fields from the nested
	 * "content" set xId and deadTime. Some pushes are dropped instead: they are queued for
	 * DELETE_MESSAGES_3, which marks them read on the server and removes any local copy.
	 */
	private void saveMessage() {
		try {
			String content = "";
			PushMessage pushMessage = new PushMessage();
			if (!jsonObject.isNull("content")) {
				content = jsonObject.getString("content");
				JSONObject object = new JSONObject(content);
				// Only the first present key is used for xId, in the order examId, homeworkId,
				// noteId.
				if (!object.isNull("examId")) {
					pushMessage.setxId(object.getLong("examId"));
				} else if (!object.isNull("homeworkId")) {
					pushMessage.setxId(object.getLong("homeworkId"));
				} else if (!object.isNull("noteId")) {
					pushMessage.setxId(object.getLong("noteId"));
					Log.e("mjn" + type, "noteId");
				}
				if (!object.isNull("deadline")) {
					pushMessage.setDeadTime(object.getLong("deadline"));
				}

				// Checked after deadline, so when both keys are present publishTime wins; e.g.
				// deadline 1000 and publishTime 2000 store 2000.
				if (!object.isNull("publishTime")) {
					pushMessage.setDeadTime(object.getLong("publishTime"));
				}

				if (type == PushType.TYPE_NEW_ANNOUNCEMENT) {
					// An announcement with no circleId, circleId 0, or no publishTime is not
					// stored; returning here skips the save below.
					if (object.isNull("circleId")
							|| object.getInt("circleId") == 0
							|| object.isNull("publishTime")) {
						Message msg = new Message();
						msg.what = DELETE_MESSAGES_3;
						msg.obj = String.valueOf(jsonObject.getLong("messageId"));
						sendMessage(msg);
						return;
					}
				}
			}

			// getString throws when fromUserId is missing, which ends in the catch and the failure
			// toast, so nothing is saved.
			String fromUserId = jsonObject.getString("fromUserId");
			// A new-exam push from user id "0" is discarded in the same way as an incomplete
			// announcement.
			if (type == PushType.TYPE_NEW_EXAM && (fromUserId == null || fromUserId.equals("0"))) {
				Message msg = new Message();
				msg.what = DELETE_MESSAGES_3;
				msg.obj = String.valueOf(jsonObject.getLong("messageId"));
				sendMessage(msg);
				return;
			}
			String fromUserName = "";
			if (!jsonObject.isNull("fromUserName")) {
				fromUserName = jsonObject.getString("fromUserName");
			}
			String toUserId = jsonObject.getString("toUserId");
			String toUserName = "";
			if (!jsonObject.isNull("toUserName")) {
				toUserName = jsonObject.getString("toUserName");
			}

			long messageId = jsonObject.getLong("messageId");
			long timeSend = jsonObject.getLong("timeSend");

			// content stays "" when the push had no content key, and is otherwise the raw nested
			// JSON string.
			pushMessage.setContent(content);
			pushMessage.setType(type);
			pushMessage.setFromUserId(fromUserId);
			pushMessage.setFromUserName(fromUserName);
			pushMessage.setUserId(toUserId);
			pushMessage.setUserName(toUserName);
			pushMessage.setMessageId(messageId);
			pushMessage.setTimeSend(timeSend);

			PushMessageDao.getInstance().save(pushMessage);
		} catch (JSONException e) {
			// Any missing required key or malformed content leaves the message unsaved and shows a
			// toast.
			ToastUtil.showToast(mContext,
					mContext.getString(R.string.save_push_message_fail));
			e.printStackTrace();
			Log.e("mjn", "json error");
		}
	}

	/**
	 * Stores messages fetched from the server, marking each with isRead. The same xId, deadTime
	 * and discard rules as saveMessage apply, but here the new-exam check uses the message's own
	 * fromUserId field.
	 */
	public void saveMessages(List<PushMessage> messageList, boolean isRead) {
		for (int i = 0; i < messageList.size(); i++) {
			PushMessage pushMessage = messageList.get(i);
			pushMessage.setIsRead(isRead);
			int type = pushMessage.getType();
			try {
				JSONObject object = new JSONObject(pushMessage.getContent());
				if (!object.isNull("examId")) {
					pushMessage.setxId(object.getLong("examId"));
				} else if (!object.isNull("homeworkId")) {
					pushMessage.setxId(object.getLong("homeworkId"));
				} else if (!object.isNull("noteId")) {
					pushMessage.setxId(object.getLong("noteId"));
				}
				if (!object.isNull("deadline")) {
					pushMessage.setDeadTime(object.getLong("deadline"));
				}

				if (!object.isNull("publishTime")) {
					pushMessage.setDeadTime(object.getLong("publishTime"));
				}
				if (type == PushType.TYPE_NEW_ANNOUNCEMENT) {
					if (object.isNull("circleId")
							|| object.getInt("circleId") == 0
							|| object.isNull("publishTime")) {
						Message msg = new Message();
						msg.what = DELETE_MESSAGES_3;
						msg.obj = String.valueOf(pushMessage.getMessageId());
						sendMessage(msg);
						// continue skips the save so the discarded message never reaches the local
						// database.
						continue;
					}
				} else if (type == PushType.TYPE_NEW_EXAM) {
					if (pushMessage.getFromUserId() == null
							|| pushMessage.getFromUserId().equals("0")) {
						Message msg = new Message();
						msg.what = DELETE_MESSAGES_3;
						msg.obj = String.valueOf(pushMessage.getMessageId());
						sendMessage(msg);
						continue;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PushMessageDao.getInstance().save(pushMessage);
		}
	}

	/**
	 * With an empty obj every local message of type arg1 is marked read with no broadcast.
	 * Otherwise each id is marked read and announced with operation 2, using the type field from
	 * the last parsed push, then a single read-finished broadcast follows.
	 */
	private void setLocalIsRead(Message msg) {
		if (TextUtils.isEmpty((String) msg.obj)) {
			PushMessageDao.getInstance().makeMsgReadByType(msg.arg1);
		} else {
			String[] messageIds = ((String) msg.obj).split(",");
			for (int i = 0; i < messageIds.length; i++) {
				PushMessageDao.getInstance().makeMsgReadByMessageId(
						Long.parseLong(messageIds[i]));
				broadcastOtherUiUpdate(mContext, type, 2, 1,
						Long.parseLong(messageIds[i]));
			}
			broadcastMakeReadFinish(mContext);
		}
	}

	/**
	 * Registers the push client id with the server for the logged-in user's access token; failures
	 * reported by the server are toasted, and network errors are ignored.
	 */
	private void bindCid(String cid) {
		StringJsonObjectRequest.Listener<Boolean> listener = new StringJsonObjectRequest.Listener<Boolean>() {
			@Override
			public void onResponse(ObjectResult<Boolean> result) {
				boolean res = Result.defaultParser(mContext, result, true);
				if (res) {
					Log.e("mjn", "bind success" + LoginHelper.getLoginUserId());
				} else {
					ToastUtil.showToast(mContext, result.getResultMsg());
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", LoginHelper.getAccessToken());
		params.put("clientId", cid);

		StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<Boolean>(
				MyApplication.getInstance().getConfig().BIND_CID,
				errorListener, listener, Boolean.class, params);
		MyApplication.getInstance().getFastVolley()
				.addDefaultRequest(null, request);
	}

	private void getUnsendMsg() {
		StringJsonObjectRequest.Listener<Boolean> listener = new StringJsonObjectRequest.Listener<Boolean>() {
			@Override
			public void onResponse(ObjectResult<Boolean> result) {
				Result.defaultParser(mContext, result, true);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", LoginHelper.getAccessToken());
		StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<Boolean>(
				MyApplication.getInstance().getConfig().GET_UNSEND_MESSAGE,
				errorListener, listener, Boolean.class, params);
		MyApplication.getInstance().getFastVolley()
				.addDefaultRequest(null, request);
	}

	/**
	 * Sends the comma-separated ids in obj as messageIdList; with empty obj no request is made.
	 * The response is only logged.
	 */
	private void setMessageIsRead(Message msgs) {
		StringJsonObjectRequest.Listener<Boolean> listener = new StringJsonObjectRequest.Listener<Boolean>() {
			@Override
			public void onResponse(ObjectResult<Boolean> result) {
				boolean res = Result.defaultParser(mContext, result, true);
				if (res) {
					Log.e("mjn", "message is read");
				} else {
					Log.e("mjn", "read fail");
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", LoginHelper.getAccessToken());
		if (!TextUtils.isEmpty((String) msgs.obj)) {
			params.put("messageIdList", (String) msgs.obj);
			Log.e("mjnMsgIdlist", (String) msgs.obj);
		} else {
			return;
		}

		StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<Boolean>(
				MyApplication.getInstance().getConfig().MESSAGE_IS_READ,
				errorListener, listener, Boolean.class, params);
		MyApplication.getInstance().getFastVolley()
				.addDefaultRequest(null, request);
	}

	/**
	 * Deletes each listed id from the local store and announces it with operation 2 and the
	 * current type field, then sends one read-finished broadcast; empty obj does nothing.
	 */
	private void deleteLocalMsg(Message msgs) {
		if (TextUtils.isEmpty((String) msgs.obj)) {
			return;
		}
		String[] messageIds = ((String) msgs.obj).split(",");
		for (int i = 0; i < messageIds.length; i++) {
			PushMessageDao.getInstance().deletePushMessageByMessageId(
					Long.parseLong(messageIds[i]));
			broadcastOtherUiUpdate(mContext, type, 2, 1,
					Long.parseLong(messageIds[i]));
		}
		broadcastMakeReadFinish(mContext);
	}

	private void doDeleteMessage(Message msgs) {
		if (TextUtils.isEmpty((String) msgs.obj)) {
			return;
		}
		StringJsonObjectRequest.Listener<Boolean> listener = new StringJsonObjectRequest.Listener<Boolean>() {
			@Override
			public void onResponse(ObjectResult<Boolean> result) {
				boolean res = Result.defaultParser(mContext, result, true);
				if (res) {
					Log.e("mjn", "delete message");
				} else {
					Log.e("mjn", "delete fail");
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", LoginHelper.getAccessToken());
		if (!TextUtils.isEmpty((String) msgs.obj)) {
			params.put("messageIdList", (String) msgs.obj);
			Log.e("mjnMsgIdlist", (String) msgs.obj);
		} else {
			PushMessageDao.getInstance().clearAll();
		}

		StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<Boolean>(
				MyApplication.getInstance().getConfig().DELETE_PUSH_MESSAGE,
				errorListener, listener, Boolean.class, params);
		MyApplication.getInstance().getFastVolley()
				.addDefaultRequest(null, request);
	}

	/**
	 * Fetches unread messages of one type (plus type 1042 for submitted homework) newer than those
	 * already stored, saves them as unread, then broadcasts load-finished with the requested type.
	 * Calls made while a fetch is in flight return at once and send no broadcast.
	 */
	private void loadServerNotReadMsg(final int type, int circleId) {
		if (mIsLoading) {
			return;
		}
		mIsLoading = true;
		long mLatestMsgId = -1;
		List<PushMessage> messageList = PushMessageDao.getInstance()
				.queryOrderbyId(LoginHelper.getLoginUserId(), type, circleId);
		if (messageList != null && messageList.size() > 0) {
			// The first row of queryOrderbyId is taken as the reference message id; -1 means
			// nothing is stored yet.
			PushMessage message = messageList.get(0);
			mLatestMsgId = message.getMessageId();
		}

		String typeList = String.valueOf(type);

		// Submitted homework also covers type 1042, and the smaller of the two reference ids is
		// sent. E.g. 120 for this type and 95 for 1042 sends 95. When this type has none, -1
		// stays, since no stored id is below it.
		if (type == PushType.TYPE_SUBMIT_HOMEWORK) {
			List<PushMessage> messagesList = PushMessageDao.getInstance()
					.queryOrderbyId(LoginHelper.getLoginUserId(), 1042, 0);
			if (messagesList != null && messagesList.size() > 0) {
				PushMessage message = messagesList.get(0);
				if (message.getMessageId() < mLatestMsgId) {
					mLatestMsgId = message.getMessageId();
				}
			}
			// typeList becomes e.g. "1041,1042" when the submit-homework type value is 1041.
			typeList = typeList + "," + 1042;
		}
		StringJsonArrayRequest.Listener<PushMessage> listener = new StringJsonArrayRequest.Listener<PushMessage>() {
			@Override
			public void onResponse(ArrayResult<PushMessage> result) {
				boolean res = Result.defaultParser(mContext, result, true);
				// Reset before saving so a new fetch can start even if saving throws.
				mIsLoading = false;
				if (res) {
					if (result.getData() != null && result.getData().size() != 0) {
						saveMessages(result.getData(), false);
					}
				}
				HandlerMessafeUtil.this.broadcastLoadFinish(mContext, type);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mIsLoading = false;
				HandlerMessafeUtil.this.broadcastLoadFinish(mContext, type);
			}
		};
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", LoginHelper.getAccessToken());
		// Requests page 1, and rows "-1" is passed as the row count.
		params.put("index", "1");
		params.put("rows", "-1");
		params.put("typeList", typeList);
		// The messageId parameter is omitted when no reference id was found.
		if (mLatestMsgId > -1) {
			params.put("messageId", String.valueOf(mLatestMsgId));
		}

		StringJsonArrayRequest<PushMessage> request = new StringJsonArrayRequest<PushMessage>(
				MyApplication.getInstance().getConfig().GET_MY_MESSAGES,
				errorListener, listener, PushMessage.class, params);
		MyApplication.getInstance().getFastVolley()
				.addDefaultRequest(null, request);
	}

	/**
	 * Builds the notification text and target Intent for the current push type, then posts it. No
	 * notification is shown when no branch produced both an Intent and non-empty text, or when a
	 * JSON read fails before they are set.
	 */
	private void myNotify() {
		String title = mContext.getString(R.string.app_name);
		String content = "";
		PendingIntent mPendingIntent;
		Notification mNotification;
		Intent mIntent = null;
		manager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The stored id defaults to 10000, so the first notification uses 10001; the id also
		// serves as the PendingIntent request code, so each notification keeps its own Intent
		// extras.
		notificationId = SPUtils.get("notification_id", 10000);
		notificationId++;
		SPUtils.put("notification_id", notificationId);
		try {
			if (type == PushType.TYPE_IN_CIRCLE) {
				content = mContext.getString(R.string.push_msg_1001_1)
						+ jsonObject.getString("fromUserName")
						+ mContext.getString(R.string.push_msg_1001_2);
				mIntent = new Intent(mContext, LearningCircleDetailActivity.class);
				// The circle id for this type comes from the push's fromUserId field.
				mIntent.putExtra("circleId", jsonObject.getInt("fromUserId"));
			} else if (type == PushType.TYPE_INVITE_CIRCLE) {
				content = mContext.getString(R.string.push_msg_1002_1)
						+ jsonObject.getString("fromUserName")
						+ mContext.getString(R.string.push_msg_1002_2);
				mIntent = new Intent(mContext, CircleInviteMsgActivity.class);
			} else if (type == PushType.TYPE_CIRCLE_OWNER) {
				String fromUserName = jsonObject.getString("fromUserName");
				String contentLive = jsonObject.getString("content");
				// Parsing the nested content replaces jsonObject, so "old" and the circleId taken
				// from fromUserId are read from the inner object.
				if (parseMsgToJson(contentLive)) {
					if (jsonObject != null && !jsonObject.isNull("old")) {
						// old == 0 picks one pair of string resources; any other value picks the
						// alternate pair.
						if (jsonObject.getInt("old") == 0) {
							content = mContext
									.getString(R.string.push_msg_1006_1)
									+ fromUserName
									+ mContext.getString(R.string.push_msg_1006_2);
						} else {
							content = mContext
									.getString(R.string.push_msg_old_1006_1)
									+ fromUserName
									+ mContext
											.getString(R.string.push_msg_old_1006_2);
						}
						mIntent = new Intent(mContext,
								LearningCircleDetailActivity.class);
						mIntent.putExtra("circleId",
								jsonObject.getInt("fromUserId"));
					}
				}

			} else if (type == PushType.TYPE_CIRCLE_MANAGER) {
				content = mContext.getString(R.string.push_msg_1007_1)
						+ jsonObject.getString("fromUserName")
						+ mContext.getString(R.string.push_msg_1007_2);
				mIntent = new Intent(mContext, LearningCircleDetailActivity.class);
				mIntent.putExtra("circleId", jsonObject.getInt("fromUserId"));
			} else if (type == PushType.TYPE_INVITE_ORGANIZATION) {
				String fromUserName = "";
				if (!jsonObject.isNull("fromUserName")
						&& !TextUtils.isEmpty(jsonObject
								.getString("fromUserName"))) {
					fromUserName = jsonObject.getString("fromUserName");
				}
				JSONObject contentItem = new JSONObject(jsonObject.getString("content"));
				// fromUserName falls back to the content's own fromUserName when the outer field
				// is missing or empty.
				if (TextUtils.isEmpty(fromUserName) && contentItem != null
						&& !contentItem.isNull("fromUserName")) {
					fromUserName = contentItem.getString("fromUserName");
				}
				content = mContext.getString(R.string.push_msg_1008_1)
						+ fromUserName
						+ mContext.getString(R.string.push_msg_1008_2);
				mIntent = new Intent(mContext, CircleInviteMsgActivity.class);
			} else if (type == PushType.TYPE_NEW_LIVING) {
				// toUserId is read before the nested parse replaces jsonObject; every later field
				// comes from the inner object.
				String toUserId = jsonObject.getString("toUserId");
				String videoJson1 = jsonObject.getString("content");
				if (parseMsgToJson(videoJson1)) {
					SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
					String strStartTime = sdf.format(new Date(jsonObject
							.getLong("startTime")));
					content = jsonObject.getString("circleName")
							+ mContext.getString(R.string.push_msg_1032_1_0)
							+ jsonObject.getString("lectureName")
							+ mContext.getString(R.string.push_msg_1032_2)
							+ jsonObject.getString("username")
							+ mContext.getString(R.string.push_msg_1032_3)
							+ strStartTime;
					mIntent = new Intent(mContext, SplashActivity.class);

					// Cover, state and circle extras are added only when the recipient is not the
					// lecture's own user (the "userId" of the content).
					if (!toUserId.equals(jsonObject.getString("userId"))) {
						mIntent.putExtra("lectureCoverUrl",
								jsonObject.getString("lectureUrl"));
						mIntent.putExtra("state", jsonObject.getInt("state"));
						if (!jsonObject.isNull("circleId")) {
							mIntent.putExtra("circleId",
									jsonObject.getInt("circleId"));
						}
					}
					mIntent.putExtra("type", 1032);
					mIntent.putExtra("userId", toUserId);
					mIntent.putExtra("teacherUserId",
							jsonObject.getString("userId"));
					mIntent.putExtra("startTime",
							String.valueOf(jsonObject.getLong("startTime")));
					mIntent.putExtra("lectureId",
							jsonObject.getString("lectureId"));
					mIntent.putExtra("liveId", jsonObject.getString("liveId"));
					mIntent.putExtra("lectureTitle",
							jsonObject.getString("lectureName"));
					mIntent.putExtra("lectureDesc",
							jsonObject.getString("lectureDes"));

				}
			} else if (type == PushType.TYPE_TRANSCODING_RESULT) {
				String videoJson = jsonObject.getString("content");
				if (parseMsgToJson(videoJson)) {
					content = mContext.getString(R.string.push_msg_1051_1)
							+ jsonObject.getString("sourceName");
					// success == 1 opens CreateLiveActivity; any other value adds the failure
					// text, plus the reason when present, and opens CloudCoursewareActivity.
					if (jsonObject.getInt("success") == 1) {
						content += mContext
								.getString(R.string.push_msg_1051_ok_2);
						mIntent = new Intent(mContext, CreateLiveActivity.class);
					} else {
						content += mContext
								.getString(R.string.push_msg_1051_error_2);
						if (!jsonObject.isNull("reason")
								&& !TextUtils.isEmpty(jsonObject
										.getString("reason"))) {
							content += mContext
									.getString(R.string.push_msg_1051_because)
									+ jsonObject.getString("reason");
						}
						mIntent = new Intent(mContext,
								CloudCoursewareActivity.class);
					}
				}
			} else if (type == PushType.TYPE_PLATFORM_MESSAGES) {
				String pushContent = jsonObject.getString("content");
				if (parseMsgToJson(pushContent)) {
					// pushType "2" shows pushContent; "1" returns with no notification; any other
					// value leaves content empty, so nothing is shown.
					String pushType = jsonObject.getString("pushType");
					if (pushType.equals("2")) {
						content = jsonObject.getString("pushContent");
						if (!TextUtils.isEmpty(content)) {
							mIntent = new Intent(mContext,
									PushMessageActivity.class);
						}
					} else if (pushType.equals("1")) {
						return;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (mIntent == null || TextUtils.isEmpty(content))
			return;
		// Three ways to build: a custom RemoteViews layout on MEIZU, BigTextStyle so long text can
		// expand on API 16 and later, and NotificationCompat on older releases. All three
		// auto-cancel on tap and use the default sound, vibration and lights.
		if (SystemUtil.isMEIZU()) {
			RemoteViews contentView = initRemoteView(title, content);
			mPendingIntent = PendingIntent.getActivity(mContext,
					notificationId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification = new NotificationCompat.Builder(mContext)
					.setSmallIcon(R.drawable.icon).setContent(contentView)
					.setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true)
					.setContentIntent(mPendingIntent).build();
			manager.notify(notificationId, mNotification);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Notification.BigTextStyle style = new Notification.BigTextStyle()
					.bigText(content);
			mPendingIntent = PendingIntent.getActivity(mContext,
					notificationId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification.Builder builder = new Notification.Builder(mContext);
			builder.setContentTitle(title).setContentText(content)
					.setStyle(style).setSmallIcon(R.drawable.icon)
					.setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true)
					.setContentIntent(mPendingIntent);
			Notification notification = builder.build();
			// Adds the auto-cancel flag directly to the built notification, on top of
			// setAutoCancel on the builder.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			manager.notify(notificationId, notification);
		} else {
			mPendingIntent = PendingIntent.getActivity(mContext,
					notificationId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					mContext);
			builder.setContentTitle(title).setContentText(content)
					.setAutoCancel(true).setSmallIcon(R.drawable.icon)
					.setDefaults(Notification.DEFAULT_ALL)
					.setContentIntent(mPendingIntent);
			manager.notify(notificationId, builder.build());
		}
	}

	/**
	 * Fills the custom notification layout with the app icon, title, content and the current time
	 * formatted as HH:mm.
	 */
	private RemoteViews initRemoteView(String title, String content) {
		RemoteViews mRemoteViews = new RemoteViews(mContext.getPackageName(),
				R.layout.layout_notification);
		mRemoteViews.setImageViewResource(R.id.iv_notification_icon,
				R.drawable.icon);
		mRemoteViews.setTextViewText(R.id.tv_notification_title, title);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
		Date date = new Date(System.currentTimeMillis());
		String time = simpleDateFormat.format(date);
		mRemoteViews.setTextViewText(R.id.tv_notification_time, time);
		mRemoteViews.setTextViewText(R.id.tv_notification_content, content);
		return mRemoteViews;
	}

	/**
	 * Posts a placeholder notification with id 0 carrying a message count; if the reflective call
	 * fails, the exception is printed and the notification is still posted, without the count.
	 */
	public static void setXiaomiBadge(Context context, int num) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setContentTitle("标题").setContentText("消息正文")
				.setSmallIcon(R.drawable.icon);
		Notification notification = builder.build();
		// The badge count is set through the hidden extraNotification field via reflection
		try {
			Field field = notification.getClass().getDeclaredField(
					"extraNotification");
			Object extraNotification = field.get(notification);
			Method method = extraNotification.getClass().getDeclaredMethod(
					"setMessageCount", int.class);
			method.invoke(extraNotification, num);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mNotificationManager.notify(0, notification);
	}

	/**
	 * Lets receivers register once for all seven actions this class broadcasts.
	 */
	public static IntentFilter getUiUpdateActionFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_MY_MESSAGE_UI_UPDATE);
		filter.addAction(ACTION_OTHER_UI_UPDATE);
		filter.addAction(ACTION_LOAD_FINISH);
		filter.addAction(ACTION_CHANGE_CIRCLE);
		filter.addAction(ACTION_MAKE_READ_FINISH);
		filter.addAction(ACTION_UPDATE_PEMISSION_FINISH);
		filter.addAction(ACTION_UPDATE_USER_SUCCESS);
		return filter;
	}

	/**
	 * Extras carry the push type, an operation code (1 when a message arrives, 2 when it is read
	 * or deleted in this class), a count, and the message id.
	 */
	public void broadcastMyMsgUiUpdate(Context context, int type,
			int operation, int number, long messageId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_MY_MESSAGE_UI_UPDATE);
		intent.putExtra("type", type);
		intent.putExtra("operation", operation);
		intent.putExtra("number", number);
		intent.putExtra("messageId", messageId);
		context.sendBroadcast(intent);
	}

	/**
	 * Same extras as broadcastMyMsgUiUpdate but on the "other" action, used for homework, exam,
	 * announcement, apply and publish types, and for local read and delete results.
	 */
	public void broadcastOtherUiUpdate(Context context, int type,
			int operation, int number, long messageId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_OTHER_UI_UPDATE);
		intent.putExtra("type", type);
		intent.putExtra("operation", operation);
		intent.putExtra("number", number);
		intent.putExtra("messageId", messageId);
		context.sendBroadcast(intent);
	}

	/**
	 * Ends a fetch started by loadServerNotReadMsg; for the new-exam type the exam counter is
	 * cleared first, so receivers see it already at zero.
	 */
	public void broadcastLoadFinish(Context context, int type) {
		if (type == PushType.TYPE_NEW_EXAM) {
			mNewExamNum = 0;
		}
		Intent intent = new Intent();
		intent.setAction(ACTION_LOAD_FINISH);
		intent.putExtra("type", type);
		context.sendBroadcast(intent);
	}

	/**
	 * Carries no extras; receivers learn only that the action happened.
	 */
	public void broadcastChangeCircle(Context context) {
		Intent intent = new Intent();
		intent.setAction(ACTION_CHANGE_CIRCLE);
		context.sendBroadcast(intent);
	}

	public void broadcastMakeReadFinish(Context context) {
		Intent intent = new Intent();
		intent.setAction(ACTION_MAKE_READ_FINISH);
		context.sendBroadcast(intent);
	}

	public void broadcastUpdatePemission(Context context) {
		Intent intent = new Intent();
		intent.setAction(ACTION_UPDATE_PEMISSION_FINISH);
		context.sendBroadcast(intent);
	}

	public void broadcastUpdateUser(Context context) {
		Intent intent = new Intent();
		intent.setAction(ACTION_UPDATE_USER_SUCCESS);
		context.sendBroadcast(intent);
	}
}
