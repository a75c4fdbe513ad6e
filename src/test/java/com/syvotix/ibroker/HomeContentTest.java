/*
 * Covers the home tab and what it opens: headline banners, strategy tabs, messages and notices,
 * shared web pages, the QR card and the invite screen, plus image URL building, under Robolectric
 * against the back end from AppTestBase. Tests sign in and start MainAct, then find screens
 * through the toast utility's current fragment. waitShown and list poll until a screen or enough
 * rows appear, and row forces a layout so list children exist. Several tests hold back or rewrite
 * a back-end route with a wrapping handler and restore the saved handler in finally. The saved
 * index, the login and the shared image loader outlive a test in statics or local storage, so
 * tests reset what they depend on, and signOut clears the login after each test.
 */
package com.syvotix.ibroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.androidquery.util.AQUtility;
import com.google.zxing.BinaryBitmap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralvolia.widget.infiniteviewpager.InfiniteViewPager;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.frags.FragmentHelper;
import com.syvotix.cfph.library.http.BaseConfigUrl;
import com.syvotix.cfph.library.http.ImageGet;
import com.syvotix.cfph.library.model.IndexBean;
import com.syvotix.cfph.library.model.NewsPageBean;
import com.syvotix.cfph.library.model.OrderBean;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.LocalStorage;
import com.syvotix.cfph.library.view.MyViewPager;
import com.syvotix.ibroker.act.MainAct;
import com.syvotix.ibroker.comm.LocalCookie;
import com.syvotix.ibroker.frags.MyInviteFrag;
import com.syvotix.ibroker.frags.MyMsgListFrag;
import com.syvotix.ibroker.frags.NoticeListFrag;
import com.syvotix.ibroker.frags.OrderListFrag;
import com.syvotix.ibroker.frags.QrcodeFrag;
import com.syvotix.ibroker.frags.StrategyListFrag;
import com.syvotix.ibroker.frags.UserFrag;
import com.syvotix.ibroker.frags.WebViewShareFrag;
import com.syvotix.ibroker.frags.loginFrag;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.BackEnd;

public class HomeContentTest extends AppTestBase {

    @After
    public void signOut() {
        // Clears the saved login so the next test starts signed out, whatever this one did.
        LocalCookie.saveLoginInfo(null);
    }

    private static HoloBaseFragment<?> current(MainAct main) {
        // The screen the toast utility records as current.
        return main.getToastUtil().getCurrentFragment();
    }

    private static <F extends HoloBaseFragment<?>> F waitShown(MainAct main, Class<F> cls) throws Exception {
        // Polls until the current screen is of that class; if the wait ends otherwise, the cast
        // throws a ClassCastException, or yields null when no screen is current.
        waitFor(() -> cls.isInstance(current(main)));
        return cls.cast(current(main));
    }

