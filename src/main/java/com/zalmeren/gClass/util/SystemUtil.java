/*
 * Gathers small queries and actions on the system: network state, the soft keyboard, the device
 * maker and screen width. It also opens the app's settings page, reads the task's top activity and
 * checks runtime permissions. hasNet is built on getNetworkType and treats its -1 as no
 * connection. The other methods stand alone and keep no state.
 */
package com.zalmeren.gClass.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class SystemUtil {

    /** The connected network's ConnectivityManager type (TYPE_WIFI, TYPE_MOBILE ...), or -1 with none. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but isn't connected yet also gives -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static boolean hasNet(Context context) {
        return getNetworkType(context) != -1;
    }

    public static void hideSoftKeyborad(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isMIUI() {
        // Compares only Build.MANUFACTURER, ignoring case.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMEIZU() {
        return "Meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Opens the system's detail page of this app, where the user grants permissions. */
    public static void getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets a context that is not an activity start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Whether the activity of that class name is on top of this app's task. */
    public static boolean isForeground(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first task is asked for; on newer Android versions getRunningTasks returns only
        // the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName top = tasks.get(0).topActivity;
            // The full class name is compared, so className must include the package.
            return top != null && className.equals(top.getClassName());
        }
        return false;
    }

    public static boolean selfPermissionGranted(Context context, String permission) {
        // Context.checkSelfPermission exists from API 23 on.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
