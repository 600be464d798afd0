/*
 * Builds the "me" menu. On the first view creation, each row in ROW_IDS keeps its own label as its
 * tag and gets this click listener, and a receiver for HandlerMessafeUtil's update action is
 * registered on the activity. refresh runs on every resume and on each such broadcast: it shows
 * the admin and teacher rows according to the logged-in user's flags and appends unread counts,
 * taken from the shared HandlerMessafeUtil, to five labels. Clicks map row ids to screens, and
 * onDestroy unregisters the receiver.
 */
package com.zalmeren.gClass.ui.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.User;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.base.EasyFragment;
import com.zalmeren.gClass.ui.createlive.MyTeachLectureActivity;
import com.zalmeren.gClass.ui.home.LiveOrLearningActivity;
import com.zalmeren.gClass.ui.homework.MyHomeworkActivity;
import com.zalmeren.gClass.ui.homework.TeacherHomeworksActivity;
import com.zalmeren.gClass.ui.pay.HaveBoughtActivity;
import com.zalmeren.gClass.ui.pay.MyOrdersActivity;
import com.zalmeren.gClass.ui.pay.WalletActivity;
import com.zalmeren.gClass.ui.review.ReviewMemberActivity;
import com.zalmeren.gClass.util.HandlerMessafeUtil;

/**
 * 我的：个人资料、设置、消息、讲座、收藏、关注、缓存、订单、已购、钱包、讲课；管理员审核成员，老师批阅作业。
 * 消息数与主界面“我的”红点同源（HandlerMessafeUtil）。
 */
public class OldMeFragment extends EasyFragment implements View.OnClickListener {
    /**
     * Every id here must be a TextView in fragment_old_me, because the cast in onCreateView and
     * the tag read by showNum depend on it.
     */
    private static final int[] ROW_IDS = {R.id.tv_me_base_info, R.id.tv_me_message, R.id.tv_me_lecture,
            R.id.tv_me_favorite, R.id.tv_me_attention_live, R.id.tv_me_attention_learning, R.id.tv_me_homework,
            R.id.tv_me_teach_lecture, R.id.tv_me_cache, R.id.tv_me_orders, R.id.tv_me_bought, R.id.tv_me_wallet,
            R.id.tv_me_review_member, R.id.tv_me_correct_homework, R.id.tv_me_setting};

    /**
     * Held in a field so the same object can be unregistered in onDestroy.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_old_me;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean createView) {
        // Runs only on first inflation, because EasyFragment reuses the kept view; repeating it
        // would register the receiver a second time.
        if (createView) {
            for (int id : ROW_IDS) {
                TextView row = (TextView) findViewById(id);
                // The layout's label is kept so counts can be re-appended without piling up on
                // earlier ones.
                row.setTag(row.getText());
                row.setOnClickListener(this);
            }
            getActivity().registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes each time the screen returns to the front, in addition to the broadcast.
        refresh();
    }

    /**
     * 按用户的管理员/老师身份显示入口，并在入口后显示未读数
     */
    private void refresh() {
        // The host must be a BaseActivity; a null user hides both the review-member and
        // correct-homework rows.
        User user = ((BaseActivity) getActivity()).mLoginUser;
        HandlerMessafeUtil util = MyApplication.getHandlerMessafeUtil();
        findViewById(R.id.tv_me_review_member).setVisibility(user != null && user.getAdminFlag() == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_me_correct_homework).setVisibility(user != null && user.getTeacherFlag() == 1 ? View.VISIBLE : View.GONE);
        showNum(R.id.tv_me_message, util.getMyMessageNum());
        showNum(R.id.tv_me_teach_lecture, util.getmReviewLectureNum());
        showNum(R.id.tv_me_review_member, util.getmReviewMemberNum());
        showNum(R.id.tv_me_correct_homework, util.getmSubmitNum());
        showNum(R.id.tv_me_homework, util.getmNewHomeWorkNum());
    }

    private void showNum(int id, int num) {
        TextView row = (TextView) findViewById(id);
        // A positive count adds full-width parentheses, e.g. tag 消息 and 3 give 消息（3）; 0 or less
        // restores the bare label.
        row.setText(num > 0 ? row.getTag() + "（" + num + "）" : String.valueOf(row.getTag()));
    }

    @Override
    public void onClick(View v) {
        Class<?> screen;
        switch (v.getId()) {
            case R.id.tv_me_base_info:
                screen = MyBaseInfoActivity.class;
                break;
            case R.id.tv_me_message:
                screen = PushMessageActivity.class;
                break;
            case R.id.tv_me_lecture:
                screen = MyLectureActivity.class;
                break;
            case R.id.tv_me_favorite:
                screen = FavoriteLectureActivity.class;
                break;
            case R.id.tv_me_attention_live:
            // Both attention rows open the same screen and are told apart by liveFlag below.
            case R.id.tv_me_attention_learning:
                screen = LiveOrLearningActivity.class;
                break;
            case R.id.tv_me_homework:
                screen = MyHomeworkActivity.class;
                break;
            case R.id.tv_me_teach_lecture:
                screen = MyTeachLectureActivity.class;
                break;
            case R.id.tv_me_cache:
                screen = CacheListActivity.class;
                break;
            case R.id.tv_me_orders:
                screen = MyOrdersActivity.class;
                break;
            case R.id.tv_me_bought:
                screen = HaveBoughtActivity.class;
                break;
            case R.id.tv_me_wallet:
                screen = WalletActivity.class;
                break;
            case R.id.tv_me_review_member:
                screen = ReviewMemberActivity.class;
                break;
            case R.id.tv_me_correct_homework:
                screen = TeacherHomeworksActivity.class;
                break;
            // tv_me_setting and any id not listed above land here.
            default:
                screen = SettingActivity.class;
                break;
        }
        Intent intent = new Intent(getActivity(), screen);
        if (screen == LiveOrLearningActivity.class) {
            // liveFlag is 1 for the live row and 2 for the learning row.
            intent.putExtra("liveFlag", v.getId() == R.id.tv_me_attention_live ? 1 : 2);
        }
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Pairs with the single registration made on the first view creation.
        getActivity().unregisterReceiver(mUpdateReceiver);
        super.onDestroy();
    }
}
