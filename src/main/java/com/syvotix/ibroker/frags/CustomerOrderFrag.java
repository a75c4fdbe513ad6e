/*
 * Lists one customer's insurance orders for the current user, building a view for each row into a
 * LinearLayout and paging with offset and limit through a load-more button. Fragment_Load sets the
 * filter on mKeyID and the user id. onLoadData turns mPageIndex into an offset, and LoadUI adds
 * rows, skipping order ids already shown, and decides whether the button stays visible. A long
 * press posts a delete with request code 101. Its reply removes the stored row view and raises
 * deleteCount, which the next page's offset subtracts. Refresh goes back to page 1, and a failed
 * load puts back the page number the button had advanced.
 */
package com.syvotix.ibroker.frags;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.frags.FragmentHelper;
import com.syvotix.cfph.library.model.IEntity;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.model.OrderBean;
import com.syvotix.cfph.library.util.JsonUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;
import com.syvotix.ibroker.model.FiltersBean;

import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.customer_order)
public class CustomerOrderFrag extends HoloBaseFragment<IListEntity<OrderBean>> {

    /**
     * Incremented in PostBackExt for each successful delete and read by onLoadData when it
     * computes the offset.
     */
    private int deleteCount = 0;

    @Override
    protected void Fragment_Load() {

        // Registers OrderListFrag's class hash, the same kind of key that DataChangeEvent.Targets
        // is matched against in CustomerListFrag.
        this.noticePageAdd(OrderListFrag.class.hashCode());

        this.mApiUrl = ConfigUrl.getConfigInstance().getCustomerInsuranceList;
        this.mPageIndex = 1;

        FiltersBean filter = new FiltersBean();
        FiltersBean.RuleBean rb = filter.new RuleBean();
        rb.field = "customerId";
        rb.op = "eq";
        rb.data = this.mKeyID;
        filter.getRules().add(rb);

        rb = filter.new RuleBean();
        rb.field = "userId";
        rb.op = "eq";
        rb.data = LocalCookie.getUserID();
        filter.getRules().add(rb);

        this.mParams.put("filters", JsonUtil.toJSONString(filter));

        this.mParams.put("sidx", "updatedAt");
        this.mParams.put("sord", "desc");

        // One full turn around the button's center at constant speed for 600 ms. Repeat count 1
        // plays it twice, so 1200 ms per refresh tap.
        mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
        mRotateAnimation.setDuration(600);
        mRotateAnimation.setRepeatCount(1);
        mRotateAnimation.setRepeatMode(Animation.RESTART);
    }

    @Override
    public void onLoadData(Map<String, Object> params, String apiUrl) {
        // Each successful delete shifts later rows forward on the server, so the offset is pulled
        // back by the delete count to avoid skipping rows. Example: page 3, page size 10, 2
        // deletes gives (3-1)*10-2 = 18. The value is clamped at 0 when deletes outnumber the rows
        // before the page. Page 1 rebuilds the list, so deletes made before it no longer count.
        if (this.mPageIndex == 1) this.deleteCount = 0;
        int offset = ((mPageIndex - 1) * mPageSize) - this.deleteCount;
        if (offset < 0) offset = 0;
        // insuranceType is fixed at 1 for every page of this list.
        params.put("insuranceType", 1);
        params.put("offset", offset);
        params.put("limit", mPageSize);
        super.onLoadData(params, apiUrl);
    }

    @Override
    public void onHttpFailure(Exception ex) {
        // Undoes the increment from loadBtnOnClick so the next tap asks for the same page again.
        // Page 1 is never lowered.
        if (this.mPageIndex > 1) {
            this.mPageIndex--;
        }
        // The button was disabled and relabelled as loading in loadBtnOnClick, so it is restored
        // here or it would stay locked.
        this.c_btn_more.setEnabled(true);
        this.c_btn_more.setText("加载更多...");
        super.onHttpFailure(ex);
    }

    @Override
    public View LoadView(LayoutInflater inflater, ViewGroup container, int layout) {
        // The injected views are used only after super.LoadView returns. Until LoadUI gets rows,
        // the empty placeholder shows and the list and load-more button stay hidden.
        View v = super.LoadView(inflater, container, layout);
        this.c_vinfo_empty.setVisibility(View.VISIBLE);
        this.c_vinfo_list.setVisibility(View.GONE);
        this.c_btn_more.setVisibility(View.GONE);
        return v;
    }

