/*
 * Builds an AppConfig from server-supplied settings in a ConfigBean. Each setting falls back to a
 * value saved in private SharedPreferences, then to a built-in default, and any non-empty bean
 * value is saved for later launches. initConfig resolves each base address, commits the
 * preferences, copies the bases onto a fresh instance, and only then calls initApiUrls and
 * initOthersUrls. Those two helpers turn the bases into full endpoint strings by plain
 * concatenation. They read the bases from the instance, so they must run after the bases are
 * assigned. Every endpoint is a public mutable instance field, so each returned object carries its
 * own complete set.
 */
package com.zalmeren.gClass;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.zalmeren.gClass.bean.ConfigBean;

/**
 * Holds fixed app constants as statics, plus one per-instance set of resolved base addresses and
 * endpoint strings. A plain constructor leaves every String instance field null; only initConfig
 * fills them.
 */
public class AppConfig {

    /**
     * A compile-time constant, so its value is inlined into any code that reads it, and changing
     * it requires recompiling that code.
     */
    public static final boolean DEBUG=true;
    /**
     * Log tag constant; initConfig itself logs under the literal tag "dev" rather than this one.
     */
    public static final String TAG = "roamer";
    /**
     * Static and final, so it is the same for every instance and is not taken from the server
     * configuration.
     */
    public static final int PAGE_SIZE = 50;

    /**
     * Last fallback for examSystemUrl and shareUrl when neither the bean nor preferences supply
     * one. It ends with a slash because paths such as "ExamSystem/startTest" are appended with no
     * separator.
     */
    public static final String DEFAULT_URL = "http://www.service.example/";
    public static final String CONFIG_URL = "http://www.service.example:8092/config";

    /**
     * Base for the two servlet upload endpoints built in initOthersUrls. It is resolved from the
     * bean, then preferences, then a built-in default.
     */
    public String uploadUrl;
    /**
     * Base for every endpoint built in initApiUrls. It must end with a slash because each path is
     * joined by plain concatenation, e.g. a base B plus "user/login" gives B followed directly by
     * "user/login".
     */
    public String apiUrl;
    /**
     * Resolved like the other bases, with "1.2" as the last fallback; no endpoint string in this
     * class is built from it.
     */
    public String apiVersion;

	//xmpp
    public String XMPPHost;
    /**
     * Resolved from the bean, then preferences, then a built-in default, and persisted under the
     * key "XMPPDomain" when the bean supplies it.
     */
    public String XMPPDomain;
    /**
     * initConfig never assigns this field, so every instance keeps 5222, the standard XMPP client
     * port, unless a caller overwrites it.
     */
    public int XMPP_PORT = 5222;

    //服务
    public String UPLOAD_URL;
    /**
     * Built in initOthersUrls from uploadUrl; like UPLOAD_URL above it, it stays null on any
     * instance that did not come from initConfig.
     */
    public String AVATAR_UPLOAD_URL;
    /**
     * A prefix only, with no trailing slash: initOthersUrls appends "avatar/o" to
     * downloadAvatarUrl, so the rest of the avatar path must be appended after it.
     */
    public String AVATAR_ORIGINAL_PREFIX;
    /**
     * Same shape as the original-avatar prefix but ending in "avatar/t"; both change together if
     * downloadAvatarUrl changes.
     */
    public String AVATAR_THUMB_PREFIX;
    /**
     * The three ExamSystem pages share the examSystemUrl base, so changing that one setting moves
     * all three together with the four discussion pages.
     */
    public String EXAM_URL;
    public String TEST_URL;
    public String HOMEWORK_URL;
    /**
     * Base for both avatar prefixes; resolved and persisted like the other bases.
     */
    public String downloadAvatarUrl;
    /**
     * Resolved and persisted like the other bases, but exposed only as the bare base, with no
     * endpoint derived from it in this class.
     */
    public String downloadUrl;


   /*------------- 用户  ---------*/
    //注册
    public String USER_REGISTER;
    //检查手机号是否已被注册
    public String VERIFY_TELEPHONE;
    //登陆
    public String USER_LOGIN;
    //微信登陆
    public String WX_USER_LOGIN;
    //发送验证码
    public String SEND_AUTH_CODE;
    //校验手机验证码
    public String CHECK_MESSAGE;
    //自动登陆
    public String USER_LOGIN_AUTO;
    //重置密码
    public String USER_PASSWORD_RESET;
    //第三方登陆
    public String USER_THIRD_LOGIN;
    //注销
    public String USER_LOG_OUT;
    //离开
    public String USER_QUIT;
    //用户信息修改
    public String USER_UPDATE;
    //获取用户信息
    public String USER_GET_URL;
    //获取用户头像列表
    public String USER_PHOTO_LIST;
    //查询用户信息
    public String USER_QUERY;
    //获取附近的人
    public String USER_NEAR;
    //获取用户指定消息
    public String USER_CIRCLE_MESSAGE;
    //活动自动接受邀请
    public String AUTO_ACCEPT_INVITE;
    //拒绝接受圈子的邀请
    public String REFUSE_JOIN_CIRCLE;
    //获取圈子列表
    public String ALL_LEARNINGCIRCLE_LIST;
    //提交圈子建立申请
    public String SUPMIT_APPLY;
    //获取我的圈子列表
    public String MY_CIRCLE_LIST;
    //查找附近的用户
    public String NEARBY_USER;
    //我的优惠券
    public String SELECT_MY_COUPON;
    //购买优惠券
    public String BUY_GOODS_COUPON;
    //激活码激活
    public String ACTIVATE_CODE;
    //通过微信绑定帐号
    public String BIND_WX;
    //用户实名认证 - 绑定手机号码
    public String BIND_TELEPHONE_NUM;
    //帐号绑定状态
    public String ACCOUNT_BINDING_STATE;
    //合并帐号
    public String MERGE_ACCOUNT;
    //获取加入圈子请求列表
    public String JOIN_CIRCLE_REQUEST_LIST;
    //查询单个加入圈子信息
    public String CHECK_ONE_JOIN_REQUEST;
    //我管理的课程列表
    public String MY_MANAGE_LECTURE_LIST;
    //查询课程状态
    public String CHECK_LECTURE;
    //检查是否是我的课程
    public String CHECK_MYLECTURE;
    //热搜
    public String SEARCH_HOT;
    //用户搜索
    public String SEARCH_HISTORY;
    //综合搜索
    public String SEACRCH_ALL;
    //获取分享课件
    public String GET_SOURCE_SHARE;
    //来源
    public String GET_SOURCE_TYPE;
    //来源内容列表
    public String GET_SOURCE_CONTENT;
    //访问量更新
    public String UPDATE_SOURCE_VISIT_NUM;
    //范围
    public String GET_MY_ITEM;
    //批量分享获取圈子
    public String GET_MY_CIRCLE;
    //标签
    public String GET_SOURCE_TAG;
    //分享课件
    public String SHARE_SOURCE;
    //分享课件标签
    public String SHARE_SOURCE_TAG;
    //课件搜索
    public String GET_SEARCH_SOURCE_SHAR;
    //审核点评
    public String SHARE_SOURCE_REVIEW;
    //取消分享
    public String CANCEL_SHARE;
    //删除分享
    public String DELETE_SHARE;
    //分享课件添加评论
    public String SOURCE_INSERT_COMMENT;
    //删除分享课件评论
    public String SOURCE_DELETE_COMMENT;
    //删除分享课件一个回复
    public String SOURCE_DELETE_ONE_REPLAY;
    //点评
    public String DISCUSS;
    //我的点评列表
    public String MYDISCUSS;
    //分享课件点评
    public String SOURCE_DISCUSS;
    //我的分享课件点评列表
    public String SOURCE_MYDISCUSS;
    //获取课件列表
    public String SOURCE_BY_FOLDER;
    //创建文件或文件夹
    public String CREATE_SOURCE_BY_FOLDER;
    //移动课件或文件夹
    public String MOVE_SOURCE_OR_FOLDER;
    //删除课件
    public String DELETE_SOURCE;
    //重命名
    public String RENAME_SOURCE;
    //体现共享课件
    public String EMBODY_SHARED_SOURCE;
    //添加课件
    public String ADD_SOURCE;

