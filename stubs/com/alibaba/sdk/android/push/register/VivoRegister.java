/* Stand-in for the EMAS push SDK's phone-maker channel (not served here): it records that the
 * channel was asked for. */
package com.alibaba.sdk.android.push.register;

import android.app.Application;

public final class VivoRegister {
    public static volatile boolean asked;

    private VivoRegister() {
    }

    public static void registerAsync(Application app) {
        asked = true;
    }
}
