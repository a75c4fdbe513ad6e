package com.syvotix.cfph.library.view;

/**
 * Told by MyWheelView each time its current item changes, after the new index is stored.
 */
public interface OnWheelChangedListener {
    void onChanged(MyWheelView wheel, int oldValue, int newValue);
}