    @Event(value = {R.id.c_btn_refresh})
    private void refreshBtnOnClick(View btn) {
        // The spin starts at once and does not wait for the reply.
        btn.startAnimation(mRotateAnimation);
        // Refresh restarts from page 1, which also clears the delete count (see onLoadData).
        this.mPageIndex = 1;
        this.onLoadData();
    }

    @Event(value = {R.id.c_btn_more})
    private void loadBtnOnClick(View btn) {
        this.c_btn_more.setText("加载中...");
        // Disabled so repeated taps cannot advance the page twice; LoadUI or onHttpFailure enables
        // it again.
        this.c_btn_more.setEnabled(false);
        this.mPageIndex++;
        this.onLoadData();
    }

    @ViewInject(R.id.c_btn_more)
    private Button c_btn_more;
    @ViewInject(R.id.c_vinfo_empty)
    private View c_vinfo_empty;
    @ViewInject(R.id.c_vinfo_list)
    private LinearLayout c_vinfo_list;
    /**
     * View of the row whose delete is awaiting its reply; deleteOrder sets it and PostBackExt
     * clears it.
     */
    private View delChild;
    private RotateAnimation mRotateAnimation;

    private static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

    @Override
    protected void LoadUI(IListEntity<OrderBean> lst) {
        // Page 1 replaces the whole list, while later pages append to it.
        if (this.mPageIndex == 1) this.c_vinfo_list.removeAllViews();
        // A first page without rows shows the empty placeholder and no "load more".
        if (this.c_vinfo_list.getChildCount() < 1) {
            this.c_vinfo_empty.setVisibility(View.VISIBLE);
            this.c_btn_more.setVisibility(View.GONE);
        }
        if (lst != null && lst.getRows() != null && lst.getRows().size() > 0) {
            this.c_vinfo_empty.setVisibility(View.GONE);
            this.c_vinfo_list.setVisibility(View.VISIBLE);
            for (int i = 0; i < lst.getRows().size(); i++) {
                final OrderBean bean = lst.getRows().get(i);
                // Rows are keyed by order id, so an order returned again, for example after the
                // offset shifts back following deletes, is not added twice.
                if (this.c_vinfo_list.findViewWithTag(bean.getInsuranceOrderId()) == null) {
                    final View child = getLayoutInflater().inflate(R.layout.customer_order_item);
                    child.setTag(bean.getInsuranceOrderId());
                    this.aqClient.recycle(child);
                    this.aqClient.id(R.id.co_txt_no).text(bean.getInsuranceOrderNo());
                    this.aqClient.id(R.id.co_name).text(bean.getCustomerName());
                    this.aqClient.id(R.id.co_txt_time).text(bean.getCreatedAt());
                    this.aqClient.id(R.id.co_carno).text(bean.getCarNo());
                    this.aqClient.id(R.id.co_type).text(bean.getPlanTypeName());
                    this.aqClient.id(R.id.co_status).text(bean.getOrderOfferStatusStr());

                    // Every memo starts hidden and the status memo starts red; the switch and the
                    // error message then show only what this status needs.
                    this.aqClient.id(R.id.co_status_memo).textColorId(R.color.red).gone();
                    this.aqClient.id(R.id.co_complete_memo).gone();
                    this.aqClient.id(R.id.co_offer_memo).gone();

                    String errorMsg = bean.getOrderOfferStatusMsg();
                    int imgResId = R.drawable.order_status_2;

                    // Chooses the status icon, which defaults to order_status_2. Example: status 6
                    // with print status 1 and gather status 1 gives order_status_print and a green
                    // status memo. Status 5 keeps order_status_4, and 7 falls back to
                    // order_status_2.
                    switch (bean.getOrderOfferStatus()) {
                        case 1:
                            imgResId = R.drawable.order_status_1;
                            break;
                        case 2:
                            imgResId = R.drawable.order_status_2;
                            break;
                        case 3:
                            imgResId = R.drawable.order_status_3;
                            this.aqClient.id(R.id.co_offer_memo).visible();
                            this.aqClient.id(R.id.co_offer_nums).text(bean.getOrderOfferNums() + "");
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            imgResId = R.drawable.order_status_4;
                            if (bean.getOrderOfferStatus() == 4 || bean.getOrderOfferStatus() == 6) {
                                if (bean.getOrderOfferPrintStatus() != 2) {
                                    imgResId = R.drawable.order_status_print;
                                }

                                if (bean.getOrderOfferGatherStatus() == 1) {
                                    this.aqClient.id(R.id.co_status_memo).textColorId(R.color.green);
                                }
                            } else if (bean.getOrderOfferStatus() == 7) {
                                imgResId = R.drawable.order_status_2;
                            }
                            break;
                        case 8:
                            imgResId = R.drawable.order_status_5;
                            this.aqClient.id(R.id.co_complete_memo).visible();
                            this.aqClient.id(R.id.co_payprice).text(bean.getOfferPayPriceStr());
                            break;
                        default:
                            break;
                    }

                    // The error text shows in the status memo, which is red unless a status of 4
                    // or 6 with gather status 1 turned it green.
                    if (!StringUtil.isEmpty(errorMsg)) {
                        this.aqClient.id(R.id.co_status_memo).visible().text(errorMsg);
                    }
                    this.aqClient.id(R.id.co_status_ico).image(imgResId);

                    // Without a logo the icon keeps whatever the item layout sets.
                    if (!StringUtil.isEmpty(bean.getProductLogo())) {
                        this.mImageLoader.loadImage(bean.getProductLogo(), this.aqClient.id(R.id.co_icon).getImageView(), R.drawable.co_chexian);
                    }

                    this.aqClient.id(child).longClicked(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            Confirm(R.string.delete_this_tip, new ToastUtil.OnDailogClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteOrder(bean.getInsuranceOrderUuid(), child);
                                }
                            });
                            return true;
                        }
                    });

