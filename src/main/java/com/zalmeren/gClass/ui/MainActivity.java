/*
 * Runs the app's main screen. A bottom tab group switches among three fragments (circle, discover
 * and me) that share one content container. A left sliding menu lists the user's joined learning
 * circles, which the server returns ten per page. onCreate sets things up in a fixed order: push
 * SDK, restored fragments, views, initial tab, listeners and receivers, the XMPP service binding,
 * a delayed user-status check with a growing retry delay, background services, a version check and
 * an unread-count request. Receivers react to login, logout, conflict and push updates by
 * redrawing the tab red dots, restarting this activity or resetting account state. onResume then
 * acts on pending work kept in the application's JSON map under "isShared", and the chosen circle
 * id reaches the circle fragment through EventBus.
 */
package com.zalmeren.gClass.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.igexin.sdk.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.NetWorkObservable;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.Service.DownloadSourceService;
import com.zalmeren.gClass.Service.GeTuiIntentService;
import com.zalmeren.gClass.Service.GeTuiPushService;
import com.zalmeren.gClass.Service.MyUploadServiceController;
import com.zalmeren.gClass.Service.NEBroadcastReceiveService;
import com.zalmeren.gClass.adapter.MyCircleAdapter;
import com.zalmeren.gClass.bean.AppIds;
import com.zalmeren.gClass.bean.LearningCircleInviteMsg;
import com.zalmeren.gClass.bean.LiveRecord;
import com.zalmeren.gClass.bean.LiveState;
import com.zalmeren.gClass.bean.MyJoinedCircles;
import com.zalmeren.gClass.bean.PushMessage;
import com.zalmeren.gClass.bean.PushMessageNum;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.bean.User;
import com.zalmeren.gClass.bean.UserEventState;
import com.zalmeren.gClass.bean.Version;
import com.zalmeren.gClass.bean.message.ChatMessage;
import com.zalmeren.gClass.bean.message.SharedJumpInfo;
import com.zalmeren.gClass.broadcast.CardcastUiUpdateUtil;
import com.zalmeren.gClass.db.dao.CloudCoursewareDao;
import com.zalmeren.gClass.db.dao.CloudDocumentDao;
import com.zalmeren.gClass.db.dao.LectureInfoDao;
import com.zalmeren.gClass.db.dao.LiveRecordDao;
import com.zalmeren.gClass.db.dao.PushMessageDao;
import com.zalmeren.gClass.db.dao.PushMessageNumDao;
import com.zalmeren.gClass.db.dao.UserDao;
import com.zalmeren.gClass.db.dao.UserEventDao;
import com.zalmeren.gClass.dialog.CircleInviteDialog;
import com.zalmeren.gClass.dialog.PerfectRealNameDialog;
import com.zalmeren.gClass.dialog.PointDialog;
import com.zalmeren.gClass.dialog.VerUpdateDialog;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.remind.AlarmController;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.sp.UserSp;
import com.zalmeren.gClass.ui.account.LoginActivity;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.createlive.CloudCoursewareActivity;
import com.zalmeren.gClass.ui.evbus.HidePopupWindowEvent;
import com.zalmeren.gClass.ui.evbus.RefreshCircleFragmentEvent;
import com.zalmeren.gClass.ui.evbus.RefreshMyCirclesEvent;
import com.zalmeren.gClass.ui.home.CircleFragment;
import com.zalmeren.gClass.ui.home.HomeFragment;
import com.zalmeren.gClass.ui.home.InviteDialogActivity;
import com.zalmeren.gClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.gClass.ui.home.LiveRoomActivity;
import com.zalmeren.gClass.ui.home.OldHomeFragment;
import com.zalmeren.gClass.ui.home.SelfLearningActivity;
import com.zalmeren.gClass.ui.home.SystemBarTintManager;
import com.zalmeren.gClass.ui.learningcircle.AllLearningCircleActivity;
import com.zalmeren.gClass.ui.learningcircle.CircleInviteMsgActivity;
import com.zalmeren.gClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.gClass.ui.me.MyBaseInfoActivity;
import com.zalmeren.gClass.ui.me.OldMeFragment;
import com.zalmeren.gClass.ui.me.ScreenListener;
import com.zalmeren.gClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.gClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.gClass.util.AppDirsUtil;
import com.zalmeren.gClass.util.Constants;
import com.zalmeren.gClass.util.DateFormatUtil;
import com.zalmeren.gClass.util.DeviceInfoUtil;
import com.zalmeren.gClass.util.DownloadTaskEx;
import com.zalmeren.gClass.util.FileUtil;
import com.zalmeren.gClass.util.HandlerMessafeUtil;
import com.zalmeren.gClass.util.PreferenceUtils;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.SystemUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.DivideRadioGroup;
import com.zalmeren.gClass.view.xListView.XListView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;
import com.zalmeren.gClass.xmpp.CoreService;
import com.zalmeren.gClass.xmpp.ListenerManager;
import com.zalmeren.gClass.xmpp.listener.ChatMessageListener;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the screen, the activity is its own listener for several sources. These are
 * network changes, menu clicks, the circle fragment's menu request, pull-to-refresh and load-more
 * in the circle list, APK download progress, the version dialog and incoming chat messages.
 */
