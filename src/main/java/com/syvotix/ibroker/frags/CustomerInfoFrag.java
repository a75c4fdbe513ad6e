/*
 * Shows and edits the first car on record for one customer. It loads the car list for the customer
 * id in mKeyID, or uses car rows passed in the arguments, then shows the owner id, the plate
 * number and up to four document photos. Tapping a photo slot starts a chain of events, matched by
 * this fragment's hashCode: image picked, image uploaded, car record saved with request code 101,
 * local copy updated. tempBtnId and tempImgUrl carry the tapped slot and the uploaded URL across
 * that chain. A DataChangeEvent with target 110 checks the car data before it opens the quote web
 * page.
 */
package com.syvotix.ibroker.frags;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.events.DataChangeEvent;
import com.syvotix.cfph.library.events.ImageDataEvent;
import com.syvotix.cfph.library.events.ImageUploadEvent;
import com.syvotix.cfph.library.model.CarInfoBean;
import com.syvotix.cfph.library.model.CustomerBean;
import com.syvotix.cfph.library.model.HttpBean;
import com.syvotix.cfph.library.model.IEntity;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.JsonUtil;
import com.syvotix.cfph.library.util.ScreenUtils;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.model.FiltersBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.holoeverywhere.LayoutInflater;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 补全车辆信息
 */
@ContentView(R.layout.customer_info)
public class CustomerInfoFrag extends HoloBaseFragment<IListEntity<CarInfoBean>> {

    private CustomerBean mainCustomer;
    private CarInfoBean mainCarInfo;
    private String myCarId;

    /**
     * View id of the photo slot tapped last. Each tap overwrites it, and the upload and
     * save-response handlers read it to choose the car field that is written.
     */
    private int tempBtnId;
    /**
     * URL from the last successful upload. It is kept between sending the save request and getting
     * its response, which then stores it in mainCarInfo.
     */
    private String tempImgUrl;

    /**
     * URLs of the photos that are present, in display order. Each position matches the tag of its
     * image view, so the browser opens on the tapped photo. For example, if travelCard1 is empty
     * and travelCard2 is set, travelCard2 is at index 0 and car_img_driver2 gets tag 0.
     */
    private ArrayList<String> urlList;

    @ViewInject(R.id.car_btn_detail)
    private TextView car_btn_detail;

    @ViewInject(R.id.car_ly_body)
    private View car_ly_body;

    /**
     * Found in the activity the first time it is needed, when the body is expanded.
     */
    ScrollView scrollView;

    @Override
    protected void Fragment_Load() {
        // offset 0 with limit Integer.MAX_VALUE asks for every row in one page, and the filter
        // keeps only rows whose customerId equals mKeyID.
        mApiUrl = ConfigUrl.getConfigInstance().getCustomerCarList;

        isDataLoad = true;

        mParams.put("offset", 0);
        mParams.put("limit", Integer.MAX_VALUE);

        FiltersBean filter = new FiltersBean();
        FiltersBean.RuleBean r = filter.new RuleBean();
        r.field = "customerId";
        r.op = "eq";
        r.data = mKeyID;
        filter.getRules().add(r);

        // Reset so the quote check sees no car until ReLoadData copies an id from mainCarInfo.
        myCarId = "";
        mParams.put("filters", JsonUtil.toJSONString(filter));

        // Car rows passed in with the customer fill mEntityBean at once, so there is data before
        // any request returns.
        if (getArguments().containsKey("_object")) {
            mainCustomer = (CustomerBean) getArguments().getSerializable("_object");
            if (mainCustomer != null && mainCustomer.getCarInfo() != null) {
                mEntityBean = new IListEntity<CarInfoBean>();
                mEntityBean.setRows(mainCustomer.getCarInfo());
            }
        }
    }

