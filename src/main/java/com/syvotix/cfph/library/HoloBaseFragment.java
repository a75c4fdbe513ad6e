/*
 * A base fragment that gives subclasses a shared way to load data from the network, show it in the
 * UI, post forms, keep a title bar and handle back navigation. In onCreate it reads the arguments,
 * builds the HTTP client and image loader, inflates the content view once and registers on
 * EventBus. onLoadData sends mParams to mApiUrl, and the reply comes back through onHttpSuccess
 * into mEntityBean and LoadUI. PostData sends a request whose reply goes to PostBack or
 * PostBackExt, and can broadcast a DataChangeEvent to the pages added through noticePageAdd. The
 * flags isDataLoad, isDataRefresh and loadDataOnShow decide whether onResume or setUserVisibleHint
 * starts a load.
 */
package com.syvotix.cfph.library;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVUser;
import com.syvotix.cfph.library.events.DataChangeEvent;
import com.syvotix.cfph.library.frags.FragmentHelper;
import com.syvotix.cfph.library.http.AqClient;
import com.syvotix.cfph.library.http.BaseConfigUrl;
import com.syvotix.cfph.library.http.IAqCallBack;
import com.syvotix.cfph.library.http.IMyTransformer;
import com.syvotix.cfph.library.http.ImageGet;
import com.syvotix.cfph.library.model.IEntity;
import com.syvotix.cfph.library.model.NewsPageBean;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.LogUtil;
import com.syvotix.cfph.library.util.ScreenUtils;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.cfph.library.view.AppTitleBar;
import com.syvotix.cfph.library.view.BadgeView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.xutils.x;

/**
 * T is the response entity type for this page. Subclasses fill in Fragment_Load, LoadUI, PostBack
 * and PostBackExt. It implements IPopBackAsk so that ToastUtil can ask this fragment before
 * popping it.
 */
