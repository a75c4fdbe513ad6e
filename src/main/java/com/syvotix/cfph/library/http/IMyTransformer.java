package com.syvotix.cfph.library.http;

/**
 * Called by AqClient with the parsed reply before it is handed to the callback, so the data can
 * be adjusted first.
 */
public interface IMyTransformer<T> {

    void transform(T data);
}
