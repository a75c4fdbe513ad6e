/*
 * Drives the bank card, withdrawal, earnings, bill, team, work page, red packet and ranking
 * screens end to end against a test server whose store each test seeds and then reads back. Each
 * test opens the user centre, then reaches a screen either by tapping its entry or by showing the
 * fragment directly. It waits with waitFor for asynchronous loads, then checks the visible text
 * and the records the server wrote. pick drives the drop-down picker popup that both the bank
 * choice and the team ratio use. The last test marks the cards it adds as deleted in a finally
 * block, so they no longer count as active cards in the store.
 */
package com.syvotix.ibroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.syvotix.cfph.library.adapter.MyBaseAdapter;
import com.syvotix.cfph.library.model.IndexBean;
import com.syvotix.cfph.library.view.DropDownPicker;
import com.syvotix.ibroker.comm.LocalCookie;
import com.syvotix.ibroker.frags.BankCardBindFrag;
import com.syvotix.ibroker.frags.BankCardListFrag;
import com.syvotix.ibroker.frags.BillCountFrag;
import com.syvotix.ibroker.frags.BillDetailFrag;
import com.syvotix.ibroker.frags.BillListFrag;
import com.syvotix.ibroker.frags.CustomerCountListFrag;
import com.syvotix.ibroker.frags.CustomerRadioListFrag;
import com.syvotix.ibroker.frags.OrderCountFrag;
import com.syvotix.ibroker.frags.OrderListFrag;
import com.syvotix.ibroker.frags.RedpacketFrag;
import com.syvotix.ibroker.frags.TeamUserFrag;
import com.syvotix.ibroker.frags.WorkFrag;
import com.syvotix.ibroker.frags.WorkTeamFrag;
import com.syvotix.ibroker.frags.WorkTeamMaybeFrag;
import com.syvotix.ibroker.frags.WorkTeamUserFrag;
import com.syvotix.ibroker.model.BillBean;

import java.util.concurrent.TimeUnit;

import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Bank cards and withdrawal, earnings and bills, the team, and the screens nothing opens yet. */
public class MoneyTeamTest extends UserScreens {

    /** Picks value in the bank or ratio picker of the latest popup and presses its OK. */
    void pick(String value) throws InterruptedException {
        // The picker lives in a PopupWindow, not a dialog, so it is found through the
        // application's latest popup. The cast assumes the picker is the first child of pop_main.
        View popup = org.robolectric.Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        ((DropDownPicker) ((ViewGroup) popup.findViewById(R.id.pop_main)).getChildAt(0)).setSelectValue(value);
        // The checks after each pick read the opener's text or the server record, so OK is what
        // carries the choice back.
        click(popup.findViewById(R.id.pop_okbtn));
    }

