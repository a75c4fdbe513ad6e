/*
 * Drives the customer tab of MainAct under Robolectric against the in-process back end that
 * AppTestBase exposes as server, together with the label, follow-up, contact-picking and
 * quote-picking screens reached from it. Each test seeds records straight into server.store
 * through customer and car, then signs in, starts MainAct and taps through the screens. Every
 * helper reads through main, so openCustomerTab or startMain must set it first. Screens answer
 * asynchronously, so each step waits on a condition built from current, shown, rows and view
 * before acting. Assertions then read the store, often through the very JSONObject that insert
 * returned, so they expect the app's saves to show up in that object.
 */
package com.syvotix.ibroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.ListViewBaseFragment;
import com.syvotix.cfph.library.dialog.MyDialogFrag;
import com.syvotix.cfph.library.model.CustomerBean;
import com.syvotix.cfph.library.model.IndexBean;
import com.syvotix.cfph.library.model.LabelBean;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.view.flowlayout.TagFlowLayout;
import com.syvotix.ibroker.act.MainAct;
import com.syvotix.ibroker.adapter.MyTagAdapter;
import com.syvotix.ibroker.comm.LocalCookie;
import com.syvotix.ibroker.frags.CustomerChooseListFrag;
import com.syvotix.ibroker.frags.CustomerDetailFrag;
import com.syvotix.ibroker.frags.CustomerEditFrag;
import com.syvotix.ibroker.frags.CustomerFollowEditFrag;
import com.syvotix.ibroker.frags.CustomerListFrag;
import com.syvotix.ibroker.frags.CustomerRadioListFrag;
import com.syvotix.ibroker.frags.CustomerSysListFrag;
import com.syvotix.ibroker.frags.LabelEditFrag;
import com.syvotix.ibroker.frags.LabelListFrag;
import com.syvotix.ibroker.frags.WebViewShareFrag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.holoeverywhere.widget.datetimepicker.date.DatePickerDialog;
import org.holoeverywhere.widget.datetimepicker.time.RadialPickerLayout;
import org.holoeverywhere.widget.datetimepicker.time.TimePickerDialog;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackEnd;

/** Customers, labels and follow-up visits: the screens as the app opens them, against the back-end replacement. */
public class CustomerTest extends AppTestBase {
    /**
     * The activity under test; assigned anew in each test and read by every screen helper below.
     */
    private MainAct main;

    /**
     * Whatever screen the app's toast utility records as current; helpers without a fragment
     * argument go through it, so they follow navigation without being told where the app is.
     */
    private HoloBaseFragment<?> current() {
        return main.getToastUtil().getCurrentFragment();
    }

    /** The screen of that class that the app shows in its main area. */
    private HoloBaseFragment<?> shown(Class<?> c) {
        // Main-area screens are found by the tag "main_" plus their class name. A fragment that
        // exists but is not resumed yields null, so waiting for a non-null result waits until that
        // screen is actually resumed, not merely created or paused behind another.
        HoloBaseFragment<?> f = (HoloBaseFragment<?>) main.getSupportFragmentManager().findFragmentByTag("main_" + c.getName());
        return f != null && f.isResumed() ? f : null;
    }

    /** The rows of the current list screen (without its header views). */
    private ListAdapter rows() {
        // Casts the current screen to a list screen, so calling this while another kind of screen
        // is current fails with a ClassCastException.
        return rows(((ListViewBaseFragment<?, ?>) current()).getPullToRefreshListView().getRefreshableView());
    }

    private View row(int i) {
        // Builds a fresh row view with no recycled view and no parent; it is not attached to the
        // list, so a click on it reaches only listeners the adapter set on the view itself.
        return rows().getView(i, null, null);
    }

    private View view(int id) {
        // Null-tolerant so that wait conditions can test for a view before the screen has created
        // its layout.
        return view(current(), id);
    }

    private View view(HoloBaseFragment<?> f, int id) {
        View v = f.getView();
        // A fragment whose view is not yet created yields null here rather than throwing.
        return v == null ? null : v.findViewById(id);
    }

    /** Waits for the condition and asserts it. */
    private static void check(BooleanSupplier c) throws InterruptedException {
        // The condition is evaluated again after the wait, so a wait that ends without it holding
        // fails the test here instead of at a later, less telling step.
        waitFor(c);
        assertTrue(c.getAsBoolean());
    }

