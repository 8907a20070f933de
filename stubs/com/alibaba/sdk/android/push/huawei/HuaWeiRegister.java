/* Stand-in for the EMAS push SDK's phone-maker channel (not served here): it records that the
 * channel was asked for. */
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

public final class HuaWeiRegister {
    public static volatile boolean asked;

    private HuaWeiRegister() {
    }

    public static void register(Application app) {
        asked = true;
    }
}
