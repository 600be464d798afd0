/*
 * Lists invitations to join a learning circle or an organization, each row showing a logo, a
 * title, the invite time, and accept and reject buttons. getView fills a recycled or newly
 * inflated row and tags the accept, reject and content views with the row position. onClick reads
 * that tag back and passes it to CircleInviteMsgAdapterListener, which decides what accepting,
 * rejecting or opening a message does.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.LearningCircleInviteMsg;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.TimeUtils;
import com.zalmeren.gClass.util.ViewHolder;
import com.zalmeren.gClass.view.CircleImageView;

import java.util.List;

public class CircleInviteMsgAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Kept by reference and read live by getCount and getView.
     */
    private List<LearningCircleInviteMsg> mInviteMsgs;
    private Context mContext;

    /**
     * Each callback gets the row's position in mInviteMsgs, not an id of the invitation.
     */
    public interface CircleInviteMsgAdapterListener {
        void onAcceptInvitation(int position);

        void onRejectInvitation(int position);

        void onInviteMsgClicked(int position);
    }

    /**
     * May stay null, in which case taps are dropped.
     */
    private CircleInviteMsgAdapterListener mMsgAdapterListener;

    public CircleInviteMsgAdapter(Context context, List<LearningCircleInviteMsg> inviteMsgs) {
        mInviteMsgs = inviteMsgs;
        mContext = context;
    }

    public void setMsgAdapterListener(CircleInviteMsgAdapterListener listener) {
        mMsgAdapterListener = listener;
    }

    @Override
    public int getCount() {
        return mInviteMsgs.size();
    }

    @Override
    public Object getItem(int position) {
        return mInviteMsgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate only when no row is recycled. Every view is refilled below, so nothing from a
        // previous row should remain.
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_invite_msg , parent ,false);
        }

        CircleImageView circleLogoIv = ViewHolder.get(convertView , R.id.iv_item_logo);
        TextView itemNameTv = ViewHolder.get(convertView , R.id.tv_item_name);
        TextView inviteTimeTv = ViewHolder.get(convertView , R.id.tv_invite_time);
        LinearLayout acceptInviteLayout = ViewHolder.get(convertView , R.id.ll_accept_invite);
        LinearLayout rejectInviteLayout = ViewHolder.get(convertView , R.id.ll_reject_invite);
        RelativeLayout itemContentLayout = ViewHolder.get(convertView , R.id.rl_item_content);

        LearningCircleInviteMsg inviteMsg = (LearningCircleInviteMsg) getItem(position);

        // A circleId of 0 marks an organization invitation: the title uses the organization name,
        // and the app icon replaces a downloaded logo.
        if(inviteMsg.getCircleId() == 0){
            itemNameTv.setText(inviteMsg.getOrganizationName() + mContext.getString(R.string.organization_invite_you_join));
            // Cancel any image load still pending on this recycled view. Otherwise a download
            // finishing for the previous row could overwrite the static icon.
            ImageLoader.getInstance().cancelDisplayTask(circleLogoIv);
            circleLogoIv.setImageResource(R.drawable.icon);
        }else{
            // For a circle invitation, the title is the circle name plus the invite text, and the
            // logo URL is the download base plus the icon path from StringUtils.getImageUrl.
            itemNameTv.setText(inviteMsg.getName() + mContext.getString(R.string.invite_you_join));
            String logoUrl = MyApplication.getInstance().getConfig().downloadUrl + StringUtils.getImageUrl(inviteMsg.getIcon() , true);
            ImageLoader.getInstance().displayImage(logoUrl ,circleLogoIv);
        }

        // getInviteTime returns a long, which TimeUtils.f_long_2_str turns into text.
        inviteTimeTv.setText(TimeUtils.f_long_2_str(inviteMsg.getInviteTime()));

        // Positions are tagged again on every bind, because a recycled row may have held a
        // different position.
        acceptInviteLayout.setTag(position);
        acceptInviteLayout.setOnClickListener(this);
        rejectInviteLayout.setTag(position);
        rejectInviteLayout.setOnClickListener(this);

        itemContentLayout.setTag(position);
        itemContentLayout.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {

        // Each tag is the Integer set in getView; the cast unboxes it to the row position.
        switch (v.getId()){
            case R.id.ll_accept_invite:
                if(mMsgAdapterListener != null){
                    mMsgAdapterListener.onAcceptInvitation((int) v.getTag());
                }

                break;
            case R.id.ll_reject_invite:
                if(mMsgAdapterListener != null){
                    mMsgAdapterListener.onRejectInvitation((int) v.getTag());
                }

                break;
            case R.id.rl_item_content:
                if(mMsgAdapterListener != null){
                    mMsgAdapterListener.onInviteMsgClicked((int)v.getTag());
                }

                break;
        }
    }
}
