/*
 * Shows a full-width bottom popup built from a shared frame with a title bar, a content area and
 * OK and cancel buttons. Each button passes the current sub view to its optional listener and then
 * dismisses. Content is set at construction or replaced through the two-argument show, which also
 * opens the popup.
 */
package com.syvotix.cfph.library.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvotix.cfph.library.R;
import com.syvotix.cfph.library.util.AppUtil;

import org.holoeverywhere.LayoutInflater;

public class MyPopupWindow extends PopupWindow {
	Context mContext;
	View subView;
	private View contentView;
	private LinearLayout pop_main_lay;
	private LinearLayout pop_head_lay;
	private TextView pop_title;
	private TextView btn_ok;
	private TextView btn_cancel;

	private View.OnClickListener mPopupOkListener;
	private View.OnClickListener mPopupCancelListener;

	public void setTitle(String title) {
		// The header is made visible only here; without setTitle it keeps the visibility the
		// pop_win layout gives it.
		if (pop_head_lay != null) {
			pop_title.setText(title);
			pop_head_lay.setVisibility(View.VISIBLE);
		}
	}

	public MyPopupWindow(Context context) {
		this(context, (View) null);
	}

	public MyPopupWindow(Context context, int subLayout) {
		this(context, LayoutInflater.from(context).inflate(subLayout));
	}

	public MyPopupWindow(Context context, View view) {
		super(context);
		mContext = context;
		contentView = LayoutInflater.from(context).inflate(R.layout.pop_win);

		pop_main_lay = (LinearLayout) contentView.findViewById(R.id.pop_main);

		pop_head_lay = (LinearLayout) contentView.findViewById(R.id.pop_head);
		pop_title = (TextView) contentView.findViewById(R.id.pop_title);

		subView = view;
		// A null view leaves the content area empty until show(parent, view) supplies one.
		if (subView != null)
			pop_main_lay.addView(subView);

		btn_ok = (TextView) contentView.findViewById(R.id.pop_okbtn);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener receives subView rather than the clicked button, and the popup is
				// dismissed whether or not a listener is set.
				if (mPopupOkListener != null)
					mPopupOkListener.onClick(subView);
				dismiss();
			}
		});
		btn_cancel = (TextView) contentView.findViewById(R.id.pop_cancelbtn);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupCancelListener != null)
					mPopupCancelListener.onClick(subView);
				dismiss();

			}
		});
		setContentView(contentView);

		setWidth(ViewGroup.LayoutParams.FILL_PARENT);// 设置弹出窗口的宽度为屏幕的宽
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置弹出窗口的高度自适应内容

		setFocusable(true);// 设置弹出窗口可点击
		// ARGB color with alpha 0x60 over black, a translucent dark backdrop.
		ColorDrawable dw = new ColorDrawable(0x60000000);
		setBackgroundDrawable(dw);// 设置弹出窗口的背景
		setAnimationStyle(R.style.pop_style);

		// With focus and outside touch on, a touch outside the popup closes it.
		setOutsideTouchable(true);
		/* 设置弹出窗口特征可以点击 */
		this.setFocusable(true);

		this.update();// 刷新状态
	}

	public TextView getBtn_ok() {
		return btn_ok;
	}

	public TextView getBtn_cancel() {
		return btn_cancel;
	}

	public void setmPopupCancelListener(View.OnClickListener mPopupCancelListener) {
		this.mPopupCancelListener = mPopupCancelListener;
	}

	public void setmPopupOkListener(View.OnClickListener mPopupOkListener) {
		this.mPopupOkListener = mPopupOkListener;
	}

	/**
	 * @param parent
	 * @category Shows the popup at the bottom
	 */
	public void show(View parent) {
		// Hides the soft keyboard, then shows the popup at the bottom edge of the parent's window
		// with no offset.
		AppUtil.hideSoftInput(mContext);
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);

	}

	/**
	 * @param parent
	 * @param view
	 * @category Shows the popup with the given content view
	 */
	public void show(View parent, View view) {

		// subView is replaced even by null; then the old content stays shown, but OK and cancel
		// pass null to their listeners.
		subView = view;
		if (subView != null) {
			// The popup holds one sub view at a time, so any earlier one is removed first.
			if (pop_main_lay.getChildCount() > 0) {
				pop_main_lay.removeAllViews();
			}
			pop_main_lay.addView(subView);
		}
		this.show(parent);
	}
}
