package com.syvotix.cfph.library.photup;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The MediaStore query of the photo grid and the mapping of its rows to selections.
 */
public class MediaStoreCursorHelper {

    public static final Uri MEDIA_STORE_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    public static final String[] PHOTOS_PROJECTION = { MediaStore.Images.Media._ID };

    /**
     * The selection of the cursor's current row, as contentUri/_id; null when the row has no id
     * column.
     */
    public static PhotoUpload photosCursorToSelection(Uri contentUri, Cursor cursor) {
        int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        if (idColumn == -1) {
            return null;
        }
        return PhotoUpload.getSelection(contentUri, cursor.getLong(idColumn));
    }
}
