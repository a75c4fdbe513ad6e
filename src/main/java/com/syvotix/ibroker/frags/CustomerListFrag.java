/*
 * Shows the signed-in user's bound customers (bindStatus "1") in a pull-to-refresh list on top of
 * ListViewBaseFragment, with the most recently updated first. Fragment_Load places the request
 * filters as JSON in the shared mParams. A search header sits above the list and a button header
 * sits inside it. Searching replaces that filters entry, so every later load uses the search until
 * the text is cleared. Tapping a row opens its detail screen, and a long press posts a save with
 * customerStatus -1 whose reply, under request code 101, is handled in PostBackExt. A push count
 * that arrives through onEvent is kept in the sysCustomerNum cookie and shown as a badge on the
 * button header.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvotix.cfph.library.ListViewBaseFragment;
import com.syvotix.cfph.library.act.ImageViewsAct;
import com.syvotix.cfph.library.events.DataChangeEvent;
import com.syvotix.cfph.library.model.CustomerBean;
import com.syvotix.cfph.library.model.IEntity;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.util.JsonUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.TimeUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;
import com.syvotix.ibroker.model.FiltersBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.x;

public class CustomerListFrag extends ListViewBaseFragment<IListEntity<CustomerBean>, CustomerBean> {
    /**
     * Button header added inside the list; stays null until InitHeadGroup runs, so the badge code
     * checks it before use.
     */
    private View vheadGroup = null;
    /**
     * Search header placed above the list; the null check in InitHeadSearch inflates and adds it
     * only once.
     */
    private View vhead = null;
    private EditText etSearch;
    private Button btnSearch;
    private ImageView ivDeleteText;

    @Override
    protected void Fragment_Load() {
        // The base list reads these fields when it loads, so they must be set here before the
        // first request.
        this.mIsFirstShow = true;
        this.mTitle = getString(R.string.tab_btn2_text);
        this.mLayout_View_item = R.layout.customer_list_item;
        this.mApiUrl = ConfigUrl.getConfigInstance().getCustomerList;

        // Default filter with two "eq" rules, on the current user id and on bindStatus "1". The
        // text watcher rebuilds the same pair when the search box is emptied.
        FiltersBean filter = new FiltersBean();
        FiltersBean.RuleBean rb = filter.new RuleBean();
        rb.field = "userId";
        rb.op = "eq";
        rb.data = LocalCookie.getUserID();
        filter.getRules().add(rb);

        rb = filter.new RuleBean();
        rb.field = "bindStatus";
        rb.op = "eq";
        rb.data = "1";
        filter.getRules().add(rb);

        // The filter goes out as one JSON string under "filters"; the search handlers overwrite
        // this same key.
        this.mParams.put("filters", JsonUtil.toJSONString(filter));
        this.mParams.put("sidx", "updatedAt");
        this.mParams.put("sord", "desc");

        this.mDataEmptyResId = R.layout.no_customer_view;
    }

    @Override
    public void setTitle() {
        super.setTitle();
        if (this.mTitleBar != null) {
            this.mTitleBar.setRightButton(R.drawable.customer_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addBtnOnClick(v);
                }
            });
        }

        // The stored push count lets the badge reappear when the title is rebuilt. It is skipped
        // while vheadGroup is still null, and onEvent then sets it when the next push arrives.
        int num = LocalCookie.getCookieInt("sysCustomerNum");
        if (num > 0 && vheadGroup != null) {
            ShwoBageView(num, vheadGroup.findViewById(R.id.cu_txt_push));
        }
    }

    /**
     * Adds both headers here, before the adapter is set. On older Android versions ListView
     * accepts header views only before setAdapter.
     */
    @Override
    public void addHeadViewBeforSetAdapter(PullToRefreshListView listView, View mainView) {
        listView.getRefreshableView().setDividerHeight(0);
        this.InitHeadSearch(mainView);
        this.InitHeadGroup(mainView);

        // The empty-state layout has its own add button, which leads to the same edit screen as
        // the title bar button.
        if (this.mDataEmptyView != null) {
            View btn = this.mDataEmptyView.findViewById(R.id.c_btn_add);
            if (btn != null) btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addBtnOnClick(v);
                }
            });
        }
    }

    protected void addBtnOnClick(View btn) {
        this.showFragment(CustomerEditFrag.class);
    }

    /* 头部搜索 */
    protected void InitHeadSearch(View mainView) {
        // Inflated once; later calls keep the existing header and its listeners.
        if (this.vhead == null) {
            this.vhead = getLayoutInflater().inflate(R.layout.customer_head_search, null);
            this.aqClient.recycle(this.vhead);
            this.ivDeleteText = (ImageView) this.vhead.findViewById(R.id.ivDeleteText);
            this.etSearch = (EditText) this.vhead.findViewById(R.id.etSearch);
            this.btnSearch = (Button) this.vhead.findViewById(R.id.btnSearch);

            this.ivDeleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting empty text fires afterTextChanged, which restores the default filter
                    // and reloads.
                    etSearch.setText("");
                }
            });

            this.etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Emptying the box restores the default two-rule filter, hides the clear and
                    // search buttons, and reloads. Typing only shows the buttons, because a search
                    // runs only from btnSearch.
                    if (s.length() == 0) {
                        FiltersBean filter = new FiltersBean();
                        FiltersBean.RuleBean rb = filter.new RuleBean();
                        rb.field = "userId";
                        rb.op = "eq";
                        rb.data = LocalCookie.getUserID();
                        filter.getRules().add(rb);

                        rb = filter.new RuleBean();
                        rb.field = "bindStatus";
                        rb.op = "eq";
                        rb.data = "1";
                        filter.getRules().add(rb);
                        mParams.put("filters", JsonUtil.toJSONString(filter));
                        ivDeleteText.setVisibility(View.GONE);
                        btnSearch.setVisibility(View.GONE);
                        onLoadData();
                    } else {
                        ivDeleteText.setVisibility(View.VISIBLE);
                        btnSearch.setVisibility(View.VISIBLE);
                    }
                }
            });

            this.btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is trimmed, so input of only spaces becomes an empty string and is
                    // still sent as the data of both "cn" rules.
                    String strSearch = etSearch.getText().toString().trim();
                    FiltersBean filter = new FiltersBean();
                    FiltersBean.RuleBean rb = filter.new RuleBean();
                    rb.field = "userId";
                    rb.op = "eq";
                    rb.data = LocalCookie.getUserID();
                    filter.getRules().add(rb);

                    FiltersBean.RuleBean rb1 = filter.new RuleBean();
                    rb1.field = "customerName";
                    rb1.op = "cn";
                    rb1.data = strSearch;

                    FiltersBean.RuleBean rb2 = filter.new RuleBean();
                    rb2.field = "customerPhone";
                    rb2.op = "cn";
                    rb2.data = strSearch;

                    FiltersBean.RuleBean rb3 = filter.new RuleBean();
                    rb3.field = "bindStatus";
                    rb3.op = "eq";
                    rb3.data = "1";

                    // Rules are added in the order userId, customerName, customerPhone,
                    // bindStatus, so the name and phone rules carry the same search text.
                    filter.getRules().add(rb1);
                    filter.getRules().add(rb2);
                    filter.getRules().add(rb3);
                    mParams.put("filters", JsonUtil.toJSONString(filter));

                    onLoadData();
                }
            });

            // mainView must be a LinearLayout or the cast fails; index 0 puts the search bar above
            // the list, so it does not scroll with the rows.
            LinearLayout ly = (LinearLayout) mainView;
            ly.addView(this.vhead, 0);
        }
    }

    /* 标签，归组 */
    protected void InitHeadGroup(View mainView) {
        if (this.vheadGroup == null) {
            this.vheadGroup = getLayoutInflater().inflate(R.layout.customer_list_head, null);
            // Injection binds onGroupHeadClick to this header's buttons; without it the group and
            // sys buttons do nothing.
            x.view().inject(this, this.vheadGroup);
            this.mListView.getRefreshableView().addHeaderView(this.vheadGroup);
        }
    }

    @Event(value = {R.id.c_btn_group, R.id.c_btn_sys})
    private void onGroupHeadClick(View view) {
        // Any click other than c_btn_group comes from c_btn_sys, the only other id bound to this
        // method.
        if (view.getId() == R.id.c_btn_group) {
            this.showFragment(LabelListFrag.class);
        } else {
            this.showFragment(CustomerSysListFrag.class);
        }
    }

    @Override
    public void onEvent(DataChangeEvent dataEvent) {
        if (dataEvent == null) return;
        // Events are addressed by class hashCode, so an event that does not list this class is
        // ignored.
        if (!dataEvent.Targets.contains(this.getClass().hashCode())) return;
        isDataRefresh = true;
        isDataLoad = false;
        // A push notice with message "PushMsgArrived" only updates the badge. Its code field
        // carries the count, and the flags are set the other way round from an ordinary data
        // change.
        if (dataEvent.Result != null && dataEvent.Result.getMsg() != null && dataEvent.Result.getMsg().equals("PushMsgArrived")) {
            isDataRefresh = false;
            isDataLoad = true;
            int num = dataEvent.Result.getCode();
            LocalCookie.setCookieInt("sysCustomerNum", num);
            if (this.vheadGroup != null) {
                ShwoBageView(num, this.vheadGroup.findViewById(R.id.cu_txt_push));
            }
        }
    }

    @Override
    public View BindItemView(int position, View itemView, ViewGroup parent) {
        // The row's bean is read from mEntityBean, not looked up by position.
        final CustomerBean bean = this.mEntityBean;
        this.aqClient.id(R.id.c_name).text(bean.getCustomerName());
        this.aqClient.id(R.id.c_txt_status).text(bean.getVisitType());
        // The listener is cleared first because item views are reused, so a row without an image
        // would otherwise keep the previous row's viewer click.
        this.aqClient.id(R.id.c_head_img).clicked((View.OnClickListener) null);

        if (!StringUtil.isEmpty(bean.getHeadImg())) {
            this.aqClient.id(R.id.c_head_img).clicked(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle bd = new Bundle();
                    bd.putBoolean("image_browse_from_bbs", true);
                    ArrayList<String> photoPaths = new ArrayList<String>();
                    photoPaths.add(bean.getHeadImg());
                    bd.putStringArrayList("image_browse_extras", photoPaths);
                    ToastUtil.startActivity(getActivity(), ImageViewsAct.class, bd);
                }
            });

            this.mImageLoader.loadImage(bean.getHeadImg(), this.aqClient.id(R.id.c_head_img).getImageView(), R.drawable.customer_head);
        } else {
            this.aqClient.id(R.id.c_head_img).image(R.drawable.customer_head);
        }

        // The tag icon shows only when isAgentCreate is exactly 2; any other value hides it.
        if (bean.getIsAgentCreate() == 2) {
            this.aqClient.id(R.id.c_head_tag).visible();
        } else {
            this.aqClient.id(R.id.c_head_tag).gone();
        }

        this.aqClient.id(R.id.c_date).text(TimeUtil.converTime(bean.getUpdatedAt())).visible();

        this.aqClient.id(itemView).clicked(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bd = new Bundle();
                bd.putSerializable("_object", bean);
                bd.putString("_id", bean.getCustomerId());
                showWaitingFragment(CustomerDetailFrag.class, bd);
            }
        });

        this.aqClient.id(itemView).longClicked(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Confirm(R.string.delete_this_tip, new ToastUtil.OnDailogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCustomer(bean.getCustomerId());
                    }
                });
                // Returning true consumes the long press, so the row's normal click does not also
                // fire.
                return true;
            }
        });

        return itemView;
    }

    private void deleteCustomer(String cid) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("customerId", cid);
        params.put("userId", LocalCookie.getUserID());
        params.put("customerStatus", -1);
        // Request code 101 is the value PostBackExt checks to recognise the reply to this delete.
        this.PostData(params, ConfigUrl.getConfigInstance().saveOrUpdateCustomer, 101, IEntity.class);
    }

    @Override
    protected void PostBackExt(IEntity bean, int requestCode) {
        // On a successful delete, the row is removed from the adapter locally instead of reloading
        // the list. The reply carries the saved customer's id, so each reply removes its own row
        // even when a second delete was sent before it arrived.
        if (bean.getState() && requestCode == 101) {
            this.isDataRefresh = true;
            // The loop removes at most one row per reply. If Remove changes the list being
            // iterated, the break right after it stops the loop from advancing over the changed
            // list.
            for (CustomerBean c : getAdapter().getList()) {
                if (c.getCustomerId().equals(bean.getMsg())) {
                    getAdapter().Remove(c);
                    break;
                }
            }
        }
    }
}
