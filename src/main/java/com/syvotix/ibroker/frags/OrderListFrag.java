/*
 * Shows the signed-in user's insurance orders as a pull-to-refresh list with a search header, and
 * lets a row be opened or deleted. Fragment_Load fills the inherited request fields (mApiUrl,
 * mParams, title, row layout). The header's clear and search actions then overwrite the "filters"
 * entry of that same mParams map and reload, so later loads use whichever filter was written last.
 * Every filter is a FiltersBean serialized to JSON whose first rule pins userId to the local user.
 * Deleting a row posts with request code 101, and PostBackExt reloads the list once the server
 * reports success.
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.customer_order)
public class OrderListFrag extends ListViewBaseFragment<IListEntity<OrderBean>, OrderBean> {

	private View vhead;
	private ImageView ivDeleteText;
	private Button btnSearch;
	private EditText etSearch;

	/**
	 * Order number passed in the "orderNum" argument; when set, it narrows the first load to that
	 * order and prefills the search box.
	 */
	String searchNum;

	/**
	 * vhead starts null so that InitHeadSearch builds and attaches the header only on its first
	 * call.
	 */
	public OrderListFrag() {
		vhead = null;
	}

	@Override
	protected void Fragment_Load() {
		noticePageAdd(CustomerOrderFrag.class.hashCode());
		mApiUrl = ConfigUrl.getConfigInstance().getCustomerInsuranceList;
		mTitle = getString(R.string.MyOrder);
		mLayout_View_item = R.layout.customer_order_item;

		// getArguments() must return a Bundle here, so the fragment has to be created with
		// arguments even when no order number is passed.
		if (getArguments().containsKey("orderNum")) {
			searchNum = getArguments().getString("orderNum");
		}

		// The base filter is userId eq the local user id. An exact insuranceOrderNo rule is added
		// only when an order number arrived, so a set "orderNum" gives two rules and its absence
		// gives one.
		FiltersBean filter = new FiltersBean();
		FiltersBean.RuleBean r = filter.new RuleBean();
		r.field = "userId";
		r.op = "eq";
		r.data = LocalCookie.getUserID();
		filter.getRules().add(r);

		if (!StringUtil.isEmpty(searchNum)) {
			r = filter.new RuleBean();
			r.field = "insuranceOrderNo";
			r.op = "eq";
			r.data = searchNum;
			filter.getRules().add(r);
		}

		mParams.put("filters", JsonUtil.toJSONString(filter));
		mParams.put("insuranceType", 1);
		mParams.put("sidx", "updatedAt");
		mParams.put("sord", "desc");

	}

	@Override
	public void addHeadViewBeforSetAdapter(PullToRefreshListView listView,
			View mainView) {
		// Zero divider height removes the separators between rows.
		listView.getRefreshableView().setDividerHeight(0);
		InitHeadSearch(mainView);
	}

	protected void InitHeadSearch(View mainView) {

		// The null check keeps the header from being inflated and inserted twice when this runs
		// again.
		if (vhead == null) {
			vhead = getLayoutInflater().inflate(R.layout.customer_head_search,
					null);
			aqClient.recycle(vhead);

			ivDeleteText = (ImageView) vhead.findViewById(R.id.ivDeleteText);
			etSearch = (EditText) vhead.findViewById(R.id.etSearch);
			etSearch.setHint("可输入订单号,车牌号,姓名,电话");
			btnSearch = (Button) vhead.findViewById(R.id.btnSearch);

			ivDeleteText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Clearing the text fires the watcher below with an empty Editable, which
					// resets the filter and reloads the full list.
					etSearch.setText("");
				}
			});

			etSearch.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Empty text rebuilds a filter with only the userId rule, which also drops any
					// order-number rule set in Fragment_Load; it then hides the clear and search
					// buttons and reloads. Non-empty text only shows the two buttons, and the
					// search itself waits for btnSearch.
					if (s.length() == 0) {
						// 显示所有数据
						FiltersBean filter = new FiltersBean();
						FiltersBean.RuleBean r = filter.new RuleBean();
						r.field = "userId";
						r.op = "eq";
						r.data = LocalCookie.getUserID();
						filter.getRules().add(r);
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
			
			// This runs after the watcher is attached, so prefilling the order number triggers
			// afterTextChanged and makes the clear and search buttons visible.
			if(!StringUtil.isEmpty(searchNum)){
				etSearch.setText(searchNum);
			}

			btnSearch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The trimmed text is matched with op "cn" against customer name, phone, car
					// number and order number, alongside the fixed userId eq rule. Typing "123"
					// sends five rules, four of them carrying "123". How the server combines the
					// rules is not set here.
					String strSearch = etSearch.getText().toString().trim();
					FiltersBean filter = new FiltersBean();
					FiltersBean.RuleBean r = filter.new RuleBean();
					r.field = "userId";
					r.op = "eq";
					r.data = LocalCookie.getUserID();
					filter.getRules().add(r);
					r = filter.new RuleBean();
					r.field = "customerName";
					r.op = "cn";
					r.data = strSearch;
					filter.getRules().add(r);
					r = filter.new RuleBean();
					r.field = "customerPhone";
					r.op = "cn";
					r.data = strSearch;
					filter.getRules().add(r);
					r = filter.new RuleBean();
					r.field = "carNo";
					r.op = "cn";
					r.data = strSearch;
					filter.getRules().add(r);
					r = filter.new RuleBean();
					r.field = "insuranceOrderNo";
					r.op = "cn";
					r.data = strSearch;
					filter.getRules().add(r);
					mParams.put("filters", JsonUtil.toJSONString(filter));
					onLoadData();
				}
			});

			// mainView must be a LinearLayout; index 0 places the header above the list.
			LinearLayout ly = (LinearLayout) mainView;
			ly.addView(vhead, 0);

		}

	}

	@Override
	public View BindItemView(int position, View itemView, ViewGroup parent) {

		// Captured in a final local so the click and long-click handlers created below keep this
		// bean.
		final OrderBean bean = mEntityBean;

		aqClient.id(R.id.co_txt_no).text(bean.getInsuranceOrderNo());
		aqClient.id(R.id.co_name).text(bean.getCustomerName());
		aqClient.id(R.id.co_txt_time).text(bean.getCreatedAt());
		aqClient.id(R.id.co_carno).text(bean.getCarNo());
		aqClient.id(R.id.co_type).text(bean.getPlanTypeName());
		aqClient.id(R.id.co_status).text(bean.getOrderOfferStatusStr()); // 订单状态
		 
		
		// All three memo views are hidden first, so only the status branch that needs one, or a
		// non-empty status message, shows it again.
		aqClient.id(R.id.co_status_memo).textColorId(R.color.red)
		        .gone();
		aqClient.id(R.id.co_complete_memo).gone();
		aqClient.id(R.id.co_offer_memo).gone();

		String errorMsg = bean.getOrderOfferStatusMsg();
		// Picks the status icon, and values outside 1–8 keep order_status_2. Statuses 4–7 start at
		// order_status_4. Then 4 or 6 with a print status other than 2 switch to
		// order_status_print, and 7 falls back to order_status_2. So status 6 with print status 1
		// shows the print icon, while status 5 always shows order_status_4.
		int imgResId = R.drawable.order_status_2;
		switch (bean.getOrderOfferStatus()) {
		case 1:
			imgResId = R.drawable.order_status_1;
			break;
		case 2:
			imgResId = R.drawable.order_status_2;
			break;
		case 3:
			imgResId = R.drawable.order_status_3;
			aqClient.id(R.id.co_offer_memo).visible();
			aqClient.id(R.id.co_offer_nums).text(bean.getOrderOfferNums() + "");
			break;
		case 4:
		case 5:
		case 6:
		case 7:
			imgResId = R.drawable.order_status_4;
			if (bean.getOrderOfferStatus() == 4
			        || bean.getOrderOfferStatus() == 6
			) {
				if (bean.getOrderOfferPrintStatus() != 2) {
					imgResId = R.drawable.order_status_print;
				}
			} else if (bean.getOrderOfferStatus() == 7) {
				imgResId = R.drawable.order_status_2;
			}
			break;
		case 8:
			imgResId = R.drawable.order_status_5;
			aqClient.id(R.id.co_complete_memo).visible();
			aqClient.id(R.id.co_payprice).text(bean.getOfferPayPriceStr());
			break;
		default:
			break;
		}
		// The status message is shown in red for any status whenever the bean carries one.
		if (!StringUtil.isEmpty(errorMsg)) {
			aqClient.id(R.id.co_status_memo).visible().text(errorMsg);
		}
		aqClient.id(R.id.co_status_ico).image(imgResId);

		// 加载图片
		if (!StringUtil.isEmpty(bean.getProductLogo())) {
			// The logo is loaded only when a URL is present, with co_chexian passed as the default
			// drawable.
			mImageLoader.loadImage(bean.getProductLogo(),
			        aqClient.id(R.id.co_icon).getImageView(),
			        R.drawable.co_chexian);
		}

		// 设置点击事件
		aqClient.id(itemView).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Status 3 opens the quote list with the bean under "_object". Every other status
				// opens a detail page; for example, insuranceType 1 and order uuid "u1" give
				// html_car_detail + "?insuranceType=1&orderId=u1".
				if (bean.getOrderOfferStatus() == 3) {// 跳转至保险报价列表
					Bundle bundle = new Bundle();
					bundle.putSerializable("_object", bean);
					showWaitingFragment(InsurancePriceFrag.class, bundle);
				} else {
					String urlStr = ConfigUrl.getConfigInstance().html_car_detail
					        + "?insuranceType=" + bean.getInsuranceType()
					        + "&orderId=" + bean.getInsuranceOrderUuid();
					// When a plan offer id is present, it is appended and the page opens through
					// FragmentHelper with the bean under "mainOrder". Without one, a plain web
					// fragment opens.
					if (!StringUtil.isEmpty(bean.getPlanOfferId())) {
						// 加入报价编号
						urlStr += "&planOfferId=" + bean.getPlanOfferId();
						
						Bundle bundle = new Bundle();
						bundle.putSerializable("mainOrder", bean);
						
						FragmentHelper.getInstance().setFormCls(OrderListFrag.this)
						        .setUrlTitle(urlStr, "").setBundle(bundle)
						        .showWebView();
					} else {
						showWebFragment(urlStr);
					}

				}
			}
		});

		// 长按删除
		aqClient.id(itemView).longClicked(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				// Deletion only starts from the confirm dialog's click callback.
				Confirm(R.string.delete_this_tip, new ToastUtil.OnDailogClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteOrder(bean);
					}
				});
				// Returning true consumes the long press, so the row's click handler does not also
				// fire.
				return true;
			}
		});

		return itemView;
	}

	/**
	 * Order whose delete request was sent; it is cleared only after a successful delete reply, so
	 * it stays set after a failure.
	 */
	private OrderBean delChild;

	private void deleteOrder(OrderBean child) {
		delChild = child;

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderId", delChild.getInsuranceOrderUuid());
		params.put("userId", LocalCookie.getUserID());
		// Request code 101 tags this post so that PostBackExt can recognize the delete reply.
		PostData(params, ConfigUrl.getConfigInstance().deleteInsuranceOrder, 101,
		        IEntity.class);

	}

	@Override
	protected void PostBackExt(IEntity bean, int requestCode) {
		// Only a successful reply with code 101 reloads. isDataRefresh is set before onLoadData,
		// and the current mParams are reused, so an active search filter survives the delete.
		if (bean.getState() && requestCode == 101) {
			isDataRefresh = true;
			onLoadData(mParams, mApiUrl);
			delChild = null;
		}
	}

}
