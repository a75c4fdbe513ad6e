/*
 * Swaps HoloBaseFragment screens into container views through a main and an optional tab fragment
 * manager, handles back presses with a press-twice-to-exit rule, and shows toasts, alert and
 * confirm dialogs, a waiting dialog and a camera/gallery popup. The constructor fixes the context,
 * managers and container IDs. The fragment methods record the fragment they show in
 * mCurrentFragment, and onBackPressed forwards to it. Dialogs are built on first use and then
 * reused, so later calls only change their message or listeners. The toast and the back-press
 * counter are static, so all instances share them.
 */
package com.syvotix.cfph.library.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.R;
import com.syvotix.cfph.library.act.ImageViewsAct;
import com.syvotix.cfph.library.act.PhotoSelectAct;
import com.syvotix.cfph.library.dialog.MyPopupWindow;
import com.syvotix.cfph.library.dialog.ProgressWaitDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;

public class ToastUtil
{
    // 显示提示的Toast
    private static Toast mToast = null;
    // 应用界面上下文
    private Activity mContext = null;
    /**
     * Main manager, used for the main container, for the back stack in popFragment and for
     * ClearFragments.
     */
    private FragmentManager mFragmentManager;
    // 当前Fragment
    private HoloBaseFragment<?> mCurrentFragment;
    // 在此容器中显示Fragment
    private int mainID = -1;
    /**
     * -1 means unset, and showTabFrag then throws IllegalArgumentException through showFrag;
     * mainID follows the same rule.
     */
    private int tabID = -1;
    // 连续按返回键的次数
    private static int mBackClickCount = 0;

    // 等待对话框
    private ProgressWaitDialog mWaitingDialog;
    /**
     * Null unless passed to the five-argument constructor; only showTabFrag uses it, together with
     * tabID.
     */
    private FragmentManager mTabFragmentManager;

    /**
     * Only the waiting dialog is rebound here; alert, confirm and photo dialogs built earlier keep
     * the context they were created with.
     */
    public void setContext(Activity context)
    {
        this.mContext = context;
        if (this.mWaitingDialog != null)
        {
            this.mWaitingDialog.setOwnerActivity(this.mContext);
        }

    }

    /**
     * Lets a caller point onBackPressed at a fragment that was not opened through this class.
     */
    public void setCurrentFragment(HoloBaseFragment<?> fragment)
    {
        this.mCurrentFragment = fragment;
    }

    public HoloBaseFragment<?> getCurrentFragment()
    {
        return this.mCurrentFragment;
    }

    /**
     * Both container IDs stay -1, so showFirstFrag, showFragment and showTabFrag throw until
     * another constructor is used.
     */
    public ToastUtil(Activity context)
    {
        this(context, context.getSupportFragmentManager(), null, -1, -1);
    }

    /**
     * Only the main container is set; tab calls still throw because tabID is -1 and the tab
     * manager is null.
     */
    public ToastUtil(Activity context, int mID)
    {
        this(context, context.getSupportFragmentManager(), null, mID, -1);
    }

    public ToastUtil(Activity context, FragmentManager fm, FragmentManager tabFm, int mID, int tID)
    {
        this.mContext = context;
        this.mainID = mID;
        this.tabID = tID;
        this.mFragmentManager = fm;
        this.mTabFragmentManager = tabFm;

        // The dialogs start null and are created lazily by the methods that show them.
        this.mWaitingDialog = null;
        this.mAlertDialog = null;
        this.mConfirmDialog = null;
    }

    /**
     * Returns null when fm is null or no fragment has the tag; a tagged fragment of another type
     * would make the cast throw ClassCastException.
     */
    public HoloBaseFragment<?> findFragmentByTag(FragmentManager fm, String tagName)
    {
        if (fm != null)
        {
            Fragment frm = fm.findFragmentByTag(tagName);
            if (frm != null)
            {
                return (HoloBaseFragment<?>) frm;
            }
        }
        return null;
    }

