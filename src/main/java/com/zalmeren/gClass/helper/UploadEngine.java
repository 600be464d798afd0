package com.zalmeren.gClass.helper;

import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.bean.UploadFileResult;
import com.zalmeren.gClass.myokhttp.MyOkHttp;
import com.zalmeren.gClass.myokhttp.response.GsonResponseHandler;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Uploads one file to the config's UPLOAD_URL; the callbacks run on the main thread.
 */
public class UploadEngine {

    public interface FileUploadResponse {
        void onSuccess(String filePath, String fileHttpUrl, long fileSize);

        void onFailure();
    }

    /**
     * sourceUrl, when given, is where on the server the file goes, e.g. a page of a published
     * document: insertFlag "0" replaces the file there, "1" inserts it and moves the later ones on.
     */
    public static void uploadFile(final String filePath, String userId, String sourceUrl, String insertFlag,
                                  final FileUploadResponse response) {
        // A caller whose file could not be written passes null: that upload fails.
        if (filePath == null) {
            response.onFailure();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("userId", userId);
        if (sourceUrl != null) {
            params.put("sourceUrl", sourceUrl);
        }
        if (insertFlag != null) {
            params.put("insertFlag", insertFlag);
        }
        File file = new File(filePath);
        HashMap<String, File> files = new HashMap<>();
        files.put(file.getName(), file);
        MyOkHttp.get().upload(MyApplication.getInstance(), MyApplication.getInstance().getConfig().UPLOAD_URL,
                params, files, new GsonResponseHandler<UploadFileResult>() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        response.onFailure();
                    }

                    /**
                     * The answer lists the stored file under videos, images, audios or others.
                     */
                    @Override
                    public void onSuccess(int statusCode, UploadFileResult result) {
                        if (result != null && result.getFailure() != 1 && result.getData() != null) {
                            UploadFileResult.DataBean data = result.getData();
                            for (List<UploadFileResult.DataBean.FileBean> list : Arrays.asList(data.getVideos(),
                                    data.getImages(), data.getAudios(), data.getOthers())) {
                                if (list != null && list.size() > 0) {
                                    response.onSuccess(filePath, list.get(0).getoUrl(), list.get(0).getFileSize());
                                    return;
                                }
                            }
                        }
                        response.onFailure();
                    }
                });
    }
}
