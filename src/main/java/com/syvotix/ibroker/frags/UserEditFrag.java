/*
 * Shows and edits the logged-in user's profile: avatar, nickname, sex and home province/city. Each
 * edit is first written to tempUser and sent as a saveOrUpdateUser request carrying only the
 * changed field plus userId. The request code picks the field (101 avatar, 102 sex, 103 name, 104
 * area), and PostBack copies that field into mEntityBean and the screen only when the reply
 * reports success. Province and city lists are fetched at load. Provinces fill the first wheel of
 * a two-wheel picker; cities are kept in mCityList and filtered into the second wheel whenever the
 * province wheel changes.
 */
package com.syvotix.ibroker.frags;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.adapter.DropDownAdapter;
import com.syvotix.cfph.library.dialog.MyDialogFrag;
import com.syvotix.cfph.library.dialog.MyPopupWindow;
import com.syvotix.cfph.library.events.ImageDataEvent;
import com.syvotix.cfph.library.events.ImageUploadEvent;
import com.syvotix.cfph.library.model.CityBean;
import com.syvotix.cfph.library.model.IEntity;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.model.LoginUserBean;
import com.syvotix.cfph.library.model.ProvinceBean;
import com.syvotix.cfph.library.model.SysDictsBean;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.cfph.library.view.MultiDropDownPicker;
import com.syvotix.cfph.library.view.MyWheelView;
import com.syvotix.cfph.library.view.OnWheelChangedListener;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.user_detail)
public class UserEditFrag extends HoloBaseFragment<LoginUserBean>{
	/**
	 * Popup hosting the province/city picker; built in LoadView, so area_plnOnClick does nothing
	 * before the view exists.
	 */
	private MyPopupWindow choosePopup = null;
	private DropDownAdapter dropAdptProvince = new DropDownAdapter();
	private DropDownAdapter dropAdptCity = new DropDownAdapter();
	private MultiDropDownPicker dropDownList;
	/**
	 * Every city from the city-list reply; each entry keeps its province id in dictId so
	 * getCityList can filter by province.
	 */
	private List<SysDictsBean> mCityList = new ArrayList<SysDictsBean>();
	/**
	 * Its tag holds the current avatar URL, which headImgOnClick passes on to the photo dialog.
	 */
	@ViewInject(R.id.uc_head_img) private ImageView uc_head_img;
	@ViewInject(R.id.uc_txt_area) private TextView uc_txt_area;
	/**
	 * Holds edited values until the server confirms them; mEntityBean is updated only from here,
	 * inside PostBack.
	 */
	private LoginUserBean tempUser;  


	@Override
	protected void Fragment_Load() {
		noticePageAdd(UserFrag.class.hashCode());
		mTitle = getString(R.string.user_edit);
		mEntityBean = LocalCookie.getLoginInfo();
		this.tempUser = new LoginUserBean();
		// mKeyID is the user id sent with every save request below.
		this.mKeyID = mEntityBean.getUserId();
		
		initAreaData();
	}
	
	/**
	 * 初始化地区数据
	 */
	private void initAreaData(){
		// Both list requests share the same empty parameter map; their replies come back through
		// PostBackExt under codes 101 and 102.
		Map<String, Object> params = new HashMap<String, Object>();
		PostData(params, ConfigUrl.getConfigInstance().getProvincesList, 101,
				new TypeReference<IListEntity<ProvinceBean>>() {}.getType(), 3600000);
		PostData(params, ConfigUrl.getConfigInstance().getCitysList, 102,
				new TypeReference<IListEntity<CityBean>>() {}.getType(), 3600000);
	}

