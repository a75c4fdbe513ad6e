/*
 * Inflates the apptitle_bar layout into this LinearLayout and drives which of its paired views are
 * visible on each side. On the left the icon and the Cancel button replace each other, and on the
 * right the icon panel and the OK button do the same. Each button setter routes through
 * setLeftBtnShow or setRightBtnShow, which clear the icon and hide the partner view before the
 * caller shows its own. The title starts as the application name, and setTitle and setTitleLogo
 * switch between the text title and a logo image.
 */
package com.syvotix.cfph.library.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvotix.cfph.library.R;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.StringUtil;

/**
 * 自定义的TitleBar
 */
public class AppTitleBar extends LinearLayout{
	
	private ImageView mTitleLeftBtn;
	
	/**
	 * Clickable container that holds the right icon and its text; the right-side click listener is
	 * attached to this panel, not to the icon.
	 */
	private View mTitleRightPanl;
	private ImageView mTitleRightBtn;
	
	private TextView mTitleRightTxt;
	
	private TextView mTitleName;
	private ImageView mTitleLogo;
	
	private Button mBtn_Cancel;
	
	private Button mBtn_Ok;
	private ImageView mMsgIco;
	
	public ImageView getLeftBtn(){
		return mTitleLeftBtn;
	}
	public ImageView getRightBtn(){
		return mTitleRightBtn;
	}
	
	public Button getBtn_Cancel(){
		return mBtn_Cancel;
	}
	
	public Button getBtn_Ok(){
		return mBtn_Ok;
	}
	
	public void setLeftBtnShow(boolean IsShow){
		if(mTitleLeftBtn!=null){
			
			// Recycles any cached drawing bitmap and clears the drawable before the visibility
			// change, so a later setImageResource starts from an empty icon.
			Bitmap previousbitmap = mTitleLeftBtn.getDrawingCache();
			if (previousbitmap != null && !previousbitmap.isRecycled()) {
				previousbitmap.recycle();
			}
			mTitleLeftBtn.setImageDrawable(null);
			
			
			// Showing the icon hides Cancel, while hiding it leaves Cancel alone;
			// setCancelBtnClickListener relies on this, calling with false and then making Cancel
			// visible.
			if(IsShow){
				mBtn_Cancel.setVisibility(View.GONE);
				mTitleLeftBtn.setVisibility(View.VISIBLE);
			}else{
				mTitleLeftBtn.setVisibility(View.GONE);
			}
		}
	}
	
	public void setRightBtnShow(boolean IsShow){
		if(mTitleRightBtn!=null){
			// Unlike the left side, OK is hidden on both branches; setOKBtnClickListener shows it
			// again right after calling this with false.
			mBtn_Ok.setVisibility(View.GONE);
			
			Bitmap previousbitmap = mTitleRightBtn.getDrawingCache();
			if (previousbitmap != null && !previousbitmap.isRecycled()) {
				previousbitmap.recycle();
			}
			mTitleRightBtn.setImageDrawable(null);
			
			if(IsShow){
				mTitleRightPanl.setVisibility(View.VISIBLE);
				mTitleRightBtn.setVisibility(View.VISIBLE);
			}else{
				// The panel goes INVISIBLE rather than GONE, so it keeps its space in the bar even
				// while the OK button stands in for it.
				mTitleRightPanl.setVisibility(View.INVISIBLE);
				mTitleRightBtn.setVisibility(View.GONE);
				mTitleRightTxt.setVisibility(View.GONE);
			}
		}
	}
	
