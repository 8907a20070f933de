/* Stand-in for the EMAS push SDK (not served here): the receiver the push service broadcasts to.
 * onReceive reads the action and the extras named below and calls the matching callback. */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFICATION = "com.alibaba.sdk.android.push.NOTIFICATION";
    public static final String ACTION_OPENED = "com.alibaba.sdk.android.push.NOTIFICATION_OPENED";
    public static final String ACTION_CLICKED_NO_ACTION =
            "com.alibaba.sdk.android.push.NOTIFICATION_CLICKED_NO_ACTION";
    public static final String ACTION_REMOVED = "com.alibaba.sdk.android.push.NOTIFICATION_REMOVED";
    public static final String ACTION_MESSAGE = "com.alibaba.sdk.android.push.MESSAGE";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";
    /** The notification's ext fields as a JSON object. */
    public static final String EXTRA_EXT = "ext";
    public static final String EXTRA_MESSAGE_ID = "msg_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) return;
        String title = intent.getStringExtra(EXTRA_TITLE);
        String summary = intent.getStringExtra(EXTRA_SUMMARY);
        String ext = intent.getStringExtra(EXTRA_EXT);
        String messageId = intent.getStringExtra(EXTRA_MESSAGE_ID);
        switch (action) {
            case ACTION_NOTIFICATION:
                onNotification(context, title, summary, extMap(ext));
                break;
            case ACTION_OPENED:
                onNotificationOpened(context, title, summary, ext);
                break;
            case ACTION_CLICKED_NO_ACTION:
                onNotificationClickedWithNoAction(context, title, summary, ext);
                break;
            case ACTION_REMOVED:
                onNotificationRemoved(context, messageId);
                break;
            case ACTION_MESSAGE:
                // Unlike the EMAS SDK, whose CPushMessage carries the message's id, title and
                // content, this stub hands onMessage an empty message and reads no extras for it.
                onMessage(context, new CPushMessage());
                break;
            default:
                break;
        }
    }

    private static Map<String, String> extMap(String ext) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(ext == null ? "{}" : ext);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        } catch (Exception ignored) {
            // An invalid ext gives an empty map.
        }
        return map;
    }

    public void onNotificationReceivedInApp(Context context, String title, String summary,
                                            Map<String, String> extraMap, int openType,
                                            String openActivity, String openUrl) {
    }

    public boolean showNotificationNow(Context context, Map<String, String> extraMap) {
        return true;
    }

    public abstract void onNotification(Context context, String title, String summary,
                                        Map<String, String> extraMap);

    public abstract void onNotificationOpened(Context context, String title, String summary, String extra);

    public abstract void onNotificationClickedWithNoAction(Context context, String title, String summary,
                                                           String extra);

    public abstract void onNotificationRemoved(Context context, String messageId);

    public abstract void onMessage(Context context, CPushMessage message);
}