    /**
     * Pushes mainCarInfo into the views and refreshes myCarId. It is called after a list load and
     * after a successful save, so it must be able to run again on a filled screen.
     */
    private void ReLoadData(){
        if (mainCarInfo != null) {
            myCarId = mainCarInfo.getCustomerCarId();

            if(!StringUtil.isEmpty(mainCarInfo.getCarOwnerCard()))
                aqClient.id(R.id.car_txt_ownerid).text(mainCarInfo.getCarOwnerCard()).visible();
            else
                aqClient.id(R.id.car_txt_ownerid).gone();

            if(!StringUtil.isEmpty(mainCarInfo.getCarNo()))
                aqClient.id(R.id.car_txt_licenseNo).text(mainCarInfo.getCarNo()).visible();
            else
                aqClient.id(R.id.car_txt_licenseNo).gone();

            // The list is reused and cleared, so running this again does not leave stale URLs in
            // it or add them twice.
            if (urlList == null)
                urlList = new ArrayList<>();
            else
                urlList.clear();

            // The index grows only for photos that are present, which keeps each view tag equal to
            // its URL's position in urlList.
            int loadIndex = 0;
            if (!StringUtil.isEmpty(mainCarInfo.getTravelCard1())) {
                urlList.add(mainCarInfo.getTravelCard1());
                mImageLoader.loadImage(mainCarInfo.getTravelCard1(),
                        aqClient.id(R.id.car_img_driver1).tag(loadIndex++).getImageView());
            }
            if (!StringUtil.isEmpty(mainCarInfo.getTravelCard2())) {
                urlList.add(mainCarInfo.getTravelCard2());
                mImageLoader.loadImage(mainCarInfo.getTravelCard2(),
                        aqClient.id(R.id.car_img_driver2).tag(loadIndex++).getImageView());
            }
            if (!StringUtil.isEmpty(mainCarInfo.getCarOwnerCard1())){
                urlList.add(mainCarInfo.getCarOwnerCard1());
                mImageLoader.loadImage(mainCarInfo.getCarOwnerCard1(),
                        aqClient.id(R.id.car_img_ownerid1).tag(loadIndex++).getImageView());
            }
            if (!StringUtil.isEmpty(mainCarInfo.getCarOwnerCard2())){
                urlList.add(mainCarInfo.getCarOwnerCard2());
                mImageLoader.loadImage(mainCarInfo.getCarOwnerCard2(),
                        aqClient.id(R.id.car_img_ownerid2).tag(loadIndex++).getImageView());
            }
        }
    }

    @Override
    protected void LoadUI(IListEntity<CarInfoBean> lst) {
        // Only the first row is used. An empty or null list leaves the current mainCarInfo in
        // place, including one built after an upload.
        if (lst != null && lst.getRows() != null && lst.getRows().size() > 0)
            mainCarInfo = lst.getRows().get(0);

        if (mainCarInfo != null) {
            ReLoadData();
        }
    }

    @Event({R.id.car_img_driver1, R.id.car_img_driver2, R.id.car_img_ownerid1, R.id.car_img_ownerid2})
    private void carImgOnClick(View btn) {
        Bundle bundle = null;
        // The browse bundle is built only when the view has a tag and URLs exist. Otherwise the
        // photo dialog gets a null bundle.
        if (btn.getTag() != null && urlList != null && urlList.size() > 0) {
            bundle = new Bundle();
            bundle.putStringArrayList("image_browse_extras", urlList);
            // The tag was stored as an Integer and is read back through its string form.
            bundle.putInt("image_browser_index", Integer.parseInt(btn.getTag().toString()));
        }

        tempBtnId = btn.getId();
        // hashCode() goes out as the event code, so only this fragment handles the image that
        // comes back.
        mToastUtil.showPhotoDialog(btn, 2, hashCode(), bundle);
    }

    public void onEvent(ImageDataEvent event) {
        if (event != null && event.ImgFile != null) {
            // Upload is started only for images requested by this fragment. The same code is
            // passed on, so the ImageUploadEvent handler can match the result.
            if (event.EventCode == hashCode()) {
                showPostDialog();

                AppUtil.doUploadImgAction(getActivity(), event.ImgFile, event.EventCode);
            }
        }
    }