    /**
     * The app's confirmation dialogs put their confirming action on the negative button, so this
     * presses that one on the latest dialog; called before any dialog was shown it fails on a
     * null.
     */
    private void okConfirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    private void titleOk() {
        // The title bar's OK button acts as save or create on the edit and label screens, and as
        // the confirm action of the customer chooser.
        main.getTitleBar().getBtn_Ok().performClick();
    }

    private JSONObject customer(String name) {
        // Passing true makes fastjson keep the keys in insertion order. The record belongs to
        // userId "1", is bound (bindStatus "1") and active (customerStatus 1, where these tests
        // expect -1 after a delete), starts with an empty label-id array that tests append to, and
        // carries the current time as updatedAt.
        JSONObject c = new JSONObject(true);
        c.put("userId", "1");
        c.put("customerName", name);
        c.put("bindStatus", "1");
        c.put("customerStatus", 1);
        c.put("customerLabelId", new JSONArray());
        c.put("updatedAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // insert keys the record by a generated customerId and returns it; tests keep mutating and
        // reading this returned object.
        return server.store.insert("customer", "customerId", c);
    }

    /**
     * Adds a car owned by the customer, linked only through customerId, and returns the generated
     * carId that quote page URLs are expected to carry.
     */
    private String car(JSONObject customer, String no) {
        JSONObject car = new JSONObject();
        car.put("customerId", customer.getString("customerId"));
        car.put("carNo", no);
        return server.store.insert("car", "carId", car).getString("carId");
    }

    private List<JSONObject> stored(String name) {
        // Matches the name exactly; tests use the list size to show that a save updated a record
        // rather than adding a second one.
        return server.store.find("customer", c -> name.equals(c.getString("customerName")));
    }

    /** Signs in, starts the app and opens the customer tab, as its tab button does. */
    private void openCustomerTab() throws Exception {
        signIn("13800000001");
        main = startMain();
        click(main.findViewById(R.id.tabBtn2));
        // The wait needs at least one listed customer, so tests that seed none rely on customers
        // the store already holds for this user.
        waitFor(() -> current() instanceof CustomerListFrag && current().isResumed() && rows().getCount() > 0);
    }

    private int find(String name) {
        // rows() is read again on every step, so the search always uses the adapter the list
        // currently has.
        for (int i = 0; i < rows().getCount(); i++) {
            Object o = rows().getItem(i);
            // Label list rows hold LabelBean and customer list rows hold CustomerBean, so one
            // helper serves both kinds; the first exact match wins, and -1 means no row has the
            // name.
            if (name.equals(o instanceof LabelBean ? ((LabelBean) o).getLabelName() : ((CustomerBean) o).getCustomerName())) return i;
        }
        return -1;
    }

    private String name(int i) {
        // Returns null instead of throwing when the row is absent, so equals checks in wait
        // conditions simply stay false while a list is still empty.
        if (rows().getCount() <= i) return null;
        return ((CustomerBean) rows().getItem(i)).getCustomerName();
    }

    @Test
    public void customerListPagesSearchesDeletesAndAdds() throws Exception {
        // Twenty-one customers are one more than the 20 rows the first page is expected to show,
        // so the first one inserted is left off that page.
        for (int i = 0; i < 21; i++) customer("列表客户" + i);
        openCustomerTab();
        assertEquals(20, rows().getCount());
        assertEquals("列表客户20", name(0)); // newest first

        // Searching for one exact name narrows the list to that single row; clearing the text,
        // without pressing search, is expected to bring back the full first page of 20.
        EditText search = (EditText) view(R.id.etSearch);
        search.setText("列表客户7");
        view(R.id.btnSearch).performClick();
        waitFor(() -> rows().getCount() == 1);
        assertEquals("列表客户7", name(0));
        search.setText("");
        check(() -> rows().getCount() == 20);

        search.setText("列表客户3");
        view(R.id.btnSearch).performClick();
        waitFor(() -> rows().getCount() == 1);
        // A long press asks for confirmation. Once confirmed, the row leaves the filtered list,
        // but the record stays in the store with customerStatus -1, which is why get(0) still
        // finds it.
        row(0).performLongClick();
        okConfirm();
        waitFor(() -> rows().getCount() == 0);
        assertEquals(-1, stored("列表客户3").get(0).getIntValue("customerStatus"));

        // From the list, the title bar's more panel opens an empty customer edit screen.
        main.getTitleBar().findViewById(R.id.panl_more).performClick();
        check(() -> current() instanceof CustomerEditFrag && view(R.id.txt_phone) != null);
    }

    @Test
    public void newCustomerIsSavedWithLabelsAndOpensItsDetail() throws Exception {
        openCustomerTab();
        main.getTitleBar().findViewById(R.id.panl_more).performClick();
        // The all-labels layout fills only after the label list arrives, so the wait requires at
        // least one tag before the first is tapped.
        waitFor(() -> current() instanceof CustomerEditFrag && view(R.id.flowlayout_all) != null
                && ((TagFlowLayout) view(R.id.flowlayout_all)).getChildCount() > 0);
        ((EditText) view(R.id.txt_userName)).setText("新客户甲");
        ((EditText) view(R.id.txt_phone)).setText("13911112222");
        ((TagFlowLayout) view(R.id.flowlayout_all)).getChildAt(0).performClick();
        ((EditText) view(R.id.txt_addtag)).setText("老乡");
        // Saving with one picked label and one typed label text yields two label ids, the picked
        // l1 first, and opens the new customer's detail.
        titleOk();
        waitFor(() -> shown(CustomerDetailFrag.class) != null);

        JSONObject c = stored("新客户甲").get(0);
        assertEquals("13911112222", c.getString("customerPhone"));
        assertEquals(2, c.getJSONArray("customerLabelId").size());
        assertEquals("l1", c.getJSONArray("customerLabelId").get(0));
        HoloBaseFragment<?> detail = shown(CustomerDetailFrag.class);
        check(() -> ((TagFlowLayout) view(detail, R.id.flowlayout_my)).getChildCount() == 2);
        assertEquals("新客户甲", ((TextView) view(detail, R.id.txt_userName)).getText().toString());
        // Editing from the detail and saving is expected to return to the same detail instance,
        // refreshed, and to update the stored record in place: the original JSONObject shows the
        // new phone and the name still matches exactly one record.
        click(view(detail, R.id.btn_update));
        waitFor(() -> shown(CustomerEditFrag.class) != null);
        ((EditText) view(R.id.txt_phone)).setText("13911113333");
        titleOk();
        check(() -> shown(CustomerDetailFrag.class) == detail && "13911113333".equals(((TextView) view(detail, R.id.txt_phone)).getText().toString()));
        assertEquals("13911113333", c.getString("customerPhone"));
        assertEquals(1, stored("新客户甲").size());

        // Going back lands on the customer list with the new customer in the top row.
        detail.onBackPressed();
        check(() -> current() instanceof CustomerListFrag && "新客户甲".equals(name(0)));
    }

    @Test
    public void customerWithoutNameIsNotSaved() throws Exception {
        openCustomerTab();
        main.getTitleBar().findViewById(R.id.panl_more).performClick();
        waitFor(() -> view(R.id.txt_phone) != null);
        ((EditText) view(R.id.txt_phone)).setText("13922223333");
        // With the name empty the save is refused with a toast and no screen changes, so there is
        // nothing to wait for; settle gives any stray reply time to arrive before the store is
        // checked.
        titleOk();
        settle();
        assertEquals("请输入客户姓名！", ShadowToast.getTextOfLatestToast());
        // Searched by phone, since no name was entered.
        assertTrue(server.store.find("customer", c -> "13922223333".equals(c.getString("customerPhone"))).isEmpty());
    }

    /** Opens the detail of the named customer from the customer tab, by searching and tapping its row. */
    private HoloBaseFragment<?> openDetail(String name) throws Exception {
        // The search must narrow the list to exactly one row, so the name passed should be unique
        // among the user's customers; the result is the resumed detail screen.
        openCustomerTab();
        ((EditText) view(R.id.etSearch)).setText(name);
        view(R.id.btnSearch).performClick();
        waitFor(() -> rows().getCount() == 1);
        row(0).performClick();
        waitFor(() -> shown(CustomerDetailFrag.class) != null);
        return shown(CustomerDetailFrag.class);
    }

    @Test
    public void detailShowsCustomerPagesAndHandsCallsOn() throws Exception {
        JSONObject c = customer("详情客户");
        // These changes are made on the object insert returned, after insertion; the test expects
        // the back end to serve them, so it relies on the store holding that same object.
        c.put("customerPhone", "13933334444");
        c.getJSONArray("customerLabelId").add("l2");
        car(c, "粤A12345");
        // fastjson's parser accepts the single-quoted keys and values. The visit belongs to this
        // customer, and its type and progress make up the row title checked below.
        server.store.insert("visit", "visitId", JSONObject.parseObject("{'userId':'1','visitTypeId':'2','visitType':'面谈',"
                + "'visitProgress':'有意向','visitTime':'2020-02-02 10:00','customerId':'" + c.getString("customerId") + "'}"));

        HoloBaseFragment<?> detail = openDetail("详情客户");
        assertEquals("13933334444", ((TextView) view(detail, R.id.txt_phone)).getText().toString());
        assertEquals(1, ((TagFlowLayout) view(detail, R.id.flowlayout_my)).getChildCount());
        // The detail pager has three pages: page 0 lists cars and page 1 follow-up visits.
        ViewPager pager = (ViewPager) view(detail, R.id.c_pager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(3, pages.getCount());
        // The car page loads on its own, so its licence text is waited for.
        check(() -> "粤A12345".equals(((TextView) pages.getItem(0).getView().findViewById(R.id.car_txt_licenseNo)).getText().toString()));
        // Tapping this tab switches the pager to the follow-up page, whose list is filled only
        // then, hence the wait for one child.
        click(view(detail, R.id.textView2));
        waitFor(() -> pages.getItem(1).getView() != null && ((ViewGroup) pages.getItem(1).getView().findViewById(R.id.c_vinfo_list)).getChildCount() == 1);
        // The row title joins visit type and progress with a hyphen.
        assertEquals("面谈-有意向", ((TextView) pages.getItem(1).getView().findViewById(R.id.cf_title)).getText().toString());

        // Calling and messaging hand off to other apps: the dial intent carries a tel: URI and the
        // message intent ACTION_SENDTO with an smsto: URI, both built from the stored phone.
        click(view(detail, R.id.btn_call));
        assertEquals("tel:13933334444", shadowOf(main).getNextStartedActivity().getDataString());
        click(view(detail, R.id.btn_msg));
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13933334444", sms.getDataString());
    }

    @Test
    public void bindingASystemCustomerMovesItIntoTheList() throws Exception {
        JSONObject c = customer("系统客户甲");
        // bindType "2" with bindStatus "0" makes this an unbound system customer, the kind the
        // system list shows.
        c.put("bindType", "2");
        c.put("bindStatus", "0");
        openCustomerTab();
        if (LocalCookie.getIndexInfo() == null) LocalCookie.saveIndexInfo(new IndexBean()); // as the home tab caches it
        click(view(R.id.c_btn_sys));
        // The list is expected to hold every unbound type-2 customer of user "1" and nothing more,
        // and the saved count sysCustomerNum is expected to agree with it.
        waitFor(() -> shown(CustomerSysListFrag.class) != null && rows().getCount() > 0);
        int total = rows().getCount();
        assertEquals(server.store.find("customer", r -> "1".equals(r.getString("userId")) && "0".equals(r.getString("bindStatus"))
                && "2".equals(r.getString("bindType"))).size(), total);
        assertEquals(total, LocalCookie.getCookieInt("sysCustomerNum"));

        // Binding flips bindStatus to "1" in the stored object, drops the row and lowers the saved
        // count by one.
        row(find("系统客户甲")).findViewById(R.id.sysc_btn).performClick();
        waitFor(() -> rows().getCount() == total - 1);
        assertEquals("1", c.getString("bindStatus"));
        assertEquals(total - 1, LocalCookie.getCookieInt("sysCustomerNum"));
        // Back on the customer list, the newly bound customer is in the top row.
        current().onBackPressed();
        check(() -> current() instanceof CustomerListFrag && "系统客户甲".equals(name(0)));
    }

    private View tile(HoloBaseFragment<?> f, int i) {
        // The label edit screen shows members and action tiles in one grid; each tile is built by
        // the grid's adapter with the grid as parent.
        GridView grid = (GridView) view(f, R.id.cl_user_grid);
        return grid.getAdapter().getView(i, null, grid);
    }

    @Test
    public void labelsAreCreatedRenamedGivenAndRelievedOfMembersAndDeleted() throws Exception {
        // Two customers that will become members of a new label.
        String a = customer("标签成员甲").getString("customerId"), b = customer("标签成员乙").getString("customerId");
        openCustomerTab();
        click(view(R.id.c_btn_group));
        waitFor(() -> shown(LabelListFrag.class) != null && rows().getCount() > 0);
        // The label list begins with the system label row.
        assertEquals("系统标签", ((LabelBean) rows().getItem(0)).getLabelName());
        // Row 1 is expected to show, in parentheses, the number of undeleted customers carrying
        // l1; for example, three such customers give "(3)".
        int members = server.store.find("customer", r -> r.getJSONArray("customerLabelId").contains("l1")
                && r.getIntValue("customerStatus") != -1).size();
        assertEquals("(" + members + ")", ((TextView) row(1).findViewById(R.id.cl_txt_num)).getText().toString());

        titleOk(); // 新建
        waitFor(() -> shown(LabelEditFrag.class) != null);
        HoloBaseFragment<?> edit = shown(LabelEditFrag.class);
        ((EditText) view(edit, R.id.cl_txt_name)).setText("同学");
        // The add tile opens the customer chooser. Tapping rows selects them, the first title OK
        // returns the choice to the edit screen, and the second title OK saves the label.
        tile(edit, 0).performClick(); // the add tile
        waitFor(() -> shown(CustomerChooseListFrag.class) != null && rows().getCount() > 0);
        row(find("标签成员甲")).performClick();
        row(find("标签成员乙")).performClick();
        titleOk();
        waitFor(() -> shown(LabelEditFrag.class) != null);
        titleOk();
        // The wait covers both the return to the label list and the stored label.
        waitFor(() -> shown(LabelListFrag.class) != null && !server.store.find("label", r -> "同学".equals(r.getString("labelName"))).isEmpty());
        JSONObject label = server.store.find("label", r -> "同学".equals(r.getString("labelName"))).get(0);
        String id = label.getString("labelId");
        // Labels created here are stored with labelType 2, and both chosen customers carry the new
        // id.
        assertEquals(2, label.getIntValue("labelType"));
        assertTrue(server.store.first("customer", "customerId", a).getJSONArray("customerLabelId").contains(id));
        assertTrue(server.store.first("customer", "customerId", b).getJSONArray("customerLabelId").contains(id));

        waitFor(() -> rows().getCount() > 0 && find("同学") >= 0);
        row(find("同学")).performClick();
        // Reopened, the grid is expected to hold four tiles: the two members plus the add and
        // remove tiles.
        waitFor(() -> shown(LabelEditFrag.class) != null && ((GridView) view(shown(LabelEditFrag.class), R.id.cl_user_grid)).getAdapter().getCount() == 4);
        edit = shown(LabelEditFrag.class);
        ((EditText) view(edit, R.id.cl_txt_name)).setText("同窗");
        tile(edit, 3).performClick(); // the remove tile: members show a delete badge
        // Once the remove tile is tapped, tapping tile 0 drops one member. After saving, one
        // customer still carries the label, and the label has been renamed in place.
        tile(edit, 0).performClick();
        titleOk();
        check(() -> "同窗".equals(label.getString("labelName")));
        assertEquals(1, server.store.find("customer", r -> r.getJSONArray("customerLabelId").contains(id)).size());

        waitFor(() -> shown(LabelListFrag.class) != null && rows().getCount() > 0 && find("同窗") >= 0);
        row(find("同窗")).performClick();
        waitFor(() -> shown(LabelEditFrag.class) != null);
        // Deleting a label is a soft delete: after confirmation, its stored labelStatus becomes
        // -1.
        click(view(shown(LabelEditFrag.class), R.id.cl_btn_del));
        okConfirm();
        check(() -> label.getIntValue("labelStatus") == -1);
    }

    /** Turns the wheel of the dictionary popup that tapping row opens to item i and confirms it. */
    private void pick(View row, int i) throws InterruptedException {
        // pickInPopup comes from the base class and works on whatever popup the tap opened, so the
        // tap must come first.
        row.performClick();
        pickInPopup(i);
    }

    private AlertDialog dialog(Class<?> c) {
        // Dialog fragments are tagged with their class name in the activity's fragment manager;
        // null means the dialog is not shown yet, which lets this serve in wait conditions.
        DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(c.getName());
        return f == null ? null : (AlertDialog) f.getDialog();
    }

    /** Lets replies that nothing on screen waits for arrive. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of running queued main-thread work and sleeping 25 ms give background
        // replies about half a second to post their results.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void followUpsAreListedAddedViewedAndDeleted() throws Exception {
        JSONObject c = customer("跟进客户");
        // Set before the edit screen opens, since that screen fills its location field from it.
        AppUtil.getLocation().setAddrStr("广州市天河路1号"); // as the location stand-in reports it
        HoloBaseFragment<?> detail = openDetail("跟进客户");
        // The pager's item 1 is the follow-up page; the test keeps it to reach its add button and
        // its visit list.
        Fragment follow = ((FragmentPagerAdapter) ((ViewPager) view(detail, R.id.c_pager)).getAdapter()).getItem(1);
        click(view(detail, R.id.textView2));
        waitFor(() -> follow.getView() != null);
        click(follow.getView().findViewById(R.id.cf_btn_add));
        waitFor(() -> shown(CustomerFollowEditFrag.class) != null);
        HoloBaseFragment<?> edit = shown(CustomerFollowEditFrag.class);
        assertEquals("广州市天河路1号", ((TextView) view(edit, R.id.cf_txt_location)).getText().toString());
        settle(); // the dictionary arrives
        // Item 1 of the visit-way wheel is expected to save as visitTypeId "2" with its type name,
        // and item 0 of the status wheel as the first progress value.
        pick(view(edit, R.id.cf_visitway), 1);
        pick(view(edit, R.id.cf_visitstatus), 0);
        // Tapping the time field opens a date dialog, and then, once the date is accepted with its
        // default, a time dialog.
        view(edit, R.id.cf_visittime).performClick();
        waitFor(() -> dialog(DatePickerDialog.class) != null);
        dialog(DatePickerDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialog(TimePickerDialog.class) != null);
        AlertDialog time = dialog(TimePickerDialog.class);
        // The time dialog's radial layout is found in its window by class, and its first child is
        // a TimePicker.
        TimePicker picker = (TimePicker) ((ViewGroup) view(time.getWindow().getDecorView(), RadialPickerLayout.class)).getChildAt(0);
        picker.setHour(9);
        picker.setMinute(30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The field shows two-digit hour and minute, so 9 and 30 appear as " 09:30" after the
        // date.
        waitFor(() -> ((TextView) view(edit, R.id.cf_txt_time)).getText().toString().endsWith(" 09:30"));
        ((EditText) view(edit, R.id.cf_txt_content)).setText("首次电话沟通");
        titleOk();
        // The visit is found by its memo text, since its id is generated.
        waitFor(() -> !server.store.find("visit", r -> "首次电话沟通".equals(r.getString("visitMemo"))).isEmpty());
        JSONObject v = server.store.find("visit", r -> "首次电话沟通".equals(r.getString("visitMemo"))).get(0);
        assertEquals("2", v.getString("visitTypeId"));
        assertEquals("面谈", v.getString("visitType"));
        assertEquals("初次接触", v.getString("visitProgress"));
        assertEquals("广州市天河路1号", v.getString("visitAddr"));
        assertEquals(c.getString("customerId"), v.getString("customerId"));
        assertTrue(v.getString("visitTime").endsWith(" 09:30"));

        // The follow-up page's visit list is kept and checked again after returning from the edit
        // screen.
        ViewGroup list = follow.getView().findViewById(R.id.c_vinfo_list);
        check(() -> list.getChildCount() == 1);
        assertEquals("面谈-初次接触", ((TextView) list.getChildAt(0).findViewById(R.id.cf_title)).getText().toString());
        // Tapping a visit opens it in the same edit screen, filled with its memo. Later, a long
        // press asks to delete it, and confirming empties the list and sets visitStatus -1 in the
        // store.
        list.getChildAt(0).performClick();
        waitFor(() -> shown(CustomerFollowEditFrag.class) != null);
        assertEquals("首次电话沟通", ((TextView) view(shown(CustomerFollowEditFrag.class), R.id.cf_txt_content)).getText().toString());
        shown(CustomerFollowEditFrag.class).onBackPressed();
        waitFor(() -> shown(CustomerDetailFrag.class) != null);
        list.getChildAt(0).performLongClick();
        okConfirm();
        check(() -> list.getChildCount() == 0 && v.getIntValue("visitStatus") == -1);
    }

    @Test
    public void quotePickerOpensTheQuoteForOneCarAChooserForSeveralAndOffersTheDetailForNone() throws Exception {
        // Three customers cover the three branches: one car, two cars and no car.
        JSONObject one = customer("报价一车"), two = customer("报价两车"), none = customer("报价无车");
        String car = car(one, "粤B11111");
        car(two, "粤B22222");
        String second = car(two, "粤B33333");
        signIn("13800000001");
        main = startMain();
        // The home screen's left button opens the customer picker for quotes.
        main.findViewById(R.id.fp_btnL).performClick();
        waitFor(() -> shown(CustomerRadioListFrag.class) != null && rows().getCount() > 0);
        HoloBaseFragment<?> radio = shown(CustomerRadioListFrag.class);

        row(find("报价一车")).performClick();
        waitFor(() -> shown(WebViewShareFrag.class) != null);
        // With one car the quote page opens straight away, and its URL ends with the customer id
        // and that car's id.
        assertTrue(shown(WebViewShareFrag.class).getArguments().getString("_url").endsWith("customerId=" + one.getString("customerId") + "&customerCarId=" + car));
        shown(WebViewShareFrag.class).onBackPressed();
        waitFor(() -> current() == radio);

        row(find("报价两车")).performClick();
        // With two cars, a chooser dialog listing both opens in the picker's own child fragment
        // manager; item 1 is the second car inserted.
        waitFor(() -> radio.getChildFragmentManager().findFragmentByTag(MyDialogFrag.class.getName()) != null);
        ListView cars = (ListView) ((MyDialogFrag) radio.getChildFragmentManager().findFragmentByTag(MyDialogFrag.class.getName())).getMainView();
        assertEquals(2, cars.getAdapter().getCount());
        cars.performItemClick(null, 1, 1);
        waitFor(() -> shown(WebViewShareFrag.class) != null);
        assertTrue(shown(WebViewShareFrag.class).getArguments().getString("_url").endsWith("&customerCarId=" + second));
        shown(WebViewShareFrag.class).onBackPressed();
        waitFor(() -> current() == radio);

        // With no car, the app asks whether to open the customer's detail; confirming opens it
        // with the customer id passed as "_id".
        row(find("报价无车")).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        okConfirm();
        check(() -> shown(CustomerDetailFrag.class) != null);
        assertEquals(none.getString("customerId"), shown(CustomerDetailFrag.class).getArguments().getString("_id"));
    }

    /** Stands in for the Contacts provider: one contact whose one number is "+86 139-0000-5555". */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true from onCreate lets Robolectric register the provider.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Phone-number queries use paths starting with "/data" and get one data1 column
            // holding the number; any other query gets the contact's display_name and the _id "7".
            boolean phones = uri.getPath().startsWith("/data");
            MatrixCursor c = new MatrixCursor(phones ? new String[]{"data1"} : new String[]{"display_name", "_id"});
            c.addRow(phones ? new Object[]{"+86 139-0000-5555"} : new Object[]{"通讯录客户", "7"});
            return c;
        }
        /**
         * The remaining operations do nothing, since the pick flow only queries.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactPickedFromContactsFillsNameAndPhone() throws Exception {
        // Registering under ContactsContract.AUTHORITY routes the app's contact queries to the
        // Contacts provider above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        openCustomerTab();
        main.getTitleBar().findViewById(R.id.panl_more).performClick();
        waitFor(() -> view(R.id.choose_btn) != null);
        click(view(R.id.choose_btn));
        // The choose button starts a pick, which the test answers directly with a contact URI
        // ending in id 7.
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("通讯录客户", ((TextView) view(R.id.txt_userName)).getText().toString());
        // The number is reduced to digits without the country code: "+86 139-0000-5555" becomes
        // "13900005555".
        assertEquals("13900005555", ((TextView) view(R.id.txt_phone)).getText().toString());
    }

    @Test
    public void labelsRemovedBeforeAllLabelsArriveAreSavedOff() throws Exception {
        JSONObject c = customer("删标签客户");
        c.getJSONArray("customerLabelId").add("l1");
        c.getJSONArray("customerLabelId").add("l2");
        HoloBaseFragment<?> detail = openDetail("删标签客户");
        // The list of all labels arrives only once the label has been removed, as on a slow network.
        String path = "/web/customer/queryForLabelPageList.xhtml";
        // The latch holds the label-list reply until the tag has been removed; if five seconds
        // pass first, the handler returns null instead.
        CountDownLatch removed = new CountDownLatch(1);
        // The current handler is kept so it can serve the held request and be put back in finally,
        // so later requests are unaffected even if an assertion fails.
        BackEnd.Handler labels = server.route(path);
        server.route(path, req -> removed.await(5, TimeUnit.SECONDS) ? labels.handle(req) : null);
        try {
            click(view(detail, R.id.btn_update));
            waitFor(() -> shown(CustomerEditFrag.class) != null && ((TagFlowLayout) view(R.id.flowlayout_my)).getChildCount() == 2);
            TagFlowLayout mine = (TagFlowLayout) view(R.id.flowlayout_my);
            mine.getChildAt(1).performClick(); // shows the delete icon
            mine.getChildAt(1).performClick(); // removes the label
            // The removal shows on screen at once, before any reply arrives.
            assertEquals(1, mine.getChildCount());
            removed.countDown();
        } finally {
            server.route(path, labels);
        }
        // The held label list must arrive before saving, so its late arrival is part of what the
        // save sees.
        waitFor(() -> ((TagFlowLayout) view(R.id.flowlayout_all)).getChildCount() > 0);
        titleOk();
        // Only l2 was removed, so the saved array keeps just l1; the late label list does not
        // bring the removed label back.
        check(() -> shown(CustomerDetailFrag.class) != null && c.getJSONArray("customerLabelId").size() == 1);
        assertEquals("l1", c.getJSONArray("customerLabelId").get(0));

        // The last label removed is saved off as well.
        click(view(shown(CustomerDetailFrag.class), R.id.btn_update));
        // Removing the only remaining label must save an empty array.
        waitFor(() -> shown(CustomerEditFrag.class) != null && ((TagFlowLayout) view(R.id.flowlayout_my)).getChildCount() == 1);
        ((TagFlowLayout) view(R.id.flowlayout_my)).getChildAt(0).performClick();
        ((TagFlowLayout) view(R.id.flowlayout_my)).getChildAt(0).performClick();
        titleOk();
        check(() -> shown(CustomerDetailFrag.class) != null && c.getJSONArray("customerLabelId").isEmpty());
    }

    @Test
    public void customerDeletedInTheQuotePickerLeavesIt() throws Exception {
        JSONObject c = customer("报价删除客户");
        // This time the quote picker is opened from home, not from the customer tab.
        signIn("13800000001");
        main = startMain();
        main.findViewById(R.id.fp_btnL).performClick();
        waitFor(() -> shown(CustomerRadioListFrag.class) != null && find("报价删除客户") >= 0);
        int count = rows().getCount();
        // A long press in the picker deletes as well: after confirming, the record is marked -1
        // and the row leaves the list.
        row(find("报价删除客户")).performLongClick();
        okConfirm();
        waitFor(() -> c.getIntValue("customerStatus") == -1 && rows().getCount() < count);
        assertEquals(-1, find("报价删除客户"));
    }

    @Test
    public void systemCustomersOpenBeforeTheHomeTabHasCachedItsIndex() throws Exception {
        // Clears the index that the home tab caches and that the system list reads.
        LocalCookie.saveIndexInfo(null);
        String path = "/api/news/index";
        CountDownLatch opened = new CountDownLatch(1);
        BackEnd.Handler index = server.route(path);
        // The index reply is held until the system list has shown rows, so the list must open with
        // no cached index at all; on a five-second timeout the handler returns null.
        server.route(path, req -> opened.await(5, TimeUnit.SECONDS) ? index.handle(req) : null);
        try {
            openCustomerTab();
            click(view(R.id.c_btn_sys));
            check(() -> shown(CustomerSysListFrag.class) != null && rows().getCount() > 0);
            opened.countDown();
        } finally {
            server.route(path, index);
        }
    }

    @Test
    public void labelTagsRefreshedWithTheirOwnListKeepTheirLabels() throws Exception {
        openCustomerTab();
        main.getTitleBar().findViewById(R.id.panl_more).performClick();
        waitFor(() -> view(R.id.flowlayout_my) != null);
        TagFlowLayout tags = (TagFlowLayout) view(R.id.flowlayout_my);
        // A fresh adapter on the edit screen's own-labels layout, fed two labels.
        MyTagAdapter adapter = new MyTagAdapter(R.layout.tag_button, tags);
        tags.setAdapter(adapter);
        List<LabelBean> labels = new ArrayList<>();
        for (String id : new String[] {"l1", "l2"}) {
            LabelBean l = new LabelBean();
            l.setLabelId(id);
            l.setLabelName("标签" + id);
            labels.add(l);
        }
        adapter.add(labels);
        // Adding the adapter's own item list back into it must keep exactly the two labels,
        // neither doubling nor emptying them, with two tags in the layout.
        adapter.add(adapter.getItems());
        assertEquals(2, adapter.getCount());
        assertEquals(2, tags.getChildCount());
    }
}
