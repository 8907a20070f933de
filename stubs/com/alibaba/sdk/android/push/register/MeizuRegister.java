/* Stand-in for the EMAS push SDK's phone-maker channel (not served here): it records that the
 * channel was asked for. */
package com.alibaba.sdk.android.push.register;

import android.app.Application;

public final class MeizuRegister {
    public static volatile boolean asked;

    private MeizuRegister() {
    }

    public static void registerAsync(Application app, String appId, String appKey) {
        asked = true;
    }
}
