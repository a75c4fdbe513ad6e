package com.syvotix.cfph.library.photup;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

/**
 * A CursorLoader whose last flag says whether a change of the queried content reloads it. With
 * false the cursor stays as loaded until the loader is restarted.
 */
public class PhotupCursorLoader extends CursorLoader {

    private final boolean mReloadOnChange;

    public PhotupCursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, boolean reloadOnChange) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        mReloadOnChange = reloadOnChange;
    }

    @Override
    public void onContentChanged() {
        if (mReloadOnChange) {
            super.onContentChanged();
        }
    }
}
