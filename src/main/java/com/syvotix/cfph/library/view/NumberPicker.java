/*
 * Inflates number_picker into itself and keeps a double, lastNum, in step between the +/- buttons
 * and an EditText. Clicks step the value by one, and typed text is parsed; both are clamped to the
 * range minNum to maxNum. Both paths write the result back through setNum and notify
 * OnNumChangeListener. Because setNum rewrites the text, every call also passes through the text
 * watcher.
 */
package com.syvotix.cfph.library.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.syvotix.cfph.library.R;
import com.syvotix.cfph.library.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberPicker extends LinearLayout{
	
	Context context;
	View mainView;
	Button addButton;
	Button subButton;
	EditText editText;
	/**
	 * Current value; the text field is rewritten from it whenever input is empty, non-numeric or
	 * out of range.
	 */
	double lastNum;
	/**
	 * Default upper bound; the lower bound comes from the constructor, and is 1 unless a minimum
	 * is passed.
	 */
	double maxNum=999;
	double minNum;
	String formatStr;//数字显示格式,传给 String.format
	OnNumChangeListener onNumChangeListener;
	
	public NumberPicker(Context cxt){
		super(cxt);				
		control(cxt,1);
	}
	
	public NumberPicker(Context cxt,double minNum) {
		super(cxt);				
		control(cxt,minNum);
	}

	public NumberPicker(Context cxt,AttributeSet attrs) {
		super(cxt, attrs);				
		control(cxt,1);
	}

	public String getFormatStr() {
		return formatStr;
	}

	public void setFormatStr(String formatStr) {
		this.formatStr = formatStr;
	}

	private void control(Context cxt,double min) {
		minNum=min;
		context=cxt;
		lastNum = min;
		mainView = View.inflate(context, R.layout.number_picker, null);
		this.addView(mainView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addButton = (Button) mainView.findViewById(R.id.addButton);
		subButton = (Button) mainView.findViewById(R.id.subButton);
		editText = (EditText) mainView.findViewById(R.id.editText);
		
		// Runs before the listeners are attached, so the initial text does not reach
		// OnTextChangeListener.
		setNum(lastNum);
		
		setViewListener();
	}

	public void setNum(double num) {
		// Because lastNum is updated before the text, the watcher normally finds the parsed text
		// equal to lastNum and only notifies the listener.
		lastNum=num;		
		// Without formatStr, 3 is shown as "3.0"; with "%.0f" it is shown as "3". Setting
		// formatStr only affects later setNum calls.
		if(StringUtil.isEmpty(formatStr)){
			editText.setText(String.valueOf(num));
		}else{
			editText.setText(String.format(formatStr,num));
		}
	}
	
	public double getNum() {
		return lastNum;
	}
	
	public void setMaxNum(double num) {
		maxNum=num;
	}
	
	public double getMaxNum() {
		return maxNum;
	}
	
	public void setMinNum(double num) {
		minNum=num;
	}
	
	public double getMinNum() {
		return minNum;
	}
	
	/**
	 * 设置按钮背景
	 * @param addBtnResource
	 * @param subBtnResource
	 */
	public void setButtonBgResource(int addBtnResource,int subBtnResource) {
		addButton.setBackgroundResource(addBtnResource);
		subButton.setBackgroundResource(subBtnResource);
		addButton.setText("");
		subButton.setText("");
	}
	
	/**
	 * 设置按钮背景颜色
	 * @param addBtnColor
	 * @param subBtnColor
	 */
	public void setButtonBgColor(int addBtnColor,int subBtnColor) {
		addButton.setBackgroundColor(addBtnColor);
		subButton.setBackgroundColor(subBtnColor);
	}
	
	public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener){
		this.onNumChangeListener = onNumChangeListener;
	}
	
	private void setViewListener() {    
		addButton.setOnClickListener(new OnButtonClickListener());
		subButton.setOnClickListener(new OnButtonClickListener());		
		editText.addTextChangedListener(new OnTextChangeListener());		
	}
	
    class OnButtonClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			String numString = editText.getText().toString();
			if (numString != null && !numString.equals("")) {
				// The buttons are told apart by their tag: "+" increments and anything else
				// decrements.
				if (v.getTag().equals("+")) {
					
					lastNum+=1;
					if(lastNum<minNum)lastNum-=1;
										
				} else {
					
					lastNum-=1;
					// A step below the minimum is undone, e.g. with min 1 and value 1, minus gives
					// 0 and goes back to 1.
					if(lastNum<minNum)lastNum+=1;
				}
				
				// The upper clamp applies after either step, e.g. max 999 and value 999 plus gives
				// 1000, then 999.
				if (lastNum > maxNum) {
					lastNum = maxNum;
				}
				// The listener is notified here and can also be notified from afterTextChanged
				// when this text is set.
				setNum(lastNum);
				
				if(onNumChangeListener!=null){
					onNumChangeListener.onNumChange(NumberPicker.this,lastNum);
				}
			}else{
				// With an empty field a click does not step; it only restores the text from
				// lastNum.
				setNum(lastNum);
			}
			
			
		}
    	
    };
    
    /**
     * 提取字符串中的整数或小数
     * @param str
     * @return
     */
    public String getDecimal(String str){    	
         // Takes the first number-like run: digits not starting with 0 or a lone 0, with an
         // optional fraction. For example "ab12.5cd" gives "12.5", "007" gives "0", and "-3" gives
         // "3", since no sign is matched.
         Pattern pat=Pattern.compile("([1-9]+[0-9]*|0)(\\.[\\d]+)?");    
         Matcher m=pat.matcher(str);
         if(m.find()){
              return m.group();
         }
         return "";
    }
    
    class OnTextChangeListener implements TextWatcher{

		
		@Override
		public void afterTextChanged(Editable s) {
			String numString = getDecimal(s.toString());
			double txtNum=0;		
			// Text with no number parses as 0.
			if(!StringUtil.isEmpty(numString))txtNum=Double.parseDouble(numString);			
			
			// Text equal to lastNum, including text just written by setNum, only notifies and
			// returns; this ends the chain when the clamps below call setNum.
			if(txtNum==lastNum){
				if(onNumChangeListener!=null){					
					onNumChangeListener.onNumChange(NumberPicker.this,lastNum);
				}
				return;
			}
			
			// Reached only when lastNum is not 0, since an empty parse gives 0 and would have
			// matched above; the non-numeric text is then replaced by lastNum.
			if(StringUtil.isEmpty(numString)){
				setNum(lastNum);
				return;
			}
			
			
			lastNum=txtNum;
						
			// With min 1 and max 999, typing 1500 rewrites the text to 999, and the watcher's next
			// pass notifies through the equality branch.
			if (lastNum < minNum) {
				lastNum = minNum;
				setNum(lastNum);
			} else if(lastNum>maxNum) {
				lastNum = maxNum;
				setNum(lastNum);
			}else {
				if(onNumChangeListener!=null){
					onNumChangeListener.onNumChange(NumberPicker.this,lastNum);
				}
				// After an in-range edit the caret moves to the end of the text.
				editText.setSelection(editText.getText().toString().length());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
    	
    }
	/**
	 * Receives the picker and its value after every accepted click or edit.
	 */
	public interface OnNumChangeListener {
		public void onNumChange(View view,double num);
	}
}
