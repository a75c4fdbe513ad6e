package com.syvotix.ibroker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syvotix.cfph.library.MainApp;
import com.syvotix.cfph.library.http.BaseConfigUrl;
import com.syvotix.cfph.library.model.LoginUserBean;
import com.syvotix.cfph.library.photup.PhotoUploadController;
import com.syvotix.cfph.library.view.MyWheelView;
import com.syvotix.ibroker.act.MainAct;
import com.syvotix.ibroker.comm.LocalCookie;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackEnd;

/**
 * Test support: one back-end replacement a class loader on a free port, the app's hosts pointed at it, and the app
 * instance of the running test made the app's static instance (a device process has only one).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackEnd server;
    protected static String serverUrl;

    @Before
    public void setUpApp() throws Exception {
        if (server == null) {
            server = new BackEnd();
            serverUrl = "http://127.0.0.1:" + server.start(0);
            System.setProperty("avfile.baseurl", serverUrl + "/files/");
        }
        BaseConfigUrl.WebServerUrl = serverUrl;
        BaseConfigUrl.JavaWebServerUrl = serverUrl;
        Field instance = MainApp.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, RuntimeEnvironment.getApplication());
        // Each test starts as a fresh install: no login left in LocalStorage's memory by an earlier test.
        LocalCookie.saveLoginInfo(null);
        // A device process starts with an empty event bus; here screens of earlier tests are never destroyed.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // Robolectric calls onTerminate after each test, which drops the controller that a process makes once.
        if (MainApp.mPhotoController == null) {
            MainApp.mPhotoController = new PhotoUploadController(RuntimeEnvironment.getApplication());
        }
    }

    /** Clicks as a person does: xUtils drops a click that comes within 300 ms (real time) of the one before. */
    protected static void click(View v) throws InterruptedException {
        Thread.sleep(350);
        shadowOf(Looper.getMainLooper()).idle();
        v.performClick();
    }

    /** Runs the main looper until the condition holds, letting replies from worker threads arrive. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of that class in the tree below root (root included), or null. */
    protected static <T extends View> T view(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T v = view(((ViewGroup) root).getChildAt(i), cls);
            if (v != null) return v;
        }
        return null;
    }

    /** Turns the wheel of the popup the screen showed to item i and presses its OK button. */
    protected static void pickInPopup(int i) throws InterruptedException {
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        view(popup, MyWheelView.class).setCurrentItem(i);
        click(popup.findViewById(R.id.pop_okbtn));
    }

    /** The rows of a list (its adapter without headers and footers). */
    protected static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Signs in as a user of the server's data through its login endpoint, as the login screen does. */
    protected static LoginUserBean signIn(String phone) throws Exception {
        String json = new String(new java.net.URL(serverUrl + "/api/user/login?phone=" + phone + "&smsCode=123456")
                .openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        LoginUserBean user = com.alibaba.fastjson.JSON.parseObject(
                com.alibaba.fastjson.JSON.parseObject(json).getString("data"), LoginUserBean.class);
        LocalCookie.saveLoginInfo(user);
        return user;
    }

    protected static MainAct startMain() {
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }
}
