/*
 * Hosts the Flutter UI and connects Dart to native push, EMAS, update and notification code.
 * configureFlutterEngine registers four method channels, each routed to a static handler here or
 * in a helper, plus one event channel whose sink lives in static volatile fields reached through
 * Companion. Events are sent with Companion.emit, which drops them while no listener is attached.
 * A held token and opened payload are flushed once Dart listens. A notification tap that launches
 * the activity is kept as initialMessage until Dart asks for it, while a tap arriving through
 * onNewIntent is emitted at once.
 */
package com.norterio.app;

import android.content.Intent;
import android.os.Bundle;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Flutter host activity. It wires the push, EMAS, update and vendor push method channels and one
 * event channel, and holds push events until Dart starts listening.
 */
public final class MainActivity extends FlutterActivity {

    /**
     * A MethodChannel or EventChannel only connects when the Dart side uses the same name, so
     * renaming one of these breaks that channel.
     */
    public static final String CH = "tfs/push";
    public static final String EMAS = "tfs/emas";
    public static final String EV = "tfs/push/events";
    public static final String UPD = "tfs/update";
    public static final String VENDOR = "tfs/vendor_push";

    /**
     * These fields are static so Companion can reach them without an activity instance, and
     * volatile so that a write made on one thread is seen by readers on another.
     */
    private static volatile EventChannel.EventSink eventSink;
    /**
     * Only one pending token and one pending opened map are held; a later set replaces an earlier
     * value, and onListen clears each one after emitting it.
     */
    private static volatile String pendingToken;
    private static volatile Map<String, String> pendingOpened;

    public static final Companion Companion = new Companion();

    /**
     * Holds the push data from the launch intent, or null when that intent carried none;
     * getInitialMessage hands it to Dart once and then clears it.
     */
    private Map<String, String> initialMessage;

    public static void handleEmasCall(EmasPushBridge bridge, MethodCall call, MethodChannel.Result result) {
        Object arguments = call.arguments;
        // Arguments that are not a Map, including null, reach the bridge as a null map.
        bridge.handle(call.method, arguments instanceof Map ? (Map) arguments : null, result);
    }

    public static void handleUpdateCall(UpdateInstaller installer, MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        // A switch on a null String throws NullPointerException, so a null method name is answered
        // as not implemented first.
        if (method == null) {
            result.notImplemented();
            return;
        }
        switch (method) {
            case "requestInstallPermission":
                // This replies true as soon as the request is started, not with the user's
                // decision.
                installer.requestInstallPermission();
                result.success(true);
                break;
            case "canInstall":
                result.success(installer.canInstall());
                break;
            case "install": {
                String path = call.argument("path");
                // A missing path becomes the empty string, and it is passed to the installer as it
                // is.
                if (path == null) path = "";
                result.success(installer.install(path));
                break;
            }
            case "openInBrowser": {
                String url = call.argument("url");
                if (url == null) url = "";
                String title = call.argument("title");
                // When Dart sends no title, a fixed default chooser title is used.
                if (title == null) title = "选择浏览器下载";
                result.success(installer.openInBrowser(url, title));
                break;
            }
            default:
                result.notImplemented();
                break;
        }
    }

    public static void handlePushCall(HmsPushBridge bridge, MainActivity activity, MethodCall call,
                                      MethodChannel.Result result) {
        String method = call.method;
        if (method == null) {
            result.notImplemented();
            return;
        }
        switch (method) {
            case "isHmsAvailable":
                result.success(bridge.isAvailable());
                break;
            case "getInitialMessage":
                // The message is returned once and then cleared, so a second call gets null
                // instead of the same launch payload again.
                result.success(activity.initialMessage);
                activity.initialMessage = null;
                break;
            case "getToken":
                // The bridge answers the result itself, so no reply is sent here.
                bridge.getToken(result);
                break;
            case "subscribe": {
                String topic = call.argument("topic");
                if (topic == null) topic = "";
                bridge.subscribe(topic, result);
                break;
            }
            case "unsubscribe": {
                String topic = call.argument("topic");
                if (topic == null) topic = "";
                bridge.unsubscribe(topic, result);
                break;
            }
            case "notificationsEnabled":
                result.success(NotifyHelper.INSTANCE.enabled(activity));
                break;
            case "openNotificationSettings":
                result.success(NotifyHelper.INSTANCE.openSettings(activity));
                break;
            case "requestNotificationPermission":
                // The result is not answered here; the permission outcome arrives later in
                // onRequestPermissionsResult, which notifies NotifyHelper.
                NotifyHelper.INSTANCE.request(activity, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // The push bridge is created per engine configuration and shared by every call on the push
        // channel.
        final HmsPushBridge bridge = new HmsPushBridge(this);
        final EmasPushBridge emasBridge = new EmasPushBridge(this);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), EMAS)
                .setMethodCallHandler(new ChannelCallHandler(0, emasBridge));
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CH)
                .setMethodCallHandler(new PushCallHandler(bridge, this, 2));

