/*
 * Loads images into ImageViews through one Universal Image Loader instance that all ImageGet
 * objects share. A constructor stores the context and the default thumbnail size, then init builds
 * the shared loader on first use. Each loadImage and loadCircleImage overload chooses display
 * options, either from getDisplayCfg or its own circle options, and passes them to the
 * six-argument loadImage. That method adds thumbnail parameters to plain http addresses, shows the
 * view as FIT_XY while loading, and puts the old scale type back when loading completes. File, Uri
 * and drawable sources become URI strings first.
 */
package com.syvotix.cfph.library.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.syvotix.cfph.library.R;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

/**
 * 图片加载类
 *
 */
public class ImageGet {
    /**
     * Static, so every instance uses the same loader; it is assigned only inside init's first
     * successful build.
     */
    static ImageLoader imgloader;
    /**
     * Placeholder used for loading, empty address and failure by the overloads that take no
     * placeholder of their own.
     */
    static int defaultResid = R.drawable.img_default;
    static int defaultDegrees = 0;
    Context m_context;

    /**
     * Fallback thumbnail bounds; each constructor overwrites them, and the overloads without a
     * width and height pass them on.
     */
    int m_maxWidth = 400;
    int m_maxHeight = 400;

    /**
     * Square bound: a maxSize of 200 gives thumbnails of at most 200 by 200.
     */
    public ImageGet(Context context, int maxSize) {
        init(context, maxSize, maxSize);
    }


    public ImageGet(Context context, int maxWidth, int maxHeight) {
        init(context, maxWidth, maxHeight);
    }


