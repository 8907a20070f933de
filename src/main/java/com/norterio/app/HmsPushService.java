/*
 * Receives Huawei push callbacks through the EMAS Huawei service base class. A new non-empty token
 * is emitted to MainActivity as a "token" event, or passed to setPendingToken when no event sink
 * is set, and data messages are only logged.
 */
package com.norterio.app;

import android.util.Log;

import com.alibaba.sdk.android.push.huawei.HuaweiPushMessageService;
import com.huawei.hms.push.RemoteMessage;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/** HMS 推送服务：转发新 token，记录数据消息 */
public final class HmsPushService extends HuaweiPushMessageService {
    @Override
    public void onNewToken(String s) {
        // The base class runs first, so it sees every token, including the empty ones skipped
        // below.
        super.onNewToken(s);
        if (s == null || s.length() == 0) return;
        Log.i("TfsPush", "hms onNewToken");
        if (MainActivity.Companion.getEventSink() != null) {
            MainActivity.Companion.emit(MapsKt.mapOf(
                    new Pair("type", "token"),
                    new Pair("token", s)
            ));
        } else {
            MainActivity.Companion.setPendingToken(s);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage msg) {
        super.onMessageReceived(msg);
        Log.i("TfsPush", "hms data message");
    }
}
