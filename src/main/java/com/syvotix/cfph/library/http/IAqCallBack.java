package com.syvotix.cfph.library.http;

/**
 * Result of an AqClient request. T is also read by reflection (AppUtil.getIAqCallBackType) to
 * choose the type the reply is parsed into, so implementations keep it as a real type argument.
 */
public interface IAqCallBack<T> {

    void onHttpStarted();

    void onHttpSuccess(T result);

    void onHttpFailure(Exception ex);
}