    /*------ 聊天室 -------*/

    //添加讨论室
    public String ROOM_ADD;
    //删除聊天室
    public String ROOM_DELETE;
    //聊天室更新
    public String ROOM_UPDATE;
    //查询聊天室详情
    public String ROOM_GET;
    //聊天室列表
    public String ROOM_LIST;
    //讨论成员更新
    public String ROOM_MEMBER_UPDATE;
    //讨论成员删除
    public String ROOM_MEMBER_DELETE;
    //查询讨论成员信息
    public String ROOM_MEMBER_GET;
    //讨论成员列表
    public String ROOM_MEMBER_LIST;
    //历史聊天室列表
    public String ROOM_LIST_HIS;
    //加入讨论室
    public String ROOM_JOIN;
    /*------圈子动态-----*/
    //根据id获取圈子动态
    public String DOWNLOAD_CIRCLE_MESSAGE;
    /*------------ 课程  ------------*/
    //我的收藏课程
    public String LECTURE_FAVORITE;
    //删除收藏的课程
    public String LECTURE_CANCEL_FAVORITE;
    //我的课程
    public String LECTURE_MY;
    //编辑课程
    public String LECTURE_UPDATE;
    //删除课程
    public String LECTURE_DELETE;
    //根据分类获取课程
    public String LECTURE_LIST;
    //获取所有的分类信息
    public String LECTURE_SORT;
    //课程历史记录
    public String HISTORY_LECTURE;
    //首页课程
    public String LECTURE_LIST_EX;
    //课程基本信息
    public String LECTURE_SIMPLE;
    //课程资料信息
    public String LECTURE_SOURCE;
    //课程试题信息
    public String LECTURE_TEST;
    //添加试题
    public String PULISH_TEST;
    //获取考试统计
    public String TEST_STATISTICS_INFO;
    //直播暂停
    public String LIVING_BREAKING;
    //直播继续
    public String LIVING_BREAK_END;
    //获取作业列表
    public String HOMEWORK_LIST;
    //获取单个作业
    public String ONE_HOMEWORK;
    //提交作业
    public String SUBMIT_ANSWER;
    //获取课程作业列表(老师)
    public String TEACHER_GET_HOMEWORK_LIST;
    //获取单个作业提交列表(老师)
    public String ONE_HOMEWORK_SUBMIT_LIST;
    //获取单个作业详情(老师)
    public String ONE_HOMEWORK_DETAIL;
    //批改作业(老师)
    public String CORRECT_ONE_HOMEWORK;
    //获取课程信息
    public String LIVE_INFO_URL;
    //获取课程信息新接口
    public String LIVE_INFO_EX_URL;
    //问题列表
    public String QUESTION_URL;
    //课程中提问
    public String LECTURE_QUESTION_ASK;
    //获取当前问题
    public String CURRENT_QUESTION_URL;
    //老师回答课程提问
    public String TEACHER_CURRENT_QUESTION;
    //老师忽略课程提问
    public String TEACHER_IGNORE_QUESTION;
    //更新当前课件(老师)
    public String TEACHER_CURRENT_SOURCE;
    //老师锁定课程提问
    public String TEACHER_QUESTION_LOCK;
    //课程广告
    public String LECTURE_AD;
    //课程详情页面
    public String LECTURE_DETAIL_WEBURL;
    //预约直播课程
    public String SIGN_UP_LIVE;
    //课程分享
    public String LECTURE_SHARE_JUMP_INFO;
    //APP首页广告
    public String APP_ADV_LIST;
    //关闭直播
    public String CLOSE_LIVE;
    //提交本地录音
    public String SUBMIT_LOCAL_RECORD;
    //获取录音资料
    public String RECORD_INFO;
    //开始直播
    public String START_LIVE;
    //离开自学
    public String QUIT_SELFSTUDY;
    //离开直播
    public String QUIT_LIVE;
    //课程中用户状态(静音,绘图,发言,聊天)
    public String UPDATE_USER_EVENT_STATE;
    //课程中签到记件
    public String ADD_ROLL_EVENT;
    //重置学习时间
    public String RESET_TIME;
    //用户检查版本
    public String CHECK_VERSION;
    //获取最新版本新
    public String GET_VERSION;
    //获取专业人士
    public String SPECIALIST_LIST;
    //获取专业人士详细信息
    public String ONE_SPECIALIST;
    //点赞该课程
    public String LIKE_LIVE;
    //获取圈子列表
    public String LEARNING_CIRCLE_LIST;
    //获取一个圈子信息
    public String LEARNING_CIRCLE_DETAIL;
    //申请加入某圈子
    public String APPLY_JOIN_CIRCLE;
    //接受加入某圈子申请
    public String ACCEPT_JOIN_CIRCLE;
    //离开某圈子
    public String LEAVE_CIRCLE;
    //获取某一圈子的课程
    public String CIRCLE_LECTURE_LIST;
    //根据我的课程id获取关联的圈子id
    public String GET_CIRCLEID;
    //活动邀请圈子
    public String INVITATION_FROM_CIRCLE;
    //获取我的考试
    public String GET_EXAM_LIST;
    //圈子同意接受邀请
    public String ACCEPT_JOIN_ORGANIZATION;
    //圈子拒绝接受邀请
    public String REFUSE_JOIN_ORGANIZATION;
    //笔记列表（班级，公开）
    public String GET_NOTE_LIST;
    //笔记详情
    public String GET_NOTE_DETAIL;
    //收藏课程排序
    public String SORT_COLLECT_LECTURE;
    //主题列表
    public String THEME_LIST;
    //主题详情
    public String ONE_THEME;
    //主题列表详情
    public String THEME_LECTURE;
    //建立课程
    public String CREATE_LECTURE;
    //获取组织架构
    public String GET_ORGANIZATION;
    //获取岗位或办公室
    public String GET_JOBOROFFICE;
    //获取课程标签
    public String LECTURE_TAG;
    //发布直播课程
    public String PUBLISH_LIVING;
    //发布课程续讲
    public String PUBLISH_RECORD;
    //删除已提交给管理员的申请课程
    public String DELETE_PUBLISH;
    //删除已提交给管理员的申请课程
    public String CANCEL_PUBLISH;
    //根据申请id删除已提交给管理员的申请课程
    public String DELETE_ONE_REQUEST;
    //我的课程(新接口)
    public String MY_LECTUREEX;
    //课程撤回
    public String RETURN_LECTURE;
    //获取课程在圈子中的状态
    public String LECTURE_STATE_IN_CIRCLE;
    //删除普通课程
    public String DELETE_LECTURE;
    //修改直播课程
    public String UPDATE_LIVE;
    //删除课件图片
    public String DELETE_PICTURE_OF_PPT;
    //课件页码更新
    public String UPDATE_SOURCE_PAGE;
    //获取课程分享的地址
    public String LECTURE_SHARE_URL_PREFIX;
    //圈子分享地址
    public String SHARE_CIRCLE;
    //主题分享地址
    public String SHARE_THEME;
    //优惠券分享地址
    public String SHARE_SEND;
    //增加用户操作日志
    public String ADD_LOG;
    //获取日志
    public String GET_LOG;
    //获取录像信息
    public String LECTURE_RECORD_INFO;
    //编辑录像
    public String EDIT_RECORD;
    //录像编辑后或增加课件再录制后提交修改排序
    public String UPDATE_RECORD_ORDER;
    /*推送*/
    //绑定推送客户端ID
    public String BIND_CID;
    /************************消息相关*************************/
    //消息拉取
    public String GET_UNSEND_MESSAGE;
    //确认消息是否已读
    public String MESSAGE_IS_READ;
    //消息删除
    public String DELETE_PUSH_MESSAGE;
    //拉取系统消息列表
    public String GET_MY_MESSAGES;
    //获取用户各类消息数量
    public String GET_MESSAGE_COUNT;
    //根据圈子ID获取圈子中正在进行的课程
    public String GET_LIVE_STATE;
    /****************************关注，黑名单
     * *****************************************/
    //关注列表
    public String FRIENDS_ATTENTION_LIST;
    //添加备注
    public String FRIENDS_REMARK;
    //添加到黑名单
    public String FRIENDS_BLACKLIST_ADD;
    //取消关注
    public String FRIENDS_ATTENTION_DELETE;
    //删除好友
    public String FRIENDS_DELETE;
    //添加关注
    public String FRIENDS_ATTENTION_ADD;
    //删除黑名单
    public String FRIENDS_BLACKLIST_DELETE;
    /******************************点赞收藏********************************/
    //添加点赞收藏
    public String ADD_FAVORITE;
    //删除点赞收藏
    public String DELETE_FAVORITE;
    //获取点赞收藏
    public String GET_FAVORITES;
    /***************************评论********************************/
    //添加评论
    public String ADD_COMMENT;
    //删除评论
    public String DELETE_COMMENT;
    //删除评论回复
    public String DELETE_ONE_REPLAY;
    //获取评论
    public String GET_COMMENTS;
    //获取评论的信息
    public String GET_LIVE_COMMENT_INFO;
    /****************************圈子动态******************************/
    //圈子动态列表
    public String MSG_LIST;
    //用户发起、加入圈子的课程动态列表
    public String MSG_USER_LIST;
    //课程发布动态
    public String MSG_ADD_URL;
    //动态详情
    public String MSG_GETS;
    //请求动态列表
    public String MSG_GET;
    //删除动态详情
    public String CIRCLE_MSG_DELETE;
    //点赞动态
    public String MSG_PRAISE_ADD;
    //取消点赞
    public String MSG_PRAISE_DELETE;
    //最新动态
    public String CIRCLE_MSG_LATEST;
    //动态热门
    public String CIRCLE_MSG_HOT;
    //动态评论
    public String MSG_COMMENT_ADD;
    //删除评论
    public String MSG_COMMENT_DELETE;
    //评论列表
    public String MSG_COMMENT_LIST;
    /*****************************支付相关************************************/
    //下订单
    public String CREATE_ORDER;
    //微信下订单
    public String WX_CREATE_ORDER;
    //阿里下订单
    public String ALI_CREATE_ORDER;
    //微信查询订单
    public String CHECK_WX_RESULT;
    //阿里查询订单
    public String CHECK_Ali_RESULT;
    //查询订单是否成功
    public String CHECK_ORDER;
    //获取圈子期限
    public String CIRCLE_DURATION;
    //我的购买
    public String MY_ORDERS;
    //用户是否在圈子中被交易过
    public String CHECK_IS_TRADE;
    //圈子主题
    public String CIRCLE_OF_THEME;
    //主题课程
    public String LECTURE_OF_THEME;
    //前往学习
    public String GO_TO_LEARN;
    //支付类型
    public String GET_PAY_TYPE;
    //我已经购买的
    public String GET_HAVE_BOUGHT;
    //学习页面查询圈子，主题
    public String GET_CIRCLE_AND_THEME;
    //优惠券
    public String SELECT_COUPON_INFO;
    /**********************发现********************************/
    //获取发现主题列表
    public String GET_FIND_THEME;
    //推荐圈子
    public String GET_FAMOUS_CIRCLE;
    //精品微课
    public String GET_GOOD_LECTURE;
    //收藏列表
    public String GET_ALL_FAVORITE;
    //收藏一个课程
    public String ADD_USERS_FAVORITE;
    //获取微课一级分类
    public String GET_LECTURE_CLASSIFY;

