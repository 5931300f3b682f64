// Stand-in for Google Play services' Status (not served by any reachable registry): a status code (0 = success) and its message.
package com.google.android.gms.common.api;

public class Status {

    public static final int SUCCESS = 0;
    public static final int NETWORK_ERROR = 7;
    public static final int ERROR = 13;

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode <= SUCCESS;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
