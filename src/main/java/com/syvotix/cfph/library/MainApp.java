/*
 * Process-wide application object. On first creation it sets the debug flag and xUtils, stores
 * itself as the static instance, creates the shared photo upload controller, and starts a location
 * request. When the location arrives, it is saved onto the signed-in user. It also hands out a
 * lazily built pool of 10 threads, which is rebuilt once it has been shut down. onTerminate resets
 * the controller and shuts the pool down.
 */
package com.syvotix.cfph.library;

import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVUser;
import com.baidu.location.BDLocation;
import com.syvotix.cfph.library.http.MyThreadFactory;
import com.syvotix.cfph.library.photup.PhotoUploadController;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.holoeverywhere.app.Application;
import org.xutils.x;

public class MainApp extends Application {

    @Override
    public void onCreate() {

        super.onCreate();
        LogUtil.isDebug = getResources().getBoolean(R.bool.isDebug);

        x.Ext.init(this);
        // The static instance guards the one-time setup, so the controller and the location
        // request are created only on the first call.
        if (mInstance == null) {
            mPhotoController = new PhotoUploadController(this);
            mInstance = this;
            AppUtil apploc=new AppUtil();
            apploc.setLocationListener(new AppUtil.OnLocationListener() {
                @Override
                public void onLocationDone(BDLocation location) {
                    AVUser u=AVUser.getCurrentUser();
                    // The address and the geo point are saved in the background, and only when a
                    // user is signed in and a location was delivered.
                    if (u!=null&& location!=null) {
                        u.put("addr",location.getAddrStr());
                        u.put("locationPoint",new AVGeoPoint(location.getLatitude(),location.getLongitude()));
                        u.saveInBackground();
                    }

                }
            });
            apploc.StartLocation();
        }
    }


    static final float EXECUTOR_POOL_SIZE_PER_CORE = 5.0f;
    public static PhotoUploadController mPhotoController;
    private static volatile MainApp mInstance;
    private ExecutorService mMultiThreadExecutor;

    public PhotoUploadController getPhotoUploadController() {
        return mPhotoController;
    }

    public ExecutorService getMultiThreadPool() {
        // A pool that was shut down cannot take tasks, so a new 10-thread pool replaces it.
        if (mMultiThreadExecutor == null || mMultiThreadExecutor.isShutdown()) {
            mMultiThreadExecutor = Executors.newFixedThreadPool(10, new MyThreadFactory());
        }
        return mMultiThreadExecutor;
    }

    public static MainApp getInstance() {
        return mInstance;
    }


    @Override
    public void onTerminate() {
        if (mPhotoController != null) {
            mPhotoController.reset();
            mPhotoController = null;
        }
        if (mMultiThreadExecutor != null) {
            mMultiThreadExecutor.shutdown();
            mMultiThreadExecutor = null;
        }

        super.onTerminate();
    }

    public static void PullListView_AddSound(PullToRefreshListView mListView) {

    }
}