    /** The list of a list screen, once it holds at least n rows. */
    private static ListView list(HoloBaseFragment<?> frag, int n) throws Exception {
        // List screens use the platform list id. n counts data rows only, so headers are
        // subtracted: 22 adapter items with one header count as 21.
        ListView lv = frag.getView().findViewById(android.R.id.list);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() >= n);
        return lv;
    }

    /** Lays the list out and returns its row of the given data position. */
    private static View row(ListView lv, int position) {
        // Nothing lays the list out between frames here, so measuring it at its current size and
        // laying it out makes it create children for the visible positions.
        lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
        lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
        // Child indexes include headers and start at the first visible position: with one header
        // and the list at the top, data position 1 is child 2. A position off screen gives null.
        return lv.getChildAt(position + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    private static Intent chooserSend(MainAct main) {
        // Takes, and so removes, the next started activity, checks that it is a chooser and
        // returns the send intent it wraps.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Signs in, starts the app and opens a page of the server through FragmentHelper, as screens do. */
    private static WebViewShareFrag openPage(String path, Bundle args) throws Exception {
        signIn("13800000001");
        MainAct main = startMain();
        // The current screen is passed as the source, and the title is left empty.
        FragmentHelper.getInstance().setFormCls(current(main)).setUrlTitle(serverUrl + path, "").setBundle(args).showWebView();
        return waitShown(main, WebViewShareFrag.class);
    }

    /** Calls a method of the page script bridge, as the page's script does. */
    private static void call(Object bridge, String name) throws Exception {
        // Looks up the public no-argument method; setAccessible lets it be invoked even when the
        // bridge's own class is not public.
        java.lang.reflect.Method m = bridge.getClass().getMethod(name);
        m.setAccessible(true);
        m.invoke(bridge);
    }

    @Test
    public void homeShowsTheCachedIndexThenTheServersAndOpensItsPages() throws Exception {
        // A cached index with code 200 and one headline is saved before start, so home can show it
        // before the server answers.
        IndexBean cached = new IndexBean();
        cached.setCode(200);
        NewsPageBean line = new NewsPageBean();
        line.setTitle("缓存的头条");
        cached.setHeadlines(new ArrayList<>(List.of(line)));
        LocalCookie.saveIndexInfo(cached);
        signIn("13800000001");
        // The server's reply waits until the cached headline has been seen.
        CountDownLatch seen = new CountDownLatch(1);
        // The real index handler is kept to serve the held request and to be restored in finally.
        BackEnd.Handler index = server.route("/api/news/index");
        // The replacement waits up to five seconds for the latch and then delegates, or returns
        // null on timeout.
        server.route("/api/news/index", req -> seen.await(5, TimeUnit.SECONDS) ? index.handle(req) : null);
        MainAct main;
        try {
            main = startMain();
            // This headline comes from the cache while the server's reply is still held.
            assertEquals("缓存的头条", ((TextView) main.findViewById(R.id.fp_toutiao_txt)).getText().toString());
            seen.countDown();
        } finally {
            server.route("/api/news/index", index);
        }
        InfiniteViewPager pager = main.findViewById(R.id.fp_headImg);
        // Once released, the server's reply brings three banners and replaces the cached headline.
        waitFor(() -> pager.getRealCount() == 3);
        assertEquals(3, pager.getRealCount());
        assertEquals("系统升级通知", ((TextView) main.findViewById(R.id.fp_toutiao_txt)).getText().toString());
        click(main.findViewById(R.id.fp_bottom_img));
        WebViewShareFrag web = waitShown(main, WebViewShareFrag.class);
        // News pages open with the user id and a clientKey appended.
        assertTrue(web.getWebView().getUrl().startsWith(serverUrl + "/news/view/3?userId=1&clientKey="));
    }

    @Test
    public void homeShortcutsOpenTheServicePageAndAskForALoginWhenSignedOut() throws Exception {
        signIn("13800000001");
        MainAct main = startMain();
        // Waiting for the headline ensures home has loaded before the shortcut is tapped.
        waitFor(() -> ((TextView) main.findViewById(R.id.fp_toutiao_txt)).length() > 0);
        click(main.findViewById(R.id.fp_myservice));
        WebViewShareFrag web = waitShown(main, WebViewShareFrag.class);
        assertTrue(web.getWebView().getUrl().startsWith(serverUrl + "/news/customer/service/1?userId=1"));
        main.onBackPressed();
        waitFor(() -> !(current(main) instanceof WebViewShareFrag));
        // With the login cleared, the right-hand button opens the login screen instead of its own
        // target.
        LocalCookie.saveLoginInfo(null);
        click(main.findViewById(R.id.fp_btnR));
        waitShown(main, loginFrag.class);
        assertTrue(current(main) instanceof loginFrag);
    }

    /** Opens the strategy page from home and returns its tab pager. */
    private static MyViewPager openStrategy(MainAct main) throws Exception {
        click(main.findViewById(R.id.fp_strategy));
        // The strategy screen is looked up by its main-area tag, and its tab pager is taken from
        // its view.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("main_" + StrategyListFrag.class.getName()) != null);
        StrategyListFrag strategy = (StrategyListFrag) main.getSupportFragmentManager().findFragmentByTag("main_" + StrategyListFrag.class.getName());
        return strategy.getView().findViewById(R.id.strategy_pager);
    }

    @Test
    public void strategyTabsListTheirCategoryAndLoadMoreOnPullUp() throws Exception {
        // Twenty-one news items in category 12 with increasing createdAt, one more than a page of
        // 20, so the second tab has more to load.
        for (int i = 0; i < 21; i++) {
            JSONObject n = new JSONObject();
            n.put("category", "12");
            n.put("title", "技巧 " + i);
            n.put("createdAt", 1600000000000L + i);
            server.store.insert("news", "id", n);
        }
        signIn("13800000001");
        MainAct main = startMain();
        MyViewPager pager = openStrategy(main);
        waitFor(() -> pager.getAdapter() != null);
        // Three tabs: the first is expected to list two items and the second its first page of 20.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("新手入门", pager.getAdapter().getPageTitle(0));
        HoloBaseFragment<?> first = (HoloBaseFragment<?>) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        ListView firstList = list(first, 2);
        assertEquals(2, firstList.getAdapter().getCount() - firstList.getHeaderViewsCount());
        pager.setCurrentItem(1);
        HoloBaseFragment<?> second = (HoloBaseFragment<?>) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        ListView lv = list(second, 20);
        assertEquals(20, lv.getAdapter().getCount());
        // Selecting the last row and laying the list out brings that row into view, which triggers
        // loading the next page, and the count grows to 22.
        lv.setSelection(19);
        row(lv, 19); // the last row comes into view: pull-up
        waitFor(() -> lv.getAdapter().getCount() == 22);
        assertEquals(22, lv.getAdapter().getCount());
        // Back at the top, the first row opens its news page.
        lv.setSelection(0);
        row(lv, 0).performClick();
        WebViewShareFrag web = waitShown(main, WebViewShareFrag.class);
        assertTrue(web.getWebView().getUrl().startsWith(serverUrl + "/news/view/8?"));
    }

    @Test
    public void myMessagesShowUnreadDotsAndAnOrderNoticeOpensItsOrder() throws Exception {
        JSONObject read = new JSONObject();
        // lastReadNews.dat keeps a last-read time per category. Category 1 is marked read at this
        // time, so its row shows no unread dot, while the order row does.
        read.put("CategoryId_1", 1700000200000L);
        LocalStorage.saveObjectExt(read, "lastReadNews.dat");
        signIn("13800000001");
        MainAct main = startMain();
        click(main.findViewById(R.id.fp_mymsg));
        ListView lv = list(waitShown(main, MyMsgListFrag.class), 2);
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.news_read_tag).getVisibility());
        View orders = row(lv, 1);
        assertEquals(View.VISIBLE, orders.findViewById(R.id.news_read_tag).getVisibility());
        assertEquals("订单已出单", ((TextView) orders.findViewById(R.id.news_content)).getText().toString());
        // Tapping the order category opens its notices, and tapping a notice opens the order list
        // for that notice's order number.
        orders.performClick();
        ListView notices = list(waitShown(main, NoticeListFrag.class), 1);
        row(notices, 0).performClick();
        OrderListFrag order = waitShown(main, OrderListFrag.class);
        assertEquals("A1001", order.getArguments().getString("orderNum"));
        // Opening the order notices records their newest time as category 2's last-read time.
        assertEquals(1700000700000L, (long) LocalStorage.getObjectExt("lastReadNews.dat", JSONObject.class).getLong("CategoryId_2"));
    }

    /**
     * Native graphics mode gives text real measurements, which the expand and collapse behaviour
     * is tested against.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongNoticeExpandsAndCollapses() throws Exception {
        signIn("13800000001");
        MainAct main = startMain();
        NewsPageBean category = new NewsPageBean();
        category.setCategory("1");
        Bundle args = new Bundle();
        args.putSerializable("_object", category);
        // Opens the notice list of category 1 directly, passing the category as "_object".
        main.getToastUtil().showFragment(NoticeListFrag.class, args);
        ListView lv = list(waitShown(main, NoticeListFrag.class), 2);
        TextView content = row(lv, 0).findViewById(R.id.news_content);
        TextView look = row(lv, 0).findViewById(R.id.news_look_btn);
        // The three-line limit is set after layout, hence the wait; tapping the button then lifts
        // the limit and flips its text, and a second tap flips the text back.
        waitFor(() -> content.getMaxLines() == 3);
        look.performClick();
        assertEquals("收起内容", look.getText().toString());
        assertTrue(content.getMaxLines() > 3);
        look.performClick();
        assertEquals("查看详情", look.getText().toString());
    }

    @Test
    public void aWebPageCarriesTheUserAndSharesItsLinkWithoutTheKey() throws Exception {
        NewsPageBean news = new NewsPageBean();
        news.setId("7");
        news.setTitle("如何向客户解释交强险");
        news.setContent("交强险是法定必须投保的险种。");
        news.setIsRedirect(true);
        Bundle args = new Bundle();
        args.putSerializable("_object", news);
        WebViewShareFrag web = openPage("/news/view/7", args);
        MainAct main = (MainAct) web.getActivity();
        // The page URL carries userId and clientKey, while the second line of the shared text
        // carries userId and appShare=1 without the key.
        assertTrue(web.getWebView().getUrl().startsWith(serverUrl + "/news/view/7?userId=1&clientKey="));
        main.getTitleBar().findViewById(R.id.panl_more).performClick();
        Intent send = chooserSend(main);
        assertEquals(serverUrl + "/news/view/7?userId=1&appShare=1", send.getStringExtra(Intent.EXTRA_TEXT).split("\n")[1]);
        // The share subject is the news title.
        assertEquals("如何向客户解释交强险", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aPageOpenedWithNotShareHasNoShareButton() throws Exception {
        Bundle args = new Bundle();
        args.putBoolean("notShare", true);
        MainAct main = (MainAct) openPage("/car_insur/car_insur_plan.html", args).getActivity();
        // With notShare set, the title bar's share panel is not visible.
        assertTrue(main.getTitleBar().findViewById(R.id.panl_more).getVisibility() != View.VISIBLE);
    }

    @Test
    public void anOrderPageSharesTheLinkTheServerGivesAndThePageScriptCloses() throws Exception {
        OrderBean order = new OrderBean();
        order.setInsuranceOrderUuid("U1");
        order.setInsuranceType(1);
        order.setPlanOfferId("P1");
        Bundle args = new Bundle();
        args.putSerializable("mainOrder", order);
        WebViewShareFrag web = openPage("/car_insur/car_insur_detail.html", args);
        MainAct main = (MainAct) web.getActivity();
        // The page's script bridge is registered on the WebView under the name appClient.
        Object appClient = shadowOf(web.getWebView()).getJavascriptInterface("appClient");
        call(appClient, "shareUrl");
        // shareUrl answers asynchronously, so the test only peeks for the chooser until it
        // appears, without taking it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        String text = chooserSend(main).getStringExtra(Intent.EXTRA_TEXT);
        // The shared URL is built from the order's insurance type, order uuid and plan offer id,
        // followed by appShare=1.
        assertTrue(text, text.endsWith("/car_insur/car_insur_detail.html?insuranceType=1&orderId=U1&planOfferId=P1&appShare=1"));
        // Calling close from the script leaves the web screen.
        call(appClient, "close");
        waitFor(() -> !(current(main) instanceof WebViewShareFrag));
        assertFalse(current(main) instanceof WebViewShareFrag);
    }

    @Test
    public void theQrCardShowsTheUserAndAQrOfTheInviteAddress() throws Exception {
        signIn("13800000001");
        MainAct main = startMain();
        // The third tab holds the user screen, whose name item opens the QR card.
        click(main.findViewById(R.id.tabBtn3));
        UserFrag user = waitShown(main, UserFrag.class);
        click(user.getView().findViewById(R.id.uc_item_name));
        QrcodeFrag card = waitShown(main, QrcodeFrag.class);
        assertEquals("张经纪", ((TextView) card.getView().findViewById(R.id.uc_txt_name)).getText().toString());
        // The QR image's pixels are decoded with ZXing and must give back the invite address
        // string resource.
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.getView().findViewById(R.id.uc_qrcode)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        assertEquals(main.getString(R.string.QrcodeAddr), text);
    }

    @Test
    public void inviteFetchesTheLinkOnceAndHandsItOn() throws Exception {
        signIn("13800000001");
        MainAct main = startMain();
        main.getToastUtil().showFragment(MyInviteFrag.class, null);
        MyInviteFrag invite = waitShown(main, MyInviteFrag.class);
        // The invite screen fetches the link when it opens; the link ends up both in the saved
        // login and in the stored user record.
        waitFor(() -> LocalCookie.getLoginInfo().getQrcodeAddr() != null);
        String link = serverUrl + "/qrcode?u=1";
        assertEquals(link, LocalCookie.getLoginInfo().getQrcodeAddr());
        assertEquals(link, server.store.first("user", "userId", "1").getString("qrcodeAddr"));
        // The link's QR image is saved in the storage files folder, named by the MD5 hex of the
        // link.
        assertTrue(new File(AppUtil.getStoragePathFiles() + "/user_" + AQUtility.getMD5Hex(link) + "_qrcode.jpg").isFile());
        click(invite.getView().findViewById(R.id.invite_wechat));
        // Both sharing routes end their text with the link: the chooser's send text and the SMS
        // body.
        assertTrue(chooserSend(main).getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
        click(invite.getView().findViewById(R.id.invite_msg));
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").endsWith(link));
    }

    /** Drops the image loader that screens share, so the next screen's ImageGet builds it anew. */
    private static void dropImageLoader() throws Exception {
        // Destroys the shared ImageLoader if it was set up, and clears ImageGet's static imgloader
        // field by reflection.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        Field loader = ImageGet.class.getDeclaredField("imgloader");
        loader.setAccessible(true);
        loader.set(null, null);
    }

    @Test
    public void homeBannersLoadWhenThePhotoFolderCannotHoldTheImageCache() throws Exception {
        // The photo folder path is a static field of AppUtil, replaced here by reflection and
        // restored in finally.
        Field photos = AppUtil.class.getDeclaredField("STORAGE_PATH_PHOTO");
        photos.setAccessible(true);
        Object photoPath = photos.get(null);
        try {
            dropImageLoader();
            // A regular temporary file takes the folder's place, so no cache folder can be made
            // there; the banners must still load.
            photos.set(null, File.createTempFile("photos", ".file").getPath());
            signIn("13800000001");
            MainAct main = startMain();
            InfiniteViewPager pager = main.findViewById(R.id.fp_headImg);
            waitFor(() -> pager.getRealCount() == 3);
            assertTrue(pager.getChildAt(0) instanceof ImageView);
        } finally {
            photos.set(null, photoPath);
            // Dropping the loader again makes later tests build a new one from the restored path.
            dropImageLoader();
        }
    }

    /** Drags the pager by most of its width (positive: back) and lets it settle, as a finger does. */
    private static void swipe(ViewPager pager, int direction) {
        // For example, a 1000-pixel-wide pager is dragged by 700 pixels, to the right when
        // direction is 1.
        pager.beginFakeDrag();
        pager.fakeDragBy(direction * pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        // 600 ms of main-looper time lets the settling scroll run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The host draws no frames: the two a device draws once the scroll's time has passed (its last step, its end).
        pager.computeScroll();
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void bannerSwipesPastEitherEndReportTheBannerShown() throws Exception {
        // No index saved by an earlier test: the banners come from the server's reply alone, not rebuilt mid-swipe.
        LocalCookie.saveIndexInfo(null);
        signIn("13800000001");
        MainAct main = startMain();
        InfiniteViewPager pager = main.findViewById(R.id.fp_headImg);
        waitFor(() -> pager.getRealCount() == 3);
        List<Integer> selected = new ArrayList<>();
        // The listener is set only once the three banners are in, so selections made during
        // loading are not recorded.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        swipe(pager, 1);
        swipe(pager, -1);
        // Each swipe lands on an extra page, which shows the other end's banner, then jumps to that banner.
        assertEquals(List.of(2, 2, 0, 0), selected);
    }

    @Test
    public void aLoneBannerIsItemZero() throws Exception {
        BackEnd.Handler index = server.route("/api/news/index");
        // Wraps the real handler and cuts the reply's poster array down to its first entry, so
        // home gets a single banner.
        server.route("/api/news/index", req -> {
            JSONObject reply = (JSONObject) index.handle(req);
            reply.getJSONObject("data").put("poster", reply.getJSONObject("data").getJSONArray("poster").subList(0, 1));
            return reply;
        });
        try {
            signIn("13800000001");
            InfiniteViewPager lone = startMain().findViewById(R.id.fp_headImg);
            waitFor(() -> lone.getRealCount() == 1);
            assertEquals(1, lone.getRealCount());
            // With one banner, the pager's current item is 0.
            assertEquals(0, lone.getCurrentItem());
        } finally {
            server.route("/api/news/index", index);
        }
    }

    @Test
    public void aFullWidthThumbnailAndAnHttpsAddressKeepTheirForm() throws Exception {
        String[] asked = new String[1];
        // Width 1080 asks the loader for an image bounded at 1080 by 1080; the listener records
        // the URI the load actually starts with.
        new ImageGet(RuntimeEnvironment.getApplication(), 1080).loadImage(serverUrl + "/img/poster1.png",
                new ImageView(RuntimeEnvironment.getApplication()), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        asked[0] = imageUri;
                    }
                });
        // Server image addresses get the size query appended, while an https address passes
        // through getUrl unchanged.
        assertEquals(serverUrl + "/img/poster1.png?imageView/2/w/1080/h/1080", asked[0]);
        assertEquals("https://example.com/a.html", BaseConfigUrl.getInstance().getUrl("https://example.com/a.html"));
    }

    @Test
    public void strategyTabsBuiltFromTheSavedListKeepItsTitlesWhenTheServerSendsAnother() throws Exception {
        // Four tab titles are saved, while the server sends three, as the saved list shrinking to
        // three shows.
        List<NewsPageBean> saved = new ArrayList<>();
        for (String title : new String[] {"旧一", "旧二", "旧三", "旧四"}) {
            NewsPageBean b = new NewsPageBean();
            b.setTitle(title);
            saved.add(b);
        }
        LocalStorage.saveObjectExt(saved, "subPages.dat");
        signIn("13800000001");
        MainAct main = startMain();
        MyViewPager pager = openStrategy(main);
        // Waits until the server's list has overwritten the saved one, then checks that the pager
        // kept its four tabs with their saved titles.
        waitFor(() -> LocalStorage.getObjectExt("subPages.dat", new com.alibaba.fastjson.TypeReference<List<NewsPageBean>>() {}).size() == 3);
        assertEquals(4, pager.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(saved.get(i).getTitle(), pager.getAdapter().getPageTitle(i));
        }
    }
}
