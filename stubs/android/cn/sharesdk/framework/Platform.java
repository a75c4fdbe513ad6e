/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform, written for this project (the sign-in
 * platforms can't be had here). Signing in takes the subclass's stand-in account at once; the account
 * is kept for the process per platform name until removeAccount(). authorize() and showUser() answer
 * the listener's onComplete on the main thread, showUser() with the account's user info.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public abstract class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;

    private static final Map<String, PlatformDb> accounts = new HashMap<String, PlatformDb>();

    protected final Context context;
    private PlatformActionListener listener;

    protected Platform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    /** The stand-in account's user info, as the platform would answer showUser. */
    protected abstract HashMap<String, Object> userInfo();

    /** The account signed in with the given user info. */
    protected abstract PlatformDb account(HashMap<String, Object> userInfo);

    public PlatformDb getDb() {
        synchronized (accounts) {
            PlatformDb db = accounts.get(getName());
            return db != null ? db : new PlatformDb(null, null);
        }
    }

    public boolean isValid() {
        synchronized (accounts) {
            return accounts.containsKey(getName());
        }
    }

    public void removeAccount() {
        synchronized (accounts) {
            accounts.remove(getName());
        }
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disabled) {
    }

    public void authorize() {
        signIn();
        answer(ACTION_AUTHORIZING, null);
    }

    public void showUser(String account) {
        answer(ACTION_USER_INFOR, signIn());
    }

    private HashMap<String, Object> signIn() {
        HashMap<String, Object> info = userInfo();
        synchronized (accounts) {
            accounts.put(getName(), account(info));
        }
        return info;
    }

    private void answer(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onComplete(Platform.this, action, res);
            }
        });
    }
}
