/*
 * Wraps content in a shared dialog frame with an optional title and OK and cancel buttons. The
 * content is either a layout id inflated on first view creation or a view given directly, and
 * setMainView can swap it later. OK consults an optional close listener, which can keep the dialog
 * open by returning false; cancel always dismisses. The frame is built once and reused on later
 * onCreateView calls.
 */
package com.syvotix.cfph.library.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvotix.cfph.library.R;
import com.syvotix.cfph.library.util.StringUtil;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.DialogFragment;

public class MyDialogFrag extends DialogFragment {

	/**
	 * @param dialogCloseListener
	 * @category Sets the dialog close listener
	 */
	public void setDialogCloseListener(
			DialogCloseListener dialogCloseListener) {
		mDialogCloseListener = dialogCloseListener;
	}

	/**
	 * -1 means no layout id; onCreateView inflates only ids above -1.
	 */
	private int mlayOutId = -1;
	private String mTitle;
	private View mainView;
	private boolean hideBottom;
	
	private View convertView;
	private DialogCloseListener mDialogCloseListener;
	private TextView tv_title;
	private View dlg_bottom;
	private LinearLayout dlg_main;

	public boolean isHideBottom() {
		return hideBottom;
	}

	/**
	 * @param hideBottom
	 * @category Sets the hide bottom
	 */
	public void setHideBottom(boolean hideBottom) {
		this.hideBottom = hideBottom;
		// Hiding the bottom buttons also makes the dialog cancelable; showing them turns cancel
		// off.
		this.setCancelable(hideBottom);
		if (dlg_bottom != null) {
			if (hideBottom)
				dlg_bottom.setVisibility(View.GONE);
			else
				dlg_bottom.setVisibility(View.VISIBLE);
		}
	}

	public View getMainView() {
		return mainView;
	}

	/**
	 * @param v
	 * @category Sets the main view
	 */
	public void setMainView(View v) {
		// A null view is ignored. Before the frame exists the view is only stored and is added in
		// onCreateView, unless a layout id is set, which replaces it.
		if (v != null) {
			mainView = v;
			if (dlg_main != null) {
				dlg_main.removeAllViews();
				dlg_main.addView(this.mainView);
			}
		}
	}

	/**
	 * 自定义标题会话框(警告窗)
	 * 
	 * @param layOutId
	 * @param title
	 */
	public MyDialogFrag(int layOutId, String title) {
		mlayOutId = layOutId;
		mTitle = title;
		this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		// 点击外部交互禁止
		this.setCancelable(false);
	}

	/**
	 * 自定义标题会话框(径行自定义)
	 * 
	 * @param childView
	 * @param title
	 */
	public MyDialogFrag(View childView, String title) {
		mainView = childView;
		mTitle = title;
		this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		// 点击外部交互禁止
		this.setCancelable(false);
	}

	/**
	 * 无标题会话框
	 * 
	 * @param layOutId
	 */
	public MyDialogFrag(int layOutId) {
		this(layOutId, "");
	}

	public MyDialogFrag(String title) {
		this(-1, title);
	}

	/**
	 * Used when the framework makes the dialog again after a rotation or a restore; the title and
	 * layout id come back from the saved state.
	 */
	public MyDialogFrag() {
		this(-1, "");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout id and title are restored; a view passed to the constructor is not
		// saved, so a recreated dialog built that way shows no content.
		if (savedInstanceState != null) {
			mlayOutId = savedInstanceState.getInt("mlayOutId", -1);
			mTitle = savedInstanceState.getString("mTitle");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mlayOutId", mlayOutId);
		outState.putString("mTitle", mTitle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.my_dialog, container, false);
			tv_title = (TextView) convertView.findViewById(R.id.dlg_title);
			dlg_bottom = convertView.findViewById(R.id.dlg_pln_bottom);

			if (hideBottom)
				dlg_bottom.setVisibility(View.GONE);
			else
				dlg_bottom.setVisibility(View.VISIBLE);

			if (StringUtil.isEmpty(mTitle)) {
				tv_title.setVisibility(View.GONE);
				convertView.findViewById(R.id.dlg_topline).setVisibility(
						View.GONE);
			} else
				tv_title.setText(mTitle);

			dlg_main = (LinearLayout) convertView.findViewById(R.id.dlg_main);
			if (mlayOutId > -1 || mainView != null) {
				if (mlayOutId > -1) {
					// A layout id wins over a view given earlier, because the inflated view
					// replaces mainView.
					mainView = inflater.inflate(mlayOutId);
				}
				dlg_main.addView(mainView);
			}

			convertView.findViewById(R.id.dlg_btn_ok).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// With no listener OK just dismisses; with one, the dialog closes only
							// if onClosed returns true.
							if (mDialogCloseListener == null
									|| mDialogCloseListener
											.onClosed(MyDialogFrag.this.mainView)) {
								MyDialogFrag.this.dismiss();
							}
						}
					});

			convertView.findViewById(R.id.dlg_btn_cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MyDialogFrag.this.dismiss();
						}
					});
		} else {
			// The reused frame must leave its old parent, since a view can have only one parent
			// when the dialog adds it again.
			ViewGroup p = (ViewGroup) convertView.getParent();
			if (p != null)
				p.removeAllViews();
		}

		return convertView;
	}

	/**
	 * 对话关闭监听器
	 * 
	 */
	public static interface DialogCloseListener {

		/**
		 * @param v
		 * @return
		 * @category 关闭后，不置true时将不会关闭窗口，传入主view
		 */
		boolean onClosed(View v);
	}
}
