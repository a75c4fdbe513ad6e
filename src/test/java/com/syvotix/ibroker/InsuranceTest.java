/*
 * Robolectric tests that drive MainAct against the shared test server. Each test seeds the
 * server's store directly with users, customers, cars and orders, signs in, starts the activity
 * and opens a screen through its toast utility. It then waits for the fragment to be resumed and
 * checks both the views and the store. find walks the fragment tree to reach screens and the pages
 * nested inside them. loadWebPage follows the WebView's last URL over real HTTP, because the
 * shadowed WebView records URLs without fetching them. Users are signed in before startMain, and
 * main is set before any find call.
 */
package com.syvotix.ibroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvotix.cfph.library.adapter.DropDownAdapter;
import com.syvotix.cfph.library.model.CarInfoBean;
import com.syvotix.cfph.library.model.CustomerBean;
import com.syvotix.cfph.library.model.LoginUserBean;
import com.syvotix.cfph.library.model.SysDictsBean;
import com.syvotix.cfph.library.view.MultiDropDownPicker;
import com.syvotix.cfph.library.view.MyWheelView;
import com.syvotix.ibroker.act.MainAct;
import com.syvotix.ibroker.frags.CustomerDetailFrag;
import com.syvotix.ibroker.frags.CustomerInfoEditFrag;
import com.syvotix.ibroker.frags.CustomerOrderFrag;
import com.syvotix.ibroker.frags.InsurancePriceFrag;
import com.syvotix.ibroker.frags.OrderCountFrag;
import com.syvotix.ibroker.frags.OrderListFrag;
import com.syvotix.ibroker.frags.WebViewShareFrag;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Cars, quotes, orders, quote discounts, sales statistics and the wheel pickers. */
public class InsuranceTest extends AppTestBase {
    /**
     * Set by each test from startMain. find(Class) reads its fragment manager, so it must be
     * assigned before any helper that searches screens.
     */
    private MainAct main;

