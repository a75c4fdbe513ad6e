// Stand-in for HoloEverywhere's org.holoeverywhere.app.DialogFragment, written for this project:
// a support DialogFragment whose view is made by onCreateView(org.holoeverywhere.LayoutInflater, ...).
package org.holoeverywhere.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import org.holoeverywhere.LayoutInflater;

public class DialogFragment extends android.support.v4.app.DialogFragment {

    /** Shows the dialog under its class name as tag. */
    public void show(FragmentManager manager) {
        show(manager, getClass().getName());
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return onCreateView(Fragment.holo(inflater), container, savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
