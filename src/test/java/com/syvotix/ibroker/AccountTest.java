/*
 * Robolectric tests that drive MainAct through the account screens against the local back end set
 * up by AppTestBase, checking the screen shown, the latest toast, LocalCookie and the server's
 * stored users. Most tests start the activity with startMain or login, act through type and click,
 * then poll with waitFor, because replies arrive from worker threads. current() reads whichever
 * fragment fills main_content, and tab() goes one level down into MainTabFrag's tab_content. State
 * outlives a single test in static places: LocalCookie, the PushService channel set read by
 * reflection, and the server's data, which tests that change it put back.
 */
package com.syvotix.ibroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.feedback.FeedbackAgent;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.model.PushMsgBean;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.LogUtil;
import com.syvotix.ibroker.act.GuidAct;
import com.syvotix.ibroker.act.MainAct;
import com.syvotix.ibroker.comm.LocalCookie;
import com.syvotix.ibroker.frags.CustomerListFrag;
import com.syvotix.ibroker.frags.FeedbackFrag;
import com.syvotix.ibroker.frags.FirstPageFrag;
import com.syvotix.ibroker.frags.MainTabFrag;
import com.syvotix.ibroker.frags.ResetPhoneFrag;
import com.syvotix.ibroker.frags.SysSettingFrag;
import com.syvotix.ibroker.frags.UserEditFrag;
import com.syvotix.ibroker.frags.UserFrag;
import com.syvotix.ibroker.frags.WebViewShareFrag;
import com.syvotix.ibroker.frags.WechatLoginFrag;
import com.syvotix.ibroker.frags.loginFrag;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: log in, register, session expiry, main tabs, settings and log out, feedback, change phone, push, WeChat. */
public class AccountTest extends AppTestBase {
    /**
     * Set by each test that starts the activity; current(), type() and enterLogin read it, so they
     * work only after startMain or login.
     */
    private MainAct main;

    /**
     * JUnit runs AppTestBase's setUpApp before this method, so the hosts already point at the test
     * server when the debug flag and channels are reset.
     */
    @Before
    public void releaseBuild() throws Exception {
        // A debug build's login switches the hosts to the fixed ones of its check box; tests run as a release build.
        LogUtil.isDebug = false;
        // The channel set is static in PushService, so without this subscriptions made by earlier
        // tests would satisfy the channels().contains checks.
        channels().clear();
    }

