/*
 * Builds the intents that hand image work to other activities and reads the picked result back as
 * a file path. getOutputMediaFileUri yields a file URI that captureImage and cropImage pass as
 * EXTRA_OUTPUT, so the other activity writes its image there. Each outcome reaches the calling
 * activity's onActivityResult under the request code given. A picked image's URI goes through
 * getImagePathFromUri to become a path. No state is kept between calls.
 */
package com.zalmeren.gClass.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes, picks and crops photos through the system's camera, gallery and crop activities.
 */
public class CameraUtil {
    /**
     * Only this value selects the .jpg suffix; any other type gets .mp4.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;

    /** A new file in the crop folder for the user: an image (type 1) or a video. */
    public static Uri getOutputMediaFileUri(Context context, int type, String userId) {
        // Example: user "42" at 1000 ms with type 1 gives "42_1000.jpg"; two calls for one user in
        // the same millisecond give the same name.
        String name = userId + "_" + System.currentTimeMillis() + (type == MEDIA_TYPE_IMAGE ? ".jpg" : ".mp4");
        return Uri.fromFile(new File(AppDirsUtil.getCropSourceDir(), name));
    }

    public static void captureImage(Activity activity, Uri outputUri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to outputUri instead of returning a
        // small bitmap in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickImageSimple(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void cropImage(Activity activity, Uri srcUri, Uri outputUri, int requestCode,
                                 int aspectX, int aspectY, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(srcUri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX:aspectY fixes the crop frame's ratio, and outputX by outputY is the pixel size
        // the crop is scaled to.
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // With return-data false the cropped image is not sent back in the result intent; it is
        // written to outputUri as JPEG.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", "JPEG");
        activity.startActivityForResult(intent, requestCode);
    }

    /** The file path of a picked image (a file: or a media store content: URI), or null. */
    public static String getImagePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file: URI already carries the path, so no query is needed.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other URI is queried for the single DATA column, so column index 0 below is that
        // path.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty result gives null; the finally closes the cursor on every path, including
            // when getString throws.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
