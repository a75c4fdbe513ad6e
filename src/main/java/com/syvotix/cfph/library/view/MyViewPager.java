/*
 * Extends ViewPager so it can grow its height to fit the current page and so exceptions thrown
 * during touch handling are caught. While isAutoHight is on, which is the default, onMeasure
 * measures the current fragment's view with no height limit and passes an EXACTLY height spec to
 * ViewPager. Any exception from intercepting or handling a touch is printed, and the event is
 * reported as not handled.
 */
package com.syvotix.cfph.library.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyViewPager  extends ViewPager{
	private boolean isAutoHight=true;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		isAutoHight=true;
	}
	
	@Override  
    public boolean onInterceptTouchEvent(MotionEvent ev) {  
        boolean isIntercept=false;  
        try {  
            // An exception here is printed and counted as "do not intercept", so the gesture
            // continues to the children.
            isIntercept=super.onInterceptTouchEvent(ev);  
        } catch (Exception e) {  
        	e.printStackTrace();
        }  
        return isIntercept;  
    }  
      
      
   @Override  
    public boolean onTouchEvent(MotionEvent ev) {  
        boolean isIntercept=false;  
        try {  
            isIntercept=super.onTouchEvent(ev);  
        } catch (Exception e) {  
        	e.printStackTrace();
        }  
        return isIntercept;  
    }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	   if(isAutoHight){
		   int height=heightMeasureSpec;
		   PagerAdapter adp=getAdapter();
		   if(adp!=null){
			   // Only a FragmentPagerAdapter whose current fragment already has a view changes the
			   // height; other adapters fall through to the EXACTLY step unchanged.
			   if(adp instanceof FragmentPagerAdapter){
				   FragmentPagerAdapter fadp=(FragmentPagerAdapter)adp;
				   Fragment frm=fadp.getItem(getCurrentItem());
				   if(frm!=null){
					   View child =frm.getView();
					   if(child!=null){ 
						// UNSPECIFIED height lets the page report its full content height, which
						// replaces the current value only when larger.
						child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
						int h = child.getMeasuredHeight();
						height=h>height?h:height;  
					   }
				   }
			   }
		   }
		   heightMeasureSpec=MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY); 
	   }
	 super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }

	public boolean isAutoHight() {
		return isAutoHight;
	}

	public void setAutoHight(boolean isAutoHight) {
		this.isAutoHight = isAutoHight;
	}  
}
