package com.syvotix.ibroker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.ibroker.act.MainAct;
import com.syvotix.ibroker.frags.UserFrag;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Helpers for the user centre's screens: signed in as user 1 of the server's data, opened from tab 3. */
abstract class UserScreens extends AppTestBase {
    MainAct main;

    HoloBaseFragment<?> current() {
        return main.getToastUtil().getCurrentFragment();
    }

    /** Whether the current screen is of that class and has its view. */
    boolean shown(Class<?> screen) {
        return screen.isInstance(current()) && current().getView() != null;
    }

    String text(int id) {
        return ((TextView) current().getView().findViewById(id)).getText().toString();
    }

    static JSONObject me() {
        return server.store.first("user", "userId", "1");
    }

    /** Signs in, opens tab 3 and waits for the user centre's reply and its counters. */
    void openUserCentre() throws Exception {
        signIn("13800000001");
        main = startMain();
        click(main.findViewById(R.id.tabBtn3));
        waitFor(() -> shown(UserFrag.class) && !text(R.id.uc_txt_name).isEmpty());
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
    }

    /** Opens a screen of the user centre by clicking its entry. */
    void open(int id, Class<?> screen) throws Exception {
        click(current().getView().findViewById(id));
        waitFor(() -> shown(screen));
    }

    /** Clicks each {view id, screen class} of from in turn and checks that the screen opens. */
    void opensEach(View from, Object[][] links) throws Exception {
        for (Object[] link : links) {
            click(from.findViewById((Integer) link[0]));
            waitFor(() -> shown((Class<?>) link[1]));
            org.junit.Assert.assertEquals(link[1], current().getClass());
        }
    }

    /** The body of the latest MyDialogFrag and its OK button. */
    static View dialogBody() {
        ShadowLooper.idleMainLooper();
        return ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_main)).getChildAt(0);
    }

    static void dialogOk() throws InterruptedException {
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dlg_btn_ok));
    }

    /** The current list screen's rows (its adapter without headers and footers). */
    ListAdapter rows() {
        return rows(list());
    }

    ListView list() {
        return ((PullToRefreshListView) current().getView().findViewById(R.id.id_pull_listview)).getRefreshableView();
    }

    /** Row i of the current list screen, bound as the list binds it. */
    View row(int i) {
        return rows().getView(i, null, list());
    }
}
