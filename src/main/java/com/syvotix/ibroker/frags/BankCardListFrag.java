/*
 * Lists the user's active bank cards and withdraws money to the selected one. When the list loads,
 * transform keeps or picks a selected card and fetches the user's earnings once with code 102. It
 * then shows either the withdraw panel or the add-card panel in a footer built by
 * addHeadViewBeforSetAdapter. The earnings reply sets the allowed range from minMoney to maxMoney,
 * which both the amount watcher and the submit button check before the withdrawal goes out with
 * code 101. A long press deletes a card with code 103, and a successful delete reloads the list.
 */
package com.syvotix.ibroker.frags;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvotix.cfph.library.ListViewBaseFragment;
import com.syvotix.cfph.library.model.HttpBean;
import com.syvotix.cfph.library.model.IEntity;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.util.JsonUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;
import com.syvotix.ibroker.model.BankCardBean;
import com.syvotix.ibroker.model.UserMoneyBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BankCardListFrag extends ListViewBaseFragment<IListEntity<BankCardBean>, BankCardBean> {
    /**
     * Selected card. The radio buttons mirror each bean's IsChecked flag, so every change clears
     * the old bean's flag before setting the new one.
     */
    private BankCardBean lastChk;
    private View vheadView;
    private View bc_submit_pln, bc_add_pln;
    private EditText bc_txt_money;
    private TextView bc_lbl_mintxt,bc_lbl_money;
    private Button bc_btn_submit;
    /**
     * money is the last parsed amount. maxMoney stays 0 until the earnings reply arrives, so no
     * amount passes the range check before then. minMoney starts at 50 and is replaced by the
     * reply.
     */
    private double money = 0, maxMoney = 0, minMoney = 50;
    /**
     * Makes the earnings request go out only on the first list load that has rows.
     */
    private boolean isSearch;
   
    @Override
    protected void Fragment_Load() {
        mLayout_View_item = R.layout.bank_list_item;
        mTitle = getString(R.string.getcash);
        mApiUrl = ConfigUrl.getConfigInstance().getMyBankCardList;

        mParams.put("userId", LocalCookie.getUserID());
        mParams.put("backCardStatus", 1);
    }

    @SuppressWarnings("deprecation")
	@Override
    public void setTitle() {
        super.setTitle();
        if (mTitleBar == null)
            return;
        // Title bar button that opens the withdrawal explanation page in a web fragment.
        mTitleBar.setOKBtnClickListener("提现说明", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("_title", "提现说明");
                bundle.putString("_url", ConfigUrl.getConfigInstance().getWithdrawCashUrl);
                showWebFragment(bundle);
            }
        });
    }

    /**
     * Shared by both add buttons in the footer; it opens the bind page.
     */
    private View.OnClickListener addClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showFragment(BankCardBindFrag.class);
        }
    };

    @Override
    public void addHeadViewBeforSetAdapter(PullToRefreshListView listView, View mainView) {
        // Built only once, so later calls neither rebuild the footer nor add it to the list a
        // second time.
        if (vheadView == null) {
            vheadView = this.getLayoutInflater().inflate(R.layout.bankcard_list_foot);
            vheadView.findViewById(R.id.bc_btn_add).setOnClickListener(addClick);
            vheadView.findViewById(R.id.bc_btn_add2).setOnClickListener(addClick);

            bc_add_pln = vheadView.findViewById(R.id.bc_add_pln);
            bc_submit_pln = vheadView.findViewById(R.id.bc_submit_pln);
            bc_txt_money = (EditText) vheadView.findViewById(R.id.bc_txt_money);
            bc_lbl_money = (TextView) vheadView.findViewById(R.id.bc_lbl_money);
            bc_lbl_mintxt = (TextView) vheadView.findViewById(R.id.bc_lbl_mintxt);
            bc_txt_money.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int index;
                    String val = s.toString();
                    // Cuts the text to two decimals. For 12.345 the dot is at index 2 and 2+3=5 <
                    // 6, so the text becomes 12.34 with the cursor at the end. The setText call
                    // runs the watcher again on the shorter text.
                    if (val.contains(".")) {
                        index = val.indexOf(".");
                        if (index + 3 < val.length()) {
                            val = val.substring(0, index + 3);
                            bc_txt_money.setText(val);
                            bc_txt_money.setSelection(val.length());
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A single character never enables submit. If parsing fails, money keeps its
                    // last parsed value. The field is read, not s: after a cut to two decimals s
                    // still holds the longer text.
                    if (s.length() > 1) {
                        try {
                            money = Double.parseDouble(bc_txt_money.getText().toString().trim());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Both bounds are inclusive. With minMoney 50 and maxMoney 200, 50 enables
                        // submit and 200.01 does not.
                        if (money >= minMoney && money <= maxMoney) {
                            bc_btn_submit.setEnabled(true);
                            return;
                        }
                    }
                    bc_btn_submit.setEnabled(false);
                }
            });
            // Assigned after the watcher is registered. The watcher only reaches this button once
            // the text changes, by which time it is set.
            bc_btn_submit = (Button) vheadView.findViewById(R.id.bc_btn_submit);
            bc_btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeats the watcher's bounds and shows one message per failure, checked in
                    // order: no card, then below the minimum, then above the maximum.
                    if (lastChk == null)
                        ToastUtil.showMessage("请选择一张银行卡！");
                    else if (money < minMoney)
                        ToastUtil.showMessage(String.format("提现金额必须大于 %.02f 元", minMoney));
                    else if (money > maxMoney)
                        ToastUtil.showMessage(String.format("提现金额必须小于 %.02f 元", maxMoney));
                    else {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("backCardId", lastChk.getBackCardId());
                        params.put("userId", LocalCookie.getUserID());
                        params.put("money", money);

                        PostData(params, ConfigUrl.getConfigInstance().applyUserEarn, 101, HttpBean.class);
                    }
                }
            });

            // The panel goes below the cards as a footer of the inner ListView.
            listView.getRefreshableView().addFooterView(vheadView);
        }
    }

    @Override
    public void transform(IListEntity<BankCardBean> listBean) {
        // The base class handles the list first; the lines below only adjust the selection and the
        // panels.
        super.transform(listBean);
        if (listBean != null) {
            ArrayList<BankCardBean> list = listBean.getRows();
            if (list != null && list.size() > 0) {
                // Set before the request, so later reloads never fetch the earnings again.
                if (!isSearch) {
                    isSearch = true;
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("userId", LocalCookie.getUserID());

                    PostData(params, ConfigUrl.getConfigInstance().getUserEarn, 102, UserMoneyBean.class, false, 0);
                }

                // Keep the selection across reloads by matching backCardId and switching to the
                // new row object, so the mark lands on the instance the adapter shows. If no row
                // matches, as after the selected card was deleted, the first row is selected.
                if (lastChk == null)
                    lastChk = list.get(0);
                else {
                    BankCardBean oldChk = lastChk;
                    lastChk = list.get(0);
                    for (BankCardBean nowChk : list) {
                        if (oldChk.getBackCardId().equals(nowChk.getBackCardId())) {
                            lastChk = nowChk;
                            break;
                        }
                    }
                }
                // Marks the kept or fallback card, so one row is always checked while the list has
                // rows.
                lastChk.IsChecked = true;
                // Panel visibility is changed through handler instead of directly inside
                // transform.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bc_add_pln.setVisibility(View.GONE);
                        bc_submit_pln.setVisibility(View.VISIBLE);
                    }
                });
                return;
            }
        }
        // Reached for a null reply, null rows or an empty list, and offers adding a card instead
        // of withdrawing. lastChk is not cleared here.
        handler.post(new Runnable() {
            @Override
            public void run() {
                bc_add_pln.setVisibility(View.VISIBLE);
                bc_submit_pln.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public View BindItemView(int position, View itemView, ViewGroup parent) {
        // Held in a final local so both listeners keep this bean even if mEntityBean later
        // changes.
        final BankCardBean bean = mEntityBean;
        aqClient.id(R.id.news_title).text(bean.getBackName());
        mImageLoader.loadCircleImage(bean.getBackLogo(), aqClient.id(R.id.news_img).getImageView(), R.drawable.bg_img_round);
        aqClient.id(R.id.news_content).text("尾号" + bean.getBackCardTailNo());
        aqClient.id(R.id.bc_rdbtn).checked(bean.IsChecked);

        aqClient.id(itemView).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the previous mark first. notifyDataSetChanged then rebinds every row, so
                // each radio button matches its bean's flag.
                if (lastChk != null)
                    lastChk.IsChecked = false;
                lastChk = bean;
                lastChk.IsChecked = true;
                getAdapter().notifyDataSetChanged();
            }
        });

        aqClient.id(itemView).longClicked(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Deletes only after the user confirms. Returning true consumes the long press, so
                // the normal click selection does not also fire.
                Confirm(R.string.delete_this_tip, new ToastUtil.OnDailogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCard(bean.getBackCardId());
                    }
                });
                return true;
            }
        });
        return itemView;
    }

    private void deleteCard(String backCardId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("backCardId", backCardId);
        // Uses the same endpoint the bind page calls with status 1; here the status is -1.
        params.put("backCardStatus", -1);

        PostData(params, ConfigUrl.getConfigInstance().bindBankCard, 103, IEntity.class);
    }

    @Override
    protected void PostBackExt(IEntity bean, int requestCode) {
        // Failed replies are ignored for all three request codes.
        if (!bean.getState())
            return;
        if (requestCode == 101) {
            if (!StringUtil.isEmpty(bean.getMsg())) {
                // The msg field is itself parsed as JSON, and its inner "msg" value is what gets
                // shown.
                ToastUtil.showMessage(JsonUtil.parseObject(bean.getMsg()).getString("msg"));
            }
            else {
                ToastUtil.showMessage("您的申请已经提交成功,请耐心等待!");
            }
            onBackPressed();
        } else if (requestCode == 102) {
            UserMoneyBean moneyBean = (UserMoneyBean) bean;
            if (moneyBean == null)
                return;
            // The smaller of the current balance and the limit, e.g. a balance of 300 with a limit
            // of 200 gives 200.
            maxMoney = moneyBean.advanceNowMoney > moneyBean.maxLimitMoney ? moneyBean.maxLimitMoney : moneyBean.advanceNowMoney;
            minMoney = moneyBean.minLimitMoney;
            
            DecimalFormat df = new DecimalFormat();
            // The pattern drops trailing zeros: 50 prints as 50 and 12.5 as 12.5.
            df.applyPattern("0.##");
            
            bc_lbl_mintxt.setText("提现金额须大于" + df.format(minMoney) + "元，两个工作日到账");
            // Shows the full current balance, which can exceed the withdrawable maxMoney shown in
            // the hint.
            bc_lbl_money.setText(df.format(moneyBean.advanceNowMoney));
            bc_txt_money.setHint("本次最多可提现 "+df.format(maxMoney)+" 元");
        } else if (requestCode == 103) {
            // Reloads with the same parameters. transform then selects the first row if the
            // deleted card was the selected one.
            isDataRefresh = true;
            onLoadData(mParams, mApiUrl);
        }
    }
}