    @Test
    public void bankCardsAreBoundListedDeletedAndWithdrawnTo() throws Exception {
        // Set before any screen opens, so every request the bank card screens make sees this
        // value. The last test sets it the same way.
        me().put("cardVerifiy", 3);
        JSONObject old = new JSONObject();
        old.put("userId", "1");
        old.put("backName", "招商银行");
        old.put("backCardTailNo", "1111");
        old.put("backCardStatus", 1);
        server.store.insert("card", "backCardId", old);
        // Read before any withdrawal, so the final balance check can subtract exactly the amount
        // withdrawn.
        double money = me().getDoubleValue("nowUserTotalMoney");
        openUserCentre();
        open(R.id.uc_item_bankcard, BankCardListFrag.class);
        // The balance label reads "0" until its figure arrives, so the wait also needs it to
        // change before the format check.
        waitFor(() -> rows().getCount() > 0 && !text(R.id.bc_lbl_money).equals("0"));
        // "0.##" drops trailing zeros: 1234.50 shows as "1234.5" and 1000.00 as "1000".
        assertEquals(new java.text.DecimalFormat("0.##").format(money), text(R.id.bc_lbl_money));

        click(current().getView().findViewById(R.id.bc_btn_add2));
        waitFor(() -> shown(BankCardBindFrag.class));
        click(current().getView().findViewById(R.id.bc_txt_bankname));
        pick("2");
        assertEquals("建设银行", text(R.id.bc_txt_bankname));
        ((EditText) current().getView().findViewById(R.id.bc_txt_number)).setText("622700123456");
        click(current().getView().findViewById(R.id.btn_submit));
        // A 12-digit number only raises a toast, and the bind form stays current, which is why the
        // next line can still find the number field.
        assertEquals("请输入正确格式的银行卡号!", ShadowToast.getTextOfLatestToast());
        ((EditText) current().getView().findViewById(R.id.bc_txt_number)).setText("6227001234567890");
        click(current().getView().findViewById(R.id.btn_submit));
        waitFor(() -> shown(BankCardListFrag.class) && rows().getCount() == 2);
        assertEquals("2", server.store.first("card", "backCardNo", "6227001234567890").getString("backId"));

        // List order is not assumed: the row holding the seeded card's id is chosen, either 0 or
        // 1.
        int oldRow = ((com.syvotix.ibroker.model.BankCardBean) rows().getItem(0)).getBackCardId().equals(old.getString("backCardId")) ? 0 : 1;
        row(oldRow).performLongClick();
        // On this long-press dialog the negative button is the one that deletes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> rows().getCount() == 1);
        // Deletion sets the status to -1 rather than removing the record.
        assertEquals(-1, old.getIntValue("backCardStatus"));
        // The card that is left shows 尾号 plus the last four digits of 6227001234567890.
        assertEquals("尾号7890", ((TextView) row(0).findViewById(R.id.news_content)).getText().toString());

        row(0).performClick();
        EditText amount = current().getView().findViewById(R.id.bc_txt_money);
        View submit = current().getView().findViewById(R.id.bc_btn_submit);
        amount.setText("20");
        // 20 is under the 50.00 minimum, so submit is disabled. performClick still runs its
        // listener, which shows the minimum toast.
        assertFalse(submit.isEnabled());
        submit.performClick();
        assertEquals("提现金额必须大于 50.00 元", ShadowToast.getTextOfLatestToast());
        amount.setText("99999");
        submit.performClick();
        // Only the prefix is checked, so the upper bound in the message is not pinned.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("提现金额必须小于"));
        amount.setText("100.456");
        // Input is cut to two decimals as it is typed: 100.456 becomes 100.45, not 100.46.
        assertEquals("100.45", amount.getText().toString());
        assertTrue(submit.isEnabled());
        submit.performClick();
        // A successful withdrawal leaves the bank card list, so the wait accepts any other
        // fragment.
        waitFor(() -> !(current() instanceof BankCardListFrag));
        assertEquals("您的申请已经提交成功,请耐心等待!", ShadowToast.getTextOfLatestToast());
        // The 0.001 tolerance absorbs double rounding in money - 100.45.
        assertEquals(money - 100.45, me().getDoubleValue("nowUserTotalMoney"), 0.001);
        // Exactly one type-5 bill of -100.45 must record this withdrawal.
        assertEquals(1, server.store.find("bill", b -> b.getDoubleValue("billMoney") == -100.45 && b.getIntValue("billType") == 5).size());
    }

    @Test
    public void earningsShowChartsAndBillsPageAndOpenTheirDetailByType() throws Exception {
        for (int i = 0; i < 20; i++) {
            JSONObject bill = new JSONObject();
            bill.put("userId", "1");
            bill.put("billType", 3);
            bill.put("billDoType", 1);
            bill.put("billMoney", 10);
            bill.put("memo", "旧账单");
            bill.put("createdAt", "2001-01-01 10:00:00");
            server.store.insert("bill", "billId", bill);
        }
        openUserCentre();
        open(R.id.uc_item_billcount, BillCountFrag.class);
        // Two pie values mean the earnings data has arrived.
        waitFor(() -> ((PieChartView) current().getView().findViewById(R.id.chart_pie)).getPieChartData().getValues().size() == 2);
        // Runs 1.1 s of posted main-looper work, so anything the screen schedules with a delay has
        // settled before the text checks.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // "%,.2f" groups thousands and keeps two decimals: 12345.6 shows as "12,345.60".
        assertEquals(String.format("%,.2f", me().getDoubleValue("nowUserTotalMoney")), text(R.id.bc_txt_money));
        assertEquals("您的收益打败了", text(R.id.bc_txt_ratio_lbl));
        assertEquals(6, ((LineChartView) current().getView().findViewById(R.id.chart_line)).getLineChartData().getLines().get(0).getValues().size());

        click(main.findViewById(R.id.btn_apptitle_ok));
        waitFor(() -> shown(BillListFrag.class) && rows().getCount() > 0);
        // Only one page of 20 rows loads, although the adapter's total is larger.
        assertEquals(20, rows().getCount());
        assertTrue(((MyBaseAdapter<?>) rows()).getTotal() > 20);
        // Types 1 and 5 have different detail layouts. The scan takes the first row of each type
        // and relies on one being on the first page.
        for (int type : new int[]{1, 5}) {
            int i = 0;
            while (((BillBean) rows().getItem(i)).getBillType() != type) i++;
            JSONObject bill = server.store.first("bill", "billId", ((BillBean) rows().getItem(i)).getBillId());
            row(i).performClick();
            waitFor(() -> shown(BillDetailFrag.class) && !text(R.id.bill_memo).isEmpty());
            assertEquals(bill.getString("memo"), text(R.id.bill_memo));
            // Type 1 shows a customer discount label with the ratio 15%. Type 5 shows a creation
            // time label, with the stored auditStatus in bill_txt2.
            assertEquals(type == 1 ? "客户优惠" : "创建时间", text(R.id.bill_time_lbl));
            assertEquals(type == 1 ? "15%" : bill.getString("auditStatus"), text(type == 1 ? R.id.bill_txt_ratio : R.id.bill_txt2));
            // Pops back to the list before the next type is looked up.
            main.getToastUtil().popFragment();
            waitFor(() -> shown(BillListFrag.class));
        }
    }

