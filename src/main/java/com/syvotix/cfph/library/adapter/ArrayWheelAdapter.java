package com.syvotix.cfph.library.adapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The simple Array wheel adapter
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    // items
    private List<T> items;
    // length
    private int length;

    /**
     * Stored as the maximum length when none is given; getMaximumLength returns it unchanged.
     */
    public static final int DEFAULT_LENGTH = -1;

    /**
     * Contructor
     *
     * @param items  the items
     * @param length the max items length
     */
    public ArrayWheelAdapter(T[] items, int length) {
        setItems(items, length);
    }

    /**
     * Contructor
     *
     * @param items the items
     */
    public ArrayWheelAdapter(T[] items) {
        setItems(items, DEFAULT_LENGTH);
    }


    public ArrayWheelAdapter(List<T> items) {
        // Keeps the caller's list itself, so later changes to that list show up in the wheel.
        this.items = items;
        this.length = items.size();
    }

    /**
     * Contructor
     */
    @SuppressWarnings("unchecked")
    public ArrayWheelAdapter() {
        items = new ArrayList<T>();
    }

    /**
     * @param items
     * @param length
     * @category 设置对象数组
     */
    public void setItems(T[] items, int length) {
        // Appends the array's items, then replaces the length set from the list size with the
        // given length.
        setItems(Arrays.asList(items));
        this.length = length;
    }

    /**
     * @param items
     * @category 设置对象数组,添加
     */
    public void setItems(List<T> items) {
        // Appends to the current items instead of replacing them; length then holds the size of
        // the list passed in.
        if (this.items == null) {
            this.items = new ArrayList<T>();
        }
        this.items.addAll(items);
        this.length = items.size();
    }

    /**
     * 设置对象数组
     *
     * @param items
     */
    public void setItems(T[] items) {
        setItems(items, DEFAULT_LENGTH);
    }

    /**
     * @param item
     * @category 动态添加
     */
    public void add(T item) {
        if (items == null) {
            items = new ArrayList<T>();
        }
        // Null items are skipped, and length is not changed by adding.
        if (item != null)
            items.add(item);
    }

    /**
     * @category 清空列表
     */
    public void clear() {
        this.items.clear();
        this.length = 0;
    }

    /**
     * @category 获取指定项的对象的名称
     */
    @Override
    public String getItem(int index) {
        // An index outside the list gives null instead of throwing.
        if (items != null && index >= 0 && index < items.size()) {
            return items.get(index).toString();
        } else {
            return null;
        }
    }


    @Override
    public T getItemObject(int index) {
        if (items != null && index >= 0 && index < items.size()) {
            return items.get(index);
        } else {
            return null;
        }
    }

    @Override
    public int getItemsCount() {
        // The count comes from the list, not from length.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getMaximumLength() {
        return length;
    }
}
