/*
 * Wraps its children into rows. onMeasure sizes the layout and onLayout places the children, and
 * both use the same test to start a new row. Both passes skip GONE children and add each child's
 * margins to its width and height. Rows start at the left padding and stack down from the top
 * padding. Within a row each child sits at the row's top, shifted only by its own top margin.
 */
package com.syvotix.cfph.library.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new row when the next child does not fit the
 * width left. Children's margins count; a row is as tall as its tallest child.
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Width left for children after padding; an UNSPECIFIED width gives no limit, so every
		// child stays in one row.
		int lineMax = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0, lineHeight = 0, maxWidth = 0, totalHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) continue;
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The lineWidth check puts a child wider than lineMax on a row of its own, with no
			// empty row before it; e.g. with lineMax 100, children 60 and 50 give two rows because
			// 110 exceeds 100.
			if (lineWidth > 0 && lineWidth + cw > lineMax) {
				// The child starts a new row.
				maxWidth = Math.max(maxWidth, lineWidth);
				totalHeight += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += cw;
			lineHeight = Math.max(lineHeight, ch);
		}
		// The last row is never closed inside the loop, so its width and height are counted here.
		maxWidth = Math.max(maxWidth, lineWidth);
		totalHeight += lineHeight;

		int width = Math.max(maxWidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
		int height = Math.max(totalHeight + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int lineMax = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = getPaddingTop(), lineWidth = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) continue;
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (lineWidth > 0 && lineWidth + cw > lineMax) {
				y += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			// lineWidth already holds the full widths, margins included, of the earlier children
			// in the row, so only this child's left margin is added.
			x = getPaddingLeft() + lineWidth + lp.leftMargin;
			int top = y + lp.topMargin;
			child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			lineWidth += cw;
			lineHeight = Math.max(lineHeight, ch);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		if (p instanceof MarginLayoutParams) return new MarginLayoutParams((MarginLayoutParams) p);
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Refusing other params makes addView convert them through generateLayoutParams, which
		// keeps the MarginLayoutParams casts in both passes valid.
		return p instanceof MarginLayoutParams;
	}
}
