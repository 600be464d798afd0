package com.zalmeren.gClass.helper;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zalmeren.gClass.AppConfig;
import com.zalmeren.gClass.MyApplication;

/**
 * Users' avatars, served under the config's avatar prefixes in buckets of userId % 10000, e.g.
 * user 123456's thumbnail is AVATAR_THUMB_PREFIX/3456/123456.jpg.
 */
public class AvatarHelper {
    private static AvatarHelper instance;

    public static synchronized AvatarHelper getInstance() {
        if (instance == null) {
            instance = new AvatarHelper();
        }
        return instance;
    }

    public static String getAvatarUrl(String userId, boolean isThumb) {
        AppConfig config = MyApplication.getInstance().getConfig();
        int uid = Integer.parseInt(userId);
        return (isThumb ? config.AVATAR_THUMB_PREFIX : config.AVATAR_ORIGINAL_PREFIX) + "/" + uid % 10000 + "/" + uid + ".jpg";
    }

    public void displayAvatar(String userId, ImageView imageView, boolean isThumb) {
        display(userId, imageView, isThumb, false);
    }

    /**
     * With reload the cached copy is dropped first, so a changed avatar is fetched again.
     */
    public void display(String userId, ImageView imageView, boolean isThumb, boolean reload) {
        String url = getAvatarUrl(userId, isThumb);
        if (reload) {
            removeFromCache(url);
        }
        ImageLoader.getInstance().displayImage(url, imageView, MyApplication.getInstance().mMessageAvatarDefaultLogoOptions);
    }

    /**
     * Drops both sizes from the memory and disk caches after the user uploads a new avatar.
     */
    public void deleteAvatar(String userId) {
        removeFromCache(getAvatarUrl(userId, true));
        removeFromCache(getAvatarUrl(userId, false));
    }

    private void removeFromCache(String url) {
        MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
        DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
    }
}
