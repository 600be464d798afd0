/*
 * Binds thumbnail rows for a list of RecordSource items. A type-2 item shows a frame taken from
 * its video, and any other type shows a scaled local bitmap. Rows also carry hide, play, duration
 * and video marks, and a dark cover on every row except the one at the index set by MoveToMiddle.
 * The first and last rows get spacer views whose minimum width comes from the screen width.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.RecordSource;
import com.zalmeren.gClass.util.BitmapUtil;
import com.zalmeren.gClass.util.DisplayUtil;
import com.zalmeren.gClass.util.TimeUtils;

import java.util.List;

/**
 * 录制直播时的序列帧排列列表
 */
public class RecordSourceAdapter<T> extends BaseAdapter {

	private Context mContext;
	private List<T> mDataList;
	private LayoutInflater mInflater;
	/**
	 * Index of the row drawn without the dark cover; starts at the first row.
	 */
	private int selectIndex = 0;

	public RecordSourceAdapter(Context context, List<T> data) {
		this.mContext = context;
		this.mDataList = data;
		mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the element; getView reads elements straight from mDataList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per inflated row and cached in a ViewHolder stored as the
		// row's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_record_thum, null);
			holder.mImage = (ImageView) convertView.findViewById(R.id.iv_record_thum);
			holder.mPictureStartIv = (ImageView) convertView.findViewById(R.id.iv_record_thum_start);
			holder.mPictureEndIv = (ImageView) convertView.findViewById(R.id.iv_record_thum_end);
			holder.mHideIv = (ImageView) convertView.findViewById(R.id.iv_hide);
			holder.mCoverIv = (ImageView) convertView.findViewById(R.id.iv_cover_black);
			holder.mPlayIv = (ImageView) convertView.findViewById(R.id.iv_thum_play);
			holder.mTimeTv = (TextView) convertView.findViewById(R.id.tv_thum_time);
			holder.mMp4Iv = (ImageView) convertView.findViewById(R.id.iv_record_mp4);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Half the screen width left over after 164 dp. For example, a 1080 px screen on which 164
		// dp converts to 492 px gives spacers of at least 294 px.
		int kong = (width - DisplayUtil.dip2px(mContext, 164)) / 2;
		holder.mPictureStartIv.setMinimumWidth(kong);
		holder.mPictureEndIv.setMinimumWidth(kong);

		// The leading spacer shows only on the first row and the trailing one only on the last. A
		// one-item list takes the first branch, so it gets only the leading spacer.
		if (position == 0) {
			holder.mPictureStartIv.setVisibility(View.VISIBLE);
			holder.mPictureEndIv.setVisibility(View.GONE);
		} else if (position == mDataList.size() - 1) {
			holder.mPictureStartIv.setVisibility(View.GONE);
			holder.mPictureEndIv.setVisibility(View.VISIBLE);
		} else {
			holder.mPictureStartIv.setVisibility(View.GONE);
			holder.mPictureEndIv.setVisibility(View.GONE);
		}
		// Elements are cast to RecordSource whatever T is.
		RecordSource myInfo = (RecordSource) mDataList.get(position);
		if (myInfo.getType() == 2) {// 视频类型
			// The retriever is released in finally even if reading the frame throws, and an
			// exception from release itself is only printed.
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			try {
				mmr.setDataSource(myInfo.getSourceurl());
				// getFrameAtTime with no time argument lets the retriever pick which frame becomes
				// the thumbnail.
				holder.mImage.setImageBitmap(mmr.getFrameAtTime());
			} finally {
				try {
					mmr.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// Target size for loading the local image: 156 by 84 dp, converted to pixels.
			int viewWidth = DisplayUtil.dip2px(mContext, 156);
			int viewHight = DisplayUtil.dip2px(mContext, 84);
			holder.mImage.setImageBitmap(BitmapUtil.getLocalBitmap(myInfo.getSourceurl(), viewWidth, viewHight, mContext));
		}

		if (myInfo.isHide()) {
			holder.mHideIv.setVisibility(View.VISIBLE);
			holder.mPlayIv.setVisibility(View.GONE);
			holder.mTimeTv.setVisibility(View.GONE);
		} else {
			// INVISIBLE rather than GONE keeps the hide mark's space, so the other views in the
			// row do not move.
			holder.mHideIv.setVisibility(View.INVISIBLE);
			if (myInfo.isFinish()) {// 显示
				holder.mPlayIv.setVisibility(View.VISIBLE);
				holder.mTimeTv.setVisibility(View.VISIBLE);
				// For example, 61500 ms gives 61 plus 1, so 62 s, while 3000 ms stays at 3 s.
				int timeLen = myInfo.getTime() / 1000;
				if (myInfo.getTime() % 1000 > 0) {// 不足一秒按一秒计
					timeLen += 1;
				}
				holder.mTimeTv.setText(TimeUtils.secToTime(timeLen));
			} else {// 隐藏
				holder.mPlayIv.setVisibility(View.INVISIBLE);
				holder.mTimeTv.setVisibility(View.INVISIBLE);
			}
		}

		if (myInfo.getType() == 2) {// 视频类型
			holder.mMp4Iv.setVisibility(View.VISIBLE);
		} else {
			holder.mMp4Iv.setVisibility(View.INVISIBLE);
		}

		holder.mCoverIv.setTag(position);
		// Compared on every bind, so a new index from MoveToMiddle shows only after the rows are
		// bound again.
		if (position == selectIndex) {
			holder.mCoverIv.setVisibility(View.INVISIBLE);
		} else {
			holder.mCoverIv.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Only records the index; nothing is redrawn until getView runs for the affected rows.
	 */
	public void MoveToMiddle(int pos) {// 设置居中选中的位置
		selectIndex = pos;
	}

	/**
	 * Cached child views of one row, attached to the row with setTag and read back on reuse.
	 */
	private class ViewHolder {
		private ImageView mImage;
		private ImageView mPictureStartIv;// 首选项
		private ImageView mPictureEndIv;// 末选项
		private ImageView mHideIv;
		private ImageView mCoverIv;
		private ImageView mPlayIv;
		private TextView mTimeTv;
		private ImageView mMp4Iv;
	}

}
