/*
 * Binds list rows whose look depends on the runtime class of each element: "&"-joined strings and
 * RecordInfoResult.CircleListBean give a plain cover-and-name row, LearningCircle adds a divider,
 * and CircleState and ShareSourceReview give a review row. Review rows carry a result label, a
 * visibility or category label, and either a cancel or a delete button. Each cover URL is the
 * configured download URL followed by an image path. The adapter is itself the click handler of
 * both buttons. It stores the row position in each button's tag and passes clicks on by that
 * position to the OnPublishOperateListener set through setOnOperateListener.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.CircleState;
import com.zalmeren.gClass.bean.LearningCircle;
import com.zalmeren.gClass.bean.RecordInfoResult;
import com.zalmeren.gClass.bean.ShareSourceReview;
import com.zalmeren.gClass.ui.createlive.view.SlideLayout;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ViewHolder;
import com.zalmeren.gClass.view.CircleImageView;

import java.util.ArrayList;

/**
 * 直播发布时的圈子列表、直播、点播审核列表
 */
public class PublishCircleAdapter<T> extends BaseAdapter implements View.OnClickListener {

	/**
	 * Held by reference, not copied, so changes the caller makes to this list appear once the list
	 * view is refreshed.
	 */
	private ArrayList<T> mDataList;
	private Context mContext;
	/**
	 * May stay null; cancel and delete taps are then ignored.
	 */
	private OnPublishOperateListener mOperateListener;

	public void setOnOperateListener(OnPublishOperateListener listener) {
		this.mOperateListener = listener;
	}

