// Stand-in for PictureSelector's PictureConfig (com.luck.picture.lib.model): picks images or videos from a plain list.
package com.luck.picture.lib.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.yalantis.ucrop.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PictureConfig {
    private static final PictureConfig INSTANCE = new PictureConfig();
    private FunctionOptions mOptions = new FunctionOptions.Builder().create();

    public interface OnSelectResultCallback {
        void onSelectSuccess(List<LocalMedia> media);

        void onSelectSuccess(LocalMedia media);
    }

    public static PictureConfig getInstance() {
        return INSTANCE;
    }

    public PictureConfig init(FunctionOptions options) {
        mOptions = options;
        return this;
    }

    /** Lists the pictures (type 1) or movies (type 2) folder; up to the maximum checked files go to the callback. */
    public void openPhoto(final Activity activity, final OnSelectResultCallback callback) {
        final boolean video = mOptions.type == 2;
        // Only this one public folder is listed, not its subfolders, while the library's picker
        // reads the device's media store.
        File dir = Environment.getExternalStoragePublicDirectory(video ? Environment.DIRECTORY_MOVIES
                : Environment.DIRECTORY_PICTURES);
        final List<File> files = new ArrayList<>();
        File[] all = dir.listFiles();
        if (all != null) {
            Arrays.sort(all);
            for (File f : all) {
                String n = f.getName().toLowerCase();
                if (f.isFile() && (video ? n.matches(".*\\.(mp4|3gp|mkv|webm|avi|mov)")
                        : n.matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)"))) files.add(f);
            }
        }
        String[] names = new String[files.size()];
        for (int i = 0; i < names.length; i++) names[i] = files.get(i).getName();
        final boolean[] checked = new boolean[names.length];
        new AlertDialog.Builder(activity)
                .setTitle(video ? "Videos" : "Pictures")
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> {
                    int count = 0;
                    for (boolean c : checked) if (c) count++;
                    if (isChecked && count > mOptions.maxSelectNum) {
                        checked[which] = false;
                        ((AlertDialog) dialog).getListView().setItemChecked(which, false);
                        Toast.makeText(activity, "At most " + mOptions.maxSelectNum, Toast.LENGTH_SHORT).show();
                    }
                })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    List<LocalMedia> picked = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) picked.add(new LocalMedia(files.get(i).getAbsolutePath()));
                    }
                    if (picked.size() == 1 && mOptions.maxSelectNum == 1) callback.onSelectSuccess(picked.get(0));
                    else if (!picked.isEmpty()) callback.onSelectSuccess(picked);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Starts the camera; its answer comes back to the activity with request code 6. */
    public void startOpenCamera(Activity activity) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 6);
    }
}
