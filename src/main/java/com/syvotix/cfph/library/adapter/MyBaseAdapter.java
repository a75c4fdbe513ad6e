/*
 * Backs a list view with items loaded page by page, plus a separate total supplied by the caller.
 * putData with page 1 starts over and later pages are appended; when the same page number arrives
 * again, the items from its last load are removed first so they are not doubled. putReverseData
 * does the same but inserts at the front. Subclasses supply getView.
 */
package com.syvotix.cfph.library.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class MyBaseAdapter<T> extends BaseAdapter {
    /**
     * Caller-reported total, not the list size; Remove and AddData step it by one, and putData
     * overwrites it.
     */
    private int mTotal;
    private List<T> mList;
    /**
     * Copy of the last page added, kept so a repeat of the same page index can take those items
     * out again.
     */
    private List<T> mLastList;

    /**
     * 当前页码
     */
    private int currentIndex = -1;

    public List<T> getList() {
        return mList;
    }

    public int getTotal() {
        return mTotal;
    }

    public void Remove(T t) {
        if (mList != null) {
            mList.remove(t);
            mTotal--;
        }
        notifyDataSetChanged();
    }

    public void ResetAdapter() {
        this.clear();
        notifyDataSetChanged();
    }

    public MyBaseAdapter() {
        mList = new ArrayList<T>();
    }

    /**
     * @catelog清空列表
     */
    void clear() {
        if (mList != null) {
            mList.clear();
            mList = null;
        }
        // A fresh list replaces the old one, so a list obtained earlier from getList stays empty
        // and detached.
        mList = new ArrayList<T>();
        mTotal = 0;
    }

    /**
     * @param bean
     * @catelog添加对象到列表
     */
    public void AddData(T bean) {
        if (mList != null) {
            mList.add(bean);
            mTotal++;
        }
        notifyDataSetChanged();
    }

    /**
     * @param list
     * @catelog添加指定数组对象列表到适配器(随总数一起)
     */
    public void putData(List<T> list) {
        // The list's size becomes the total, so an empty list resets the adapter.
        this.putData(list, list.size());
    }

    /**
     * @param list
     * @param total
     * @catelog添加指定数组对象列表到适配器(同时加载失败时自动重置适配器)
     */
    public void putData(List<T> list, int total) {
        putData(list, 1, total);
    }

    /**
     * @param list
     * @param pageIndex
     * @param total
     * @catelog添加指定数组对象列表到适配器
     */
    public void putData(List<T> list, int pageIndex, int total) {
        // A zero total empties the adapter whatever list is passed, and leaves currentIndex and
        // mLastList untouched.
        if (total == 0) {
            this.ResetAdapter();
        } else {
            if (pageIndex == 1) {
                this.clear();
            } else if ((currentIndex == pageIndex && mLastList != null && mLastList
                    .size() > 0) && (mList != null && mList.size() > 0)) {
                // Example: page 2 loaded as a,b and then again as b,c: a and b are removed here
                // and b,c are added below, so no item repeats.
                for (T t : mLastList) {
                    mList.remove(t);
                }
                mLastList.clear();
                mLastList = null;
            }
            currentIndex = pageIndex;
            // A copy of the caller's list is kept, so the caller may clear or refill its own list.
            mLastList = list == null ? null : new ArrayList<T>(list);
            // The stored total can differ from getCount, which counts only the loaded items.
            mTotal = total;
            if (mLastList != null && mLastList.size() > 0)
                mList.addAll(mLastList);
            notifyDataSetChanged();
        }
    }

    /**
     * @param list
     * @param pageIndex
     * @param total
     * @catelog添加反序的对象列表到适配器
     */
    public void putReverseData(ArrayList<T> list, int pageIndex, int total) {
        if (pageIndex == 1) {
            this.clear();
        } else if ((currentIndex == pageIndex && mLastList != null && mLastList
                .size() > 0) && (mList != null && mList.size() > 0)) {
            for (T t : mLastList) {
                mList.remove(t);
            }
            mLastList.clear();
            mLastList = null;
        }
        currentIndex = pageIndex;
        mLastList = list == null ? null : new ArrayList<T>(list);
        mTotal = total;
        // There is no zero-total reset here, unlike putData; the page is inserted before all
        // loaded items.
        if (mLastList != null && mLastList.size() > 0)
            mList.addAll(0, mLastList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public boolean isItemViewTypePinned(int viewType) {
        return false;
    }
}
