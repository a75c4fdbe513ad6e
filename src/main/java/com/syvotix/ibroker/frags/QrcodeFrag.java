/*
 * Shows the logged-in user's avatar, name and area, together with a QR code for the configured
 * address URL. The QR image is generated once into app storage and reused on later visits.
 */
package com.syvotix.ibroker.frags;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.util.AQUtility;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.model.LoginUserBean;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;
import com.syvotix.ibroker.util.ZxingUtil;

import java.io.File;

import org.holoeverywhere.LayoutInflater;
import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.set_qrcode)
public class QrcodeFrag extends HoloBaseFragment<LoginUserBean> {

	@Override
	protected void Fragment_Load() {
		mTitle = getString(R.string.user_qrcode);
	}

	@Override
	@SuppressLint("NewApi")
	public View LoadView(LayoutInflater inflater, ViewGroup container,
			int layout) {
		View v = super.LoadView(inflater, container, layout);

		// Expects stored login info. Sex 2 selects the female default head and any other value the
		// male one; that default serves both as the placeholder for a remote avatar and as the
		// image when none is set.
		LoginUserBean bean = LocalCookie.getLoginInfo();
		int defaultHeadId = R.drawable.user_head_male;
		if (bean.getUserSex() == 2) {
			defaultHeadId = R.drawable.user_head_famale;
		}
		if (!StringUtil.isEmpty(bean.getHeaderImg())) { 
			mImageLoader.loadCircleImage(bean.getHeaderImg(),
					aqClient.id(R.id.uc_head_img).getImageView(),
					defaultHeadId);
		} else {
			aqClient.id(R.id.uc_head_img).image(defaultHeadId);
		}
		aqClient.id(R.id.uc_txt_name).text(bean.getUserName());
		aqClient.id(R.id.uc_txt_area).text(bean.getLiveArea());

		v.findViewById(R.id.line1).setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		String strQrcodeAddr = ConfigUrl.getConfigInstance().getQrcodeAddrUrl;
		if (!StringUtil.isEmpty(strQrcodeAddr)) {
			// The file name embeds the MD5 hex of the URL, so a changed address gets a new file,
			// while the same address reuses the existing image without regenerating it.
			File file = new File(AppUtil.getStoragePathFiles() + "/user_"
					+ AQUtility.getMD5Hex(strQrcodeAddr) + "_qrcode.jpg");
			try {
				if (!file.exists()) {
					ZxingUtil.createImage(strQrcodeAddr, file.getAbsolutePath());
				}

				aqClient.id(R.id.uc_qrcode).image(file, -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return v;

	}
}
