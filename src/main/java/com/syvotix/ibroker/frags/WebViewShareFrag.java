/*
 * Shows a web page, adds the current user to the URLs it loads and lets the user share the page
 * through the ShareSDK one-key share panel. The arguments read in Fragment_Load choose the mode.
 * With a mainOrder, the share details are fetched from the server once and cached in shareBean;
 * otherwise the page's own URL and title are shared. Sharing can start from the title bar button
 * or from page script through the appClient bridge. Each shared link has clientKey removed and
 * appShare=1 added.
 */
package com.syvotix.ibroker.frags;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.syvotix.cfph.library.frags.WebViewFrag;
import com.syvotix.cfph.library.model.NewsPageBean;
import com.syvotix.cfph.library.model.OrderBean;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.LocalStorage;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;

import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;

public class WebViewShareFrag extends WebViewFrag<NewsPageBean> {
	private NewsPageBean shareBean;
	private OrderBean mainOrder;
	/**
	 * Becomes true when the notShare key is present, whatever value it holds.
	 */
	private boolean notShare;

	@Override
	protected void Fragment_Load() {
		super.Fragment_Load();
		if (getArguments().containsKey("_object")) {
			mEntityBean = (NewsPageBean) getArguments()
					.getSerializable("_object");
		}
		if (getArguments().containsKey("mainOrder")) {
			mainOrder = (OrderBean) getArguments().getSerializable("mainOrder");
		}
		if (getArguments().containsKey("notShare")) {
			notShare = true;
		}
	}

	@Override
	public void setTitle() {
		super.setTitle();
		// The share button appears unless the "notShare" argument was passed.
		if (mTitleBar != null && !this.notShare) {
			mTitleBar.setRightButton(R.drawable.title_share_btn,
					new View.OnClickListener() {
						public void onClick(View v) {
							share();
						}
					});
		}
	}

	@Override
	public void loadUrl(String url) {
		// Query values are added only when both the URL and the stored user id are non-empty. With
		// user id 7, page becomes page?userId=7&clientKey=..., and page?x=1 becomes
		// page?x=1&userId=7&clientKey=.... A URL that already holds userId or clientKey keeps that
		// part as it is.
		if (!StringUtil.isEmpty(url)
				&& !StringUtil.isEmpty(LocalStorage.getUserID())) {
			String uidStr = "userId=" + LocalStorage.getUserID();
			if (!url.contains("userId")) {
				if (url.indexOf("?") > 0) {
					url = url + "&" + uidStr;
				} else {
					url = url + "?" + uidStr;
				}
			}
			if (!url.contains("clientKey")) {
				url = url + "&clientKey="
						+ LocalStorage.getLoginInfo().getClientKey();
			}

		}
		super.loadUrl(url);
	}

	private void share() {
		if (mainOrder != null) {// 分享产品
			// A cached reply is reused. Otherwise the order is posted with request code 101, and
			// PostBack does the share when the reply arrives.
			if (shareBean != null) {
				share(shareBean.getUrl(), shareBean.getTitle(), shareBean);
			} else {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("orderId", mainOrder.getInsuranceOrderUuid());
				params.put("insuranceType", mainOrder.getInsuranceType());
				params.put("planOfferId", mainOrder.getPlanOfferId());
				PostData(params,
						ConfigUrl.getConfigInstance().getShareOrderUrl, 101);
			}
		} else {
			share(getWebUrl(), getWebTitle(), mEntityBean);
		}

	}

	@Override
	protected void PostBack(NewsPageBean bean, int requestCode) {
		// Only a successful reply to request 101 is cached and shared; any other reply is dropped
		// without a message.
		if (bean.getState() && requestCode == 101) {
			shareBean = bean;
			share(bean.getUrl(), bean.getTitle(), bean);
		}
	}

	private void share(String url, String shareTitle, NewsPageBean bean) {
		if (!StringUtil.isEmpty(url)) {
			String newUrl = url;
			// 去掉链接中的clientKey参数
			int index = url.indexOf("clientKey=");
			// Cuts from clientKey= to the next &, then trims a dangling separator. For example,
			// page?a=1&clientKey=K&b=2 becomes page?a=1&b=2, and page?a=1&clientKey=K becomes
			// page?a=1& and then page?a=1.
			if (index > -1) {
				String subUrl = url.substring(index);
				newUrl = url.substring(0, index);
				int len = subUrl.indexOf("&");
				if (len > -1) {
					newUrl += subUrl.substring(len + 1);
				}
				if (newUrl.endsWith("?") || newUrl.endsWith("&")) {
					newUrl = newUrl.substring(0, newUrl.length() - 1);
				}
			}

			if (newUrl.indexOf("?") > 0) {
				newUrl += "&appShare=1";
			} else {
				newUrl += "?appShare=1";
			}
			String shareImgUrl = "";
			String shareContent = "";
			if (bean != null) {
				if (StringUtil.isEmpty(shareTitle)) {
					shareTitle = bean.getTitle();
				}
				shareContent = bean.getContent();
				shareImgUrl = bean.getImgUrl();
			}
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();

			// For product shares, WeChat Moments, QQ and QZone are hidden and an SMS entry is
			// added. It sends the title plus the content to the phone from the cached server
			// reply, or to an empty number if nothing is cached.
			if (mainOrder != null) {
				oks.addHiddenPlatform(WechatMoments.NAME);
				oks.addHiddenPlatform(QQ.NAME);
				oks.addHiddenPlatform(QZone.NAME);
				Bitmap logo = BitmapFactory.decodeResource(getResources(),
						R.drawable.ssdk_oks_logo_shortmessage);
				String label = getResources().getString(
						R.string.ssdk_shortmessage);
				final String shortMsg = shareTitle + shareContent;
				final String phone = (shareBean != null ? shareBean.getPhone()
						: "");
				View.OnClickListener listener = new View.OnClickListener() {
					public void onClick(View v) {
						AppUtil.sendSms(getActivity(), phone, shortMsg);
					}
				};
				oks.setCustomerLogo(logo, logo, label, listener);
			}

			// title标题，微信、QQ和QQ空间等平台使用
			oks.setTitle(shareTitle);
			// titleUrl QQ和QQ空间跳转链接
			oks.setTitleUrl(newUrl);
			// text是分享文本，所有平台都需要这个字段
			if (!StringUtil.isEmpty(shareContent)) {
				oks.setText(shareContent);
			}
			// Falls back to the configured share icon when the bean has no image.
			if (StringUtil.isEmpty(shareImgUrl)) {
				shareImgUrl = ConfigUrl.getConfigInstance().shareImgIconUrl;
			}
			oks.setImageUrl(shareImgUrl);
			// url在微信、微博，Facebook等平台中使用
			oks.setUrl(newUrl);
			// site是分享此内容的网站名称，仅在QQ空间使用
			oks.setSite(getString(R.string.app_name));
			// siteUrl是分享此内容的网站地址，仅在QQ空间使用
			oks.setSiteUrl(newUrl);
			// 启动分享GUI
			oks.show(getActivity());
		}
	}

	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container,
			int layout) {
		View v = super.LoadView(inflater, container, layout);
		// Exposes close and shareUrl to page script as appClient. Both post to the handler because
		// JavaScript interface methods run off the UI thread.
		mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "appClient");
		return v;
	}

	final class MyJavaScriptInterface {
		@JavascriptInterface
		public void close() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onBackPressed();
				}
			});
		}

		@JavascriptInterface
		public void shareUrl() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					share();
				}
			});

		}

	}

}
