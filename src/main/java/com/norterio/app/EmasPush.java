/*
 * Wraps the EMAS cloud push SDK in a singleton that hands out the device id. register is the entry
 * point: it checks that the app key and secret are set, queues the caller's callback, and lets
 * only the first concurrent caller start SDK init and registration. On success the vendor channels
 * are registered and the device id is cached. Then, on success or failure, finish drains the queue
 * and runs each queued callback on the main thread with either the id or an error string. The
 * flags and the queue are changed inside synchronized blocks in register, finish and the init
 * methods.
 */
package com.norterio.app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.HonorRegister;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MeizuRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;

/**
 * 阿里云 EMAS 推送接入
 *
 * device_id 由 cloudPushService.getDeviceId() 返回。
 * 注册成功后按配置接入华为/荣耀/小米/OPPO/VIVO/魅族厂商通道。
 */
public final class EmasPush {

    public static final EmasPush INSTANCE = new EmasPush();

    public String getDeviceId() { return deviceId; }

    public boolean getSdkInited() { return sdkInited; }

    public boolean getThirdInited() { return thirdInited; }

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public void setSdkInited(boolean sdkInited) { this.sdkInited = sdkInited; }

    public void setThirdInited(boolean thirdInited) { this.thirdInited = thirdInited; }

    private EmasPush() {}

    private volatile boolean sdkInited = false;
    private volatile boolean thirdInited = false;
    private volatile boolean registering = false;
    private volatile String deviceId = null;
    /**
     * Callbacks waiting on the registration in flight; every access to this list happens inside a
     * synchronized block.
     */
    private final List<Function2<? super String, ? super String, Unit>> waiting = new ArrayList<>();

    /**
     * True only when EMAS_APP_KEY and EMAS_APP_SECRET are both non-empty; register and initSdk
     * check this before touching the SDK.
     */
    public boolean configured() {
        return BuildConfig.EMAS_APP_KEY.length() > 0
                && BuildConfig.EMAS_APP_SECRET.length() > 0;
    }

    /**
     * Idempotent: once initialised, later calls return at once, and without a key and secret
     * sdkInited stays false.
     */
    public synchronized void initSdk(Application app) {
        if (sdkInited) return;
        if (!configured()) return;
        PushServiceFactory.init(new PushInitConfig.Builder()
                .application(app)
                .appKey(BuildConfig.EMAS_APP_KEY)
                .appSecret(BuildConfig.EMAS_APP_SECRET)
                .build());
        CloudPushService svc = PushServiceFactory.getCloudPushService();
        svc.setLogLevel(0);
        sdkInited = true;
    }

    public synchronized void initThirdPush(Application app) {
        if (thirdInited) return;
        // The flag is set before any vendor is tried, so a later call never retries, even if every
        // registration below threw.
        thirdInited = true;

        // Huawei is attempted unconditionally, and each other vendor only when all of its
        // BuildConfig values are non-empty. Each call catches Throwable, so one vendor's error,
        // including a missing class, is logged and the rest still run.
        try { HuaWeiRegister.register(app); }
        catch (Throwable e) { Log.w("TfsPush", "huawei reg: " + e.getMessage()); }
        if (BuildConfig.HONOR_APP_ID.length() > 0) {
            try { HonorRegister.register(app); }
            catch (Throwable e) { Log.w("TfsPush", "honor reg: " + e.getMessage()); }
        }
        if (BuildConfig.XIAOMI_APP_ID.length() > 0 && BuildConfig.XIAOMI_APP_KEY.length() > 0) {
            try { MiPushRegister.register(app, BuildConfig.XIAOMI_APP_ID, BuildConfig.XIAOMI_APP_KEY); }
            catch (Throwable e) { Log.w("TfsPush", "mi reg: " + e.getMessage()); }
        }
        if (BuildConfig.OPPO_APP_KEY.length() > 0 && BuildConfig.OPPO_APP_SECRET.length() > 0) {
            try { OppoRegister.registerAsync(app, BuildConfig.OPPO_APP_KEY, BuildConfig.OPPO_APP_SECRET); }
            catch (Throwable e) { Log.w("TfsPush", "oppo reg: " + e.getMessage()); }
        }
        if (BuildConfig.VIVO_APP_ID.length() > 0) {
            try { VivoRegister.registerAsync(app); }
            catch (Throwable e) { Log.w("TfsPush", "vivo reg: " + e.getMessage()); }
        }
        if (BuildConfig.MEIZU_APP_ID.length() > 0 && BuildConfig.MEIZU_APP_KEY.length() > 0) {
            try { MeizuRegister.registerAsync(app, BuildConfig.MEIZU_APP_ID, BuildConfig.MEIZU_APP_KEY); }
            catch (Throwable e) { Log.w("TfsPush", "meizu reg: " + e.getMessage()); }
        }
    }

    /** 获取 device_id：未配置或已有 device_id 时直接回调，否则注册完成后在主线程回调 */
    public void register(Application app, Function2<? super String, ? super String, Unit> callback) {
        if (!configured()) {
            // This reply is invoked at once on the caller's thread, not posted to the main thread.
            if (callback != null) callback.invoke(null, "not_configured");
            return;
        }
        synchronized (this) {
            // A cached id is returned synchronously on the caller's thread while the lock is held.
            if (deviceId != null) {
                if (callback != null) callback.invoke(deviceId, null);
                return;
            }
            // The callback is queued before the registering check, so a caller arriving during a
            // registration in flight waits for that same result instead of starting another.
            if (callback != null) waiting.add(callback);
            if (registering) return;
            registering = true;
        }
        // Runs outside the lock; initSdk synchronizes on its own and skips work already done.
        initSdk(app);
        CloudPushService svc = PushServiceFactory.getCloudPushService();
        svc.register(app, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                String id = PushServiceFactory.getCloudPushService().getDeviceId();
                Log.i("TfsPush", "emas register ok");
                // Vendor channels are attached only after EMAS registration succeeds.
                initThirdPush(app);
                finish(id, null);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.w("TfsPush", "emas register failed: " + errorCode + " " + errorMessage);
                // Example: code "E1" with message "timeout" gives the error "E1 timeout" and a
                // null id, so deviceId stays unset and the next register call starts a fresh
                // attempt.
                finish(null, errorCode + " " + errorMessage);
            }
        });
    }

    private void finish(String id, String error) {
        List<Function2<? super String, ? super String, Unit>> pending;
        synchronized (this) {
            // A null id never clears an id cached earlier.
            if (id != null) deviceId = id;
            registering = false;
            // The queue is copied and cleared under the lock so the callbacks run outside it, and
            // a register call made meanwhile starts a new queue.
            pending = CollectionsKt.toList(waiting);
            waiting.clear();
        }
        // Every drained callback runs on the main thread in queue order and receives the same id
        // and error.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Function2<? super String, ? super String, Unit> cb : pending) cb.invoke(id, error);
        });
    }
}
