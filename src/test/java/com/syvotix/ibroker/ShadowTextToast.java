package com.syvotix.ibroker;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Sets the host up as a device behaves for an app that targets SDK 22: a text toast has its text view, which
 * ToastUtil.showMessage uses. Robolectric's own toast gives none. Toasts are still recorded as ShadowToast does.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = reflector(ToastReflector.class).makeText(context, text, duration);
        toast.setText(text);
        toast.setDuration(duration);
        if (toast.getView() == null) {
            toast.setView(ToastPresenter.getTextToastView(context, text));
        }
        return toast;
    }

    @ForType(Toast.class)
    interface ToastReflector {
        @Static
        @Direct
        Toast makeText(Context context, CharSequence text, int duration);
    }
}
