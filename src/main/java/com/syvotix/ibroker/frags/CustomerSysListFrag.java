/*
 * Lists system customers for the current user, filtered by userId, bindType and bindStatus rules.
 * It adds a banner from the cached home index, when there is one, above the list. Each row shows
 * its labels and a bind button; the button posts updateCustomerBindStatus under code 101. On a
 * successful reply, PostBackExt lowers the stored count and reloads the list with the same
 * filters. After each load, a positive total is stored under sysCustomerNum.
 */
package com.syvotix.ibroker.frags;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvotix.cfph.library.model.CustomerBean;
import com.syvotix.cfph.library.model.IEntity;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.model.NewsPageBean;
import com.syvotix.cfph.library.util.JsonUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;
import com.syvotix.ibroker.model.FiltersBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 系統客戶
 */
public class CustomerSysListFrag extends CustomerListFrag {


    @Override
    protected void Fragment_Load() {
        super.Fragment_Load();
        // Registers CustomerListFrag's class hash through noticePageAdd; FirstPageFrag's onEvent
        // shows that events are matched to pages by such class hashes.
        noticePageAdd(CustomerListFrag.class.hashCode());

        mIsFirstShow = false;
        mTitle = getString(R.string.customer_choose);

        // All three rules go into one filter serialized into mParams, which onLoadData in
        // PostBackExt reuses for reloads.
        FiltersBean filter = new FiltersBean();
        FiltersBean.RuleBean r = filter.new RuleBean();
        r.field = "userId";
        r.op = "eq";
        r.data = LocalCookie.getUserID();
        filter.getRules().add(r);

        FiltersBean.RuleBean r1 = filter.new RuleBean();
        r1.field = "bindType";
        r1.op = "eq";
        r1.data = "2";
        filter.getRules().add(r1);

        FiltersBean.RuleBean r2 = filter.new RuleBean();
        r2.field = "bindStatus";
        r2.op = "eq";
        r2.data = "0";
        filter.getRules().add(r2);

        mParams.put("filters", JsonUtil.toJSONString(filter));

        mDataEmptyResId = R.layout.no_data_view;
    }

    @Override
    public void setTitle() {
        super.setTitle();
        if (mTitleBar != null) {
            // Hides the title bar's right button for this list.
            mTitleBar.setRightBtnShow(false);
        }
    }

    ImageView vheadBanner;

    /**
     * Left empty so this list has no search header.
     */
    @Override
    protected void InitHeadSearch(View mainView) {
    }

    @Override
    protected void InitHeadGroup(View mainView) {
        // The home tab caches the index once its reply has come; until then there is no banner.
        final NewsPageBean customerBean = LocalCookie.getIndexInfo() == null ? null : LocalCookie.getIndexInfo().getCustomerBanner();

        if (customerBean != null && !StringUtil.isEmpty(customerBean.getImgUrl())) {
            // The null check makes the banner be built and added only once, even if InitHeadGroup
            // runs again.
            if (vheadBanner == null) {
                vheadBanner = new ImageView(getActivity());
                vheadBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
                BannerAutoFit(vheadBanner, 0.33333333333333333333333333333333f);
                // Loaded at 800 by 800 into a center-cropped view sized by BannerAutoFit with a
                // 1/3 ratio.
                mImageLoader.loadImage(customerBean.getImgUrl(), vheadBanner, 800, 800);

                vheadBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears the image URL before opening the page, as FirstPageFrag does for
                        // headlines.
                        customerBean.setImgUrl("");
                        showWebFragment(customerBean);
                    }
                });

                LinearLayout ly = (LinearLayout) mainView;
                // Index 0 puts the banner above the list; mainView must be a LinearLayout for this
                // cast.
                ly.addView(vheadBanner, 0);
            }
        }
    }

    @Override
    public void onHttpSuccess(IListEntity<CustomerBean> listBean) {
        super.onHttpSuccess(listBean);
        // A zero total leaves the stored count unchanged; the decrement in PostBackExt is what
        // lowers it after a bind.
        if (getAdapter().getTotal() > 0)
            LocalCookie.setCookieInt("sysCustomerNum", getAdapter().getTotal());
    }

    CustomerBean lastCustomer;

    @Override
    public View BindItemView(int position, View itemView, ViewGroup parent) {
        View view = super.BindItemView(position, itemView, parent);
        final CustomerBean bean = mEntityBean;

        aqClient.id(R.id.chk_choose).gone();

        // Labels are joined with commas and the trailing comma is cut, e.g. ["A","B"] gives "A,B,"
        // and then "A,B"; a null or empty list leaves "".
        String lblStr = "";
        if (bean.getCustomerLabel() != null && bean.getCustomerLabel().size() > 0) {
            for (String lbl : bean.getCustomerLabel()) {
                lblStr += lbl + ",";
            }
            lblStr = lblStr.substring(0, lblStr.length() - 1);
        }
        aqClient.id(R.id.c_txt_status).text(lblStr);
        // Clears the row click so only the bind button acts on the row.
        aqClient.id(view).clicked(null);
        aqClient.id(R.id.sysc_btn).visible().clicked(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                lastCustomer = bean;
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("customeId", lastCustomer.getCustomerId());
                params.put("userId", LocalCookie.getUserID());
                // Code 101 routes the reply to PostBackExt, parsed as a plain IEntity.
                PostData(params, ConfigUrl.getConfigInstance().updateCustomerBindStatus, 101, IEntity.class);
            }
        });
        return view;
    }

    @Override
    protected void PostBackExt(IEntity bean, int requestCode) {
        if (bean.getState()) {
            if (requestCode == 101) {
                // The count never drops below zero, e.g. 3 becomes 2, while 0 stays 0.
                int num = LocalCookie.getCookieInt("sysCustomerNum");
                if (num > 0)
                    LocalCookie.setCookieInt("sysCustomerNum", num - 1);

                // Reloads from mApiUrl with the same filter params, with isDataRefresh set before
                // the load.
                isDataRefresh = true;
                onLoadData(mParams, mApiUrl);
            }
        }
    }
}
