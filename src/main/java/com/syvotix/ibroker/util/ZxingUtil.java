/*
 * Encodes text as a 480-pixel QR code in UTF-8 and paints it black on white. It crops the blank
 * margin down to a two-pixel border and saves the result as a quality-80 JPEG, replacing any file
 * at the path. Null or empty text returns without writing, and any exception is printed and
 * swallowed, so callers get no signal of failure.
 */
package com.syvotix.ibroker.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

public class ZxingUtil {
    private static final int QR_WIDTH = 480, QR_HEIGHT = 480;
    private static final int PADDING_SIZE = 2;

    public static void createImage(String text, String imgPath) {
        try {
            if (text == null || "".equals(text) || text.length() < 1) {
                return;
            }
            // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix matrix = new QRCodeWriter().encode(text,
                    BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            // Holds the x of the first dark module found when scanning rows from the top, which is
            // the symbol's left edge; the == 0 guard keeps that first value.
            int rawStart = 0;
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (matrix.get(x, y)) {
                        if (rawStart == 0) rawStart = x;
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
                    Bitmap.Config.ARGB_8888);
            // The symbol is centred, so its margin is the same on each side. With rawStart 40, the
            // crop starts at 38,38 and side is 480 - 76 = 404.
            int side = QR_WIDTH - (rawStart - PADDING_SIZE) * 2;
            // 通过像素数组生成bitmap,具体参考api
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            Bitmap newBmp = Bitmap.createBitmap(bitmap, rawStart - PADDING_SIZE,
                    rawStart - PADDING_SIZE, side, side);
            File file = new File(imgPath);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(imgPath);
            newBmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
            bitmap.recycle();
            newBmp.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
