/*
 * Runs one MediaStore query for the bucket id and name of every image, newest first. A
 * LinkedHashMap keeps the first name seen for each id, so albums come out in the order of their
 * newest photo. The list starts with an "all photos" entry with a null id, and onPostExecute hands
 * the list to the listener on the main thread.
 */
package com.syvotix.cfph.library.photup;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.syvotix.cfph.library.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the image albums of the MediaStore off the main thread: first an "all photos" bucket
 * (null id), then each album once, in the order of its newest photo.
 */
public class MediaStoreBucketsAsyncTask extends AsyncTask<Void, Void, List<MediaStoreBucket>> {

    /**
     * Receives the finished list on the main thread; the first entry is always the "all photos"
     * bucket.
     */
    public interface MediaStoreBucketsResultListener {
        void onBucketsLoaded(List<MediaStoreBucket> buckets);
    }

    private final Context mContext;
    private final MediaStoreBucketsResultListener mListener;

    public MediaStoreBucketsAsyncTask(Context context, MediaStoreBucketsResultListener listener) {
        // Keeps only the application context, so a running task holds no reference to the
        // activity.
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    @Override
    protected List<MediaStoreBucket> doInBackground(Void... params) {
        List<MediaStoreBucket> result = new ArrayList<MediaStoreBucket>();
        result.add(new MediaStoreBucket(null, mContext.getString(R.string.photo_bucket_all)));

        // Insertion order is the order of first appearance in the date-descending rows, which is
        // each album's newest photo.
        Map<String, String> buckets = new LinkedHashMap<String, String>();
        Cursor cursor = mContext.getContentResolver().query(MediaStoreCursorHelper.MEDIA_STORE_CONTENT_URI,
                new String[] { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
                null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
        // No cursor (no MediaStore, no permission) leaves only the "all photos" bucket.
        if (cursor != null) {
            try {
                int idColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                while (cursor.moveToNext()) {
                    String id = cursor.getString(idColumn);
                    // Rows without a bucket id are skipped, and later rows of an album already
                    // seen are ignored.
                    if (id != null && !buckets.containsKey(id)) {
                        buckets.put(id, cursor.getString(nameColumn));
                    }
                }
            } finally {
                // Closed in finally so the cursor is released even when reading a row throws.
                cursor.close();
            }
        }
        for (Map.Entry<String, String> bucket : buckets.entrySet()) {
            result.add(new MediaStoreBucket(bucket.getKey(), bucket.getValue()));
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<MediaStoreBucket> result) {
        // With no listener the loaded list is simply discarded.
        if (mListener != null) {
            mListener.onBucketsLoaded(result);
        }
    }
}
