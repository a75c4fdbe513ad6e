/*
 * Holds the tag items shown by a FlowLayout, plus a set of preselected positions kept as strings,
 * and reports every change to one package-private listener through notifyDataChanged. The add and
 * remove methods change the list and then notify, and add also reports duplicates through
 * onResetView. Subclasses supply getView to build each tag's view.
 */
package com.syvotix.cfph.library.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public abstract class TagAdapter<T>
{
    private List<T> mTagDatas;
    private OnDataChangedListener mOnDataChangedListener;
    /**
     * Only ever grows, because setSelectedList adds and nothing clears it, and repeated positions
     * collapse; getPreCheckedList hands out this same live set.
     */
    private HashSet<String> mCheckedPosList = new HashSet<>();

    public TagAdapter()
    {
    	mTagDatas = new ArrayList<>();
    }
    
    public TagAdapter(List<T> datas)
    {
        // Keeps the caller's list object, so later add and remove calls change that list too.
        mTagDatas = datas;
    }

    public TagAdapter(T[] datas)
    {
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size, and add
        // or remove on it would throw.
        mTagDatas = new ArrayList<T>(Arrays.asList(datas));
    }

    interface OnDataChangedListener
    {
        void onChanged();

        void onResetView(int index);
    }

    void setOnDataChangedListener(OnDataChangedListener listener)
    {
        mOnDataChangedListener = listener;
    }

    public void setSelectedList(String... poses)
    {
    	for (int i=0; i<poses.length; i++) {
        	mCheckedPosList.add(poses[i]);
		}
        notifyDataChanged();
    }
    
    public void setSelectedList(List<String> poses)
    {
        mCheckedPosList.addAll(poses);
        notifyDataChanged();
    }

    HashSet<String> getPreCheckedList()
    {
        return mCheckedPosList;
    }
    
    public List<T> getItems() {
    	return mTagDatas;
    }

    public int getCount()
    {
    	return mTagDatas == null ? 0 : mTagDatas.size();
    }
    
    public void add(List<T> datas) {
    	// The previous list is emptied before it is replaced, unless it is the same object, so a
    	// caller still holding it sees it empty.
    	if (mTagDatas != null && mTagDatas != datas) mTagDatas.clear();
    	mTagDatas = datas;
        notifyDataChanged();
    }
    
    /**
     * Duplicates are found by equals: the item is not appended, the listener gets onResetView with
     * the existing index, and false is returned. False also comes back when the list is null.
     */
    public boolean add(T data) {
    	boolean ret = false;
    	if (mTagDatas != null) {
    		if (mTagDatas.size() > 0) {
    			int index = indexOfObject(data);
    			if (index > -1) {
    				if (mOnDataChangedListener != null) mOnDataChangedListener.onResetView(index);	
    				return false;
    			}
    		}
    		mTagDatas.add(data);
    		notifyDataChanged();
    		ret = true;
    	}
    	return ret;
    }
    
    public int indexOfObject(T data) {
    	return mTagDatas.indexOf(data);
    }
    
    public boolean remove(int index) {
    	boolean ret = false;
    	// Only the upper bound is checked: an index of at least the size returns false without
    	// notifying.
    	if ( mTagDatas != null && mTagDatas.size() > index ) {
    		mTagDatas.remove(index);
    		notifyDataChanged();
    		ret = true;
    	}
    	return ret;
    }
    
    public boolean remove(T data) {
    	boolean ret = false;
    	// Returns true and notifies whenever the list is non-empty, whether or not data was in it.
    	if ( mTagDatas != null && mTagDatas.size() > 0 ) {
    		mTagDatas.remove(data);
    		notifyDataChanged();
    		ret = true;
    	}
    	return ret;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void notifyDataChanged()
    {
        if (mOnDataChangedListener != null)
            mOnDataChangedListener.onChanged();
    }

    public T getItem(int position)
    {
        return mTagDatas.get(position);
    }
}
