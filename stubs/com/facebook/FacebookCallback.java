/* Stand-in for the Facebook SDK's FacebookCallback (outside code, not served by any registry). */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
