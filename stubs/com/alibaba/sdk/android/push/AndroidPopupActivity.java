/* Stand-in for the EMAS push SDK (not served here): the page a vendor channel's notification
 * opens. onCreate reads its intent's title, summary and other string extras. */
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        Map<String, String> extras = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.equals(EXTRA_TITLE) && !key.equals(EXTRA_SUMMARY)) {
                    extras.put(key, (String) value);
                }
            }
        }
        onSysNoticeOpened(getIntent().getStringExtra(EXTRA_TITLE),
                getIntent().getStringExtra(EXTRA_SUMMARY), extras);
    }

    public abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extras);
}