        final UpdateInstaller installer = new UpdateInstaller(this);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), UPD)
                .setMethodCallHandler(new ChannelCallHandler(1, installer));
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), VENDOR)
                .setMethodCallHandler((call, result) -> VendorPush.INSTANCE.handle(this, call.method, result));

        new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), EV)
                .setStreamHandler(new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object args, EventChannel.EventSink sink) {
                        // The sink is stored before the flush because emit reads it and would
                        // silently drop the pending events while it is still null.
                        Companion.setEventSink(sink);
                        // Deliver events that arrived before Flutter started listening
                        String token = Companion.getPendingToken();
                        if (token != null) {
                            Map<String, Object> payload = new LinkedHashMap<>();
                            payload.put("type", "token");
                            payload.put("token", token);
                            Companion.emit(payload);
                            // Pending values are cleared after emitting so that a later re-listen
                            // does not deliver them twice.
                            Companion.setPendingToken(null);
                        }
                        Map<String, String> opened = Companion.getPendingOpened();
                        if (opened != null) {
                            Map<String, Object> payload = new LinkedHashMap<>();
                            payload.put("type", "opened");
                            payload.put("data", opened);
                            Companion.emit(payload);
                            Companion.setPendingOpened(null);
                        }
                    }

                    @Override
                    public void onCancel(Object args) {
                        // After cancel, emit drops every event, and onNewIntent events are not
                        // queued, so they are lost until Dart listens again.
                        Companion.setEventSink(null);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Notification channels are ensured before any notification code in this activity runs.
        NotifyHelper.INSTANCE.ensureChannels(this);
        initialMessage = extractData(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Map<String, String> data = extractData(intent);
        // The opened payload is only emitted, never stored, so with no listener attached it is
        // dropped by emit.
        if (data != null) {
            Map<String, Object> payload = new LinkedHashMap<>();
            payload.put("type", "opened");
            payload.put("data", data);
            Companion.emit(payload);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the notification request code is forwarded; other request codes get only the
        // default handling.
        if (requestCode == NotifyHelper.REQ_CODE) {
            NotifyHelper.INSTANCE.onRequestResult(this);
        }
    }

    // Returns the push payload from the intent extras, or null unless it carries a route, kind or job_id.
    private Map<String, String> extractData(Intent intent) {
        if (intent == null) return null;
        Bundle extras = intent.getExtras();
        if (extras == null) return null;
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            // System and sender keys are skipped. For example, extras {route="/job", from="x",
            // android.foo=1} give {route="/job"}.
            if (key.startsWith("profile") || key.startsWith("android.") || key.equals("from")) {
                continue;
            }
            Object value = extras.get(key);
            // Values are turned into strings with toString, and null values are left out.
            if (value != null) data.put(key, value.toString());
        }
        // A payload counts as push data only if it has one of these keys; extras with just a title
        // give null.
        if (data.containsKey("route") || data.containsKey("kind") || data.containsKey("job_id")) {
            return data;
        }
        return null;
    }

    /** Companion.emit as Kotlin callers reach it: Kotlin sees Companion as the nested class. */
    public static void emit(Map<String, ? extends Object> payload) {
        // This forwards to Companion.emit, so Java and Kotlin callers share one path to the event
        // sink.
        Companion.emit(payload);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * With no sink attached the payload is discarded rather than queued.
         */
        public final void emit(Map<String, ? extends Object> payload) {
            EventChannel.EventSink sink = getEventSink();
            if (sink != null) {
                sink.success(payload);
            }
        }

        public final EventChannel.EventSink getEventSink() {
            return MainActivity.eventSink;
        }

        public final Map<String, String> getPendingOpened() {
            return MainActivity.pendingOpened;
        }

        public final String getPendingToken() {
            return MainActivity.pendingToken;
        }

        public final void setEventSink(EventChannel.EventSink sink) {
            MainActivity.eventSink = sink;
        }

        public final void setPendingOpened(Map<String, String> map) {
            MainActivity.pendingOpened = map;
        }

        public final void setPendingToken(String token) {
            MainActivity.pendingToken = token;
        }
    }
}
