/*
 * Uploads a list of local image or .amr audio files to AVFile storage one at a time, then posts a
 * form whose parameters carry the resulting URLs. runImpl calls doInBackground, which first loads
 * the files into memory through getTotalLength and then sends each entry through upLoadImage and
 * postFile, with up to three tries per file. postFile starts a background save and blocks in a
 * timed wait until the save callback sets strReturn or isOver. Progress, success and retry notices
 * go to the owning service's handler as ProgressChangeEvent messages under one notificationId. On
 * failure the instance adds itself to ImgUploader's fail list, and the index and URLs it keeps let
 * a later run resume.
 */
package com.syvotix.ibroker.comm;

import android.os.Message;
import android.os.RecoverySystem;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.SaveCallback;
import com.syvotix.cfph.library.events.DataChangeEvent;
import com.syvotix.cfph.library.events.ProgressChangeEvent;
import com.syvotix.cfph.library.http.AqClient;
import com.syvotix.cfph.library.http.IAqCallBack;
import com.syvotix.cfph.library.http.MyThreadRunnable;
import com.syvotix.cfph.library.model.HttpBean;
import com.syvotix.cfph.library.util.FileUtils;
import com.syvotix.cfph.library.util.LogUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.ibroker.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UploadImgThread extends MyThreadRunnable implements RecoverySystem.ProgressListener {
	private int notificationId;
	private UploadImgService m_context;
	private Map<String, Object> params = null;
	private List<String> photoPaths = null;
	private int mTotalSize = 0;
	private List<String> mImageNames;
	private int mUploadingProcess = 0;
	private int requestCode = -1;
	private long totalLength = 0;
	private long uploadedLength = 0;
	/**
	 * One-based position of the file in progress; it survives a failed run so a rerun resumes at
	 * the file that failed, and only clearAll sets it back to 1.
	 */
	private int currentIndex = 1;
	/**
	 * Bits that NoticeMessage combines into the event flag; e.g. the retry notice carries 8 and
	 * the success notice 4.
	 */
	public static final int FLAG_ShowProcess = 2;
	public static final int FLAG_AutoCancel = 4;
	public static final int FLAG_RetryUpload = 8;
	private String postUrl;
	private String imgParamPrefix;
	private int threadID;
	/**
	 * Bytes to send, index-aligned with photoPaths; null where the entry is already an http
	 * address or the file was missing.
	 */
	private ArrayList<byte[]> UploadList;
	/**
	 * isOver, strReturn and lastUploadLen are shared between postFile's waiting thread and the
	 * save and progress callbacks, and postFile resets them before each save.
	 */
	boolean isOver = false;
	String strReturn = "";
	int lastUploadLen = 0;
	/** The file being saved now; a save given up on that finishes later must not set the result. */
	AVFile uploadingFile;
	public UploadImgThread(UploadImgService context, String _imgPrefix,
			Map<String, Object> _params, List<String> _pPaths, String pUrl,
			int _requestCode, int tid) {
		m_context = context;
		params = _params;
		postUrl = pUrl;
		photoPaths = _pPaths;
		requestCode = _requestCode;
		threadID = tid;
		// The hash code keys both the notification and the fail-list entry, so every notice from
		// one upload updates the same entry.
		notificationId = this.hashCode();
		mImageNames = new ArrayList<String>();
		currentIndex = 1;
		imgParamPrefix = _imgPrefix;
		if (StringUtil.isEmpty(imgParamPrefix)) {
			imgParamPrefix = "img_";
		}
	}

	private void NoticeMessage(String ntitle, String msg, int count,
			boolean showProcess, boolean autoCancel, boolean retry) {
		int flag = 0x00;
		if (showProcess) {
			flag |= FLAG_ShowProcess;
		}
		if (autoCancel) {
			flag |= FLAG_AutoCancel;
		}
		if (retry) {
			flag |= FLAG_RetryUpload;
		}
		ProgressChangeEvent ev = new ProgressChangeEvent(notificationId, ntitle,
				msg, count, flag);
		Message noticeMsg = new Message();
		noticeMsg.obj = ev;
		m_context.MsgHandler.sendMessage(noticeMsg);
	}

	private Boolean doInBackground() {
		try {
			mTotalSize = 0;
			if (photoPaths != null) {
				mTotalSize = photoPaths.size();
			}
			// An empty or null list counts as success; after a failed form post photoPaths is
			// already null, so a rerun skips uploading and re-sends the saved params.
			if (mTotalSize <= 0) {
				return true;
			}
			NoticeMessage(
					m_context.getString(R.string.prepare, threadID),
					m_context.getString(R.string.send_progress)
							+ mUploadingProcess + "%", mUploadingProcess, true,
					false, false);

			// The byte list is built only once; a rerun keeps it and the total, and only the
			// uploaded count and percent restart from zero.
			if (totalLength <= 0) {
				getTotalLength();
			}
			// Starts at the stored index, so files finished in an earlier run are skipped and
			// their URLs already in mImageNames are kept.
			for (int i = currentIndex - 1; i < mTotalSize; i++) {
				currentIndex = i + 1;
				LogUtil.d(getClass().getSimpleName(), notificationId
						+ " doInBackground size:" + mTotalSize + " len:"
						+ totalLength + " index:" + currentIndex);

				NoticeMessage(m_context.getString(R.string.uploading, threadID)
						+ "(" + currentIndex + "/" + mTotalSize + ")",
						m_context.getString(R.string.share_progress)
								+ mUploadingProcess + "%", mUploadingProcess,
						true, false, false);
				// Each file gets three attempts with a one-second pause after each failure; after
				// the third failure times is 3 and the check below fails the run.
				int times = 0;
				while (times < 3) {
					String resPath = upLoadImage(i);
					if (!StringUtil.isEmpty(resPath)) {
						LogUtil.d(getClass().getSimpleName(), notificationId
								+ " doInBackground ok:" + resPath);
						mImageNames.add(resPath);
						break;
					} else {
						LogUtil.e(getClass().getSimpleName(), notificationId
								+ " doInBackground error: " + currentIndex
								+ " times: " + times);
					}
					times++;
					Thread.sleep(1000);
				}
				if (times > 2) {
					LogUtil.e(getClass().getSimpleName(), notificationId
							+ " doInBackground return:" + currentIndex
							+ " times: " + times);
					return false;
				}
			}
			// The URLs go into params as prefix plus one-based position, e.g. two URLs with the
			// default prefix become img_1 and img_2.
			if (currentIndex == mTotalSize && mImageNames.size() > 0) {
				for (int i = 0; i < mImageNames.size(); i++) {
					params.put(imgParamPrefix + (i + 1), mImageNames.get(i));
				}
				return true;
			}
			return false;
		} catch (Exception e) {
			LogUtil.e(getClass().getSimpleName(), notificationId
					+ " error_1_1" + e.getMessage());
			LogUtil.e(getClass().getSimpleName(), notificationId
					+ " error_1");
			return false;
		}
	}

	public void clearAll() {
		if (mImageNames.size() > 0) {
			mImageNames.clear();
		}
		if (photoPaths != null) {
			photoPaths.clear();
			photoPaths = null;
		}
		if (params != null) {
			params.clear();
			params = null;
		}
		try {
			if (UploadList != null) {
				UploadList.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mUploadingProcess = 0;
		totalLength = 0;
		uploadedLength = 0;
		currentIndex = 1;
	}

	@Override
	public void runImpl() {
		// This static flag stays true until the form post succeeds or RetryUpload clears it.
		ImgUploader.IsUpload = true;
		boolean result = doInBackground();
		LogUtil.e(getClass().getSimpleName(), notificationId
				+ " runImpl over: " + result);
		if (result) {
			if (photoPaths != null) {
				photoPaths.clear();
				photoPaths = null;
			}
			LogUtil.e(getClass().getSimpleName(), notificationId
					+ " postUrl: " + postUrl + " params: " + params);
			NoticeMessage(m_context.getString(R.string.shareing),
					m_context.getString(R.string.shareing), 100, true, false,
					false);
			AqClient.with(m_context).post(postUrl, params,
					new UpLoadCallBack());
		} else {
			RetryUpload("图片上传失败!");
		}
	}

	private class UpLoadCallBack implements IAqCallBack<HttpBean> {

		@Override
		public void onHttpFailure(Exception ex) {
			LogUtil.d(getClass().getSimpleName(), notificationId + " error_8 " + ex.getMessage());
			RetryUpload("网路异常,提交失败!");
		}

		@Override
		public void onHttpStarted() {

		}

		@Override
		public void onHttpSuccess(final HttpBean bean) {
			try {
				// Only a true state counts as success; a false state or an exception falls through
				// to RetryUpload with the server message.
				if (bean.getState()) {
					NoticeMessage(m_context.getString(R.string.dialog_tit_txt),
							m_context.getString(R.string.upload_success), 0,
							false, true, false);
					bean.setMsg("PushMsgArrived");
					EventBus.getDefault().post(
							new DataChangeEvent<HttpBean>(requestCode, bean));
					clearAll();
					m_context.stopMySelf(notificationId);
					ImgUploader.IsUpload = false;
					return;
				}  else {
					LogUtil.e(getClass().getSimpleName(), notificationId + " onHttpSuccess " + bean.getMsg());
				}
			} catch (Exception e) {
				LogUtil.e(getClass().getSimpleName(),  notificationId + " error_7 " + e.getMessage());
			}
			RetryUpload(bean.getMsg());
		}
	}

	/**
	 * Resets only the progress counters; currentIndex, mImageNames, the byte list and totalLength
	 * are kept so the same instance can be rerun from the failed file.
	 */
	private void RetryUpload(String errormsg) {
		mUploadingProcess = 0;
		uploadedLength = 0;
		ImgUploader.IsUpload = false;
		ImgUploader.AddFailList(notificationId, this);
		// An empty message, such as a failed response with no text, falls back to the generic
		// upload_error string.
		if (StringUtil.isEmpty(errormsg)) {
			errormsg = m_context.getString(R.string.upload_error);
		}
		NoticeMessage(m_context.getString(R.string.clicktoRetry, threadID),
				errormsg, 0, false, false, true);
		m_context.stopMySelf(notificationId);
	}

	/**
	 * 调用此方法完成上传操作
	 */
	private String upLoadImage(int i) {
		String resImgPath = "";
		try {
			resImgPath = postFile(i);
			// The local file is deleted only when the result is non-empty and the entry is not
			// already a remote address. It must also still exist and its name must start with "temp_".
			if (!StringUtil.isEmpty(resImgPath)
					&& !photoPaths.get(i).startsWith("http")) {
				String fpath = photoPaths.get(i);
				// Audio entries have the form seconds|path, so the real file is the part after the
				// bar.
				if (fpath.endsWith(".amr") && fpath.indexOf("|") > 0) {
					fpath = fpath.substring(fpath.indexOf("|") + 1);
				}
				File file = new File(fpath);
				if (file.exists()) {
					if (file.getName().startsWith("temp_"))
						file.delete();
				}
			}
		} catch (Exception e) {
			LogUtil.e(getClass().getSimpleName(), notificationId
					+ " upLoadImage error " + e.toString());
		}
		return resImgPath;
	}

	/**
	 * 上传文件
	 */
	private String postFile(int i) {
		strReturn = "";
		String fpath = photoPaths.get(i);
		// An entry that is already an http address counts as uploaded and is returned as its own
		// URL.
		if (fpath.startsWith("http")) {
			return fpath;
		}
		byte[] imgbyte = UploadList.get(i);
		// A null slot, from a file that was missing when getTotalLength ran, gives an empty
		// result, so all three attempts for that file fail.
		if (imgbyte == null)
			return strReturn;
		try {
			int flen = imgbyte.length;
			lastUploadLen = 0;
			isOver = false;
			// Timeout in seconds: 30 up to 1 MB, otherwise 30 per MB with integer division, e.g. a
			// 1.5 MB file gets 45.
			int timeOut = 30;
			if(flen>1024*1024){
				timeOut = flen * 30 /(1024*1024); //以1m=>30秒计算
			}
			final AVFile avFile = new AVFile(fpath, imgbyte);
			int fileType = 1;// 1:图片 2:语音
			if (!StringUtil.isEmpty(fpath)
					&& fpath.toLowerCase().endsWith(".amr")) {
				// For audio, the text before the bar is stored as the seconds metadata.
				avFile.addMetaData("seconds",
						fpath.substring(0, fpath.indexOf("|")));
				fileType = 2;
			}
			avFile.addMetaData("fileType", fileType);
			uploadingFile = avFile;
			avFile.saveInBackground(new SaveCallback() {
				@Override
				public void done(AVException e) {
					if (avFile != uploadingFile) {
						return;
					}
					if (null == e) {
						strReturn = avFile.getUrl();
					} else {
						LogUtil.e(getClass().getSimpleName(), notificationId
								+ " saveInBackground " + e.toString());
					}
					isOver = true;
				}
			}, new ProgressCallback() {

				@Override
				public void done(Integer percentDone) {
					// Converts percent to bytes and reports only the increase, e.g. flen 2000 at
					// 50% gives 1000, then 75% gives 1500 and a delta of 500.
					int len = (flen * percentDone) / 100;
					onProgress(len - lastUploadLen);
					if(len>lastUploadLen){
						lastUploadLen = len;
					}
				}
			});
			try {
				synchronized (this) {
					int time=0;
					// Rechecks after each wait of up to five seconds and gives up once the counted
					// time exceeds timeOut, e.g. after 35 seconds for the 30-second default,
					// returning strReturn, which is empty if the save has not finished.
					while (!isOver) {
						if (!StringUtil.isEmpty(strReturn)) {
							fpath = strReturn;
							break;
						}
						wait(5000);
						time +=5;
						if(time>timeOut){
							break;
						}
					}
				}
			} catch (Exception e) {
				isOver = true;
				LogUtil.e(getClass().getSimpleName(),  notificationId + " wait: " + e.toString());
			}

			return strReturn;

		} catch (Exception e) {
			isOver = true;
			LogUtil.e(getClass().getSimpleName(),  notificationId + " writeOutputStream " + e.toString());
		}
		return strReturn;
	}

	@Override
	public void onProgress(int length) {
		uploadedLength += length;
		// Raising the total keeps the percentage at most 100 when the uploaded bytes exceed the
		// precomputed sum.
		if (totalLength < uploadedLength) {
			totalLength = uploadedLength;
		}
		// e.g. 500 of 2000 bytes gives 25; a notice goes out only when the whole percent rises.
		int iProcess = (int) ((uploadedLength * 1.00 / totalLength) * 100);
		if (iProcess > mUploadingProcess) {
			mUploadingProcess = iProcess;
			NoticeMessage(m_context.getString(R.string.uploading, threadID)
					+ "(" + currentIndex + "/" + mTotalSize + ")",
					m_context.getString(R.string.share_progress)
							+ mUploadingProcess + "%", mUploadingProcess,
					true, false, false);
		}
	}

	/**
	 * Reads each existing local file through FileUtils.FileZipByte into UploadList and sums the
	 * byte lengths into totalLength, cutting an audio path to the part after the bar first.
	 */
	private void getTotalLength() {
		totalLength = 0;
		if (photoPaths != null && photoPaths.size() > 0) {
			UploadList = new ArrayList<byte[]>();
			ArrayList<Long> cSize = new ArrayList<Long>();
			for (String path : photoPaths) {
				if (path.startsWith("http")) {
					UploadList.add(null);
					continue;
				}
				if (path.endsWith(".amr") && path.indexOf("|") > 0) {
					path = path.substring(path.indexOf("|") + 1);
				}
				File file = new File(path);
				if (file.exists() && file.isFile()) {
					byte[] imgbyte = FileUtils.FileZipByte(file, cSize);
					UploadList.add(imgbyte);
					totalLength += imgbyte.length;
				}else{
					UploadList.add(null);
				}
			}
			cSize.clear();
		}
	}

}
