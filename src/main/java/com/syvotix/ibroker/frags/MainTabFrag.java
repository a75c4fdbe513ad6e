/*
 * Hosts a three-button tab bar that shows FirstPageFrag, CustomerListFrag or UserFrag through
 * ToastUtil's tab container; every tab except the first needs a login. LoadView collects the
 * buttons and badge icons into lists whose indexes match mTabs, then selects tab 0. Every tab
 * switch goes through TabBtnOnClick, which reads the tab index from the button's tag. Push
 * messages arrive three ways: from a broadcast receiver registered in Fragment_Load, from a
 * message saved in local storage, and from a "msgEntity" argument; onResume replays the last two.
 * A handled message shows a tab badge, posts a DataChangeEvent on EventBus, and may switch tabs or
 * open a web page.
 */
package com.syvotix.ibroker.frags;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.syvotix.cfph.library.Constants;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.events.DataChangeEvent;
import com.syvotix.cfph.library.model.IEntity;
import com.syvotix.cfph.library.model.PushMsgBean;
import com.syvotix.cfph.library.util.LocalStorage;
import com.syvotix.cfph.library.util.LogUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.main_tabs)
public class MainTabFrag extends HoloBaseFragment<IEntity> {
	/**
	 * Maps each tab index to its page class and is filled by Reload. mBtns and mIcos use the same
	 * indexes.
	 */
	private ArrayList<Class<?>> mTabs = new ArrayList<>();
	private ArrayList<LinearLayout> mBtns = new ArrayList<>();
    private ArrayList<ImageView> mIcos = new ArrayList<>();

	/**
	 * Index of the selected tab. The value -1 means none is selected, which onResume treats as
	 * nothing to restore.
	 */
	private int mCurrentIndex = -1;

	@ViewInject(R.id.tabBtn1)
	LinearLayout firstBtn;
    @ViewInject(R.id.tabBtn1_ico)
    ImageView firstBtn_ico;

	@ViewInject(R.id.tabBtn2)
	LinearLayout secendBtn;
    @ViewInject(R.id.tabBtn2_ico)
    ImageView secendBtn_ico;
	@ViewInject(R.id.tabBtn3)
	LinearLayout threeBtn;
    @ViewInject(R.id.tabBtn3_ico)
    ImageView threeBtn_ico;

	@Override
	public void Fragment_Load() {
		// The null check means the receiver is registered only once; onDestroy unregisters it. The
		// fragment also stores itself in LocalCookie.mainTab.
		mIsFirstShow = true;
        if(pushReceiver == null){
            pushReceiver = new PushMsgArrivedReceiver();
            getActivity().registerReceiver(pushReceiver, new IntentFilter(Constants.ACTION_PUSH_ARRIVED));
        }
		LocalCookie.mainTab = this;
		// ToastUtil gets the child fragment manager and both the main and tab content containers.
		// TabBtnOnClick and onResume show tab pages through it.
		mToastUtil = new ToastUtil(getSupportActivity(),
				getFragmentManager(),
				getChildFragmentManager(), R.id.main_content, R.id.tab_content);

	}
	
	private void Reload()
    {
		mTabs.clear();
		if (mTabs.size() < 1) {
			mTabs.add(FirstPageFrag.class);
			mTabs.add(CustomerListFrag.class);
			mTabs.add(UserFrag.class);
		}
	}

