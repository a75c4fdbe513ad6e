/*
 * Collects user feedback through the feedback agent's default thread, with the login phone set as
 * contact when the fragment loads. Submit trims the text and rejects it if empty; otherwise it
 * adds a Comment and syncs the thread. A successful send thanks the user and clears the field, and
 * a failed one shows a network error.
 */
package com.syvotix.ibroker.frags;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.feedback.Comment;
import com.avos.avoscloud.feedback.FeedbackAgent;
import com.avos.avoscloud.feedback.FeedbackThread;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.model.IEntity;
import com.syvotix.cfph.library.util.LogUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.LocalCookie;

import java.util.List;

import org.holoeverywhere.LayoutInflater;

public class FeedbackFrag extends HoloBaseFragment<IEntity> {

	@Override
	protected void Fragment_Load() {
		mTitle = getString(R.string.feedback);

		// agent and thread are created here, and the submit handler uses thread, so Fragment_Load
		// must run before any click.
		agent = new FeedbackAgent(getSupportApplication());
		thread = agent.getDefaultThread();
		thread.setContact(LocalCookie.getLoginPhone());
	}

	private EditText mTxt;
	FeedbackAgent agent;
	FeedbackThread thread;

	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container,
						 int layout) {
		View v = super.LoadView(inflater, container, R.layout.feedback);
		// Rebinds aqClient to the newly inflated view so the id lookups below find fb_txt and
		// fb_submit.
		aqClient.recycle(v);

		mTxt = aqClient.id(R.id.fb_txt).getEditText();
		aqClient.id(R.id.fb_submit).clicked(onClickListener);

		return v;
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(final View btn) {
			switch (btn.getId()) {
				case R.id.fb_submit:
					// Trimming makes whitespace-only input count as empty.
					String txtFeedBack = mTxt.getText().toString().trim();
					if (StringUtil.isEmpty(txtFeedBack)) {
						ToastUtil.showMessage("意见内容不能为空！");
					} else {
						// The comment is added to the thread first; sync then sends it and reports
						// back through the callbacks.
						thread.add(new Comment(txtFeedBack));
						thread.sync(new FeedbackThread.SyncCallback() {
							@Override
							public void onCommentsSend(List<Comment> comments, AVException exception) {
								if (exception != null) {
									LogUtil.e(getClass().getSimpleName(), exception.toString());
									// The typed text is kept so the user can send it again.
									ToastUtil.showMessage(R.string.network_error);
									return;
								}
								ToastUtil.showMessage("提交成功,非常感谢您宝贵意见！");
								// The field is cleared only after a successful send.
								mTxt.setText("");
							}

							@Override
							public void onCommentsFetch(List<Comment> comments, AVException exception) {
								// Fetch errors are only logged; the user is not told.
								if (exception != null) {
									LogUtil.e(getClass().getSimpleName(), exception.toString());
								}
							}
						});
					}

					break;
			}
		}

	};
}
