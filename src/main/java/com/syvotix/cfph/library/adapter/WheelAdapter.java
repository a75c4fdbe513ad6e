package com.syvotix.cfph.library.adapter;

public interface WheelAdapter {

    /**
     * @param index
     * @return
     * @category 获取指定序号的对象名称
     */
    public String getItem(int index);


    /**
     * The caller picks T, so the cast is unchecked and a wrong type fails with ClassCastException
     * at the call site.
     */
    public <T> T getItemObject(int index);

    /**
     * @return
     * @category 获取list总数
     */
    public int getItemsCount();


    /**
     * @return
     * @category Gets max length
     */
    public int getMaximumLength();
}