    /** The screen shown in the activity's container (tab pages sit inside MainTabFrag). */
    private HoloBaseFragment<?> current() {
        return (HoloBaseFragment<?>) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /**
     * Needs the fragment's view to exist; getView() is null before the fragment has created it.
     */
    private View view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /**
     * Always writes into the screen that is current, not into a given fragment.
     */
    private void type(int id, String text) {
        ((EditText) view(current(), id)).setText(text);
    }

    /**
     * Idling after the click lets fragment transactions and work posted by it run before the next
     * step inspects current().
     */
    private void click(Fragment f, int id) throws InterruptedException {
        click(view(f, id));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Throws ClassCastException if the current screen is not MainTabFrag; the returned page is the
     * one shown after the click has been processed.
     */
    private Fragment tab(int button) throws InterruptedException {
        MainTabFrag tabs = (MainTabFrag) current();
        click(tabs, button);
        return tabs.getChildFragmentManager().findFragmentById(R.id.tab_content);
    }

    /**
     * Robolectric keeps the last toast, so an older toast is returned if the step under test shows
     * none.
     */
    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The live record from the server's store: a put on it changes what the server answers from
     * then on.
     */
    private JSONObject user(String phone) {
        return server.store.first("user", "phone", phone);
    }

    /** Lets a running 60 s resend countdown end, as the code keeps it in a static field. */
    private static void endCountdown() {
        // 61 s is one second past the 60 s countdown, so it has surely ended.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
    }

    private void login(String phone, String code) throws Exception {
        main = startMain();
        enterLogin(phone, code);
    }

    /** Fills in and sends the login screen that is shown. */
    private void enterLogin(String phone, String code) throws Exception {
        type(R.id.id_user_account, phone);
        // The code is requested before it is typed, and the send-success toast must appear first.
        click(current(), R.id.btnRegetVcode);
        assertEquals(main.getString(R.string.vcodesend_success), toast());
        type(R.id.txtVcode, code);
        click(current(), R.id.btn_login);
    }

    @Test
    public void logInWithPhoneAndCodeSavesTheLoginAndShowsTheTabs() throws Exception {
        // This phone is the stored user with userId 1, as the inviter and change-phone tests show.
        login("13800000001", "123456");
        waitFor(() -> current() instanceof MainTabFrag);
        // The code request started the resend countdown; it is ended here so it does not carry
        // into the next test through its static field.
        endCountdown();
        assertTrue(current() instanceof MainTabFrag);
        assertEquals(user("13800000001").getString("clientKey"), LocalCookie.getLoginInfo().getClientKey());
        assertEquals("13800000001", LocalCookie.getLoginPhone());
        // Channel "1" matches this user's id, subscribed by the login.
        assertTrue(channels().contains("1"));
    }

    @Test
    public void aWrongPhoneIsRefusedAndAFailedReplyUnlocksTheButton() throws Exception {
        main = startMain();
        type(R.id.txtVcode, "123456");
        // A 10-digit phone and an 11-character one ending in a letter are both refused on the
        // device with account_error, leaving the phone field editable.
        for (String phone : new String[] {"1380000000", "1380000000a"}) {
            type(R.id.id_user_account, phone);
            click(current(), R.id.btn_login);
            assertEquals(main.getString(R.string.account_error), toast());
            assertTrue(view(current(), R.id.id_user_account).isEnabled());
        }
        type(R.id.id_user_account, "13800000001");
        type(R.id.txtVcode, "12345x");
        click(current(), R.id.btn_login);
        // A well-formed phone with a wrong code goes to the server, whose error text arrives as
        // the toast; the button must be enabled again after that failure.
        waitFor(() -> "验证码错误".equals(toast()));
        assertEquals("验证码错误", toast());
        assertTrue(view(current(), R.id.btn_login).isEnabled());
        assertTrue(current() instanceof loginFrag);
    }

    @Test
    public void anUnknownPhoneRegistersUnderItsInviter() throws Exception {
        // This phone is not in the server's data, so the login reply leads to the registration
        // dialog instead of the tabs.
        login("13900000009", "654321");
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        endCountdown();
        // The dialog is known only as the latest one, so its root view is reached through its
        // submit button.
        View dialog = ShadowAlertDialog.getLatestDialog().findViewById(R.id.btn_submit).getRootView();
        ((EditText) dialog.findViewById(R.id.txtUserName)).setText("李四");
        ((EditText) dialog.findViewById(R.id.txtParentPhone)).setText("13700000000");
        dialog.findViewById(R.id.btn_submit).performClick();
        // The first try names an inviter the server does not have, so the dialog stays open for a
        // second try.
        waitFor(() -> "邀请人不存在".equals(toast()));
        assertEquals("邀请人不存在", toast());
        ((EditText) dialog.findViewById(R.id.txtParentPhone)).setText("13800000001");
        dialog.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> current() instanceof MainTabFrag);
        JSONObject u = user("13900000009");
        assertEquals("李四", u.getString("userName"));
        // The new user's parentId is the inviter's userId, 1.
        assertEquals("1", u.getString("parentId"));
        assertEquals(u.getString("userId"), LocalCookie.getUserID());
    }

    @Test
    public void anExpiredSessionGoesBackToTheLoginScreenWithItsMessage() throws Exception {
        // A saved login before the activity starts makes MainAct open on the tabs.
        signIn("13800000001");
        main = startMain();
        // Changing the key on the server makes the locally saved key stale, so the 我的 tab's
        // request is answered as expired.
        user("13800000001").put("clientKey", "expired");
        tab(R.id.tabBtn3);
        waitFor(() -> current() instanceof loginFrag);
        assertTrue(current() instanceof loginFrag);
        assertFalse(LocalCookie.isLoginAuth());
        assertEquals("登录信息已过期，请重新登录！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void mainTabsShowHomeCustomersAndUser() throws Exception {
        signIn("13800000001");
        main = startMain();
        assertTrue(current() instanceof MainTabFrag);
        assertTrue(tab(R.id.tabBtn1) instanceof FirstPageFrag);
        assertTrue(tab(R.id.tabBtn2) instanceof CustomerListFrag);
        assertTrue(tab(R.id.tabBtn3) instanceof UserFrag);
    }

    @Test
    public void tabsTwoAndThreeAskForLoginWhenLoggedOut() throws Exception {
        main = startMain();
        // Without a login MainAct first shows the login form; this push intent is what brings up
        // the tabs here.
        main.onNewIntent(new Intent(main, MainAct.class).putExtra("msgEntity", new PushMsgBean()));
        ShadowLooper.idleMainLooper();
        assertTrue(current() instanceof MainTabFrag);
        // With no saved login, opening 我的 replaces the tabs with the login form.
        tab(R.id.tabBtn3);
        assertTrue(current() instanceof loginFrag);
    }

    private SysSettingFrag openSettings() throws Exception {
        signIn("13800000001");
        main = startMain();
        tab(R.id.tabBtn3);
        // The more panel belongs to the library module, hence that module's R class.
        click(main.getTitleBar().findViewById(com.syvotix.cfph.library.R.id.panl_more));
        ShadowLooper.idleMainLooper();
        return (SysSettingFrag) current();
    }

    /** Logs out from the settings page that is shown, confirming, and waits for the login screen. */
    private void logOut() throws Exception {
        click(current(), R.id.set_login_out);
        // The negative button is the one that confirms logging out, as the log-out test also
        // shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> current() instanceof loginFrag);
    }

    @Test
    public void settingsShowVersionCheckUpdatesAndKeepNoticeSwitches() throws Exception {
        SysSettingFrag settings = openSettings();
        assertEquals("当前版本 " + AppUtil.getVerName(), ((TextView) view(settings, R.id.set_version_txt)).getText().toString());
        // Checking for updates against the test server must end with the up-to-date toast.
        click(settings, R.id.set_version);
        assertEquals(main.getString(com.syvotix.cfph.library.R.string.is_up_to_date), toast());
        // The voice switch turns only voice off; vibrate stays on.
        click(settings, R.id.set_notice_voice_btn);
        assertFalse(LocalCookie.isVoiceEnabled());
        assertTrue(LocalCookie.isVibrateEnabled());
        click(settings, R.id.set_guid);
        // The guide is a separate activity, so the test reads the started intent rather than a
        // fragment.
        assertEquals(GuidAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(settings, R.id.set_about);
        assertTrue(current() instanceof WebViewShareFrag);
    }

    @Test
    public void logOutAsksThenShowsTheLoginScreenAndLeavesThePushChannels() throws Exception {
        SysSettingFrag settings = openSettings();
        // Subscribing channel "1" first lets the test see that logout leaves it.
        PushService.subscribe(main, "1", MainAct.class);
        click(settings, R.id.set_login_out);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.logout_ask), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> current() instanceof loginFrag);
        assertTrue(current() instanceof loginFrag);
        assertFalse(LocalCookie.isLoginAuth());
        assertEquals(main.getString(R.string.logout_success), toast());
        assertFalse(channels().contains("1"));
    }

    /** Opens 我的 and waits for its user-info reply, which takes the place of the saved login on the page. */
    private void openUserPage() throws Exception {
        Object saved = LocalCookie.getLoginInfo();
        Fragment page = tab(R.id.tabBtn3);
        // Compared by identity: any object other than the saved login in mEntityBean means the
        // reply has been applied.
        waitFor(() -> field(page, HoloBaseFragment.class, "mEntityBean") != saved);
    }

    /** From the tabs: opens 我的, logs out from its settings and logs straight back in with a new code. */
    private void signOutAndBackIn() throws Exception {
        openUserPage();
        click(main.getTitleBar().findViewById(com.syvotix.cfph.library.R.id.panl_more));
        ShadowLooper.idleMainLooper();
        logOut();
        // A different code from the first login, so the second session comes from a new login
        // request.
        enterLogin("13800000001", "654321");
        waitFor(() -> current() instanceof MainTabFrag);
        endCountdown();
    }

    @Test
    public void signingOutAndStraightBackInKeepsTheNewSession() throws Exception {
        login("13800000001", "123456");
        waitFor(() -> current() instanceof MainTabFrag);
        endCountdown();
        signOutAndBackIn();
        openUserPage();
        // The locally saved key must match the server's current one after the user page's reply
        // has been applied.
        assertEquals(user("13800000001").getString("clientKey"), LocalCookie.getLoginInfo().getClientKey());
    }

    @Test
    public void feedbackGoesOutWithTheLoginPhoneAndEmptyTextIsRefused() throws Exception {
        SysSettingFrag settings = openSettings();
        // Set after openSettings so the feedback carries this phone as its contact.
        LocalCookie.setLoginPhone("13800000001");
        click(settings, R.id.set_feedback);
        FeedbackFrag feedback = (FeedbackFrag) current();
        // Submitting with no text is refused with a toast and sends nothing.
        click(feedback, R.id.fb_submit);
        assertEquals("意见内容不能为空！", toast());
        type(R.id.fb_txt, "请增加团险");
        click(feedback, R.id.fb_submit);
        assertEquals("提交成功,非常感谢您宝贵意见！", toast());
        // The feedback library's default thread keeps contact and comments in private fields, read
        // by reflection; the last comment must be the text just sent.
        Object thread = new FeedbackAgent(main).getDefaultThread();
        assertEquals("13800000001", field(thread, "contact"));
        List<?> comments = (List<?>) field(thread, "comments");
        assertEquals("请增加团险", field(comments.get(comments.size() - 1), "content"));
    }

    @Test
    public void changePhoneSavesTheNewPhoneOnServerAndInTheLogin() throws Exception {
        signIn("13800000001");
        main = startMain();
        tab(R.id.tabBtn3);
        click(current(), R.id.uc_head_img);
        // The head image opens the edit page, whose reset item opens ResetPhoneFrag.
        click((UserEditFrag) current(), R.id.uc_item_reset);
        ResetPhoneFrag reset = (ResetPhoneFrag) current();
        type(R.id.id_user_account, "13700000007");
        click(reset, R.id.btnRegetVcode);
        type(R.id.txtVcode, "123456");
        click(reset, R.id.btn_login);
        // Waits on the server's store, where the user with id 1 gets the new phone.
        waitFor(() -> "13700000007".equals(server.store.first("user", "userId", "1").getString("phone")));
        waitFor(() -> !(current() instanceof ResetPhoneFrag));
        endCountdown();
        assertEquals("13700000007", LocalCookie.getLoginInfo().getPhone());
        // Puts the original phone back in the shared server data, which other tests look up by
        // phone.
        server.store.first("user", "userId", "1").put("phone", "13800000001");
    }

    @Test
    public void aPushShowsTheNotificationWhoseTapOpensThePage() throws Exception {
        signIn("13800000001");
        Context app = RuntimeEnvironment.getApplication();
        // The payload's p value, 2, ends up in the page URL checked below.
        app.sendBroadcast(new Intent("com.syvotix.ibroker.NOTICE.MESSAGE").putExtra("com.avos.avoscloud.Data",
                "{\"title\":\"新消息\",\"alert\":\"保单已出\",\"mt\":4,\"p\":\"2\"}"));
        // Two seconds of looper time pass so the notification has been posted before it is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // 120 is the notification id read here and in the two-push test.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(120);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // Starting MainAct with the saved tap intent replays what a tap on the notification does.
        main = Robolectric.buildActivity(MainAct.class, tap).setup().get();
        waitFor(() -> current() instanceof WebViewShareFrag);
        assertTrue(current() instanceof WebViewShareFrag);
        // The page URL is built from the server URL and the push's p value.
        assertEquals(serverUrl + "/news/view/2", current().getArguments().getString("_url"));
    }

    @Test
    public void weChatSignInLogsInTheBoundUser() throws Exception {
        main = startMain();
        // The WeChat screen is opened directly through the activity's fragment helper.
        main.getToastUtil().showFragment(WechatLoginFrag.class, null);
        ShadowLooper.idleMainLooper();
        click(current(), R.id.wx_btn_login);
        waitFor(() -> current() instanceof MainTabFrag);
        assertEquals("1", LocalCookie.getUserID());
        // A WeChat login also subscribes the ykbbrokerLoginUser channel.
        assertTrue(channels().contains("ykbbrokerLoginUser"));
    }

    @Test
    public void anUnboundWeChatUserIsSentToTheLoginScreen() throws Exception {
        // Removing the openid unbinds the stored user from WeChat; the finally block restores the
        // same value for other tests.
        user("13800000001").remove("openid");
        try {
            main = startMain();
            main.getToastUtil().showFragment(WechatLoginFrag.class, null);
            ShadowLooper.idleMainLooper();
            click(current(), R.id.wx_btn_login);
            waitFor(() -> current() instanceof loginFrag);
            assertTrue(current() instanceof loginFrag);
        } finally {
            user("13800000001").put("openid", "wx-openid-0001");
        }
    }

    @SuppressWarnings("unchecked")
    private static Set<String> channels() throws Exception {
        // PushService keeps channels in a private static field, so the target passed is null.
        return (Set<String>) field(null, PushService.class, "channels");
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the exact class given, so fields declared in a superclass
        // need the three-argument form.
        return field(o, o.getClass(), name);
    }

    private static Object field(Object o, Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become test failures instead of checked exceptions.
            throw new AssertionError(e);
        }
    }

