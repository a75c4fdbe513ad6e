/*
 * Receives AVOSCloud push broadcasts carrying JSON in the com.avos.avoscloud.Data extra and parses
 * each into a PushMsgBean. Bursts are batched through a Handler, with the static counters and
 * lastPush shared by all instances, so one notification follows after a second with no newer push.
 * The push that is shown is saved locally and rebroadcast as ACTION_PUSH_ARRIVED. Its notification
 * carries the count of gathered pushes and opens MainAct with the push in its extras.
 */
package com.syvotix.ibroker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.syvotix.cfph.library.Constants;
import com.syvotix.cfph.library.model.PushMsgBean;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.JsonUtil;
import com.syvotix.cfph.library.util.LocalStorage;
import com.syvotix.cfph.library.util.LogUtil;
import com.syvotix.ibroker.act.MainAct;
import com.syvotix.ibroker.comm.LocalCookie;

public class MyCustomReceiver extends BroadcastReceiver {
    private static final String TAG = "MyCustomReceiver";
	Context mContext;
	public final static String MESSAGE_RECEIVER_ACTION = AppUtil.getAppContext().getPackageName() + ".NOTICE.MESSAGE";
	/**
	 * Number of pushes received since the last notification; it becomes the notification's number.
	 */
	private static int handMsgNum = 0;
	/**
	 * How many of those pushes the handler has already delayed for; once it equals handMsgNum, the
	 * burst is over.
	 */
	private static int lastMsgNum = 0;
	/** The newest push. Each receiver instance posts to its own handler, so only the message carrying it may show. */
	private static PushMsgBean lastPush = null;
	private NotificationManager mNotificationManager;
    private Notification mNotification;
    private int notifyID = 120;
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	mContext = context;
      try {
        if ((intent.getExtras() != null) && intent.hasExtra("com.avos.avoscloud.Data")) {
          LogUtil.e(TAG, "Get Broadcat====>" + intent.getExtras().getString("com.avos.avoscloud.Data"));
          PushMsgBean push = JsonUtil.parseObject(intent.getExtras().getString("com.avos.avoscloud.Data"), PushMsgBean.class);
          handMsgNum++;
          lastPush = push;
          Message msg = handler.obtainMessage(110, push);
          handler.sendMessage(msg);
        }
      } catch (Exception e) {
          LogUtil.e(TAG, "JSONException: " + e.getMessage());
      }
    }
    
    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		try {
    			if (msg != null && msg.what == 110 && msg.obj != null){
    				// Delay while further pushes keep arriving, so they are summarized in one notification
		    		if (lastMsgNum < handMsgNum) {
		    			lastMsgNum = handMsgNum;
		    			Message nmsg = handler.obtainMessage();
		    			nmsg.what = msg.what;
		    			nmsg.obj = msg.obj;
		    			handler.sendMessageDelayed(nmsg, 1000);
		    		}else if (handMsgNum != 0 && msg.obj == lastPush) {
		    			doMessage((PushMsgBean)msg.obj);
					}
    			}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	};
    };
    
    private void doMessage(PushMsgBean push){
    	LocalStorage.saveObjectExt(push, "lastPushMsg.dat");
		Intent msgrcv = new Intent(Constants.ACTION_PUSH_ARRIVED);
		msgrcv.putExtra("msgEntity", push);
		mContext.sendBroadcast(msgrcv);
		showNotification(handMsgNum, push.getTitle(), push.getAlert(), msgrcv.getExtras());
		// The counters are reset, so the next push starts a new batch.
		handMsgNum = 0;
		lastMsgNum = 0;
    }
    
    private void showNotification(int number, String title, String msgBody, Bundle bundle){
		// One Notification is built per receiver instance, and later calls only update its text,
		// intent, number and defaults.
		if (mNotification == null) {
			mNotification = new Notification(R.drawable.ic_app_icon, title, System.currentTimeMillis());
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
			mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		int defaults = 0;
		// Sound and vibration follow the user's settings. If both are off, only the lights flag is
		// used.
		if (LocalCookie.isVoiceEnabled() || LocalCookie.isVibrateEnabled()) {
			if (LocalCookie.isVoiceEnabled()) defaults |= Notification.DEFAULT_SOUND;
			if (LocalCookie.isVibrateEnabled()) defaults |= Notification.DEFAULT_VIBRATE;
		}else {
			defaults = Notification.DEFAULT_LIGHTS;
		}
		Intent resultIntent = new Intent(mContext, MainAct.class);
		if (bundle != null) {
			resultIntent.putExtras(bundle);
		}
		// Tapping brings MainAct to the front, where onNewIntent sees the msgEntity extra and
		// opens MainTabFrag with it.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, AppUtil.getNid(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(mContext, title, msgBody, pendingIntent);
		mNotification.number = number;
		mNotification.defaults = defaults;
		// The fixed notifyID makes each notification replace the previous one instead of stacking.
		mNotificationManager.notify(notifyID, mNotification);
    }
}
