package com.zalmeren.gClass.helper;

import com.zalmeren.gClass.bean.Friend;
import com.zalmeren.gClass.db.dao.FriendDao;

/**
 * Local bookkeeping after the server accepted an attention or a friendship: the other user gets
 * a row in the login user's friend table with the new status.
 */
public class FriendHelper {
    /** Friend.status: the login user follows the other user. */
    public static final int STATUS_ATTENTION = 1;
    /** Friend.status: both follow each other. */
    public static final int STATUS_FRIEND = 2;

    public static void addAttentionExtraOperation(String ownerId, String userId) {
        saveStatus(ownerId, userId, STATUS_ATTENTION);
    }

    public static void addFriendExtraOperation(String ownerId, String userId) {
        saveStatus(ownerId, userId, STATUS_FRIEND);
    }

    private static void saveStatus(String ownerId, String userId, int status) {
        Friend friend = FriendDao.getInstance().getFriend(ownerId, userId);
        if (friend == null) {
            friend = new Friend();
            friend.setOwnerId(ownerId);
            friend.setUserId(userId);
        }
        friend.setStatus(status);
        FriendDao.getInstance().createOrUpdateFriend(friend);
    }
}
