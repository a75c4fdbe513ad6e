package com.syvotix.cfph.library.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.syvotix.cfph.library.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FileUtils {

    /**
     * The whole file as bytes, or null when it cannot be read.
     */
    public static byte[] FileToByte(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[Constants.BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Image bytes for upload, at most Constants.IMG_MAX_SIZE long. A file already within the limit,
     * or one that does not decode as an image (a voice clip, say), is returned as it is. Otherwise
     * the image is decoded with a power-of-two sample size that keeps it within
     * Constants.IMG_MAX_DIM pixels, turned upright by its EXIF orientation, and written as JPEG with
     * falling quality (90 down to 30), then at three quarters of the size, until it fits.
     *
     * @param sizes receives the byte length of every JPEG attempt, in order; the caller may clear it
     */
    public static byte[] FileZipByte(File file, ArrayList<Long> sizes) {
        byte[] data = FileToByte(file);
        if (data == null || data.length <= Constants.IMG_MAX_SIZE) {
            return data;
        }
        String path = file.getAbsolutePath();
        Bitmap bmp = decodeWithinMaxDim(path);
        if (bmp == null) {
            return data;
        }
        int degree = getExifDegree(path);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        while (true) {
            out.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
            sizes.add((long) out.size());
            if (out.size() <= Constants.IMG_MAX_SIZE || (bmp.getWidth() <= 1 && bmp.getHeight() <= 1)) {
                break;
            }
            if (quality > 30) {
                quality -= 20;
            } else {
                bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, bmp.getWidth() * 3 / 4),
                        Math.max(1, bmp.getHeight() * 3 / 4), true);
            }
        }
        return out.toByteArray();
    }

    /**
     * The image file decoded with a power-of-two sample size that keeps it within
     * Constants.IMG_MAX_DIM pixels; null when it does not decode as an image.
     */
    public static Bitmap decodeWithinMaxDim(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while ((long) (opts.outWidth / sample) * (opts.outHeight / sample) > Constants.IMG_MAX_DIM) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * The clockwise rotation in degrees that the image file's EXIF orientation asks for, 0 when none.
     */
    public static int getExifDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * False when the file did not exist or could not be removed.
     */
    public static boolean deleteFile(String path) {
        return !StringUtil.isEmpty(path) && new File(path).delete();
    }

    public static boolean isExists(String path) {
        return !StringUtil.isEmpty(path) && new File(path).exists();
    }
}
