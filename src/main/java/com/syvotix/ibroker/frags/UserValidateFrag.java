/*
 * Shows the logged-in user's real name, ID card number and two card photos, as an editable form or
 * read-only depending on the stored card verification state. Fragment_Load takes the bean from
 * LocalCookie, and LoadView then fills the fields from it, so the bean must be loaded before the
 * view is built. In editable states, tapping a photo opens a photo dialog; its result comes back
 * through onEvent and is kept as that ImageView's tag. Submit reads those tags, checks the text
 * fields and hands everything to UploadImgService. In the other states, tapping a photo opens a
 * full-screen browser over both image URLs.
 */
package com.syvotix.ibroker.frags;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.act.ImageViewsAct;
import com.syvotix.cfph.library.model.LoginUserBean;
import com.syvotix.cfph.library.photup.PhotoSelectChangeEvent;
import com.syvotix.cfph.library.photup.PhotoUpload;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.AllCapTransformationMethod;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.ImgUploader;
import com.syvotix.ibroker.comm.LocalCookie;
import com.syvotix.ibroker.comm.UploadImgService;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.user_validate)
public class UserValidateFrag extends HoloBaseFragment<LoginUserBean> {
    @ViewInject(R.id.txt_userName)
    private EditText txt_userName;
    @ViewInject(R.id.txt_cardid)
    private EditText txt_cardid;
    @ViewInject(R.id.uv_btn_submit)
    private Button uv_btn_submit;
    @ViewInject(R.id.uv_cardimg1)
    private ImageView uv_cardimg1;
    @ViewInject(R.id.uv_cardimg2)
    private ImageView uv_cardimg2;
    @ViewInject(R.id.uv_submit_memo)
    private TextView uv_submit_memo;

    /**
     * Image URLs for the browser in read-only states; submit replaces the list with the two upload
     * paths.
     */
    private ArrayList<String> urlList;

    /**
     * 页面载入响应事件
     */
    @Override
    protected void Fragment_Load() {
        mTitle = getString(R.string.user_validate);
        // LoadView reads every field from this bean, so it must be set here, before the view is
        // inflated.
        mEntityBean = LocalCookie.getLoginInfo();
    }

    @Override
    public View LoadView(LayoutInflater inflater, ViewGroup container,
                         int layout) {
        View v = super.LoadView(inflater, container, layout);
        txt_userName.setText(mEntityBean.getUserName2());
        txt_cardid.setTransformationMethod(new AllCapTransformationMethod());
        // In state 4 the card number field starts blank; every other state shows the stored
        // number.
        if (mEntityBean.getCardVerifiy() != 4) {
            txt_cardid.setText(mEntityBean.getCardNumber());
        }
        // States 2 and 4 enable the form and the submit button. Here each photo's tag holds its
        // image location, or stays null until one is chosen, and submit refuses to send while
        // either tag is null.
        if (mEntityBean.getCardVerifiy() == 2
                || mEntityBean.getCardVerifiy() == 4) {//可以编辑资料
            txt_userName.setEnabled(true);
            txt_cardid.setEnabled(true);
            uv_btn_submit.setVisibility(View.VISIBLE);
            // Only state 2 reloads the earlier photos and shows the stored verification message in
            // red; in state 4 both photos start empty.
            if (mEntityBean.getCardVerifiy() == 2) {
                if (!StringUtil.isEmpty(mEntityBean.getCardNumberImg1())) {
                    uv_cardimg1.setTag(mEntityBean.getCardNumberImg1());
                    mImageLoader.loadImage(mEntityBean.getCardNumberImg1(),uv_cardimg1, R.drawable.add_user_card);
                }
                if (!StringUtil.isEmpty(mEntityBean.getCardNumberImg2())) {
                    uv_cardimg2.setTag(mEntityBean.getCardNumberImg2());
                    mImageLoader.loadImage(mEntityBean.getCardNumberImg2(),uv_cardimg2, R.drawable.add_user_card);
                }
                if (!StringUtil.isEmpty(mEntityBean.getCardVerifiyMsg())) {
                    uv_submit_memo.setText(mEntityBean.getCardVerifiyMsg());
                    aqClient.id(uv_submit_memo).textColorId(
                            R.color.red);
                }

            }
        } else {
            // Read-only states: the tags hold indexes 0 and 1 into urlList, which cardImgOnClick
            // uses to open the browser at the tapped photo.
            urlList = new ArrayList<String>();
            urlList.add(mEntityBean.getCardNumberImg1());
            urlList.add(mEntityBean.getCardNumberImg2());
            uv_cardimg1.setTag(0);
            uv_cardimg2.setTag(1);

            mImageLoader.loadImage(mEntityBean.getCardNumberImg1(),uv_cardimg1, R.drawable.add_user_card);
            mImageLoader.loadImage(mEntityBean.getCardNumberImg2(),uv_cardimg2, R.drawable.add_user_card);

        }
        return v;
    }

