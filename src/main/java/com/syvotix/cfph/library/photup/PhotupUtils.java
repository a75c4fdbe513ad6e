package com.syvotix.cfph.library.photup;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.syvotix.cfph.library.util.FileUtils;
import com.syvotix.cfph.library.util.AppUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Paths, decoding, EXIF orientation and location of the photos the picker handles (MediaStore
 * content Uris and file Uris).
 */
public class PhotupUtils {

    /**
     * The local file path of a file:// Uri, or of a MediaStore content Uri (its DATA column);
     * null when it cannot be found.
     */
    public static String getPathFromContentUri(ContentResolver cr, Uri contentUri) {
        if (contentUri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(contentUri.getScheme())) {
            return contentUri.getPath();
        }
        String path = null;
        Cursor cursor = cr.query(contentUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * The image decoded with the largest power-of-two sample size that keeps its longer side at
     * least maxDim (a smaller image is decoded whole), so a view of maxDim is filled.
     */
    public static Bitmap decodeImage(ContentResolver resolver, Uri uri, int maxDim) throws FileNotFoundException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decodeStream(resolver, uri, opts);

        int sampleSize = 1;
        int longSide = Math.max(opts.outWidth, opts.outHeight);
        while (longSide / (sampleSize * 2) >= maxDim) {
            sampleSize *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize;
        return decodeStream(resolver, uri, opts);
    }

    private static Bitmap decodeStream(ContentResolver resolver, Uri uri, BitmapFactory.Options opts)
            throws FileNotFoundException {
        InputStream in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The bitmap turned clockwise by degrees; the same bitmap for 0 or null.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /**
     * Degrees a photo must turn clockwise to stand upright: the MediaStore ORIENTATION column for a
     * content Uri, the EXIF orientation of the file otherwise.
     */
    public static int getOrientationFromContentUri(ContentResolver cr, Uri contentUri) {
        if (contentUri == null) {
            return 0;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(contentUri.getScheme())) {
            Cursor cursor = cr.query(contentUri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
                    null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        String path = getPathFromContentUri(cr, contentUri);
        return path != null ? FileUtils.getExifDegree(path) : 0;
    }

    /**
     * The GPS position written in the photo's EXIF data, or null when it has none.
     */
    public static Location getExifLocation(String filepath) {
        try {
            float[] latLong = new float[2];
            if (new ExifInterface(filepath).getLatLong(latLong)) {
                Location location = new Location("");
                location.setLatitude(latLong[0]);
                location.setLongitude(latLong[1]);
                return location;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns a camera JPEG upright in place by its EXIF orientation. A photo already upright is left
     * untouched; a turned one is decoded within Constants.IMG_MAX_DIM pixels, rotated and written
     * back as JPEG (without the orientation tag, as its pixels are now upright).
     */
    public static void ImgDoDegree(File file) {
        String path = file.getAbsolutePath();
        int degrees = FileUtils.getExifDegree(path);
        if (degrees == 0) {
            return;
        }
        Bitmap bmp = FileUtils.decodeWithinMaxDim(path);
        if (bmp == null) {
            return;
        }
        Bitmap rotated = rotate(bmp, degrees);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A new, not yet existing file for a camera or crop output in the app's photo folder. Its name
     * starts with "temp_", which marks it for deletion once uploaded.
     */
    public static File getCameraPhotoFile() {
        return new File(AppUtil.getStoragePathPhoto(), "temp_" + System.currentTimeMillis() + ".jpg");
    }
}
