/* Stand-in for the EMAS push SDK and its push server (neither can be had here). register gives
 * this device an id, made once and kept in the stand-in's own SharedPreferences; the tags bound to
 * the registered device are kept there too. Each request is answered from another thread after the
 * call returns, as a server's reply would be. */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.push.noonesdk.PushInitConfig;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class CloudPushService {
    public static final String PREFS = "emas_push_stub";

    private PushInitConfig config;
    private volatile String deviceId;

    public void init(PushInitConfig config) {
        this.config = config;
    }

    /** The stand-in writes no log of its own. */
    public void setLogLevel(int level) {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void register(Context context, CommonCallback callback) {
        if (config == null || config.appKey.isEmpty() || config.appSecret.isEmpty()) {
            answer(callback, "not_initialized", null);
            return;
        }
        SharedPreferences prefs = prefs();
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        deviceId = id;
        answer(callback, null, id);
    }

    public void bindTag(int target, String[] tags, String alias, CommonCallback callback) {
        changeTags(tags, true, callback);
    }

    public void unbindTag(int target, String[] tags, String alias, CommonCallback callback) {
        changeTags(tags, false, callback);
    }

    private synchronized void changeTags(String[] tags, boolean add, CommonCallback callback) {
        if (deviceId == null) {
            answer(callback, "not_registered", null);
            return;
        }
        SharedPreferences prefs = prefs();
        Set<String> kept = new HashSet<>(prefs.getStringSet("tags", new HashSet<>()));
        if (add) kept.addAll(Arrays.asList(tags));
        else kept.removeAll(Arrays.asList(tags));
        prefs.edit().putStringSet("tags", kept).apply();
        answer(callback, null, String.join(",", kept));
    }

    private SharedPreferences prefs() {
        return config.application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void answer(CommonCallback callback, String error, String response) {
        new Thread(() -> {
            if (error != null) callback.onFailed(error, "push service refused the request");
            else callback.onSuccess(response);
        }).start();
    }
}
