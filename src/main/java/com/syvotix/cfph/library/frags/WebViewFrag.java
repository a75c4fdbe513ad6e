/*
 * Fragment that shows a web page in a WebView, with a progress bar and a title taken from the
 * page. Fragment_Load reads the address, title, title suppression and cache flag from the
 * arguments and builds a Handler. LoadView then inflates the layout and configures the WebView:
 * its chrome client posts loading progress to that Handler and pushes page titles to the title
 * bar, and its view client routes clicked links back through loadUrl. onResume loads the stored
 * address whenever the WebView has none, so a page appears even if nothing else loaded one.
 */
package com.syvotix.cfph.library.frags;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.R;
import com.syvotix.cfph.library.model.IEntity;
import com.syvotix.cfph.library.util.LogUtil;
import com.syvotix.cfph.library.util.NetUtils;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.ToastUtil;

import org.holoeverywhere.LayoutInflater;

public class WebViewFrag<T extends IEntity> extends HoloBaseFragment<T> {

    private String mWebTitle, mWebUrl;
    /**
     * Set from the IsUseCache argument. When true, LoadView makes the WebView prefer cached
     * content.
     */
    protected boolean IsUseCache = false;
    /**
     * When true, titles reported by the page do not replace the title bar text.
     */
    private boolean noTitle;
    private ProgressBar mProgressBar;
    protected WebView mWebView;
    protected WebSettings mWebSettings;

    /**
     * 取WebView的标题
     */
    public String getWebTitle() {
        return mWebTitle;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void setWebView(WebView mWebView) {
        this.mWebView = mWebView;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    public void setWebUrl(String mWebUrl) {
        this.mWebUrl = mWebUrl;
    }

    @Override
    protected void Fragment_Load() {
        // Resets to defaults first, so arguments missing from the bundle leave the generic
        // content-details title and titles from the page allowed.
        noTitle = false;
        mTitle = getString(R.string.content_details);
        final Bundle bundle = getArguments();
        if (bundle != null) {

            if (bundle.containsKey("_url")) {
                mWebUrl = bundle.getString("_url");
            }
            if (bundle.containsKey("_title")) {
                mTitle = bundle.getString("_title");
            }
            if (bundle.containsKey("_noTitle")) {
                noTitle = bundle.getBoolean("_noTitle");
            }
            if (bundle.containsKey("IsUseCache")) {
                IsUseCache = bundle.getBoolean("IsUseCache");
            }
        }
        // Tied to the looper of the thread running Fragment_Load. Progress arrives as what 200
        // with the percent in obj, and the bar hides once it reaches 100.
        handler = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 200:
                        int newProgress = (Integer) msg.obj;
                        mProgressBar.setProgress(newProgress);
                        mProgressBar.postInvalidate();
                        if (newProgress == 100) {
                            mProgressBar.setVisibility(View.GONE);
                        }
                        break;
                }
            }

        };
    }

    @Override
    public void setTitle() {
        super.setTitle();
        // With back history, the back key walks that history (see onBackPressed), so an exit
        // button that pops the fragment directly is added.
        if (mTitleBar != null && mWebView != null) {
            if (mWebView.canGoBack()) {
                mTitleBar.setOKBtnClickListener("退出", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mToastUtil.popFragment(WebViewFrag.this);

                    }
                });
            }
        }
    }

    public void loadUrl(String url) {
        if (!StringUtil.isEmpty(url)) {
            mWebUrl = url.startsWith("http") ? url : "http://" + url;
            LogUtil.e("mWebUrl=============>url:", mWebUrl);
            mWebView.loadUrl(mWebUrl);
        }
    }

    public void loadUrlParams(String urlParams) {
        String newUrl = mWebUrl;
        // Joins with & when the current address has a ? after its first character, otherwise with
        // ?; a.com/p?x=1 plus y=2 gives a.com/p?x=1&y=2. mWebUrl must already be set.
        newUrl += (newUrl.indexOf("?") > 0) ? "&" + urlParams : "?" + urlParams;
        loadUrl(newUrl);
    }

    @Override
    public View LoadView(LayoutInflater inflater, ViewGroup container,
                         int layout) {
        // Ignores the layout argument and always inflates webview_title, which must contain the
        // progress bar and WebView ids.
        View v = super.LoadView(inflater, container, R.layout.webview_title);
        mProgressBar = (ProgressBar) v.findViewById(R.id.id_web_progressbar);
        mWebView = (WebView) v.findViewById(R.id.id_webview);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebSettings = mWebView.getSettings();
        // 设置WebView可以调用JavaScript等
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setAppCacheMaxSize(10l);
        // When requested or offline, cached pages are used even if stale, falling back to the
        // network. Otherwise normal cache rules apply.
        if (IsUseCache || !NetUtils.isConnected(getActivity())) {
            mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        mWebSettings.setDomStorageEnabled(true);

        String appCachePath = getActivity().getCacheDir().getAbsolutePath();
        mWebSettings.setAppCachePath(appCachePath);
        mWebSettings.setAllowFileAccess(true); // 允许访问文件
        mWebView.setWebChromeClient(myChromeClient);
        // 设置WebViewClient
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Hands tel: links to the system as a view intent. Every other link loads in this
                // WebView through loadUrl, and returning true stops the WebView from handling it
                // itself.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    startActivity(intent);
                } else {
                    loadUrl(url);
                }
                return true;
            }

        });
        return v;
    }

    private WebChromeClient myChromeClient = new WebChromeClient() {

        // 回调方法提供当前加载进度
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Sends progress through the handler instead of touching the bar here.
            Message msg = new Message();
            msg.what = 200;
            msg.obj = newProgress;
            handler.sendMessage(msg);
        }

        /*
         * 回调方法提供javascript中的alert
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            ToastUtil.showMessage(message);
            result.confirm();
            return true;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Skips empty titles and the placeholders undefined and about:blank, matched without
            // regard to case.
            if (!StringUtil.isEmpty(title)
                    && !title.equalsIgnoreCase("undefined")
                    && !title.equalsIgnoreCase("about:blank")) {
                mWebTitle = title;
                if (!noTitle)
                    if (mTitleBar != null)
                        mTitleBar.setTitle(mWebTitle);
            }
        }

        public void onReachedMaxAppCacheSize(long spaceNeeded,
                                             long totalUsedQuota,
                                             WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the requested space each time the app cache quota is reached.
            quotaUpdater.updateQuota(spaceNeeded * 2);
        }

    };

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            // Blanks the page before the fragment handles back, so the current page stops showing.
            mWebView.loadUrl("about:blank");
            super.onBackPressed();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        // Loads only when the WebView holds no address, so coming back to the fragment keeps the
        // page it was on.
        if (StringUtil.isEmpty(mWebView.getUrl()))
            loadUrl(mWebUrl);
    }

}
