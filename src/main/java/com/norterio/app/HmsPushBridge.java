/*
 * Exposes Huawei Mobile Services push to Flutter method-channel calls: an availability check,
 * token fetch, and topic subscribe and unsubscribe. Each operation answers through the given
 * MethodChannel.Result. Replies from background work are posted to a main-looper handler, since
 * Flutter expects results on the platform thread. The static helpers post or send a task's
 * outcome, with code 0 for subscribe and 1 for unsubscribe.
 */
package com.norterio.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.agconnect.AGConnectOptions;
import com.huawei.agconnect.AGConnectOptionsBuilder;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.push.HmsMessaging;

import io.flutter.plugin.common.MethodChannel;

/** HMS 推送桥接：可用性检查、token 获取与主题订阅 */
public final class HmsPushBridge {

    private final String tag = "TfsPush";
    private final Context ctx;
    private final Handler main = new Handler(Looper.getMainLooper());

    public HmsPushBridge(Context ctx) {
        this.ctx = ctx;
    }

    public boolean isAvailable() {
        // Any non-zero code, such as HMS missing or outdated, is treated as unavailable.
        // 0 表示 HMS 可用
        return HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(ctx) == 0;
    }

    public void getToken(MethodChannel.Result result) {
        // The token lookup runs on a new thread for each call, so the blocking HMS call stays off
        // the caller's thread.
        new Thread(() -> {
            try {
                AGConnectOptions options = new AGConnectOptionsBuilder().build(ctx);
                // The app id is read from the AGConnect configuration key "client/app_id" and
                // passed to getToken with the "HCM" scope.
                String appId = options.getString("client/app_id");
                HmsMessaging.getInstance(ctx).setAutoInitEnabled(true);
                String token = HmsInstanceId.getInstance(ctx).getToken(appId, "HCM");
                // A null or empty token reaches Flutter as null.
                main.post(() -> result.success(token == null || token.length() == 0 ? null : token));
            } catch (Exception e) {
                Log.w(tag, "getToken failed: " + e.getMessage());
                // Any exception, including a failed configuration read, is logged and answered on
                // the main thread through ResultTask with code 2.
                main.post(new ResultTask(result, 2));
            }
        }).start();
    }

    public void subscribe(String topic, MethodChannel.Result result) {
        // An empty topic replies false without calling HMS.
        if (topic.length() == 0) { result.success(false); return; }
        HmsMessaging.getInstance(ctx).subscribe(topic).addOnCompleteListener(new PushCallHandler(this, result, 0));
    }

    public void unsubscribe(String topic, MethodChannel.Result result) {
        if (topic.length() == 0) { result.success(false); return; }
        HmsMessaging.getInstance(ctx).unsubscribe(topic).addOnCompleteListener(new PushCallHandler(this, result, 1));
    }

    static void postSubscribe(HmsPushBridge bridge, MethodChannel.Result result, Task task) {
        bridge.main.post(new HmsResultTask(result, task, 0));
    }

    static void postUnsubscribe(HmsPushBridge bridge, MethodChannel.Result result, Task task) {
        bridge.main.post(new HmsResultTask(result, task, 1));
    }

    static void replySubscribeResult(MethodChannel.Result result, Task task) {
        // Replies true only when the HMS task succeeded.
        result.success(task.isSuccessful());
    }

    static void replyUnsubscribeResult(MethodChannel.Result result, Task task) {
        result.success(task.isSuccessful());
    }

    static void replyNullToken(MethodChannel.Result result) {
        result.success(null);
    }
}
