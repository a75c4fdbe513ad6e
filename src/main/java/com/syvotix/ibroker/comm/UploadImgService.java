/*
 * Runs image uploads in the background. Each start intent either describes a new upload or carries
 * a RetryUpload id that takes a failed task back from ImgUploader's fail list. New-upload intents
 * give the form type, image paths, post URL and parameter prefix, and every remaining extra
 * becomes a form parameter. Tasks run on the app's shared thread pool, and their hash codes are
 * tracked in a static list. stopMySelf removes a code and stops the service once the list is
 * empty. MsgHandler turns ProgressChangeEvent messages into updates of one shared notification
 * through NoticeMessage.
 */
package com.syvotix.ibroker.comm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.syvotix.cfph.library.MainApp;
import com.syvotix.cfph.library.events.ProgressChangeEvent;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.LogUtil;
import com.syvotix.ibroker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UploadImgService extends Service {
	/**
	 * Hash codes of started tasks not yet passed to stopMySelf. The list is static, so it outlives
	 * any one service instance.
	 */
	private static List<Long> UploadThread = new ArrayList<Long>();
	/**
	 * The last new-upload settings. Each one is overwritten only when its extra is present, so a
	 * missing extra keeps the value from an earlier intent.
	 */
	int fType = -1;
	List<String> pPaths = null;
	String pUrl;
	String imgParamPrefix;

	public UploadImgService() {
	}

	/**
	 * Built on the first NoticeMessage call and reused for every notification id.
	 */
	Notification notification = null;
	RemoteViews contentView = null;
	NotificationManager notificationMrg = null;
	PendingIntent defaultIntent = null;
	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			UploadImgThread task = null;
			// The setting extras are removed before the copy below, so only the remaining extras
			// become request parameters.
			if (!intent.hasExtra("RetryUpload")) {
				fType = intent.getIntExtra("formType", -1);
				if (intent.hasExtra("imgUrls")) {
					pPaths = intent.getStringArrayListExtra("imgUrls");
					intent.removeExtra("imgUrls");
				}
				if (intent.hasExtra("postUrl")) {
					pUrl = intent.getStringExtra("postUrl");
					intent.removeExtra("postUrl");
				}
				if (intent.hasExtra("imgParamPrefix")) {
					imgParamPrefix = intent.getStringExtra("imgParamPrefix");
					intent.removeExtra("imgParamPrefix");
				}
				intent.removeExtra("formType");

				Bundle extras = intent.getExtras();
				Set<String> keySet = extras.keySet();
				Object value;
				HashMap<String, Object> myparams = new HashMap<String, Object>();
				for (String key : keySet) {
					value = extras.get(key);
					myparams.put(key, value);
				}

				LogUtil.e(getClass().getSimpleName(),
						" startId: " + startId + " size: " + pPaths.size());
				task = new UploadImgThread(this, imgParamPrefix, myparams,
						pPaths, pUrl, fType, startId);
			} else {
				// The id is the notification id the failed task was stored under; values below 1
				// are ignored.
				int threadid = intent.getIntExtra("RetryUpload", -1);
				if (threadid > 0) {
					Map<Integer, UploadImgThread> rtrylist = ImgUploader
							.getUpfailList();
					if (rtrylist != null && rtrylist.containsKey(threadid)) {
						task = rtrylist.get(threadid);
						// Removing the entry means a second tap on the same notification finds
						// nothing to retry.
						rtrylist.remove(Integer.valueOf(threadid));
					}
				}
			}
			if (task != null) {
				// stopMySelf later removes this hash code. The contains check stops a resubmitted
				// retry task from being listed twice.
				long thcode = task.hashCode();
				if (!UploadThread.contains(thcode)) {
					UploadThread.add(thcode);
				}
				MainApp.getInstance().getMultiThreadPool().execute(task);
			}
		}
		// The base result keeps the service sticky, so after a restart the intent can be null,
		// which is why it is checked above.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * synchronized so that two completions cannot interleave the remove and the emptiness check.
	 */
	public synchronized void stopMySelf(long thCode) {
		if (UploadThread.size() > 0) {
			UploadThread.remove(thCode);
		}
		if (UploadThread.size() == 0) {
			stopSelf();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * flag bits (UploadImgThread.FLAG_*): FLAG_ShowProcess shows an ongoing, uncleared progress bar;
	 * without it the notification is a finished one with sound and auto-cancel. FLAG_RetryUpload
	 * makes a tap resend notificationId as RetryUpload, so the id must match the fail-list key.
	 * FLAG_AutoCancel cancels the notification after two seconds.
	 */
	@SuppressWarnings("deprecation")
	private void NoticeMessage(int notificationId,
			CharSequence ntitle, String msg, int count,final int flag) {
		
		// The first call builds the manager, the shared RemoteViews layout and a default tap
		// intent. Later calls only update these.
		if (notificationMrg == null) {
			notificationMrg = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			contentView = new RemoteViews(getPackageName(),R.layout.notification_sendbbs);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setSmallIcon(android.R.drawable.stat_sys_upload);
			builder.setWhen(System.currentTimeMillis()); 							
			notification = builder.build();				
			Intent noticIntent = new Intent(this, this.getClass());			
			noticIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);			
			PendingIntent conIntent = PendingIntent.getActivity(
					this, 0, noticIntent, 0);
			notification.contentIntent = conIntent;
			defaultIntent = conIntent;
		}
					
		notification.tickerText = ntitle+":"+msg;
		notification.when = System.currentTimeMillis();
		// 通知在通知栏中的样式
		notification.flags = 0;
		notification.defaults=0;

		contentView.setTextViewText(R.id.n_title, ntitle);
		contentView.setTextViewText(R.id.n_text, msg);
		
		if ((flag & UploadImgThread.FLAG_ShowProcess) == 0) {				
			notification.icon = R.drawable.ic_app_icon;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			contentView.setViewVisibility((R.id.n_progress), View.GONE);			
		} else {
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			// Progress is capped at the bar's maximum of 100, so a count of 130 shows a full bar.
			if (count > 100) {
				count = 100;
			}
			notification.icon =android.R.drawable.stat_sys_upload;
			contentView.setViewVisibility((R.id.n_progress), View.VISIBLE);
			contentView.setProgressBar(R.id.n_progress, 100, count, false);
		}
		
		if((flag & UploadImgThread.FLAG_RetryUpload) == UploadImgThread.FLAG_RetryUpload){
			Intent noticIntent = new Intent(MainApp.getInstance(),
					UploadImgService.class);
			noticIntent.putExtra("RetryUpload", notificationId);			
			// Each retry PendingIntent takes its request code from AppUtil.getNid, so intents for
			// different failed uploads stay separate while those codes differ.
			PendingIntent conIntent = PendingIntent.getService(this,
					AppUtil.getNid(), noticIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// setLatestEventInfo also replaces the content view with a standard template, which is
			// why contentView is assigned again below.
			notification.setLatestEventInfo(this, ntitle,
					msg, conIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		} else {
			// The notification is shared, so a retry tap set for another id is taken off.
			notification.contentIntent = defaultIntent;
		}
		notification.contentView = contentView;
		notificationMrg.notify(notificationId, notification);
		
		if ((flag & UploadImgThread.FLAG_AutoCancel) == UploadImgThread.FLAG_AutoCancel) {
			try {
				// The Handler binds to the calling thread's looper. That is the thread MsgHandler
				// runs on when NoticeMessage is called from there.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						notificationMrg.cancel(notificationId);
					}
				}, 2000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}			
	}

	@SuppressLint("HandlerLeak")
	public Handler MsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null && msg.obj != null) {
				ProgressChangeEvent event = (ProgressChangeEvent) msg.obj;		
				if (event != null && event.nid > 0) {										
					NoticeMessage(event.nid,
							event.ntitle, event.nmsg, event.plength,
							event.Acation_FLAG);					
				}
			}
		};
	};
}
