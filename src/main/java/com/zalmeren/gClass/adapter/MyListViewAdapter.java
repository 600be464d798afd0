/*
 * Binds a mixed list to ListView rows. getView checks the runtime type of the item at each
 * position and handles eleven bean types. For each type it inflates that type's own layout when no
 * view is recycled, then fills the row through ViewHolder lookups. Lecture rows read the flags set
 * by setHideTag to choose between a price frame, a must-see progress label and a tag flow.
 * Question, test and break rows send what-coded Messages to the Handler given to the
 * three-argument constructor, and test and break clicks share the last-selection fields so that a
 * new click can reset the previous one. Homework rows decide their red point from examIdJson,
 * removeExamId and the list set by setPushMessageList, pruning that list and posting to the
 * application's message handler as they go.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.HistoryLecture;
import com.zalmeren.gClass.bean.LearningCircle;
import com.zalmeren.gClass.bean.LectureQuestion;
import com.zalmeren.gClass.bean.LectureSource;
import com.zalmeren.gClass.bean.NewChairs;
import com.zalmeren.gClass.bean.NewHomework;
import com.zalmeren.gClass.bean.PushMessage;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.bean.SearchAll;
import com.zalmeren.gClass.bean.Sort;
import com.zalmeren.gClass.bean.Specialist;
import com.zalmeren.gClass.bean.message.LectureBreak;
import com.zalmeren.gClass.bean.message.LectureTest;
import com.zalmeren.gClass.helper.AvatarHelper;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.util.DateFormatUtil;
import com.zalmeren.gClass.util.DisplayUtil;
import com.zalmeren.gClass.util.HandlerMessafeUtil;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.TimeUtils;
import com.zalmeren.gClass.util.ViewHolder;
import com.zalmeren.gClass.view.CircleImageView;
import com.zalmeren.gClass.view.FlowLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定ListView的数据和加载UI
 */

public class MyListViewAdapter<T> extends BaseAdapter {

    /**
     * Used for inflating layouts and reading strings, colours and resources.
     */
    private Context mContext;
    /**
     * Backing list whose order is the row order; getCount, getItem and getItemId all read it
     * directly, so it must not be null.
     */
    private List<T> mDataList;
    /**
     * Values compared with mExitFlag. With FLAG_BOUGHT_THEME, the default, the normal lecture
     * layout never shows a price, and either value allows the must-see label.
     */
    public static int FLAG_USER_JOINED_THE_CIRCLE = 1;
    public static int FLAG_BOUGHT_THEME = -1;
    /**
     * Receives the LOCK, UNLOCK, TESTPUBLISH and BREAK messages. Only the three-argument
     * constructor sets it, so lists of questions, tests or breaks need that constructor.
     */
    private Handler mHandler;
    /**
     * What codes of the messages sent to mHandler; in each, arg1 carries the row position and obj
     * the clicked view.
     */
    private final int UNLOCK = 1006;
    private final int LOCK = 1007;
    private final int TESTPUBLISH = 1010;
    private final int BREAK = 1011;
    /**
     * Shared by test and break clicks: the position, status image and test chosen last, kept
     * across getView calls so that a later click can reset the earlier choice.
     */
    private int mLastPosition;
    private ImageView mLastImageView;
    private LectureTest mLastTest;
    /**
     * Pending push messages that homework rows scan; getView removes entries from this same list
     * object, so the caller's list changes too.
     */
    private List<PushMessage> pushMessageList;
    /**
     * Exam ids, as string keys, whose red point was turned on by a push match; a keyed exam skips
     * the push scan on later redraws.
     */
    private JSONObject examIdJson = new JSONObject();
    /**
     * An exam id whose red point should be cleared, 0 by default. When a keyed exam with this id
     * is drawn, its key is dropped from examIdJson.
     */
    private int removeExamId = 0;

    /**
     * Matched against NewHomework.getExamType to choose the source label of a homework row.
     */
    private static int TYPE_HOMEWORK_LECTURE = 1;
    private static int TYPE_HOMEWORK_THEME = 2;
    private static int TYPE_HOMEWORK_CIRCLE = 3;
    /**
     * Flag values for homework rows: completeFlag 1 is treated as submitted, correctFlag 0 as
     * still correcting, outtimeFlag 1 as expired. SUBMITTED and OUTTIME share the value 1 but are
     * compared with different fields.
     */
    private static int TYPE_HOMEWORK_SUBMITTED = 1;
    private static int TYPE_HOMEWORK_CORRECTING = 0;
    private static int TYPE_HOMEWORK_OUTTIME = 1;

    /**
     * Lecture display options set together by setHideTag; they affect only
     * NewChairs.LectureListEntity rows.
     */
    private boolean mIsHidTag = false;
    private boolean mIsShowMustSee = false;
    private int mExitFlag = FLAG_BOUGHT_THEME;


    /**
     * Use this constructor when rows post click messages, since it is the only one that stores the
     * handler.
     */
    public MyListViewAdapter(Context context, List<T> dataList, Handler handler) {
        mContext = context;
        mDataList = dataList;
        mHandler = handler;
    }

    /**
     * Leaves mHandler null, so it suits only item types whose rows send no handler messages.
     */
    public MyListViewAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    /**
     * Stores the reference itself rather than a copy, which is why pruning in getView reaches the
     * caller's list.
     */
    public void setPushMessageList(List<PushMessage> pushMessageList) {
        this.pushMessageList = pushMessageList;
    }

    public List<PushMessage> getPushMessageList() {
        return this.pushMessageList;
    }

