/* Stand-in for Google Play services' ApiException (outside code, not served by any registry): a failed call
   with its status code (4 sign-in required, 12501 sign-in cancelled). */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int mStatusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
