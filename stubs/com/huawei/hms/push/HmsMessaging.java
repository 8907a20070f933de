/* Stand-in for the HMS push SDK (HMS Core is a system service of Huawei phones and its SDK is not
 * served here). Topic requests succeed when HMS Core is present and the topic is valid; the
 * subscribed topics are kept here. */
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiApiAvailability;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public final class HmsMessaging {
    private static final Pattern TOPIC = Pattern.compile("[A-Za-z0-9\\-_.~%]{1,900}");
    private static final Set<String> TOPICS = ConcurrentHashMap.newKeySet();
    private final Context context;

    private HmsMessaging(Context context) {
        this.context = context;
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context.getApplicationContext());
    }

    /** The stand-in has no automatic start to turn on or off. */
    public void setAutoInitEnabled(boolean enabled) {
    }

    public Task subscribe(String topic) {
        if (!accepts(topic)) return new Task(false);
        TOPICS.add(topic);
        return new Task(true);
    }

    public Task unsubscribe(String topic) {
        if (!accepts(topic)) return new Task(false);
        TOPICS.remove(topic);
        return new Task(true);
    }

    private boolean accepts(String topic) {
        return HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == 0
                && topic != null && TOPIC.matcher(topic).matches();
    }
}
