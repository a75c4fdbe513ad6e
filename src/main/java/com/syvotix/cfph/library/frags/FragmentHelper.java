/*
 * Shared navigation builder that gathers a source fragment, a target fragment class and a Bundle
 * of arguments, then asks the source fragment to open the target. The setters return the same
 * instance so calls can be chained. Each show method uses the pending bundle and then clears it,
 * so arguments never carry over into the next navigation. Nothing opens unless both a source
 * fragment and a bundle are set, even if the bundle is empty.
 */
package com.syvotix.cfph.library.frags;

import android.os.Bundle;

import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.util.StringUtil;

public class FragmentHelper {
    HoloBaseFragment<?> formCls;
    Class<HoloBaseFragment<?>> openCls;
    Class<HoloBaseFragment<?>> openWebCls;
    Bundle bundle;
    /**
     * Created lazily by getInstance without synchronization, and shared by all callers.
     */
    static FragmentHelper Instance;
    int emptyImgResId=-1;
    FragmentHelper() {
    }

    public static FragmentHelper getInstance() {
        if (Instance == null) {
            Instance = new FragmentHelper();
        }
        return Instance;
    }

    public FragmentHelper setFormCls(HoloBaseFragment<?> formCls) {
        this.formCls = formCls;
        return this;
    }

    public Bundle getBundle() {
        return this.bundle;
    }

    public FragmentHelper setOpenCls(Class<?> opencls) {
        this.openCls = (Class<HoloBaseFragment<?>>) opencls;
        return this;
    }

    public FragmentHelper setOpenWebCls(Class<?> webviewCls) {
        this.openWebCls = (Class<HoloBaseFragment<?>>) webviewCls;
        return this;
    }

    /**
     * Merges into a pending bundle when both are non-null. Otherwise it replaces the pending
     * bundle, so passing null drops any pending arguments.
     */
    public FragmentHelper setBundle(Bundle _bundle) {
        if (bundle != null && _bundle != null) {
            bundle.putAll(_bundle);
        } else {
            bundle = _bundle;
        }
        return this;
    }

    /**
     * Creates the bundle if needed, which on its own makes show methods proceed. The address goes
     * under _url and a non-empty title under _title, the same keys WebViewFrag reads.
     */
    public FragmentHelper setUrlTitle(String pageUrl, String title) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("_url", pageUrl);
        if (!StringUtil.isEmpty(title)) {
            bundle.putString("_title", title);
        }
        return this;
    }

    public void showWebView() {
        // Falls back to WebViewFrag when no web fragment class was chosen.
        if (openWebCls == null) {
            this.setOpenWebCls(WebViewFrag.class);
        }
        if (formCls != null && bundle != null) {
            formCls.showFragment(this.openWebCls, bundle);
        }
        bundle = null;
    }

    public void show() {
        if (formCls != null && bundle != null) {
            formCls.showFragment(this.openCls, bundle);
        }
        bundle = null;
    }

    public void showWaiting() {
        if (formCls != null && bundle != null) {
            formCls.showWaitingFragment(this.openCls, bundle);
        }
        bundle = null;
    }

    public int getEmptyImgResId() {
        return emptyImgResId;
    }

    public FragmentHelper setEmptyImgResId(int emptyImgResId) {
        this.emptyImgResId = emptyImgResId;
        return this;
    }
}
