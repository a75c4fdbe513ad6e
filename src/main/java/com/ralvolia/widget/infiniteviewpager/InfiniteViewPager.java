package com.ralvolia.widget.infiniteviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InfiniteViewPager extends ViewPager implements Runnable {
    private InfinitePagerAdapter pagerAdapter;
    private OnPageChangeListener myOnPageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            if (mListener != null) {
                mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Raw page 0 (the leading extra page) shows the last item and a raw page past the item
            // count (the trailing one) item 0; the others are reported one lower.
            position = position == 0 ? pagerAdapter.getItemCount() - 1
                    : position > pagerAdapter.getItemCount() ? 0 : position - 1;
            if (mListener != null)
                mListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // getCurrentItem is already shifted, so -1 means the leading extra page and a value
            // past the count means the trailing one; each jumps to its real page.
            if (state == SCROLL_STATE_IDLE) {
                if (getCurrentItem() < 0) {
                    setCurrentItem(pagerAdapter.getItemCount() - 1, false);
                } else if (getCurrentItem() + 1 > pagerAdapter.getItemCount()) {
                    setCurrentItem(0);
                }
            }
            if (mListener != null)
                mListener.onPageScrollStateChanged(state);
        }
    };
    private static final int POST_DELAYED_TIME = 3000;
    private OnPageChangeListener mListener;

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // run reposts itself every 3000 ms, so auto-advance starts here and keeps cycling while the
        // pager is attached to a window.
        postDelayed(this, POST_DELAYED_TIME);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(this);
        postDelayed(this, POST_DELAYED_TIME);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    public int getRealCount() {
        return pagerAdapter != null ? pagerAdapter.getItemCount() : 0;
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdapter(PagerAdapter adpt) {
        // Any adapter other than an InfinitePagerAdapter makes this cast throw ClassCastException.
        pagerAdapter = (InfinitePagerAdapter) adpt;
        super.setAdapter(pagerAdapter);
        // Only the internal listener is registered on the base class; the outer one receives
        // shifted positions.
        super.setOnPageChangeListener(myOnPageChangeListener);
        if (pagerAdapter != null && pagerAdapter.getCount() != 0) {
            setCurrentItem(0);
        }
    }

    @Override
    public int getCurrentItem() {
        // A single item has no extra pages, so its raw page 0 is item 0.
        return pagerAdapter != null && pagerAdapter.getItemCount() == 1 ? super.getCurrentItem()
                : super.getCurrentItem() - 1;
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Raw page is item + 1; past the item count it wraps to raw page 1 without animation, so
        // with 3 items, item 3 lands on item 0.
        item++;
        if (item > pagerAdapter.getItemCount()) {
            item = 1;
            smoothScroll = false;
        }
        super.setCurrentItem(item, smoothScroll);
    }

    private boolean touching;

    @Override
    public void run() {
        // Advancing pauses while touching is set and when the raw page count is 1 or less.
        if (getAdapter() != null && getAdapter().getCount() > 1 && !touching) {
            setCurrentItem(getCurrentItem() + 1, true);
        }
        postDelayed(this, POST_DELAYED_TIME);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        return super.onTouchEvent(event);
    }
}
