/*
 * Receives EMAS push callbacks and acts only on notification opens and clicks. Both parse the
 * notification's extra JSON with EmasPushBridgeKt.parseExt and pass the map to deliverOpened,
 * which emits it to MainActivity's event sink or passes it to setPendingOpened. A click with no
 * action also brings MainActivity forward. Arrival and pass-through message callbacks only log,
 * and in-app arrival and removal do nothing.
 */
package com.norterio.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

/** EMAS 消息接收器：透传、通知到达、通知点击与移除等回调 */
public final class EmasMessageReceiver extends MessageReceiver {

    @Override
    public void onNotificationReceivedInApp(
            Context context,
            String title,
            String summary,
            Map<String, String> extraMap,
            int openType,
            String openActivity,
            String openUrl
    ) {
        // 前台到达
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extra) {
        EmasPushBridgeKt.deliverOpened(EmasPushBridgeKt.parseExt(extra));
    }

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // 通知提示到达
        Log.i("TfsPush", "emas notification arrived");
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        // 透传到达
        Log.i("TfsPush", "emas message (unused)");
    }

    @Override
    public void onNotificationRemoved(Context context, String messageId) {
    }

    @Override
    public void onNotificationClickedWithNoAction(Context context, String title, String summary, String extra) {
        EmasPushBridgeKt.deliverOpened(EmasPushBridgeKt.parseExt(extra));
        // The receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // one from here; SINGLE_TOP reuses MainActivity when it is already on top instead of
        // stacking a second copy.
        Intent launch = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(launch);
    }

    // 总是立即展示通知
    @Override
    public boolean showNotificationNow(Context context, Map<String, String> extraMap) {
        return true;
    }
}
