/*
 * Lets the logged-in user bind a bank card. Fragment_Load asks for the bank list with request code
 * 102, and PostBackExt fills a drop-down picker with one name and id pair per bank. Confirming the
 * popup stores the chosen bank id and shows its name. Submitting checks the bank and card number,
 * then posts the bind request with code 101, and a successful reply closes the page. PostBackExt
 * relies on LoadView having already created the adapter and picker.
 */
package com.syvotix.ibroker.frags;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.adapter.DropDownAdapter;
import com.syvotix.cfph.library.dialog.MyPopupWindow;
import com.syvotix.cfph.library.model.IEntity;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.model.SysDictsBean;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.cfph.library.view.DropDownPicker;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;
import com.syvotix.ibroker.model.BankCardBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/*
 * 类说明:银行卡绑定
 */
@ContentView(R.layout.bankcard_bind)
public class BankCardBindFrag extends HoloBaseFragment<BankCardBean> {
	private MyPopupWindow choosePopup = null;
	private DropDownAdapter dropAdptCom;
	private DropDownPicker dropDownList;
	/**
	 * Bank id from the last confirmed popup choice. It stays null until a choice is made, and
	 * while null the first submit check stops the request.
	 */
	private String LastBankId;
	@ViewInject(R.id.bc_txt_name)
	private TextView bc_txt_name;
	@ViewInject(R.id.bc_txt_bankname)
	private TextView bc_txt_bankname;
	@ViewInject(R.id.bc_txt_number)
	private EditText bc_txt_number;
	
	@Override
	protected void Fragment_Load() {
		mTitle = getString(R.string.bindcard);
		noticePageAdd(BankCardListFrag.class.hashCode());
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("backStatus", 1);
		
		// The response type lets the reply be parsed as an IListEntity of BankCardBean, which is
		// what PostBackExt tests for.
		PostData(params, ConfigUrl.getConfigInstance().getSysBankList, 
				102, new TypeReference<IListEntity<BankCardBean>>() {}.getType(), 60*60*1000);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void PostBackExt(IEntity obj, int requestCode) {
		if (requestCode == 102 && obj != null && obj instanceof IListEntity) {
			IListEntity<BankCardBean> lables = (IListEntity<BankCardBean>) obj;
			if (lables == null || lables.getRows() == null) {
				return;
			}
			// Clearing first makes a repeated reply replace the entries instead of appending
			// duplicates.
			dropAdptCom.clear();
			List<BankCardBean> companyArray = lables.getRows();
			SysDictsBean item = null;
			BankCardBean row;
			for (int i = 0; i < companyArray.size(); i++) {
				row = companyArray.get(i);
				if (row == null)
					continue;
				item = new SysDictsBean();
				// The short name is what the picker shows; the bank id is the value read back when
				// the popup is confirmed.
				item.setDictName(row.getBackShortName());
				item.setDictValue(row.getBackId());
				dropAdptCom.add(item);
			}
			dropDownList.setAdapter(dropAdptCom);
		}
	}
	
	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container, int layout) {
		View v = super.LoadView(inflater, container, layout);
		bc_txt_name.setText(LocalCookie.getLoginInfo().getRealName());
		dropDownList = new DropDownPicker(getActivity());
		dropAdptCom = new DropDownAdapter();
		choosePopup = new MyPopupWindow(getActivity(), dropDownList);
		choosePopup.setmPopupOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View subView) {
				// Acts only when the popup hands back the picker itself. A null selection leaves
				// any earlier bank choice and label in place.
				if (subView == null || !(subView instanceof DropDownPicker))
					return;
				SysDictsBean item = dropDownList.getSelectItem();
				if (item != null) {
					LastBankId = item.getDictValue();
					bc_txt_bankname.setText(item.getDictName());
				}
			}
		});
		bc_txt_bankname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePopup.show(convertView);
			}
		});
		return v;
	}
	
	@Event(R.id.btn_submit)
	private void btn_submitOnClick(View btn) {
		doCommitAction();
	}
	
	private void doCommitAction(){
		AppUtil.hideSoftInput(getActivity());//关闭软键盘
		String cardNumber = bc_txt_number.getText().toString().trim();
		// Checks run in this order, so a missing bank is reported before any card-number problem.
		if(StringUtil.isEmpty(LastBankId)){
			ToastUtil.showMessage("请选择所属银行!");
			return;
		}
		if(StringUtil.isEmpty(cardNumber)){
			ToastUtil.showMessage("请输入银行卡号!");
			return;
		}
		
		// Only length is checked here. Requiring 16 characters also guarantees that the
		// four-character tail taken below exists.
		if(cardNumber.length() < 16){
			ToastUtil.showMessage("请输入正确格式的银行卡号!");
			return;
		}
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("backId", LastBankId);
		params.put("userId", LocalCookie.getUserID());
		params.put("backCardNo", cardNumber);
		// Last four characters of the number, e.g. 6222020200001234 gives 1234.
		params.put("backCardTailNo", cardNumber.substring(cardNumber.length()-4));
		params.put("backCardStatus", 1);
		
		PostData(params, ConfigUrl.getConfigInstance().bindBankCard, 101);
	}
	
	@Override
	protected void PostBack(BankCardBean bean, int requestCode) {
		// Closes the page only for a successful bind reply; a failed reply keeps the form open for
		// another try.
		if(bean.getState() && requestCode == 101){
			onBackPressed();
		}
	}
}