    /**
     * Takes effect the next time the matching homework row is drawn; see the red-point logic in
     * getView.
     */
    public void setRemoveExamId(int examId) {
        this.removeExamId = examId;
    }

    /**
     * exitFlag is compared with FLAG_USER_JOINED_THE_CIRCLE and FLAG_BOUGHT_THEME, and
     * isShowMustSee allows the progress label on state-1 lectures. getView reads these fields on
     * each bind, so the values apply to rows drawn afterwards.
     */
    public void setHideTag(boolean isHide, int exitFlag, boolean isShowMustSee) {
        mIsHidTag = isHide;
        mExitFlag = exitFlag;
        mIsShowMustSee = isShowMustSee;
    }

    public int getCount() {

        return mDataList.size();
    }

    public Object getItem(int position) {

        return mDataList.get(position);
    }

    /**
     * Row ids are positions, so they do not stay attached to an item when the data changes.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Branches on the runtime type of the item. Each branch inflates its layout only when
     * convertView is null and otherwise rebinds the recycled view, so every visibility and text a
     * branch controls has to be set on each call. An item of any other type leaves convertView as
     * passed.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItem(position) instanceof NewChairs.LectureListEntity) {
            final NewChairs.LectureListEntity lectureListEntity =
                    (NewChairs.LectureListEntity) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_home, parent, false);
            }
            ImageView chair_iv = ViewHolder.get(convertView, R.id.iv_item);
            ImageView chair_living = ViewHolder.get(convertView, R.id.iv_item_live);
            TextView chair_title = ViewHolder.get(convertView, R.id.tv_item_title);
            TextView chair_name = ViewHolder.get(convertView, R.id.tv_item_name);
            ImageView identity_iv = ViewHolder.get(convertView, R.id.iv_item_identity_flag);
            TextView chair_jobtitle = ViewHolder.get(convertView, R.id.tv_item_jobtitle);
            LinearLayout mChairTimeLl = ViewHolder.get(convertView, R.id.ll_item_home);
            TextView mStartTimeTv = ViewHolder.get(convertView, R.id.tv_item_home_time);
            FlowLayout mTagFl = ViewHolder.get(convertView, R.id.fl_tag_name);
            FrameLayout payLectureFl = ViewHolder.get(convertView, R.id.fl_pay_lecture);
            TextView lectureFeeTv = ViewHolder.get(convertView, R.id.tv_lecture_fee);
            ImageView memberTagIv = ViewHolder.get(convertView, R.id.iv_member_tag);
            TextView mustSeeTv = ViewHolder.get(convertView, R.id.tv_must_see);
            ImageView mustSeeIv = ViewHolder.get(convertView, R.id.iv_must_see_tag);

            // The cover URL is the configured download prefix plus the path returned by
            // StringUtils.getImageUrl.
            String url = MyApplication.getInstance().getConfig().downloadUrl +
                    StringUtils.getImageUrl(lectureListEntity.getCoverurl(),
                            true);
            ImageLoader.getInstance().displayImage(url,
                    chair_iv);
            // State 2 shows the live badge, whose image depends on whether the teacher is present;
            // state 3 shows the start-time row instead.
            if (lectureListEntity.getState() == 2) {
                if (lectureListEntity.isTeacherExist()) {
                    chair_living.setImageResource(R.drawable.living_bj);
                } else {
                    chair_living.setImageResource(R.drawable.living_teacher_not_in);
                }
                chair_living.setVisibility(View.VISIBLE);
            } else {
                chair_living.setVisibility(View.GONE);
            }

            if (lectureListEntity.getState() == 3) {
                mChairTimeLl.setVisibility(View.VISIBLE);
                mStartTimeTv.setText(DateFormatUtil.getNoticeStartTime(lectureListEntity.getStarttime()));
            } else {
                mChairTimeLl.setVisibility(View.GONE);
            }

            chair_title.setText(lectureListEntity.getName());
            // Mobile-number user names pass through changeMobileNumber before display; the
            // verification icon needs both a name and identityCheckFlag 1.
            if (!TextUtils.isEmpty(lectureListEntity.getUsername())) {
                if (StringUtils.isMobileNumber(lectureListEntity.getUsername())) {
                    chair_name.setText(StringUtils.changeMobileNumber(lectureListEntity.getUsername()));
                } else {
                    chair_name.setText(lectureListEntity.getUsername());
                }

                if (lectureListEntity.getIdentityCheckFlag() == 1) {
                    identity_iv.setVisibility(View.VISIBLE);
                } else {
                    identity_iv.setVisibility(View.GONE);
                }
            } else {
                chair_name.setText("");
                identity_iv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(lectureListEntity.getJobname())) {
                chair_jobtitle.setText(lectureListEntity.getJobname());
            } else {
                chair_jobtitle.setText("");
            }

            // Resets the tag flow and member tag because the view may be recycled from another
            // row.
            mTagFl.setVisibility(View.VISIBLE);
            memberTagIv.setVisibility(View.GONE);

            // Hidden-tag mode: by default the price frame takes the place of the tag flow.
            if (mIsHidTag) {
                mTagFl.setVisibility(View.GONE);
                payLectureFl.setVisibility(View.VISIBLE);

                // Goods (goodsId above 0) drop the price when traded, or when member-free
                // (memberTrade 0) while mExitFlag is FLAG_USER_JOINED_THE_CIRCLE. Otherwise the
                // price is shown, or the free label when the price is 0 or less.
                if (lectureListEntity.getGoodsId() > 0) {
                    if (lectureListEntity.getIsTrade() || (lectureListEntity.getMemberTrade() == 0 && mExitFlag == FLAG_USER_JOINED_THE_CIRCLE)) {
                        payLectureFl.setVisibility(View.GONE);
                        memberTagIv.setVisibility(View.GONE);
                    } else {

                        if (lectureListEntity.getPrice() > 0) {
                            lectureFeeTv.setText("¥" + StringUtils.getKeepTwoDecimals(lectureListEntity.getPrice()));
                        } else {
                            lectureFeeTv.setText("免费好课");
                        }

                        // The member tag is shown only for member-free lectures that still show a
                        // price.
                        if (lectureListEntity.getMemberTrade() == 0) {
                            memberTagIv.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Non-goods lectures show the free label only when both publicFlag and
                    // searchFlag are 1; otherwise the price frame is hidden.
                    if (lectureListEntity.getPublicFlag() == 1 && lectureListEntity.getSearchFlag() == 1) {
                        lectureFeeTv.setText("免费好课");
                        memberTagIv.setVisibility(View.GONE);
                    } else {
                        payLectureFl.setVisibility(View.GONE);
                        memberTagIv.setVisibility(View.GONE);
                    }
                }
            } else {
                // Normal mode starts with tags shown and the price hidden. The price appears only
                // when mExitFlag is not FLAG_BOUGHT_THEME, the lecture is goods, and the condition
                // below holds, which is the negation of the hide rule used in hidden-tag mode.
                mTagFl.setVisibility(View.VISIBLE);
                payLectureFl.setVisibility(View.GONE);
                memberTagIv.setVisibility(View.GONE);
                if (mExitFlag != FLAG_BOUGHT_THEME) {
                    if (lectureListEntity.getGoodsId() > 0) {
                        if (!lectureListEntity.getIsTrade() && (lectureListEntity.getMemberTrade() != 0 || mExitFlag != FLAG_USER_JOINED_THE_CIRCLE)) {
                            mTagFl.setVisibility(View.GONE);
                            payLectureFl.setVisibility(View.VISIBLE);

                            if (lectureListEntity.getPrice() > 0) {
                                lectureFeeTv.setText("¥" + StringUtils.getKeepTwoDecimals(lectureListEntity.getPrice()));
                            } else {
                                lectureFeeTv.setText("免费好课");
                            }

                            if (lectureListEntity.getMemberTrade() == 0) {
                                memberTagIv.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            // The user's own lecture never shows a price or member tag, and its tag flow follows
            // mIsHidTag alone, undoing the hides above.
            if (LoginHelper.getLoginUserId().equals(String.valueOf(lectureListEntity.getUserId()))) {
                payLectureFl.setVisibility(View.GONE);
                memberTagIv.setVisibility(View.GONE);
                if (mIsHidTag) {
                    mTagFl.setVisibility(View.GONE);
                } else {
                    mTagFl.setVisibility(View.VISIBLE);
                }
            }

            // The tag flow's final visibility is decided at the end from this local copy, so the
            // must-see logic can veto or restore it before the view is touched.
            int mFlVisible = mTagFl.getVisibility();


            // The progress label replaces tags only on state-1 lectures with no price frame, when
            // setHideTag enabled it and the exit flag is one of the two public flag values.
            if (lectureListEntity.getState() == 1 && payLectureFl.getVisibility() == View.GONE) {
                if (mIsShowMustSee && (mExitFlag == FLAG_USER_JOINED_THE_CIRCLE || mExitFlag == FLAG_BOUGHT_THEME)) {
                    mFlVisible = View.GONE;
                    mustSeeTv.setVisibility(View.VISIBLE);

                    // Learning time at or past the total counts as finished. Whenever learning
                    // time is positive, this check also keeps a total of 0 away from the division
                    // below.
                    if (lectureListEntity.getLearningTime() > 0) {
                        if (lectureListEntity.getLearningTime() >= lectureListEntity.getTotalTime()) {
                            mustSeeTv.setText("已看完");
                        } else {
                            double percent;
                            // Rounds the percentage up. With integer times, 1234 of 5000 gives
                            // 123400 / 5000 = 24 with a remainder, so 25; 250 of 1000 divides
                            // evenly and stays 25.
                            if (lectureListEntity.getLearningTime() * 100 % lectureListEntity.getTotalTime() > 0) {
                                percent = lectureListEntity.getLearningTime() * 100 /
                                        lectureListEntity.getTotalTime() + 1;
                            } else {
                                percent = lectureListEntity.getLearningTime() * 100 /
                                        lectureListEntity.getTotalTime();
                            }
                            // Rounding up can reach 100 before the end: 999 of 1000 gives 99 plus
                            // 1, which is shown as finished.
                            if (percent >= 100) {
                                mustSeeTv.setText("已看完");
                            } else {
                                mustSeeTv.setText("已看至：" + new DecimalFormat("0").format(percent) + "%");

                            }
                        }
                    } else {
                        mustSeeTv.setText("未观看");
                    }
                    // Managed lectures show the icon and keep any label, including the unwatched
                    // one. Other lectures drop an unwatched label and fall back to tags unless
                    // tags are hidden.
                    if (lectureListEntity.isManageType()) {
                        mustSeeIv.setVisibility(View.VISIBLE);
                    } else {
                        mustSeeIv.setVisibility(View.GONE);
                        if (mustSeeTv.getText().equals("未观看")) {
                            mustSeeTv.setVisibility(View.GONE);
                            if (!mIsHidTag) {
                                mFlVisible = View.VISIBLE;
                            }
                        } else {
                            mustSeeTv.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    mustSeeIv.setVisibility(View.GONE);
                    mustSeeTv.setVisibility(View.GONE);
                }
            } else {
                mustSeeIv.setVisibility(View.GONE);
                mustSeeTv.setVisibility(View.GONE);
            }

            // Tags appear only when nothing else uses the slot: the local flag says visible, there
            // is no price frame or progress label, and the tag name is non-empty.
            // StringUtils.splitString turns the tag name into the tag list.
            if (mFlVisible == View.VISIBLE &&
                    payLectureFl.getVisibility() == View.GONE && mustSeeTv.getVisibility() == View.GONE) {
                if (!TextUtils.isEmpty(lectureListEntity.getTagname())) {
                    mTagFl.setVisibility(View.VISIBLE);
                    mTagFl.setTags(StringUtils.splitString(lectureListEntity.getTagname()), false);
                } else {
                    mTagFl.setVisibility(View.GONE);
                }
            } else {
                mTagFl.setVisibility(View.GONE);
            }
            mTagFl.setSingleLine();
        } else if (getItem(position) instanceof Sort) {
            final Sort sort =
                    (Sort) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sort_gridview, parent, false);
            }

            ImageView sort_iv = ViewHolder.get(convertView, R.id.iv_gridview_item_img);
            TextView sort_name = ViewHolder.get(convertView, R.id.tv_gridview_item_id);

            // Sort images are the download prefix plus the raw img path, without getImageUrl.
            String url = MyApplication.getInstance().getConfig().downloadUrl + sort.getImg();
            ImageLoader.getInstance().displayImage(url, sort_iv);
            sort_name.setText(sort.getName());
        } else if (getItem(position) instanceof LectureQuestion) {
            final LectureQuestion questionListEntity =
                    (LectureQuestion) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_full_screen_pose, parent, false);
            }

            TextView mMessage = ViewHolder.get(convertView, R.id.tv_full_screen_pose_msg);
            ImageView mAvatar = ViewHolder.get(convertView, R.id.tv_full_screen_pose_avatar);
            final LinearLayout mQuestionLock = ViewHolder.get(convertView, R.id.tv_question_lock);

            // The lock layout's activated state mirrors the question's lock flag on each bind.
            if (questionListEntity.getIslock()) {
                mQuestionLock.setActivated(true);
            } else {
                mQuestionLock.setActivated(false);
            }
            // The click only reports: it sends UNLOCK when the row is currently activated and LOCK
            // otherwise, with the position and the layout. It does not change the activated state
            // itself, and it needs mHandler to be set.
            mQuestionLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();

                    if (mQuestionLock.isActivated()) {
                        msg.what = UNLOCK;
                        msg.arg1 = position;
                        msg.obj = mQuestionLock;
                        mHandler.sendMessage(msg);

                    } else {
                        msg.what = LOCK;
                        msg.arg1 = position;
                        msg.obj = mQuestionLock;
                        mHandler.sendMessage(msg);
                    }
                }

            });

            AvatarHelper.getInstance().displayAvatar(String.valueOf(questionListEntity.getUserId()), mAvatar, true);
            mMessage.setText(questionListEntity.getTitle());
        } else if (getItem(position) instanceof LectureSource) {
            final LectureSource lectureSource =
                    (LectureSource) getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_source, parent, false);
            }
            ImageView mThumb = ViewHolder.get(convertView, R.id.iv_source_thumb);
            // Thumbnail by source type. Type 3 always uses the download prefix, and type 5 uses it
            // only with a non-empty publish URL. Type 1 with a non-empty URL uses it as is when it
            // contains an http or https scheme and prefixes it otherwise. Type 2 shows the movie
            // drawable. Any other case keeps whatever image the recycled view had.
            if (lectureSource.getType() == 3 || (lectureSource.getType() == 5 && !"".equals(lectureSource.getPublishurl()))) {
                ImageLoader.getInstance().displayImage(MyApplication.getInstance().getConfig().downloadUrl
                        + lectureSource.getPublishurl(), mThumb);
            } else if (lectureSource.getType() == 1 && !"".equals(lectureSource.getPublishurl())) {
                if (lectureSource.getPublishurl().contains("http://") || lectureSource.getPublishurl().contains("https://")) {
                    ImageLoader.getInstance().displayImage(lectureSource.getPublishurl(),
                            mThumb);
                } else {
                    ImageLoader.getInstance().displayImage(MyApplication.getInstance().getConfig().downloadUrl
                            + lectureSource.getPublishurl(), mThumb);
                }
            } else if (lectureSource.getType() == 2) {
                mThumb.setImageResource(R.drawable.movie);

            }

            // The displayed name gets the source URL's suffix from its last dot; for example, a
            // URL ending in notes.pdf adds .pdf.
            String url = lectureSource.getSourceurl();
            int poiPosition = url.lastIndexOf(".");
            // A source url without a dot has no extension to append
            String extensions = poiPosition >= 0 ? url.substring(poiPosition, url.length()) : "";
            TextView mName = ViewHolder.get(convertView, R.id.tv_source_name);
            mName.setText(lectureSource.getName() + extensions);
        } else if (getItem(position) instanceof LectureTest) {
            final LectureTest lectureTest = (LectureTest) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_test, parent, false);
            }
            final ImageView testImgStatus = ViewHolder.get(convertView, R.id.test_status);
            // Use flag 0 is drawn as not selected, 1 as selected and 2 as in progress; other
            // values leave the background unchanged.
            if (lectureTest.getUseFlag() == 0) {
                testImgStatus.setBackgroundResource(R.drawable.test_not_selected);
            } else if (lectureTest.getUseFlag() == 1) {
                testImgStatus.setBackgroundResource(R.drawable.test_selected);
            } else if (lectureTest.getUseFlag() == 2) {
                testImgStatus.setBackgroundResource(R.drawable.test_doing);
            }
            TextView testTitle = ViewHolder.get(convertView, R.id.lv_test_title);
            // The title string is formatted with the 1-based row number, the exam name and the
            // item count.
            testTitle.setText(String.format(mContext.getString(R.string.test_set_title),
                    position + 1, lectureTest.getExamName(), lectureTest.getItemCount()));

            // The position tag lets a later click tell whether the image held in mLastImageView
            // still shows mLastPosition after recycling.
            testImgStatus.setTag(position);
            LinearLayout testSelected = ViewHolder.get(convertView, R.id.lv_test_selected);
            testSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the item again by position; a test already selected (flag 1) ignores
                    // the click.
                    LectureTest lectureTest = (LectureTest) MyListViewAdapter.this.getItem(position);
                    if (lectureTest != null && lectureTest.getUseFlag() == 1) {
                        return;
                    } else {
                        // The previous test is reset to 0 only if it is still in progress. Its
                        // image is redrawn only when that image still shows the same position;
                        // otherwise the recycled view belongs to another row, and rebinding draws
                        // it from that row's flag.
                        if(mLastTest!=null) {
                            if (mLastTest.getUseFlag() == 2) {
                                int tag = (Integer) mLastImageView.getTag();
                                mLastTest.setUseFlag(0);// 改变上次使用状态
                                if (mLastPosition == tag) {
                                    mLastImageView.setBackgroundResource(R.drawable.test_not_selected);
                                }
                            }
                        }
                        // This row becomes the shared last selection before it is marked in
                        // progress and reported with TESTPUBLISH.
                        mLastImageView = testImgStatus;
                        mLastTest = lectureTest;
                        mLastPosition = position;

                        testImgStatus.setBackgroundResource(R.drawable.test_doing);
                        // Flag 2 on the bean makes a later rebind of this row draw it as in
                        // progress.
                        lectureTest.setUseFlag(2);// 标记正在使用

                        Message msg = new Message();
                        msg.what = TESTPUBLISH;
                        msg.arg1 = position;
                        msg.obj = testImgStatus;
                        mHandler.sendMessage(msg);
                    }
                }
            });
        } else if (getItem(position) instanceof LectureBreak) {
            final LectureBreak lectureBreak = (LectureBreak) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_break, parent, false);
            }
            if (lectureBreak.getSelected()) {

            }

            final ImageView breakStatus = ViewHolder.get(convertView, R.id.break_selected_status);
            TextView breakTime = ViewHolder.get(convertView, R.id.lv_break_time);
            breakTime.setText(lectureBreak.getTime());
            LinearLayout breakSelected = ViewHolder.get(convertView, R.id.lv_break_selected);
            // Break clicks set nothing on the bean. The image in mLastImageView, which test rows
            // also write, is reset whatever row it now shows; this row's image is then marked in
            // progress and BREAK is sent with the position.
            breakSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLastImageView != null) {
                        mLastImageView.setBackgroundResource(R.drawable.test_not_selected);
                    }

                    mLastImageView = breakStatus;
                    breakStatus.setBackgroundResource(R.drawable.test_doing);

                    Message msg = new Message();
                    msg.what = BREAK;
                    msg.arg1 = position;
                    msg.obj = breakStatus;
                    mHandler.sendMessage(msg);
                }
            });
        } else if (getItem(position) instanceof NewHomework) {
            NewHomework homework = (NewHomework) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_homework, parent, false);
            }
            final TextView publishWhereTv = ViewHolder.get(convertView, R.id.tv_what_of_homework);
            final CircleImageView circleIconCiv = ViewHolder.get(convertView, R.id.lv_homework_circle);
            final TextView circleNameTv = ViewHolder.get(convertView, R.id.tv_homework_circle_name);
            final TextView titleTv = ViewHolder.get(convertView, R.id.homework_title);
            final TextView endTimeTv = ViewHolder.get(convertView, R.id.homework_endtime);
            final ImageView redPointIv = ViewHolder.get(convertView, R.id.iv_new_one_homework);
            final TextView resultTv = ViewHolder.get(convertView, R.id.tv_homework_result);
            // The result label starts visible; only the unsubmitted, unexpired case hides it.
            resultTv.setVisibility(View.VISIBLE);

            // Formats the end time, which Date reads as milliseconds, in the device's default time
            // zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

            // Submitted homework hides the red point and end time, then shows either the
            // correcting label or a pass/fail badge.
            if (homework.getCompleteFlag() == TYPE_HOMEWORK_SUBMITTED) {
                redPointIv.setVisibility(View.GONE);
                endTimeTv.setVisibility(View.GONE);
                if (homework.getCorrectFlag() == TYPE_HOMEWORK_CORRECTING) {
                    resultTv.setPadding(DisplayUtil.dip2px(mContext, 0), DisplayUtil.dip2px(mContext, 20),
                            DisplayUtil.dip2px(mContext, 0), 0);
                    resultTv.setText(mContext.getString(R.string.homework_correcting));
                    resultTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    resultTv.setTextColor(mContext.getResources().getColor(R.color.green_color_2b));
                    resultTv.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                    resultTv.setVisibility(View.VISIBLE);
                } else {
                    // The score is the exam score plus the sub score. For example, 50 + 20 = 70
                    // against a pass line of 60 gives 已通过, a newline and 70分. A score equal to the
                    // pass line passes.
                    int score = homework.getExamScore() + homework.getSubScore();
                    String result;
                    if (score >= homework.getPassLine()) {
                        result = "已通过" + "\n";
                        resultTv.setBackgroundResource(R.drawable.homework_pass);
                    } else {
                        result = "未通过" + "\n";
                        resultTv.setBackgroundResource(R.drawable.homework_not_pass);
                    }
                    result = result + score + "分";
                    resultTv.setPadding(DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 6),
                            DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 6));
                    resultTv.setGravity(Gravity.CENTER_HORIZONTAL);
                    SpannableString styledText = new SpannableString(result);
                    // The first three characters, the two-character verdict and its newline, use a
                    // 10dp size and the score line uses 11dp; dip2px turns these into the pixel
                    // sizes AbsoluteSizeSpan expects.
                    styledText.setSpan(new AbsoluteSizeSpan(DisplayUtil.dip2px(mContext, 10)), 0, 3,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledText.setSpan(new AbsoluteSizeSpan(DisplayUtil.dip2px(mContext, 11)), 3, result.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    resultTv.setTextColor(mContext.getResources().getColor(R.color.white));
                    resultTv.setText(styledText, TextView.BufferType.SPANNABLE);
                }
            } else {
                // Unsubmitted homework shows its end time. An expired one also shows the 已失效
                // badge, while an open one hides the result label.
                if (homework.getOuttimeFlag() == TYPE_HOMEWORK_OUTTIME) {
                    redPointIv.setVisibility(View.GONE);
                    endTimeTv.setVisibility(View.VISIBLE);
                    resultTv.setBackgroundResource(R.drawable.homework_outtime);
                    resultTv.setPadding(DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 15),
                            DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 6));
                    resultTv.setGravity(Gravity.CENTER_HORIZONTAL);
                    resultTv.setText("已失效");
                    resultTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    resultTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_89));

                    String endTime = sdf.format(new Date(homework.getEndTime()));
                    endTimeTv.setText("截止时间：" + endTime);
                } else {

                    resultTv.setVisibility(View.GONE);
                    endTimeTv.setVisibility(View.VISIBLE);
                    String endTime = sdf.format(new Date(homework.getEndTime()));
                    endTimeTv.setText("截止时间：" + endTime);
                }
            }
            titleTv.setText(homework.getExamName());
            // The source label is set only when the homework has a user name. Lecture and theme
            // types show their names, a circle type with a circle name hides the label, and
            // otherwise a non-empty lecture name is used.
            if (!TextUtils.isEmpty(homework.getUserName())) {
                publishWhereTv.setVisibility(View.VISIBLE);
                if (homework.getExamType() == TYPE_HOMEWORK_LECTURE
                        && !TextUtils.isEmpty(homework.getLectureName())) {
                    publishWhereTv.setText("讲座-" + homework.getLectureName());
                } else if (homework.getExamType() == TYPE_HOMEWORK_THEME
                        && !TextUtils.isEmpty(homework.getThemeName())) {
                    publishWhereTv.setText("专题-" + homework.getThemeName());
                } else if (homework.getExamType() == TYPE_HOMEWORK_CIRCLE
                        && !TextUtils.isEmpty(homework.getCircleName())) {
                    publishWhereTv.setVisibility(View.GONE);

                } else if (!TextUtils.isEmpty(homework.getLectureName())) {
                    publishWhereTv.setText("讲座-" + homework.getLectureName());
                }
            }

            // The circle icon uses the download prefix and the application's default circle logo
            // options.
            String logoUrl = MyApplication.getInstance().getConfig().downloadUrl +
                    homework.getIcon();
            ImageLoader.getInstance().displayImage(logoUrl,
                    circleIconCiv, MyApplication.getInstance().mCircleDefaultLogoOptions);
            circleNameTv.setText(homework.getCircleName());
            redPointIv.setTag(position);
            // The red point is reset here, overriding the branches above, and then decided from
            // examIdJson or the push list.
            redPointIv.setVisibility(View.GONE);
            // An exam already keyed in examIdJson shows the point unless its id equals
            // removeExamId. In that case its key is dropped, so the next redraw goes through the
            // push scan instead.
            if (examIdJson != null && !examIdJson.isNull(String.valueOf(homework.getExamId()))) {
                if (removeExamId == homework.getExamId()) {
                    redPointIv.setVisibility(View.GONE);
                    examIdJson.remove(String.valueOf(homework.getExamId()));
                } else {
                    redPointIv.setVisibility(View.VISIBLE);
                }
            } else {
                // Scans pending push messages for this homework's exam id. A message whose type is
                // not 1034 is removed and the scan goes on with the message that moves into its
                // place.
                if (pushMessageList != null && pushMessageList.size() > 0) {
                    for (int i = 0; i < pushMessageList.size(); i++) {
                        if (pushMessageList.get(i).getType() != PushType.TYPE_NEW_HOMEWORK) {
                            pushMessageList.remove(i);
                            i--;
                            continue;
                        }
                        String messageIds = "";
                        // A match turns the point on and records the exam in examIdJson, so later
                        // redraws take the keyed branch.
                        if (pushMessageList.get(i).getxId() == homework.getExamId()) {
                            redPointIv.setVisibility(View.VISIBLE);
                            try {
                                examIdJson.put(String.valueOf(homework.getExamId()), "examId");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String examIds = "";
                            if (homework.getOuttimeFlag() == 1) {
                                // For an out-of-time homework, this match and every earlier
                                // message of the same exam (indices i down to 0) are collected and
                                // removed; other exams' messages stay. The match itself is always
                                // collected, so the trailing-comma substring never meets an empty
                                // string. The loop leaves i at -1, so the outer loop's i++
                                // restarts the scan at index 0 of the shortened list.
                                for (; i >= 0; i--) {
                                    if (pushMessageList.get(i).getxId() == homework.getExamId()) {
                                        messageIds = messageIds + pushMessageList.get(i).getMessageId() + ",";
                                        examIds = examIds + pushMessageList.get(i).getxId() + ",";
                                        pushMessageList.remove(i);
                                    }
                                }
                                Message message = new Message();
                                Bundle data = new Bundle();
                                // Example: exam 7 first matched by message 11 sends examId "7" and
                                // obj "11". A further match for the same exam is found after the
                                // scan restarts and is sent in its own Message.
                                data.putString("examId", examIds.substring(0, examIds.length() - 1));
                                message.setData(data);
                                message.what = HandlerMessafeUtil.CANCEL_PUBLISH_5;
                                message.obj = messageIds.substring(0, messageIds.length() - 1);
                                MyApplication.getHandlerMessafeUtil().sendMessage(message);

                            } else {
                                // Completed or saved homework turns the point off again. Either
                                // way this push message's id is sent with DELETE_MESSAGES_3, and
                                // the entry itself stays in pushMessageList.
                                if (homework.getCompleteFlag() == 1 || homework.getSaveFlag() == 1) {
                                    redPointIv.setVisibility(View.GONE);
                                }
                                Message message = new Message();
                                message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
                                message.obj = String.valueOf(pushMessageList.get(i).getMessageId());
                                MyApplication.getHandlerMessafeUtil().sendMessage(message);
                            }
                        }
                    }
                }
            }
        } else if (getItem(position) instanceof Specialist) {
            Specialist specialist =
                    (Specialist) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_expert, parent, false);
            }

            CircleImageView mheaderImg = ViewHolder.get(convertView, R.id.avatar_img);
            TextView mTruenameTv = ViewHolder.get(convertView, R.id.tv_truename);
            TextView mJobnameTv = ViewHolder.get(convertView, R.id.tv_jobname);
            TextView mWorknameTv = ViewHolder.get(convertView, R.id.tv_workname);
            TextView mOfficenameTv = ViewHolder.get(convertView, R.id.tv_officename);
            FlowLayout mSkillsTv = ViewHolder.get(convertView, R.id.tv_skills_tag);

            // Specialist avatars load by user id, and the skill tags come straight from getTag as
            // a single-line flow.
            AvatarHelper.getInstance().displayAvatar(String.valueOf(specialist.getUserId()), mheaderImg,true);
            mTruenameTv.setText(specialist.getTruename());
            mJobnameTv.setText(specialist.getJobname());
            mWorknameTv.setText(specialist.getWorkname());
            mOfficenameTv.setText(specialist.getOfficename());
            mSkillsTv.setTags(specialist.getTag(), false);
            mSkillsTv.setSingleLine();
        } else if (getItem(position) instanceof LearningCircle) {
            final LearningCircle learningCircle =
                    (LearningCircle) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_learning_circle, parent, false);
            }

            ImageView learningCircleLogoIv = ViewHolder.get(convertView, R.id.iv_item_logo);
            TextView itemNameTv = ViewHolder.get(convertView, R.id.tv_item_name);
            TextView personCountTv = ViewHolder.get(convertView, R.id.tv_person_count);
            TextView lectureCountTv = ViewHolder.get(convertView, R.id.tv_lecture_count);

            // Circle logos go through getImageUrl like lecture covers and use the default circle
            // logo options.
            String logoUrl = MyApplication.getInstance().getConfig().downloadUrl +
                    StringUtils.getImageUrl(learningCircle.getIcon(),
                            true);
            ImageLoader.getInstance().displayImage(logoUrl,
                    learningCircleLogoIv, MyApplication.getInstance().mCircleDefaultLogoOptions);
            itemNameTv.setText(learningCircle.getName());
            personCountTv.setText("成员：" + learningCircle.getMembernum() + "人");
            lectureCountTv.setText(learningCircle.getLecturenum() + " 个讲座");

        } else if (getItem(position) instanceof HistoryLecture) {
            final HistoryLecture lectureListEntity =
                    (HistoryLecture) getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_history, parent, false);
            }


            ImageView chair_iv = ViewHolder.get(convertView, R.id.iv_item_history);
            TextView chair_title = ViewHolder.get(convertView, R.id.tv_history_lecture_title);
            TextView chair_name = ViewHolder.get(convertView, R.id.tv_history_lecture_teacher_name);
            TextView job_title_tv = ViewHolder.get(convertView, R.id.tv_history_teacher_jobtitle);
            ImageView identity_iv = ViewHolder.get(convertView, R.id.iv_item_identity_flag);
            LinearLayout mHistoryLL = ViewHolder.get(convertView, R.id.ll_history);
            TextView mHistoryTime = ViewHolder.get(convertView, R.id.tv_history_status);

            String url = MyApplication.getInstance().getConfig().downloadUrl +
                    StringUtils.getImageUrl(lectureListEntity.getCoverurl(),
                            true);
            ImageLoader.getInstance().displayImage(url,
                    chair_iv);
            chair_title.setText(lectureListEntity.getName());


            if (!TextUtils.isEmpty(lectureListEntity.getUsername())) {
                if (StringUtils.isMobileNumber(lectureListEntity.getUsername())) {
                    chair_name.setText(StringUtils.changeMobileNumber(lectureListEntity.getUsername()));
                } else {
                    chair_name.setText(lectureListEntity.getUsername());
                }

                if (lectureListEntity.getIdentityCheckFlag() == 1) {
                    identity_iv.setVisibility(View.VISIBLE);
                } else {
                    identity_iv.setVisibility(View.GONE);
                }
            } else {
                chair_name.setText("");
                identity_iv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(lectureListEntity.getJobname())) {
                job_title_tv.setText(lectureListEntity.getJobname());
            } else {
                job_title_tv.setText("");
            }

            // Cleared first because the view may be recycled; states other than 1, 2, 3 and 6 keep
            // it empty.
            mHistoryTime.setText("");
            // Progress text for state 1, where the first matching case wins. Learning time
            // reaching a non-zero total is finished, with the text set only when that total is
            // positive. Next come learning time below 60000, then remaining time strictly between
            // 0 and 60000, and otherwise the watched time.
            if (lectureListEntity.getState() == 1) {
                long remainingTime = lectureListEntity.getTotalTime() - lectureListEntity.getLearningTime();
                if (lectureListEntity.getLearningTime() >= lectureListEntity.getTotalTime() && lectureListEntity.getTotalTime() != 0) {
                    if (lectureListEntity.getTotalTime() > 0)
                        mHistoryTime.setText(mContext.getString(R.string.history_watch_end));
                } else if (lectureListEntity.getLearningTime() < 60000) {
                    mHistoryTime.setText(mContext.getString(R.string.history_watch_not_one_minute));
                } else if (remainingTime > 0 && remainingTime < 60000) {
                    mHistoryTime.setText(mContext.getString(R.string.histtory_remaining_time_not));
                } else {
                    // Both cases convert with the same expression; below 3600000 of learning time,
                    // the first three characters of the result are dropped.
                    if (lectureListEntity.getLearningTime() >= 3600000) {
                        TimeUtils timeUtils = new TimeUtils();
                        String t = timeUtils.time_long_to_hms_str(lectureListEntity.getLearningTime() / 1000 - 3600 * 8 * 1000);
                        mHistoryTime.setText(mContext.getString(R.string.history_watched) + t);
                    } else {
                        TimeUtils timeUtils = new TimeUtils();
                        String t = timeUtils.time_long_to_hms_str(lectureListEntity.getLearningTime() / 1000 - 3600 * 8 * 1000);
                        mHistoryTime.setText(mContext.getString(R.string.history_watched) + t.substring(3));
                    }
                }
            } else if (lectureListEntity.getState() == 2) {
                mHistoryTime.setText(mContext.getString(R.string.history_living));
            } else if (lectureListEntity.getState() == 3) {
                mHistoryTime.setText(mContext.getString(R.string.living_no_start));
            } else if (lectureListEntity.getState() == 6) {
                mHistoryTime.setText(mContext.getString(R.string.live_timeout));
            }
            mHistoryLL.setVisibility(View.VISIBLE);
        } else if (getItem(position) instanceof SearchAll.LectureListBean) {
            // Search results use the same cover, live badge, start time, name and job bindings as
            // the home lecture rows, without price, tag or progress logic.
            final SearchAll.LectureListBean lectureListEntity = (SearchAll.LectureListBean) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_search_lecture, parent, false);
            }
            ImageView chair_iv = ViewHolder.get(convertView, R.id.iv_item);
            ImageView chair_living = ViewHolder.get(convertView, R.id.iv_item_live);
            TextView chair_title = ViewHolder.get(convertView, R.id.tv_item_title);
            TextView chair_name = ViewHolder.get(convertView, R.id.tv_item_name);
            ImageView identity_iv = ViewHolder.get(convertView, R.id.iv_item_identity_flag);
            TextView chair_jobtitle = ViewHolder.get(convertView, R.id.tv_item_jobtitle);
            LinearLayout mChairTimeLl = ViewHolder.get(convertView, R.id.ll_item_home);
            TextView mStartTimeTv = ViewHolder.get(convertView, R.id.tv_item_home_time);

            String url = MyApplication.getInstance().getConfig().downloadUrl +
                    StringUtils.getImageUrl(lectureListEntity.getCoverurl(),
                            true);
            ImageLoader.getInstance().displayImage(url,
                    chair_iv);
            if (lectureListEntity.getState() == 2) {
                if (lectureListEntity.isTeacherExist()) {
                    chair_living.setImageResource(R.drawable.living_bj);
                } else {
                    chair_living.setImageResource(R.drawable.living_teacher_not_in);
                }
                chair_living.setVisibility(View.VISIBLE);
            } else {
                chair_living.setVisibility(View.GONE);
            }

            if (lectureListEntity.getState() == 3) {
                mChairTimeLl.setVisibility(View.VISIBLE);
                mStartTimeTv.setText(DateFormatUtil.getNoticeStartTime(lectureListEntity.getStarttime()));
            } else {
                mChairTimeLl.setVisibility(View.GONE);
            }

            chair_title.setText(lectureListEntity.getName());
            if (!TextUtils.isEmpty(lectureListEntity.getUsername())) {
                if (StringUtils.isMobileNumber(lectureListEntity.getUsername())) {
                    chair_name.setText(StringUtils.changeMobileNumber(lectureListEntity.getUsername()));
                } else {
                    chair_name.setText(lectureListEntity.getUsername());
                }

                if (lectureListEntity.getIdentityCheckFlag() == 1) {
                    identity_iv.setVisibility(View.VISIBLE);
                } else {
                    identity_iv.setVisibility(View.GONE);
                }
            } else {
                chair_name.setText("");
                identity_iv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(lectureListEntity.getJobname())) {
                chair_jobtitle.setText(lectureListEntity.getJobname());
            } else {
                chair_jobtitle.setText("");
            }
        }
        return convertView;
    }
}