    /**
     * Resolves each base value by precedence. A non-empty bean value wins and is written to
     * preferences; otherwise the value saved by an earlier call is used; otherwise a built-in
     * default applies. For apiUrl and examSystemUrl the bean's "new" getter is tried before the
     * plain one. The bases are then copied to a new AppConfig and expanded into endpoints.
     * Example: a bean with an empty newApiUrl and apiUrl B stores B under "apiUrl" and yields
     * USER_LOGIN = B + "user/login"; a later call with an empty bean reads B back from
     * preferences.
     */
    public static AppConfig initConfig(Context context, ConfigBean configBean) {
        // A null bean is replaced by a new one, so the getter calls below do not throw on null.
        if (configBean == null) {
            configBean = new ConfigBean();
        }
        // All persisted values live in the private "app_config" file; the same keys are read here
        // as fallbacks and written back through the editor.
        SharedPreferences preferences =context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        // Writes are staged on this one editor and applied together by commit near the end, so an
        // exception before that point leaves the stored file unchanged.
        SharedPreferences.Editor editor = preferences.edit();
        String apiUrl = configBean.getNewApiUrl();
        // Logged before the empty check; string concatenation prints "null" here when the getter
        // returns null.
        Log.d("dev","apiUrl"+apiUrl);
        // TextUtils.isEmpty is true for both null and "", so either form falls through to the next
        // source.
        if (TextUtils.isEmpty(apiUrl)) {
            apiUrl = configBean.getApiUrl();
            if (TextUtils.isEmpty(apiUrl)) {
				// Only this branch reads preferences, and it writes nothing, so a value saved by
				// an earlier call stays as it was.
				apiUrl = preferences.getString("apiUrl", "http://192.168.1.240/api/v1/");
            } else {
                // The plain getter's value is saved under the same "apiUrl" key, so the next
                // launch reuses it even if the bean is then empty.
                editor.putString("apiUrl", apiUrl);
            }
        } else {
            // The newer getter takes precedence: when it is non-empty, the plain apiUrl getter is
            // never consulted.
            editor.putString("apiUrl", apiUrl);
        }
        // Same bean, preferences, default order as apiUrl, but with a single bean getter and no
        // second chance.
        String uploadUrl = configBean.getUploadUrl();
        if (TextUtils.isEmpty(uploadUrl)) {
			uploadUrl = preferences.getString("uploadUrl", "http://192.168.1.240/");
        } else {
            editor.putString("uploadUrl", uploadUrl);
        }
        String downloadAvatarUrl = configBean.getDownloadAvatarUrl();
        if (TextUtils.isEmpty(downloadAvatarUrl)) {
			downloadAvatarUrl = preferences.getString("downloadAvatarUrl", "http://192.168.1.240/");
        } else {
            editor.putString("downloadAvatarUrl", downloadAvatarUrl);
        }
        String downloadUrl = configBean.getDownloadUrl();
        if (TextUtils.isEmpty(downloadUrl)) {
			downloadUrl = preferences.getString("downloadUrl", "http://192.168.1.240/");
        } else {
            editor.putString("downloadUrl", downloadUrl);
        }

        // Host and domain are resolved independently, so a bean may update one while the other
        // keeps its stored value.
        String XMPPHost = configBean.getXMPPHost();
        if (TextUtils.isEmpty(XMPPHost)) {
            XMPPHost = preferences.getString("XMPPHost", "203.0.113.15");
        } else {
            editor.putString("XMPPHost", XMPPHost);
        }

        String XMPPDomain = configBean.getXMPPDomain();
        if (TextUtils.isEmpty(XMPPDomain)) {
			XMPPDomain = preferences.getString("XMPPDomain", "www.messaging.example");
        } else {
            editor.putString("XMPPDomain", XMPPDomain);
        }
		// apiVersion follows the same single-getter rule, with "1.2" as its default when nothing
		// has been stored.
		String apiVersion = configBean.getApiVersion();
		if (TextUtils.isEmpty(apiVersion)) {
			apiVersion = preferences.getString("apiVersion", "1.2");
		} else {
			editor.putString("apiVersion", apiVersion);
		}
		// Mirrors the apiUrl rule: getNewExamSystemUrl, then getExamSystemUrl, then the stored
		// "examSystemUrl", then DEFAULT_URL.
		String examSystemUrl = configBean.getNewExamSystemUrl();
		Log.d("dev","examSystemUrl"+examSystemUrl);
		if (TextUtils.isEmpty(examSystemUrl)) {
			examSystemUrl = configBean.getExamSystemUrl();
			if (TextUtils.isEmpty(examSystemUrl)) {
				// Unlike the bases above, whose defaults are inline literals, this fallback uses
				// the shared DEFAULT_URL constant.
				examSystemUrl = preferences.getString("examSystemUrl", DEFAULT_URL);
			} else {
				editor.putString("examSystemUrl", examSystemUrl);
			}
		} else {
			editor.putString("examSystemUrl", examSystemUrl);
		}
        // shareUrl has only one bean getter; its default is DEFAULT_URL, the same as
        // examSystemUrl.
        String shareUrl = configBean.getShareUrl();
        if (TextUtils.isEmpty(shareUrl)) {
            shareUrl = preferences.getString("shareUrl", DEFAULT_URL);
        } else {
            editor.putString("shareUrl", shareUrl);
        }
        // commit writes synchronously on the calling thread. The returned instance does not depend
        // on whether the write succeeds, because it is built from the local variables.
        editor.commit();
        // Each call creates a fresh instance; AppConfig objects returned earlier keep their own
        // values.
        AppConfig config = new AppConfig();
        config.apiUrl = apiUrl;
        config.apiVersion = apiVersion;
        config.uploadUrl = uploadUrl;
        config.downloadAvatarUrl = downloadAvatarUrl;
        config.downloadUrl = downloadUrl;
        config.XMPPHost = XMPPHost;
        config.XMPPDomain = XMPPDomain;
        // help_url and MeetingHost bypass the fallback chain: they are copied straight from the
        // bean's getters with no empty check and are never stored in preferences.
        config.help_url = configBean.getHelpURL();
        config.MeetingHost = configBean.getMeetingHost();
        // These two bases must be set before initOthersUrls runs, because it reads examSystemUrl
        // and shareUrl from the instance.
        config.examSystemUrl = examSystemUrl;
        config.shareUrl = shareUrl;
        // Both helpers read base fields from config, so they must follow the assignments above;
        // neither helper reads anything the other writes.
        initApiUrls(config);
        initOthersUrls(config);

        // The caller receives a fully populated instance; no field here is filled lazily
        // afterwards.
        return config;
    }

