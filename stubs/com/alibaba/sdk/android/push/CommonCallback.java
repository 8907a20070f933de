/* Stand-in for the EMAS push SDK (not served here): the answer of a push service request. */
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
