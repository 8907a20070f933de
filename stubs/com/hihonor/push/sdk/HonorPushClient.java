/* Stand-in for Honor's push SDK (not served here): supported on phones whose maker is Honor;
 * getPushToken makes this app's token once, keeps it and answers through the callback. */
package com.hihonor.push.sdk;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

public final class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private String token;

    private HonorPushClient() {
    }

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean autoInit) {
    }

    public boolean checkSupportHonorPush(Context context) {
        return "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public synchronized void getPushToken(HonorPushCallback<String> callback) {
        if (token == null) token = UUID.randomUUID().toString();
        callback.onSuccess(token);
    }
}
