/* Stand-in for the HMS SDK's token service (HMS Core is a system service of Huawei phones and its
 * SDK is not served here). A token is made once per app id and kept in the stand-in's own
 * SharedPreferences. */
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hms.api.HuaweiApiAvailability;

import java.util.UUID;

public final class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context.getApplicationContext());
    }

    public synchronized String getToken(String appId, String scope) throws Exception {
        if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) != 0) {
            throw new Exception("HMS Core is missing");
        }
        if (appId == null || appId.isEmpty()) throw new Exception("no app id");
        SharedPreferences prefs = context.getSharedPreferences("hms_push_stub", Context.MODE_PRIVATE);
        String token = prefs.getString(appId, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(appId, token).apply();
        }
        return token;
    }
}
