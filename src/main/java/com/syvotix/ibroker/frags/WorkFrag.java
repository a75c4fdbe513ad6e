/*
 * Work tab page with six entry panels, each opening its own page, and an optional banner image on
 * top. LoadView adds the banner from the cached index info when the banner has an image URL, and a
 * tap on it opens the banner as a web page.
 */
package com.syvotix.ibroker.frags;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.model.IEntity;
import com.syvotix.cfph.library.model.NewsPageBean;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.LocalCookie;

import org.holoeverywhere.LayoutInflater;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.work_list)
public class WorkFrag extends HoloBaseFragment<IEntity> {
    ImageView vheadBanner;

    /**
     * 页面载入响应事件
     */
    @Override
    protected void Fragment_Load() {
        mIsFirstShow = true;
        mTitle = getString(R.string.tab_btn3_text);
    }

    @Override
    public View LoadView(LayoutInflater inflater, ViewGroup container, int layout) {
        View mainView = super.LoadView(inflater, container, layout);
        // getIndexInfo is dereferenced directly, so cached index info must exist before this view
        // loads; only the banner inside it may be null.
        final NewsPageBean customerBean = LocalCookie.getIndexInfo().getWorkBanner();
        if (customerBean != null)
            customerBean.IsBanner = true;
        // The banner is built only while vheadBanner is still null, so it is created once per
        // fragment instance. It is inserted at index 0 so it sits above the panels in w_main_pln.
        if (customerBean != null && !StringUtil.isEmpty(customerBean.getImgUrl()) && vheadBanner == null) {
            vheadBanner = new ImageView(getActivity());
            vheadBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BannerAutoFit(vheadBanner, 0.24f);
            mImageLoader.loadImage(customerBean.getImgUrl(),vheadBanner, 800, 800);
            vheadBanner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This clears the URL on the bean object itself before showWebFragment
                    // receives it, so later reads of this same object see an empty image URL.
                    customerBean.setImgUrl("");
                    showWebFragment(customerBean);
                }
            });

            LinearLayout ly = (LinearLayout) mainView.findViewById(R.id.w_main_pln);
            ly.addView(vheadBanner, 0);
        }
        return mainView;
    }
    /**
     * 事件响应
     *
     * @param btn
     */
    @Event({R.id.w_car_pln,
            R.id.w_team_pln,
            R.id.w_order_pln,
            R.id.w_bill_pln,
            R.id.w_sales_pln,
            R.id.w_customer_pln
    })
    private void team_plnOnClick(View btn) {
        Bundle bundle = new Bundle();
        // Each panel id maps to one page. Only the team page gets the shared bundle, with
        // teamleader set. The two count pages each get their own bundle holding the current user
        // id as _id and open through showWaitingFragment.
        switch (btn.getId()) {
            case R.id.w_car_pln:
                showFragment(CustomerRadioListFrag.class);
                break;
            case R.id.w_team_pln:
                bundle.putString("teamleader", "teamleader");
                showFragment(WorkTeamFrag.class, bundle);
                break;
            case R.id.w_order_pln:
                showFragment(OrderListFrag.class);
                break;
            case R.id.w_bill_pln:
                Bundle countBundle = new Bundle();
                //统计只能本人
                countBundle.putString("_id", LocalCookie.getUserID());
                showWaitingFragment(BillCountFrag.class, countBundle);
                break;
            case R.id.w_sales_pln:
                // Reuses the countBundle variable declared in the previous case, since switch
                // cases share one scope; the new Bundle keeps the two cases' values apart.
                countBundle = new Bundle();
                //统计也只能本人
                countBundle.putString("_id", LocalCookie.getUserID());
                showWaitingFragment(OrderCountFrag.class, countBundle);
                break;
            case R.id.w_customer_pln:
                showFragment(CustomerCountListFrag.class);
                break;
        }
    }


}
