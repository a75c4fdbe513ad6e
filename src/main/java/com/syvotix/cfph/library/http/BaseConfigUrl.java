/*
 * Singleton that builds server URLs from string resources, choosing test or production hosts by
 * the debug flag. Each host string is looked up on first use and kept in a static field. Page URLs
 * such as the agreement and about pages are built once, when the instance is created, by joining
 * the host, a news view path and a resource id. Subscription names are resource strings followed
 * by the app type.
 */
package com.syvotix.cfph.library.http;

import com.syvotix.cfph.library.R;
import com.syvotix.cfph.library.util.LogUtil;
import com.syvotix.cfph.library.util.StringUtil;

public class BaseConfigUrl {
    private static BaseConfigUrl myInstance;
    public static String WebServerUrl;
    public static String JavaWebServerUrl;

    public static boolean IsRelease = !LogUtil.isDebug;
    /**
     * Must stay declared above the fields that call GetDetailInfo. Initializers run in declaration
     * order, so those fields would otherwise read a null prefix.
     */
    private String getDetailInfo = getWebServerUrl("/news/view/");
    public String SubscribeAllUser = StringUtil.getString(R.string.SubscribeAllUser) + GetAppType();
    public String SubscribeLoginUser = StringUtil.getString(R.string.SubscribeLoginUser) + GetAppType();
    public String getAgreementUrl = GetDetailInfo(StringUtil.getString(R.string.UrlId_Agreement));
    public String getAboutUSUrl = GetDetailInfo(StringUtil.getString(R.string.UrlId_AboutUS));
    public String shareImgIconUrl =StringUtil.getString(R.string.ShareImgIconUrl);
    public static BaseConfigUrl getInstance() {
        if (myInstance == null) {
            myInstance = new BaseConfigUrl();
        }
        return myInstance;
    }

    public String getUrl(String subUrl) {
        String url = "";
        if (subUrl == null || subUrl.equalsIgnoreCase("")) {
            url = getWebServerUrl("");
        } else if (subUrl.startsWith("http://") || subUrl.startsWith("https://") || subUrl.startsWith("www.")) {
            url = subUrl;
            if (subUrl.startsWith("www.")) {
                url = "http://" + subUrl;
            }
        } else {
            url = getWebServerUrl(subUrl);
        }
        return url;
    }

    public String getWebServerUrl() {
        return getWebServerUrl("");
    }

    public String getWebServerUrl(String path) {
        // Resolved once; later calls reuse the stored host, so changing IsRelease afterwards has
        // no effect.
        if (StringUtil.isEmpty(WebServerUrl)) {
            if (!IsRelease) {
                WebServerUrl = StringUtil.getString(R.string.host_test_domain);
            } else {
                WebServerUrl = StringUtil.getString(R.string.host_domain);
            }
        }
        return WebServerUrl + path;
    }

    public String getJavaWebServerUrl(String path) {
        // Resolved and kept the same way as WebServerUrl, but from the second pair of host
        // resources.
        if (StringUtil.isEmpty(JavaWebServerUrl)) {
            if (!IsRelease) {
                JavaWebServerUrl = StringUtil.getString(R.string.host_test_domain2);
            } else {
                JavaWebServerUrl = StringUtil.getString(R.string.host_domain2);
            }
        }
        return JavaWebServerUrl + path;
    }


    public String GetDetailInfo(String id) {
        return getDetailInfo + id;
    }

    public static String GetAppType() {
        return StringUtil.getString(R.string.AppType);
    }

}
