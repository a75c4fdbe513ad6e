/*
 * Animates a TextView counting from 0 up to a number over one second, formatting each frame's
 * value with the given DecimalFormat. Constructing the object starts the animation.
 */
package com.syvotix.ibroker.comm;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Random;

public class RiseNumber {
	/**
	 * Animation length in milliseconds, the same for every instance.
	 */
	final int duration = 1000;

	@SuppressLint("NewApi")
	public RiseNumber(float number,final TextView tv,final DecimalFormat fmt) {
		// 随机
		final Random rd = new Random();
		// 动画
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, number);
		// 设置动画执行时间
		valueAnimator.setDuration(duration);
		valueAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						// 设置text显示
						tv.setText(fmt.format(
						(Float)valueAnimator.getAnimatedValue()));
					}
				});
		// 开始动画
		valueAnimator.start();
	}
}
