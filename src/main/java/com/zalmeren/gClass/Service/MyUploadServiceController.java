/*
 * Binds MyUploadService and, once the connection arrives, prepares and queues recorded lives for
 * upload. The order is: bindUploadService, then onServiceConnected, then changeFileName, then
 * checkUploadTask, which calls addUploadTask for each live. changeFileName gives each
 * default-named recording a name built from its live, times, duration and folder count, then
 * appends a closing pause command to the lecture. A main binding re-queues every record flagged
 * for upload. addUploadTask relies on mUploadService, which is set only in onServiceConnected, and
 * passes mLiveDuration along.
 */
package com.zalmeren.gClass.Service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.Command;
import com.zalmeren.gClass.bean.LiveRecord;
import com.zalmeren.gClass.db.dao.CommandDao;
import com.zalmeren.gClass.db.dao.LiveRecordDao;
import com.zalmeren.gClass.util.AppDirsUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class MyUploadServiceController {
	
	/**
	 * Holds the return value of bindService, which means the bind was requested, not that the
	 * service is connected yet.
	 */
	public boolean mUploadServiceBind;
	/**
	 * Null until onServiceConnected and again after a disconnect, and addUploadTask calls it
	 * directly.
	 */
	public MyUploadService mUploadService;

	private Context mContext;

	/**
	 * Only a binding made with isMain true queues pending uploads on connect.
	 */
	private boolean mIsMain;
	/**
	 * Maps each record's file name, as read at the start of addUploadTask, to the renamed file to
	 * upload.
	 */
	private HashMap<String, File> files = new HashMap<>();
	private long mLiveDuration;


	private ServiceConnection mUploadServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mUploadService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds because the service returns its own UploadBinder in-process.
			mUploadService = ((MyUploadService.UploadBinder)service).getService();
			// Renaming runs first so that queued records already carry their new file names.
			changeFileName();
			checkUploadTask();
		}
	};

	public boolean bindUploadService(Context context, boolean isMain) {
		mContext = context;
		Intent intent = new Intent().setClass(context, MyUploadService.class);
		mIsMain = isMain;
		mUploadServiceBind = context.bindService(intent, mUploadServiceConnection, Context.BIND_AUTO_CREATE);
		return mUploadServiceBind;
	}


	private void checkUploadTask(){
		if (mIsMain) 
		{
			// Records flagged needUpload are set by addUploadTask and remain until a successful
			// submit deletes them.
			List<LiveRecord> liveRecordList = LiveRecordDao.getInstance().queryByNeedUpload(true);
			if (null == liveRecordList || liveRecordList.size() <= 0) 
			{
				return;
			}
			else {
				for (int i = 0; i < liveRecordList.size(); i++) 
				{
					Log.e("mjn",liveRecordList.get(i).getLiveId());
					addUploadTask(liveRecordList.get(i).getLiveId());
				}
			}
		}
	}

	// 给本地录制的声音文件改名，并在课程命令的最后插入一条暂停命令
	private void changeFileName(){
	String lectureId="";
	long liveEndTime=0;
	long breakduration = 0;

		// Records still named with the default recording file name are the ones not renamed yet.
		List<LiveRecord> liveRecordList = LiveRecordDao.getInstance().queryByFileName(MyApplication.getInstance().getString(R.string.begin_audio_filename));
		if(liveRecordList!=null&&liveRecordList.size()>0){
			for(int i=0;i<liveRecordList.size();i++)
			{
				long beginTime;
				long endTime;
				String liveId=liveRecordList.get(i).getLiveId();
				List<LiveRecord> liveRecordListEx =LiveRecordDao.getInstance().queryByLiveId(liveId);
				// The index is this record's position among the live's own records. The
				// next record's end time becomes the start when one exists.
				int recordIndex=liveRecordListEx!=null?indexOfDefaultRecord(liveRecordListEx):-1;
				// For records [default, B] the index 0 is below the last index, so the start is
				// B's end time. When the default record is last or absent, the start is its own
				// start time.
				if(recordIndex>=0&&recordIndex<liveRecordListEx.size()-1)
				{
					beginTime=liveRecordListEx.get(recordIndex+1).getEndTime();
				}else{
					beginTime=liveRecordList.get(i).getStartTime();
				}

				String filepath = AppDirsUtil.getLiveRecordDir() + File.separator + liveId+File.separator +MyApplication.getInstance().getString(R.string.begin_audio_filename);
				liveEndTime=liveRecordList.get(i).getEndTime();
				MediaPlayer mediaPlayer = new MediaPlayer();
                mediaPlayer.reset();
				breakduration = 0;
				try{
					// The duration is in milliseconds. An IOException leaves breakduration at 0,
					// which leads to the branch without audio.
					mediaPlayer.setDataSource(filepath);
					mediaPlayer.prepare();
					breakduration = mediaPlayer.getDuration();
					}catch (IOException e){
					e.printStackTrace();
					}
				if(breakduration>0){
					// 有声音文件
					endTime=beginTime+breakduration;
					int folderNum=getFileCount(new File(AppDirsUtil.getLiveRecordDir()+File.separator+liveId));
					String fileName=liveId+"_"+beginTime+"_"+endTime+"_"+breakduration+"_"+folderNum+MyApplication.getInstance().getString(R.string.begin_audio_filetype);

					liveRecordList.get(i).setBreakDuration(breakduration);
					liveRecordList.get(i).setEndTime(endTime);
					liveRecordList.get(i).setStartTime(beginTime);
					//存入数据库，此课有改动
					LiveRecordDao.getInstance().updateLiveRecord(liveRecordList.get(i));

					renameFile(liveId,fileName);
					mediaPlayer.release();
					lectureId=liveRecordList.get(i).getLectureId();
					liveEndTime=liveRecordList.get(i).getEndTime();
				}else {
					mediaPlayer.release();
					// liveEndTime holds this record's stored end time from above, so a positive
					// value means the live ended even though its audio could not be read.
					if(liveEndTime>0){
						// 有结束时间，按开始时间的偏移修正后改名
						long offset=beginTime-liveRecordList.get(i).getStartTime();
						liveEndTime+=offset;
						int folderNum=getFileCount(new File(AppDirsUtil.getLiveRecordDir()+File.separator+liveId));
						String fileName=liveId+"_"+beginTime+"_"+liveEndTime+"_"+(liveEndTime-beginTime)+"_"+folderNum+MyApplication.getInstance().getString(R.string.begin_audio_filetype);
						renameFile(liveId,fileName);
						lectureId=liveRecordList.get(i).getLectureId();

					}else {
						if(new File(filepath).exists()){
							new File(filepath).exists();
						}
						// 从数据库删除该记录
						LiveRecordDao.getInstance().deleteByLiveRecord(liveRecordList.get(i));
					}
				}
			}

			// lectureId and liveEndTime come from the last record that was renamed in the loop.
			if(!TextUtils.isEmpty(lectureId))
			{
				List<Command> commandList= CommandDao.getInstance().getLectureCommands(Integer.valueOf(lectureId));

				long totalDulation=0;
				if(commandList!=null&&commandList.size()>0&&liveEndTime>0){
					// 最后一条已是暂停则返回，否则累加各次暂停的时长后插入一条暂停
                    for(int i=commandList.size()-1;i>0;i--){
						Command commandItem=commandList.get(i);
						if(i==commandList.size()-1)
						{
							if(commandList.get(i).getType()==5){
								return;
							}
						}
						else
						{
							if(commandItem.getType()==5)
							{
								long bc=commandList.get(i+1).getTime()-commandItem.getTime();
								totalDulation=totalDulation+bc;
							}
						}
					}
					CommandDao.getInstance().addCommand(Integer.valueOf(lectureId),liveEndTime+totalDulation, 5, "paused");
				}
			}
		}
	}
 /**
  * Kept here and handed to the service on each addUploadTask call.
  */
 public void setLiveDuration(long liveDuration){
 	this.mLiveDuration=liveDuration;
 }
	/**
	 * files is refilled on each call, so only this live's files are uploaded.
	 */
	public void addUploadTask(String liveId) {
		Log.e("mjnaddUpload" ,liveId);
		files = new HashMap<>();
		 String urlPath="";
		List<LiveRecord> liveRecordList = LiveRecordDao.getInstance().queryByLiveId(liveId);
		if (null == liveRecordList || liveRecordList.size() <= 0) return;
		for (int i = 0; i < liveRecordList.size(); i++) {
			// A record whose current name differs from its planned new name gets the rename tried
			// again.
			if (!liveRecordList.get(i).getRecordFileName().equals(liveRecordList.get(i).getNewFileName())) {
				if (!TextUtils.isEmpty(liveRecordList.get(i).getNewFileName()))
					renameFile(liveId, liveRecordList.get(i).getNewFileName());
				else
					Log.e("mjn" ,"无新名字");


			}

			if (!TextUtils.isEmpty(liveRecordList.get(i).getNewFileName())) {
				// A file still named with the default name is left out because it was never
				// renamed.
				if(liveRecordList.get(i).getRecordFileName().equals(MyApplication.getInstance().getString(R.string.begin_audio_filename)))
				{
					continue;
				}
				String file = AppDirsUtil.getLiveRecordDir() + File.separator + liveId+File.separator +liveRecordList.get(i).getNewFileName();
				// Ends as the path of the last added file, and the service only uses it to derive
				// the liveId.
				urlPath=file;
				files.put(liveRecordList.get(i).getRecordFileName(), new File(file));
			}

			// Each record is flagged before the upload starts, so a failed upload is re-queued on
			// the next main binding.
			liveRecordList.get(i).setNeedUpload(true);
			LiveRecordDao.getInstance().updateLiveRecord(liveRecordList.get(i));

		}
		mUploadService.setLiveDureation(mLiveDuration);
		mUploadService.uploadFiles(urlPath,files);


	}


	/**
	 * Returns the first index whose file name equals the default recording name, or -1.
	 */
	private int indexOfDefaultRecord(List<LiveRecord> records){
		String defaultName=MyApplication.getInstance().getString(R.string.begin_audio_filename);
		for(int k=0;k<records.size();k++){
			if(defaultName.equals(records.get(k).getRecordFileName())) return k;
		}
		return -1;
	}

	/**
	 * Counts the folder's entries and falls back to 1 when listFiles returns null, as it does for
	 * a missing folder.
	 */
	public int  getFileCount(File root){
    File files[]=root.listFiles();
	if(files!=null)
	{
		return files.length;
    	}else
		return 1;
 	}



	public void renameFile(String liveId,String fileName){
		String filePath = AppDirsUtil.getLiveRecordDir() + File.separator + liveId+ "/" +MyApplication.getInstance().getString(R.string.begin_audio_filename);
		// Cutting at the last "/" keeps the live folder, so the file is renamed within that same
		// folder.
		String newpath = filePath.substring(0, filePath.lastIndexOf("/")) + File.separator + fileName;
		if (new File(filePath).exists()) {
			boolean changeNameResult = new File(filePath).renameTo(new File(newpath));
			// The record is looked up by the old default name after the disk rename. newFileName
			// is always stored so addUploadTask can retry, but recordFileName changes only on
			// success.
			List<LiveRecord> liveRecordList = LiveRecordDao.getInstance().queryByLiveIdAndFileName(liveId, MyApplication.getInstance().getString(R.string.begin_audio_filename));
			if (liveRecordList == null || liveRecordList.size() <= 0) return;
			LiveRecord liveRecord = liveRecordList.get(0);
			liveRecord.setChangeNameResult(changeNameResult);
			liveRecord.setNewFileName(fileName);
			if (changeNameResult) {
				liveRecord.setRecordFileName(fileName);

			}
			Log.e("mjnchangename" ,changeNameResult+"****"+ liveRecord.getRecordFileName());

			LiveRecordDao.getInstance().updateLiveRecord(liveRecord);
		} else {
			// With no default file on disk, rows carrying the proposed new name for this live are
			// removed.
			LiveRecordDao.getInstance().deleteByLiveIdAndFileName(liveId, fileName);
		}

	}

	public void unBind(Context mContext) {
		// Must use the same connection object that was bound.
		mContext.unbindService(mUploadServiceConnection);
	}
}
