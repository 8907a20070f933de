/*
 * At process start, ensures notification channels and registers EMAS push only when EmasPush
 * reports it is configured and the stored privacy consent is true. A failed registration is logged
 * and swallowed, so startup continues without push.
 */
package com.norterio.app;

import android.app.Application;

public final class TfsApplication extends Application {

    public static final Companion Companion = new Companion();

    @Override
    public void onCreate() {
        super.onCreate();
        NotifyHelper.INSTANCE.ensureChannels(this);
        if (EmasPush.INSTANCE.configured() && Companion.consented(this)) {
            try {
                EmasPush.INSTANCE.register(this, null);
            } catch (Throwable e) {
                android.util.Log.w("TfsPush", "emas init on start failed: " + e.getMessage());
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final boolean consented(android.content.Context ctx) {
            try {
                // Flutter's shared_preferences plugin stores its values in this file with a
                // "flutter." key prefix, so this reads the Dart-side key privacy_consent_v1.
                android.content.SharedPreferences p = ctx.getSharedPreferences(
                        "FlutterSharedPreferences", android.content.Context.MODE_PRIVATE);
                return p.getBoolean("flutter.privacy_consent_v1", false);
            } catch (Throwable t) {
                // Any failure to read the preference counts as no consent, so EMAS is not
                // registered.
                return false;
            }
        }
    }
}