    @Test
    public void afterLogOutRequestsNoLongerCarryTheOldKey() throws Exception {
        openSettings();
        logOut();
        backend.BackEnd.Handler login = server.route("/api/user/login");
        java.util.Map<?, ?>[] sent = new java.util.Map<?, ?>[1];
        // Wraps the login route to record the parameters of the next login request, then hands it
        // on to the original handler.
        server.route("/api/user/login", req -> {
            sent[0] = req.params;
            return login.handle(req);
        });
        try {
            enterLogin("13800000001", "123456");
            waitFor(() -> sent[0] != null);
        } finally {
            // The original handler is put back even if waiting fails, since the server is shared
            // by every test.
            server.route("/api/user/login", login);
        }
        endCountdown();
        // After logout the request must not carry a clientKey parameter at all.
        assertFalse(sent[0].containsKey("clientKey"));
    }

    @Test
    public void twoPushesWithinASecondShowOneNotificationOfTheLaterPush() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (String title : new String[] {"第一条", "第二条"}) {
            app.sendBroadcast(new Intent("com.syvotix.ibroker.NOTICE.MESSAGE").putExtra("com.avos.avoscloud.Data",
                    "{\"title\":\"" + title + "\",\"alert\":\"内容\",\"mt\":4,\"p\":\"2\"}"));
            // Two broadcasts 500 ms apart, so both fall within one second.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(120);
        // One notification counts both pushes, and its tap intent carries the later push's bean.
        assertEquals(2, n.number);
        assertEquals("第二条", ((PushMsgBean) shadowOf(n.contentIntent).getSavedIntent().getSerializableExtra("msgEntity")).getTitle());
    }

    @Test
    public void theAllUsersChannelIsJoinedAfterTheGuideAndAgainAtALoginAfterLogout() throws Exception {
        // The all-users channel name is read from the app's config.
        String all = com.syvotix.ibroker.comm.ConfigUrl.getConfigInstance().SubscribeAllUser;
        GuidAct guide = Robolectric.buildActivity(GuidAct.class).setup().get();
        ((android.support.v4.view.ViewPager) guide.findViewById(R.id.id_guidePages)).setCurrentItem(3);
        guide.findViewById(R.id.id_btn_in).performClick();
        // MainAct is started from the intent the guide sent.
        main = Robolectric.buildActivity(MainAct.class, shadowOf(guide).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(channels().contains(all));
        enterLogin("13800000001", "123456");
        waitFor(() -> current() instanceof MainTabFrag);
        endCountdown();
        signOutAndBackIn();
        // The all-users channel must be subscribed again after the logout and the new login.
        assertTrue(channels().contains(all));
    }
}
