// A stand-in for the PullToRefresh library's ILoadingLayout (com.handmark.pulltorefresh.library),
// written for this project: what callers may set on the pull header and footer.
package com.handmark.pulltorefresh.library;

import android.content.res.ColorStateList;

public interface ILoadingLayout {

    /** Shown under the state text, e.g. the time of the last refresh; null hides it. */
    void setLastUpdatedLabel(CharSequence label);

    void setTextColor(ColorStateList color);
}
