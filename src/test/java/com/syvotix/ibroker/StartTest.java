/*
 * Checks the first-start path through the app's screens on top of AppTestBase. It covers the
 * splash screen's choice of next activity by the first-start flag, the guide pager's enter button
 * and the login screen it leads to, the login buttons' enabling by input length, and the first
 * back-press toast. splashNext() builds a splash screen, advances the main looper past its delay
 * and returns the intent it started. startMain() is inherited from AppTestBase.
 */
package com.syvotix.ibroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.ibroker.act.GuidAct;
import com.syvotix.ibroker.act.MainAct;
import com.syvotix.ibroker.act.SplashAct;
import com.syvotix.ibroker.comm.LocalCookie;
import com.syvotix.ibroker.frags.loginFrag;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {
    private Intent splashNext() {
        SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        // 2500 ms of looper time lets the splash's delayed hand-off run; the splash must have
        // finished afterwards.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashOpensTheGuideOnFirstStartAndMainAfter() {
        // Before setFirstStart runs, a splash must lead to the guide; after it runs, a second
        // splash must lead to MainAct.
        assertEquals(GuidAct.class.getName(), splashNext().getComponent().getClassName());
        LocalCookie.setFirstStart();
        assertEquals(MainAct.class.getName(), splashNext().getComponent().getClassName());
    }

    @Test
    public void guideShowsEnterOnTheLastPageAndOpensTheLoginScreen() {
        GuidAct guide = Robolectric.buildActivity(GuidAct.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.id_guidePages);
        View enter = guide.findViewById(R.id.id_btn_in);
        // Four pages, indexes 0 to 3: enter stays gone on page 2 and shows only on the last page,
        // 3.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        assertEquals(View.GONE, enter.getVisibility());
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        // After the click, getFirstStart must read false, so the guide is not shown again.
        assertFalse(LocalCookie.getFirstStart());
        Intent next = shadowOf(guide).getNextStartedActivity();
        // MainAct is built from the very intent the guide started; idling the looper lets its
        // posted work run before the current fragment is read.
        MainAct main = Robolectric.buildActivity(MainAct.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getToastUtil().getCurrentFragment() instanceof loginFrag);
    }

    @Test
    public void loginButtonsFollowPhoneAndCodeLength() {
        MainAct main = startMain();
        HoloBaseFragment<?> login = main.getToastUtil().getCurrentFragment();
        EditText phone = login.getView().findViewById(R.id.id_user_account);
        EditText code = login.getView().findViewById(R.id.txtVcode);
        Button getCode = login.getView().findViewById(R.id.btnRegetVcode);
        Button signIn = login.getView().findViewById(R.id.btn_login);
        // Limits shown one below and at each bound: 10 digits keep get-code disabled and 11 enable
        // it; a 5-digit code keeps sign-in disabled and 6 enable it.
        phone.setText("1380000000");
        assertFalse(getCode.isEnabled());
        phone.setText("13800000001");
        assertTrue(getCode.isEnabled());
        code.setText("12345");
        assertFalse(signIn.isEnabled());
        code.setText("123456");
        assertTrue(signIn.isEnabled());
    }

    @Test
    public void firstBackPressAsksForASecond() {
        MainAct main = startMain();
        // A single back press must only show the press-again toast and leave the activity running.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
