package com.syvotix.cfph.library.events;

import com.avos.avoscloud.AVFile;

public class ImageUploadEvent {
    public int Target = -1;
    /**
     * 0 on success; otherwise the upload's error code (404 when the file was missing) and UpFile is
     * null.
     */
    public int ErrorCode;
    public AVFile UpFile;

    public ImageUploadEvent(int target, int errorCode, AVFile upFile) {
        Target = target;
        ErrorCode = errorCode;
        UpFile = upFile;
    }

}
