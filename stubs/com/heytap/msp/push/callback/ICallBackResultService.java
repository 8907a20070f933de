/* Stand-in for OPPO's push SDK (not served here): the answers of its requests. */
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int code, String regId, String packageName, String message);

    void onUnRegister(int code, String packageName, String message);

    void onSetPushTime(int code, String result);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);

    void onError(int code, String packageName, String regId, String message);
}
