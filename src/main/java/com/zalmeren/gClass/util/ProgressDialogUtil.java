/*
 * Creates a non-cancelable progress dialog and shows or hides it. Each show and dismiss first
 * checks for null and the current state, so repeated calls do nothing extra.
 */
package com.zalmeren.gClass.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtil {

    public static ProgressDialog init(Context context, String title, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // Back press and outside taps can't close it; only dismiss does.
        dialog.setCancelable(false);
        return dialog;
    }

    public static void show(ProgressDialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void show(ProgressDialog dialog, String message) {
        if (dialog != null) {
            dialog.setMessage(message);
            show(dialog);
        }
    }

    public static void dismiss(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
