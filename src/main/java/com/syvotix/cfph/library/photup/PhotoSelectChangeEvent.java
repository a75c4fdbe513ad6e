package com.syvotix.cfph.library.photup;

import java.util.ArrayList;
import java.util.List;

/**
 * A change of the photo selection: one photo added or removed (a single change, with its target), or a group of
 * photos at once (no single target).
 */
public class PhotoSelectChangeEvent {
    private final List<PhotoUpload> mTargets;
    private final boolean mIsAdd;
    private final boolean mSingleChange;

    public PhotoSelectChangeEvent(PhotoUpload target, boolean isAdd) {
        mTargets = new ArrayList<PhotoUpload>();
        mTargets.add(target);
        mIsAdd = isAdd;
        mSingleChange = true;
    }

    public PhotoSelectChangeEvent(List<PhotoUpload> targets, boolean isAdd) {
        mTargets = targets;
        mIsAdd = isAdd;
        mSingleChange = false;
    }

    public List<PhotoUpload> getTargets() {
        return mTargets;
    }

    public PhotoUpload getTarget() {
        return mSingleChange ? mTargets.get(0) : null;
    }

    public boolean isSingleChange() {
        return mSingleChange;
    }

    public boolean getIsAdd() {
        return mIsAdd;
    }
}