                    this.aqClient.id(child).clicked(new View.OnClickListener() {
                        public void onClick(View v) {

                            //当前已报价，显示价格面板
                            if (bean.getOrderOfferStatus() == 3) {
                                Bundle bd = new Bundle();
                                bd.putSerializable("_object", bean);
                                showWaitingFragment(InsurancePriceFrag.class, bd);
                                return;
                            }

                            String urlStr = ConfigUrl.getConfigInstance().html_car_detail + "?insuranceType=" + bean.getInsuranceType() + "&orderId=" + bean.getInsuranceOrderUuid();
                            if (!StringUtil.isEmpty(bean.getPlanOfferId())) {
                                urlStr += "&planOfferId=" + bean.getPlanOfferId();
                                Bundle bd = new Bundle();
                                bd.putSerializable("mainOrder", bean);
                                FragmentHelper.getInstance().setFormCls(CustomerOrderFrag.this).setUrlTitle(urlStr, "").setBundle(bd).showWebView();
                            } else {
                                showWebFragment(urlStr);
                            }
                        }
                    });

                    this.c_vinfo_list.addView(child);
                }
            }

            // Hides the button once the shown rows reach the server total. Example: total 23 and
            // page size 10 hides it after page 3 adds the last 3 rows. The early return skips the
            // label reset below, but the only branch here that shows the button again falls
            // through to that reset.
            if (this.c_vinfo_list.getChildCount() >= lst.getTotal()) {
                this.c_btn_more.setVisibility(View.GONE);
                return;
            }
            this.c_btn_more.setVisibility(View.VISIBLE);

        }
        this.c_btn_more.setText("加载更多...");
        this.c_btn_more.setEnabled(true);
    }

    private void deleteOrder(String orderUuid, View child) {
        // Kept so PostBackExt knows which view to remove when the reply arrives.
        this.delChild = child;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderUuid);
        params.put("userId", LocalCookie.getUserID());
        this.PostData(params, ConfigUrl.getConfigInstance().deleteInsuranceOrder, 101, IEntity.class);
    }

    @Override
    protected void PostBackExt(IEntity bean, int requestCode) {
        if (bean.getState() && requestCode == 101) {
            // Example: 10 rows loaded and one deleted gives deleteCount 1, so the next page asks
            // for offset 10-1 = 9.
            this.deleteCount++;
            if (this.delChild != null && this.c_vinfo_list.getChildCount() > 0) {
                this.c_vinfo_list.removeView(this.delChild);
            }
            // Deleting the last row shows the empty placeholder again.
            if (this.c_vinfo_list.getChildCount() < 1) {
                this.c_vinfo_empty.setVisibility(View.VISIBLE);
            }
            this.isDataRefresh = true;
            this.delChild = null;
        }
    }

}
