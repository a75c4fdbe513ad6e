// Stand-in for HoloEverywhere's org.holoeverywhere.LayoutInflater, written for this project.
// It wraps the platform inflater of a context and adds the one-argument inflate(int).
package org.holoeverywhere;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class LayoutInflater extends android.view.LayoutInflater {
    private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

    protected LayoutInflater(android.view.LayoutInflater original, Context newContext) {
        super(original, newContext);
    }

    public static LayoutInflater from(Context context) {
        android.view.LayoutInflater platform = android.view.LayoutInflater.from(context);
        if (platform instanceof LayoutInflater) {
            return (LayoutInflater) platform;
        }
        return new LayoutInflater(platform, context);
    }

    public View inflate(int resource) {
        return inflate(resource, (ViewGroup) null);
    }

    @Override
    public android.view.LayoutInflater cloneInContext(Context newContext) {
        return new LayoutInflater(this, newContext);
    }

    /** Class names without a package: android.widget, android.webkit, android.app, then android.view. */
    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        for (String prefix : PREFIXES) {
            try {
                View view = createView(name, prefix, attrs);
                if (view != null) {
                    return view;
                }
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        return super.onCreateView(name, attrs);
    }
}
