/*
 * Uploads a live's recorded files to the server and then registers them as a local recording, as a
 * bound service. UploadBinder hands the service instance to a client, which sets the duration and
 * then calls uploadFiles. The upload success callback sorts the returned audio and video URLs by
 * their trailing segment number into fileHttpUrlList. setFileUrl sends that list with the script
 * URL, the sizes and the duration. When the server accepts the recording, the live's local folder
 * and database rows are deleted. fileHttpUrlList and mAudioSize are fields reset in each success
 * callback and read later by setFileUrl.
 */
package com.zalmeren.gClass.Service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.bean.LiveRecord;
import com.zalmeren.gClass.bean.UploadFileResult;
import com.zalmeren.gClass.db.dao.LiveRecordDao;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.myokhttp.MyOkHttp;
import com.zalmeren.gClass.myokhttp.response.GsonResponseHandler;
import com.zalmeren.gClass.util.AppDirsUtil;
import com.zalmeren.gClass.util.GetFileSizeUtil;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class MyUploadService extends Service {
	// 录播文件上传

	private UploadBinder mBinder;
	/**
	 * Comma-terminated URL list, with audio URLs first and video URLs after them, rebuilt from
	 * empty on each upload success.
	 */
	private String fileHttpUrlList="";
    /**
     * Sum of the audio file sizes reported by the server for the latest upload, sent as
     * track_size.
     */
    private long mAudioSize=0;
	/**
	 * Size of the live's commands.txt, measured in setFileUrl and sent as script_size.
	 */
	private long mCommandSize=0;
	/**
	 * Must be set through setLiveDureation before uploadFiles, because setFileUrl reads it as
	 * totalTime.
	 */
	private long mLiveDuration=0;


	@Override
	public void onCreate() {
		super.onCreate();
		// Created once per service instance, so every bind gets the same binder.
		mBinder = new UploadBinder();

	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Lets a client in the same process reach this service instance directly once binding
	 * completes.
	 */
	public class UploadBinder extends Binder {
		public MyUploadService getService() {
			return MyUploadService.this;
		}
	}

	public void setLiveDureation(long mLiveDuration){
		this.mLiveDuration=mLiveDuration;
	}


public void uploadRecordFile(String urlPath){
}

	int i=0;
	// filename 是录制文件的完整路径，files 是待上传的文件
	public void uploadFiles(final String filename, HashMap<String, File> files) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", LoginHelper.getAccessToken());
		params.put("userId", LoginHelper.getLoginUserId());
		// 5：录播文件，合成文件
		params.put("uploadFlag", "5");
		// The upload is asynchronous, and the filename parameter is only used later to derive the
		// liveId in setFileUrl.
		MyOkHttp.get().upload(MyApplication.getInstance(), MyApplication.getInstance().getConfig().UPLOAD_URL, params, files, new GsonResponseHandler<UploadFileResult>() {
			@Override
			public void onFailure(int statusCode, String error_msg) {
				Log.i("mjnupload", "onFailure:" + error_msg);
			}

			@Override
			public void onProgress(long currentBytes, long totalBytes) {
				super.onProgress(currentBytes, totalBytes);
				int percent = (int) (currentBytes * 1.0 / totalBytes * 100);

			}

			@Override
			public void onSuccess(int statusCode, UploadFileResult response) {
				fileHttpUrlList="";
				int audios=response.getData().getAudios().size();

                mAudioSize=0;
				if(audios>0){
 					HashMap<String,String> urlX=new HashMap<>();
					for(int i=0;i<audios;i++){
						String mUrl=response.getData().getAudios().get(i).getoUrl();
						// Only names with more than three underscore parts get a key: the last
						// part minus four characters, for example "42_1000_5000_4000_3.mp3" gives
						// key "3". A duplicate key keeps the later URL.
						if(mUrl.split("_").length>3){
							// 文件名最后一段（去掉扩展名）是分段序号
							String last=mUrl.split("_")[mUrl.split("_").length-1];
							String x=last.substring(0,last.length()-4);
                       		urlX.put(x,mUrl);
						}

                        // Sizes are summed for every audio entry, including ones that got no key.
                        mAudioSize=mAudioSize+response.getData().getAudios().get(i).getFileSize();



					}



					if(urlX!=null&&urlX.size()>0){
						// Looks up keys "1" to n, where n is the number of distinct keys, so keys
						// {1,2,4} append only segments 1 and 2. Missing entries and the text
						// "null" are skipped.
						for(int i=0;i<urlX.size();i++){

							if(!TextUtils.isEmpty(urlX.get(String.valueOf(i+1)))&&!urlX.get(String.valueOf(i+1)).equals("null")){
								fileHttpUrlList=fileHttpUrlList+urlX.get(String.valueOf(i+1))+",";
							}


						}
						Log.e("mjnonSuccess....urlX....", String.valueOf(fileHttpUrlList));
						setFileUrl(filename,fileHttpUrlList);
					}

				}

				// Video URLs are appended to the same list after the audio ones, so when both
				// kinds exist setFileUrl runs twice, the second time with the combined list.
				int videos=response.getData().getVideos().size();
				if(videos>0)
				{
					HashMap<String,String> url=new HashMap<>();
					for(int i=0;i<videos;i++)
					{
						String mUrl=response.getData().getVideos().get(i).getoUrl();
						if(mUrl.split("_").length>3){
							String last=mUrl.split("_")[mUrl.split("_").length-1];
							String x=last.substring(0,last.length()-4);
							url.put(x,mUrl);
						}

					}

					if(url!=null&&url.size()>0)
					{
					   for(int i=0;i<url.size();i++){

						fileHttpUrlList=fileHttpUrlList+url.get(String.valueOf(i+1))+",";


					   }

						Log.e("mjnonSuccess....url....", String.valueOf(fileHttpUrlList));
						setFileUrl(filename,fileHttpUrlList);


					}

				}

			}
		});
	}

	/**
	 * The liveId is the file name up to its first underscore, for example
	 * ".../42/42_1000_5000_4000_3.mp3" gives suffix "/42_1000_..." and then "42".
	 */
	private void setFileUrl(String fileFullPath, String fileHttpUrlList) {
		String suffix=fileFullPath.substring(fileFullPath.lastIndexOf(File.separator));
		String liveId=suffix.split("_")[0].substring(1);
		String cProPath=AppDirsUtil.getDownloadsDir()+File.separator+"source"+File.separator+"lecutre_commands_"+liveId+File.separator+"commands.txt";
		 mCommandSize=GetFileSizeUtil.getFileSize(new File(cProPath));
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", LoginHelper.getAccessToken());
		params.put("liveId" , liveId);
		List<LiveRecord> liveRecordList = LiveRecordDao.getInstance().queryByLiveId(liveId);
		// Without a local record nothing is submitted, so the files stay on disk and the rows stay
		// in the database.
		if (liveRecordList == null || liveRecordList.size() == 0)
			return;
		params.put("script", liveRecordList.get(0).getScriptUrl());
		params.put("script_size",String.valueOf(mCommandSize));
		params.put("trackList" , fileHttpUrlList);
		params.put("track_size",String.valueOf(mAudioSize));
		params.put("totalTime",String.valueOf(mLiveDuration));

		Log.e("mjnLiveId:",liveId+"---script:"+liveRecordList.get(0).getScriptUrl()+"---trackList:"+fileHttpUrlList);
		StringJsonObjectRequest<Void> submitRecord = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().SUBMIT_LOCAL_RECORD, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			Log.e("mjnSubmitRecord","net error");
			}
		}, new StringJsonObjectRequest.Listener<Void>() {
			@Override
			public void onResponse(ObjectResult<Void> response) {
				boolean isSucceed = Result.defaultParser(MyApplication.getInstance(), response, true);
				if (isSucceed) {
					// Files are deleted before their folder because File.delete fails on a
					// non-empty directory. The rows are removed afterwards, so checkUploadTask
					// will not queue this live again.
					String file =AppDirsUtil.getLiveRecordDir() + File.separator + liveId;
					File dirs = new File(file);
					if (dirs.exists()) {

						File [] f=dirs.listFiles();
						for(int i=0;i<f.length;i++){
							Log.e("mjnFiledelet",f[i].getAbsolutePath());
							f[i].delete();
						}
						dirs.delete();// 删除该 liveID下的文件夹
					}

					LiveRecordDao.getInstance().deleteByLiveId(liveId);
				} else{
					Log.e("mjnSubmitRecord","fail");
				}
			}
		}, Void.class, params);
		// Queued on the application's shared Volley queue, and the listeners above run when it
		// responds.
		MyApplication.getInstance().getFastVolley().addDefaultRequest(null, submitRecord);
	}




}
