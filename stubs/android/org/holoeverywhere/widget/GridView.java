// Stand-in for HoloEverywhere's org.holoeverywhere.widget.GridView, written for this project: the platform GridView.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridView extends android.widget.GridView {

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
