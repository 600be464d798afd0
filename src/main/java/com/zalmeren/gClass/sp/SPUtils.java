/*
 * Reads and writes single values in one private SharedPreferences file named gClass, opened from
 * the MyApplication instance the first time any method runs and then cached in a static field. The
 * put and get overloads pair by value type (String, int and boolean), with the type of the default
 * choosing which typed read is made. Every put commits at once, and the public KEY_ constants are
 * the shared names callers pass in.
 */
package com.zalmeren.gClass.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalmeren.gClass.MyApplication;

public class SPUtils {
	/**
	 * Null until the first put or get; each method repeats the same check so any of them can be
	 * called first, and the cached object is reused afterwards.
	 */
	private static SharedPreferences sp;
	/**
	 * Keys are plain strings in a single file with no prefixing, so any two constants holding the
	 * same string read and write the same entry.
	 */
	public static final String KEY_TELEPHONY_SERVICE_DEVICEID = "telephony_service_deviceid";
	public static final String KEY_APP_UNNORMAL_EXIT = "app_unnormal_exit";
	public static final String KEY_EXIT_DOWNLOAD_STATE = "exit_download_state";
	public static final String KEY_USER_TELEPHONE = "user_telephone";
	public static final String KEY_RECORD_LAST_CIRCLE = "record_last_circle";
	public static final String KEY_LEAD_IS_SHOW = "lead_is_show";
	public static final String KEY_NOTIFICATION_ID = "notification_id";
	public static final String KEY_IS_ALLOW_USE_MOBILE_NETWORK = "is_allow_use_mobile_network";// 是否允许使用移动网络下载视频
	public static final String KEY_LECTURE_ID = "lecture_id";
	public static final String KEY_LIVE_ID = "live_id";

	//小视频
	public static final String KEY_CLOUD_COURSEWARE_PREVIEW_UPDATE_TIME = "cloud_courseware_preview_update_time";// 小视频更新时间

	//同城圈
	public static final String KEY_SEARCH_LIST_UPDATE_TIME = "search_list_update_time";// 搜索列表更新时间
	public static final String KEY_CIRCLE_LIST_UPDATE_TIME = "circle_list_update_time";// 我加入的圈子列表更新时间
	public static final String KEY_RECOMMEND_LIST_UPDATE_TIME = "recommend_list_update_time";// 推荐的圈子列表更新时间
	public static final String KEY_TOPIC_LECTURE_LIST_UPDATE_TIME = "topic_lecture_list_update_time";// 话题更新时间
	public static final String KEY_CIRCLE_LECTURE_LIST_UPDATE_TIME = "circle_lecture_list_update_time";// 圈子列表更新时间
	public static final String KEY_CIRCLE_INVITATION_LIST_UPDATE_TIME = "circle_invitation_list_update_time";// 圈子邀请列表更新时间
	public static final String KEY_MY_CIRCLE_LIST_UPDATE_TIME = "my_circle_list_update_time";// 我创建的圈子列表更新时间
	public static final String KEY_BOUGHT_CIRCLE_UPDATE_TIME = "bought_circle_time";// 已购圈子

	// 个人信息
	public static final String KEY_REVIEWING_MEMBER_UPDATE_TIME = "reviewing_member_update_time";// 待审核的成员缓存
	public static final String KEY_REVIEWED_MEMBER_UPDATE_TIME = "reviewed_member_update_time";// 以通过的成员缓存

	// 直播列表
	public static final String KEY_LIVE_UPDATE_TIME = "live_update_time";// 直播更新时间
	//课程
	public static final String KEY_REVIEWING_LECTURE_UPDATE_TIME = "reviewing_lecture_update_time";// 正在审核中的公开课
	public static final String KEY_REVIEWED_LECTURE_UPDATE_TIME = "reviewed_lecture_update_time";// 已经审核通过的公开课
	public static final String KEY_FAVORITE_LECTURE_UPDATE_TIME = "favorite_lecture_update_time";// 收藏的公开课
	public static final String KEY_BOUGHT_LECTURE_UPDATE_TIME = "bought_lecture_time";//已购课程时间
	public static final String KEY_MY_LECTURE_UPDATE_TIME = "my_lecture_update_time";// 我的课程
	public static final String KEY_ALL_LECTURE_UPDATE_TIME = "all_lecture_update_time";// 全部课程
	public static final String KEY_HOMEWORK_UPDATE_TIME = "work_update_time";// 作业

	//话题
	public static final String KEY_MY_ATTENTION_LECTURE_UPDATE_TIME = "my_attention_lecture_update_time";// 我关注的话题列表
	public static final String KEY_ALL_CLASSIFY_UPDATE_TIME = "all_topic_time";// 全部
	public static final String KEY_BOUGHT_TOPIC_UPDATE_TIME = "bought_topic_time";// 已购
	public static final String KEY_FREE_CLASSIFY_UPDATE_TIME = "free_topic_time";// 免费
	public static final String KEY_CHARGE_CLASSIFY_UPDATE_TIME = "charge_topic_time";// 收费
	public static final String KEY_EXCLUSIVE_CLASSIFY_UPDATE_TIME = "exclusive_topic_time";// 专属