public class MainActivity extends BaseActivity implements NetWorkObservable.NetWorkObserver, View.OnClickListener,
        CircleFragment.ShowCircleListener, XListView.IXListViewListener, DownloadTaskEx.FileDownloadListener,
        VerUpdateDialog.OnClickListener, ChatMessageListener {

    // 邀请类型：自动接受
    private static final int INVITE_TYPE_AUTO_ACCEPT = 1;
    /**
     * Upper bound for the user-status retry delay. The handler adds 5000 ms before each check
     * while the delay is below this cap. Starting from 0, repeated failures therefore wait 5000,
     * 10000, up to 30000 ms, and then stay at 30000.
     */
    private static final int RETRY_CHECK_DELAY_MAX = 30 * 1000;
    /**
     * Values sent as the "type" parameter of the circle list request. The two arrow icons switch
     * between them; mCircleListOrderType starts at 1, the positive order.
     */
    private static final int ORDER_TYPE_NEGATIVE = 0;
    private static final int ORDER_TYPE_POSITIVE = 1;

    /**
     * Tags used both when changeFragment adds a fragment and when restoreState finds it again
     * after a restart. Changing a tag here affects both places.
     */
    private static final String TAG_CIRCLE = "circle";
    private static final String TAG_DISCOVER = "discover";
    private static final String TAG_ME = "me";
    private static final String TAG_ROOM = "room";
    private SlidingMenu slidingMenu;
    /**
     * Next server page index, starting at 1. A reload resets it to 1, and it goes up by one after
     * each page that holds circles, so load-more asks for the following page.
     */
    private int mStartPageNo = 1;
    /**
     * Rows asked for per request. A returned page of exactly this size means more may follow and
     * gets the normal footer. Any other size, or no data, sets the footer to "no more data".
     */
    private int PAGE_SIZE = 10;
    /**
     * Set when the XMPP service connects and cleared when it disconnects, so every use checks for
     * null first.
     */
    private CoreService mCoreService;
    private DivideRadioGroup mTabRadioGroup;
    /**
     * Fragment now attached to the content container. changeFragment detaches it when another tab
     * is chosen, and removeNeedUserFragment resets it to null.
     */
    private Fragment mLastFragment;
    private MyUploadServiceController mUploadController;
    /**
     * Result of binding the upload service; onDestroy unbinds only when this is true.
     */
    private boolean mUploadBind = false;
    private ActivityManager mActivityManager;
    private XListView mLearningCircleLv;
    private List<MyJoinedCircles.SimpleCircle> mLearningCircleList;
    private MyCircleAdapter<MyJoinedCircles.SimpleCircle> mLearningCircleAdapter;
    /**
     * Circle highlighted in the menu adapter; 0 means no selection. mCurrentShowCircleId is the id
     * sent to the circle fragment by refreshCircleFragment, and the two can differ when the
     * requested circle is not in the loaded list.
     */
    private int mSelectedCircleId = 0;
    private int mCurrentShowCircleId = 0;
    private TextView mJoinedCircleCountTv;
    private int mJoinedCircleCount = 0;
    private ImageView mPositiveSequenceIv;
    private ImageView mNegativeSequenceIv;
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * Set by reloadMyLearningCirles so that the next list response clears the old items before
     * adding new ones. Reset to false after every response, successful or not.
     */
    private boolean mIsRefresh = false;
    /**
     * Taken from the "showDiscoverFlag" intent extra, default true; it chooses which tab onCreate
     * checks first.
     */
    private boolean mDefaultShowDiscover = true;
    private Handler mloadHandler;
    /**
     * Set once the first circle list has been shown, from the intent or from the network. It keeps
     * the circle fragment from being refreshed before the list exists and lets onResume reload the
     * list.
     */
    private boolean mFirstLoadCirclesFinished = false;
    /**
     * Keeps loadNotReadMsgNum to one request at a time. Cleared by both the error and the response
     * callbacks.
     */
    private boolean mIsLoading = false;
    private int mCircleListOrderType = 1;
    /**
     * Set when the user taps OK in the real-name dialog. The next onResume then fetches circle
     * invitations once and clears it.
     */
    private boolean mIsPerfect = false;
    private ScreenListener screenListener;
    private String teacherUserId = "";
    private MyJoinedCircles myJoinedCircles;
    /**
     * Static so the static initSystemBar can store it. Only assigned on API 19 and above.
     */
    private static SystemBarTintManager tintManager;
    /**
     * Keeps checkTrade from starting a second purchase check while one is running. Cleared on each
     * error path and at the end of getLectureInfo and checkLiveState.
     */
    private boolean mIsChecking = false;
    /**
     * Uploads XMPP error text through addLog. For each of the three actions, the text is read from
     * an extra whose key equals the action name; registered in onCreate with a filter for exactly
     * these actions.
     */
    BroadcastReceiver mLogReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("XMPPException")) {
                String logInfo = intent.getStringExtra("XMPPException");
                addLog(logInfo);
            } else if (intent.getAction().equals("NoResponseException")) {
                String logInfo = intent.getStringExtra("NoResponseException");
                addLog(logInfo);
            } else if (intent.getAction().equals("NotConnectedException")) {
                String logInfo = intent.getStringExtra("NotConnectedException");
                addLog(logInfo);
            }
        }
    };
    /**
     * Delay in ms before the next user-status check. Grows by 5000 inside the handler until
     * RETRY_CHECK_DELAY_MAX, and is reset to 0 when the network comes back.
     */
    private int mRetryCheckDelay = 0;
    private static final int MSG_USER_CHECK = 1;
    /**
     * Runs on the main thread. Each MSG_USER_CHECK raises the retry delay and then runs
     * doUserCheck, which schedules the next message itself only if the check fails.
     */
    private Handler mUserCheckHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_USER_CHECK:
                    // Raising the delay before the check means a failure in doUserCheck
                    // reschedules with the larger value. Example: first run 0 becomes 5000, so a
                    // failed check retries after 5 s.
                    if (mRetryCheckDelay < RETRY_CHECK_DELAY_MAX) {
                        mRetryCheckDelay += 5 * 1000;
                    }
                    // Drops any other queued check, such as one posted by a network change, so
                    // only one check runs per cycle.
                    mUserCheckHander.removeMessages(MSG_USER_CHECK);
                    doUserCheck();
                    break;
            }
        }
    };
    /**
     * Only assigned in restoreState, from the same tags as mOldMeFragment and mOldHomeFragment, so
     * after a restore each pair points to the same fragment. removeNeedUserFragment removes and
     * clears both.
     */
    private OldMeFragment mMeFragment;
    private OldHomeFragment mHomeFragment;

    private OldHomeFragment mOldHomeFragment;
    private OldMeFragment mOldMeFragment;
    private CircleFragment mCircleFragment;
    /**
     * Created lazily and only used on pre-Marshmallow devices to send the user to the app settings
     * for storage permission.
     */
    private PointDialog mPermissionDialog;
    /**
     * Handles the login, logout, conflict, need_update and login_give_up actions from
     * LoginHelper's filter. Each branch changes MyApplication.mUserStatus, the XMPP session and
     * the fragments in its own way.
     */
    private BroadcastReceiver mUserLogInOutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.zalmeren.gClass.action.login")) {
                // On login, starts CoreService with the current user's id, password and nickname
                // so the XMPP session is set up.
                Intent startIntent = CoreService.getIntent(MainActivity.this, mLoginUser.getUserId(),
                        mLoginUser.getPassword(), mLoginUser.getNickName());
                startService(startIntent);

            } else if (action.equals("com.zalmeren.gClass.action.logout")) {
                // Logout sets the status, closes XMPP, cancels pending status checks and opens the
                // login screen. It drops the fragments without restarting MainActivity and then
                // finishes.
                MyApplication.getInstance().mUserStatus = 1;
                if (mCoreService != null) {
                    mCoreService.logout();
                }
                cancelUserCheckIfExist();
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                removeNeedUserFragment(false);
                finish();

            } else if (action.equals("com.zalmeren.gClass.action.conflict")) {
                // The popup is hidden through a posted event before the fragments are removed, and
                // only when the circle tab is showing.
                if (mLastFragment == mCircleFragment) {
                    hidePopupWindow();
                }
                MyApplication.getInstance().mUserStatus = 4;
                if (mCoreService != null) {
                    mCoreService.logout();
                }
                // Clears stored user info, lecture and courseware tables, alarms and the
                // remembered last circle before switching to UserCheckedActivity.
                UserSp.getInstance(mContext).clearUserInfo();
                removeNeedUserFragment(true);
                cancelUserCheckIfExist();
                LectureInfoDao.getInstance().clearAll();
                CloudCoursewareDao.getInstance().clearAll();
                AlarmController.deleteAlarm(mContext);
                SPUtils.put("record_last_circle", 0);
                // The launcher badge is reset only when at least one push message for this user
                // was deleted, and never on MIUI, which this code leaves alone everywhere.
                if (PushMessageDao.getInstance().deleteByToUserId(mLoginUser.getUserId()) != 0) {
                    if (!SystemUtil.isMIUI()) {
                        ShortcutBadger.applyCount(mContext, 0);
                    }
                }
                MyApplication.getHandlerMessafeUtil().setAllServerNumToZero();
                startActivity(new Intent(MainActivity.this, UserCheckedActivity.class));
                // moveTaskToFront exists from API 11 on, so nothing is called below that. The flag
                // value 1 is ActivityManager.MOVE_TASK_WITH_HOME, and 2 is
                // MOVE_TASK_NO_USER_ACTION.
                if (Build.VERSION.SDK_INT == 11) {
                    mActivityManager.moveTaskToFront(getTaskId(), 1); // 11
                } else if (Build.VERSION.SDK_INT > 11) {
                    mActivityManager.moveTaskToFront(getTaskId(), 2); // 12+
                }

            } else if (action.equals("com.zalmeren.gClass.action.need_update")) {
                // need_update removes the fragments, starts a fresh MainActivity, cancels the
                // status check and opens UserCheckedActivity. Unlike logout and conflict, it does
                // not close the XMPP session.
                removeNeedUserFragment(true);
                cancelUserCheckIfExist();
                startActivity(new Intent(MainActivity.this, UserCheckedActivity.class));
            } else if (action.equals("com.zalmeren.gClass.action.login_give_up")) {
                // Giving up on login cancels checks and closes XMPP but keeps this activity and
                // its fragments.
                cancelUserCheckIfExist();
                MyApplication.getInstance().mUserStatus = 3;
                if (mCoreService != null) {
                    mCoreService.logout();
                }

            }
        }
    };
    /**
     * Result of bindService; onDestroy unbinds only when it is true.
     */
    private boolean mXmppBind;
    private ServiceConnection mXmppServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mCoreService = null;

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Keeps the bound service and records mImStatus as 3 when the service is already
            // authenticated, otherwise 1.
            mCoreService = ((CoreService.CoreServiceBinder) service).getService();
            // xmpp login status
            if (mCoreService.isAuthenticated()) {
                mImStatus = 3;

            }else{
                mImStatus = 1;
            }
        }
    };
    // listener
    private DivideRadioGroup.OnCheckedChangeListener mTabRadioGroupChangeListener = new DivideRadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(DivideRadioGroup group, int checkedId) {
            if (checkedId == R.id.main_tab_one) {
                // A newly created fragment gets the circle id through its arguments, so it needs
                // no refresh event. Only an existing fragment is refreshed below.
                boolean bNeedRefreshCircleFragment = true;
                slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                if (mCircleFragment == null) {
                    mCircleFragment = new CircleFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("circleId", mCurrentShowCircleId);
                    bundle.putBoolean("isClickHome", true);
                    mCircleFragment.setArguments(bundle);
                    mCircleFragment.setShowCircleListener(MainActivity.this);
                    bNeedRefreshCircleFragment = false;
                }

                changeFragment(mCircleFragment, TAG_CIRCLE);
                // After the first load, the menu selection is matched with the list again.
                // Example: list ids [7, 9] and current id 5 give position -1, so circle 7 becomes
                // both selected and shown; an empty list clears both ids to 0.
                if (mFirstLoadCirclesFinished && bNeedRefreshCircleFragment) {
                    if (mLearningCircleList.size() == 0) {
                        mSelectedCircleId = 0;
                        mCurrentShowCircleId = 0;
                    } else {
                        int position = findCirclePositionById(mCurrentShowCircleId, mLearningCircleList);
                        if (position == -1) {
                            mSelectedCircleId = mLearningCircleList.get(0).getCircleId();
                            mLearningCircleAdapter.setSelectedItem(0);
                            mCurrentShowCircleId = mLearningCircleList.get(0).getCircleId();
                        } else {
                            mSelectedCircleId = mCurrentShowCircleId;
                            mLearningCircleAdapter.setSelectedItem(position);
                        }
                        mLearningCircleAdapter.notifyDataSetChanged();
                    }
                    refreshCircleFragment();
                }

            } else if (checkedId == R.id.main_tab_two) {
                slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                if (mOldHomeFragment == null) {
                    mOldHomeFragment = new OldHomeFragment();
                }
                changeFragment(mOldHomeFragment, TAG_DISCOVER);

            } else if (checkedId == R.id.main_tab_three) {
                slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                if (mOldMeFragment == null) {
                    mOldMeFragment = new OldMeFragment();
                }
                changeFragment(mOldMeFragment, TAG_ME);

            }
        }
    };

    /**
     * 1 until the XMPP service connects while authenticated, then 3.
     */
    private int mImStatus = 1;
    /**
     * Registered twice in onCreate with two different filters. For the message actions, operation
     * 1 means a new message arrived and forces a red dot on. Any other operation recomputes the
     * dot from unread counts in the database.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            int operation = intent.getIntExtra("operation", 0);
            long messageId = intent.getLongExtra("messageId", 0);
            // Runs for homework, exam and announcement pushes whatever the action, so the menu's
            // per-circle markers are reloaded from the database.
            if (type == PushType.TYPE_NEW_HOMEWORK || type == PushType.TYPE_NEW_EXAM || type == PushType.TYPE_NEW_ANNOUNCEMENT) {
                mLearningCircleAdapter.setmCircleIdKeyJson(PushMessageDao.getInstance().getMoreCircleId(mLoginUser
                        .getUserId()));
                mLearningCircleAdapter.notifyDataSetChanged();
            }
            if (intent.getAction().equals("com.zalmeren.gClass.action.cardcast.update_ui")) {

            } else if (intent.getAction().equals("action.ui.my.message.update")) {
                if (operation == 1) {
                    mTabRadioGroup.findViewById(R.id.iv_mine_message_hint_number).setVisibility(View.VISIBLE);
                    // For this type, the message's fromUserId is parsed as an int and used as a
                    // circle id. That circle's alarms are deleted, and all its stored messages are
                    // sent for deletion.
                    if (type == PushType.TYPE_NOT_IN_CIRCLE) {
                        PushMessage pushMessage = PushMessageDao.getInstance().queryByMessageId(messageId);
                        if (pushMessage != null) {
                            AlarmController.deleteAlarmByCicleId(MainActivity.this, Integer.parseInt(pushMessage
                                    .getFromUserId()));
                            List<PushMessage> pushMessageList = PushMessageDao.getInstance().queryByCircleId
                                    (LoginHelper.getLoginUserId(), Integer.parseInt(pushMessage.getFromUserId()));
                            if (pushMessageList != null && pushMessageList.size() > 0) {
                                String messageIds = "";
                                // Builds a comma list and then cuts the trailing comma. Example:
                                // ids 5 and 8 give "5,8," and then "5,8". The list is known to be
                                // non-empty here, so the substring is in range.
                                for (int i = 0; i < pushMessageList.size(); i++) {
                                    messageIds += pushMessageList.get(i).getMessageId() + ",";
                                }
                                Message message = new Message();
                                message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
                                message.obj = messageIds.substring(0, messageIds.length() - 1);
                                MyApplication.getHandlerMessafeUtil().sendMessage(message);
                            }
                        }

                    }
                    // Owner or manager changes need fresh permission flags from the server.
                    if (type == PushType.TYPE_CIRCLE_OWNER || type == PushType.TYPE_CIRCLE_MANAGER) {
                        updateUserPermissions();
                    } else if (type == PushType.TYPE_ORGANIZATION_AUTHENTICATION) {
                        PushMessage message = PushMessageDao.getInstance().queryByMessageId(messageId);
                        if (message != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(message.getContent());
                                // A result of 0 in the message JSON makes the app fetch the user
                                // profile again and reload the circle list.
                                if (jsonObject != null && !jsonObject.isNull("result")) {
                                    if (jsonObject.getInt("result") == 0) {
                                        downloadUserInfo();
                                        reloadMyLearningCirles(0);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // A message was read or removed, so the "mine" dot follows the unread count
                    // for view 2.
                    if (PushMessageDao.getInstance().queryCountNotReadMsgByView(2) > 0) {
                        mTabRadioGroup.findViewById(R.id.iv_mine_message_hint_number).setVisibility(View.VISIBLE);
                    } else {
                        mTabRadioGroup.findViewById(R.id.iv_mine_message_hint_number).setVisibility(View.GONE);
                    }
                }

            } else if (intent.getAction().equals("action.ui.other.update")) {
                if (operation == 1) {
                    // Announcements and exams light the home dot. Homework lights the mine dot and
                    // also the home dot unless AppIds.isApp3() is true. Every other type lights
                    // only the mine dot.
                    if (type == PushType.TYPE_NEW_ANNOUNCEMENT || type == PushType.TYPE_NEW_EXAM) {
                        mTabRadioGroup.findViewById(R.id.iv_home_message_hint_number).setVisibility(View.VISIBLE);
                    } else if (type == PushType.TYPE_NEW_HOMEWORK) {
                        mTabRadioGroup.findViewById(R.id.iv_mine_message_hint_number).setVisibility(View.VISIBLE);
                        if (AppIds.isApp3() == false) {
                            mTabRadioGroup.findViewById(R.id.iv_home_message_hint_number).setVisibility(View.VISIBLE);
                        }
                    } else {
                        mTabRadioGroup.findViewById(R.id.iv_mine_message_hint_number).setVisibility(View.VISIBLE);
                    }
                } else {
                    // The home dot counts unread messages of view 4 when isApp3 is true and of
                    // view 1 otherwise; the mine dot always uses view 2.
                    if (AppIds.isApp3()) {
                        if (PushMessageDao.getInstance().queryCountNotReadMsgByView(4) > 0) {
                            mTabRadioGroup.findViewById(R.id.iv_home_message_hint_number).setVisibility(View.VISIBLE);
                        } else {
                            mTabRadioGroup.findViewById(R.id.iv_home_message_hint_number).setVisibility(View.GONE);
                        }

                    } else {
                        if (PushMessageDao.getInstance().queryCountNotReadMsgByView(1) > 0) {
                            mTabRadioGroup.findViewById(R.id.iv_home_message_hint_number).setVisibility(View.VISIBLE);
                        } else {
                            mTabRadioGroup.findViewById(R.id.iv_home_message_hint_number).setVisibility(View.GONE);
                        }
                    }
                    if (PushMessageDao.getInstance().queryCountNotReadMsgByView(2) > 0) {
                        mTabRadioGroup.findViewById(R.id.iv_mine_message_hint_number).setVisibility(View.VISIBLE);
                    } else {
                        mTabRadioGroup.findViewById(R.id.iv_mine_message_hint_number).setVisibility(View.GONE);
                    }
                }
            } else if (intent.getAction().equals("action.ui.change.circle")) {

            } else if (intent.getAction().equals("action.ui.make.read.finish")) {
                // Recomputes both dots from the database plus the counts cached from the server.
                addRedPoint();
            }
        }
    };
    /**
     * Filled by showUpdataDialog and read by onUpdateNow and showFailDialog.
     */
    private long mApkSize;
    private String mApkDownloadUrl;
    private String mApkFileFullPath = "";
    private VerUpdateDialog mVerUpdateDialog;
    private boolean mIsForceUpgrade = false;
    /**
     * Codes that the download callbacks post to mHandler, so that dialog work happens on the main
     * thread.
     */
    private static final int MSG_DOWNLOAD_FAILED = 1001;
    private static final int MSG_DOWNLOAD_SUCC = 1002;
    private static final int MSG_DOWNLOAD_PERCENT = 1003;
    private ProgressDialog pd = null;
    /**
     * Main-thread side of the APK download. Success starts the installer before dismissing the
     * progress dialog, failure dismisses it and shows the failure dialog, and progress sets the
     * bar from the "percent" bundle value on a 0–100 scale.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DOWNLOAD_FAILED:
                    if (pd != null) {
                        pd.dismiss();
                    }
                    showFailDialog();
                    break;

                case MSG_DOWNLOAD_SUCC:
                    installApk();
                    if (pd != null) {
                        pd.dismiss();
                    }
                    break;
                case MSG_DOWNLOAD_PERCENT:
                    Bundle bundle = msg.getData();
                    if (pd != null) {
                        pd.setProgress(bundle.getInt("percent"));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSystemBar(this);

        // When the application's getmIsWXLogin flag is set and a LoginActivity instance exists,
        // that screen is closed so Back does not return to it.
        if(MyApplication.getInstance().getmIsWXLogin() && LoginActivity.getInstance() != null){
            LoginActivity.getInstance().finish();
        }

        mDefaultShowDiscover = getIntent().getBooleanExtra("showDiscoverFlag", true);
        mCurrentShowCircleId = getIntent().getIntExtra("circleId", 0);
        // Optional first page of circles handed over by the caller. showMyLearningCircles shows it
        // without making a request; a null value is handled there.
        myJoinedCircles=(MyJoinedCircles)getIntent().getSerializableExtra("myCircles");
        setContentView(R.layout.activity_main);
        Log.d("wang", "usId:" + mLoginUser.getUserId());
        // For the "6" flag, the flag is reset first. Stored push messages for the current user are
        // deleted only when a different previous user id was saved.
        if(MyApplication.getInstance().getmJsonObj("isShared").equals("6") ){
            MyApplication.getInstance().setmJsonObj("isShared","0");
            if(PushMessageDao.getInstance()!=null) {
                if (!TextUtils.isEmpty(MyApplication.getInstance().getmJsonObj("oldUserId")) &&
                        !MyApplication.getInstance().getmJsonObj("oldUserId").equals(mLoginUser.getUserId())) {

                    PushMessageDao.getInstance().deleteByToUserId(mLoginUser.getUserId());
                }
            }
        }
        PushManager.getInstance().initialize(this.getApplicationContext(), GeTuiPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GeTuiIntentService.class);
        mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Restoring must happen before initView and the tab check. Otherwise changeFragment would
        // add new fragments under tags that the fragment manager already holds.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        initView(savedInstanceState);
        // Checking a tab fires mTabRadioGroupChangeListener, which creates and shows the first
        // fragment, so initView must have run before this.
        if (mDefaultShowDiscover) {
            mTabRadioGroup.check(R.id.main_tab_two);
        } else {
            mTabRadioGroup.check(R.id.main_tab_one);
        }

        // Registers this activity for chat messages, EventBus events, network changes and the
        // login/logout broadcasts; onDestroy removes most of these again.
        ListenerManager.getInstance().addChatMessageListener(this);
        EventBus.getDefault().register(this);
        MyApplication.getInstance().registerNetWorkObserver(this);
        registerReceiver(mUserLogInOutReceiver, LoginHelper.getLogInOutActionFilter());
        mXmppBind = bindService(CoreService.getIntent(), mXmppServiceConnection, Context.BIND_AUTO_CREATE);
        // When the stored user is not valid, or the previous run was flagged as an abnormal exit,
        // the user is prepared again and the flag is cleared.
        if (!LoginHelper.isUserValidation(mLoginUser) || SPUtils.get("app_unnormal_exit", false)) {
            LoginHelper.prepareUser(this);
            SPUtils.put("app_unnormal_exit", false);
        }
        // With no check done yet, a check is scheduled after the current delay, 0 at first. When
        // already checked, status 6 broadcasts login, which the receiver turns into starting
        // CoreService; any other status clears the flag and schedules a new check.
        if (!MyApplication.getInstance().mUserStatusChecked) {
            mUserCheckHander.sendEmptyMessageDelayed(MSG_USER_CHECK, mRetryCheckDelay);
        } else {
            if (MyApplication.getInstance().mUserStatus == 6) {
                LoginHelper.broadcastLogin(this);
            } else {
                MyApplication.getInstance().mUserStatusChecked = false;
                mUserCheckHander.sendEmptyMessageDelayed(MSG_USER_CHECK, mRetryCheckDelay);
            }
        }
        // The same receiver is registered for two filters. The single unregisterReceiver call in
        // onDestroy removes both registrations.
        registerReceiver(mUpdateReceiver, CardcastUiUpdateUtil.getUpdateActionFilter());
        // 用户消息更新
        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());
        // The screen listener only logs screen on, off and unlock events.
        screenListener = new ScreenListener(this);
        screenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                Log.d("wang", "MainActivity....开屏");
            }

            @Override
            public void onScreenOff() {
                Log.d("wang", "MainActivity....锁屏");
            }

            @Override
            public void onUserPresent() {
                Log.d("wang", "MainActivity....解锁");
            }
        });
        // Both flags are reset to false at each start of this screen.
        SPUtils.put("ne_push_sdk_inuse", false);
        SPUtils.put("ne_pull_sdk_inuse", false);
        // 下载资源服务
        startResDownloadService();
        mUploadController = new MyUploadServiceController();
        mUploadBind = mUploadController.bindUploadService(this, true);
        startNeBroadcastReceiveService();
        checkVersion(this);
        // Shows the circles passed in the intent; a network reload only happens later, on refresh,
        // resume or events.
        showMyLearningCircles();
        loadNotReadMsgNum();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("XMPPException");
        intentFilter.addAction("NoResponseException");
        intentFilter.addAction("NotConnectedException");
        registerReceiver(mLogReceiver, intentFilter);
        AlarmController.initAlarm(this);
        // The badge shows the number of unread push messages for the logged-in user, and the count
        // is also saved under "not_read_msg_num".
        int badgeCount = 0;
        if (PushMessageDao.getInstance().queryNotReadByToUserId(LoginHelper.getLoginUserId()) != null) {
            badgeCount = PushMessageDao.getInstance().queryNotReadByToUserId(LoginHelper.getLoginUserId()).size();
        }
        if (!SystemUtil.isMIUI()) {
            ShortcutBadger.applyCount(mContext, badgeCount);
        }
        SPUtils.put("not_read_msg_num",badgeCount);
        CloudDocumentDao.getInstance().deleteByUserId(mLoginUser.getUserId());
        // On Marshmallow and later, storage permission is requested at run time with request code
        // 1. Earlier versions cannot prompt, so a dialog offers to open the app's settings page.
        if (!SystemUtil.selfPermissionGranted(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Marshmallow+
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                // Pre-Marshmallow
                // 提示去设置中开启权限
                if (mPermissionDialog == null) {
                    mPermissionDialog = new PointDialog(this);
                }
                mPermissionDialog.setContent(getString(R.string.no_storage_permission));
                mPermissionDialog.setListener(new PointDialog.OnClickListener() {
                    @Override
                    public void onOkClick() {
                        SystemUtil.getAppDetailSettingIntent(MainActivity.this);
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
                mPermissionDialog.showDialog();
            }
        }

    }

    /**
     * 日志文件添加
     */
    private void addLog(String logInfo) {
        // Empty text is skipped. Otherwise the text is posted to the ADD_LOG endpoint with token,
        // user id and app version, and a network error shows the error-data toast.
        if (!TextUtils.isEmpty(logInfo)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", mAccessToken);
            params.put("userId", mLoginUser.getUserId());
            params.put("appVer", DeviceInfoUtil.getVersionName(mContext));
            params.put("logInfo", logInfo);
            StringJsonObjectRequest<String> request = new StringJsonObjectRequest<String>(mConfig.ADD_LOG,
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastUtil.showErrorData(MainActivity.this);
                            Log.i("aaa", "onErrorResponse");
                        }
                    }, new StringJsonObjectRequest.Listener<String>() {

                @Override
                public void onResponse(ObjectResult<String> result) {
                    boolean success = Result.defaultParser(MainActivity.this, result, true);
                    if (success) {
                        Log.i("aaa", "success");

                    }
                }
            }, String.class, params);
            addDefaultRequest(request);
        }
    }

    /**
     * Static so other screens can use the same status-bar look. From API 19 it makes the status
     * bar translucent and tints it with green_color_2b; below 19 it does nothing.
     */
    public static void initSystemBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(activity, true);

            tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.green_color_2b);
        }
    }

    /**
     * Started through mContext; stopResDownloadService stops the same service in onDestroy and
     * when the exit dialog is confirmed.
     */
    private void startResDownloadService() {
        Log.e("MainActivity.....", " call startResDownloadService()");
        Intent intent = new Intent(this, DownloadSourceService.class);
        mContext.startService(intent);
    }

    private void stopResDownloadService() {
        Intent intent = new Intent(this, DownloadSourceService.class);
        mContext.stopService(intent);
    }

    private void startNeBroadcastReceiveService() {
        Log.e("MainActivity.....", " call startNeBroadcastReceiveService()");
        Intent intent = new Intent(this, NEBroadcastReceiveService.class);
        mContext.startService(intent);
    }

    private void stopNeBroadcastReceiveService() {
        Intent intent = new Intent(this, NEBroadcastReceiveService.class);
        mContext.stopService(intent);
    }

    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS on the window's layout parameters and writes them
     * back, leaving the other flags as they are.
     */
    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Runs only while the network is up and no check has succeeded. If the network is down nothing
     * is scheduled, and onNetWorkStatusChange starts the cycle again when it returns. A failure
     * reschedules with the current delay, and success fetches permissions.
     */
    private void doUserCheck() {
        if (MyApplication.getInstance().isNetworkActive() && !MyApplication.getInstance().mUserStatusChecked) {
            LoginHelper.checkStatusForUpdate(this, new LoginHelper.OnCheckListener() {

                @Override
                public void onCheckFailed() {
                    mUserCheckHander.sendEmptyMessageDelayed(MSG_USER_CHECK, mRetryCheckDelay);
                }

                @Override
                public void onCheckSuccess() {
                    updateUserPermissions();
                }
            });
        }
    }

    /**
     * Removes any queued check message and cancels network requests queued under the "checkStatus"
     * tag, so no check finishes after logout or conflict.
     */
    private void cancelUserCheckIfExist() {
        mUserCheckHander.removeMessages(MSG_USER_CHECK);
        cancelAll("checkStatus");
    }

    /**
     * Removes every fragment this activity knows of and clears the fields, so the next tab change
     * creates fresh fragments. commitAllowingStateLoss is used because the receivers that call
     * this can fire after the state has been saved. With startAgain, a new MainActivity is
     * started.
     */
    private void removeNeedUserFragment(boolean startAgain) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (mHomeFragment != null) {
            fragmentTransaction.remove(mHomeFragment);
        }
        if (mOldHomeFragment != null) {
            fragmentTransaction.remove(mOldHomeFragment);
        }
        if (mCircleFragment != null) {
            fragmentTransaction.remove(mCircleFragment);
        }
        if (mMeFragment != null) {
            fragmentTransaction.remove(mMeFragment);
        }
        if (mOldMeFragment != null) {
            fragmentTransaction.remove(mOldMeFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
        mHomeFragment = null;
        mOldHomeFragment = null;
        mCircleFragment = null;
        mMeFragment = null;
        mOldMeFragment = null;
        mLastFragment = null;
        if (startAgain) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        int badgeCount = 0;
        if (PushMessageDao.getInstance().queryNotReadByToUserId(LoginHelper.getLoginUserId()) != null) {
            badgeCount = PushMessageDao.getInstance().queryNotReadByToUserId(LoginHelper.getLoginUserId()).size();
        }
        if (!SystemUtil.isMIUI()) {
            ShortcutBadger.applyCount(mContext, badgeCount);
        }
        SPUtils.put("not_read_msg_num",badgeCount);
        saveOfflineTime();
    }

    /**
     * 保存用户离线时间
     */
    private void saveOfflineTime() {
        // Time in whole seconds since the epoch. It is written to preferences, the in-memory user
        // and the user table, so all three agree.
        long time = System.currentTimeMillis() / 1000;
        Log.d("wang", "time_destory::" + time);
        PreferenceUtils.putLong(this, Constants.OFFLINE_TIME, time);
        mLoginUser.setOfflineTime(time);
        UserDao.getInstance().updateUnLineTime(mLoginUser.getUserId(), time);
    }

    @Subscribe
    public void onEventMainThread(RefreshMyCirclesEvent event) {
        mCurrentShowCircleId = mSelectedCircleId;
        mSelectedCircleId = 0;
        reloadMyLearningCirles(event.getEventType());
    }

    @Override
    protected void onDestroy() {
        Log.i("mjn", "MainActivity_ondestroy");
        PushMessageNumDao.getInstance().clearAll();

        saveEndTime();
        saveOfflineTime();
        stopResDownloadService(); // 停止资源下载
        stopNeBroadcastReceiveService();

        EventBus.getDefault().unregister(this);
        MyApplication.getInstance().unregisterNetWorkObserver(this);

        if (mXmppBind) {
            unbindService(mXmppServiceConnection);
        }
        unregisterReceiver(mUserLogInOutReceiver);
        unregisterReceiver(mLogReceiver);
        unregisterReceiver(mUpdateReceiver);

        if (mUploadBind) {
            mUploadController.unBind(this);
        }
        screenListener.unregisterListener();

        File cropDirFile = new File(AppDirsUtil.getCropSourceDir());
        if (cropDirFile.exists()) {
            FileUtil.delFolder(AppDirsUtil.getCropSourceDir());
        }

        super.onDestroy();
        System.exit(0);

    }

    /**
     * Stamps the current time in milliseconds as the end time on every live record whose file name
     * equals the begin_audio_filename string.
     */
    private void saveEndTime() {
        List<LiveRecord> liveRecordList = LiveRecordDao.getInstance().queryByFileName(getString(R.string
                .begin_audio_filename));
        if (liveRecordList != null && liveRecordList.size() > 0) {
            for (int i = 0; i < liveRecordList.size(); i++) {
                LiveRecord liveRecord = liveRecordList.get(i);
                liveRecord.setEndTime(System.currentTimeMillis());
                LiveRecordDao.getInstance().updateLiveRecord(liveRecord);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveOfflineTime();
    }

    /**
     * Finds the fragment in the content container and the tagged fragments again after a restart.
     * Both home fields get the discover-tagged fragment and both me fields get the me-tagged one.
     */
    private void restoreState(Bundle savedInstanceState) {
        mLastFragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        mCircleFragment = (CircleFragment) getSupportFragmentManager().findFragmentByTag(TAG_CIRCLE);
        mHomeFragment = (OldHomeFragment) getSupportFragmentManager().findFragmentByTag(TAG_DISCOVER);
        mOldHomeFragment = (OldHomeFragment) getSupportFragmentManager().findFragmentByTag(TAG_DISCOVER);
        mMeFragment = (OldMeFragment) getSupportFragmentManager().findFragmentByTag(TAG_ME);
        mOldMeFragment = (OldMeFragment) getSupportFragmentManager().findFragmentByTag(TAG_ME);
    }

    /**
     * Attaches the left sliding menu and wires the sort arrows, the add-circle row and the circle
     * list. The list starts empty, and its adapter gets per-circle markers from stored push
     * messages.
     */
    private void initView(Bundle savedInstanceState) {
        /* 加载菜单 */
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(R.layout.left_circle_menu);

        mTabRadioGroup = (DivideRadioGroup) findViewById(R.id.main_tab_radio_group);
        mTabRadioGroup.setOnCheckedChangeListener(mTabRadioGroupChangeListener);
        mJoinedCircleCountTv = (TextView) findViewById(R.id.tv_joined_circle_count);
        mPositiveSequenceIv = (ImageView) findViewById(R.id.iv_positive_sequence);
        mNegativeSequenceIv = (ImageView) findViewById(R.id.iv_negative_sequence);
        mPositiveSequenceIv.setVisibility(View.VISIBLE);
        mNegativeSequenceIv.setVisibility(View.GONE);
        findViewById(R.id.ll_add_circle).setOnClickListener(this);
        mPositiveSequenceIv.setOnClickListener(this);
        mNegativeSequenceIv.setOnClickListener(this);

        mloadHandler = new Handler();
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        mLearningCircleLv = (XListView) findViewById(R.id.lv_my_circle);
        // Load-more is turned on here; the footer text is then set per page in
        // showMyLearningCircles and loadMyLearningCircles.
        mLearningCircleLv.setPullLoadEnable(true); // 分页加载
        mLearningCircleList = new ArrayList<MyJoinedCircles.SimpleCircle>();
        mLearningCircleAdapter = new MyCircleAdapter<MyJoinedCircles.SimpleCircle>(mContext, mLearningCircleList);
        mLearningCircleAdapter.setmCircleIdKeyJson(PushMessageDao.getInstance().getMoreCircleId(mLoginUser
                .getUserId()));
        mLearningCircleLv.setAdapter(mLearningCircleAdapter);
        mLearningCircleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener subtracts one from the clicked position, so list index 0 is reached
                // at position 1. The clicked circle becomes both selected and shown, the fragment
                // is refreshed and the menu closes.
                mLearningCircleAdapter.setSelectedItem(position - 1);
                mLearningCircleAdapter.notifyDataSetChanged();
                MyJoinedCircles.SimpleCircle learningCircle = mLearningCircleList.get(position - 1);
                mSelectedCircleId = learningCircle.getCircleId();
                mCurrentShowCircleId = learningCircle.getCircleId();
                refreshCircleFragment();
                slidingMenu.toggle();
            }
        });
        mLearningCircleLv.setXListViewListener(this);
    }

    /**
     * Uses the circle page from the intent instead of a request. With circles present, it keeps a
     * current id that is in the list, clears the selection for an id that is not, and picks the
     * first circle when no id was given. Example: current 0 with list [4, 6] selects 4.
     */
    private void showMyLearningCircles() {
        // Null data or a page other than ten rows means no more pages, so the footer says so.
        if (myJoinedCircles==null || myJoinedCircles.getCircleList().size() != PAGE_SIZE ) {
            mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
            mLearningCircleLv.showFooterHint();
        }
        if (myJoinedCircles != null &&myJoinedCircles.getTotal() > 0) {
            mJoinedCircleCount = myJoinedCircles.getTotal();
            List<MyJoinedCircles.SimpleCircle> circleList =myJoinedCircles.getCircleList();
            if (circleList != null) {
                mLearningCircleList.addAll(circleList);
            }
            int position = findCirclePositionById(mCurrentShowCircleId, mLearningCircleList);
            if (position == -1) {
                if (mCurrentShowCircleId != 0) {
                    mSelectedCircleId = 0;
                    mLearningCircleAdapter.setSelectedItem(-1);
                } else {
                    mSelectedCircleId = mLearningCircleList.get(0).getCircleId();
                    mLearningCircleAdapter.setSelectedItem(0);
                    mCurrentShowCircleId = mLearningCircleList.get(0).getCircleId();
                }
            } else {
                mSelectedCircleId = mCurrentShowCircleId;
                mLearningCircleAdapter.setSelectedItem(position);
            }
            // A full page of ten shows the normal footer, so load-more can fetch page 2.
            if (circleList != null && circleList.size() == PAGE_SIZE) {
                mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mLearningCircleLv.showFooterHint();
            }
            mStartPageNo++;
        } else {
           // Empty result. When a circle was asked for and nothing is selected, only the highlight
           // is cleared; otherwise both ids go to 0 and the visible circle fragment is refreshed.
           if (mLearningCircleList.size()==0) {
                if (mCurrentShowCircleId != 0 && mSelectedCircleId==0) {
                    mSelectedCircleId = 0;
                    mLearningCircleAdapter.setSelectedItem(-1);
                } else {
                    mCurrentShowCircleId = 0;
                    mSelectedCircleId = 0;
                    mLearningCircleAdapter.setSelectedItem(-1);
                    if (isCircleFragmentChecked() && mFirstLoadCirclesFinished) {
                        refreshCircleFragment();
                    }
                }
               mJoinedCircleCount = 0;
            }
        }
        mJoinedCircleCountTv.setText("(" + mJoinedCircleCount + ")");
        mLearningCircleAdapter.notifyDataSetChanged();
        if (!mFirstLoadCirclesFinished) {
            mFirstLoadCirclesFinished = true;
        }
    }

    /**
     * Requests page mStartPageNo of the joined circles in the current sort order. A refresh
     * replaces the list, a load-more appends to it, and an eventType of 2 then forces the first
     * circle (or none) to be shown.
     */
    private void loadMyLearningCircles(final int eventType) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(PAGE_SIZE));
        params.put("type", String.valueOf(mCircleListOrderType));
        StringJsonObjectRequest<MyJoinedCircles> requestQuestions = new StringJsonObjectRequest<MyJoinedCircles>
                (MyApplication.getInstance().getConfig().MY_CIRCLE_LIST, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }, new StringJsonObjectRequest.Listener<MyJoinedCircles>() {

            @Override
            public void onResponse(ObjectResult<MyJoinedCircles> result) {
                boolean success = Result.defaultParser(MainActivity.this, result, true);
                // The footer is checked before success, so it also changes on a failed parse.
                if (result.getData() == null || result.getData().getCircleList().size() != PAGE_SIZE ) {
                    mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mLearningCircleLv.showFooterHint();
                }
                if (success) {
                    if (mIsRefresh) {
                        mLearningCircleList.clear();
                    }
                    MyJoinedCircles datas = result.getData();
                    if (datas != null && datas.getTotal() > 0) {
                        mJoinedCircleCount = datas.getTotal();
                        List<MyJoinedCircles.SimpleCircle> circleList =datas.getCircleList();
                        if (circleList != null) {
                            mLearningCircleList.addAll(circleList);
                        }
                        // The selection is only matched with the list on a refresh or the first
                        // load; load-more keeps the user's current choice.
                        if (mIsRefresh || !mFirstLoadCirclesFinished) {
                            int position = findCirclePositionById(mCurrentShowCircleId, mLearningCircleList);
                            if (position == -1) {
                                if (mCurrentShowCircleId != 0) {
                                    mSelectedCircleId = 0;
                                    mLearningCircleAdapter.setSelectedItem(-1);
                                } else {
                                    mSelectedCircleId = mLearningCircleList.get(0).getCircleId();
                                    mLearningCircleAdapter.setSelectedItem(0);
                                    mCurrentShowCircleId = mLearningCircleList.get(0).getCircleId();
                                    if (isCircleFragmentChecked() && mFirstLoadCirclesFinished) {
                                        refreshCircleFragment();
                                    }
                                }

                            } else {
                                mSelectedCircleId = mCurrentShowCircleId;
                                mLearningCircleAdapter.setSelectedItem(position);
                                if (isCircleFragmentChecked() && mFirstLoadCirclesFinished) {
                                    refreshCircleFragment();
                                }
                            }
                        }
                        if (circleList != null && circleList.size() == PAGE_SIZE) {
                            mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            mLearningCircleLv.showFooterHint();
                        }
                        mStartPageNo++;
                        // eventType 2 selects and shows the first circle of the new list. It comes
                        // from RefreshMyCirclesEvent.
                        if (eventType == 2) {
                            mLearningCircleAdapter.setSelectedItem(0);
                            MyJoinedCircles.SimpleCircle learningCircle = mLearningCircleList.get(0);
                            mSelectedCircleId = learningCircle.getCircleId();
                            mCurrentShowCircleId = learningCircle.getCircleId();
                            refreshCircleFragment();
                        }
                    } else {
                        // No circles. The same clearing rules as showMyLearningCircles apply, and
                        // eventType 2 also forces both ids to 0 and refreshes the fragment.
                        if (mLearningCircleList.size()==0) {
                            if (mCurrentShowCircleId != 0 && mSelectedCircleId==0) {
                                mSelectedCircleId = 0;
                                mLearningCircleAdapter.setSelectedItem(-1);
                            } else {
                                mCurrentShowCircleId = 0;
                                mSelectedCircleId = 0;
                                mLearningCircleAdapter.setSelectedItem(-1);
                                if (isCircleFragmentChecked() && mFirstLoadCirclesFinished) {
                                    refreshCircleFragment();
                                }
                            }
                            mJoinedCircleCount = 0;
                            if (eventType == 2) {
                                mCurrentShowCircleId = 0;
                                mSelectedCircleId = 0;
                                refreshCircleFragment();
                            }
                        }
                    }
                    mJoinedCircleCountTv.setText("(" + mJoinedCircleCount + ")");
                    mLearningCircleAdapter.notifyDataSetChanged();
                }
                mIsRefresh = false;
                if (!mFirstLoadCirclesFinished) {
                    mFirstLoadCirclesFinished = true;
                }
            }
        }, MyJoinedCircles.class, params);
        addDefaultRequest(requestQuestions);
    }

    /**
     * Fetches unread counts from the server, one entry per type and circle. Entries with circle id
     * 0 are skipped entirely. The others are saved, summed into category totals, turned into red
     * dots and per-circle markers, and cached in HandlerMessafeUtil for addRedPoint.
     */
    private void loadNotReadMsgNum() {
        if (!mIsLoading) {
            mIsLoading = true;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", mAccessToken);

            StringJsonArrayRequest<PushMessageNum> request = new StringJsonArrayRequest<PushMessageNum>(
                    MyApplication.getInstance().getConfig().GET_MESSAGE_COUNT, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    mIsLoading = false;
                }
            }, new StringJsonArrayRequest.Listener<PushMessageNum>() {

                @Override
                public void onResponse(ArrayResult<PushMessageNum> result) {
                    boolean success = Result.defaultParser(MainActivity.this, result, true);
                    List<PushMessageNum> pushMessageNumList = result.getData();
                    if (success && result.getData() != null && result.getData().size() != 0) {

                        JSONObject jsonObject = new JSONObject();
                        JSONObject circleIdKeyJson = new JSONObject();
                        int myMessageNum = 0;
                        int submitExamNum = 0;
                        int reviewMemberNum = 0;
                        int reviewLectureNum = 0;
                        int newHomeworkNum = 0;
                        int newExamNum = 0;
                        int newAnnouncementNum = 0;
                        try {
                            for (int i = 0; i < pushMessageNumList.size(); i++) {
                                if (pushMessageNumList.get(i).getCircleId() != 0) {
                                    PushMessageNumDao.getInstance().save(pushMessageNumList.get(i));
                                    PushMessageNum pushMessageNum = pushMessageNumList.get(i);
                                    int type = pushMessageNum.getType();
                                    int num = pushMessageNum.getNum();
                                    long circleId = pushMessageNum.getCircleId();
                                    // Builds a JSON object mapping each of these types to a comma
                                    // list of circle ids. Example: announcement entries for
                                    // circles 12 and 15 give that type's key the value "12,15",
                                    // and circleIdKeyJson gets "12":"-1" and "15":"-1".
                                    if (type == PushType.TYPE_NEW_ANNOUNCEMENT || type == PushType.TYPE_NEW_EXAM || type == PushType.TYPE_NEW_HOMEWORK) {
                                        if (circleId != 0) {
                                            circleIdKeyJson.put(String.valueOf(circleId), "-1");
                                            if (jsonObject.isNull(String.valueOf(type))) {
                                                jsonObject.put(String.valueOf(type), String.valueOf(circleId));
                                            } else {
                                                String circleIds = jsonObject.getString(String.valueOf(type));
                                                circleIds = circleIds + "," + String.valueOf(circleId);
                                                jsonObject.put(String.valueOf(type), circleIds);
                                            }
                                        }
                                    }
                                    // Sorts each entry's count into one category. Types not named
                                    // in any branch are still saved and marked, but they add to no
                                    // total.
                                    if (type == PushType.TYPE_IN_CIRCLE || type == PushType.TYPE_INVITE_CIRCLE || type == PushType.TYPE_REFUSE_CIRCLE || type == PushType.TYPE_NOT_IN_CIRCLE || type == PushType.TYPE_CIRCLE_OWNER
                                            || type == PushType.TYPE_CIRCLE_MANAGER || type == PushType.TYPE_INVITE_ORGANIZATION || type == PushType.TYPE_ORGANIZATION_AUTHENTICATION || type == PushType.TYPE_REVIEW_LECTURE_RESULT
                                            || type == PushType.TYPE_DELETE_LECTURE || type == PushType.TYPE_CANCLE_PUBLISH_LECTURE || type == PushType.TYPE_NEW_TOPIC || type == PushType.TYPE_NEW_LIVING
                                            || type == PushType.TYPE_NEW_SELFLEARNING || type == PushType.TYPE_TRANSCODING_RESULT || type == PushType.TYPE_PLATFORM_MESSAGES) {
                                        myMessageNum += num;
                                        Log.e("mjnNum", type + "****" + pushMessageNum.getCircleId() + "----" + num);
                                    } else if (type == PushType.TYPE_APPLY_CIRCLE) {//待审核成员
                                        reviewMemberNum += num;
                                        Log.e("mjnNum", type + "****" + pushMessageNum.getCircleId() + "----" + num);
                                    } else if (type == PushType.TYPE_PUBLISH_LECTURE) {
                                        reviewLectureNum += num;
                                        Log.e("mjnNum", type + "****" + pushMessageNum.getCircleId() + "----" + num);
                                    } else if (type == PushType.TYPE_NEW_HOMEWORK) {//作业提醒
                                        newHomeworkNum += num;
                                        Log.e("mjnNum", type + "****" + pushMessageNum.getCircleId() + "----" + num);
                                    } else if (type == PushType.TYPE_NEW_EXAM) {//考试提醒
                                        newExamNum += num;
                                        Log.e("mjnNum", type + "****" + pushMessageNum.getCircleId() + "----" + num);
                                    } else if (type == PushType.TYPE_NEW_ANNOUNCEMENT) {//公告提醒
                                        newAnnouncementNum += num;
                                        Log.e("mjnNum", type + "****" + pushMessageNum.getCircleId() + "----" + num);
                                    } else if (type == PushType.TYPE_SUBMIT_HOMEWORK || type == PushType.TYPE_SUBMIT_EXAM) {//批阅消息提醒
                                        submitExamNum += num;
                                        Log.e("mjnNum", type + "****" + pushMessageNum.getCircleId() + "----" + num);
                                    }
                                }
                            }
                            // Dots are only turned on here and never hidden; hiding is left to
                            // addRedPoint and the update receiver.
                            if (myMessageNum > 0 || reviewMemberNum > 0 || reviewLectureNum > 0 || newHomeworkNum >
                                    0 || submitExamNum > 0) {
                                mTabRadioGroup.findViewById(R.id.iv_mine_message_hint_number).setVisibility(View
                                        .VISIBLE);
                            }
                            // Matches addRedPoint: with isApp3 true, homework does not count
                            // toward the home dot.
                            if (AppIds.isApp3()) {
                                if (newExamNum > 0 || newAnnouncementNum > 0) {
                                    mTabRadioGroup.findViewById(R.id.iv_home_message_hint_number).setVisibility(View
                                            .VISIBLE);
                                }
                            } else {
                                if (newHomeworkNum > 0 || newExamNum > 0 || newAnnouncementNum > 0) {
                                    mTabRadioGroup.findViewById(R.id.iv_home_message_hint_number).setVisibility(View
                                            .VISIBLE);
                                }
                            }
                            // These cached totals are what addRedPoint later adds to the database
                            // counts.
                            MyApplication.getHandlerMessafeUtil().setmCircleTypeJson(jsonObject);
                            mLearningCircleAdapter.setmCircleIdKeyJson(circleIdKeyJson);
                            mLearningCircleAdapter.notifyDataSetChanged();
                            MyApplication.getHandlerMessafeUtil().setMyMessageNum(myMessageNum);
                            MyApplication.getHandlerMessafeUtil().setmSubmitNum(submitExamNum);
                            MyApplication.getHandlerMessafeUtil().setmReviewMemberNum(reviewMemberNum);
                            MyApplication.getHandlerMessafeUtil().setmReviewLectureNum(reviewLectureNum);
                            MyApplication.getHandlerMessafeUtil().setmNewHomeWorkNum(newHomeworkNum);
                            MyApplication.getHandlerMessafeUtil().setmNewExamNum(newExamNum);
                            MyApplication.getHandlerMessafeUtil().setmNewAnnouncementNum(newAnnouncementNum);
                            Log.e("mjnmessage", myMessageNum + "");
                            Log.e("mjnSubmit", submitExamNum + "");
                            Log.e("mjnreviewMem", reviewMemberNum + "");
                            Log.e("mjnreviewLec", reviewLectureNum + "");
                            Log.e("mjnNewHome", newHomeworkNum + "");
                            Log.e("mjnNewExam", newExamNum + "");
                            Log.e("mjnNEwAnnou", newAnnouncementNum + "");


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // Cleared after every response, including failures and empty lists, so later
                    // calls can run.
                    mIsLoading = false;
                }
            }, PushMessageNum.class, params);
            addDefaultRequest(request);
        }
    }

    /**
     * Returns the index of the first circle with this id, or -1 when the id is 0, the list is null
     * or nothing matches.
     */
    private int findCirclePositionById(int circleId, List<MyJoinedCircles.SimpleCircle> list) {
        int position = -1;
        if (circleId == 0 || list == null) {
            return position;
        }
        for (int i = 0; i < list.size(); i++) {
            MyJoinedCircles.SimpleCircle simpleCircle = list.get(i);
            if (circleId == simpleCircle.getCircleId()) {
                position = i;
                break;
            }
        }
        return position;
    }

    private boolean isCircleFragmentChecked() {
        return mTabRadioGroup.getCheckedRadioButtonId() == R.id.main_tab_one;
    }

    /**
     * Posting moves the event to a later turn of the main loop, and the id is read when the
     * runnable runs, not when it is posted.
     */
    public void refreshCircleFragment() {
        mloadHandler.post(new Runnable() {
            @Override
            public void run() {
                RefreshCircleFragmentEvent event = new RefreshCircleFragmentEvent();
                event.setCircleId(mCurrentShowCircleId);
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * The Handler is created on the calling thread, which is the main thread when the receivers
     * call it.
     */
    public void hidePopupWindow() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                HidePopupWindowEvent event = new HidePopupWindowEvent();
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Choosing the tab that is already shown returns without committing. Otherwise the old
     * fragment is detached, the new one is added once under its tag or attached again if detached,
     * and the red dots are redrawn.
     */
    private void changeFragment(Fragment addFragment, String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (mLastFragment == addFragment)
            return;
        if (mLastFragment != null && mLastFragment != addFragment) {
            fragmentTransaction.detach(mLastFragment);
        }
        if (addFragment != null) {
            if (!addFragment.isAdded()) {
                fragmentTransaction.add(R.id.main_content, addFragment, tag);
            }
            if (addFragment.isDetached()) {
                fragmentTransaction.attach(addFragment);
            }
            mLastFragment = addFragment;
            fragmentTransaction.commitAllowingStateLoss();
            addRedPoint();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监控/拦截/屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            PointDialog pointDialog = new PointDialog(this);
            pointDialog.showDialog();
            pointDialog.setContent(getString(R.string.sure_exit_app));
            pointDialog.setListener(new PointDialog.OnClickListener() {
                @Override
                public void onOkClick() {
                    stopResDownloadService();
                    stopNeBroadcastReceiveService();
                    finish();
                }

                @Override
                public void onCancelClick() {

                }
            });
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onNetWorkStatusChange(boolean connected) {
        if (connected && !MyApplication.getInstance().mUserStatusChecked) {
            mRetryCheckDelay = 0;
            mUserCheckHander.sendEmptyMessageDelayed(MSG_USER_CHECK, mRetryCheckDelay);
        }
    }

    @Override
    public void onNetWorkStatusChangeEx(boolean connected) {

    }

    @Override
    public void onNetWorkStatusOnlyGPRS() {

    }

    @Override
    public void onNetWorkStatusHasWifi() {

    }

    /**
     * Reached from checkTrade when the share flag is "1". It reads lecture id, live id, type and
     * start time from the application's JSON map. States 4–7 only show toasts; the other states
     * open self-learning, live, lecturer or pay screens.
     */
    private void getLectureInfo(final boolean isNeedBuy) {
        HashMap<String, String> params = new HashMap<String, String>();
        final String lectureId = MyApplication.getInstance().getmJsonObj("lectureId");
        params.put("lectureId", lectureId);
        params.put("access_token", mAccessToken);
        StringJsonObjectRequest<SharedJumpInfo> request = new StringJsonObjectRequest<SharedJumpInfo>(
                MyApplication.getInstance().getConfig().LECTURE_SHARE_JUMP_INFO, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                ToastUtil.showErrorNet(mContext);
                MyApplication.getInstance().setmJsonObj("isShared", "0");
                mIsChecking = false;
            }
        }, new StringJsonObjectRequest.Listener<SharedJumpInfo>() {
            @Override
            public void onResponse(ObjectResult<SharedJumpInfo> result) {
                boolean success = Result.defaultParser(MainActivity.this, result, true);
                SharedJumpInfo data = result.getData();

                if (success && data != null) {
                    String lectureTitle = data.getName();
                    String lectureDesc = data.getDescription();
                    String lectureCoverUrl = data.getUrl();
                    int type = 0;
                    // An empty type stays 0, which takes the branch that picks the screen from the
                    // lecture state.
                    if (!TextUtils.isEmpty(MyApplication.getInstance().getmJsonObj("type"))) {
                        type = Integer.parseInt(MyApplication.getInstance().getmJsonObj("type"));
                    }
                    int state = result.getData().getState();
                    if (state == 4 || state == 5) {
                        ToastUtil.showToast(mContext, R.string.living_end);
                    } else if (state == 6) {
                        ToastUtil.showToast(mContext, R.string.live_timeout);
                    } else if (state == 7) {
                        ToastUtil.showToast(mContext, R.string.selflearning_create_fail);
                    } else {
                        if (type == 0) {
                            String liveId = MyApplication.getInstance().getmJsonObj("liveId");
                            String userId = MyApplication.getInstance().getmJsonObj("userId");
                            // startTime must hold a number here, or the parse fails.
                            long startTimeLong = Long.parseLong(MyApplication.getInstance().getmJsonObj("startTime"));
                            if (state == 1) {
                                Intent intent;
                                if (isNeedBuy) {
                                    intent = new Intent(mContext, PaySelfLearningActivity.class);
                                    intent.putExtra("goodsId", result.getData().getGoodsId());
                                } else {
                                    intent = new Intent(mContext, SelfLearningActivity.class);
                                }
                                intent.putExtra("lectureId", lectureId);
                                intent.putExtra("liveId", liveId);
                                intent.putExtra("lectureTitle", lectureTitle);
                                intent.putExtra("lectureDesc", lectureDesc);
                                intent.putExtra("lectureCoverUrl", lectureCoverUrl);
                                startActivity(intent);
                            } else if (state == 2 || state == 3) {
                                // The lecture's own user gets the lecturer room. Everyone else
                                // gets the viewer room, or the pay page when a purchase is needed.
                                if (userId.equals(mLoginUser.getUserId())) {
                                    Intent intent = new Intent(mContext, LecturerLiveRoomActivity.class);
                                    intent.putExtra("lectureId", lectureId);
                                    intent.putExtra("liveId", liveId);
                                    intent.putExtra("lectureTitle", lectureTitle);
                                    intent.putExtra("lectureDesc", lectureDesc);
                                    startActivity(intent);
                                } else {
                                    Intent intent;
                                    if (isNeedBuy) {
                                        intent = new Intent(mContext, PayLiveLectureActivity.class);
                                        intent.putExtra("goodsId", result.getData().getGoodsId());
                                    } else {
                                        intent = new Intent(mContext, LiveRoomActivity.class);
                                    }
                                    intent.putExtra("lectureId", lectureId);
                                    intent.putExtra("liveId", liveId);
                                    intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(startTimeLong));
                                    intent.putExtra("lectureTitle", lectureTitle);
                                    intent.putExtra("lectureDesc", lectureDesc);
                                    intent.putExtra("lectureCoverUrl", lectureCoverUrl);
                                    intent.putExtra("state", state);
                                    startActivity(intent);
                                }
                            }

                        } else if (type == PushType.TYPE_START_LIVE) {
                            Intent intent = new Intent(MainActivity.this, LecturerLiveRoomActivity.class);
                            intent.putExtra("lectureId", MyApplication.getInstance().getmJsonObj("lectureId"));
                            intent.putExtra("liveId", MyApplication.getInstance().getmJsonObj("liveId"));
                            intent.putExtra("lectureTitle", lectureTitle);
                            intent.putExtra("lectureDesc", lectureDesc);
                            startActivity(intent);
                            MyApplication.getInstance().setmJsonObj("isShared", "0");
                        } else if (type == PushType.TYPE_WATCH_LIVE) {
                            Intent intent = new Intent(MainActivity.this, LiveRoomActivity.class);
                            intent.putExtra("lectureId", MyApplication.getInstance().getmJsonObj("lectureId"));
                            intent.putExtra("liveId", MyApplication.getInstance().getmJsonObj("liveId"));
                            intent.putExtra("startTime", MyApplication.getInstance().getmJsonObj("startTime"));
                            intent.putExtra("state", Integer.parseInt(MyApplication.getInstance().getmJsonObj("state")));
                            intent.putExtra("lectureTitle", lectureTitle);
                            intent.putExtra("lectureDesc", lectureDesc);
                            intent.putExtra("lectureCoverUrl", lectureCoverUrl);
                            startActivity(intent);
                            MyApplication.getInstance().setmJsonObj("isShared", "0");
                        }
                    }
                } else {
                    ToastUtil.showToast(mContext, R.string.no_data_return);
                }

                // The share flag and the checking guard are cleared after every response,
                // including failures.
                MyApplication.getInstance().setmJsonObj("isShared", "0");
                mIsChecking = false;
            }
        }, SharedJumpInfo.class, params);
        addDefaultRequest(request);
    }

    /**
     * Asks the server whether the item needs buying and passes the boolean result on as isNeedBuy.
     * Only type 1 is acted on: share flag "1" goes to getLectureInfo and anything else goes to
     * checkLiveState.
     */
    private void checkTrade(final int type) {
        if (mIsChecking) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.jump_checking));
        } else {
            mIsChecking = true;
            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("access_token", LoginHelper.getAccessToken());
            requestParams.put("itemType", String.valueOf(type));
            requestParams.put("itemId", MyApplication.getInstance().getmJsonObj("lectureId"));
            StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<Boolean>(MyApplication.getInstance()
                    .getConfig().CHECK_IS_TRADE, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtil.showErrorNet(mContext);
                    mIsChecking = false;
                }
            }, new StringJsonObjectRequest.Listener<Boolean>() {
                @Override
                public void onResponse(ObjectResult<Boolean> result) {
                    boolean success = Result.defaultParser(mContext, result, true);
                    if (success) {
                        String isShared = MyApplication.getInstance().getmJsonObj("isShared");
                        if (type == 1) {
                            if (isShared.equals("1")) {
                                getLectureInfo(result.getData());
                            } else {
                                checkLiveState(result.getData());
                            }

                        }
                    } else {
                        mIsChecking = false;
                    }
                }
            }, Boolean.class, requestParams);
            // This request goes through the application's FastVolley queue with a null tag instead
            // of addDefaultRequest.
            MyApplication.getInstance().getFastVolley().addDefaultRequest(null, requestaa);
        }
    }

    /**
     * Clears the share flag first, so the work is not repeated on the next resume. It handles only
     * NEW_LIVING (which needs a teacherUserId), START_LIVE and WATCH_LIVE; other types clear the
     * guard and return.
     */
    private void checkLiveState(final boolean isNeedBuy) {
        MyApplication.getInstance().setmJsonObj("isShared", "0");
        teacherUserId = "";
        final String type = MyApplication.getInstance().getmJsonObj("type");
        if (type.equals(String.valueOf(PushType.TYPE_NEW_LIVING))) {
            if (TextUtils.isEmpty(MyApplication.getInstance().getmJsonObj("teacherUserId"))) {
                ToastUtil.showToast(mContext, getString(R.string.lack_of_information));
                mIsChecking = false;
                return;
            }
            teacherUserId = MyApplication.getInstance().getmJsonObj("teacherUserId");
        } else {
            if (!type.equals(String.valueOf(PushType.TYPE_START_LIVE)) && !type.equals(String.valueOf(PushType.TYPE_WATCH_LIVE))) {
                mIsChecking = false;
                return;
            }
        }
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", LoginHelper.getAccessToken());
        final String liveId = MyApplication.getInstance().getmJsonObj("liveId");
        requestParams.put("liveId", liveId);

        StringJsonObjectRequest<LiveState> requestaa = new StringJsonObjectRequest<LiveState>(MyApplication
                .getInstance().getConfig().GET_LIVE_STATE, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
                mIsChecking = false;
            }
        }, new StringJsonObjectRequest.Listener<LiveState>() {
            @Override
            public void onResponse(ObjectResult<LiveState> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success && result != null) {
                    Intent playIntent = null;
                    int state = result.getData().getState();
                    if (result.getData().isIsdelete()) {
                        ToastUtil.showToast(mContext, R.string.living_not_exist);
                    } else {
                        try {
                            long startTimeLong = 0;
                            // With no startTime stored, 0 is used.
                            if (MyApplication.getInstance().getmJsonObj("startTime") != null)
                                startTimeLong = Long.parseLong(MyApplication.getInstance().getmJsonObj("startTime"));
                            if (state == 4 || state == 5) {
                                ToastUtil.showToast(mContext, R.string.living_end);
                            } else if (state == 6) {
                                ToastUtil.showToast(mContext, R.string.live_timeout);
                            } else if (state == 7) {
                                ToastUtil.showToast(mContext, R.string.selflearning_create_fail);
                            } else if (state == 2 || state == 3) {
                                // The lecturer room opens when the user is the teacher or the push
                                // type is START_LIVE. Only viewers get the start time and state
                                // extras.
                                if (mLoginUser.getUserId().equals(teacherUserId)
                                        || type.equals(String.valueOf(PushType.TYPE_START_LIVE))) {
                                    playIntent = new Intent(mContext, LecturerLiveRoomActivity.class);

                                } else {
                                    if (isNeedBuy) {
                                        playIntent = new Intent(mContext, PayLiveLectureActivity.class);
                                        playIntent.putExtra("goodsId", result.getData().getGoodsId());
                                    } else {
                                        playIntent = new Intent(mContext, LiveRoomActivity.class);
                                    }
                                    playIntent.putExtra("startTime", DateFormatUtil.getLivingStartTime(startTimeLong));
                                    playIntent.putExtra("state", state);
                                }
                                playIntent.putExtra("lectureId", MyApplication.getInstance().getmJsonObj("lectureId"));
                                playIntent.putExtra("liveId", MyApplication.getInstance().getmJsonObj("liveId"));
                            } else if (state == 1) {
                                if (isNeedBuy) {
                                    playIntent = new Intent(mContext, PaySelfLearningActivity.class);
                                    playIntent.putExtra("goodsId", result.getData().getGoodsId());
                                } else {
                                    playIntent = new Intent(mContext, SelfLearningActivity.class);
                                }
                                playIntent.putExtra("lectureId", MyApplication.getInstance().getmJsonObj("lectureId"));
                                playIntent.putExtra("liveId", MyApplication.getInstance().getmJsonObj("liveId"));
                            }
                            if (playIntent != null) {
                                mContext.startActivity(playIntent);
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
                mIsChecking = false;
            }
        }, LiveState.class, requestParams);
        addDefaultRequest(requestaa);
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<UserEventState> userEventStates = UserEventDao.getInstance().queryByUserId(mLoginUser.getUserId());
        if (userEventStates != null && userEventStates.size() > 0) {
            if (userEventStates.get(0).getType().equals("1")) {
                setQuitSelfStudy(userEventStates.get(0));
            } else {
                setQuitLive(userEventStates.get(0));
            }
        }

        if (mIsPerfect) {
            invitationCircle(this);
            mIsPerfect = false;
        }

        // After the first load, every resume reloads the circle list, one second later.
        if (mFirstLoadCirclesFinished) {
            reloadMyLearningCirles(0);
        }

        // Acts on the share flag from the application's JSON map. "2" opens a courseware file, "1"
        // and "5" start a purchase check, and "3" and "4" open a circle's detail screen unless
        // that circle is already shown. "3" then becomes "-1" and "4" becomes "0".
        String isShared = MyApplication.getInstance().getmJsonObj("isShared");
        if(isShared .equals("2")) {
            Log.i("aaa","dataurl:"+MyApplication.getInstance().getmJsonObj("dataurl"));
            startActivity(new Intent(this, CloudCoursewareActivity.class).putExtra("filePath", MyApplication.getInstance().getmJsonObj("dataurl")));
            MyApplication.getInstance().setmJsonObj("isShared", "0");
        }else if (isShared .equals("1")) {
            checkTrade(1);
        } else if (isShared.equals("3")) {
            if(mCurrentShowCircleId!=Integer.parseInt(MyApplication.getInstance().getmJsonObj("circleId"))) {
                Intent intent = new Intent(mContext, LearningCircleDetailActivity.class);
                intent.putExtra("circleId", Integer.parseInt(MyApplication.getInstance().getmJsonObj("circleId")));
                startActivity(intent);
                MyApplication.getInstance().setmJsonObj("isShared","-1");
            }
        }else if (isShared .equals("4")) {
            if(mCurrentShowCircleId!=Integer.parseInt(MyApplication.getInstance().getmJsonObj("circleId"))) {
                Intent intent = new Intent(mContext, LearningCircleDetailActivity.class);
                intent.putExtra("circleId", Integer.parseInt(MyApplication.getInstance().getmJsonObj("circleId")));
                startActivity(intent);
                MyApplication.getInstance().setmJsonObj("isShared","0");
            }
        }else if (isShared .equals("5")) {
            checkTrade(1);
        }
        addRedPoint();
    }

    /**
     * Each dot adds unread push messages from the database to the totals cached by
     * loadNotReadMsgNum. Example: 0 unread for view 2 plus 3 pending member reviews lights the
     * mine dot.
     */
    private void addRedPoint() {
        if (AppIds.isApp3()) {
            int number = PushMessageDao.getInstance().queryCountNotReadMsgByView(4);
            number += MyApplication.getHandlerMessafeUtil().getmNewAnnouncementNum();
            number += MyApplication.getHandlerMessafeUtil().getmNewExamNum();
            if (number > 0) {
                mTabRadioGroup.findViewById(R.id.iv_home_message_hint_number).setVisibility(View.VISIBLE);
            } else {
                mTabRadioGroup.findViewById(R.id.iv_home_message_hint_number).setVisibility(View.GONE);
            }
        } else {
            int number = PushMessageDao.getInstance().queryCountNotReadMsgByView(1);
            number += MyApplication.getHandlerMessafeUtil().getmNewAnnouncementNum();
            number += MyApplication.getHandlerMessafeUtil().getmNewHomeWorkNum();
            number += MyApplication.getHandlerMessafeUtil().getmNewExamNum();
            if (number > 0) {
                mTabRadioGroup.findViewById(R.id.iv_home_message_hint_number).setVisibility(View.VISIBLE);
            } else {
                mTabRadioGroup.findViewById(R.id.iv_home_message_hint_number).setVisibility(View.GONE);
            }
        }

        int number = PushMessageDao.getInstance().queryCountNotReadMsgByView(2);
        number += MyApplication.getHandlerMessafeUtil().getMyMessageNum();
        number += MyApplication.getHandlerMessafeUtil().getmReviewLectureNum();
        number += MyApplication.getHandlerMessafeUtil().getmReviewMemberNum();
        number += MyApplication.getHandlerMessafeUtil().getmSubmitNum();
        number += MyApplication.getHandlerMessafeUtil().getmNewHomeWorkNum();
        if (number > 0) {
            mTabRadioGroup.findViewById(R.id.iv_mine_message_hint_number).setVisibility(View.VISIBLE);
        } else {
            mTabRadioGroup.findViewById(R.id.iv_mine_message_hint_number).setVisibility(View.GONE);
        }
    }

    /**
     * Reports time spent in a live session for the stored lecture, live and circle. The local
     * record is deleted only on success.
     */
    private void setQuitLive(final UserEventState userEvent) {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("lectureId", userEvent.getLectureId());
        requestParams.put("liveId", userEvent.getLiveId());
        requestParams.put("circleId", userEvent.getCircleId());
        requestParams.put("learningTime", String.valueOf(userEvent.getLearningTime()));
        Log.i("aaa","main.setquieLive:"+userEvent.getLearningTime());
        StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<Boolean>(mConfig.QUIT_LIVE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if(success){
                    UserEventDao.getInstance().delete(userEvent);
                }
            }
        }, Boolean.class, requestParams);
        addDefaultRequest(requestaa);
    }

    /**
     * Same as setQuitLive for self-study, without a lecture id but with the event type.
     */
    private void setQuitSelfStudy(final UserEventState userEvent) {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("liveId", userEvent.getLiveId());
        requestParams.put("circleId", userEvent.getCircleId());
        requestParams.put("learningTime", String.valueOf(userEvent.getLearningTime()));
        requestParams.put("type", userEvent.getType());
        StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<Boolean>(mConfig.QUIT_SELFSTUDY, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                boolean success = Result.defaultParser(MainActivity.this, result, true);
                if(success){
                    UserEventDao.getInstance().delete(userEvent);
                    Log.i("aaa","deleteSuccess");
                }
            }
        }, Boolean.class, requestParams);
        addDefaultRequest(requestaa);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Does nothing until the XMPP service is bound.
     */
    public void exitMucChat(String toUserId) {
        if (mCoreService != null) {
            mCoreService.exitMucChat(toUserId);
        }
    }

    /**
     * Fetches the user and copies the teacher flag, admin flag and menu list into the user table
     * and mLoginUser, then broadcasts the change.
     */
    private void updateUserPermissions() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        StringJsonObjectRequest<User> request = new StringJsonObjectRequest<User>(mConfig.USER_GET_URL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<User>() {
            @Override
            public void onResponse(ObjectResult<User> result) {
                if (Result.defaultParser(MainActivity.this, result, true)) {
                    User user = result.getData();
                    UserDao.getInstance().updateTeacherFlag(user.getUserId(), user.getTeacherFlag());
                    UserDao.getInstance().updateAdminFlag(user.getUserId(), user.getAdminFlag());
                    UserDao.getInstance().updateMenuList(user.getUserId(), user.getMenuList());
                    mLoginUser.setMenuList(user.getMenuList());
                    mLoginUser.setAdminFlag(user.getAdminFlag());
                    mLoginUser.setTeacherFlag(user.getTeacherFlag());
                    Log.e("mjn",mLoginUser.getMenuList());
                    MyApplication.getHandlerMessafeUtil().broadcastUpdatePemission(MainActivity.this);
                }
            }
        }, User.class, params);
        addDefaultRequest(request);
    }

    /**
     * Replaces mLoginUser only when the table update succeeds, then broadcasts it; a failed parse
     * or update shows the user-update-failed toast.
     */
    private void downloadUserInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);

        StringJsonObjectRequest<User> request = new StringJsonObjectRequest<User>(mConfig
                .USER_GET_URL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<User>() {
            @Override
            public void onResponse(ObjectResult<User> result) {
                if (Result.defaultParser(mContext, result, false)) {
                    User user = result.getData();
                    if (UserDao.getInstance().updateByUser(user)) {
                        mLoginUser = user;
                        MyApplication.getHandlerMessafeUtil().broadcastUpdateUser(MainActivity.this);
                    } else {
                        ToastUtil.showToast(MainActivity.this, getString(R.string.user_update_fail));
                    }
                } else {
                    ToastUtil.showToast(MainActivity.this, getString(R.string.user_update_fail));
                }
            }
        }, User.class, params);
        addDefaultRequest(request);
    }

    /**
     * The sort arrows swap visibility so only the icon for the other order shows, set the order
     * type and reload from page 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_add_circle:
                startActivity(new Intent(this, AllLearningCircleActivity.class));
                break;
            case R.id.iv_positive_sequence:
                mPositiveSequenceIv.setVisibility(View.GONE);
                mNegativeSequenceIv.setVisibility(View.VISIBLE);
                mCircleListOrderType = ORDER_TYPE_NEGATIVE;
                reloadMyLearningCirles(0);
                break;
            case R.id.iv_negative_sequence:
                mNegativeSequenceIv.setVisibility(View.GONE);
                mPositiveSequenceIv.setVisibility(View.VISIBLE);
                mCircleListOrderType = ORDER_TYPE_POSITIVE;
                reloadMyLearningCirles(0);
                break;
        }
    }

    /**
     * Waits one second, then resets the footer, marks the load as a refresh, starts from page 1
     * and requests the list.
     */
    public void reloadMyLearningCirles(final int eventType) {
        mloadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mIsRefresh = true;
                mStartPageNo = 1;
                loadMyLearningCircles(eventType);
                updateRefreshTime();
            }
        }, 1000);
    }

    /**
     * Keeps mStartPageNo and mIsRefresh as they are, so the next page is appended to the list.
     */
    public void loadMoreMyLearningCircles() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMyLearningCircles(0);
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        reloadMyLearningCirles(0);

    }

    @Override
    public void onLoadMore() {
        loadMoreMyLearningCircles();
    }

    /**
     * Stops both list animations. The header shows the time saved by the previous refresh, or now
     * if none was saved, and then now is saved. Example: refreshes at 10:00 and 10:05 make the
     * second one show 10:00.
     */
    private void updateRefreshTime() {
        mLearningCircleLv.stopRefresh();
        mLearningCircleLv.stopLoadMore();
        String mUpdateTime = SPUtils.get("my_circle_list_update_time", "");
        if (mUpdateTime == null || mUpdateTime.isEmpty()) {
            mLearningCircleLv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        } else {
            mLearningCircleLv.setRefreshTime(mUpdateTime);
        }
        SPUtils.put("my_circle_list_update_time", mSimpleDateFormat.format(new Date()));
    }

    /**
     * Called by the circle fragment to open or close the sliding circle menu.
     */
    @Override
    public void onShowCircle() {
        slidingMenu.toggle();
    }

    // 升级
    private void checkVersion(final Activity activity) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appId", String.valueOf(3L));
        params.put("type", String.valueOf(1));
        params.put("ver", DeviceInfoUtil.getVersionName(this));
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<Integer>(mConfig.CHECK_VERSION, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.e("checkVersion: ", "volleyError");
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean success = Result.defaultParser(MainActivity.this, result, false);
                if (success) {
                    int upgradeId = result.getData();
                    if (upgradeId > 0) {
                        getVersion(upgradeId);
                    } else {
                        if (TextUtils.isEmpty(mLoginUser.getTelephone()) && !SPUtils.get(LoginHelper.getLoginUserId(), false)) {
                            PerfectRealNameDialog perfectRealNameDialog = new PerfectRealNameDialog(MainActivity.this);
                            perfectRealNameDialog.showDialog();
                            perfectRealNameDialog.setListener(new PerfectRealNameDialog.OnClickListener() {
                                @Override
                                public void onOkClick() {
                                    startActivity(new Intent(MainActivity.this, MyBaseInfoActivity.class));
                                    mIsPerfect = true;
                                }

                                @Override
                                public void onCancelClick() {
                                    invitationCircle(activity);
                                }
                            });
                        } else {
                            invitationCircle(activity);
                        }
                    }
                }
            }
        }, Integer.class, params);
        addDefaultRequest(request);
    }

    /**
     * Fetches the version record for the upgrade id and shows the update dialog when data comes
     * back.
     */
    private void getVersion(int upgradeId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("versionId", String.valueOf(upgradeId));
        StringJsonObjectRequest<Version> request = new StringJsonObjectRequest<Version>(mConfig.GET_VERSION, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.e("getVersion: ", "volleyError");
            }
        }, new StringJsonObjectRequest.Listener<Version>() {
            @Override
            public void onResponse(ObjectResult<Version> result) {
                boolean success = Result.defaultParser(MainActivity.this, result, true);
                if (success && result.getData() != null) {
                    showUpdataDialog(result.getData());
                }
            }
        }, Version.class, params);

        addDefaultRequest(request);
    }

    private List<LearningCircleInviteMsg> mNotAutoInviteList;

    /**
     * Invitations of the auto-accept type are accepted at once. The rest are added to
     * mNotAutoInviteList, and one dialog shows how many there are with a link to the invitation
     * list.
     */
    private void invitationCircle(final Activity activity) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        StringJsonArrayRequest<LearningCircleInviteMsg> request = new StringJsonArrayRequest<LearningCircleInviteMsg>(
                mConfig.INVITATION_FROM_CIRCLE, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
            }
        }, new StringJsonArrayRequest.Listener<LearningCircleInviteMsg>() {

            @Override
            public void onResponse(ArrayResult<LearningCircleInviteMsg> result) {
                boolean success = Result.defaultParser(MainActivity.this, result, false);
                if (success && result.getData() != null && result.getData().size() > 0) {
                    for (int i = 0; i < result.getData().size(); i++) {
                        if (result.getData().get(i).getInviteType() == INVITE_TYPE_AUTO_ACCEPT) {
                            autoAcceptInvite(result.getData().get(i).getId());
                        } else {
                            if (mNotAutoInviteList == null) {
                                mNotAutoInviteList = new ArrayList<LearningCircleInviteMsg>();
                            }
                            mNotAutoInviteList.add(result.getData().get(i));
                        }
                    }
                    if (mNotAutoInviteList != null && mNotAutoInviteList.size() > 0) {
                        //CircleInviteDialog对话框提示邀请
                        CircleInviteDialog dialog = new CircleInviteDialog(activity);
                        dialog.showDialog();
                        dialog.setContent(mNotAutoInviteList.size(), null);
                        dialog.setListener(new CircleInviteDialog.OnClickListener() {
                            @Override
                            public void onLookClick() {
                                startActivity(new Intent(mContext, CircleInviteMsgActivity.class));
                            }
                        });
                    }

                }
            }
        }, LearningCircleInviteMsg.class, params);
        addDefaultRequest(request);
    }

    /**
     * Accepts one invitation by id; the reply only goes through the default parser.
     */
    private void autoAcceptInvite(long inviteId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("inviteId", String.valueOf(inviteId));
        StringJsonObjectRequest<Version> request = new StringJsonObjectRequest<Version>(mConfig.AUTO_ACCEPT_INVITE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                    }
                }, new StringJsonObjectRequest.Listener<Version>() {
            @Override
            public void onResponse(ObjectResult<Version> result) {
                boolean success = Result.defaultParser(MainActivity.this, result, true);
                if (success && result.getData() != null) {

                }
            }
        }, Version.class, params);

        addDefaultRequest(request);
    }

    /**
     * Saves the forced flag, download path and size for the later download and failure dialog. The
     * server text is shown, or a default string when it is empty.
     */
    protected void showUpdataDialog(Version version) {
        if (version != null) {
            mIsForceUpgrade = version.isForced();
            mApkDownloadUrl = version.getPath();
            mApkSize = version.getSize();
            mVerUpdateDialog = new VerUpdateDialog(this, this, version.getVer(), mIsForceUpgrade);
            String upgradeDesc;
            if (StringUtils.isEmpty(version.getIntroduce())) {
                upgradeDesc = getResources().getString(R.string.app_update_desc);
            } else {
                upgradeDesc = version.getIntroduce();
            }
            mVerUpdateDialog.setContent(upgradeDesc);
            mVerUpdateDialog.showDialog();
        }
    }

    @Override
    public void onUpdateNow() {
        downLoadApk(mApkDownloadUrl, mApkSize);
    }

    /**
     * Shows a progress dialog with the size in MB to two decimals: 5242880 bytes shows "5.00MB".
     * The file name is the part after the last '/', so "files/app.apk" gives "app.apk". The file
     * goes in the apk folder under the downloads dir.
     */
    protected void downLoadApk(String downloadUrl, long apkSize) {
        pd = new ProgressDialog(this);
        if (pd != null) {
            pd.setCancelable(false);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            float apkSizeMb = 1.0f * apkSize / (float) (1024 * 1024);
            DecimalFormat formatNum = new DecimalFormat("##0.00");
            String message = getResources().getString(R.string.app_update_waiting) + "  (" +
                    formatNum.format(apkSizeMb) + "MB)";
            pd.setMessage(message);
            pd.setMax(100);
            pd.show();
        }
        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        String fileSavePath = AppDirsUtil.getDownloadsDir() + File.separator + "apk";
        File file = new File(fileSavePath);
        if (!file.exists()) {
            // mkdir creates only the last folder, so the downloads dir must already exist.
            file.mkdir();
        }
        mApkFileFullPath = fileSavePath + File.separator + fileName;
        DownloadTaskEx downloadTask = new DownloadTaskEx(downloadUrl, mApkFileFullPath, this);
        downloadTask.start();
    }

    @Override
    public void onDownloadSuccess(int liveId, int resId, String resName, String fullPath, String downloadUrl) {
        Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_SUCC);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onDownloadFailed(int liveId, int resId, String resName, String fileDir) {
        // The partial file is deleted before reporting failure.
        File failedFile = new File(fileDir);
        if (failedFile.exists()) {
            failedFile.delete();
        }
        Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_FAILED);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onDownloadProgress(int liveId, int resId, String resName, long downloadedSize) {

    }

    @Override
    public void onDownloadProgress(int progress) {
        Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_PERCENT);
        Bundle bundle = new Bundle();
        bundle.putInt("percent", progress);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Opens the downloaded APK with the package-archive MIME type so the system installer runs,
     * then finishes this screen. It does nothing if the file is missing.
     */
    protected void installApk() {
        File file = new File(mApkFileFullPath);
        if (file.exists()) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            startActivity(intent);
            finish();
        }
    }

    /**
     * Cannot be dismissed by Back or by tapping outside. A forced upgrade offers only OK, which
     * finishes the screen; a normal upgrade adds Cancel, which just closes the dialog.
     */
    protected void showFailDialog() {
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setTitle(R.string.prompt_title);
        if (mIsForceUpgrade) {
            builer.setMessage(R.string.app_update_failed_force);
            builer.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
        } else {
            builer.setMessage(R.string.app_update_failed_normal);
            builer.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builer.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        AlertDialog dialog = builer.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onMessageSendStateChange(int messageState, int msg_id) {

    }

    /**
     * Chat messages of type 1002 open InviteDialogActivity unless SystemUtil.isForeground reports
     * that class as in front. Returning false passes the message on.
     */
    @Override
    public boolean onNewMessage(final String fromUserId, ChatMessage message, boolean isGroupMsg) {
        if (message.getType() == 1002) {
            if(!SystemUtil.isForeground(this,"com.zalmeren.gClass.InviteDialogActivity")) {
                startActivity(new Intent(this,InviteDialogActivity.class));
            }
        }
        return false;
    }
}