public abstract class HoloBaseFragment<T extends IEntity> extends
        Fragment implements IAqCallBack<T>, IMyTransformer<T>,
        ToastUtil.IPopBackAsk {
    /**
     * Set through setCanEdit. Once editAsk is true, onPopBack asks before leaving while canEdit
     * holds, and setTitle applies canEdit to the OK button again.
     */
    private boolean canEdit;
    private boolean editAsk;
    public int getMainLayout_View(){
        return mLayout_View_main;
    }
    public void setMainLayout_View(int layout){
        mLayout_View_main=layout;
    }
    /**
     * -1 means no layout resource, so LoadView falls back to xUtils view injection. Subclasses can
     * set it in Fragment_Load, which runs before LoadView.
     */
    protected int mLayout_View_main=-1;

    /**
     * Created on the first noticePageAdd call. After each successful PostData reply its Result is
     * replaced, and the event is posted when it has targets.
     */
    private DataChangeEvent<IEntity> noticeEvent;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(getClass().getSimpleName(),"onCreate");
        // Taken from the subclass's generic argument. Replies are matched against it by exact
        // class with ==, and it is the default JSON type when no class is given.
        currentType = AppUtil.getIAqCallBackType(this.getClass());
        mImageLoader = new ImageGet(getActivity(), 400);
        mDataEmptyResId = FragmentHelper.getInstance().getEmptyImgResId();
        mIsFirstShow = false;
        mShowEmpty = true;
        mParams = new HashMap<String, Object>();
        mApiUrl = "";
        handler = new Handler();
        aqClient = new AqClient(getActivity());
        isDataLoad = false;

        // The host activity must be a HoloBaseActivity, or these casts throw ClassCastException.
        mTitleBar = ((HoloBaseActivity) getSupportActivity()).getTitleBar();

        mToastUtil = ((HoloBaseActivity) getSupportActivity()).getToastUtil();
        // The arguments are read before Fragment_Load so the subclass hook already sees mKeyID,
        // mTitle and the flags. Fragment_Load runs before inflation so it can still change the
        // layout id.
        getCurrentUser();
        Fragment_Load();
        // The view is inflated here with a null container and kept, and onCreateView hands this
        // same instance back.
        if (convertView == null) {
            convertView = LoadView(getLayoutInflater(), null, getMainLayout_View());
        }
        // Registration turns on the onEvent handler below. onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    /**
     * Once this is called, editAsk stays true for the life of the fragment, so leaving afterwards
     * asks for confirmation whenever canEdit is true.
     */
    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
        this.editAsk = true;
        if (mTitleBar != null) {
            mTitleBar.getBtn_Ok().setEnabled(canEdit);
        }
    }

    /**
     * Has the same parameters as TextWatcher.onTextChanged. The first change marks the page as
     * edited, and later changes do nothing.
     */
    public void onEditChange(CharSequence s, int start,
                             int before, int count) {
        if (!isCanEdit()) {
            setCanEdit(true);
        }
    }

    /**
     * Returns false to stop the pop while the discard dialog is open. Confirming the dialog then
     * pops the fragment through ToastUtil.
     */
    @Override
    public boolean onPopBack() {
        boolean canPop = true;
        if (editAsk && isCanEdit()) {
            Confirm("您确定要放弃修改？", new ToastUtil.OnDailogClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mToastUtil.popFragment();
                }
            });
            canPop = false;
        }
        return canPop;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.e(getClass().getSimpleName(), "setUserVisibleHint================>"
                + isVisibleToUser);

        // Only pages created with loadDataOnShow load from here. For example, with nothing loaded
        // yet the first visible call loads, and later calls load again only once isDataRefresh has
        // been set.
        if (isVisibleToUser) {
            if (loadDataOnShow
                    && (!isDataLoad || isDataRefresh)) {
                onLoadData();
            }
        }
    }

    /**
     * The first call builds the event with whatever mEntityBean holds at that moment, and later
     * calls only add codes. onEvent matches a code against the receiver's getClass().hashCode(),
     * so the codes must be those values for the target classes.
     */
    protected void noticePageAdd(int... pageCodes) {
        if(noticeEvent==null){
            noticeEvent=new DataChangeEvent<IEntity>(mEntityBean, pageCodes);
        }else{
            for(int i:pageCodes){
                noticeEvent.Targets.add(i);
            }
        }
    }

    /**
     * Returns null until LoadView has produced convertView.
     */
    protected View findViewById(int id) {
        return (convertView != null) ? convertView.findViewById(id) : null;
    }
   @Override
    public void onDestroy() {
       // Badges are hidden and the map is cleared before unregistering from EventBus.
       HideBageView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Copies the "_id", "IsFirstShow", "loadDataOnShow" and "_title" arguments into fields and
     * always returns null. mKeyID is taken only while it is still empty. This runs again on every
     * resume, so a "_title" argument replaces any title set since.
     */
    protected AVUser getCurrentUser() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (StringUtil.isEmpty(mKeyID) && bundle.containsKey("_id")) {
                mKeyID = bundle.getString("_id");
            }
            if (bundle.containsKey("IsFirstShow")) {
                mIsFirstShow = bundle.getBoolean("IsFirstShow");
            }
            if (bundle.containsKey("loadDataOnShow")) {
                loadDataOnShow = bundle.getBoolean("loadDataOnShow");
            }
            if (bundle.containsKey("_title")) {
                mTitle = bundle.getString("_title");
            }
        }
        return null;
    }

    protected String mKeyID;
    protected boolean mIsFirstShow;
    protected String mTitle;
    protected AppTitleBar mTitleBar;
    protected ToastUtil mToastUtil;
    protected Type currentType;
    protected AqClient aqClient;
    protected ImageGet mImageLoader;
    protected View convertView;
    protected Map<String, Object> mParams;
    protected String mApiUrl;
    /**
     * Paging starts at 1, and onEvent resets it to 1.
     */
    protected int mPageIndex = 1;
    protected int mPageSize = 20;
    protected T mEntityBean;
    /**
     * isDataLoad is set once a load has been attempted. isDataRefresh forces the next onResume or
     * visible call to load, and onLoadData clears it.
     */
    protected boolean isDataLoad = false;
    protected boolean loadDataOnShow = false;
    protected boolean isDataRefresh = false;
    protected String mUserID;
    protected Handler handler = null;
    protected View mDataEmptyView;
    protected int mDataEmptyResId = -1;
    protected View mErrorView;
    protected boolean mShowEmpty = true;
    protected LinearLayout emptyView = null;


    @Override
    public void transform(T data) {
    }

    /**
     * Expects the long-pressed view to carry a non-null tag, whose toString() is copied.
     */
    protected View.OnLongClickListener onCopyClickLisener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            String msg = view.getTag().toString();
            showCopyDialog(msg);
            return true;
        }
    };

    @SuppressLint("NewApi")
    protected void showCopyDialog(final CharSequence msg) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        final CharSequence[] items = {getString(R.string.text_copy)};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (Build.VERSION.SDK_INT > 11) {

                    ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    c.setPrimaryClip(ClipData.newPlainText("simple text", msg));
                } else {
                    android.text.ClipboardManager c = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    c.setText(msg);
                }
                ToastUtil.showMessage("文字复制成功！");
            }
        }).create();
        builder.show();
    }

    /**
     * Acts only when Targets holds this class's hashCode. It marks the data stale and resets
     * paging. A Result of exactly currentType is drawn directly, and a message equal to
     * "PushMsgArrived" reloads at once. In other cases the stale flags make the next onResume
     * load.
     */
    public void onEvent(DataChangeEvent<T> dataEvent) {
        if (dataEvent != null && dataEvent.Targets.contains(getClass().hashCode())) {
            isDataRefresh = true;
            isDataLoad = false;
            mPageIndex = 1;
            if (dataEvent.Result != null) {
                if (dataEvent.Result.getClass() == currentType) {
                    LoadUI(dataEvent.Result);
                } else if ((dataEvent.Result.getMsg() != null)
                        && (dataEvent.Result.getMsg().equals("PushMsgArrived"))) {
                    onLoadData();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * On each resume it reads the arguments again, applies the title, starts the analytics page
     * and registers with ToastUtil as the current fragment. Then it may load and draws the last
     * stored entity.
     */
    @Override
    public void onResume() {
        super.onResume();
        getCurrentUser();
        setTitle();
        if (!StringUtil.isEmpty(mTitle) && mTitle.trim().length() > 0 ) {
            AVAnalytics.onFragmentStart(mTitle);
        }
        if (mToastUtil != null) {
            mToastUtil.setCurrentFragment(this);
        }
        // && binds tighter than ||, so this is (!isDataLoad && !loadDataOnShow) || isDataRefresh.
        // A page with loadDataOnShow that has not loaded waits for setUserVisibleHint, but a
        // pending refresh loads in every case.
        if ((!isDataLoad)&&(!loadDataOnShow) || isDataRefresh) {
            onLoadData();
        }
        if (mEntityBean != null) {
            LoadUI(mEntityBean);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the analytics page started in onResume, keyed by the same non-blank title.
        if (!StringUtil.isEmpty(mTitle) && mTitle.trim().length() > 0 ) {
            AVAnalytics.onFragmentEnd(mTitle);
        }
    }

    /**
     * mBadgeNumer is a scratch reference shared by the badge methods. badgeMap keeps one BadgeView
     * per view id so that repeated calls reuse it.
     */
    BadgeView mBadgeNumer;
    HashMap<Integer, BadgeView> badgeMap = new HashMap<Integer, BadgeView>();

    /**
     * The work is posted to the handler made in onCreate. The first call for a view id creates and
     * styles the badge. A count above zero shows it, for example 3 shows "3", and zero or less
     * hides it.
     */
    public void ShwoBageView(final int fcount, final View mTabBtn) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mTabBtn != null) {
                    mBadgeNumer = badgeMap.get(mTabBtn.getId());
                    if (mBadgeNumer == null) {
                        mBadgeNumer = new BadgeView(getSupportActivity(), mTabBtn);
                        mBadgeNumer.setBadgePosition(BadgeView.POSITION_CENTER_RIGHT);
                        mBadgeNumer.setTextColor(Color.WHITE);
                        mBadgeNumer.setBadgeBackgroundColor(Color.RED);
                        mBadgeNumer.setTextSize(12);
                        mBadgeNumer.setBadgeMargin(0, 0);
                        badgeMap.put(mTabBtn.getId(), mBadgeNumer);
                    }
                    if (fcount > 0) {
                        mBadgeNumer.setText(String.valueOf(fcount));
                        mBadgeNumer.show();
                    } else {
                        HideBageView(mTabBtn.getId());
                    }
                }
            }
        });
    }

    /**
     * Hides the badge but keeps it in the map, so a later count shows the same instance.
     */
    public void HideBageView(int id) {
        mBadgeNumer = badgeMap.get(id);
        if (mBadgeNumer != null) {
            mBadgeNumer.setText("");
            mBadgeNumer.hide();
        }
    }

    /**
     * Hides every badge and clears the map, so the next ShwoBageView call builds a new BadgeView.
     */
    public void HideBageView() {
        if(badgeMap!=null){
            Iterator<Map.Entry<Integer, BadgeView>> iter = badgeMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, BadgeView> entry = iter.next();
                mBadgeNumer = entry.getValue();
                if (mBadgeNumer != null) {
                    mBadgeNumer.setText("");
                    mBadgeNumer.hide();
                }
            }
            badgeMap.clear();
        }
    }

    protected void Fragment_Load() {

    }

    /**
     * This is the onLoadData path. A reply with a false state and a non-empty message only shows a
     * toast and is not stored. Any other non-null reply replaces mEntityBean and is drawn, and a
     * null reply goes to onHttpFailure.
     */
    @Override
    public void onHttpSuccess(T entity) {
        if (entity != null) {
            dismissWaitingDialog();
            if ((!entity.getState())
                    && !StringUtil.isEmpty(entity.getMsg())) {
                ToastUtil.showMessage(entity.getMsg());
            } else {
                mEntityBean = entity;
                LoadUI(mEntityBean);
            }
        } else {
            onHttpFailure(new Exception("data null!"));
        }
    }

    protected void LoadUI(T bean) {

    }

    protected void PostData(Map<String, Object> params, String apiUrl,
                            int requestCode) {
        // Passes a null class, which the class-based overload replaces with currentType.
        PostData(params, apiUrl, requestCode, null);
    }

    protected void PostData(Map<String, Object> params, String apiUrl,
                            int requestCode, Class<?> claszz) {
        // The class-based overloads default to showing the post dialog and a cache time of 0.
        PostData(params, apiUrl, requestCode, claszz, true, 0);
    }
    protected <X> void PostData(Map<String, Object> params, String apiUrl,
                                int requestCode, Type type,
                                int expireTime) {
        // The Type-based short overload defaults to no waiting dialog.
        PostData(params, apiUrl, requestCode, type, false, expireTime);
    }
    protected <X> void PostData(Map<String, Object> params, String apiUrl,
                                int requestCode, Type type,
                                boolean isShowWait, int expireTime) {
        if (isShowWait) {
            showPostDialog();
        }
        // The JSON type and cache time are stored on the shared aqClient and used by the post that
        // follows, so they are set just before it.
        aqClient.jsonType(type);
        aqClient.cache(expireTime);
        doPostData(params, apiUrl, requestCode, isShowWait);
    }
    private <X> void doPostData(Map<String, Object> params, String apiUrl,
                                final int requestCode, final boolean isShowWait) {
        // The reply is routed by its runtime class. An exact currentType match goes to PostBack,
        // and any other IEntity goes to PostBackExt. Both branches first broadcast noticeEvent
        // when it has targets, and show the message when the state is false while still calling
        // the hook.
        aqClient.post(apiUrl, params, new IAqCallBack<X>() {
            @Override
            public void onHttpStarted() {
                HoloBaseFragment.this.onHttpStarted();
            }

            @Override
            public void onHttpSuccess(X result) {
                dismissWaitingDialog();
                if (result.getClass() == currentType) {
                    T newReturn = (T) result;
                    if (noticeEvent != null && noticeEvent.Targets.size() > 0) {
                        noticeEvent.Result = newReturn;
                        EventBus.getDefault().post(noticeEvent);
                    }
                    if (!newReturn.getState()) {
                        ToastUtil.showMessage(newReturn.getMsg());
                    }
                    PostBack(newReturn, requestCode);
                } else if (result instanceof IEntity) {
                    IEntity newReturn = (IEntity) result;
                    if (noticeEvent != null && noticeEvent.Targets.size() > 0) {
                        noticeEvent.Result = newReturn;
                        EventBus.getDefault().post(noticeEvent);
                    }
                    if (!newReturn.getState()) {
                        ToastUtil.showMessage(newReturn.getMsg());
                    }
                    PostBackExt(newReturn, requestCode);
                }
            }

            @Override
            public void onHttpFailure(Exception e) {
                // Failures are passed to the fragment's own onHttpFailure, so subclasses can
                // override one place.
                HoloBaseFragment.this.onHttpFailure(e);
            }
        });
    }


    protected <X> void PostData(Map<String, Object> params, String apiUrl,
                                int requestCode, Class<X> claszz,
                                boolean isShowWait, int expireTime) {

        if (isShowWait) {
            showPostDialog();
        }
        if (claszz != null) {
            aqClient.jsonType(claszz);
        } else {
            aqClient.jsonType(currentType);
        }
        aqClient.cache(expireTime);
        doPostData(params, apiUrl, requestCode, isShowWait);
    }

    protected void PostBack(T bean, int requestCode) {

    }

    protected void PostBackExt(IEntity bean, int requestCode) {

    }

    /**
     * Closes the waiting dialog and shows the exception's message.
     */
    @Override
    public void onHttpFailure(Exception ex) {
        dismissWaitingDialog();
        ToastUtil.showMessage(ex.getMessage());
    }


    /**
     * Hides both empty-state views when a request starts, so an old empty state does not stay over
     * new data.
     */
    @Override
    public void onHttpStarted() {
        if (mDataEmptyView != null) {
            mDataEmptyView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses mParams and mApiUrl, which onCreate sets to an empty map and "". Until a subclass sets
     * the URL, no request is sent.
     */
    public void onLoadData() {
        onLoadData(mParams, mApiUrl);
    }

    public void onLoadData(Map<String, Object> params, String apiUrl) {
        // The refresh flag is the current isDataRefresh, and -1 is passed as the expiry.
        onLoadData(params, apiUrl, isDataRefresh, -1l);
    }

    public void onLoadData(Map<String, Object> params, String apiUrl,
                           boolean isRefresh, long expire) {
        // When the URL is empty nothing is sent, but the flags below still record a load and clear
        // the refresh.
        if (!StringUtil.isEmpty(apiUrl)) {
            // transformer(this) gives the client the transform hook, which is a no-op by default.
            // The reply arrives through this fragment's IAqCallBack methods.
            aqClient.cache(expire).refresh(isRefresh).transformer(this)
                    .post_WithCache(apiUrl, params, this);
        }
        isDataRefresh = false;
        isDataLoad = true;
    }

    @Override
    public View onCreateView(org.holoeverywhere.LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // convertView was built in onCreate, so this method never inflates anything. When
        // convertView exists, its old parent's children are removed before it is returned.
        if (convertView != null) {
            // the view is reused, so detach it from its old parent first

            ViewGroup p = (ViewGroup) convertView.getParent();
            if (p != null) {
                p.removeAllViews();
            }

            // return existing view
            return convertView;
        } else {
            return convertView;
        }
    }

    /**
     * A layout of -1 uses xUtils injection on this fragment in place of a resource id. recycle
     * binds the shared client to the new view, and the OK button starts out enabled.
     */
    public View LoadView(org.holoeverywhere.LayoutInflater inflater,
                         ViewGroup container, int layout) {
        View v;
        if (layout != -1) {
            v = inflater.inflate(layout, container, false);
        } else {
            v = x.view().inject(this, inflater, container);
        }
        aqClient.recycle(v);
        if (mTitleBar != null) {
            mTitleBar.getBtn_Ok().setEnabled(true);
        }
        return v;
    }

    public void setTitle(int resId) {
        setTitle(getString(resId));
    }

    public void setTitle(String str) {
        this.mTitle = str;
        setTitle();
    }

    public void setTitleBackground(int colorId) {
        if (mTitleBar != null) {
            mTitleBar.setBackgroundColor(colorId);
        }
    }

    /**
     * Does nothing until both a title bar and attachment exist. The background is reset to white,
     * and the back button shows only when this is not the first page. The OK button follows
     * canEdit once editAsk is set, and is enabled otherwise.
     */
    public void setTitle() {
        if (mTitleBar != null && isAdded()) {
            setTitleBackground(getResources().getColor(R.color.white));
            if (!StringUtil.isEmpty(mTitle)) {
                mTitleBar.setTitle(mTitle);
            }
            mTitleBar.setVisibility(View.VISIBLE);
            mTitleBar.setLeftBtnShow(!mIsFirstShow);
            mTitleBar.setRightBtnShow(false);
            mTitleBar.setNewMsgShow(false);
            if (!mIsFirstShow) {
                mTitleBar.setLeftButton(R.drawable.title_backbtn,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onBackPressed();
                            }
                        });
            }
            if (editAsk) {
                setCanEdit(isCanEdit());
            } else {
                mTitleBar.getBtn_Ok().setEnabled(true);
            }

        }
    }

    /**
     * 回退+摧毁当前Fragment
     */
    boolean isAreadyClicked = false;

    public void onBackPressed() {
        LogUtil.e(getClass().getName(), "onBackPressed===============>");
        // The flag is cleared right after popFragment returns, so it blocks only a call made while
        // a pop is in progress. Exceptions from the pop are printed.
        if (isAreadyClicked == false) {
            isAreadyClicked = true;
            try {
                mToastUtil.popFragment(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isAreadyClicked = false;
        }
    }

    /**
     * 打开Fragment
     *
     * @param classz
     */
    public <T extends HoloBaseFragment<?>> void showFragment(Class<T> classz) {
        showFragment(classz, null);
    }

    /**
     * 打开Fragment
     *
     * @param classz
     * @param args
     */
    public <T extends HoloBaseFragment<?>> void showFragment(Class<T> classz,
                                                             Bundle args) {
        // mIsFirstShow is passed along to ToastUtil with the target class and arguments.
        mToastUtil.showFragment(classz, args, mIsFirstShow);
    }

    /**
     * 显示带等待的Fragment
     *
     * @param classz
     * @param <T>
     */
    public <T extends HoloBaseFragment<?>> void showWaitingFragment(
            Class<T> classz) {
        mToastUtil.showWaitingFragment(classz, null, mIsFirstShow);
    }

    public <T extends HoloBaseFragment<?>> void showWaitingFragment(
            Class<T> classz, Bundle args) {
        mToastUtil.showWaitingFragment(classz, args, mIsFirstShow);
    }

    /**
     * 警告消息提示
     *
     * @param msg
     */
    protected void Alert(CharSequence msg) {
        mToastUtil.Alert(msg);
    }

    /**
     * 确认提示
     *
     * @param resid
     * @param okListener
     */
    protected void Confirm(int resid,
                           ToastUtil.OnDailogClickListener okListener) {
        mToastUtil.Confirm(resid, okListener);
    }

    /**
     * 确认提示
     *
     * @param msg
     * @param okListener
     */
    protected void Confirm(String msg,
                           ToastUtil.OnDailogClickListener okListener) {
        mToastUtil.Confirm(msg, okListener);
    }

    /**
     * 显示等待提示框
     */
    protected void showWaitingDialog() {
        // The dialog calls are posted to the handler created in onCreate, so HTTP callbacks can
        // call them directly.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mToastUtil.showWaitingDialog();
            }
        });
    }

    protected void showPostDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mToastUtil.showPostDialog();
            }
        });

    }

    /**
     * 隐藏等待提示框
     */
    protected void dismissWaitingDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mToastUtil.dismissWaitingDialog();
            }
        });
    }

    /**
     * 与宽等比高度
     *
     * @param vBanner   广告
     * @param heightDev 显示比例（高/宽）
     */
    protected void BannerAutoFit(View vBanner, float heightDev) {
        BannerAutoFit(vBanner, heightDev, false, 0);
    }

    /**
     * 与宽等比高度
     *
     * @param vBanner     广告
     * @param heightDev   显示比例（高/宽）
     * @param inList      视图是否在ListView内
     * @param widthOffset 宽度偏移
     */
    protected void BannerAutoFit(View vBanner, float heightDev, boolean inList,
                                 int widthOffset) {
        // Height is the screen width minus the offset, times the ratio, cut to an int. For
        // example, a 1080-pixel width with dip2px(10) of 30 gives 1050, and a ratio of 0.5 gives
        // 525. Views with no layout params get AbsListView params inside a list and plain
        // ViewGroup params otherwise.
        if (vBanner != null) {
            int screenWidth = ScreenUtils.getScreenWidth()
                    - ScreenUtils.dip2px(widthOffset);
            float height = (float) (screenWidth) * heightDev;
            ViewGroup.LayoutParams lp = vBanner.getLayoutParams();
            if (lp == null) {
                if (inList) {
                    lp = new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                vBanner.setLayoutParams(lp);
            }
            lp.width = screenWidth;
            lp.height = (int) height;
            vBanner.requestLayout();
        }
    }

    protected void showWebFragment(final NewsPageBean news) {
        // Only redirect items open. An empty URL falls back to the detail URL built from the item
        // id, and the item is passed along serialized, with the title bar turned off.
        if (news != null && news.isIsRedirect()) {
            String pageUrl = news.getUrl();
            if (StringUtil.isEmpty(pageUrl))
                pageUrl = BaseConfigUrl.getInstance().GetDetailInfo(
                        news.getId());

            Bundle bundle = new Bundle();
            bundle.putString("_url", pageUrl);
            bundle.putBoolean("_noTitle", true);
            bundle.putSerializable("_object", news);
            showWebFragment(bundle);
        }
    }

    protected void showWebFragment(String pageUrl, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("_url", pageUrl);
        // "_title" is added only when non-empty. A HoloBaseFragment reads that key in
        // getCurrentUser.
        if (!StringUtil.isEmpty(title)) {
            bundle.putString("_title", title);
        }
        showWebFragment(bundle);
    }

    protected void showWebFragment(String pageUrl) {
        showWebFragment(pageUrl, "");
    }

    protected void showWebFragment(Bundle bundle) {
        // This fragment is recorded as the origin before the web view is shown with the bundle.
        FragmentHelper.getInstance().setFormCls(this).setBundle(bundle)
                .showWebView();
    }
}
