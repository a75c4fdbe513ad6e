// Stand-in for HoloEverywhere's org.holoeverywhere.app.ProgressDialog, written for this project.
package org.holoeverywhere.app;

import android.content.Context;

public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
    }
}
