/*
 * Drives the user centre against the server data of AppTestBase and reads and changes the user
 * record that me() returns. It covers the centre's labels and the screens its entries open, saving
 * nickname, sex and area through dialogs and a picker popup, and the ID form's checks and the
 * upload-service intent it starts. Each test opens the centre through UserScreens, clicks views
 * and waits with waitFor until each condition holds before reading the screen. The profile test
 * copies the record first and puts it back at the end.
 */
package com.syvotix.ibroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.syvotix.cfph.library.photup.PhotoSelectChangeEvent;
import com.syvotix.cfph.library.photup.PhotoUpload;
import com.syvotix.cfph.library.view.MultiDropDownPicker;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.ImgUploader;
import com.syvotix.ibroker.comm.UploadImgService;
import com.syvotix.ibroker.frags.BillCountFrag;
import com.syvotix.ibroker.frags.BillListFrag;
import com.syvotix.ibroker.frags.OrderCountFrag;
import com.syvotix.ibroker.frags.OrderListFrag;
import com.syvotix.ibroker.frags.QrcodeFrag;
import com.syvotix.ibroker.frags.SysSettingFrag;
import com.syvotix.ibroker.frags.UserEditFrag;
import com.syvotix.ibroker.frags.UserFrag;
import com.syvotix.ibroker.frags.UserValidateFrag;
import com.syvotix.ibroker.frags.WorkTeamFrag;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** User centre, profile editing and the ID check (the user's own record on the server is user 1). */
public class UserCentreTest extends UserScreens {
    @Test
    public void userCentreShowsTheUserAndMoneyAndOpensItsScreens() throws Exception {
        openUserCentre();
        assertEquals(me().getString("userName"), text(R.id.uc_txt_name));
        // Only cardVerifiy 3 counts as verified; any other value shows the unverified label.
        assertEquals(me().getIntValue("cardVerifiy") == 3 ? "认证成功" : "未认证", text(R.id.uc_txt_confirm));
        // Both money fields show two decimals, e.g. 12.5 as "12.50"; the total also carries its
        // label and unit.
        assertEquals(String.format("%.2f", me().getDoubleValue("nowUserTotalMoney")), text(R.id.u_txt_monthmoney));
        assertEquals(String.format("累计收益:%.2f元", me().getDoubleValue("userTotalMoney")), text(R.id.u_txt_money));
        // The monthly count of 6 is taken from the server's data, not from me().
        assertEquals("本月单量:6单", text(R.id.u_txt_order));
        View centre = current().getView();
        // Only an unverified user tries the bank-card entry, and that user must get the
        // verification-needed toast instead of a screen.
        if (me().getIntValue("cardVerifiy") != 3) {
            click(centre.findViewById(R.id.uc_item_bankcard));
            assertEquals("必须实名认证后才能提现！", ShadowToast.getTextOfLatestToast());
        }
        // panl_more is found on the activity, not in the centre's view, and must open system
        // settings.
        click(main.findViewById(R.id.panl_more));
        waitFor(() -> current() instanceof SysSettingFrag);
        assertTrue(current() instanceof SysSettingFrag);
        // centre still holds the user centre's view taken before settings opened, so its entries
        // are clicked even though another screen is current; each entry must make exactly its
        // class the current screen.
        opensEach(centre, new Object[][]{{R.id.uc_item_name, QrcodeFrag.class}, {R.id.uc_head_img, UserEditFrag.class},
                {R.id.uc_item_validate, UserValidateFrag.class}, {R.id.uc_item_ordercount, OrderCountFrag.class},
                {R.id.uc_item_billcount, BillCountFrag.class}, {R.id.txt_bill, BillListFrag.class},
                {R.id.txt_team, WorkTeamFrag.class}, {R.id.txt_order_lst, OrderListFrag.class}});
    }

    @Test
    public void editProfileSavesNicknameSexAndArea() throws Exception {
        // Copied before any edit so that putAll at the end writes the original nickname, sex and
        // area back over the server's record for later tests.
        JSONObject saved = (JSONObject) me().clone();
        openUserCentre();
        open(R.id.uc_head_img, UserEditFrag.class);
        // The area label joins province and city with a space; after the edit below it must read
        // "四川省 成都".
        assertEquals("广东省 广州市", text(R.id.uc_txt_area));

        click(current().getView().findViewById(R.id.uc_item_name));
        ((EditText) dialogBody()).setText("张大经纪");
        dialogOk();
        waitFor(() -> text(R.id.uc_txt_name).equals("张大经纪"));
        assertEquals("张大经纪", me().getString("userName"));

        click(current().getView().findViewById(R.id.uc_item_sex));
        ((RadioGroup) dialogBody()).check(R.id.uc_sex_fremale);
        dialogOk();
        waitFor(() -> text(R.id.uc_txt_sex).equals("女"));
        // Choosing female must be stored as userSex 2.
        assertEquals(2, me().getIntValue("userSex"));

        click(current().getView().findViewById(R.id.uc_item_area));
        View popup = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        MultiDropDownPicker picker = (MultiDropDownPicker) ((ViewGroup) popup.findViewById(R.id.pop_main)).getChildAt(0);
        // The province, city and user replies come in any order; turning the wheel refills the cities once all are in.
        waitFor(() -> {
            // Setting 1 before 2 makes each try a real change of province, so the cities are
            // refilled on every pass until one is selected.
            picker.getWheelList().get(0).setCurrentItem(1);
            picker.getWheelList().get(0).setCurrentItem(2);
            return picker.getSelectItems().get(1) != null;
        });
        assertEquals("成都", picker.getSelectItems().get(1).getDictName());
        click(popup.findViewById(R.id.pop_okbtn));
        waitFor(() -> text(R.id.uc_txt_area).equals("四川省 成都"));
        // The picked city is saved by its id, 5101, with the province name stored beside it.
        assertEquals("5101", me().getString("liveCityId"));
        assertEquals("四川省", me().getString("liveProvince"));
        // Restores the copied values so the edits don't leak into other tests.
        me().putAll(saved);
    }

    @Test
    public void idCheckRefusesAWrongNumberAndHandsAValidOneToTheUploadService() throws Exception {
        me().put("cardVerifiy", 4);  // not verified yet: the form is editable
        openUserCentre();
        open(R.id.uc_item_validate, UserValidateFrag.class);
        View form = current().getView();
        ((EditText) form.findViewById(R.id.txt_userName)).setText("张三");
        ((EditText) form.findViewById(R.id.txt_cardid)).setText("110105194912310021");
        // The number ends in a digit that fails the check, so the form stops at the ID error
        // before it looks at photos.
        click(form.findViewById(R.id.uv_btn_submit));
        assertEquals("身份证号码校验位无效！", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.txt_cardid)).setText("11010519491231002x");
        click(form.findViewById(R.id.uv_btn_submit));
        assertEquals("请选择身份证照片！", ShadowToast.getTextOfLatestToast());

        // Posts each photo on EventBus with its image view's id as the event code, as the photo
        // picker does, so the form ties each one to that view.
        for (int id : new int[]{R.id.uv_cardimg1, R.id.uv_cardimg2}) {
            PhotoUpload photo = PhotoUpload.getSelection(Uri.parse("file:///sdcard/card" + id + ".jpg"));
            photo.setEventCode(id);
            EventBus.getDefault().post(new PhotoSelectChangeEvent(photo, true));
        }
        click(form.findViewById(R.id.uv_btn_submit));
        // Submitting must start UploadImgService, with the form's data as extras, instead of
        // leaving the form open.
        Intent job = shadowOf(main.getApplication()).getNextStartedService();
        ImgUploader.IsUpload = false;
        assertEquals(UploadImgService.class.getName(), job.getComponent().getClassName());
        assertEquals("11010519491231002X", job.getStringExtra("cardNumber"));
        assertEquals("张三", job.getStringExtra("realName"));
        assertEquals("1", job.getStringExtra("userId"));
        assertEquals(ConfigUrl.getConfigInstance().saveOrUpdateUser, job.getStringExtra("postUrl"));
        assertEquals(2, ((ArrayList<?>) job.getSerializableExtra("imgUrls")).size());
        // formType is UserFrag's class hashCode.
        assertEquals(UserFrag.class.hashCode(), job.getIntExtra("formType", 0));
        waitFor(() -> !(current() instanceof UserValidateFrag));
        assertFalse(current() instanceof UserValidateFrag);
    }
}