    /**
     * Editable states pass the current tag as imgUrl and the view's own id as the event code, so
     * onEvent can route the chosen photo back to this view. Read-only states parse the tag as an
     * index into urlList; for example, tapping uv_cardimg2 opens the browser at index 1.
     */
    @Event({R.id.uv_cardimg1, R.id.uv_cardimg2})
    private void cardImgOnClick(View btn) {
        if (mEntityBean.getCardVerifiy() == 2
                || mEntityBean.getCardVerifiy() == 4) {
            Bundle bundle = new Bundle();
            if (btn.getTag() != null)
                bundle.putString("imgUrl", btn.getTag().toString());
            mToastUtil.showPhotoDialog(btn, 2, btn.getId(), bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("image_browse_from_bbs", true);
            bundle.putInt("image_browser_index", Integer
                    .valueOf(btn.getTag().toString()));
            bundle.putStringArrayList("image_browse_extras", urlList);
            ToastUtil.startActivity(getActivity(), ImageViewsAct.class, bundle);
        }
    }

    public void onEvent(PhotoSelectChangeEvent event) {
        PhotoUpload img = event.getTarget();

        if (img != null && img.getEventCode() > 0) {
            String filePath = ("file://" + img.getOriginalFilePath());
            ImageView imgBtn = aqClient.id(img.getEventCode()).getImageView();
            if (imgBtn != null) {
                imgBtn.setTag(filePath);
            }
            mImageLoader.loadImage(filePath,imgBtn);
        }
    }

    /**
     * 提交验证
     *
     * @param btn
     */
    @Event({R.id.uv_btn_submit})
    private void submitOnClick(View btn) {
        AppUtil.hideSoftInput(this.getActivity());
        aqClient.recycle(convertView);
        String cName = txt_userName.getText().toString().trim();
        String cardid = txt_cardid.getText().toString().trim();

        // The checks run in order and stop at the first failure: name, card number, card format
        // through checkIDCard (an empty result means the number is valid), then both photos.
        if (StringUtil.isEmpty(cName)) {
            ToastUtil.showMessage("请输入真实姓名！");
        } else if (StringUtil.isEmpty(cardid)) {
            ToastUtil.showMessage("请输入身份证号！");
        } else {
            String errStr = StringUtil.checkIDCard(cardid);
            if (!StringUtil.isEmpty(errStr)) {
                ToastUtil.showMessage(errStr);
            } else if (uv_cardimg1.getTag() != null
                    && uv_cardimg2.getTag() != null) {
                String imgPath1 = uv_cardimg1.getTag().toString();
                String imgPath2 = uv_cardimg2.getTag().toString();
                Intent params = new Intent(this.getActivity(),
                        UploadImgService.class);
                params.putExtra("formType", UserFrag.class.hashCode());
                params.putExtra("imgParamPrefix", "cardNumberImg");
                params.putExtra("postUrl",
                        ConfigUrl.getConfigInstance().saveOrUpdateUser);
                urlList = new ArrayList<String>();
                urlList.add(imgPath1.startsWith("file://") ? imgPath1
                        .substring(7) : imgPath1);
                urlList.add(imgPath2.startsWith("file://") ? imgPath2
                        .substring(7) : imgPath2);
                params.putExtra("imgUrls", urlList);
                params.putExtra("cardNumber", cardid.toUpperCase());
                params.putExtra("realName", cName);
                params.putExtra("userId", mEntityBean.getUserId());

                // The flag is set before the service starts, and the fragment closes at once
                // without waiting for the upload.
                ImgUploader.IsUpload = true;
                this.getActivity().startService(params);
                this.onBackPressed();// 直接返回
            } else {
                ToastUtil.showMessage("请选择身份证照片！");
            }
        }
    }
}