    @Test
    public void teamShowsMembersLeaderRemarksAndAMembersFiguresRatiosAndTeam() throws Exception {
        openUserCentre();
        open(R.id.txt_team, WorkTeamFrag.class);
        waitFor(() -> rows().getCount() == 2);
        assertEquals("王五", ((TextView) row(0).findViewById(R.id.news_title)).getText().toString());
        // The leader block is a header, two positions above the first row. A fresh view is built
        // from the adapter because it is not among the rows.
        View leader = list().getAdapter().getView(list().getHeaderViewsCount() - 2, null, list());
        // The header fills in after loading, so its title is waited for.
        waitFor(() -> ((TextView) leader.findViewById(R.id.news_title)).getText().length() > 0);
        assertEquals("李队长", ((TextView) leader.findViewById(R.id.news_title)).getText().toString());
        ViewGroup products = leader.findViewById(R.id.ly_products);
        assertEquals(2, products.getChildCount());
        // Expanding shows the two product lines and turns the button text to 收起.
        leader.findViewById(R.id.team_expand_btn).performClick();
        assertEquals(View.VISIBLE, products.getVisibility());
        assertEquals("收起", ((TextView) leader.findViewById(R.id.team_expand_btn)).getText().toString());

        row(0).findViewById(R.id.teamuser_alias).performClick();
        ((EditText) dialogBody()).setText("王哥");
        dialogOk();
        // Saving the remark must reach user 11's record before the row shows it in brackets.
        waitFor(() -> "王哥".equals(server.store.first("user", "userId", "11").getString("remarkName")));
        waitFor(() -> ((TextView) row(0).findViewById(R.id.teamuser_alias)).getText().toString().equals("(王哥)"));
        assertEquals("(王哥)", ((TextView) row(0).findViewById(R.id.teamuser_alias)).getText().toString());

        row(0).performClick();
        // The month figure 860.00 marks the member screen as loaded.
        waitFor(() -> shown(TeamUserFrag.class) && text(R.id.u_txt_monthmoney).equals("860.00"));
        assertEquals("1 人", text(R.id.uc_txt_user_num));
        LinearLayout ratios = current().getView().findViewById(R.id.uc_pln_list);
        assertEquals(2, ratios.getChildCount());
        // Changing the first ratio through the picker updates both the label and user 11's
        // productRatio on the server.
        ratios.getChildAt(0).findViewById(R.id.in_new_ratio_set).performClick();
        pick("12");
        waitFor(() -> ((TextView) ratios.getChildAt(0).findViewById(R.id.in_ratio_txt)).getText().toString().equals("12%"));
        assertEquals(12, server.store.first("ratio", "userId", "11").getDoubleValue("productRatio"), 0);

        // Opens the member's own team, which holds one person, 小孙.
        current().getView().findViewById(R.id.uc_look_team).performClick();
        waitFor(() -> shown(WorkTeamUserFrag.class) && rows().getCount() == 1);
        assertEquals("小孙", ((TextView) row(0).findViewById(R.id.news_title)).getText().toString());
    }

    /** Shows the work page (工作台) over the user centre, with an index for its banner lookup. */
    private void openWork() throws Exception {
        openUserCentre();
        // Saved before the fragment is shown, since the page reads the index as it opens.
        LocalCookie.saveIndexInfo(new IndexBean());
        main.getToastUtil().showFragment(WorkFrag.class, null);
        waitFor(() -> shown(WorkFrag.class));
    }

