// Stand-in for HoloEverywhere's org.holoeverywhere.widget.AdapterView, written for this project.
// An interface here, so that the holo Spinner (a platform Spinner) can be passed where it is expected.
package org.holoeverywhere.widget;

import android.view.View;
import android.widget.Adapter;

public interface AdapterView<T extends Adapter> {

    Object getItemAtPosition(int position);

    interface OnItemSelectedListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(AdapterView<?> parent);
    }
}
