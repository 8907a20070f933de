/* Stand-in for Honor's push SDK (not served here): the answer of a request. */
package com.hihonor.push.sdk;

public interface HonorPushCallback<T> {
    void onSuccess(T result);

    void onFailure(int code, String message);
}