    /**
     * 显示首个Fragment控件
     * 
     * @param classz
     *        指定的类
     * @param args
     *        参数列表
     * @return 成功打开则返回真
     */
    public <T extends HoloBaseFragment<?>> boolean showFirstFrag(Class<T> classz, Bundle args)
    {
        if (this.mainID == -1)
        {
            throw new IllegalArgumentException("mainID 没有初始化");
        }

        AppUtil.hideSoftInput(this.mContext);

        if (args == null)
        {
            args = new Bundle();
        }

        // Always creates a fresh instance under the fixed tag "FirstFrag" without a back-stack
        // entry, so popFragment never returns past it and RemoveFirstFrag finds it by that tag.
        FragmentTransaction trans = this.mFragmentManager.beginTransaction();
        // 创建新实例
        this.mCurrentFragment = org.holoeverywhere.app.Fragment.instantiate(classz, args);
        this.mCurrentFragment.setRetainInstance(true);

        this.mCurrentFragment.setArguments(args);
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        trans.replace(this.mainID, this.mCurrentFragment, "FirstFrag");
        // Allowing state loss lets the commit run after the activity saved its state, but the
        // change can then be lost on restore.
        trans.commitAllowingStateLoss();
        return true;
    }

    /**
     * 切换Tab标签的Fragment
     */
    public <T extends HoloBaseFragment<?>> boolean showTabFrag(Class<T> classz, Bundle args)
    {
        // The "tab_" prefix keeps tab fragments apart from "main_" ones in tag lookups, and tabs
        // always use the open transition.
        return this.showFrag(classz, args, this.mTabFragmentManager, this.tabID, "tab_", true);
    }

    public <T extends HoloBaseFragment<?>> boolean showFragment(Class<T> classz, Bundle args, boolean is_FRAGMENT_OPEN)
    {
        return this.showFrag(classz, args, this.mFragmentManager, this.mainID, "main_", is_FRAGMENT_OPEN);
    }

