/*
 * Stand-in for AVOS Cloud's com.avos.avoscloud.AVFile, written for this project (the cloud file store
 * can't be had here). Saving writes the bytes under a unique name into the folder given by the system
 * property "avfile.dir" (default: java.io.tmpdir/avfiles), which the back-end replacement serves under
 * /files/; getUrl() is then "avfile.baseurl" (default http://127.0.0.1:8080/files/) plus that name.
 * Progress and the result are handed back on the main thread.
 */
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class AVFile {

    /** Code of the error given when the bytes could not be written. */
    static final int FILE_WRITE_ERROR = 1;

    private final String name;
    private final byte[] data;
    private volatile String url;

    public AVFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    /** Metadata goes nowhere: nothing here reads it back. */
    public void addMetaData(String key, Object value) {
    }

    public String getUrl() {
        return url;
    }

    public void saveInBackground(SaveCallback callback) {
        saveInBackground(callback, null);
    }

    public void saveInBackground(final SaveCallback callback, final ProgressCallback progress) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                AVException error = null;
                try {
                    File dir = new File(System.getProperty("avfile.dir",
                            System.getProperty("java.io.tmpdir") + "/avfiles"));
                    dir.mkdirs();
                    String fileName = UUID.randomUUID() + "_" + safeName(name);
                    FileOutputStream out = new FileOutputStream(new File(dir, fileName));
                    try {
                        out.write(data);
                    } finally {
                        out.close();
                    }
                    url = System.getProperty("avfile.baseurl", "http://127.0.0.1:8080/files/") + fileName;
                } catch (IOException e) {
                    error = new AVException(FILE_WRITE_ERROR, "Could not save file " + name + ": " + e);
                }
                final AVException result = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null && progress != null) {
                            progress.done(100);
                        }
                        if (callback != null) {
                            callback.done(result);
                        }
                    }
                });
            }
        }).start();
    }

    /** The last part of a name that may be a path (or "seconds|path"), with only URL-safe characters. */
    private static String safeName(String name) {
        String base = name == null ? "" : name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('|')) + 1);
        base = base.replaceAll("[^A-Za-z0-9._-]", "_");
        return base.isEmpty() ? "file" : base;
    }
}