	//我的裝飾
	public static final String KEY_CHAIRS_UPDATE_TIME = "chairs_update_time";//小板凳裝飾
	public static final String KEY_CHAIR_SORT_UPDATE_TIME = "chair_sort_update_time";//小板凳裝飾

	//我的消息
	public static final String KEY_MY_MESSAGES_UPDATE_TIME = "my_message_update_time";// 我的消息

	//优惠券
	public static final String KEY_MY_COUPON_UPDATE_TIME = "my_coupon_update_time";// 我的优惠券

	//订单
	public static final String KEY_ALL_MY_ORDERS_UPDATE_TIME = "my_orders_update_time";// 全部
	public static final String KEY_NO_PAY_MY_ORDERS_UPDATE_TIME = "no_pay_my_orders_update_time";// 未付款
	public static final String KEY_FINISH_MY_ORDERS_UPDATE_TIME = "finish_my_orders_update_time";// 已完成

	public static final String KEY_SHARE_COURSE_UPDATE_TIME = "share_course_update_time";// 分享课的最大id和最小id

	public static final String KEY_LECTURE_QUESTION_UPDATE = "KEY_LECTURE_QUESTION_UPDATE";//直播问题的最大id和最小id

	public static final String KEY_NE_PUSH_SDK_INUSE = "ne_push_sdk_inuse";
	public static final String KEY_NE_PULL_SDK_INUSE = "ne_pull_sdk_inuse";

	public static final String KEY_ISHINT_USER_INTEREST = "ishint_user_interest_";//标记  某些地方  弹出的对话框   不再提示
	public static final String KEY_MARK_HOMEWORK_UPDATE_TIME = "all_topic_time";//批改作业的最大和最小id
	public static final String KEY_UNMARK_HOMEWORK_UPDATE_TIME = "free_topic_time";//批改作业的最大和最小id
	public static final String KEY_LEARNING_UPDATE_TIME = "learning_update_time";//正在学习
	public static final String KEY_LEARNING_TIME = "learning_time";//正在学习的最后更新时间
	public static final String KEY_NOT_READ_MESSAGE_NUM = "not_read_msg_num";//消息
	public static final String KEY_ACTIVITY_TYPE = "activity_type";//跳到那个activity更新类型标记
	public static final String KEY_WX_COULD_LOGIN = "wx_could_login";//微信是否要授权登陆


	/**
	 * Stores a String; with SharedPreferences, a null value removes the key rather than storing
	 * null.
	 */
	public static void put(String key, String value) {
		if (sp == null) {
			sp = MyApplication.getInstance().getSharedPreferences("gClass",
					Context.MODE_PRIVATE);
		}
		// commit() writes to disk synchronously on the calling thread before returning, unlike
		// apply(), so the value survives an immediate process exit.
		sp.edit().putString(key, value).commit();
	}

	/**
	 * Returns defValue only when the key is absent; a key stored under another type, such as an
	 * int, makes getString throw ClassCastException.
	 */
	public static String get(String key, String defValue) {
		if (sp == null) {
			sp = MyApplication.getInstance().getSharedPreferences("gClass",
					Context.MODE_PRIVATE);
		}
		return sp.getString(key, defValue);
	}

	/**
	 * Stores an int; a later read must use the int overload, e.g. put("n", 5) then get("n", 0)
	 * returns 5 while get("n", "") would throw.
	 */
	public static void put(String key, int value) {
		if (sp == null) {
			sp = MyApplication.getInstance().getSharedPreferences("gClass",
					Context.MODE_PRIVATE);
		}
		sp.edit().putInt(key, value).commit();
	}

	/**
	 * The int default both picks this overload and is returned when the key has never been put.
	 */
	public static int get(String key, int value) {
		if (sp == null) {
			sp = MyApplication.getInstance().getSharedPreferences("gClass",
					Context.MODE_PRIVATE);
		}
		return sp.getInt(key, value);
	}

	/**
	 * Stores a boolean with the same immediate commit as the other puts.
	 */
	public static void put(String key, boolean value) {
		if (sp == null) {
			sp = MyApplication.getInstance().getSharedPreferences("gClass",
					Context.MODE_PRIVATE);
		}
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * Returns value when the key is missing; reading a key saved through the String or int put
	 * throws ClassCastException instead of converting.
	 */
	public static boolean get(String key, boolean value) {
		if (sp == null) {
			sp = MyApplication.getInstance().getSharedPreferences("gClass",
					Context.MODE_PRIVATE);
		}
		return sp.getBoolean(key, value);
	}
}
