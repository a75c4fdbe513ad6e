// Stand-in for HoloEverywhere's org.holoeverywhere.widget.ListView, written for this project: the platform ListView.
package org.holoeverywhere.widget;

import android.content.Context;

public class ListView extends android.widget.ListView {

    public ListView(Context context) {
        super(context);
    }
}
