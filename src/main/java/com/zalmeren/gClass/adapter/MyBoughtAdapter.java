/*
 * Renders purchased or found items in one shared row layout, item_have_bought, and switches its
 * sections for the cover picture, lecture details, topic details and circle details on or off for
 * each item. getView picks a branch from the runtime type of the item. MyBought rows are further
 * split by mItemType, set through setItemType, into lecture (1), topic (2) or circle (any other
 * value). Find.Theme rows render as topics, and Find.Lecture.ClassifyListBean rows render as
 * lectures with a grade and a price. The Theme and lecture branches also show a small circle strip
 * when their search and circle fields mark the item as belonging to a circle.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import com.zalmeren.gClass.bean.Find;
import com.zalmeren.gClass.bean.MyBought;
import com.zalmeren.gClass.util.DateFormatUtil;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ViewHolder;
import com.zalmeren.gClass.view.CircleImageView;
import com.zalmeren.gClass.view.FlowLayout;
import com.zalmeren.gClass.view.StarBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyBoughtAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;
    /**
     * Created once and reused for the expiry date of every circle row; it formats with the pattern
     * yyyy-MM-dd in the default locale and time zone.
     */
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * Stays 0 until setItemType is called, which sends every MyBought row to the circle branch; it
     * also seeds the local itemType in the Theme and lecture branches, where 3 shows the circle
     * strip.
     */
    private int mItemType;

    public MyBoughtAdapter(Context mContext, List<T> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * Read only inside getView, so a change affects rows bound afterwards, not rows already on
     * screen.
     */
    public void setItemType(int mItemType) {
        this.mItemType = mItemType;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // All three branches inflate the same layout, and only when convertView is null, so a
        // recycled row may come from any branch; each branch therefore sets the visibility of the
        // sections it uses instead of relying on the layout's defaults.
        if (getItem(position) instanceof MyBought) {
            MyBought myBought = (MyBought) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_have_bought, parent, false);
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
            FrameLayout pictureFl = ViewHolder.get(convertView, R.id.fl_lecture_and_theme);//图片（讲座、专题）
            LinearLayout lectureInformationLl = ViewHolder.get(convertView, R.id.ll_lecture_information);//讲座信息（除专题外）
            TextView topicTitleTv = ViewHolder.get(convertView, R.id.tv_topic_title);//标题（专题时显示）
            LinearLayout topicInformationLl = ViewHolder.get(convertView, R.id.ll_topic_information);//专题内部信息
            CircleImageView circleLogoCiv = ViewHolder.get(convertView, R.id.civ_circle_logo);//圈子logo
            LinearLayout circleInformationll = ViewHolder.get(convertView, R.id.ll_circle_information);//圈子信息
            TextView circleNameTv = ViewHolder.get(convertView, R.id.tv_circle_name);//圈子名称
            TextView termTv = ViewHolder.get(convertView, R.id.tv_member_term);//会员有效期

            // The cover URL joins the configured downloadUrl prefix with the path that
            // StringUtils.getImageUrl returns for the item's url; every image URL in this adapter
            // is built the same way.
            String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + StringUtils
                    .getImageUrl(myBought.getUrl(), true);
            // Lecture rows show the picture frame and the lecture information, and hide the topic
            // information and both circle sections.
            if (mItemType == 1) {//讲座
                pictureFl.setVisibility(View.VISIBLE);
                lectureInformationLl.setVisibility(View.VISIBLE);
                topicInformationLl.setVisibility(View.GONE);
                circleLogoCiv.setVisibility(View.GONE);
                circleInformationll.setVisibility(View.GONE);
                //图片
                ImageLoader.getInstance().displayImage(coverUrl, chair_iv);
                // State 2 shows the live badge, whose drawable depends on whether the teacher is
                // present; any other state hides it, which also clears a badge left over from a
                // recycled row.
                if (myBought.getState() == 2) {//直播中
                    if (myBought.isTeacherExist()) {
                        chair_living.setImageResource(R.drawable.living_bj);
                    } else {
                        chair_living.setImageResource(R.drawable.living_teacher_not_in);
                    }
                    chair_living.setVisibility(View.VISIBLE);
                } else {
                    chair_living.setVisibility(View.GONE);
                }
                // State 3 shows the start-time strip with text from
                // DateFormatUtil.getNoticeStartTime, and other states hide it, so the live badge
                // and this strip are never visible together.
                if (myBought.getState() == 3) {
                    mChairTimeLl.setVisibility(View.VISIBLE);
                    mStartTimeTv.setText(DateFormatUtil.getNoticeStartTime(myBought.getStartTime()));
                } else {
                    mChairTimeLl.setVisibility(View.GONE);
                }
                chair_title.setText(myBought.getName());
                // A non-empty name that StringUtils.isMobileNumber accepts goes through
                // changeMobileNumber before it is shown, and the identity badge follows
                // getIdentityCheckFlag() == 1; with an empty name both the text and the badge are
                // cleared, whatever the flag says.
                if (!TextUtils.isEmpty(myBought.getUserName())) {
                    if (StringUtils.isMobileNumber(myBought.getUserName())) {
                        chair_name.setText(StringUtils.changeMobileNumber(myBought.getUserName()));
                    } else {
                        chair_name.setText(myBought.getUserName());
                    }
                    if (myBought.getIdentityCheckFlag() == 1) {
                        identity_iv.setVisibility(View.VISIBLE);
                    } else {
                        identity_iv.setVisibility(View.GONE);
                    }
                } else {
                    chair_name.setText("");
                    identity_iv.setVisibility(View.GONE);
                }
                // An empty job name is written as an explicit empty string so that a recycled row
                // does not keep the previous title.
                if (!TextUtils.isEmpty(myBought.getJobName())) {
                    chair_jobtitle.setText(myBought.getJobName());
                } else {
                    chair_jobtitle.setText("");
                }
                // Tags come from splitting getTagName with StringUtils.splitString, and
                // setSingleLine runs whether the tag layout ends up visible or not.
                if (!TextUtils.isEmpty(myBought.getTagName())) {
                    mTagFl.setVisibility(View.VISIBLE);
                    mTagFl.setTags(StringUtils.splitString(myBought.getTagName()), false);
                } else {
                    mTagFl.setVisibility(View.GONE);
                }
                mTagFl.setSingleLine();
            } else if (mItemType == 2) {//专题
                pictureFl.setVisibility(View.VISIBLE);
                lectureInformationLl.setVisibility(View.GONE);
                topicInformationLl.setVisibility(View.VISIBLE);
                topicTitleTv.setVisibility(View.VISIBLE);
                circleLogoCiv.setVisibility(View.GONE);
                circleInformationll.setVisibility(View.GONE);
                //图片
                ImageLoader.getInstance().displayImage(coverUrl, chair_iv);
                topicTitleTv.setText(myBought.getName());
            } else {//圈子
                pictureFl.setVisibility(View.GONE);
                lectureInformationLl.setVisibility(View.GONE);
                topicInformationLl.setVisibility(View.GONE);
                circleLogoCiv.setVisibility(View.VISIBLE);
                circleInformationll.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(coverUrl, circleLogoCiv);
                circleNameTv.setText(myBought.getName());
                // new Date(long) reads getInvalidTime as epoch milliseconds, and the date is
                // printed as yyyy-MM-dd after the fixed expiry label.
                termTv.setText("会员有效期：至" + mSimpleDateFormat.format(new Date(myBought.getInvalidTime())));
            }
        } else if (getItem(position) instanceof Find.Theme) {
            Find.Theme theme = (Find.Theme) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_have_bought, parent, false);
            }
            ImageView chair_iv = ViewHolder.get(convertView, R.id.iv_item);
            ImageView liveIv = ViewHolder.get(convertView, R.id.iv_item_live);
            TextView titleTv = ViewHolder.get(convertView, R.id.tv_item_title);
            TextView nameTv = ViewHolder.get(convertView, R.id.tv_item_name);
            ImageView identityIv = ViewHolder.get(convertView, R.id.iv_item_identity_flag);
            TextView jobTitleTv = ViewHolder.get(convertView, R.id.tv_item_jobtitle);
            LinearLayout timeLl = ViewHolder.get(convertView, R.id.ll_item_home);
            TextView startTimeTv = ViewHolder.get(convertView, R.id.tv_item_home_time);
            FlowLayout tagFl = ViewHolder.get(convertView, R.id.fl_tag_name);
            StarBar bar = ViewHolder.get(convertView, R.id.sb_item_home_comment);

            FrameLayout pictureFl = ViewHolder.get(convertView, R.id.fl_lecture_and_theme);//图片（讲座、专题）
            LinearLayout lectureInformationLl = ViewHolder.get(convertView, R.id.ll_lecture_information);//讲座信息（除专题外）
            TextView topicTitleTv = ViewHolder.get(convertView, R.id.tv_topic_title);//标题（专题时显示）
            FrameLayout topicInformationFl = ViewHolder.get(convertView, R.id.fl_topic_information);//专题内部信息
            TextView topicLectureNumTv = ViewHolder.get(convertView, R.id.tv_item_home_lecture_num);//专题讲座数
            TextView topicPriceTv = ViewHolder.get(convertView, R.id.tv_item_home_price);//专题价格
            LinearLayout topicCircleLl = ViewHolder.get(convertView, R.id.ll_circle_of_topic);//圈子内的专题里的圈子信息
            CircleImageView topicCircleLogoCiv = ViewHolder.get(convertView, R.id.civ_circle_logo_topic);//圈子内专题的圈子logo
            TextView topicCircleNameTv = ViewHolder.get(convertView, R.id.tv_circle_name_topic);//圈子内专题的圈子名称

            CircleImageView circleLogoCiv = ViewHolder.get(convertView, R.id.civ_circle_logo);//圈子logo（除圈子专题外）
            LinearLayout circleInformationll = ViewHolder.get(convertView, R.id.ll_circle_information);//圈子信息（除圈子专题外）
            TextView circleNameTv = ViewHolder.get(convertView, R.id.tv_circle_name);//圈子名称（除圈子专题外）
            TextView termTv = ViewHolder.get(convertView, R.id.tv_member_term);//会员有效期（除圈子专题外）

            View lineV = ViewHolder.get(convertView, R.id.v_line_find);

            String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + StringUtils
                    .getImageUrl(theme.getCoverImg(), true);
            // The topic section in this branch is topicInformationFl, a different view from the
            // topicInformationLl used by the MyBought topic branch.
            pictureFl.setVisibility(View.VISIBLE);
            lectureInformationLl.setVisibility(View.GONE);
            topicTitleTv.setVisibility(View.VISIBLE);
            circleLogoCiv.setVisibility(View.GONE);
            circleInformationll.setVisibility(View.GONE);

            topicInformationFl.setVisibility(View.VISIBLE);
            //图片
            ImageLoader.getInstance().displayImage(coverUrl, chair_iv);
            topicTitleTv.setText(theme.getTitle());
            topicLectureNumTv.setText("讲座数：" + theme.getLectureNum());
            // A price above 0 is shown with a yuan sign and the text from getKeepTwoDecimals; a
            // price of 0 or below hides the label.
            if (theme.getPrice() > 0) {
                topicPriceTv.setText("¥" + StringUtils.getKeepTwoDecimals(theme.getPrice()));
                topicPriceTv.setVisibility(View.VISIBLE);
            } else {
                topicPriceTv.setVisibility(View.GONE);
            }
            lineV.setVisibility(View.GONE);

            // This local copy lets one item switch to the circle layout without changing mItemType
            // for the other rows.
            int itemType = mItemType;
            //内搜、无商品且属于圈子的专题，显示其所属圈子信息
            if (theme.getSearchFlag()==1) {
                // Example: search flag 1, goodsId 0 and a non-empty circle name set itemType to 3;
                // with goodsId 5 or an empty name, the value taken from mItemType stays.
                if (theme.getGoodsId()<=0 &&!TextUtils.isEmpty(theme.getCircleName())){
                    itemType = 3;
                }
            }

            // itemType 3, whether it came from mItemType or from the check above, shows the strip
            // with the circle icon and name; every other value hides it, so a recycled row loses
            // any strip it showed before.
            if (itemType == 3) {//圈子专题
                topicCircleLl.setVisibility(View.VISIBLE);
                String circleIconUrl = MyApplication.getInstance().getConfig().downloadUrl + StringUtils
                        .getImageUrl(theme.getIcon(), true);
                ImageLoader.getInstance().displayImage(circleIconUrl, topicCircleLogoCiv);
                topicCircleNameTv.setText(theme.getCircleName());
            } else {
                topicCircleLl.setVisibility(View.GONE);
            }
        } else if (getItem(position) instanceof Find.Lecture.ClassifyListBean) {
            Find.Lecture.ClassifyListBean lecture = (Find.Lecture.ClassifyListBean) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_have_bought, parent, false);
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
            StarBar gradeSb = ViewHolder.get(convertView, R.id.sb_item_home_comment);
            TextView lecturePriceTv = ViewHolder.get(convertView, R.id.tv_lecture_price);//讲座价格

            FrameLayout pictureFl = ViewHolder.get(convertView, R.id.fl_lecture_and_theme);//图片（讲座、专题）
            LinearLayout lectureInformationLl = ViewHolder.get(convertView, R.id.ll_lecture_information);//讲座信息（除专题外）
            TextView topicTitleTv = ViewHolder.get(convertView, R.id.tv_topic_title);//标题（专题时显示）
            FrameLayout topicInformationFl = ViewHolder.get(convertView, R.id.fl_topic_information);//专题内部信息
            TextView topicLectureNumTv = ViewHolder.get(convertView, R.id.tv_item_home_lecture_num);//专题讲座数
            TextView topicPriceTv = ViewHolder.get(convertView, R.id.tv_item_home_price);//专题价格
            LinearLayout topicCircleLl = ViewHolder.get(convertView, R.id.ll_circle_of_topic);//圈子内的专题里的圈子信息
            CircleImageView topicCircleLogoCiv = ViewHolder.get(convertView, R.id.civ_circle_logo_topic);//圈子内专题的圈子logo
            TextView topicCircleNameTv = ViewHolder.get(convertView, R.id.tv_circle_name_topic);//圈子内专题的圈子名称

            CircleImageView circleLogoCiv = ViewHolder.get(convertView, R.id.civ_circle_logo);//圈子logo（除圈子专题外）
            LinearLayout circleInformationll = ViewHolder.get(convertView, R.id.ll_circle_information);//圈子信息（除圈子专题外）
            TextView circleNameTv = ViewHolder.get(convertView, R.id.tv_circle_name);//圈子名称（除圈子专题外）
            TextView termTv = ViewHolder.get(convertView, R.id.tv_member_term);//会员有效期（除圈子专题外）

            View lineV = ViewHolder.get(convertView, R.id.v_line_find);

            pictureFl.setVisibility(View.VISIBLE);
            lectureInformationLl.setVisibility(View.VISIBLE);
            // Unlike the Theme branch, this branch hides the topic title, because both branches
            // share the recycled layout.
            topicTitleTv.setVisibility(View.GONE);
            circleLogoCiv.setVisibility(View.GONE);
            circleInformationll.setVisibility(View.GONE);

            //图片
            String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + StringUtils
                    .getImageUrl(lecture.getCoverurl(), true);
            ImageLoader.getInstance().displayImage(coverUrl, chair_iv);
            // The live badge and the start-time strip follow the same state rules as the MyBought
            // lecture branch, using this bean's getState and getStarttime.
            if (lecture.getState() == 2) {//直播中
                if (lecture.isTeacherExist()) {
                    chair_living.setImageResource(R.drawable.living_bj);
                } else {
                    chair_living.setImageResource(R.drawable.living_teacher_not_in);
                }
                chair_living.setVisibility(View.VISIBLE);
            } else {
                chair_living.setVisibility(View.GONE);
            }
            if (lecture.getState() == 3) {
                mChairTimeLl.setVisibility(View.VISIBLE);
                mStartTimeTv.setText(DateFormatUtil.getNoticeStartTime(lecture.getStarttime()));
            } else {
                mChairTimeLl.setVisibility(View.GONE);
            }
            chair_title.setText(lecture.getName());
            if (!TextUtils.isEmpty(lecture.getUsername())) {
                if (StringUtils.isMobileNumber(lecture.getUsername())) {
                    chair_name.setText(StringUtils.changeMobileNumber(lecture.getUsername()));
                } else {
                    chair_name.setText(lecture.getUsername());
                }
                if (lecture.getIdentityCheckFlag() == 1) {
                    identity_iv.setVisibility(View.VISIBLE);
                } else {
                    identity_iv.setVisibility(View.GONE);
                }
            } else {
                chair_name.setText("");
                identity_iv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(lecture.getJobname())) {
                chair_jobtitle.setText(lecture.getJobname());
            } else {
                chair_jobtitle.setText("");
            }
            // Tags are hidden and the star bar is shown instead, set from getGrade narrowed to
            // float.
            mTagFl.setVisibility(View.GONE);
            gradeSb.setVisibility(View.VISIBLE);
            gradeSb.setStarMark((float) lecture.getGrade());
            lineV.setVisibility(View.GONE);
            // Same price rule as for topics, applied to the lecture's own price label,
            // tv_lecture_price.
            if (lecture.getPrice() > 0) {
                lecturePriceTv.setText("¥" + StringUtils.getKeepTwoDecimals(lecture.getPrice()));
                lecturePriceTv.setVisibility(View.VISIBLE);
            } else {
                lecturePriceTv.setVisibility(View.GONE);
            }

            int itemType = mItemType;
            //非公开、内搜、无商品且属于圈子的讲座，显示其所属圈子信息
            if (lecture.getPublicFlag()==0) {
               // Lectures need one more condition than topics: the public flag must be 0 before
               // search flag 1, a goodsId of at most 0 and a non-empty circle name switch itemType
               // to 3.
               if (lecture.getSearchFlag() == 1 && lecture.getGoodsId()<=0 && !TextUtils.isEmpty(lecture.getCircleName())) {
                   itemType =3;
               }
            }

            // Same strip as for topics, filled from the lecture's own icon and circle name.
            if (itemType == 3) {//圈子内的讲座
                topicCircleLl.setVisibility(View.VISIBLE);
                String circleIconUrl = MyApplication.getInstance().getConfig().downloadUrl + StringUtils
                        .getImageUrl(lecture.getIcon(), true);
                ImageLoader.getInstance().displayImage(circleIconUrl, topicCircleLogoCiv);
                topicCircleNameTv.setText(lecture.getCircleName());
            } else {
                topicCircleLl.setVisibility(View.GONE);
            }
        }

        // convertView is returned as bound, or as it was passed in when the item matches none of
        // the three types.
        return convertView;
    }
}