	@Override
	protected void LoadUI(LoginUserBean bean) {
		// Sex value 2 selects the female avatar and text; any other value, including 0, shows
		// male.
		if (bean != null){
			int defaultHeadId = R.drawable.user_head_male;
			aqClient.id(R.id.uc_txt_sex).text("男");
			if (bean.getUserSex() == 2){
				defaultHeadId = R.drawable.user_head_famale;
				aqClient.id(R.id.uc_txt_sex).text("女");
			}
			
			// With no stored URL the tag stays unset, so the photo dialog receives no imgUrl.
			if (!StringUtil.isEmpty(bean.getHeaderImg())){
				uc_head_img.setTag(bean.getHeaderImg());
				mImageLoader.loadCircleImage(bean.getHeaderImg(),uc_head_img,defaultHeadId);
			}else{
				aqClient.id(uc_head_img).image(defaultHeadId);
			}
			
			aqClient.id(R.id.uc_txt_name).text(bean.getUserName());
			aqClient.id(R.id.uc_txt_phone).text(bean.getPhone());
			
			if (!StringUtil.isEmpty(bean.getLiveArea()))
				aqClient.id(R.id.uc_txt_area).text(bean.getLiveArea());
		}
	}
	
	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container,
			int layout) {
		// The picker is built after the base view so the popup exists before the area row can be
		// tapped. Only wheel 0 gets a change listener, since only a province change alters the
		// city list.
		View v = super.LoadView(inflater, container, layout);
		dropDownList = new MultiDropDownPicker(getActivity());
        dropDownList.setCyclic(false);
        dropAdptProvince.setItemWidth(100);
        dropAdptCity.setItemWidth(100);
        dropDownList.setAdapter(new DropDownAdapter[]{dropAdptProvince,dropAdptCity});
		dropDownList.setChangedListener(0, this.provinceChanged);
		choosePopup = new MyPopupWindow(getActivity(), dropDownList);
		choosePopup.setmPopupOkListener(new View.OnClickListener(){
			@Override
			public void onClick(View subView) {
				if (subView != null && subView instanceof MultiDropDownPicker){
					 // Selected items come in wheel order: index 0 is the province, index 1 the
					 // city. Any further items are ignored.
					 List<SysDictsBean> subList =dropDownList.getSelectItems(); 
					 if (subList !=null && subList.size() > 0){ 
						 int i=0;
						 String txtArea = "";
						 for(SysDictsBean b : subList){
							 // A name is appended only if it is not already in the text, so a city
							 // named like its province appears once.
							 if (txtArea.indexOf(b.getDictName()) < 0)
							 	txtArea += b.getDictName() + " ";
							 if(i==0){
								 UserEditFrag.this.tempUser.setLiveProvinceId(b.getDictValue());
								 UserEditFrag.this.tempUser.setLiveProvince(b.getDictName());
							 }else if(i==1){
								 UserEditFrag.this.tempUser.setLiveCityId(b.getDictValue());
								 UserEditFrag.this.tempUser.setLiveCity(b.getDictName());
							 }
							 i++;
						 } 
						 Map<String, Object> params = new HashMap<String, Object>();
						 params.put("liveProvinceId",UserEditFrag.this.tempUser.getLiveProvinceId());
						 params.put("liveCityId", UserEditFrag.this.tempUser.getLiveCityId());
						 params.put("userId", UserEditFrag.this.mKeyID);
						 // Code 104 makes PostBack copy all four area fields into mEntityBean on
						 // success.
						 PostData(params, ConfigUrl.getConfigInstance().saveOrUpdateUser, 104);
					 }
				}

			}			
		});
		return v;
	}
	
	@Event(value = R.id.uc_item_reset,type = View.OnClickListener.class)
    private void resetOnClick(View btn){
    	 showFragment(ResetPhoneFrag.class);
    }
	
	@Event(value = R.id.uc_item_qrcode,type = View.OnClickListener.class)
    private void qrcodeOnClick(View btn){
		showFragment(QrcodeFrag.class);
	}
	
	@Event(value = R.id.uc_head_img,type = View.OnClickListener.class)
    private void headImgOnClick(View btn){
		Bundle bundle = new Bundle();
		if (uc_head_img.getTag() != null)
			bundle.putString("imgUrl",uc_head_img.getTag().toString());
		bundle.putBoolean("isCrop",true);
		// Opens the photo chooser with cropping on, the current URL if any, and this view's id;
		// the picked image comes back as an ImageDataEvent.
		mToastUtil.showPhotoDialog(btn, 2, btn.getId(),bundle);
	}
	
	public void onEvent(ImageDataEvent event){
    	if(event!=null && event.ImgFile!=null){
    		// The waiting dialog stays up until the upload fails here or the save finishes.
    		showPostDialog();
    		AppUtil.doUploadImgAction(getActivity(), event.ImgFile, event.EventCode);
    	}
    }
	
	@SuppressWarnings("unused")
	public void onEvent(ImageUploadEvent event){
    	if(event!=null){
    		// A null UpFile means the upload failed; the waiting dialog is closed and the error
    		// code is shown.
    		if (event.UpFile != null){
    			this.tempUser.setHeaderImg(event.UpFile.getUrl());
            	
            	Map<String, Object> params = new HashMap<String, Object>();
            	params.put("headerImg",this.tempUser.getHeaderImg());
            	params.put("userId", this.mKeyID);
            	// Code 101 here is the avatar save. The province list also uses 101, but that
            	// reply is a list entity and is handled in PostBackExt.
            	PostData(params, ConfigUrl.getConfigInstance().saveOrUpdateUser, 101);
    		}else{
    			dismissWaitingDialog();
    			ToastUtil.showMessage(R.string.action_error,event.ErrorCode);
    		}
    	}
    }
	
	@Event(value = R.id.uc_item_area,type = View.OnClickListener.class)
    private void area_plnOnClick(View btn){
		if (choosePopup != null)
			choosePopup.show(convertView);
	}
	
	/**
	 * 省份切换时刷新城市列表
	 */
	OnWheelChangedListener provinceChanged = new OnWheelChangedListener(){
        @Override
		public void onChanged(MyWheelView wheel, int oldValue, int newValue)
		{		
			// Guards against positions past the loaded provinces. For example, 34 provinces and
			// newValue 34 leaves the city wheel untouched. PostBackExt also calls this with a null
			// wheel and 0, 0.
			if(dropAdptProvince.getItemsCount()>newValue){
				SysDictsBean item = dropAdptProvince.getItemObject(newValue);
				if(item!=null){
					String pid = item.getDictValue();
					List<SysDictsBean> lst = getCityList(pid);
					// The city wheel is cleared first and still reset when a province has no
					// cities, so it never keeps the previous province's cities.
					dropAdptCity.clear();
					if(lst!=null && lst.size()>0){
						dropAdptCity.setItems(lst);
					}
					dropDownList.setAdapter(1,dropAdptCity);
				}
			}
		}
    };
    
    List<SysDictsBean> getCityList(String pid){
    	// Returns null when there is no province id or no city data yet, and an empty list when
    	// nothing matches. For pid "11", only cities whose dictId is "11" are returned.
    	if(StringUtil.isEmpty(pid) || mCityList==null || mCityList.size()<=0)
    		return null;
    	List<SysDictsBean> list = new ArrayList<SysDictsBean>();
    	for(SysDictsBean bean : mCityList){
    		if(bean!=null && bean.getDictId().equals(pid)){
    			list.add(bean);
    		}
    	}
    	return list;
    }
    
    @SuppressWarnings("unchecked")
	@Override
    protected void PostBackExt(IEntity obj, int requestCode) {
		// Only list replies are handled here: 101 fills the province wheel and 102 fills the city
		// cache.
		if (obj != null && obj instanceof IListEntity){
			if(requestCode==101){
				IListEntity<ProvinceBean> lables = (IListEntity<ProvinceBean>) obj;
				if (lables !=null && lables.getRows() != null){
					// Clearing before refilling prevents duplicate provinces when the list is
					// delivered again.
					if (this.dropAdptProvince.getItemsCount() > 0)
						this.dropAdptProvince.clear();
					SysDictsBean _item=null;
					for(ProvinceBean p : lables.getRows()){
						// Provinces are stored with name in dictName and id in dictValue, the same
						// fields the OK handler reads.
						_item = new SysDictsBean();
						_item.setDictName(p.getProvinceName());
						_item.setDictValue(p.getProvinceId());
						this.dropAdptProvince.add(_item);
					}
					this.dropDownList.setAdapter(0, this.dropAdptProvince);
				}
			}else if(requestCode==102){
				IListEntity<CityBean> lables = (IListEntity<CityBean>) obj;
				if (lables !=null && lables.getRows() != null){
					if (this.mCityList.size() > 0)
						this.mCityList.clear();
			
					SysDictsBean _item=null;
					for(CityBean p : lables.getRows()){
						_item = new SysDictsBean();
						_item.setDictName(p.getCityShortName());
						_item.setDictValue(p.getCityId());
						_item.setDictId(p.getProvinceId());
						
						this.mCityList.add(_item);
					}
					
					if (mEntityBean != null){
						// With a known user, the wheels are set to the stored province and city
						// ids. Otherwise the first province's cities are loaded by hand.
						this.dropDownList.setSelectValue(mEntityBean.getLiveProvinceId(),mEntityBean.getLiveCityId());
					}else
						this.provinceChanged.onChanged(null, 0, 0);
				}
			}
		}
	
    }
    
    private MyDialogFrag editNameDlg;
    private EditText edt_Name;
    @Event(value = R.id.uc_item_name,type = View.OnClickListener.class)
    private void name_plnOnClick(View btn){
    	// The name dialog is built once. Its text is taken from mEntityBean only at that first
    	// build, so later opens show whatever was last typed.
    	if (editNameDlg == null){
    		edt_Name = new EditText(getActivity(),null,R.attr.edit_bottomStyle);
    		edt_Name.setText(mEntityBean.getUserName());
    		editNameDlg = new MyDialogFrag(edt_Name,"修改昵称");
    		editNameDlg.setDialogCloseListener(dlgCloseListener);
    	}
    	editNameDlg.show(getChildFragmentManager());
    	
    }
    
    MyDialogFrag.DialogCloseListener dlgCloseListener = new MyDialogFrag.DialogCloseListener(){
		@Override
		public boolean onClosed(View mainView) {
			// One listener serves both dialogs and tells them apart by the view they were built
			// with. It returns false only for an empty or blank nickname and true in every other
			// case.
			if (mainView != null){
				if (mainView == edt_Name){
					String username = edt_Name.getText().toString().trim();
					if (StringUtil.isEmpty(username)){
						ToastUtil.showMessage("请输入昵称！");
						return false;
					}
					
					UserEditFrag.this.tempUser.setUserName(username);
					
					Map<String, Object> params = new HashMap<String, Object>();
	            	params.put("userName",username);
	            	params.put("userId",UserEditFrag.this.mKeyID);
	            	PostData(params, ConfigUrl.getConfigInstance().saveOrUpdateUser, 103);
				}else if (mainView == rgSex){
					int id = rgSex.getCheckedRadioButtonId();
					// Sex is saved as 2 when the female button is checked and 1 otherwise.
					int sexStr = 1;
					if(id == R.id.uc_sex_fremale)
						sexStr = 2;
					
					UserEditFrag.this.tempUser.setUserSex(sexStr);

					Map<String, Object> params = new HashMap<String, Object>();
	            	params.put("userSex",sexStr);
	            	params.put("userId",UserEditFrag.this.mKeyID);
	            	PostData(params, ConfigUrl.getConfigInstance().saveOrUpdateUser, 102);
					
				}
			}
			
			return true;
		}
	};
    
    private RadioGroup rgSex;
    private MyDialogFrag editSexDlg;
    @Event(value = R.id.uc_item_sex,type = View.OnClickListener.class)
    private void sex_plnOnClick(View btn){
    	if (editSexDlg == null){
    		// Built once like the name dialog; the checked button comes from mEntityBean's sex at
    		// first open.
    		rgSex = (RadioGroup) getLayoutInflater().inflate(R.layout.user_edit_sex);
    		rgSex.check(R.id.uc_sex_male);
    		if (mEntityBean.getUserSex() == 2)
    			rgSex.check(R.id.uc_sex_fremale);
    		
    		editSexDlg = new MyDialogFrag(rgSex,"修改性别");
    		editSexDlg.setDialogCloseListener(dlgCloseListener);
    	}
    	editSexDlg.show(getChildFragmentManager());
    }
    

	@Override
	protected void PostBack(LoginUserBean bean, int requestCode) {
    	// A failed reply leaves mEntityBean and the screen unchanged, though tempUser keeps the
    	// rejected value.
    	if (bean.getState()){
    		if (requestCode == 101){
    			mEntityBean.setHeaderImg(this.tempUser.getHeaderImg());
    			uc_head_img.setTag(this.tempUser.getHeaderImg());
    			mImageLoader.loadCircleImage(this.tempUser.getHeaderImg(),uc_head_img);
    		}else if (requestCode == 102){
    			mEntityBean.setUserSex(this.tempUser.getUserSex());
    			aqClient.id(R.id.uc_txt_sex).text(this.tempUser.getSexStr());
    		}else if (requestCode == 103){
    			mEntityBean.setUserName(this.tempUser.getUserName());
    			aqClient.id(R.id.uc_txt_name).text(this.tempUser.getUserName());
    		}else if (requestCode == 104){
    			mEntityBean.setLiveCity(this.tempUser.getLiveCity());
    			mEntityBean.setLiveCityId(this.tempUser.getLiveCityId());
    			mEntityBean.setLiveProvince(this.tempUser.getLiveProvince());
    			mEntityBean.setLiveProvinceId(this.tempUser.getLiveProvinceId());
    			// The area text comes from tempUser's getLiveArea, not the text built in the
    			// picker's OK handler.
    			uc_txt_area.setText(this.tempUser.getLiveArea());
    		}
    	}
	}
}
