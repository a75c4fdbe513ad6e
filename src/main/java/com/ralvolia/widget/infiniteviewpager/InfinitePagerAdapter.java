/*
 * Pads a pager adapter with one extra page at each end when there are two or more items, and maps
 * each raw pager position back to an item index for the subclass's getView.
 */
package com.ralvolia.widget.infiniteviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class InfinitePagerAdapter extends PagerAdapter {
    @Override
    public int getCount() {
        return getItemCount() > 1 ? getItemCount() + 2 : getItemCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 首尾各多一页,映射回真实位置
        position = position == 0 ? getItemCount() - 1 : position > getItemCount() ? 0 : position - 1;
        View view = getView(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public abstract int getItemCount();

    public abstract View getView(int position);
}
