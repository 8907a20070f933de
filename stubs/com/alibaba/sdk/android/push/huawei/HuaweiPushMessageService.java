/* Stand-in for the EMAS push SDK's Huawei channel service (not served here): it only logs. */
package com.alibaba.sdk.android.push.huawei;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.huawei.hms.push.RemoteMessage;

public class HuaweiPushMessageService extends Service {
    /** The action HMS starts a messaging service with. */
    public static final String ACTION = "com.huawei.push.action.MESSAGING_EVENT";

    public void onNewToken(String token) {
        Log.i("HuaweiPushMessageService", "new token");
    }

    public void onMessageReceived(RemoteMessage message) {
        Log.i("HuaweiPushMessageService", "message received");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