    public void onEvent(ImageUploadEvent event) {
        if (event != null && event.Target == hashCode()) {
            if (event.UpFile != null) {
                Map<String, Object> params = new HashMap<String, Object>();
                // customerCarId is sent only when a car id is known. With no id the save creates a
                // new car record, whose id comes back in PostBackExt.
                if (mainCustomer != null) {
                    params.put("customerId", mainCustomer.getCustomerId());
                    if(!StringUtil.isEmpty(myCarId))
                        params.put("customerCarId", myCarId);
                }

                tempImgUrl = event.UpFile.getUrl();

                // travelCard1 is the field used if tempBtnId matches none of the four slots.
                String txtfiled = "travelCard1";
                switch (tempBtnId) {
                    case R.id.car_img_driver1:
                        txtfiled = "travelCard1";
                        break;
                    case R.id.car_img_driver2:
                        txtfiled = "travelCard2";
                        break;
                    case R.id.car_img_ownerid1:
                        txtfiled = "carOwnerCard1";
                        break;
                    case R.id.car_img_ownerid2:
                        txtfiled = "carOwnerCard2";
                        break;
                }

                params.put(txtfiled, tempImgUrl);
                params.put("status",1);
                // Request code 101 is what PostBackExt checks for before it applies tempImgUrl.
                PostData(params, ConfigUrl.getConfigInstance().saveOrUpdateCustomerCar, 101, HttpBean.class);
            } else {
                // A failed upload closes the waiting dialog opened in the ImageDataEvent handler
                // and shows the error code.
                dismissWaitingDialog();
                ToastUtil.showMessage(R.string.action_error, event.ErrorCode);
            }
        }
    }

    @Override
    protected void PostBackExt(IEntity bean, int requestCode) {
        // Only successful responses to the image save are handled here.
        if (bean.getState() && requestCode == 101) {
            HttpBean resp = (HttpBean) bean;

            if (mainCarInfo == null) {
                // The first upload for a customer with no car creates a local record whose id is
                // the response data. The next upload then sends customerCarId, and ReLoadData sets
                // myCarId from it.
                mainCarInfo = new CarInfoBean();
                mainCarInfo.setCustomerCarId(resp.getData());
            }

            switch (tempBtnId) {
                case R.id.car_img_driver1:
                    mainCarInfo.setTravelCard1(tempImgUrl);
                    break;
                case R.id.car_img_driver2:
                    mainCarInfo.setTravelCard2(tempImgUrl);
                    break;
                case R.id.car_img_ownerid1:
                    mainCarInfo.setCarOwnerCard1(tempImgUrl);
                    break;
                case R.id.car_img_ownerid2:
                    mainCarInfo.setCarOwnerCard2(tempImgUrl);
                    break;
            }

            ReLoadData();
        }
    }

    @Override
    public View LoadView(LayoutInflater inflater, ViewGroup container, int resource) {
        View v = super.LoadView(inflater, container, resource);

        // Index 0 is the left compound drawable. setCompoundDrawables uses bounds as given, so the
        // bounds are set first, to a 15dp square.
        Drawable leftimg = car_btn_detail.getCompoundDrawables()[0];
        leftimg.setBounds(0, 0, ScreenUtils.dip2px(15f), ScreenUtils.dip2px(15f));
        car_btn_detail.setCompoundDrawables(leftimg, null, null, null);

        changeTextView(aqClient.id(R.id.car_txt_row1).getTextView());

        return v;
    }

