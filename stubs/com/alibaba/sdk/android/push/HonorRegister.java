/* Stand-in for the EMAS push SDK's phone-maker channel (not served here): it records that the
 * channel was asked for. */
package com.alibaba.sdk.android.push;

import android.app.Application;

public final class HonorRegister {
    public static volatile boolean asked;

    private HonorRegister() {
    }

    public static void register(Application app) {
        asked = true;
    }
}
