/*
 * HTTP client built on AQuery that sends GET or POST requests, optionally cached to file, and
 * turns JSON replies into typed objects for an IAqCallBack. The settings calls (cache, jsonType,
 * transformer, refresh) store per-request state that dohttpRequest captures. The type, transformer
 * and cache settings are cleared after each request, so they must be set again before every get or
 * post, while refresh stays set. A reply first passes through a Transformer, which unwraps a data
 * envelope and parses the JSON. It then passes through jsonCallback, which sends the result to
 * success, failure or a login broadcast.
 */
package com.syvotix.cfph.library.http;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.parser.Feature;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.androidquery.util.AQUtility;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUtils;
import com.syvotix.cfph.library.Constants;
import com.syvotix.cfph.library.R;
import com.syvotix.cfph.library.model.HttpBean;
import com.syvotix.cfph.library.model.IEntity;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.JsonUtil;
import com.syvotix.cfph.library.util.LocalStorage;
import com.syvotix.cfph.library.util.LogUtil;
import com.syvotix.cfph.library.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AqClient extends AQuery {
    boolean fileCache;
    //缓存过期时间
    long expireTime = 30 * 1000;
    boolean refreshData;
    Class<?> mJsonType;
    Type mBackType;
    IMyTransformer myTransformer;
    /**
     * Parameter names given to cacheRemoveKey on every request.
     */
    ArrayList<String> removeKey;

    public AqClient(Context context) {
        super(context);
        AQUtility.setDebug(LogUtil.isDebug);
        saveTag(false);
        removeKey = new ArrayList<String>();
        removeKey.add("latitude");
        removeKey.add("longitude");
        removeKey.add("clientKey");
    }

    /**
     * Returns a new client on each call, so settings are not shared with other callers.
     */
    public static AqClient with(Context context) {
        return new AqClient(context);
    }

    public AqClient cache(boolean useCache) {
        this.fileCache = useCache;
        return this;
    }

    /**
     * A positive expiry turns on file caching with that lifetime in milliseconds. Zero or negative
     * turns caching off.
     */
    public AqClient cache(long expire) {
        if (expire > 0) {
            this.expireTime = expire;
            cache(true);
        } else {
            cache(false);
        }
        return this;
    }

    public AqClient refresh(boolean isRefresh) {
        this.refreshData = isRefresh;
        return this;
    }

    public <T> AqClient jsonType(Class<T> jsonType) {
        this.mJsonType = jsonType;
        return this;
    }

    /**
     * A Type, unlike the Class overload, can carry generic arguments. When both are set, this one
     * wins in the transformer.
     */
    public <T> AqClient jsonType(Type jsonType) {
        this.mBackType = jsonType;
        return this;
    }

    public AqClient transformer(IMyTransformer transformer) {
        this.myTransformer = transformer;
        return this;
    }

    /**
     * Without a listener no transformer is installed, so the reply is fetched but never parsed or
     * delivered.
     */
    public void get(String url) {
        get(url, null, (IAqCallBack<Object>) null);
    }

    public void get(String url, IAqCallBack<Object> listener) {
        get(url, null, listener);
    }

    public void get(String url, Map<String, Object> params) {
        get(url, params, (IAqCallBack<Object>) null);
    }

    public <T> void get(String url, Map<String, Object> params,
                        IAqCallBack<T> listener) {
        dohttpRequest(url, params, listener, 0);
    }


    public void get_WithCache(String url) {
        get_WithCache(url, null, (IAqCallBack<Object>) null);
    }

    public <T> void get_WithCache(String url, IAqCallBack<T> listener) {
        get_WithCache(url, null, listener);
    }

    public void get_WithCache(String url, Map<String, Object> params) {
        get_WithCache(url, params, (IAqCallBack<Object>) null);
    }

    public <T> void get_WithCache(String url, Map<String, Object> params,
                                  IAqCallBack<T> listener) {
        // Turns caching on with the current expiry, which is 30 seconds unless cache(long) changed
        // it.
        cache(true);
        get(url, params, listener);
    }

    public <T> void post(String url) {
        post(url, null, (IAqCallBack<T>) null);
    }

    public <T> void post(String url, IAqCallBack<T> listener) {
        post(url, null, listener);
    }

    public <T> void post(String url, Map<String, Object> params,
                         IAqCallBack<T> listener) {
        dohttpRequest(url, params, listener, 1);
    }

    public <T> void post_WithCache(String url, IAqCallBack<T> listener) {
        post_WithCache(url, null, listener);
    }

    public <T> void post_WithCache(String url, Map<String, Object> params,
                                   IAqCallBack<T> listener) {
        cache(true);
        post(url, params, listener);
    }

    static final String applicationIdField = "x-avoscloud-application-id";
    static final String sessionTokenField = "x-avoscloud-session-token";


    /**
     * Returns the lowercase MD5 of the timestamp followed by the client key, then a comma and the
     * same timestamp.
     */
    private String signRequest() {
        long ts = AVUtils.getCurrentTimestamp();
        String sign = AVUtils.md5(ts + AVOSCloud.clientKey).toLowerCase();
        String resultKey = sign + "," + ts;
        return resultKey;
    }

    /**
     * Returns null rather than an empty map when no avos.sess cookie is stored.
     */
    Map<String, String> getLocalCookies() {
        HashMap<String, String> localCookies = null;
        if (!StringUtil.isEmpty(LocalStorage.getCookie("avos.sess"))) {
            localCookies = new HashMap<String, String>();
            localCookies.put("avos.sess", LocalStorage.getCookie("avos.sess"));
        }
        return localCookies;
    }

    public <X> void dohttpRequest(String url, Map<String, Object> params,
                                  final IAqCallBack<X> listener, int method) {
        // The listener hears the start before the request is even built.
        if (listener != null) {
            listener.onHttpStarted();
        }
        // Copied into finals because the fields are cleared below, before the reply arrives.
        final Class<?> jsonType = mJsonType;
        final Type backType = mBackType;
        final AjaxCallback<Object> callback = new AjaxCallback<Object>() {
            @Override
            public void callback(String url, Object obj, AjaxStatus status) {
                if (listener != null) {
                    if (jsonType != null) {
                        jsonCallback(url, obj, status, listener, jsonType,
                                this);
                    } else
                        jsonCallback(url, obj, status, listener, null, this);
                }
            }

        };
        if (fileCache) {
            // expireTime is in milliseconds and applies only when file caching was asked for.
            callback.fileCache(true).expire(expireTime);
        }
        if (refreshData) {
            // Refresh asks AQuery to fetch instead of reusing cached copies. It is never cleared,
            // so it also affects later requests on this instance.
            callback.refresh(true);
        }
        // POST 请求总是带参数表
        if (params == null && method == 1) {
            params = new HashMap<String, Object>();
        }
        // getSystemInfo receives the parameter map before it is attached; for a GET without
        // parameters that map is null.
        AppUtil.getSystemInfo(params);
        callback.url(url).method(method).params(params)
                .cacheRemoveKey(removeKey);
        if (listener != null) {
            final IMyTransformer myTrans = myTransformer;
            Transformer transformer = new Transformer() {

                @SuppressWarnings("unchecked")
                @Override
                public <T> T transform(String url, Class<T> type,
                                       String encoding, byte[] data, AjaxStatus status) {
                    T tt = null;
                    String json = null;
                    if (data == null || data.length < 0) {
                        return tt;
                    }
                    HttpBean retBean = null;
                    try {
                        // Decodes with the encoding AQuery reports for the response.
                        json = new String(data, encoding);

                        LogUtil.e("request back:" + json);
                        // A body with a "data" key (at index 2 or later) is parsed as an HttpBean
                        // envelope. With code 200 and data containing a brace, that inner data
                        // string becomes the JSON to parse; {"code":200,"data":"{...}"} yields the
                        // inner object, while plain text data keeps the whole envelope.
                        if (json.indexOf("\"data\"") > 1) {
                            HttpBean opBean = JsonUtil.parseObject(json, HttpBean.class);
                            retBean = opBean;
                            if (opBean != null && opBean.getCode() == 200 && !StringUtil.isEmpty(opBean.getData())) {
                                if (opBean.getData().indexOf("{") > -1) {
                                    json = opBean.getData();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!StringUtil.isEmpty(json)) {
                        try {
                            // With no explicit type, the target type is taken from the listener's
                            // generic parameter.
                            if (jsonType == null && backType == null) {
                                if (listener != null) {
                                    Type callBackType = AppUtil
                                            .getIAqCallBackType(listener
                                                    .getClass());
                                    // 列表类型但返回的是裸数组时，包装成列表结构
                                    if (callBackType.toString().indexOf(
                                            "IListEntity") > 0) {
                                        // For an IListEntity callback, a body lacking code, total,
                                        // rows and Rows keys is taken as a bare array and wrapped,
                                        // so [a,b] becomes {"total":1,"rows":[a,b]}. total is
                                        // always 1 here, whatever the array holds.
                                        if (json.indexOf("\"code\"") < 1) {
                                            if (json.indexOf("\"total\":") < 1
                                                    && json.indexOf("\"rows\":") < 1
                                                    && json.indexOf("\"Rows\":") < 1) {
                                                json = "{\"total\":1,\"rows\":"
                                                        + json + "}";
                                            }
                                        }
                                    }
                                    tt = (T) JsonUtil.parseObject(json, callBackType);
                                }
                            } else if (backType != null) {
                                tt = (T) JsonUtil.parseObject(json,
                                        backType, new Feature[0]);
                            } else {
                                tt = (T) JsonUtil.parseObject(json,
                                        jsonType);
                            }
                        } catch (Exception e) {
                            // A parse failure leaves tt null, which jsonCallback reports as a
                            // network error with the status code.
                            e.printStackTrace();

                        }

                        // Copies the envelope's code and its data string, used as the message,
                        // onto the parsed entity.
                        if (retBean != null && tt != null && tt instanceof IEntity) {
                            IEntity ent = (IEntity) tt;
                            ent.setCode(retBean.getCode());
                            ent.setMsg(retBean.getData());

                        }
                        if (tt != null && myTrans != null) {
                            // The custom transformer sees the parsed object before the listener
                            // does.
                            myTrans.transform(tt);
                        }
                    }
                    return tt;
                }
            };
            callback.transformer(transformer);
        }
        // Clears the per-request settings before sending, so the next call on this instance starts
        // from defaults.
        mJsonType = null;
        myTransformer = null;
        mBackType = null;
        ajax(callback);
        // After sending, file caching is switched off and the expiry goes back to 30 seconds.
        if (fileCache) {
            this.expireTime = 30 * 1000;
            fileCache = false;
        }
    }

    /**
     * An IEntity with code 504 broadcasts a login request with an expired-session message, and the
     * listener is not called. Any other non-null result goes to onHttpSuccess. Null goes to
     * onHttpFailure with the network error text plus the status code in brackets, such as "(500)".
     */
    private <T> void jsonCallback(String url, Object obj, AjaxStatus status,
                                  final IAqCallBack<T> listener, Class<?> jsonType, AjaxCallback<Object> ajcallback) {
        if (obj != null) {
            if (obj instanceof IEntity) {
                IEntity result = (IEntity) obj;
                if (result != null) {
                    if (result != null && result.getCode() == 504) {
                        Intent i = new Intent(Constants.ACTION_USER_LOGIN);
                        i.putExtra("loginShow", true);
                        i.putExtra("msgShow", "登录信息已过期，请重新登录！");
                        getContext().sendBroadcast(i);
                    } else {
                        listener.onHttpSuccess((T) result);
                    }
                } else {
                    listener.onHttpFailure(new Exception(StringUtil
                            .getString(R.string.network_error)));
                }
            } else {
                listener.onHttpSuccess((T) obj);
            }
        } else {
            listener.onHttpFailure(new Exception(StringUtil
                    .getString(R.string.network_error)
                    + "("
                    + status.getCode()
                    + ")"));
        }
    }

}
