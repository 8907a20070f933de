/* Stand-in for OPPO's push SDK (not served here): supported on phones whose maker is OPPO;
 * register makes this app's token once, keeps it and answers through the callback. */
package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public final class HeytapPushManager {
    private static String regId;

    private HeytapPushManager() {
    }

    public static void init(Context context, boolean debug) {
    }

    public static boolean isSupportPush(Context context) {
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static synchronized void register(Context context, String appKey, String appSecret,
                                             ICallBackResultService callback) {
        if (regId == null) regId = UUID.randomUUID().toString();
        callback.onRegister(0, regId, context.getPackageName(), null);
    }
}
