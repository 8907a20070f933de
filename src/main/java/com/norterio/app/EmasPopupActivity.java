/*
 * Handles a system notification opened through this EMAS popup page: it copies the notification
 * extras into a MainActivity intent as string extras, launches it, and closes itself.
 */
package com.norterio.app;

import android.content.Intent;

import com.alibaba.sdk.android.push.AndroidPopupActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;

/** EMAS 辅助弹窗页：把通知附加字段转交给 MainActivity */
public final class EmasPopupActivity extends AndroidPopupActivity {

    @Override
    public void onSysNoticeOpened(String summary, String content, Map<String, String> extras) {
        // 复制一份附加字段，空时使用空 map
        Map<String, String> data = MapsKt.emptyMap();
        // Null or empty extras leave the empty map; one entry becomes a singleton map, and more
        // are copied into a LinkedHashMap that keeps their order.
        if (extras != null) {
            int size = extras.size();
            if (size != 0) {
                data = size != 1 ? new LinkedHashMap<>(extras) : MapsKt.toSingletonMap(extras);
            }
        }
        // CLEAR_TOP removes activities above an existing MainActivity so that instance comes
        // forward with these extras.
        Intent intent = new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        startActivity(intent);
        // Finishing keeps this page out of the back stack.
        finish();
    }
}