    /**
     * Appends a fixed path to config.apiUrl for each endpoint field. Every field is overwritten on
     * each call, so running it again after changing config.apiUrl re-points all of them at once.
     */
    private static void initApiUrls(AppConfig config) {
        // Read once into a local, so every endpoint below is built on the same base.
        String apiUrl = config.apiUrl;
        //用户信息
        config.USER_REGISTER = apiUrl + "user/register";
        config.VERIFY_TELEPHONE = apiUrl + "verify/telephone";
        config.USER_LOGIN = apiUrl + "user/login";
        config.WX_USER_LOGIN = apiUrl + "user/loginwx";
        config.SEND_AUTH_CODE = apiUrl + "user/message";
        config.CHECK_MESSAGE = apiUrl + "user/checkMessage";
        config.USER_LOGIN_AUTO = apiUrl + "user/login/auto";
        config.USER_PASSWORD_RESET = apiUrl + "user/password/reset";
        config.USER_THIRD_LOGIN = apiUrl + "user/loginWithThirdParty";
        config.USER_LOG_OUT = apiUrl + "user/logout";
        config.USER_QUIT = apiUrl + "user/quit";
        config.USER_UPDATE = apiUrl + "user/update";
        config.USER_GET_URL = apiUrl + "user/get";
        config.USER_PHOTO_LIST = apiUrl + "user/photo/list";
        config.USER_QUERY = apiUrl + "user/query";
        config.USER_NEAR = apiUrl + "nearby/user";
        // USER_NEAR and NEARBY_USER resolve to the same "nearby/user" path, so they stay identical
        // if apiUrl changes.
        config.NEARBY_USER = apiUrl + "nearby/user";
        // This and DOWNLOAD_CIRCLE_MESSAGE sit under the "b/circle/msg" prefix shared by the MSG_*
        // and CIRCLE_MSG_* fields below.
        config.USER_CIRCLE_MESSAGE = apiUrl + "b/circle/msg/user/ids";
        /*******************自动接受邀请加入圈子**********************************/
        config.AUTO_ACCEPT_INVITE = apiUrl + "circle/autoAcceptJoinCircle";
        /**********************拒绝接受邀请加入圈子***********************************/
        config.REFUSE_JOIN_CIRCLE = apiUrl + "circle/refuseJoinCircle";
        //获取圈子列表
        config.ALL_LEARNINGCIRCLE_LIST=apiUrl+"circle/getCircleListEx";
        //提交圈子建立申请
        config.SUPMIT_APPLY = apiUrl+"circle/addCreateCircleRequest";
        //获取我的圈子l列表
        config.MY_CIRCLE_LIST = apiUrl+"circle/getMyCircle";
        //消息拉取
        config.DOWNLOAD_CIRCLE_MESSAGE = apiUrl + "b/circle/msg/ids";

        //好友
        config.FRIENDS_ATTENTION_LIST = apiUrl + "friends/attention/list";
        config.FRIENDS_REMARK = apiUrl + "friends/remark";
        config.FRIENDS_BLACKLIST_ADD = apiUrl + "friends/blacklist/add";
        config.FRIENDS_ATTENTION_DELETE = apiUrl + "friends/attention/delete";
        config.FRIENDS_DELETE = apiUrl + "friends/delete";
        config.FRIENDS_ATTENTION_ADD = apiUrl + "friends/attention/add";
        config.FRIENDS_BLACKLIST_DELETE = apiUrl + "friends/blacklist/delete";
	    //群聊
	    config.ROOM_ADD = apiUrl + "room/add";
	    config.ROOM_DELETE = apiUrl + "room/delete";
	    config.ROOM_UPDATE = apiUrl + "room/update";
	    config.ROOM_GET = apiUrl + "room/get";
	    config.ROOM_LIST = apiUrl + "room/list";
	    config.ROOM_MEMBER_UPDATE = apiUrl + "room/member/update";
	    config.ROOM_MEMBER_DELETE = apiUrl + "room/member/delete";
	    config.ROOM_MEMBER_GET = apiUrl + "room/member/get";
	    config.ROOM_MEMBER_LIST = apiUrl + "room/member/list";
	    config.ROOM_LIST_HIS = apiUrl + "/room/list/his";
	    config.ROOM_JOIN = apiUrl + "/room/join";

	    //圈子消息
        config.MSG_ADD_URL =  apiUrl + "b/circle/msg/add";
        // The circle message endpoints differ only after the shared "b/circle/msg/" prefix, so a
        // server-side move of that group means editing each line here.
        config.MSG_LIST = apiUrl + "b/circle/msg/list";
        config.MSG_USER_LIST = apiUrl + "b/circle/msg/user";
        config.MSG_GETS = apiUrl + "b/circle/msg/gets";
        config.MSG_GET = apiUrl + "b/circle/msg/get";
        config.CIRCLE_MSG_DELETE = apiUrl + "b/circle/msg/delete";
        config.MSG_PRAISE_ADD = apiUrl + "b/circle/msg/praise/add";
        config.MSG_PRAISE_DELETE = apiUrl + "b/circle/msg/praise/delete";
        config.CIRCLE_MSG_LATEST = apiUrl + "b/circle/msg/latest";
        config.CIRCLE_MSG_HOT = apiUrl + "b/circle/msg/hot";
        config.MSG_COMMENT_ADD = apiUrl + "b/circle/msg/comment/add";
        config.MSG_COMMENT_DELETE = apiUrl + "b/circle/msg/comment/delete";
        config.MSG_COMMENT_LIST = apiUrl + "b/circle/msg/comment/list";

        //课程相关接口
	    config.LECTURE_FAVORITE = apiUrl + "lecture/sortCollectLecture";
	    // LECTURE_FAVORITE just above uses the sortCollectLecture path, the same one assigned
	    // later to SORT_COLLECT_LECTURE.
	    config.LECTURE_CANCEL_FAVORITE = apiUrl + "lecture/cancelCollectLecture";
		config.LECTURE_MY = apiUrl + "lecture/myLecture";
	    config.LECTURE_UPDATE = apiUrl + "lecture/updateLecture";
	    // LECTURE_DELETE and DELETE_LECTURE further down both resolve to "lecture/deleteLecture".
	    config.LECTURE_DELETE = apiUrl + "lecture/deleteLecture";
        config.LECTURE_LIST = apiUrl + "lecture/getLectureList";
        config.LECTURE_SORT = apiUrl + "lecture/getLectureClassify";
        config.LECTURE_LIST_EX = apiUrl + "lecture/getLectureListEX";
        // LECTURE_SIMPLE and LECTURE_TEST sit under "live/" and LECTURE_SOURCE under "source/"
        // despite their LECTURE_ names, so go by the path string.
        config.LECTURE_SIMPLE = apiUrl + "live/getLectureSimple";
        config.LECTURE_SOURCE = apiUrl + "source/getLectureSource";
        config.LECTURE_TEST = apiUrl + "live/getLiveExam";
        config.PULISH_TEST = apiUrl + "live/publishExam";
        // Statistics come from the "exam/" group, as do the teacher homework endpoints below,
        // while the student homework endpoints use "live/".
        config.TEST_STATISTICS_INFO = apiUrl + "exam/getExamStatisticalInfo";

        //看直播的时候老师暂停课程
        config.LIVING_BREAKING = apiUrl + "live/restLive";
        //看直播的时候老师继续课程
        config.LIVING_BREAK_END = apiUrl + "live/resumeLive";

        //获取作业列表
        config.HOMEWORK_LIST = apiUrl + "live/getMyHomework";
        //获取单个作业
        config.ONE_HOMEWORK = apiUrl+ "live/getOneHomework";
        //提交作业
        config.SUBMIT_ANSWER = apiUrl+ "live/submitHomework";
        //获取课程中作业列表(老师)
        config.TEACHER_GET_HOMEWORK_LIST = apiUrl + "exam/getHomeworkList";
        //获取作业提交列表(老师)
        config.ONE_HOMEWORK_SUBMIT_LIST = apiUrl + "exam/getOneHomeworkSubmitList";
        //获取单个提交的作业详情(老师)
        config.ONE_HOMEWORK_DETAIL = apiUrl + "exam/getOneHomeworkDetail";
        //批改作业(老师)
        config.CORRECT_ONE_HOMEWORK = apiUrl + "exam/correctOneHomework";

        // LIVE_INFO_EX_URL is a separate path with an EX suffix; both versions are kept as
        // distinct fields.
        config.LIVE_INFO_URL = apiUrl + "lecture/joinLive";
        config.LIVE_INFO_EX_URL = apiUrl + "lecture/joinLiveEX";

        config.QUESTION_URL = apiUrl + "question/getQuestionList";
        //课程中疑问
	    config.LECTURE_QUESTION_ASK =  apiUrl + "question/addQuestion";
        //课程中获取老师提问
        config.CURRENT_QUESTION_URL = apiUrl + "question/getQuestion";
        //老师回答课程提问
        config.TEACHER_CURRENT_QUESTION = apiUrl + "question/answerQuestion";
        //老师忽略课程提问
        config.TEACHER_IGNORE_QUESTION = apiUrl + "question/ignoreQuestion";
        //老师锁定课程提问
        config.TEACHER_QUESTION_LOCK = apiUrl + "question/lockQuestion";
        //课程广告
        config.LECTURE_AD = apiUrl + "adv/getAdv";
        // Ends with "lectureId=", so the lecture id must be appended to this string;
        // hideCover=true is fixed in the query.
        config.LECTURE_DETAIL_WEBURL =apiUrl + "lecture/getOneLecture?hideCover=true&lectureId=";
        //预约直播课程
        config.SIGN_UP_LIVE = apiUrl + "live/signUpLive";
        //课程分享
        config.LECTURE_SHARE_JUMP_INFO = apiUrl + "lecture/shareOneLectureEX";
        //APP首页广告
        config.APP_ADV_LIST = apiUrl + "adv/getAdvList";
        //更新当前课件(老师)
        config.TEACHER_CURRENT_SOURCE = apiUrl + "lecture/updateDynamicLecture";
        //关闭直播课程
        config.CLOSE_LIVE = apiUrl + "live/closeLive";
        //提交本地录音文件
        config.SUBMIT_LOCAL_RECORD = apiUrl + "live/submitLocalRecord";
        //获取录音资料
        config.RECORD_INFO = apiUrl + "live/joinSelfstudy";
        //开始直播
        config.START_LIVE = apiUrl + "lecture/startLive";
        //离开自学
        config.QUIT_SELFSTUDY = apiUrl + "live/quitSelfstudy";
        //离开直播
        config.QUIT_LIVE = apiUrl + "live/exitLive";
        //课程中用户状态(静音,绘图,发言,聊天)
        config.UPDATE_USER_EVENT_STATE = apiUrl + "live/updateUserEventState";
        //课程中签到记件
        config.ADD_ROLL_EVENT = apiUrl + "live/addRollCallEvent";
        config.RESET_TIME = apiUrl + "live/resetLearningTime";

        //用户检查更新版本
        config.CHECK_VERSION =apiUrl  + "app/checkVersion";
        config.GET_VERSION = apiUrl+"app/getVersion";
        //获取专业人士
        config.SPECIALIST_LIST = apiUrl+"/specialist/getSpecialistList";
        //获取专业人士详情
        config.ONE_SPECIALIST = apiUrl+"/specialist/getOneSpecialist";
        //点赞课程
        config.LIKE_LIVE = apiUrl+"live/likeLive";

        //学习圈子
        config.LEARNING_CIRCLE_LIST = apiUrl + "circle/getCircleList";
        // LEARNING_CIRCLE_LIST uses "circle/getCircleList", which is distinct from
        // ALL_LEARNINGCIRCLE_LIST's "circle/getCircleListEx" set earlier.
        config.LEARNING_CIRCLE_DETAIL = apiUrl + "circle/getOneCircle";
        config.APPLY_JOIN_CIRCLE = apiUrl + "circle/applyJoinCircle";
        config.ACCEPT_JOIN_CIRCLE = apiUrl + "circle/acceptJoinCircle";
        config.LEAVE_CIRCLE = apiUrl + "circle/leaveCircle";
        //学习圈子课程
        config.CIRCLE_LECTURE_LIST = apiUrl + "lecture/getCircleLecture";
        //根据我的课程id获取关联的圈子id
        config.GET_CIRCLEID = apiUrl + "circle/getLectureCircleList";
        //因活动邀请加入圈子
        config.INVITATION_FROM_CIRCLE = apiUrl + "circle/invitationFromCircle";
        //获取我的考试
        config.GET_EXAM_LIST = apiUrl + "circle/getCircleExam";
        //接受圈子邀请
        config.ACCEPT_JOIN_ORGANIZATION = apiUrl + "organization/acceptJoinOrganization";
        //拒绝圈子邀请
        config.REFUSE_JOIN_ORGANIZATION = apiUrl + "organization/refuseJoinOrganization";
        //笔记(班级,公开)
        config.GET_NOTE_LIST  = apiUrl + "note/getNoteList";
        //笔记详情
        config.GET_NOTE_DETAIL = apiUrl + "note/getOneNote";
        //收藏课程排序
        config.SORT_COLLECT_LECTURE = apiUrl + "lecture/sortCollectLecture";
        //历史记录
        config.HISTORY_LECTURE = apiUrl + "user/getUserLearningHistory";
        //主题列表
        config.THEME_LIST = apiUrl + "theme/getThemeList";
        //获取主题详情
        config.ONE_THEME = apiUrl + "theme/getOneTheme";
        //主题中课程列表
        config.THEME_LECTURE = apiUrl + "lecture/getThemeLecture";
        //建立课程
        config.CREATE_LECTURE = apiUrl + "lecture/createLecture";
        //获取文件内容
        config.SOURCE_BY_FOLDER = apiUrl + "source/getSourceByFolder";
        //创建文件或文件夹
        config.CREATE_SOURCE_BY_FOLDER = apiUrl + "source/createSourceByFolder";
        //移动课件或文件夹
        config.MOVE_SOURCE_OR_FOLDER = apiUrl + "source/moveSourceOrFolder";
        //删除课件或文件夹
        config.DELETE_SOURCE = apiUrl + "source/deleteSource";
        //文件重命名
        config.RENAME_SOURCE = apiUrl + "source/renameSource";
        //共享课件体现
        config.EMBODY_SHARED_SOURCE = apiUrl + "source/embodySharedSource";
        //添加课件
        config.ADD_SOURCE = apiUrl + "source/addSource";
        //获取课程标签
        config.LECTURE_TAG = apiUrl + "lecture/getTag";
        //发布课程
        config.PUBLISH_LIVING = apiUrl + "lecture/createLive";
        //发布录制课程
        config.PUBLISH_RECORD = apiUrl + "lecture/checkMyLecture";
        //撤回已提交给管理员的申请课程
        config.DELETE_PUBLISH =  apiUrl + "lecture/returnLectureRequest";
        //撤销自己建立的审核中的课程
        config.CANCEL_PUBLISH =  apiUrl + "lecture/deleteLectureRequest";
        //根据申请id删除已提交给管理员的申请课程
        config.DELETE_ONE_REQUEST = apiUrl + "lecture/deleteLectureRequestById";
        //我的课程(新接口)
        config.MY_LECTUREEX = apiUrl + "lecture/myLectureEX";
        //建立课程后撤回课程
        config.RETURN_LECTURE = apiUrl + "lecture/returnLecture";
        //获取课程在圈子中的状态
        config.LECTURE_STATE_IN_CIRCLE = apiUrl + "lecture/getLectureStateInCircle";
        //删除课程
        config.DELETE_LECTURE = apiUrl + "lecture/deleteLecture";
        //修改直播课程
        config.UPDATE_LIVE = apiUrl + "live/updateLive";
        //删除课件图片
        config.DELETE_PICTURE_OF_PPT = apiUrl + "source/deletePictureOfPPT";
        //课件页码更新
        config.UPDATE_SOURCE_PAGE = apiUrl + "source/updateSourcePage";
        //获取组织架构
        config.GET_ORGANIZATION = apiUrl + "organization/getOrganization";
        //获取岗位或办公室
        config.GET_JOBOROFFICE = apiUrl + "organization/getJobOrOffice";
        //通过微信绑定帐号
        config.BIND_WX = apiUrl + "user/bindWX";
        //用户实名认证 - 绑定手机号码
        config.BIND_TELEPHONE_NUM = apiUrl + "user/realName";
        //查询帐号绑定状态
        config.ACCOUNT_BINDING_STATE = apiUrl + "user/accountBindingState";
        //合并帐号
        config.MERGE_ACCOUNT = apiUrl + "user/mergeAccount";
        //获取加入圈子请求列表
        config.JOIN_CIRCLE_REQUEST_LIST = apiUrl + "user/getCircleMemberForApp";
        //查询单个加入圈子信息
        config.CHECK_ONE_JOIN_REQUEST = apiUrl + "user/checkCircleMember";
        //我管理的课程列表
        config.MY_MANAGE_LECTURE_LIST = apiUrl + "lecture/findLectureByAdminEX";
        //查询课程状态
        config.CHECK_LECTURE = apiUrl + "lecture/checkLecture";
        //检查是否是我的课程
        config.CHECK_MYLECTURE = apiUrl + "lecture/checkMyLecture";
        //热搜
        config.SEARCH_HOT = apiUrl + "keyword/getHot";
        //用户搜索
        config.SEARCH_HISTORY = apiUrl + "keyword/getHistory";
        //综合搜索
        config.SEACRCH_ALL = apiUrl + "lecture/getSearchAll";
        //添加用户操作日志
        config.ADD_LOG = apiUrl+"log/addlog";
        //获取日志
        config.GET_LOG = apiUrl + "log/getlog";

        //获取录像信息
        config.LECTURE_RECORD_INFO = apiUrl + "live/getRecordInfo";
        //编辑录像
        config.EDIT_RECORD = apiUrl + "live/editRecordForApp";
        //录像编辑后或增加课件再录制后提交修改排序
        config.UPDATE_RECORD_ORDER = apiUrl + "live/updateRecordOrder";
        /*****************消息拉取************************/
        //绑定对应ID消息推送
        config.BIND_CID = apiUrl + "message/bindClientId";
        // The message endpoints share the "message/" prefix with BIND_CID above; GET_MESSAGE_COUNT
        // maps to getSystemMsgByType.
        config.GET_UNSEND_MESSAGE = apiUrl + "message/getUnSendMessage";
        config.MESSAGE_IS_READ = apiUrl + "message/readMessage";
        config.DELETE_PUSH_MESSAGE = apiUrl + "message/deleteMessage";
        config.GET_MY_MESSAGES = apiUrl +"message/getSystemMsg";
        config.GET_MESSAGE_COUNT = apiUrl + "message/getSystemMsgByType";
        //根据圈子ID获取圈子中正在进行的课程
        config.GET_LIVE_STATE = apiUrl + "live/getLiveState";
        //获取点赞收藏
        config.GET_FAVORITES = apiUrl + "favorite/getFavorites";
        //添加点赞收藏
        config.ADD_FAVORITE = apiUrl + "favorite/addFavorite";
        //删除点赞收藏
        config.DELETE_FAVORITE = apiUrl+ "favorite/deleteFavorite";

        //获取评论
        config.GET_COMMENTS  = apiUrl + "comment/getComments";
        //获取直播中评论的信息
        config.GET_LIVE_COMMENT_INFO = apiUrl+"comment/getLiveCommentInfo";
        //添加评论
        config.ADD_COMMENT = apiUrl + "comment/addComment";
        //删除评论(一条)
        config.DELETE_COMMENT = apiUrl + "comment/deleteComment";
        //删除评论回复
        config.DELETE_ONE_REPLAY = apiUrl + "comment/deleteOneReplay";
        //获取分享课件
        config.GET_SOURCE_SHARE = apiUrl + "sourceShar/getSourceShar";
	    //获取课件来源类型
        config.GET_SOURCE_TYPE = apiUrl + "sourceShar/getSourceType";
        //获取来源内容列表
	    config.GET_SOURCE_CONTENT = apiUrl+"sourceShar/getSourceContent";
        //访问量更新
	    config.UPDATE_SOURCE_VISIT_NUM = apiUrl+"sourceShar/updateVisitNum";
        //批量分享获取圈子
	    config.GET_MY_CIRCLE = apiUrl+"sourceShar/getCircleList";
        //批量分享获取范围
	    config.GET_MY_ITEM = apiUrl+"sourceShar/getSourceType";
        //批量分享拿标签
	    config.GET_SOURCE_TAG = apiUrl+"sourceShar/getTag";
        //分享课件
	    config.SHARE_SOURCE = apiUrl+"sourceShar/insertSourceShar";
        //课件分享标签
	    config.SHARE_SOURCE_TAG = apiUrl+"sourceShar/getTag";
        //课件搜索
	    config.GET_SEARCH_SOURCE_SHAR = apiUrl+"sourceShar/getSearchSourceShar";
	    //审核点评
	    config.SHARE_SOURCE_REVIEW = apiUrl+"sourceShar/selectSourceRequest";
	    //取消分享
	    config.CANCEL_SHARE = apiUrl+"sourceShar/returnSourceShar";
	    //删除分享撤回
	    config.DELETE_SHARE = apiUrl+"sourceShar/deleteSourceRequest";
        //点评回复后发送点评
	    config.SOURCE_INSERT_COMMENT = apiUrl+"sourceShar/insertComment";
        //删除点评
	    config.SOURCE_DELETE_COMMENT = apiUrl+"sourceShar/deleteComment";
        //删除点评回复
	    config.SOURCE_DELETE_ONE_REPLAY = apiUrl+"sourceShar/deleteOneReplay";
	//生成订单
	config.CREATE_ORDER = apiUrl + "trade/createOdrer";
	    //微信生成订单
	    config.WX_CREATE_ORDER = apiUrl + "weChatPay/order";
        //阿里生成订单
	    config.ALI_CREATE_ORDER = apiUrl + "trade/payOrder";
	    //查询微信支付结果
	    config.CHECK_WX_RESULT = apiUrl + "weChatPay/queryOrder";
        //查询阿里支付结果
	    config.CHECK_Ali_RESULT = apiUrl + "trade/queryOrder";
        //查询用户订单信息
	    config.CHECK_ORDER = apiUrl + "trade/getOrderInfo";
	    //获取圈子期限
	    config.CIRCLE_DURATION = apiUrl + "trade/getCircleDuration";
        //我的购买
	    config.MY_ORDERS = apiUrl + "trade/getMyOrders";
        //用户是否在圈子中被交易过
	    config.CHECK_IS_TRADE = apiUrl + "trade/userIsTrade";
        //圈子主题
	    config.CIRCLE_OF_THEME = apiUrl + "theme/getThemeCircle";
        //主题课程
	    config.LECTURE_OF_THEME = apiUrl + "theme/getlectureTheme";
        //去学习接口
	    config.GO_TO_LEARN = apiUrl + "trade/getThemeAndLecture";
        //查询支付类型
	    config.GET_PAY_TYPE = apiUrl + "trade/getPayType";
        //我已经购买的
	    config.GET_HAVE_BOUGHT = apiUrl + "trade/myGoods";
        //学习页面查询圈子，主题
	    config.GET_CIRCLE_AND_THEME = apiUrl + "trade/selectReminding";
        //购买优惠券
	    config.BUY_GOODS_COUPON = apiUrl + "trade/buyGoodsCoupon";
        //我的优惠券
	    config.SELECT_MY_COUPON = apiUrl + "trade/selectMyCoupon";
        //优惠券
	    config.SELECT_COUPON_INFO = apiUrl + "trade/selectCouponInfo";
        //激活码激活
	    config.ACTIVATE_CODE = apiUrl + "trade/telephoneActivate";
        //主题列表
	    config.GET_FIND_THEME = apiUrl + "theme/getFindThemeList";
	    //推荐圈子
	    config.GET_FAMOUS_CIRCLE = apiUrl + "circle/getFamousCircle";
        //精品微课
	    config.GET_GOOD_LECTURE = apiUrl + "lecture/getGoodLecture";
        //课程收藏列表
	    config.GET_ALL_FAVORITE = apiUrl + "lecture/getALLFavorite";
        //收藏课程
	    config.ADD_USERS_FAVORITE = apiUrl + "lecture/addUsersFavorite";
	    //获取一级分类二级分类信息
	    config.GET_LECTURE_CLASSIFY = apiUrl + "lecture/getClassify";
    }