	public AppTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViewLayout(context);
	}
	public AppTitleBar(Context context) {
		super(context);
		initViewLayout(context);
	}
	
	/**
	 * Shared by both constructors; every view field is looked up here, and the Cancel/OK setters
	 * use their buttons without a null check, so the layout must contain those ids.
	 */
	private void initViewLayout(Context context){
		LayoutInflater.from(context).inflate(R.layout.apptitle_bar, this, true);
		mTitleLeftBtn = (ImageView) findViewById(R.id.id_navigation_icon);
		
		mTitleRightPanl = findViewById(R.id.panl_more);
		mTitleRightBtn = (ImageView) findViewById(R.id.id_navigation_more);
		mTitleRightTxt = (TextView) findViewById(R.id.txtMore_text);
		
		mTitleName = (TextView) findViewById(R.id.id_navigation_title);
		mTitleLogo = (ImageView) findViewById(R.id.title_head_logo);
		mBtn_Cancel = (Button) findViewById(R.id.btn_apptitle_cancel);
		mBtn_Ok = (Button) findViewById(R.id.btn_apptitle_ok);
		mMsgIco = (ImageView) findViewById(R.id.tb_msg_ico);
		// The new-message icon starts hidden until setNewMsgShow(true).
		mMsgIco.setVisibility(View.GONE);
		
		mTitleName.setText(AppUtil.getApplicationName());
	}
	public void setNewMsgShow(boolean IsShow){
		if(mMsgIco!=null){
			mMsgIco.setVisibility(IsShow?View.VISIBLE:View.GONE);
		}
	}
	public void setCancelBtnClickListener(OnClickListener l){
		setLeftBtnShow(false);
		mBtn_Cancel.setVisibility(View.VISIBLE);
		mBtn_Cancel.setOnClickListener(l);
	}
	
	public void setCancelBtnClickListener(String btnTxt,OnClickListener l){
		mBtn_Cancel.setText(btnTxt);
		setCancelBtnClickListener(l);
	}
	
	public void setOKBtnClickListener(String btnTxt,OnClickListener l){
		mBtn_Ok.setText(btnTxt);
		setOKBtnClickListener(l);
	}
	
	public void setOKBtnClickListener(OnClickListener l){
		setRightBtnShow(false);
		mBtn_Ok.setVisibility(View.VISIBLE);
		mBtn_Ok.setOnClickListener(l);
	}
	
	public void setLeftButton(int resid){
		setLeftButton(resid,null);
	}
	
	/**
	 * 使用默认的-左侧Button图标
	 * @param click
	 */
	public void setLeftButton(OnClickListener click){
		// -1 means "no image resource": the three-argument overload then skips setImageResource
		// and only applies the listener.
		setLeftButton(-1,click);
	}
	
	public void setLeftButton(int resid,OnClickListener click){
		if(mTitleLeftBtn!=null){
			setLeftBtnShow(true);
			if(resid!=-1){
				mTitleLeftBtn.setImageResource(resid);
			}
			// A null listener keeps whatever click listener the icon already had.
			if(click!=null){
				mTitleLeftBtn.setOnClickListener(click);
			}
		}
	}
	
	public void setTitle(int strId){
		String title = getContext().getString(strId);
		setTitle(title);
	}
	
	public void setTitleLogo(int resId){
		if(mTitleLogo!=null){
			Bitmap previousbitmap = mTitleLogo.getDrawingCache();
			if (previousbitmap != null && !previousbitmap.isRecycled()) {
				previousbitmap.recycle();
			}
			mTitleLogo.setImageDrawable(null);
			mTitleLogo.setImageResource(resId);
			mTitleLogo.setVisibility(View.VISIBLE);
		}
		// The logo and the text title replace each other; setTitle undoes this.
		if(mTitleName!=null) mTitleName.setVisibility(View.GONE);
	}
	
	public void setTitle(CharSequence title){
		if(mTitleName!=null){
			mTitleName.setText(title);
			mTitleName.setVisibility(View.VISIBLE);
		}
		if(mTitleLogo!=null) mTitleLogo.setVisibility(View.GONE);
		// Only setTitle shows the bottom line, if the layout has one; setTitleLogo leaves it
		// unchanged.
		View vline = findViewById(R.id.bottom_line);
		if(vline!=null) vline.setVisibility(View.VISIBLE);
	}
	
	public CharSequence getTitle() {
        if (mTitleName != null) {
            return mTitleName.getText();
        }
        
        return "";
    }
	
	public void setRightButton(int resid){
		setRightButton(resid, "",null);
	}
	
	/**
	 * 使用默认的-右侧Button图标
	 * @param click
	 */
	public void setRightButton(OnClickListener click){
		setRightButton(-1, "",click);
	}
	
	public void setRightButton(int resid,OnClickListener click){
		setRightButton(resid, "",click);
	}
	
	public void setRightButton(int resid,String txt,OnClickListener click){
		if(mTitleRightBtn!=null){
			setRightBtnShow(true);
			if(resid!=-1){
				mTitleRightBtn.setImageResource(resid);
			}
			// An empty txt does not hide a label shown by an earlier call, because
			// setRightBtnShow(true) leaves the text's visibility as it was.
			if(!StringUtil.isEmpty(txt)){
				mTitleRightTxt.setVisibility(View.VISIBLE);
				mTitleRightTxt.setText(txt);
			}
			// Set unconditionally, unlike the left side, so a null click replaces the panel's
			// earlier listener.
			mTitleRightPanl.setOnClickListener(click);
		}
	}
	
}