    @Event({R.id.car_ly_head})
    private void car_ly_headOnClick(View btn) {
        // Toggles the collapsible body and switches the header label between the expand and
        // collapse texts.
        if (car_ly_body.getVisibility() == View.VISIBLE) {
            car_ly_body.setVisibility(View.GONE);
            aqClient.id(R.id.car_txt_head).text("展开");
        } else {
            car_ly_body.setVisibility(View.VISIBLE);
            aqClient.id(R.id.car_txt_head).text("收起");
            // The scroll is posted so it runs after layout, once the expanded body's height is
            // counted and fullScroll can reach the new bottom.
            car_ly_body.post(new Runnable() {
                @Override
                public void run() {
                    if (scrollView == null)
                        scrollView = (ScrollView) getActivity().findViewById(R.id.scroll_view);

                    if (scrollView != null)
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    @Event({R.id.car_btn_detail})
    private void EditBtnOnClick(View btn) {
        Bundle bundle = new Bundle();

        CarInfoBean bean;
        // An existing car is passed on as it is, so setting customerId below also changes
        // mainCarInfo. A new car is prefilled with the customer's name.
        if(mainCarInfo != null)
            bean = mainCarInfo;
        else{
            bean = new CarInfoBean();
            if(mainCustomer != null)
                bean.setCarOwnerName(mainCustomer.getCustomerName());
        }

        bean.setCustomerId(mKeyID);
        bundle.putSerializable("_object", bean);
        showFragment(CustomerInfoEditFrag.class, bundle);
    }

    /**
     * Compiled on first use and kept for later calls.
     */
    Pattern rexPatten;
    private void changeTextView(TextView tv) {
        String str = tv.getText().toString();

        SpannableString spannableString = new SpannableString(str);

        if (rexPatten == null)
            rexPatten = Pattern.compile("\\d|［(.*?)］", Pattern.CASE_INSENSITIVE);

        Matcher matcher = rexPatten.matcher(spannableString);

        while (matcher.find()) {
            String rule = matcher.group(0);

            final int start = matcher.start();

            // start plus the match length is the same as matcher.end().
            final int end = start + rule.length();

            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), start, end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tv.setText(spannableString);
    }

    @Override
    public void onEvent(DataChangeEvent event) {
        super.onEvent(event);

        // Target 110 asks for a quote. A car id is required first, which ReLoadData sets only from
        // mainCarInfo.
        if (event != null && event.Target == 110) {
            if(StringUtil.isEmpty(myCarId))
                ToastUtil.showMessage("请先添加车辆信息才能报价!");
            else{
                String webUrl = ConfigUrl.getConfigInstance().html_car_insur + "?customerId=" + mKeyID + "&customerCarId=" + myCarId;
                // With an insurer id on record, a car is accepted when newCarNoStatus is 0 or a
                // plate number is present, and the URL adds lastYearStatus=1 and the insurer id.
                // Otherwise a plate number is requested.
                if(!StringUtil.isEmpty(mainCarInfo.getCarInsurCompId1())) {
                    if( (mainCarInfo.getNewCarNoStatus() == 0) || !StringUtil.isEmpty(mainCarInfo.getCarNo()) ) {
                        webUrl += "&lastYearStatus=1&carInsurCompId1=" + mainCarInfo.getCarInsurCompId1();
                    } else {
                        ToastUtil.showMessage("请输入车牌号！");
                        return;
                    }
                } else {
                    String carInfoPath = mainCarInfo.getTravelCard1();
                    // Without a first travel card photo, registration time, plate, type number,
                    // shelf number and engine number must all be filled. The first one missing
                    // shows the shared message and stops.
                    if(StringUtil.isEmpty(carInfoPath)){
                        String errorinfo = "必须上传行驶证或者补全车辆信息后才能报价!";
                        if(StringUtil.isEmpty(mainCarInfo.getCarRegTime())){
                            ToastUtil.showMessage(errorinfo);
                            return;
                        } else if(StringUtil.isEmpty(mainCarInfo.getCarNo())){
                            ToastUtil.showMessage(errorinfo);
                            return;
                        } else if(StringUtil.isEmpty(mainCarInfo.getCarTypeNo())){
                            ToastUtil.showMessage(errorinfo);
                            return;
                        } else if(StringUtil.isEmpty(mainCarInfo.getCarShelfNo())){
                            ToastUtil.showMessage(errorinfo);
                            return;
                        } else if(StringUtil.isEmpty(mainCarInfo.getCarEngineNo())){
                            ToastUtil.showMessage(errorinfo);
                            return;
                        }
                    }
                }

                Bundle bundle = new Bundle();
                bundle.putBoolean("notShare", true);
                bundle.putString("_url", webUrl);
                showWebFragment(bundle);

                // After the web page opens, an event aimed at the hash codes of the
                // CustomerOrderFrag and OrderListFrag classes is posted.
                EventBus.getDefault().post( new DataChangeEvent<CarInfoBean>(
                        null, CustomerOrderFrag.class.hashCode(), OrderListFrag.class.hashCode()));
            }
        }
    }
}