    /**
     * Builds the shared loader once. It uses a 5 MB memory cache, a 100 MB disk cache under the
     * photo storage path (else in the app's cache directory) with MD5 file names, and three loader
     * threads.
     */
    private void init(Context context, int maxWidth, int maxHeight) {
        m_context = context;
        m_maxWidth = maxWidth;
        m_maxHeight = maxHeight;
        // If the photo storage path cannot hold the disk cache, a folder in the app's cache holds it;
        // if neither can, the IOException is only printed and imgloader stays null.
        try {
            // Later instances skip the build, so the configuration comes from the first context
            // that got here.
            if (imgloader == null) {
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                        context)
                        .memoryCacheExtraOptions(1024, 1024)
                        .threadPoolSize(3)
                        .threadPriority(3)
                        .memoryCache(new LruMemoryCache(5 * 1024 * 1024))
                        .diskCache(
                                new LruDiscCache(new File(
                                        AppUtil.getStoragePathPhoto()), new File(context.getCacheDir(), "images"),
                                        new Md5FileNameGenerator(),
                                        100 * 1024 * 1024, 100))
                        .build();
                imgloader = ImageLoader.getInstance();
                imgloader.init(config);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Static and stateless; -1 means no placeholder, and any other value is used for the loading,
     * empty and failed states alike. Both branches cache in memory and on disk, scale EXACTLY and
     * decode as RGB_565, which uses 2 bytes per pixel instead of 4.
     */
    static DisplayImageOptions getDisplayCfg(int imgResid) {
        DisplayImageOptions dspOptions;
        if (imgResid != -1) {
            dspOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(imgResid)
                            // 在ImageView加载过程中显示图片
                    .showImageForEmptyUri(imgResid)
                            // image连接地址为空时
                    .showImageOnFail(imgResid)
                            // image加载失败
                    .cacheInMemory(true)
                            // 加载图片时会在内存中加载缓存
                    .cacheOnDisk(true)
                            // 加载图片时会在磁盘中加载缓存
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)

                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        } else {
            dspOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(true)
                            // 加载图片时会在内存中加载缓存
                    .cacheOnDisk(true)
                            // 加载图片时会在磁盘中加载缓存
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();
        }
        return dspOptions;
    }

    /**
     * The given width and height go into the thumbnail parameters rather than the instance bounds.
     */
    public void loadImage(String uri, ImageView imgview, int width, int heigth) {
        DisplayImageOptions dspOptions = getDisplayCfg(defaultResid);
        loadImage(uri, imgview, width, heigth, dspOptions, null);
    }

    public void loadImage(String uri, ImageView imgview) {
        DisplayImageOptions dspOptions = getDisplayCfg(defaultResid);
        loadImage(uri, imgview, m_maxWidth, m_maxHeight, dspOptions, null);
    }

    /**
     * The parameter hides the static field, so the caller's resource becomes the placeholder, and
     * -1 turns placeholders off.
     */
    public void loadImage(String uri, ImageView imgview, int defaultResid) {
        DisplayImageOptions dspOptions = getDisplayCfg(defaultResid);
        loadImage(uri, imgview, m_maxWidth, m_maxHeight, dspOptions, null);
    }

    /**
     * No placeholder, and the caller's listener replaces the built-in one, so restoring the scale
     * type is up to that listener.
     */
    public void loadImage(String uri, ImageView imgview,
                          ImageLoadingListener listener) {
        DisplayImageOptions dspOptions = getDisplayCfg(-1);
        loadImage(uri, imgview, m_maxWidth, m_maxHeight, dspOptions, listener);
    }

    /**
     * Defaults the placeholder to the round background resource.
     */
    public void loadCircleImage(String uri, ImageView imgview) {
        loadCircleImage(uri, imgview, R.drawable.bg_img_round);
    }

    /**
     * Unlike getDisplayCfg, these options set no EXIF handling or EXACTLY scale type, so the
     * loader's own defaults apply.
     */
    public void loadCircleImage(String uri, ImageView imgview, int defaultResid) {
        DisplayImageOptions dspOptions;
        if (defaultResid != -1) {
            dspOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                            // 加载图片时会在内存中加载缓存
                    .cacheOnDisk(true)
                            // 加载图片时会在磁盘中加载缓存
                    .displayer(new CircleBitmapDisplayer())
                    .showImageOnLoading(defaultResid)
                            // 在ImageView加载过程中显示图片
                    .showImageForEmptyUri(defaultResid)
                            // image连接地址为空时
                    .showImageOnFail(defaultResid)
                            // image加载失败
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        } else {
            dspOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new CircleBitmapDisplayer())
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        loadImage(uri, imgview, m_maxWidth, m_maxHeight, dspOptions, null);
    }

    /**
     * Does nothing when imgview is null; the actual load is asynchronous through the shared
     * loader.
     */
    public void loadImage(String uri, final ImageView imgview, final int width, final int heigth,
                          DisplayImageOptions dspOptions, final ImageLoadingListener listener) {
        if (null != imgview) {
            // Clears the old picture first so a reused view does not show it while the new one
            // loads.
            imgview.setImageDrawable(null);
            String imgurl = uri;
            // 为http地址追加缩略图参数
            if (width != -1 && !StringUtil.isEmpty(uri) && uri.startsWith("http://")
                    && uri.indexOf("imageView") < 1) {
                imgurl = MessageFormat.format(
                        "{0}?imageView/2/w/{1}/h/{2}", imgurl,
                        String.valueOf(width), String.valueOf(heigth));
            }
            // Saved so the completion callback can put back the scale type the view had before
            // this call.
            final ImageView.ScaleType lastScaleType = imgview.getScaleType();
            // Stretches the placeholder to fill the view while the real image loads.
            imgview.setScaleType(ImageView.ScaleType.FIT_XY);

            ImageLoadingListener loadListener;
            if (listener == null) {
                loadListener = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        // Restores the scale type when a bitmap arrived, or when width is 200 or
                        // less even without one. With width 400 and a null bitmap, the view stays
                        // FIT_XY. Failure and cancel callbacks do not restore it.
                        if (loadedImage != null || width <= 200) {
                            imgview.setScaleType(lastScaleType);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                };
            } else {
                // The caller's listener is used as given; the built-in scale type restore is not
                // added to it.
                loadListener = listener;
            }
            imgloader.displayImage(imgurl, imgview, dspOptions, loadListener);
        }
    }

    /**
     * Turns the Uri into a string and uses the default placeholder and the instance bounds.
     */
    public void loadImage(Uri uri, ImageView imgview) {
        loadImage(uri.toString(), imgview, m_maxWidth, m_maxHeight, getDisplayCfg(defaultResid), null);
    }

    public void loadImage(File f, ImageView imgview) {
        loadImage("file://" + f.getAbsolutePath(), imgview);
    }

    public void loadImage(int imgResid, ImageView imgview) {
        if (null != imgview) {
            loadImage("drawable://" + imgResid, imgview);
        }
    }

}
