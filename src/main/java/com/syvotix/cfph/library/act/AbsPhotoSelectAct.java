package com.syvotix.cfph.library.act;

import android.os.Bundle;

import com.syvotix.cfph.library.HoloBaseActivity;
import com.syvotix.cfph.library.MainApp;
import com.syvotix.cfph.library.photup.PhotoSelectChangeEvent;
import com.syvotix.cfph.library.photup.PhotoUploadController;

import de.greenrobot.event.EventBus;

/**
 * Base of the photo picker: holds the app-wide selection controller and hands every selection
 * change to onSelectChange while the activity exists (registered from onCreate to onDestroy, so
 * results that arrive while the camera or crop screen is on top still reach it).
 */
public abstract class AbsPhotoSelectAct extends HoloBaseActivity {

    protected PhotoUploadController mPhotoController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhotoController = MainApp.getInstance().getPhotoUploadController();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the posting thread, so the change has been handled when the controller call
     * that posted it returns.
     */
    public void onEvent(PhotoSelectChangeEvent event) {
        onSelectChange(event);
    }

    public abstract void onSelectChange(PhotoSelectChangeEvent event);
}
