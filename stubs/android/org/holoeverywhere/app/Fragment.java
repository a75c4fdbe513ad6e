// Stand-in for HoloEverywhere's org.holoeverywhere.app.Fragment, written for this project:
// a support Fragment whose view is made by onCreateView(org.holoeverywhere.LayoutInflater, ...).
package org.holoeverywhere.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.holoeverywhere.LayoutInflater;

/**
 * Extends the support Fragment so that the platform onCreateView passes a HoloEverywhere
 * LayoutInflater to an overload that returns null. The activity, application, inflater and
 * system-service getters all go through getActivity().
 */
public class Fragment extends android.support.v4.app.Fragment {

    public static <T extends Fragment> T instantiate(Class<T> clazz, Bundle args) {
        try {
            T fragment = clazz.newInstance();
            if (args != null) {
                args.setClassLoader(clazz.getClassLoader());
                fragment.setArguments(args);
            }
            return fragment;
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            throw new InstantiationException(
                    "Unable to instantiate fragment " + clazz.getName(), e);
        }
    }

    public Activity getSupportActivity() {
        return (Activity) getActivity();
    }

    public Application getSupportApplication() {
        return (Application) getActivity().getApplication();
    }

    /** The host activity's inflater; usable from onAttach on. */
    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getActivity());
    }

    public Object getSystemService(String name) {
        return getActivity().getSystemService(name);
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return onCreateView(holo(inflater), container, savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    static LayoutInflater holo(android.view.LayoutInflater inflater) {
        return inflater instanceof LayoutInflater ? (LayoutInflater) inflater
                : LayoutInflater.from(inflater.getContext());
    }
}
