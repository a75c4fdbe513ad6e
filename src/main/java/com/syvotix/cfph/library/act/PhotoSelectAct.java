/*
 * Lets the user take a camera photo or pick one from the device's image store, optionally crops
 * it, and posts the chosen file as an ImageDataEvent carrying the caller's request code. onCreate
 * reads the intent extras and either launches the camera or builds the picker grid. In the picker,
 * the async bucket list fills the spinner, the spinner selection restarts a cursor loader for that
 * bucket, and the loader's cursor feeds the grid adapter. Selection events update mPhotoFile and
 * the grid checkmarks, and in crop mode they start the crop activity. onActivityResult finishes
 * both the camera and crop flows, sharing the mPhotoFile and tempPhotoFile fields with them.
 */
package com.syvotix.cfph.library.act;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.syvotix.cfph.library.Constants;
import com.syvotix.cfph.library.R;
import com.syvotix.cfph.library.events.ImageDataEvent;
import com.syvotix.cfph.library.photup.MediaStoreBucket;
import com.syvotix.cfph.library.photup.MediaStoreBucketsAsyncTask;
import com.syvotix.cfph.library.photup.MediaStoreCursorHelper;
import com.syvotix.cfph.library.photup.PhotoItemLayout;
import com.syvotix.cfph.library.photup.PhotoSelectChangeEvent;
import com.syvotix.cfph.library.photup.PhotoUpload;
import com.syvotix.cfph.library.photup.PhotupCursorLoader;
import com.syvotix.cfph.library.photup.PhotupUtils;
import com.syvotix.cfph.library.photup.UsersPhotosCursorAdapter;
import com.syvotix.cfph.library.util.LogUtil;
import com.syvotix.cfph.library.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.GridView;
import org.holoeverywhere.widget.Spinner;

/**
 * The scan-completed callback reloads the current bucket, and the spinner callback reloads the
 * grid for the chosen bucket.
 */
