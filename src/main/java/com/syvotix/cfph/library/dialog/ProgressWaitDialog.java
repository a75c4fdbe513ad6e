/*
 * Spinner progress dialog that skips showing when its owner activity is finishing. On dismiss it
 * stays up until at least minShowMillis after it was shown, delaying the close through a handler.
 */
package com.syvotix.cfph.library.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.syvotix.cfph.library.R;

import org.holoeverywhere.app.ProgressDialog;

public class ProgressWaitDialog extends ProgressDialog {
	long showTime = 0;
	/**
	 * Shortest time in milliseconds the dialog stays up.
	 */
	final static int minShowMillis = 500;
	Context mContext;

	public ProgressWaitDialog(Context context) {
		super(context);
		mContext = context;
		setIndeterminate(true);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	@Override
	public void show() {
		show(R.string.action_waiting);
	}

	public void show(int resid) {
		Activity act = getOwnerActivity();

		if (act != null) {
			if (act.isFinishing()) {
				return;
			}
		}

		if (!super.isShowing()) {
			// A resource id of zero or below falls back to the default waiting text.
			int messageId = resid <= 0 ? R.string.action_waiting : resid;
			setMessage(mContext.getString(messageId));
			showTime = System.currentTimeMillis();
			super.show();
		}
	}

	@Override
	public void dismiss() {
		Activity act = getOwnerActivity();
		if (act != null) {
			if (act.isFinishing()) {
				// Closed at once, so its window does not outlive the activity.
				if (ProgressWaitDialog.super.isShowing())
					super.dismiss();
				return;
			}
		}
		if (act != null) {
			if (act.isFinishing()) {
				return;
			}
		}
		// keep the dialog visible for at least minShowMillis
		long time = System.currentTimeMillis();
		time = minShowMillis - (time - showTime);
		// Example: a dismiss 200 ms after show gives 500 - 200 = 300 ms of delay; after 700 ms the
		// result is -200, clamped to 0 for an immediate close. Values above 500 arise only when
		// the clock reads earlier than showTime, and they are clamped too.
		if (time < 0 || time > minShowMillis) {
			time = 0;
		}
		if (time > 0) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Checked again because the dialog may have been closed during the delay.
					if (ProgressWaitDialog.super.isShowing()) {
						ProgressWaitDialog.super.dismiss();
					}
				}
			}, time);
		} else {
			if (ProgressWaitDialog.super.isShowing())
				super.dismiss();
		}
	}
}