	public PublishCircleAdapter(Context context, ArrayList<T> dataList) {
		this.mContext = context;
		this.mDataList = dataList;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mDataList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids do not follow an element when the list changes.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItem(position) instanceof String) {
			String circles = (String) getItem(position);
			// Expects the icon path before the first & and the name after it; for example
			// "a.png&Math" shows the cover for a.png and the title Math.
			String strings[] = circles.split("&");

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_publish_circle, parent, false);
			}
			ImageView circleImg = ViewHolder.get(convertView, R.id.iv_circle_img);
			TextView circleName = ViewHolder.get(convertView, R.id.tv_circle_title);

			// Base download URL from the app config plus the path formatted by
			// StringUtils.getImageUrl; the other branches build covers the same way, apart from
			// the review branches, which use a round CircleImageView.
			String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + StringUtils.getImageUrl(strings[0], true);
			ImageLoader.getInstance().displayImage(coverUrl, circleImg);
			circleName.setText(strings[1]);
		} else if (getItem(position) instanceof LearningCircle) {
			LearningCircle learningCircle = (LearningCircle) getItem(position);

			String circleCover = learningCircle.getIcon();
			String name = learningCircle.getName();

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_review_status, parent, false);
			}
			ImageView circleImg = ViewHolder.get(convertView, R.id.iv_review_circle_img);
			TextView circleName = ViewHolder.get(convertView, R.id.tv_review_circle_title);
			View line = ViewHolder.get(convertView, R.id.v_line_review);

			// The divider under the last row is hidden, and every other row sets it visible again,
			// because a recycled former last row can be reused higher up.
			if (position == mDataList.size() - 1) {
				line.setVisibility(View.GONE);
			} else {
				line.setVisibility(View.VISIBLE);
			}

			String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + StringUtils.getImageUrl(circleCover, true);
			ImageLoader.getInstance().displayImage(coverUrl, circleImg);
			circleName.setText(name);
		} else if (getItem(position) instanceof CircleState) {
			CircleState circleState = (CircleState) getItem(position);

			String circleCover = circleState.getIcon();
			String name = circleState.getName();
			if (convertView == null) {
				// Review rows are built as a SlideLayout wrapping item_review_status instead of
				// being inflated, and the cast on the next line relies on convertView being one.
				convertView = new SlideLayout(mContext, R.layout.item_review_status);
			}
			((SlideLayout) convertView).resetScrollView();

			CircleImageView circleImg = ViewHolder.get(convertView, R.id.iv_review_circle_img);
			TextView circleName = ViewHolder.get(convertView, R.id.tv_review_circle_title);
			View line = ViewHolder.get(convertView, R.id.v_line_review);
			RelativeLayout refuseRl = ViewHolder.get(convertView, R.id.rl_unreview_reason);
			TextView reasonTv = ViewHolder.get(convertView, R.id.tv_unreview_reason);
			TextView publishFlagTv = ViewHolder.get(convertView, R.id.tv_publish_flag);
			TextView publishResultTv = ViewHolder.get(convertView, R.id.tv_publish_result);

			TextView canclePublishTv = ViewHolder.get(convertView, R.id.tv_cancle_publish);
			TextView deletePublishTv = ViewHolder.get(convertView, R.id.tv_delete_publish);
			// Same last-row divider rule as the LearningCircle branch.
			if (position == mDataList.size() - 1) {
				line.setVisibility(View.GONE);
			} else {
				line.setVisibility(View.VISIBLE);
			}

			// 设置未审核通过的原因
			if (circleState.getStates() == 2 && !TextUtils.isEmpty(circleState.getRemark())) {
				// State 2 with a remark shows the reason and offers delete, and state 3 also
				// offers delete. Every other case, including state 2 with an empty remark, hides
				// the reason and offers cancel.
				refuseRl.setVisibility(View.VISIBLE);
				reasonTv.setText("拒绝理由:" + circleState.getRemark());
				canclePublishTv.setVisibility(View.GONE);
				deletePublishTv.setVisibility(View.VISIBLE);
			} else if (circleState.getStates() == 3) {
				refuseRl.setVisibility(View.GONE);
				canclePublishTv.setVisibility(View.GONE);
				deletePublishTv.setVisibility(View.VISIBLE);
			} else {
				refuseRl.setVisibility(View.GONE);
				canclePublishTv.setVisibility(View.VISIBLE);
				deletePublishTv.setVisibility(View.GONE);
			}

			String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + StringUtils.getImageUrl(circleCover, true);
			ImageLoader.getInstance().displayImage(coverUrl, circleImg);
			circleName.setText(name);

			// State codes map to labels: 1 passed, 0 under review, 2 refused, 3 withdrawn.
			if (circleState.getStates() == 1) {
				publishResultTv.setText("已通过");
			} else if (circleState.getStates() == 0) {
				publishResultTv.setText("审核中");
			} else if (circleState.getStates() == 2) {
				publishResultTv.setText("未通过");
			} else if (circleState.getStates() == 3) {
				publishResultTv.setText("已撤回");
			}

			// The two flags give four labels and each combination reaches exactly one branch:
			// public and searchable, public but not searchable, searchable but not public, and
			// neither.
			if (circleState.ispublic() && circleState.isSearchenable()) {
				publishFlagTv.setText("公开");
			} else if (circleState.ispublic() && !circleState.isSearchenable()) {
				publishFlagTv.setText("全平台");
			} else if (!circleState.ispublic() && circleState.isSearchenable()) {
				publishFlagTv.setText("半公开");
			} else if (!circleState.ispublic() && !circleState.isSearchenable()) {
				publishFlagTv.setText("私有");
			}

			// Tags are reset on every bind because a recycled view may now stand at another
			// position, and onClick reads the tag to report the row.
			canclePublishTv.setTag(position);
			deletePublishTv.setTag(position);
			canclePublishTv.setOnClickListener(this);
			deletePublishTv.setOnClickListener(this);
		} else if (getItem(position) instanceof RecordInfoResult.CircleListBean) {
			RecordInfoResult.CircleListBean circle = (RecordInfoResult.CircleListBean) getItem(position);

			String circleCover = circle.getIcon();
			String name = circle.getName();

			// Same plain cover-and-name layout as the String branch, fed from the bean's getters
			// instead of a split string.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_publish_circle, parent, false);
			}
			ImageView circleImg = ViewHolder.get(convertView, R.id.iv_circle_img);
			TextView circleName = ViewHolder.get(convertView, R.id.tv_circle_title);

			String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + StringUtils.getImageUrl(circleCover, true);
			ImageLoader.getInstance().displayImage(coverUrl, circleImg);
			circleName.setText(name);
		} else if (getItem(position) instanceof ShareSourceReview) {
			ShareSourceReview shareSourceReview = (ShareSourceReview) getItem(position);
			if (convertView == null) {
				convertView = new SlideLayout(mContext, R.layout.item_review_status);
			}
			((SlideLayout) convertView).resetScrollView();

			CircleImageView circleImg = ViewHolder.get(convertView, R.id.iv_review_circle_img);
			TextView circleName = ViewHolder.get(convertView, R.id.tv_review_circle_title);
			View line = ViewHolder.get(convertView, R.id.v_line_review);
			RelativeLayout refuseRl = ViewHolder.get(convertView, R.id.rl_unreview_reason);
			TextView reasonTv = ViewHolder.get(convertView, R.id.tv_unreview_reason);
			TextView publishFlagTv = ViewHolder.get(convertView, R.id.tv_publish_flag);
			TextView publishResultTv = ViewHolder.get(convertView, R.id.tv_publish_result);
			TextView canclePublish = ViewHolder.get(convertView, R.id.tv_cancle_publish);
			TextView deletePublish = ViewHolder.get(convertView, R.id.tv_delete_publish);
			// The title comes from getLearningName here, while the other branches use getName.
			String circleCover = shareSourceReview.getIcon();
			String name = shareSourceReview.getLearningName();
			String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + StringUtils.getImageUrl(circleCover, true);
			ImageLoader.getInstance().displayImage(coverUrl, circleImg);
			circleName.setText(name);

			if (position == mDataList.size() - 1) {
				line.setVisibility(View.GONE);
			} else {
				line.setVisibility(View.VISIBLE);
			}

			// The category label is shown only when a type name exists, and is otherwise hidden
			// rather than left blank.
			if (!TextUtils.isEmpty(shareSourceReview.getTypeName())) {
				publishFlagTv.setVisibility(View.VISIBLE);
				publishFlagTv.setText("栏目：" + shareSourceReview.getTypeName());
			} else {
				publishFlagTv.setVisibility(View.GONE);
			}

			// Hidden first so a recycled row never keeps an old refusal reason; only state 2 with
			// a non-empty remark shows it again below.
			refuseRl.setVisibility(View.GONE);
			if (shareSourceReview.getCheckState() == 0) {
				publishResultTv.setText("审核中");
				canclePublish.setVisibility(View.VISIBLE);
				deletePublish.setVisibility(View.GONE);
			} else if (shareSourceReview.getCheckState() == 1) {
				publishResultTv.setText("已通过");
				canclePublish.setVisibility(View.VISIBLE);
				deletePublish.setVisibility(View.GONE);
			} else if (shareSourceReview.getCheckState() == 2) {
				publishResultTv.setText("未通过");
				if (!TextUtils.isEmpty(shareSourceReview.getRemark())) {
					refuseRl.setVisibility(View.VISIBLE);
					reasonTv.setText("拒绝理由:" + shareSourceReview.getRemark());
				}
				canclePublish.setVisibility(View.GONE);
				deletePublish.setVisibility(View.VISIBLE);
			} else {
				// Any check state other than 0, 1 or 2 is labelled withdrawn and offers delete.
				publishResultTv.setText("已撤回");
				canclePublish.setVisibility(View.GONE);
				deletePublish.setVisibility(View.VISIBLE);
			}

			canclePublish.setTag(position);
			canclePublish.setOnClickListener(this);
			// The cancel button's text is overwritten on every bind of a shared-resource row.
			canclePublish.setText("撤回分享");

			deletePublish.setTag(position);
			deletePublish.setOnClickListener(this);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by view id, and the position comes from the Integer tag set in
		// getView, unboxed by the int cast.
		switch (v.getId()) {
		case R.id.tv_cancle_publish:
			if (mOperateListener != null) {
				mOperateListener.onCancleClick((int) v.getTag());
			}
			break;
		case R.id.tv_delete_publish:
			if (mOperateListener != null) {
				mOperateListener.onDeleteClick((int) v.getTag());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Both callbacks receive the row position, which indexes the data list passed to the
	 * constructor.
	 */
	public interface OnPublishOperateListener {
		void onCancleClick(int pos);

		void onDeleteClick(int pos);
	}
}