    @Test
    public void screensNothingOpensWorkWhenShown() throws Exception {
        openWork();
        // Each pair is a panel id on the work page and the fragment that tapping it must show.
        opensEach(current().getView(), new Object[][]{{R.id.w_car_pln, CustomerRadioListFrag.class}, {R.id.w_team_pln, WorkTeamFrag.class},
                {R.id.w_order_pln, OrderListFrag.class}, {R.id.w_bill_pln, BillCountFrag.class},
                {R.id.w_sales_pln, OrderCountFrag.class}, {R.id.w_customer_pln, CustomerCountListFrag.class}});

        // No panel leads here, so the fragment is shown directly and its two suggestions are
        // checked.
        main.getToastUtil().showFragment(WorkTeamMaybeFrag.class, null);
        waitFor(() -> shown(WorkTeamMaybeFrag.class) && rows().getCount() == 2);
        assertEquals("微信好友甲", ((TextView) row(0).findViewById(R.id.news_title)).getText().toString());

        double money = me().getDoubleValue("nowUserTotalMoney");
        main.getToastUtil().showFragment(RedpacketFrag.class, null);
        waitFor(() -> shown(RedpacketFrag.class) && rows().getCount() == 2);
        // Claiming the first red packet disables its button as 已领取, adds 8 to the balance and
        // shows the success panel in the dialog.
        row(0).findViewById(R.id.redpag_btn).performClick();
        waitFor(() -> !((TextView) row(0).findViewById(R.id.redpag_btn)).isEnabled());
        assertEquals("已领取", ((TextView) row(0).findViewById(R.id.redpag_btn)).getText().toString());
        assertEquals(money + 8, me().getDoubleValue("nowUserTotalMoney"), 0.001);
        assertEquals(View.VISIBLE, dialogBody().findViewById(R.id.red_success_pln).getVisibility());
    }

    @Test
    public void rankingListsTheTeamByLastMonthsEarnings() throws Exception {
        openWork();
        open(R.id.w_customer_pln, CustomerCountListFrag.class);
        waitFor(() -> rows().getCount() >= 2);
        assertTrue(rows().getCount() >= 2);
        // Row order is checked, with 小赵 ahead of 小王, and the earnings line is formatted as 上月收益:
        // 1520.50元.
        assertEquals("小赵", ((TextView) row(0).findViewById(R.id.news_title)).getText().toString());
        assertEquals("上月收益: 1520.50元", ((TextView) row(0).findViewById(R.id.news_content)).getText().toString());
        assertEquals("小王", ((TextView) row(1).findViewById(R.id.news_title)).getText().toString());
    }

    @Test
    public void deletingTheSelectedCardSelectsTheFirstLeftAndWithdrawsToIt() throws Exception {
        me().put("cardVerifiy", 3);
        // Counts user 1's active cards already in the store, so the expected row counts are
        // relative to what earlier data left behind.
        int cards = server.store.find("card", c -> "1".equals(c.getString("userId")) && c.getIntValue("backCardStatus") == 1).size();
        JSONObject[] added = new JSONObject[2];
        for (int i = 0; i < 2; i++) {
            added[i] = new JSONObject();
            added[i].put("userId", "1");
            added[i].put("backName", "工商银行");
            added[i].put("backCardTailNo", "222" + i);
            added[i].put("backCardStatus", 1);
            server.store.insert("card", "backCardId", added[i]);
        }
        try {
            openUserCentre();
            open(R.id.uc_item_bankcard, BankCardListFrag.class);
            waitFor(() -> rows().getCount() == cards + 2 && !text(R.id.bc_lbl_money).equals("0"));
            // The first row starts out selected; after it is deleted, the new first row must be
            // selected and receive the withdrawal.
            assertTrue(((android.widget.RadioButton) row(0).findViewById(R.id.bc_rdbtn)).isChecked());
            row(0).performLongClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            waitFor(() -> rows().getCount() == cards + 1);
            assertTrue(((android.widget.RadioButton) row(0).findViewById(R.id.bc_rdbtn)).isChecked());
            ((EditText) current().getView().findViewById(R.id.bc_txt_money)).setText("100");
            current().getView().findViewById(R.id.bc_btn_submit).performClick();
            waitFor(() -> !(current() instanceof BankCardListFrag));
            assertEquals("您的申请已经提交成功,请耐心等待!", ShadowToast.getTextOfLatestToast());
        } finally {
            // Runs even when an assertion fails, so both added cards stop counting as active.
            for (JSONObject card : added) card.put("backCardStatus", -1);
        }
    }
}
