/*
 * Draws a centred row of short lines, one for each real page the InfiniteViewPager reports, with
 * the selected page's line white and the rest grey. setViewPager registers this view as the
 * pager's page change listener and redraws. onPageSelected stores the position and redraws, and
 * onDraw reduces that position modulo the real count. Nothing is drawn until a pager with at least
 * one real page is set.
 */
package com.ralvolia.widget.infiniteviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one short line a real page of an InfiniteViewPager, the current page's line highlighted.
 */
public class LinePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Line length and the gap between lines, both in pixels and scaled by screen density (12dp and
     * 4dp).
     */
    private final float mLineWidth;
    private final float mGap;
    private InfiniteViewPager mViewPager;
    /**
     * Raw pager position as last reported by onPageSelected; it can exceed the real count and is
     * only reduced when drawing.
     */
    private int mCurrentPage;

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mLineWidth = 12 * density;
        mGap = 4 * density;
        mPaint.setStrokeWidth(2 * density);
    }

    public void setViewPager(InfiniteViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.setOnPageChangeListener(this);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = mViewPager == null ? 0 : mViewPager.getRealCount();
        if (count < 1) {
            return;
        }
        // Centres the row: for a width of 300px at density 1 with 3 pages, (300 - 36 - 8) / 2 =
        // 128, so the lines start at 128, 144 and 160.
        float left = (getWidth() - count * mLineWidth - (count - 1) * mGap) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // The modulo maps a pager position to a real page, e.g. position 7 with 3 real pages
            // lights the second line.
            mPaint.setColor(i == mCurrentPage % count ? Color.WHITE : Color.GRAY);
            float x = left + i * (mLineWidth + mGap);
            canvas.drawLine(x, y, x + mLineWidth, y, mPaint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
