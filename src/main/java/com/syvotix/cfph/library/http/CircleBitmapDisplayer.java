/*
 * Cuts the centre square from the loaded bitmap and draws it through a circular mask into a new
 * ARGB_8888 bitmap, which the target view then shows.
 */
package com.syvotix.cfph.library.http;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows a loaded image as a circle: the centre square of the bitmap, with everything outside the
 * inscribed circle transparent.
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // The shorter side sets the square, so a 400x300 image gives a 300x300 circle.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the source by half the excess on each axis: for 400x300 that is (-50, 0), which
        // puts the centre square at the circle's origin.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        // A new ARGB_8888 bitmap starts transparent, so everything outside the circle of radius
        // size/2 stays see-through.
        new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);

        imageAware.setImageBitmap(circle);
    }
}
