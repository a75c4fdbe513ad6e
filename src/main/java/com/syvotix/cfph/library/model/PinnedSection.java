/*
 * Lets an item report and change an integer view type.
 */
package com.syvotix.cfph.library.model;

public interface PinnedSection {
    int getViewType();
    public void setViewType(int viewType);
}