	@Override
	public void setTitle() {
	}

	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container,
			int layout) {
		View v = super.LoadView(inflater, container, -1);

		// The add order sets each tab's index and must match the integer tags on the buttons.
		// TabBtnOnClick uses a parsed tag to index mTabs and mIcos.
		mBtns.add(firstBtn);
		mBtns.add(secendBtn);
		mBtns.add(threeBtn);
        mIcos.add(firstBtn_ico);
        mIcos.add(secendBtn_ico);
        mIcos.add(threeBtn_ico);
        // The badges start hidden; onPushMsgBean shows them.
        for (ImageView view : mIcos) {
            view.setVisibility(View.GONE);
        }

		Reload();
        
		// Selects the first tab, which needs no login.
		ShowTabBar(0);

		return v;
	}



	@Override
	public void onDestroy() {
        if(pushReceiver != null){
            // Unregisters and drops the receiver before ClearAll empties the lists.
            getActivity().unregisterReceiver(pushReceiver);
            pushReceiver = null;
        }
		ClearAll();
		super.onDestroy();
	}
	
	public void ClearAll(){
        LogUtil.e("MainTabFrag", "==============>ClearAll==============>");
        mCurrentIndex = -1;
        if(mTabs != null) {
            mTabs.clear();
        }
        if(mBtns != null){
            mBtns.clear();
        }
        if(mIcos != null){
            mIcos.clear();
        }
	}

    public void HideNewIco(int index){
        // Indexes past the end are ignored, so a call after ClearAll does nothing.
        if(index < mIcos.size()){
            ImageView img = mIcos.get(index);
            if(img != null){
                img.setVisibility(View.GONE);
            }
        }
    }

	@Event(value = { R.id.tabBtn1, R.id.tabBtn2, R.id.tabBtn3 })
	private void TabBtnOnClick(View btn) {
		// Buttons without a tag are ignored. A tag of "1" selects index 1, and clicking the tab
		// that is already selected does nothing.
		if (btn == null || btn.getTag() == null) {
			return;
		}
		int index = Integer.parseInt(btn.getTag().toString());
		if (mCurrentIndex != index) {
			mCurrentIndex = index;

			// Any tab except the first needs a logged-in user. Without one, the login screen opens
			// and the selected button and the shown page stay as they were.
			if (mCurrentIndex != 0 && !LocalCookie.isLoginAuth()) {
				LocalCookie.showLogin(getActivity(), null);
			} else {
				// Only one button is in the selected state at a time: the previous button is
				// cleared before the new one is set.
				if (mLastClickBtn != null) {
					mLastClickBtn.setSelected(false);
				}
				LinearLayout b = (LinearLayout) btn;
				b.setSelected(true);
				mLastClickBtn = b;
                HideNewIco(mCurrentIndex);

				Class<?> classz = getItem(mCurrentIndex);
				if (classz != null) {
					mToastUtil.showTabFrag((Class<HoloBaseFragment<?>>) classz, null);
				}
			}
		}
	}
	
	private Class<?> getItem(int position) {
        // Returns null when the tab list is empty, as it is after ClearAll.
        if(mTabs != null && mTabs.size() > 0){
            return mTabs.get(position);
        }
        return null;
    }

    private LinearLayout mLastClickBtn;

	@Override
	public void onResume() {
        super.onResume();
        LogUtil.e(getClass().getSimpleName(), "onResume==============>mCurrentIndex:" + mCurrentIndex);
        // When a tab was selected, its page is looked up by the tag "tab_" plus its class name. If
        // the page exists but is not added, it is shown again; if it is missing, a click on the
        // first button rebuilds the tab.
        if (mCurrentIndex > -1) {
            Class<?> classz = getItem(mCurrentIndex);
            HoloBaseFragment<?> frm = mToastUtil
                    .findFragmentByTag(getChildFragmentManager(), "tab_"
                            + classz.getName());
            if (frm != null) {
                if (!frm.isAdded()) {
                    mToastUtil.showTabFrag(frm.getClass(), null);
                }
            } else {
                firstBtn.performClick();
            }
        }

        // A saved push message is handled once, because the stored file is overwritten with null
        // after use.
        PushMsgBean bean = LocalStorage.getObjectExt("lastPushMsg.dat", PushMsgBean.class);
        if(bean != null){
            onPushMsgBean(bean);
            LocalStorage.saveObject(null, "lastPushMsg.dat");
        }

        Bundle bundle = getArguments();
        // A "msgEntity" argument is handled as an opened message. onPushMsgArrived removes the
        // key, so a later resume does not handle it again.
        if(bundle != null && bundle.containsKey("msgEntity")){
            LogUtil.e(getClass().getSimpleName(), "onResume==============>onPushMsgArrived");
            onPushMsgArrived(bundle, true);

        }
	}

    void onPushMsgBean(PushMsgBean bean){
        if(bean != null){
            DataChangeEvent<IEntity> eventBean = null;
            // The event carries "PushMsgArrived" as its message and the push message's ct value as
            // its code. The extra arguments are hash codes of the page classes the event is meant
            // for.
            IEntity result = new IEntity();
            result.setMsg("PushMsgArrived");
            result.setCode(bean.getCt());
            switch (bean.getMt()){
                case 1:
                    firstBtn_ico.setVisibility(View.VISIBLE);
                    eventBean = new DataChangeEvent<>(
                            result,
                            FirstPageFrag.class.hashCode(),
                            MyMsgListFrag.class.hashCode()
                            , NoticeListFrag.class.hashCode()
                    );

                    // Resets the stored read marker for the message's category to 0. For example,
                    // ct 5 writes the key "CategoryId_5" into lastReadNews.dat, and a new JSON
                    // object is created if none is stored.
                    String keyStr = "CategoryId_" + bean.getCt();

                    JSONObject userStorage = LocalStorage.getObjectExt("lastReadNews.dat", JSONObject.class);
                    if (userStorage == null) {
                        userStorage = new JSONObject();
                    }
                    userStorage.put(keyStr, 0);

                    LocalStorage.saveObjectExt(userStorage, "lastReadNews.dat");
                    break;
                case 3: // 客户
                    secendBtn_ico.setVisibility(View.VISIBLE);
                    eventBean = new DataChangeEvent<>(
                            result,
                            CustomerListFrag.class.hashCode()
                            ,CustomerSysListFrag.class.hashCode()
                    );
                    break;
            }
            // Message types other than 1 and 3 post no event.
            if(eventBean != null) {
                EventBus.getDefault().post(eventBean);
            }
        }
    }

    void onPushMsgArrived(Bundle bundle, boolean isOpen){
        if(bundle.containsKey("msgEntity")) {
            Serializable obj = bundle.getSerializable("msgEntity");
            // The message is removed from the bundle and acted on only when isOpen is true. The
            // broadcast receiver passes false, so for a live broadcast this method only logs.
            if(isOpen){
                bundle.remove("msgEntity");
            }
            LogUtil.e(getClass().getSimpleName(), "==============>onPushMsgArrived");

            if (obj != null) {
                PushMsgBean bean = (PushMsgBean) obj;
                if (isOpen) {
                    switch (bean.getMt()) {
                        case 1: // 资讯
                            ShowTabBar(0);
                            break;
                        case 3: // 客户
                            ShowTabBar(1);
                            break;
                        case 4: // 内页
                            // Type 4 opens the detail page for the message's p value in a web
                            // fragment with its title bar hidden.
                            String pageUrl = ConfigUrl.getConfigInstance().GetDetailInfo(bean.getP());
                            Bundle b = new Bundle();
                            b.putString("_url", pageUrl);
                            b.putBoolean("_noTitle", true);
                            showWebFragment(b);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Created and registered in Fragment_Load, and set back to null in onDestroy.
     */
    private PushMsgArrivedReceiver pushReceiver;
    class PushMsgArrivedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.hasExtra("msgEntity"))
                onPushMsgArrived(intent.getExtras(), false);
        }
    }

	public void ShowTabBar(int index) {
		// Calls TabBtnOnClick directly instead of raising a click, so it gets the same login check
		// and does nothing for the tab already shown. The index must be below the size of mBtns.
		LinearLayout b = mBtns.get(index);
		if (b != null) {
			TabBtnOnClick(b);
		}
	}

}
