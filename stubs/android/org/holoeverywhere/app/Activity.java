// Stand-in for HoloEverywhere's org.holoeverywhere.app.Activity, written for this project:
// a support FragmentActivity that reports every content change through onSupportContentChanged().
package org.holoeverywhere.app;

import android.support.v4.app.FragmentActivity;

public class Activity extends FragmentActivity {

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        onSupportContentChanged();
    }

    /** Called after each setContentView/addContentView. */
    public void onSupportContentChanged() {
    }
}
