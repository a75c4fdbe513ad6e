// A stand-in for the AQuery library's Transformer (com.androidquery.callback), written for this
// project: turns a reply body into the object handed to AjaxCallback.callback.
package com.androidquery.callback;

public interface Transformer {

    /**
     * Called on the worker thread. data is the reply body, or null after a non-2xx reply or a
     * network error; type is the callback's result class when one is known, else null.
     */
    <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status);
}