    /**
     * Builds the fields that do not hang off apiUrl: uploads from uploadUrl, avatar prefixes from
     * downloadAvatarUrl, exam and discussion pages from examSystemUrl, and share links from
     * shareUrl. It must run after those four bases are set on config.
     */
    private static void initOthersUrls(AppConfig config) {
        // Servlet paths are appended directly, so uploadUrl needs a trailing slash, as its
        // built-in default has.
        config.UPLOAD_URL =  config.uploadUrl + "upload/UploadServlet";
        config.AVATAR_UPLOAD_URL = config.uploadUrl + "upload/UploadAvatarServlet";
        config.AVATAR_ORIGINAL_PREFIX = config.downloadAvatarUrl + "avatar/o";
        config.AVATAR_THUMB_PREFIX = config.downloadAvatarUrl + "avatar/t";
        // EXAM_URL points to startTest and TEST_URL to startExam, so go by the path string rather
        // than the field name.
        config.EXAM_URL = config.examSystemUrl + "ExamSystem/startTest";
        config.TEST_URL = config.examSystemUrl + "ExamSystem/startExam";
        config.HOMEWORK_URL = config.examSystemUrl+"ExamSystem/startHomework";
        // The share fields are prefixes ending in an id parameter such as "lectureId="; the id is
        // appended to produce the full link.
        config.LECTURE_SHARE_URL_PREFIX = config.shareUrl + "medu/startStudy?lectureId=";
        config.SHARE_CIRCLE = config.shareUrl + "medu/shares/shareCircle?circleId=";
        config.SHARE_THEME = config.shareUrl + "medu/shares/shareTheme?themeId=";
        // SHARE_SEND uses "medu/share/", while SHARE_CIRCLE and SHARE_THEME use "medu/shares/".
        config.SHARE_SEND = config.shareUrl + "medu/share/receiveVoucher?couponId=";
        // The four discussion pages are built on examSystemUrl, not shareUrl, even though they sit
        // under the same "medu" path as the share links.
        config.DISCUSS = config.examSystemUrl + "medu/discuss";
        config.MYDISCUSS = config.examSystemUrl + "medu/Mydiscuss";
        config.SOURCE_DISCUSS = config.examSystemUrl + "medu/SourceDiscuss";
        config.SOURCE_MYDISCUSS = config.examSystemUrl + "medu/MySourcediscuss";
    }

    //会议、考试系统及分享地址
    public String MeetingHost;
    /**
     * Resolved with the same two-getter precedence as apiUrl, falling back to DEFAULT_URL; base
     * for the exam and discussion pages.
     */
    public String examSystemUrl;
    /**
     * Resolved from the bean, then preferences, then DEFAULT_URL; base for every share link prefix
     * built in initOthersUrls.
     */
    public String shareUrl;

    //帮助地址
    public String help_url;

}
