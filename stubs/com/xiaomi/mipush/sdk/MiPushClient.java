/* Stand-in for Xiaomi's push SDK (not served here): supported on phones whose maker is Xiaomi;
 * registerPush makes this app's token once and keeps it. */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

public final class MiPushClient {
    private static volatile String regId;

    private MiPushClient() {
    }

    public static boolean shouldUseMIUIPush(Context context) {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static synchronized void registerPush(Context context, String appId, String appKey) {
        if (regId == null) regId = UUID.randomUUID().toString();
    }

    public static String getRegId(Context context) {
        return regId;
    }
}
