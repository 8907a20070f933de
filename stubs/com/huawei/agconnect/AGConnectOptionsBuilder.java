/* Stand-in for the AppGallery Connect SDK (not served here): reads assets/agconnect-services.json. */
package com.huawei.agconnect;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AGConnectOptionsBuilder {
    public static final String FILE = "agconnect-services.json";

    public AGConnectOptions build(Context context) {
        try (InputStream in = context.getAssets().open(FILE)) {
            return new AGConnectOptions(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + FILE, e);
        }
    }
}
