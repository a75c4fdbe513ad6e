package com.syvotix.cfph.library.photup;

import android.content.Context;

import com.syvotix.cfph.library.Constants;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * The app-wide photo selection used by the picker. Changes are posted on EventBus as
 * PhotoSelectChangeEvent, synchronously on the caller's thread, so subscribers have run when
 * addSelection, removeSelection or clearSelected returns. reset() changes the selection without
 * an event.
 */
public class PhotoUploadController {

    private final ArrayList<PhotoUpload> mSelected = new ArrayList<PhotoUpload>();
    private int mMaxSelectNum = Constants.UPLOAD_IMG_MAX;

    /**
     * The context is not kept; MainApp creates the controller before its instance is set.
     */
    public PhotoUploadController(Context context) {
    }

    /**
     * 1 makes the selection single: a new photo replaces the selected one. Above 1, photos are
     * added until that many are selected.
     */
    public void setMaxSelectNum(int maxSelectNum) {
        mMaxSelectNum = maxSelectNum;
    }

    public int getSelectedCount() {
        return mSelected.size();
    }

    public boolean isSelected(PhotoUpload selection) {
        return mSelected.contains(selection);
    }

    /**
     * Adds the photo and posts a single change (target, added). A photo already selected, or a
     * multiple selection that is full, is left as it is and nothing is posted. In single mode the
     * replaced photo gets no event of its own; receivers uncheck the others on the added one.
     */
    public void addSelection(PhotoUpload selection) {
        if (mSelected.contains(selection)) {
            return;
        }
        if (mMaxSelectNum == 1) {
            mSelected.clear();
        } else if (mSelected.size() >= mMaxSelectNum) {
            return;
        }
        mSelected.add(selection);
        EventBus.getDefault().post(new PhotoSelectChangeEvent(selection, true));
    }

    /**
     * Unselects the photo and posts a single change (target, removed). Nothing is posted when it
     * was not selected.
     */
    public void removeSelection(PhotoUpload selection) {
        if (mSelected.remove(selection)) {
            EventBus.getDefault().post(new PhotoSelectChangeEvent(selection, false));
        }
    }

    /**
     * Unselects everything and posts one change of all removed photos (not a single change, no
     * target). Nothing is posted when nothing was selected.
     */
    public void clearSelected() {
        if (mSelected.isEmpty()) {
            return;
        }
        ArrayList<PhotoUpload> removed = new ArrayList<PhotoUpload>(mSelected);
        mSelected.clear();
        EventBus.getDefault().post(new PhotoSelectChangeEvent(removed, false));
    }

    /**
     * Drops the selection without an event and restores the default maximum
     * (Constants.UPLOAD_IMG_MAX).
     */
    public void reset() {
        mSelected.clear();
        mMaxSelectNum = Constants.UPLOAD_IMG_MAX;
    }
}
