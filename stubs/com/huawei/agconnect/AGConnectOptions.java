/* Stand-in for the AppGallery Connect SDK (not served here): the values of
 * agconnect-services.json, looked up by a slash path such as client/app_id. */
package com.huawei.agconnect;

import org.json.JSONObject;

public class AGConnectOptions {
    private final JSONObject json;

    AGConnectOptions(JSONObject json) {
        this.json = json;
    }

    /** The string at path, or null when a step of it is missing. */
    public String getString(String path) {
        JSONObject node = json;
        String[] steps = path.split("/");
        for (int i = 0; i < steps.length - 1 && node != null; i++) {
            node = node.optJSONObject(steps[i]);
        }
        return node == null ? null : node.optString(steps[steps.length - 1], null);
    }
}