    /**
     * Builds an ordered object from alternating key/value arguments, for example row("a", 1, "b",
     * 2) gives {"a":1,"b":2}. An odd count fails on kv[i + 1], and a key that is not a String
     * fails the cast.
     */
    private static JSONObject row(Object... kv) {
        JSONObject r = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    /** A customer of user 1 with one car, straight into the server's store; returns the car. */
    private static JSONObject customerWithCar(String plate) {
        // The returned row carries the generated customerId, which links the car to it. userId "1"
        // ties the customer to the broker signed in as 13800000001, which the first test checks on
        // the order.
        JSONObject c = server.store.insert("customer", "customerId", row("customerName", "李四", "customerPhone", "13900000002", "userId", "1"));
        JSONObject car = server.store.insert("car", "carId", row("customerId", c.getString("customerId"), "carOwnerName", "李四",
                "carOwnerCard", "44010619800101123X", "carNo", plate, "newCarNoStatus", 1, "carRegTime", "2015-03-01",
                "carTypeNo", "BMW7200", "carShelfNo", "LBV123", "carEngineNo", "N20B"));
        // The car's id is also put under customerCarId, the name used by the quote URL and by the
        // bean the first test converts this object into.
        car.put("customerCarId", car.getString("carId"));
        return car;
    }

    /** The shown fragment of that class (screens and the pages inside them). */
    private <T> T find(Class<T> cls) {
        return find(cls, main.getSupportFragmentManager());
    }

    /**
     * Depth-first search that returns the first resumed fragment of the class, or null; waitFor
     * predicates rely on that null. A null fragment list counts as empty, and null entries or
     * fragments not added are skipped instead of having their children searched.
     */
    private static <T> T find(Class<T> cls, FragmentManager fm) {
        for (Fragment f : fm.getFragments() == null ? Collections.<Fragment>emptyList() : fm.getFragments()) {
            // A match that is not resumed, such as a screen behind another, does not stop the
            // search; its child pages are still searched.
            if (cls.isInstance(f) && f.isResumed()) return cls.cast(f);
            T inner = f == null || !f.isAdded() ? null : find(cls, f.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }

    /** Opens a customer's detail as the customer list does, with the customer bean (and the cars it carries). */
    private CustomerDetailFrag showDetail(CustomerBean c) throws Exception {
        Bundle b = new Bundle();
        b.putSerializable("_object", c);
        b.putString("_id", c.getCustomerId());
        // The bundle keys match what the customer list passes: the bean under "_object" and its id
        // under "_id".
        main.getToastUtil().showWaitingFragment(CustomerDetailFrag.class, b, false);
        waitFor(() -> find(CustomerDetailFrag.class) != null);
        return find(CustomerDetailFrag.class);
    }

    /** The page the web screen was asked to load, fetched as its WebView would; returns the page. */
    private String loadWebPage() throws Exception {
        waitFor(() -> find(WebViewShareFrag.class) != null);
        // Robolectric's WebView shadow only records the loaded URL, so the page is fetched here
        // over HTTP to get what the server served.
        String url = shadowOf(find(WebViewShareFrag.class).getWebView()).getLastLoadedUrl();
        // Decoded as UTF-8 so that the Chinese text the tests look for can match.
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static List<JSONObject> orders(String carNo) {
        // Comparing from the given plate means a stored order without a carNo is skipped rather
        // than failing.
        return server.store.find("order", o -> carNo.equals(o.getString("carNo")));
    }

    private static void click(View root, int id) throws InterruptedException {
        click(root.findViewById(id));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Signs in as a broker of its own (added to the store when new), so its order lists hold only its orders. */
    private static LoginUserBean signInAs(String phone) throws Exception {
        // The user row is created only when the phone is new, so a second call with the same phone
        // reuses that broker.
        if (server.store.first("user", "phone", phone) == null) server.store.insert("user", "userId", row("phone", phone, "userName", "经纪" + phone));
        return signIn(phone);
    }

    /** An order of the user for a new customer's car, made by opening the quote page as the WebView does. */
    private static JSONObject quotedOrder(LoginUserBean u, String plate) throws Exception {
        JSONObject car = customerWithCar(plate);
        // Opening the plan page with these parameters is what makes the server create the order.
        // The body is not needed, so the stream is closed at once.
        new URL(serverUrl + "/car_insur/car_insur_plan.html?customerId=" + car.getString("customerId") + "&customerCarId="
                + car.getString("carId") + "&userId=" + u.getUserId() + "&clientKey=" + u.getClientKey()).openStream().close();
        // Throws if the request produced no order for the plate.
        return orders(plate).get(0);
    }

    /**
     * Edits the order object in place with status 8, its finished label and a pay price, and makes
     * no store call. The completed label and money checked later depend on these fields.
     */
    private static void paid(JSONObject order, double price) {
        order.put("orderOfferStatus", 8);
        order.put("orderOfferStatusStr", "已完成");
        order.put("orderOfferPayPrice", price);
    }

    private ListView orderList() {
        // The pull-to-refresh view wraps a plain ListView, and the adapter and rows are read from
        // that inner list.
        return ((PullToRefreshListView) find(OrderListFrag.class).getView().findViewById(R.id.id_pull_listview)).getRefreshableView();
    }

    private View orderRow(int i) {
        ListView lv = orderList();
        // Asks the adapter for a new row with no view to recycle, so every call returns a new view
        // built from item i.
        return lv.getAdapter().getView(i, null, lv);
    }

    /**
     * Same alternating pattern as row: each name is paired with the dictionary value after it, and
     * an odd count fails.
     */
    private static DropDownAdapter items(String... nameValue) {
        DropDownAdapter a = new DropDownAdapter();
        for (int i = 0; i < nameValue.length; i += 2) {
            SysDictsBean d = new SysDictsBean();
            d.setDictName(nameValue[i]);
            d.setDictValue(nameValue[i + 1]);
            a.add(d);
        }
        return a;
    }

    @Test
    public void carInfoShowsTheFirstCarAndQuoteStoresAnOrder() throws Exception {
        signIn("13800000001");
        JSONObject car = customerWithCar("粤A10001");
        main = startMain();
        CustomerBean c = new CustomerBean();
        c.setCustomerId(car.getString("customerId"));
        c.setCarInfo(new ArrayList<>(Collections.singletonList(car.toJavaObject(CarInfoBean.class))));
        CustomerDetailFrag detail = showDetail(c);
        View info = detail.getView();
        // The car fields are filled in asynchronously after the detail opens, so the test waits
        // for the plate before reading anything.
        waitFor(() -> !text(info, R.id.car_txt_licenseNo).isEmpty());
        assertEquals("粤A10001", text(info, R.id.car_txt_licenseNo));
        assertEquals("44010619800101123X", text(info, R.id.car_txt_ownerid));
        click(info, R.id.btn_quote);
        String page = loadWebPage();
        assertEquals(1, orders("粤A10001").size());
        JSONObject order = orders("粤A10001").get(0);
        assertEquals("1", order.getString("userId"));
        // Status 3 is the state that the customer-orders test shows as "已报价" (quoted).
        assertEquals(3, order.getIntValue("orderOfferStatus"));
        // The fetched quote page must name the order that the click created.
        assertTrue(page.contains(order.getString("insuranceOrderNo")));
    }

    /** Opens the car editor from the detail of a new customer without a car, as its car info page does. */
    private View editNewCustomersCar(String customerId, String name) throws Exception {
        signIn("13800000001");
        main = startMain();
        CustomerBean cb = new CustomerBean();
        cb.setCustomerId(customerId);
        cb.setCustomerName(name);
        // A customer with no car has its car info page open the car editor from this button.
        click(showDetail(cb).getView(), R.id.car_btn_detail);
        waitFor(() -> find(CustomerInfoEditFrag.class) != null);
        return find(CustomerInfoEditFrag.class).getView();
    }

    @Test
    public void editedCarIsSavedAndQuotedWithTheNewCarId() throws Exception {
        JSONObject c = server.store.insert("customer", "customerId", row("customerName", "王五", "userId", "1"));
        View v = editNewCustomersCar(c.getString("customerId"), "王五");
        assertEquals("王五", text(v, R.id.txt_userName));
        EditText card = v.findViewById(R.id.txt_cardid);
        card.setText("44010619800101123x");
        // The view shows the ID card in upper case through its transformation method, while the
        // typed text keeps the lower-case x; the stored value is checked in upper case further
        // down.
        assertEquals("44010619800101123X", card.getTransformationMethod().getTransformation(card.getText(), card).toString());
        ((EditText) v.findViewById(R.id.txt_carno)).setText("粤b20002");
        click(v, R.id.ly_lastyear);
        // Index 1 of the popup is the last-year insurer that is shown as "人保财险" and saved with
        // carInsurCompId1 "12".
        pickInPopup(1);
        assertEquals("人保财险", text(v, R.id.txt_lastyear));
        click(v, R.id.txt_title_OK);
        String page = loadWebPage();
        JSONObject car = server.store.first("car", "customerId", c.getString("customerId"));
        assertEquals("粤B20002", car.getString("carNo"));
        assertEquals("44010619800101123X", car.getString("carOwnerCard"));
        assertEquals("12", car.getString("carInsurCompId1"));
        String url = shadowOf(find(WebViewShareFrag.class).getWebView()).getLastLoadedUrl();
        // The quote URL carries the newly saved car id, then the renewal flag and the insurer id,
        // in this order.
        assertTrue(url, url.contains("customerCarId=" + car.getString("carId") + "&lastYearStatus=1&carInsurCompId1=12"));
        assertEquals(1, orders("粤B20002").size());
        assertTrue(page.contains("续保方案"));
    }

    @Test
    public void quoteWithoutAPlateIsRefused() throws Exception {
        JSONObject c = server.store.insert("customer", "customerId", row("customerName", "赵六", "userId", "1"));
        click(editNewCustomersCar(c.getString("customerId"), "赵六"), R.id.txt_title_OK);
        assertTrue(ShadowToast.showedToast("请输入车牌号！"));
        // A refused save leaves the editor resumed, with only the toast shown.
        assertTrue(find(CustomerInfoEditFrag.class).isResumed());
    }

    @Test
    public void customerOrdersShowStatusAndLongPressDeletes() throws Exception {
        LoginUserBean u = signInAs("13800000003");
        JSONObject o = quotedOrder(u, "粤C30003");
        main = startMain();
        CustomerBean cb = new CustomerBean();
        cb.setCustomerId(o.getString("customerId"));
        ((ViewPager) showDetail(cb).getView().findViewById(R.id.c_pager)).setCurrentItem(2);
        waitFor(() -> find(CustomerOrderFrag.class) != null);
        View d = find(CustomerOrderFrag.class).getView();
        ViewGroup list = d.findViewById(R.id.c_vinfo_list);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(o.getString("insuranceOrderNo"), text(list.getChildAt(0), R.id.co_txt_no));
        assertEquals("已报价", text(list.getChildAt(0), R.id.co_status));
        list.getChildAt(0).performLongClick();
        // The negative button of the long-press dialog is the one that confirms the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> list.getChildCount() == 0);
        assertTrue(orders("粤C30003").isEmpty());
        // Once the last order is gone, the list is empty and the empty-state view is shown.
        assertEquals(View.VISIBLE, d.findViewById(R.id.c_vinfo_empty).getVisibility());
    }

    @Test
    public void myOrdersAreSearchedAndAnOrderNotQuotedOpensItsDetailPage() throws Exception {
        LoginUserBean u = signInAs("13800000004");
        quotedOrder(u, "粤D40004");
        JSONObject done = quotedOrder(u, "粤D40005");
        paid(done, 3000);
        main = startMain();
        main.getToastUtil().showFragment(OrderListFrag.class);
        // Both orders must belong to this broker alone, which is why signInAs uses a broker of its
        // own.
        waitFor(() -> find(OrderListFrag.class) != null && orderList().getAdapter().getCount() == 2);
        assertEquals(2, orderList().getAdapter().getCount());
        View v = find(OrderListFrag.class).getView();
        ((EditText) v.findViewById(R.id.etSearch)).setText("D40005");
        // The search text is part of a plate and narrows the list to the single matching order.
        v.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> orderList().getAdapter().getCount() == 1);
        assertEquals("粤D40005", text(orderRow(0), R.id.co_carno));
        assertEquals("已完成", text(orderRow(0), R.id.co_status));
        // The order is finished rather than quoted, so clicking it opens the web detail page
        // instead of the price screen.
        orderRow(0).performClick();
        assertTrue(loadWebPage().contains(done.getString("insuranceOrderNo")));
    }

    @Test
    public void discountWheelRepricesAndTheSavedRatioOpensTheDetailPage() throws Exception {
        LoginUserBean u = signInAs("13800000005");
        quotedOrder(u, "粤E50004");
        JSONObject o = quotedOrder(u, "粤E50005");
        main = startMain();
        Bundle b = new Bundle();
        b.putString("orderNum", o.getString("insuranceOrderNo"));
        // Passing orderNum limits the list to that one order out of the broker's two.
        main.getToastUtil().showFragment(OrderListFrag.class, b);
        waitFor(() -> find(OrderListFrag.class) != null && orderList().getAdapter().getCount() > 0);
        assertEquals(1, orderList().getAdapter().getCount());
        orderRow(0).performClick();
        // The quote from this server has three plan rows, and each row is a child of
        // co_vinfo_list.
        waitFor(() -> find(InsurancePriceFrag.class) != null && ((ViewGroup) find(InsurancePriceFrag.class).getView().findViewById(R.id.co_vinfo_list)).getChildCount() == 3);
        View first = ((ViewGroup) find(InsurancePriceFrag.class).getView().findViewById(R.id.co_vinfo_list)).getChildAt(0);
        assertEquals("3800.00", text(first, R.id.in_newprice));
        click(first, R.id.in_new_ratio_set);
        // Index 5 of the ratio popup sets a 10% discount. The asserted values then go from 3800.00
        // to 3650.00 for the new price and 1650.00 for the last price.
        pickInPopup(5);
        assertEquals("10%", text(first, R.id.in_ratio_txt));
        assertEquals("3650.00", text(first, R.id.in_newprice));
        assertEquals("1650.00", text(first, R.id.in_lastprice));
        first.performClick();
        String page = loadWebPage();
        JSONObject offer = o.getJSONArray("offersVoList").getJSONObject(0);
        // o is the stored order, so reading it after the click shows the ratio the screen saved to
        // the first offer.
        assertEquals(10, offer.getIntValue("planUkbRatio"));
        // The detail page shows the repriced quote and leaves out the insurer name.
        assertTrue(page, page.contains("报价 3650.0") && !page.contains("人保财险"));
    }

    @Test
    public void salesStatisticsCountUpAndFillBothCharts() throws Exception {
        LoginUserBean u = signInAs("13800000006");
        paid(quotedOrder(u, "粤F60006"), 150.5);
        main = startMain();
        Bundle b = new Bundle();
        b.putString("_id", u.getUserId());
        main.getToastUtil().showWaitingFragment(OrderCountFrag.class, b, false);
        waitFor(() -> find(OrderCountFrag.class) != null
                && !((LineChartView) find(OrderCountFrag.class).getView().findViewById(R.id.chart_line2)).getLineChartData().getLines().isEmpty());
        // Lets the main looper run for 1.5 seconds so that the counting-up figures reach their
        // final text before they are read.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        View v = find(OrderCountFrag.class).getView();
        assertEquals("150.50", text(v, R.id.bc_txt_money));
        assertEquals("150.50", text(v, R.id.bc_txt_total));
        assertEquals("100%", text(v, R.id.bc_txt_ratio));
        List<PointValue> days = ((LineChartView) v.findViewById(R.id.chart_line)).getLineChartData().getLines().get(0).getValues();
        // The day chart has 30 points, and the last one holds the 150.5 paid by the only finished
        // order.
        assertEquals(30, days.size());
        assertEquals(150.5f, days.get(29).getY(), 0.01);
        List<PointValue> counts = ((LineChartView) v.findViewById(R.id.chart_line2)).getLineChartData().getLines().get(1).getValues();
        assertTrue(counts.get(5).getY() > 0);
    }

    /** The province wheel refills the city wheel as UserEditFrag wires it: listeners run at once, on the new index. */
    @Test
    public void provinceWheelRefillsTheCityWheel() {
        main = startMain();
        MultiDropDownPicker picker = new MultiDropDownPicker(main);
        DropDownAdapter provinces = items("广东省", "44", "湖南省", "43");
        picker.setAdapter(provinces, new DropDownAdapter());
        picker.setChangedListener(0, (wheel, old, now) -> picker.setAdapter(1,
                "43".equals(provinces.getItemObject(wheel.getCurrentItem()).getDictValue()) ? items("长沙市", "4301", "岳阳市", "4306") : items("广州市", "4401")));
        // The listener runs as soon as the province wheel moves, so the city wheel already holds
        // Hunan's cities when 4306 is looked up.
        picker.setSelectValue("43", "4306");
        assertEquals("湖南省", picker.getSelectItems().get(0).getDictName());
        assertEquals("岳阳市", picker.getSelectItems().get(1).getDictName());
        MyWheelView cities = picker.getWheelList().get(1);
        cities.setCyclic(true);
        // On a cyclic wheel, index -1 wraps to the last of the two cities, which is index 1.
        cities.setCurrentItem(-1);
        assertEquals(1, cities.getCurrentItem());
    }
}
