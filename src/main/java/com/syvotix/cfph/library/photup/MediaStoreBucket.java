package com.syvotix.cfph.library.photup;

/**
 * An album of the MediaStore (its bucket id and display name). A null id stands for all photos.
 */
public class MediaStoreBucket {

    private final String mBucketId;
    private final String mBucketName;

    public MediaStoreBucket(String id, String name) {
        mBucketId = id;
        mBucketName = name;
    }

    public String getId() {
        return mBucketId;
    }

    /**
     * The album name, as the spinner shows it.
     */
    @Override
    public String toString() {
        return mBucketName;
    }
}