public class PhotoSelectAct extends AbsPhotoSelectAct implements MediaStoreBucketsAsyncTask.MediaStoreBucketsResultListener,
        AdapterView.OnItemSelectedListener, MediaScannerConnection.OnScanCompletedListener {

    /**
     * Loader id used with loaderCallbacks; each restartLoader with this id replaces the previous
     * photo query.
     */
    static final int LOADER_USER_PHOTOS_EXTERNAL = 0x01;

    /**
     * Bundle key that carries a bucket id from loadBucketId to onCreateLoader; when it is absent,
     * the query has no selection and returns every image.
     */
    static final String LOADER_PHOTOS_BUCKETS_PARAM = "bucket_id";

    private GridView mPhotoGrid;
    private Spinner mBucketSpinner;

    private UsersPhotosCursorAdapter mPhotoAdapter;
    private ArrayAdapter<MediaStoreBucket> mBucketAdapter;

    private SharedPreferences mPrefs;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    final int RESULT_CAMERA = 101;
    final int REQUEST_CROP_PHOTO = 200;
    /**
     * A value of 2 limits the picker to one photo in initView; -1 means unset and is not written
     * to saved state.
     */
    int formType = -1;
    /**
     * Copied from the intent and stamped on every selection and posted ImageDataEvent, so
     * receivers can tell which request a result answers.
     */
    int mRequestCode = -1;
    /**
     * Camera output target; deleted on cancel, before a new capture, when a crop finishes and in
     * onDestroy unless it was cleared after posting.
     */
    private File tempPhotoFile;
    /**
     * The file posted by the OK button and by a successful crop; set by selection changes and
     * replaced by cropPhoto with the crop output.
     */
    private File mPhotoFile;

    /**
     * Backing list of mBucketAdapter; onBucketsLoaded refills it in place so the adapter keeps the
     * same list.
     */
    private final ArrayList<MediaStoreBucket> mBuckets = new ArrayList<MediaStoreBucket>();
    /**
     * Read from bundleExtra; when true, a gallery selection starts cropping, and a camera result
     * is added to the selection without posting or finishing.
     */
    private boolean isCrop;
    /**
     * Also supplies outputX and outputY for the crop intent.
     */
    private Bundle mBundleExtra;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears any earlier selection and file state first, so only values restored from
        // savedInstanceState below survive into a recreated screen.
        mPhotoController.reset();
        mBundleExtra = null;
        isCrop = false;
        mPhotoFile = null;
        tempPhotoFile = null;
        // Restores the file paths saved in onSaveInstanceState, so a result from the camera or
        // crop activity can still find its files after recreation.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("formType")) {
                formType = savedInstanceState.getInt("formType");
            }
            if (savedInstanceState.containsKey("tempPhotoFile")) {
                tempPhotoFile = new File(savedInstanceState.getString("tempPhotoFile"));
            }
            if (savedInstanceState.containsKey("mPhotoFile")) {
                mPhotoFile = new File(savedInstanceState.getString("mPhotoFile"));
            }
        }
        // Read only from the intent, so a recreated screen gets the same button type from its
        // original intent.
        int btnType = -1;
        Intent it = getIntent();
        // An intent value overrides the formType restored from saved state.
        if (it != null && it.hasExtra("formType")) {
            formType = it.getIntExtra("formType", -1);
        }
        if (it != null && it.hasExtra("btnType")) {
            btnType = it.getIntExtra("btnType", -1);
        }
        if (it != null && it.hasExtra("requestCode")) {
            mRequestCode = it.getIntExtra("requestCode", -1);
        }
        if (it != null && it.hasExtra("bundleExtra")) {
            mBundleExtra = it.getBundleExtra("bundleExtra");
            if (mBundleExtra != null && mBundleExtra.containsKey("isCrop")) {
                isCrop = mBundleExtra.getBoolean("isCrop", false);
            }
        }
        LogUtil.d(getClass().getSimpleName(), " onCreate formType:" + formType);

        // 2 = take a photo with the camera, 1 = pick from the gallery. A camera screen restored from
        // saved state waits for the result of the camera it already started.
        if (btnType == 2 && savedInstanceState == null) {
            takePhoto();
        } else if (btnType == 1) {
            initView();
        }
    }

    void initView() {
        // Example: formType 2 allows one selection; any other value allows up to
        // Constants.UPLOAD_IMG_MAX.
        if (formType == 2) {
            mPhotoController.setMaxSelectNum(1);

        } else {
            mPhotoController.setMaxSelectNum(Constants.UPLOAD_IMG_MAX);
        }
        setContentView(R.layout.photoselect);
        mTitleBar.setTitle(R.string.selected_Please);

        mTitleBar.setOKBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Posts whatever mPhotoFile holds at the moment, the last single selection or crop
                // output, then leaves.
                EventBus.getDefault().post(new ImageDataEvent(mPhotoFile, mRequestCode));
                onBackPressed();
            }
        });
        mTitleBar.setLeftButton(R.drawable.title_backbtn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press with a selection only clears it; leaving needs a press with
                // nothing selected.
                if (mPhotoController.getSelectedCount() > 0) {
                    mPhotoController.clearSelected();
                } else {
                    onBackPressed();
                }
            }
        });
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Starts with no cursor; onLoadFinished supplies one once a bucket is loaded.
        mPhotoAdapter = new UsersPhotosCursorAdapter(this, null, mRequestCode);
        mBucketAdapter = new ArrayAdapter<MediaStoreBucket>(this, R.layout.spinner_item, mBuckets);
        mBucketAdapter.setDropDownViewResource(R.layout.simple_list_item_single_choice);

        mPhotoGrid = (GridView) findViewById(R.id.gv_photos);
        mPhotoGrid.setAdapter(mPhotoAdapter);
        mBucketSpinner = (Spinner) findViewById(R.id.sp_buckets);

        mBucketSpinner.setAdapter(mBucketAdapter);
        mBucketSpinner.setOnItemSelectedListener(this);
        refreshSelectedPhotosTitle();

        // Must run after the adapter and spinner are set up, because onBucketsLoaded fills
        // mBucketAdapter and selects a bucket, which in turn starts the photo loader.
        new MediaStoreBucketsAsyncTask(this, this).execute();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Adds a marker entry so the saved bundle always holds at least one value.
        if (outState.isEmpty()) {
            outState.putBoolean("bug:fix", true);
        }
        LogUtil.d(getClass().getSimpleName(), " onSaveInstanceState ");
        // Paths are stored as strings and turned back into File objects in onCreate.
        if (mPhotoFile != null) {
            outState.putString("mPhotoFile", mPhotoFile.getAbsolutePath());
        }
        if (tempPhotoFile != null) {
            outState.putString("tempPhotoFile", tempPhotoFile.getAbsolutePath());
        }
        if (formType > -1) {
            outState.putInt("formType", formType);
        }
    }

    @Override
    public void onDestroy() {
        if (mPhotoFile != null) {

            // The file is only dropped, not deleted, since it may be the file already posted to
            // listeners.
            mPhotoFile = null;
        }
        if (tempPhotoFile != null) {
            if (tempPhotoFile.exists()) {
                tempPhotoFile.delete();
            }
            tempPhotoFile = null;
        }

        // Stores the current bucket so setSelectedBucketFromPrefs can reselect it on the next
        // visit.
        saveSelectedBucketToPrefs();
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Runs for user picks and for the programmatic selection in setSelectedBucketFromPrefs,
        // restarting the loader for that bucket.
        MediaStoreBucket bucket = (MediaStoreBucket) adapterView.getItemAtPosition(position);
        if (bucket != null) {
            loadBucketId(bucket.getId());
        }
    }

    @Override
    public void onBucketsLoaded(final List<MediaStoreBucket> buckets) {
        // A null or empty result leaves the old list in place and starts no photo load.
        if (buckets != null && !buckets.isEmpty()) {
            mBuckets.clear();
            mBuckets.addAll(buckets);
            mBucketAdapter.notifyDataSetChanged();
            setSelectedBucketFromPrefs();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // On RESULT_OK, the photo file goes through PhotupUtils.ImgDoDegree, is wrapped as a
            // selection with the request code, added to the controller and posted; on cancel the
            // file is deleted. Either way the screen finishes, except in crop mode.
            case RESULT_CAMERA:
                LogUtil.e(getClass().getSimpleName(), " onActivityResult:101mPhotoFile:" + tempPhotoFile);
                if (tempPhotoFile != null) {
                    if (resultCode == RESULT_OK) {
                        PhotupUtils.ImgDoDegree(tempPhotoFile);

                        PhotoUpload sel = PhotoUpload.getSelection(Uri.fromFile(tempPhotoFile));
                        sel.setEventCode(mRequestCode);

                        mPhotoController.addSelection(sel);
                        if (isCrop) {
                            break;
                        }
                        EventBus.getDefault().post(new ImageDataEvent(tempPhotoFile, mRequestCode));

                    } else {
                        tempPhotoFile.delete();
                    }

                    // Clearing the field keeps onDestroy from deleting the photo that was just
                    // posted.
                    tempPhotoFile = null;
                }
                finish();
                break;
            // The camera file is no longer needed once cropping returns; a successful crop with an
            // existing output posts it and finishes, otherwise the selection is reset and the
            // screen stays open.
            case REQUEST_CROP_PHOTO:
                // 裁剪完成 toat crop
                if (tempPhotoFile != null && tempPhotoFile.exists()) {
                    tempPhotoFile.delete();
                    tempPhotoFile = null;
                }
                if (resultCode == RESULT_OK) {
                    if (mPhotoFile != null && mPhotoFile.exists()) {
                        EventBus.getDefault().post(new ImageDataEvent(mPhotoFile, mRequestCode));

                        finish();
                        break;
                    } else {
                        ToastUtil.showMessage(R.string.data_null);
                    }
                }

                mPhotoController.reset();

                break;

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> view) {
        // nop
    }

    /**
     * Hides the view when the first animation ends, then plays a 150 ms bounce from 125% back to
     * 100% around its centre and shows it again.
     */
    static class ScaleAnimationListener implements Animation.AnimationListener {

        final ViewGroup mParent;
        final ImageView mAnimatedView;

        public ScaleAnimationListener(ViewGroup parent, ImageView animatedView) {
            mParent = parent;
            mAnimatedView = animatedView;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mAnimatedView.setVisibility(View.GONE);
            // Posting defers the bounce until after the ending animation's callback has returned.
            mParent.post(new Runnable() {
                @Override
                public void run() {
                    // Trigger a bounce animation
                    ScaleAnimation bounce = new ScaleAnimation(1.25f, 1f, 1.25f, 1f, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    bounce.setDuration(150L);
                    mAnimatedView.startAnimation(bounce);
                    mAnimatedView.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }

    /**
     * Sets mPhotoFile from the changed selection and syncs the checkmarks of visible grid cells.
     * With isButtonClick false, the matching cell takes isChecked and every other visible cell is
     * unchecked, keeping one visible check; with true, only the matching cell changes and the loop
     * stops there.
     */
    private void updateUploadView(final PhotoUpload sel, boolean isChecked, boolean isButtonClick) {

        if (sel != null) {
            // mPhotoFile tracks the last single selection, and it is what the OK button posts; an
            // unchecked photo leaves nothing to post.
            mPhotoFile = isChecked ? new File(sel.getOriginalFilePath()) : null;

        }
        if (null != mPhotoGrid) {
            // Only on-screen children are touched; cells scrolled out of view get their state when
            // the adapter binds them again.
            int count = mPhotoGrid.getChildCount();
            for (int i = 0; i < count; i++) {
                final View item = mPhotoGrid.getChildAt(i);

                if (item instanceof PhotoItemLayout) {
                    PhotoItemLayout l = (PhotoItemLayout) item;
                    if (sel.equals(l.getPhotoSelection())) {
                        l.setChecked(isChecked);
                        if (isButtonClick) {
                            break;
                        }

                    } else {
                        if (isButtonClick) {
                            continue;

                        }
                        l.setChecked(false);
                    }

                }
            }
        }
    }

    @Override
    public void onSelectChange(PhotoSelectChangeEvent event) {
        // Events with no targets are ignored, and the title is left as it is.
        if (event.getTargets() == null || event.getTargets().size() < 1) {
            return;
        }
        refreshSelectedPhotosTitle();
        // A single change updates that photo's cell and, in crop mode, sends its image to
        // cropPhoto; a bulk change redraws the whole grid from the adapter.
        if (event.isSingleChange()) {
            event.getTarget().setEventCode(mRequestCode);
            updateUploadView(event.getTarget(), event.getIsAdd(), false);
            if (isCrop) {
                cropPhoto(event.getTarget().getOriginalPhotoUri());

            }
        } else {
            mPhotoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a 1:1 crop request for the given image, with an output size from bundleExtra that
     * defaults to 200 by 200. The JPEG is written to a file rather than returned as data, and the
     * REQUEST_CROP_PHOTO branch of onActivityResult handles the result.
     */
    private void cropPhoto(Uri filePath) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(filePath, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        int outPutX = 200;
        int outPutY = 200;
        if (null != mBundleExtra) {
            outPutX = mBundleExtra.getInt("outputX", 200);
            outPutY = mBundleExtra.getInt("outputY", 200);
        }
        intent.putExtra("outputX", outPutX);
        intent.putExtra("outputY", outPutY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        // Replaces mPhotoFile with the crop output file, so the crop result, not the picked
        // original, is what gets posted.
        mPhotoFile = PhotupUtils.getCameraPhotoFile();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQUEST_CROP_PHOTO);

    }

    LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Loader<Cursor> loader = null;
            switch (id) {
                case LOADER_USER_PHOTOS_EXTERNAL:
                    String selection = null;
                    String[] selectionArgs = null;
                    // Example: args holding a bucket id give the selection "bucket_id = ?" with
                    // that id as its argument; without it, all images are queried, newest first by
                    // DATE_ADDED.
                    if (args != null && args.containsKey(LOADER_PHOTOS_BUCKETS_PARAM)) {
                        selection = MediaStore.Images.Media.BUCKET_ID + " = ?";
                        selectionArgs = new String[] { args.getString(LOADER_PHOTOS_BUCKETS_PARAM) };
                    }
                    loader = new PhotupCursorLoader(PhotoSelectAct.this,
                            MediaStoreCursorHelper.MEDIA_STORE_CONTENT_URI,
                            MediaStoreCursorHelper.PHOTOS_PROJECTION, selection, selectionArgs,
                            MediaStore.Images.Media.DATE_ADDED + " desc", false);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

            switch (loader.getId()) {
                case LOADER_USER_PHOTOS_EXTERNAL:
                    // The new cursor replaces the adapter's old one whenever a bucket reload
                    // finishes.
                    mPhotoAdapter.swapCursor(data);
                    // pin grid to top - should be default, but maybe not on
                    // hdpi/etc
                    mPhotoGrid.setSelection(0);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            switch (loader.getId()) {
                case LOADER_USER_PHOTOS_EXTERNAL:
                    // Detaches the cursor so the adapter no longer reads from a cursor the loader
                    // is releasing.
                    mPhotoAdapter.swapCursor(null);
                    break;
            }
        }
    };

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // The reload is moved to the UI thread because this callback may arrive on another thread;
        // reloading the current bucket lets a newly scanned file appear.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MediaStoreBucket bucket = getSelectedBucket();
                if (bucket != null) {
                    loadBucketId(bucket.getId());
                }
            }
        });

    }

    private MediaStoreBucket getSelectedBucket() {
        // Returns null before initView has run, as in the camera-only flow.
        return (mBucketSpinner != null) ? (MediaStoreBucket) mBucketSpinner.getSelectedItem() : null;
    }

    private void loadBucketId(String bucketId) {
        Bundle args = new Bundle();
        // A null bucket id leaves args empty, which loads images from every bucket.
        if (bucketId != null) {
            args.putString(LOADER_PHOTOS_BUCKETS_PARAM, bucketId);
        }
        // An IllegalStateException from restartLoader is only printed, and the grid keeps its
        // previous content.
        try {
            LogUtil.d(getClass().getSimpleName()," test_3 loadBucketId " +bucketId );
            getSupportLoaderManager().restartLoader(LOADER_USER_PHOTOS_EXTERNAL, args,
                    loaderCallbacks);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void saveSelectedBucketToPrefs() {
        MediaStoreBucket selectedBucket = getSelectedBucket();
        // mPrefs is only set in initView, so the camera-only flow saves nothing.
        if (selectedBucket != null && mPrefs != null) {
            mPrefs.edit()
                    .putString("selected_media_store_bucket", selectedBucket.getId()).commit();
        }
    }

    private void setSelectedBucketFromPrefs() {
        if (mBucketSpinner != null) {
            // Falls back to index 0 when no id is saved or the saved bucket is missing from the
            // list; example: a saved id matching the third bucket gives index 2.
            int index = 0;
            if (mPrefs != null) {
                String bucketId = mPrefs.getString("selected_media_store_bucket", null);
                if (bucketId != null) {
                    final int count = mBuckets.size();
                    for (int i = 0; i < count; i++) {
                        if (bucketId.equals(mBuckets.get(i).getId())) {
                            index = i;
                            break;
                        }
                    }
                }
            }

            // Re-selecting the current position does not fire the listener,
            // so call it directly in that case.
            if (index != mBucketSpinner.getSelectedItemPosition()) {
                mBucketSpinner.setSelection(index);
            } else {
                onItemSelected(mBucketSpinner, null, index, 0);
            }
        }
    }

    private void takePhoto() {
        // Deletes any earlier capture file first, so only one temporary camera file exists at a
        // time.
        if (tempPhotoFile != null) {
            if (tempPhotoFile.exists()) {
                tempPhotoFile.delete();
            }
            tempPhotoFile = null;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its image to this file through EXTRA_OUTPUT, and the RESULT_CAMERA
        // branch of onActivityResult reads it from tempPhotoFile.
        tempPhotoFile = PhotupUtils.getCameraPhotoFile();
        LogUtil.e(getClass().getSimpleName(), " takePhoto " + tempPhotoFile.getAbsolutePath());
        takePictureIntent.putExtra("scale", true);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempPhotoFile));
        startActivityForResult(takePictureIntent, RESULT_CAMERA);
    }

    private void refreshSelectedPhotosTitle() {
        if (mTitleBar != null) {
            mTitleBar.setTitle(formatSelectedFragmentTitle());
        }
    }

    private CharSequence formatSelectedFragmentTitle() {
        // Example: 3 selected photos give the selected_photos string formatted with 3; 0 give the
        // selected_Please prompt.
        int count = mPhotoController.getSelectedCount();
        return count > 0 ? getString(R.string.selected_photos, count) : getString(R.string.selected_Please);
    }
}
