/*
 * ScrollView that passes mostly horizontal drags to its children by summing absolute X and Y
 * travel since the last down event and declining interception once horizontal travel is greater.
 */
package com.syvotix.cfph.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that does not intercept mostly horizontal drags, so child views
 * such as a ViewPager can handle them.
 */
public class ViewPagerScrollView extends ScrollView {
private float lastX;
private float lastY;
private float totalDx;
private float totalDy;
 
public ViewPagerScrollView(Context context, AttributeSet attrs) {
super(context, attrs);
}
 
@Override
public boolean onInterceptTouchEvent(MotionEvent ev) {
switch (ev.getAction()) {
case MotionEvent.ACTION_DOWN:
  lastX = ev.getX();
  lastY = ev.getY();
 
  // Totals reset on each new gesture, so earlier drags cannot bias the comparison.
  totalDx = 0;
  totalDy = 0;
  break;
case MotionEvent.ACTION_MOVE:
  float x = ev.getX();
  float y = ev.getY();
  float dx = Math.abs(x - lastX);
  float dy = Math.abs(y - lastY);
  totalDx += dx;
  totalDy += dy;
 
  lastX = x;
  lastY = y;
  // Example: moves of (5,2) then (3,4) total 8 against 6, so interception is refused.
  if (totalDx > totalDy)
   return false;
  break;
}
 
return super.onInterceptTouchEvent(ev);
 }
 
}
