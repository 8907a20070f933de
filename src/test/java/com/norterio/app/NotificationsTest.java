/*
 * Covers MainActivity's notification side under Robolectric. This includes the channels created at
 * start, the launch or new-intent payload handed to Dart, the notification settings page, and the
 * notification permission request answered through NotifyHelper's pending result. start builds
 * each activity from alternating key and value arguments turned into string extras of its launch
 * intent. The static sink and pending result are cleared before each test.
 */
package com.norterio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An array because grantPermissions and onRequestPermissionsResult both take permissions as a
     * String array.
     */
    private final String[] permission = {Manifest.permission.POST_NOTIFICATIONS};

    @Before
    public void resetStaticState() {
        MainActivity.Companion.setEventSink(null);
        // Otherwise a pending permission result left by an earlier test would be answered by this
        // test's permission callbacks.
        NotifyHelper.INSTANCE.setPendingResult(null);
    }

    private ActivityController<MainActivity> start(String... extras) {
        Intent launch = new Intent(app, MainActivity.class);
        // Arguments pair up as key then value, so start("route", "/a") puts route=/a. An odd count
        // throws on extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) launch.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    @Test
    public void startCreatesTheAlertAndInfoChannels() {
        start();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        NotificationChannel alert = nm.getNotificationChannel(NotifyHelper.CH_ALERT);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, alert.getImportance());
        // The alert channel is high importance with the default notification sound and no
        // vibration; the info channel has default importance.
        assertFalse(alert.shouldVibrate());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), alert.getSound());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT,
                nm.getNotificationChannel(NotifyHelper.CH_INFO).getImportance());
    }

    @Test
    public void launchPayloadIsAnsweredOnceWithoutSkippedKeys() {
        // Of the four extras only route reaches Dart: from, the android.-prefixed key and
        // profile_id are left out.
        Dart dart = new Dart(start("route", "/a", "from", "x", "android.foo", "y", "profile_id", "1").get());
        assertEquals(Map.of("route", "/a"), dart.call(MainActivity.CH, "getInitialMessage", null).value);
        // The second call answers null, so the launch payload is handed over once and then
        // cleared.
        Dart.Reply again = dart.call(MainActivity.CH, "getInitialMessage", null);
        assertTrue(again.answered);
        assertNull(again.value);
    }

    @Test
    public void launchWithoutRouteKindOrJobIdIsNoPush() {
        // A launch carrying only from answers null rather than an empty map.
        Dart dart = new Dart(start("from", "x").get());
        assertNull(dart.call(MainActivity.CH, "getInitialMessage", null).value);
    }

    @Test
    public void laterIntentIsEmittedAsOpened() {
        ActivityController<MainActivity> controller = start();
        List<Object> events = new ArrayList<>();
        new Dart(controller.get()).listen(MainActivity.EV, events::add);
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("kind", "alert"));
        // The second intent has only from, so only the kind=alert intent is emitted, wrapped with
        // type opened.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("from", "x"));
        assertEquals(Collections.singletonList(Map.of("type", "opened", "data", Map.of("kind", "alert"))), events);
    }

    @Test
    public void notificationsEnabledFollowsTheDevice() {
        Dart dart = new Dart(start().get());
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertEquals(false, dart.call(MainActivity.CH, "notificationsEnabled", null).value);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        assertEquals(true, dart.call(MainActivity.CH, "notificationsEnabled", null).value);
    }

    @Test
    public void grantedPermissionIsAnsweredAtOnce() {
        shadowOf(app).grantPermissions(permission);
        MainActivity activity = start().get();
        assertEquals(true, new Dart(activity).call(MainActivity.CH, "requestNotificationPermission", null).value);
        // With the permission already granted, the answer comes at once and no request reaches the
        // system.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void permissionRequestIsAnsweredWhenRequestCode7301Returns() {
        MainActivity activity = start().get();
        Dart.Reply request = new Dart(activity).send(MainActivity.CH, "requestNotificationPermission", null);
        // The reply stays open until a result comes back for request code 7301; the result with
        // code 1 is ignored and leaves it open.
        assertFalse(request.answered);
        assertEquals(7301, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1, permission, new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(request.answered);
        activity.onRequestPermissionsResult(7301, permission, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(true, request.value);
    }

    @Test
    public void anEarlierWaitingPermissionRequestIsAnsweredFirst() {
        Dart dart = new Dart(start().get());
        Dart.Reply first = dart.send(MainActivity.CH, "requestNotificationPermission", null);
        // A second request while the first still waits makes the first answer true without any
        // permission callback.
        dart.send(MainActivity.CH, "requestNotificationPermission", null);
        assertEquals(true, first.value);
    }

    @Test
    public void notificationSettingsPageIsOpened() {
        MainActivity activity = start().get();
        assertEquals(true, new Dart(activity).call(MainActivity.CH, "openNotificationSettings", null).value);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
