package com.syvotix.ibroker;

import android.app.AppComponentFactory;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Sets the host up as a device behaves: a device makes a manifest receiver when a broadcast reaches it (after the
 * Application's onCreate), a new one each time. Robolectric makes it while it installs the app, before onCreate, where
 * MyCustomReceiver's static fields read the app that is not yet made. Here each delivery makes the receiver.
 */
@Implements(AppComponentFactory.class)
public class ShadowReceiverOnDelivery {
    @Implementation
    protected BroadcastReceiver instantiateReceiver(final ClassLoader cl, final String className, Intent intent) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent received) {
                try {
                    ((BroadcastReceiver) cl.loadClass(className).getDeclaredConstructor().newInstance()).onReceive(context, received);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }
}
