// A stand-in for the AQuery library's AjaxStatus (com.androidquery.callback), written for this
// project: the outcome of one request.
package com.androidquery.callback;

public class AjaxStatus {

    /** The code of a request that got no HTTP reply. */
    public static final int NETWORK_ERROR = -101;

    private final int code;

    public AjaxStatus(int code) {
        this.code = code;
    }

    /** The HTTP status, 200 for a reply read from the file cache, NETWORK_ERROR without reply. */
    public int getCode() {
        return code;
    }
}