    /**
     * Reuses the fragment already registered under prefix plus class name, or creates and tags a
     * new one, then records it as the current fragment.
     */
    private <T extends HoloBaseFragment<?>> boolean showFrag(Class<T> classz, Bundle args, FragmentManager fm, int tagetId, String tagHead, boolean is_FRAGMENT_OPEN)
    {
        AppUtil.hideSoftInput(this.mContext);

        if (tagetId == -1)
        {
            throw new IllegalArgumentException("tagetId 没有初始化");
        }

        // Only the key's presence counts: args holding is_FRAGMENT_OPEN=false still force the open
        // transition.
        if (args != null && args.containsKey("is_FRAGMENT_OPEN"))
        {
            is_FRAGMENT_OPEN = true;
        }
        if (args == null)
        {
            args = new Bundle();
        }
        // For a class a.b.Foo shown in the main container, the tag is "main_a.b.Foo", so each
        // class has at most one tagged instance per manager.
        String tagFrame = tagHead + classz.getName();
        this.mCurrentFragment = this.findFragmentByTag(fm, tagFrame);
        FragmentTransaction trans = fm.beginTransaction();

        if (is_FRAGMENT_OPEN)
        {
            trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        else
        {
            // The enter and exit slides play on this change; the other two play when the back
            // stack later pops it.
            trans.setCustomAnimations(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit);
        }

        if (this.mCurrentFragment != null)
        {
            // 开启此Fragment
            Bundle oldArgs = this.mCurrentFragment.getArguments();
            // A reused fragment keeps its own Bundle, whose contents are replaced with the new
            // args; if it has no Bundle, the new args are dropped.
            if (oldArgs != null)
            {
                oldArgs.clear();
                oldArgs.putAll(args);
            }

            // An added fragment is only shown. A detached one is put back into the container
            // without a tag or a new back-stack entry.
            if (this.mCurrentFragment.isAdded())
            {
                trans.show(this.mCurrentFragment);
            }
            else
            {
                trans.replace(tagetId, this.mCurrentFragment);
            }
        }
        else
        {
            // 创建新实例
            this.mCurrentFragment = org.holoeverywhere.app.Fragment.instantiate(classz, args);
            this.mCurrentFragment.setRetainInstance(true);
            this.mCurrentFragment.setArguments(args);
            // Tagging the fragment and pushing it under the same name lets the back key pop it and
            // lets later calls find it again.
            trans.replace(tagetId, this.mCurrentFragment, tagFrame);
            trans.addToBackStack(tagFrame);
        }

        trans.commitAllowingStateLoss();
        return true;
    }

    /**
     * Commits only when a "FirstFrag" exists; otherwise the opened transaction is left unused.
     */
    public void RemoveFirstFrag()
    {
        if (this.mFragmentManager != null)
        {
            HoloBaseFragment<?> fragment = this.findFragmentByTag(this.mFragmentManager, "FirstFrag");
            FragmentTransaction trans = this.mFragmentManager.beginTransaction();
            if (fragment != null)
            {
                fragment.onDestroy();
                trans.remove(fragment);
                trans.commitAllowingStateLoss();
            }

        }
    }

    /**
     * 显示一个Fragment控件
     * 
     * @param classz
     *        指定的类
     */
    public <T extends HoloBaseFragment<?>> void showFragment(Class<T> classz)
    {
        // With null args, showFrag uses the slide animations.
        this.showFragment(classz, null);
    }

    /**
     * 显示一个Fragment控件
     * 
     * @param classz
     *        指定的类
     * @param args
     *        参数列表，如果带有Key： is_FRAGMENT_OPEN 则为 FRAGMENT_OPEN动画过渡
     */
    public <T extends HoloBaseFragment<?>> void showFragment(Class<T> classz, Bundle args)
    {
        this.showFragment(classz, args, false);
    }

    /**
     * 显示等待对话框并显示一个Fragment控件
     * 
     * @param classz
     *        指定的类
     * @param args
     *        参数列表
     * @param is_FRAGMENT_OPEN
     *        指示是 动画
     */
    public <T extends HoloBaseFragment<?>> void showWaitingFragment(Class<T> classz, Bundle args, boolean is_FRAGMENT_OPEN)
    {
        // The dialog appears before the transaction; the caller or the new fragment must call
        // dismissWaitingDialog.
        this.showWaitingDialog();
        this.showFragment(classz, args, is_FRAGMENT_OPEN);
    }

    /**
     * 退出所有Fragment
     */
    public void ClearFragments()
    {
        if (this.mFragmentManager != null)
        {
            // 删除首个
            this.RemoveFirstFrag();

            // 清空回退栈
            while (this.mFragmentManager.getBackStackEntryCount() > 0)
            {
                // Each synchronous pop lowers the count, so the loop ends when the stack is empty.
                this.mFragmentManager.popBackStackImmediate();
            }
        }

        // Clearing it sends the next onBackPressed straight to popFragment.
        this.mCurrentFragment = null;

    }

    /**
     * 绑定按键退出Fragment
     */
    public void onBackPressed()
    {
        if (this.mCurrentFragment != null)
        {
            // The fragment decides what back does, for example calling popFragment itself.
            this.mCurrentFragment.onBackPressed();
        }
        else
        {
            this.popFragment();
        }
    }

    /**
     * Returning false cancels the pop in popFragment(IPopBackAsk).
     */
    public static interface IPopBackAsk
    {
        // 是否确定返回，如果是正常放回则返回true
        public boolean onPopBack();
    }

    // 带询问的返回
    public void popFragment(IPopBackAsk popBack)
    {
        AppUtil.hideSoftInput(this.mContext);
        // A null callback pops without asking.
        if (popBack == null || popBack.onPopBack())
        {
            this.popFragment();
        }
    }

    // 退出此Fragment
    public void popFragment()
    {
        AppUtil.hideSoftInput(this.mContext);
        // A non-empty back stack is popped one entry at a time; only an empty stack goes to the
        // exit logic.
        int size = this.mFragmentManager.getBackStackEntryCount();
        if (size > 0)
        {
            this.mFragmentManager.popBackStackImmediate();
        }
        else
        {
            // Post-increment: a first press reads 0 and leaves 1, and a second press within 2.5 s
            // reads 1 and exits. A second press at 3 s sees the reset value 0 and shows the hint
            // again. Extra presses before the reset reach default.
            switch (mBackClickCount++)
            {
                case 0:
                    {
                        // 连续按返回键
                        showMessage(R.string.press_again_exit);
                        // 延时
                        final Timer timer = new Timer();
                        // The reset runs on the Timer's own thread, not the UI thread. Each first
                        // press creates a new Timer, which ends its thread once the reset ran.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run()
                            {
                                mBackClickCount = 0;
                                timer.cancel();
                            }
                        }, 2500L);
                    }
                    break;
                case 1:
                    AppUtil.AppExit();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 显示提示字符串
     * 
     * @param resId
     *        提示的文本ID号
     * @param numToFormat
     *        格式化用的数字
     */
    public static void showMessage(int resId, int numToFormat)
    {
        // Formats the string resource with the number through StringUtil before showing it.
        CharSequence msg = StringUtil.getString(resId, numToFormat);
        showMessage(msg);
    }

    /**
     * 显示提示字符串
     * 
     * @param resId
     *        提示的文本ID号
     */
    public static void showMessage(int resId)
    {
        CharSequence msg = StringUtil.getString(resId);
        showMessage(msg);
    }

    /**
     * 显示提示字符串
     * 
     * @param text
     *        提示的文本内容
     */
    public static void showMessage(CharSequence text)
    {
        // 避免重复多次显示
        if (mToast != null)
        {
            // Cancelling first makes rapid calls replace the visible toast instead of queuing
            // behind it.
            mToast.cancel();
            mToast = null;
        }
        // 显示内容赋值
        mToast = Toast.makeText(AppUtil.getAppContext(), text, Toast.LENGTH_SHORT);
        // 此处可以设置一些总控件的属性
        mToast.getView().setBackgroundResource(R.drawable.base_tip_bg);
        // setPadding takes pixels, so the padding looks different on screens of different density.
        mToast.getView().setPadding(50, 20, 50, 20);
        mToast.show();
    }

    /**
     * 显示一个提示对话框
     * 
     * @param msg
     *        要显示的字符串
     */
    public void Alert(CharSequence msg)
    {
        // One dialog is reused: only the message changes, and OK just dismisses it.
        if (this.mAlertDialog == null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
            builder.setNegativeButton(android.R.string.ok, null);
            this.mAlertDialog = builder.create();
        }

        this.mAlertDialog.setMessage(msg);
        this.mAlertDialog.show();
    }

    private AlertDialog mAlertDialog;

    /**
     * 询问对话框的点击监听
     */
    public static abstract class OnDailogClickListener implements DialogInterface.OnClickListener
    {

    }

    private AlertDialog mConfirmDialog;

    /**
     * 显示一个询问对话框
     * 
     * @param msg
     *        对话框要显示的字符串
     * @param okListener
     *        确定按钮的点击消息
     */
    public void Confirm(String msg, OnDailogClickListener okListener)
    {
        // The OK label sits on the negative button and the cancel label on the positive one, which
        // has no listener.
        if (this.mConfirmDialog == null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
            builder.setNegativeButton(android.R.string.ok, okListener);
            builder.setPositiveButton(android.R.string.cancel, null);
            this.mConfirmDialog = builder.create();
        }
        // 注入新的事件
        this.mConfirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mContext.getString(android.R.string.ok), okListener);
        this.mConfirmDialog.setMessage(msg);
        this.mConfirmDialog.show();
    }

    /**
     * 显示一个询问对话框
     * 
     * @param resid
     *        对话框要显示的字符串ID号
     * @param okListener
     *        确定按钮的点击消息
     */
    public void Confirm(int resid, OnDailogClickListener okListener)
    {
        Confirm(mContext.getString(resid), okListener);
    }

    /**
     * Built once by showPhotoDialog; its buttons use photoClick and a preview listener that
     * showPhotoDialog sets again on each call.
     */
    MyPopupWindow mPhotoDialog;
    TextView btnView;
    View lineView;

    /**
     * One listener serves both the camera and the gallery button, and showPhotoDialog refills its
     * fields before each show.
     */
    PhotoClick photoClick = new PhotoClick();

    /**
     * Carries the arguments of the last showPhotoDialog call to PhotoSelectAct when a button is
     * pressed.
     */
    class PhotoClick implements View.OnClickListener
    {
        int fromType;
        int requestCode;
        Bundle extra;

        public PhotoClick()
        {
            this.fromType = 0;
            this.requestCode = 0;
        }

        public Bundle getBundleExtra()
        {
            return this.extra;
        }

        public void setBundleExtra(Bundle b)
        {
            this.extra = b;
        }

        public int getRequestCode()
        {
            return this.requestCode;
        }

        public void setRequestCode(int requestCode)
        {
            this.requestCode = requestCode;
        }

        public int getFormType()
        {
            return this.fromType;
        }

        public void setFormType(int type)
        {
            this.fromType = type;
        }

        @Override
        public void onClick(View btn)
        {
            // Any button other than the camera counts as gallery (1); the camera is 2.
            int btnType = 1; // 图库

            if (btn.getId() == R.id.btn_camera)
            {
                btnType = 2;
            }

            // PhotoSelectAct receives "formType", "btnType", "requestCode" and, when set,
            // "bundleExtra".
            Bundle bundle = new Bundle();
            bundle.putInt("formType", this.fromType); // 来自那个frg
            bundle.putInt("btnType", btnType);
            bundle.putInt("requestCode", this.requestCode);
            if (this.extra != null)
            {
                bundle.putBundle("bundleExtra", this.extra);
            }
            // Started through the static helper, so with NEW_TASK and not for a result;
            // requestCode travels only as an extra.
            startActivity(mContext, PhotoSelectAct.class, bundle);

            mPhotoDialog.dismiss();

            // Cleared after the click; the next showPhotoDialog sets it again.
            this.extra = null;
        }
    }

    /**
     * 显示拍照/选图弹窗，有图片地址时可预览图片
     */
    public void showPhotoDialog(View parent, int fromType, int requestCode, Bundle bundleExtra)
    {
        // btnView and lineView are assigned only here, so the resets below depend on this first
        // build.
        if (mPhotoDialog == null)
        {
            View v = LayoutInflater.from(this.mContext).inflate(R.layout.takephoto_dialog);
            v.findViewById(R.id.btn_camera).setOnClickListener(photoClick);
            v.findViewById(R.id.btn_gallery).setOnClickListener(photoClick);

            this.btnView = (TextView) v.findViewById(R.id.btn_view);
            this.lineView = v.findViewById(R.id.line_view);
            this.mPhotoDialog = new MyPopupWindow(mContext, v);
            this.mPhotoDialog.getBtn_ok().setVisibility(View.GONE);
        }

        // 显示图片
        this.btnView.setOnClickListener(null);
        this.btnView.setVisibility(View.GONE);
        this.lineView.setVisibility(View.GONE);

        // A non-empty imgUrl wins over the list: with imgUrl "x" and a list of three URLs, the
        // preview shows only "x".
        if (bundleExtra != null && (bundleExtra.containsKey("imgUrl") || bundleExtra.containsKey("image_browse_extras")))
        {
            String imgurl = bundleExtra.getString("imgUrl");
            final ArrayList<String> urlList;

            if (!StringUtil.isEmpty(imgurl))
            {
                urlList = new ArrayList<String>();
                urlList.add(imgurl);
            }
            else
            {
                urlList = bundleExtra.getStringArrayList("image_browse_extras");
            }

            // A null or empty list leaves the preview row hidden.
            if (urlList != null && urlList.size() > 0)
            {
                this.btnView.setVisibility(View.VISIBLE);
                this.lineView.setVisibility(View.VISIBLE);

                this.btnView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        mPhotoDialog.dismiss();
                        // 预览照片
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("image_browse_from_bbs", true);
                        bundle.putStringArrayList("image_browse_extras", urlList);
                        // The start index is passed on only when the caller gave one.
                        if (bundleExtra.containsKey("image_browser_index"))
                        {
                            bundle.putInt("image_browser_index", bundleExtra.getInt("image_browser_index"));
                        }
                        startActivity(mContext, ImageViewsAct.class, bundle);
                    }
                });
            }

        }

        // Set on every call before showing, so the camera and gallery buttons use this call's
        // values.
        this.photoClick.setBundleExtra(bundleExtra);
        this.photoClick.setFormType(fromType);
        this.photoClick.setRequestCode(requestCode);
        this.mPhotoDialog.show(parent);
    }

    /**
     * 显示一个提交中的等待对话框
     */
    public void showPostDialog()
    {
        this.showWaitingDialog(R.string.action_post_waiting);
    }

    /**
     * 显示一个等待对话框
     */
    public void showWaitingDialog()
    {
        // Passes -1 in place of a string resource ID.
        this.showWaitingDialog(-1);
    }

    /**
     * 显示一个等待对话框
     * 
     * @param resid
     *        对话框显示的字符串ID号
     */
    public void showWaitingDialog(int resid)
    {
        // Created once with the current context; setContext rebinds its owner later.
        if (this.mWaitingDialog == null)
        {
            this.mWaitingDialog = new ProgressWaitDialog(this.mContext);
            this.mWaitingDialog.setOwnerActivity(this.mContext);
        }
        this.mWaitingDialog.show(resid);
    }

    /**
     * 关闭等待对话框
     */
    public void dismissWaitingDialog()
    {
        if (this.mWaitingDialog != null)
        {
            this.mWaitingDialog.dismiss();
        }
    }

    public static void startActivity(Context act, Class<?> classz)
    {
        // A null class is ignored without starting anything.
        if (classz != null)
        {
            startActivity(act, classz, null);
        }
    }

    public static void startActivity(Context act, Intent it)
    {
        if (it != null)
        {
            // NEW_TASK lets a non-activity context start the activity; the flag is added to the
            // caller's Intent object itself.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(it);
        }
    }

    public static void startActivity(Context act, Class<?> classz, Bundle bundle)
    {
        if (classz != null)
        {
            Intent it = new Intent(act, classz);
            if (bundle != null)
            {
                // The bundle's entries become the intent's extras only when it is non-null.
                it.putExtras(bundle);
            }
            startActivity(act, it);
        }
    }

    public static void startActivityForResult(Activity act, Intent it, int requestCode)
    {
        // No null check and no flags, unlike startActivity, so the result returns to act under
        // requestCode.
        act.startActivityForResult(it, requestCode);
    }
}
