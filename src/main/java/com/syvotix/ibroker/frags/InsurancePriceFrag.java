/*
 * Lists the price offers of one insurance order as rows, one per offer, and lets the agent change
 * the discount ratio of offers that have a business price. Fragment_Load takes the order from the
 * arguments and sets the list request parameters. LoadUI builds a row for each returned offer, and
 * each adjustable row gets a ChangeListener that owns a ratio picker and recomputes the shown
 * prices locally. Clicking a row either opens the offer detail page at once or, when the ratio was
 * changed, first posts the new ratio and opens the detail from PostBack. mLastProductBean and
 * lastRatio carry the pending change from the click to the reply.
 */
package com.syvotix.ibroker.frags;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.adapter.DropDownAdapter;
import com.syvotix.cfph.library.dialog.MyPopupWindow;
import com.syvotix.cfph.library.frags.FragmentHelper;
import com.syvotix.cfph.library.model.OrderBean;
import com.syvotix.cfph.library.model.OrderProductBean;
import com.syvotix.cfph.library.model.SysDictsBean;
import com.syvotix.cfph.library.view.DropDownPicker;
import com.syvotix.cfph.library.view.MyWheelView;
import com.syvotix.cfph.library.view.OnWheelChangedListener;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 保险产品价格
 */
@ContentView(R.layout.insurance_price)
public class InsurancePriceFrag extends
        HoloBaseFragment<OrderBean> {

    /**
     * Container for the offer rows; each row is tagged with its planOfferId so LoadUI can detect
     * rows it has already added.
     */
    @ViewInject(R.id.co_vinfo_list)
    private LinearLayout co_vinfo_list;

    /**
     * Order passed in by the caller; it is also reused and modified by showOrderDetail, so the
     * detail page receives the last chosen planOfferId.
     */
    private OrderBean mainOrder;

    @Override
    protected void Fragment_Load() {
        mTitle = getString(R.string.order_info);
        mApiUrl = ConfigUrl.getConfigInstance().getOrderProductsList;
        // Without "_object" the order stays null and no orderId or insuranceType is added to the
        // request.
        if (getArguments().containsKey("_object")) {
            mainOrder = (OrderBean) getArguments().getSerializable("_object");
            mParams.put("orderId", mainOrder.getInsuranceOrderUuid());
            mParams.put("insuranceType", mainOrder.getInsuranceType());
        }
    }

    @Override
    protected void LoadUI(OrderBean obj) {
        // An empty or missing offer list leaves any rows already shown untouched.
        if (obj == null || obj.getOffersVoList() == null || obj.getOffersVoList().size() <= 0)
            return;
        List<OrderProductBean> plist = obj.getOffersVoList();
        for (int i = 0; i < plist.size(); i++) {
            final OrderProductBean bean = plist.get(i);
            // Skipping offers whose row already exists keeps repeated loads from adding duplicate
            // rows.
            View vv = co_vinfo_list.findViewWithTag(bean.getPlanOfferId());
            if (vv != null) continue;
            final View child = getLayoutInflater().inflate(R.layout.insurance_price_item);
            child.setTag(bean.getPlanOfferId());
            // Points aqClient at the new row, so the following id() lookups find views inside this
            // row rather than in the fragment layout.
            aqClient.recycle(child);
            mImageLoader.loadImage(bean.getProductLogo(), aqClient.id(R.id.in_com_icon).getImageView());
            aqClient.id(R.id.in_com_name).text(bean.getProductName());
            //原价
            aqClient.id(R.id.in_orgprice).getTextView().getPaint().setFlags(Paint.ANTI_ALIAS_FLAG + Paint.STRIKE_THRU_TEXT_FLAG);
            // Struck-through original company price, followed by the two discounted prices that
            // the ratio picker rewrites.
            aqClient.id(R.id.in_orgprice).text(bean.getPriceString(bean.getPlanInsuranceCompanyPrice(), ""));
            final TextView tv_newprice = aqClient.id(R.id.in_newprice).text(bean.getPriceString(bean.getPlanUkbPrice(), "")).getTextView();
            final TextView tv_lastprice = aqClient.id(R.id.in_lastprice).text(bean.getPriceString(bean.getPlanUserAllot(), "")).getTextView();
            //  折扣率
            final TextView tv_ratio_txt = aqClient.id(R.id.in_ratio_txt).text(String.format("%.0f%%", bean.getPlanUkbRatio())).getTextView();
            // Only offers with a business price get the ratio picker; the others show a message
            // instead and open the detail directly on click.
            if (bean.getBusinessPrice() > 0) {
                tv_ratio_txt.setVisibility(View.VISIBLE);
                aqClient.id(R.id.in_new_ratio_set).visible();
                aqClient.id(R.id.in_ratio_msg).gone();
                // The instance is not stored; it stays alive through the click and wheel listeners
                // it registers on the row.
                new ChangeListener(child, tv_ratio_txt, bean, tv_newprice, tv_lastprice);
            } else {
                tv_ratio_txt.setVisibility(View.GONE);
                aqClient.id(R.id.in_new_ratio_set).gone();
                aqClient.id(R.id.in_ratio_msg).visible();
                aqClient.id(child).clicked(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showOrderDetail(bean);
                    }

                });
            }
            co_vinfo_list.addView(child);
        }
    }

    /**
     * Per-row state for an adjustable offer: the chosen ratio, the picker popup and the price
     * views to update.
     */
    private class ChangeListener {
        Button settingBtn;
        View MainView;
        TextView mPicker;
        OrderProductBean mProductBean;
        TextView tv_newprice, tv_lastprice;
        private DropDownAdapter dropAdptCom;
        private DropDownPicker dropDownList;
        private MyPopupWindow choosePopup = null;
        /**
         * Starts at the offer's saved ratio; a row click compares against that saved ratio to
         * decide whether a save is needed.
         */
        private double currentRatio;//当前折扣率

        public ChangeListener(View v, TextView picker, OrderProductBean bean, TextView nprice, TextView qprice) {
            MainView = v;
            settingBtn = (Button) MainView.findViewById(R.id.in_new_ratio_set);
            mPicker = picker;
            mProductBean = bean;
            tv_newprice = nprice;
            tv_lastprice = qprice;

            currentRatio = bean.getPlanUkbRatio();
            dropDownList = new DropDownPicker(getActivity());
            dropAdptCom = new DropDownAdapter();
            // One entry per whole percent from the truncated minimum to the truncated maximum,
            // inclusive; for example, min 10 and max 15 give six entries, "10%" to "15%". If the
            // minimum is above the maximum, the list is empty.
            for (int i = (int) bean.getProductMinRatio(); i <= (int) bean.getProductMaxRatio(); i++) {
                SysDictsBean item = new SysDictsBean();
                item.setDictName(String.valueOf(i) + "%");
                item.setDictValue(String.valueOf(i));
                dropAdptCom.add(item);
            }
            dropDownList.setAdapter(dropAdptCom);
            // Preselects the saved ratio, truncated to an integer to match the entry values.
            dropDownList.setSelectValue(String.valueOf((int) currentRatio));
            dropDownList.setChangedListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(MyWheelView wheel, int oldValue, int newValue) {
                    SysDictsBean _item = dropDownList.getSelectItem();
                    if (_item != null) {
                        // The entry value is the bare number, without the percent sign shown in
                        // the name.
                        currentRatio = Double.parseDouble(_item.getDictValue());
                        mPicker.setText(_item.getDictName());

                        if (mProductBean.getBusinessPrice() > 0) {
                            //更新折扣率的时候 重新计算报价
                            //客户积分（b）=UKB排产原价B*（UKB可给予最大折扣率A%-比例C%）+UKB排产原价B*分润系数D%*结算系数E%
                            double point = mProductBean.getBusinessPrice() * (mProductBean.getProductMaxRatio() - currentRatio) / 100;
                            point += mProductBean.getBusinessPrice() * mProductBean.getAllotBonusRatio() * mProductBean.getLevelRatio() / 10000;

                            //最低报价(c1) = UKB排产原价B* 比例C%+交强商业险
                            double realprice = mProductBean.getBusinessPrice() * (100 - currentRatio) / 100 + mProductBean.getJqxCcsPrice();
                            // Example: B=1000, max ratio 30, C=20, D=10, E=50 and compulsory price
                            // 950.5 give point 100+50=150 and realprice 800+950.5=1750.5. The
                            // price is floored to 1750, and the 0.5 fraction is taken off the
                            // points, which leaves 149.5.
                            double integer = Math.floor(realprice);
                            point -= (realprice - integer);//抹平
                            if (point < 1) {//向下取整，抹除积分
                                point = 0;
                            }

                            // Only the displayed texts change here; the bean keeps its saved ratio
                            // until a save succeeds.
                            tv_newprice.setText(mProductBean.getPriceString(integer, ""));
                            tv_lastprice.setText(mProductBean.getPriceString(point, ""));
                        }
                    }
                }
            });

            choosePopup = new MyPopupWindow(getActivity(), dropDownList);
            // Popup title combines the product name with the allowed range, each bound printed
            // without decimals.
            choosePopup.setTitle(bean.getProductName() + String.format(",优惠范围(%1$.0f%%-%2$.0f%%)", bean.getProductMinRatio(), bean.getProductMaxRatio()));

            settingBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    choosePopup.show(convertView);
                }
            });
            MainView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A changed ratio is saved first, and the detail opens only after a successful
                    // reply in PostBack. These fields are shared across rows, so the latest click
                    // decides which offer PostBack updates.
                    if (currentRatio != mProductBean.getPlanUkbRatio()) {
                        mLastProductBean = mProductBean;
                        lastRatio = currentRatio;
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("orderId", mainOrder.getInsuranceOrderUuid());
                        params.put("insuranceType", mainOrder.getInsuranceType());
                        params.put("planOfferId", mProductBean.getPlanOfferId());
                        params.put("ratio", lastRatio);//折扣率
                        params.put("userId", LocalCookie.getUserID());
                        // Request code 101 is the one PostBack reacts to.
                        PostData(params, ConfigUrl.getConfigInstance().saveOrUpdateInsuranceRatio, 101);//返回刷新
                    } else {
                        showOrderDetail(mProductBean);
                    }
                }
            });
        }

    }

    private void showOrderDetail(OrderProductBean bean) {
        // Records the chosen offer on the shared order, which goes to the detail page both in the
        // query string and in the bundle.
        mainOrder.setPlanOfferId(bean.getPlanOfferId());
        String pageUrl = ConfigUrl.getConfigInstance().html_car_detail + "?planOfferId=" + mainOrder.getPlanOfferId()
                + "&insuranceType=" + mainOrder.getInsuranceType() + "&orderId="
                + mainOrder.getInsuranceOrderUuid();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mainOrder", mainOrder);
        FragmentHelper.getInstance().setFormCls(this).setUrlTitle(pageUrl, "").setBundle(bundle).showWebView();
    }

    private OrderProductBean mLastProductBean;
    private double lastRatio;

    @Override
    protected void PostBack(OrderBean rtnObj, int reqCode) {
        // Requires both a successful state and request code 101. The bean's ratio is updated only
        // then, so later clicks compare against the saved value.
        if (rtnObj.getState() && reqCode == 101) {//折扣率更新后重新刷新
            isDataRefresh = true;
            mLastProductBean.setPlanUkbRatio(lastRatio);
            showOrderDetail(mLastProductBean);
        }
    }

    @Override
    public View LoadView(LayoutInflater inflater, ViewGroup container, int layout) {
        View mView = super.LoadView(inflater, container, layout);
        // Fills the order header fields; when no order was passed, they stay as the layout defines
        // them.
        if (mainOrder != null) {
            aqClient.id(R.id.co_txt_no).text(mainOrder.getInsuranceOrderNo());
            aqClient.id(R.id.co_name).text(mainOrder.getCustomerName());
            aqClient.id(R.id.co_time).text(mainOrder.getCreatedAt());
            aqClient.id(R.id.co_carno).text(mainOrder.getCarNo());
            aqClient.id(R.id.co_type).text(mainOrder.getPlanTypeName());
        }
        return mView;
    }
}
