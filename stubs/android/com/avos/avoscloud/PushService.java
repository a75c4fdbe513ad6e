/*
 * Stand-in for AVOS Cloud's com.avos.avoscloud.PushService, written for this project: no push
 * service here, so subscribing only keeps the channel names for the process.
 */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class PushService {

    /** Channels subscribed to, in order of subscription. */
    static final Set<String> channels = new LinkedHashSet<String>();

    public static synchronized void subscribe(Context context, String channel, Class<? extends Activity> cls) {
        channels.add(channel);
    }

    public static synchronized void unsubscribe(Context context, String channel) {
        channels.remove(channel);
    }
}
