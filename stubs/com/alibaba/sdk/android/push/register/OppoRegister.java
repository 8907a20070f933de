/* Stand-in for the EMAS push SDK's phone-maker channel (not served here): it records that the
 * channel was asked for. */
package com.alibaba.sdk.android.push.register;

import android.app.Application;

public final class OppoRegister {
    public static volatile boolean asked;

    private OppoRegister() {
    }

    public static void registerAsync(Application app, String appKey, String appSecret) {
        asked = true;
    }
}
