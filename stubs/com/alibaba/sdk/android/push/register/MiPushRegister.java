/* Stand-in for the EMAS push SDK's phone-maker channel (not served here): it records that the
 * channel was asked for. */
package com.alibaba.sdk.android.push.register;

import android.app.Application;

public final class MiPushRegister {
    public static volatile boolean asked;

    private MiPushRegister() {
    }

    public static void register(Application app, String appId, String appKey) {
        asked = true;
    }
}
