/*
 * Binds each User to an item_user row with the avatar loaded by user id and the nickname. The list
 * is kept as passed in, so changes appear only after notifyDataSetChanged.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.User;
import com.zalmeren.gClass.helper.AvatarHelper;
import com.zalmeren.gClass.util.ViewHolder;

import java.util.List;

/**
 * 联系人搜索结果：头像与昵称；行id即列表下标
 */
public class UserAdapter extends BaseAdapter {
    private List<User> mUsers;
    private Context mContext;

    public UserAdapter(List<User> users, Context context) {
        mUsers = users;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is offered.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user, parent, false);
        }
        User user = mUsers.get(position);
        // AvatarHelper loads the picture for this user id into the row's ImageView, and the third
        // argument is passed through as true.
        AvatarHelper.getInstance().displayAvatar(user.getUserId(), (ImageView) ViewHolder.get(convertView, R.id.iv_user_avatar), true);
        TextView nameTv = ViewHolder.get(convertView, R.id.tv_user_name);
        // The nickname is set on every bind so a recycled row never keeps the previous user's
        // name.
        nameTv.setText(user.getNickName());
        return convertView;
    }
}
