/*
 * Drives MainActivity's EMAS method channel and event channel from the Dart side, along with
 * TfsApplication and EmasPopupActivity, under Robolectric. Registration and app start are checked
 * through EmasPush's static fields. Tags are checked through the shared preferences that
 * CloudPushService stores them in. Opened notifications are sent as package-scoped broadcasts and
 * must reach the event channel, or wait in MainActivity's pending field until the next listen.
 * That state is static, so it is reset before each test and the tests can run in any order.
 */
package com.norterio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EmasPushTest {
    /**
     * The Robolectric application object; the app-start test casts it to TfsApplication, so that
     * must be the application class the tests run with.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** EmasPush and MainActivity keep static state between tests. */
    @Before
    public void resetStaticState() {
        // Without these resets, a device id or init flag left by an earlier test would make
        // register answer from cache, and the first assertion of the consent test would fail.
        EmasPush.INSTANCE.setDeviceId(null);
        EmasPush.INSTANCE.setSdkInited(false);
        EmasPush.INSTANCE.setThirdInited(false);
        HuaWeiRegister.asked = false;
        MainActivity.Companion.setEventSink(null);
        MainActivity.Companion.setPendingOpened(null);
    }

    private Dart startDart() {
        return new Dart(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /**
     * Sends the broadcast to this package only, with a fixed title and the given ext extra, then
     * idles the main looper so the receiver runs before the assertions. The supplier is true at
     * once, so idleUntil does exactly one idle pass.
     */
    private void broadcast(String action, String ext) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
                .putExtra(MessageReceiver.EXTRA_TITLE, "台风").putExtra(MessageReceiver.EXTRA_EXT, ext));
        Dart.idleUntil(() -> true);
    }

    @Test
    public void concurrentRegistersShareOneDeviceIdThenTheHuaweiChannelIsAskedFor() {
        Dart dart = startDart();
        assertEquals(true, dart.call(MainActivity.EMAS, "isConfigured", null).value);
        // send, not call, puts both register requests in flight before either reply comes, so a
        // second register arrives while the first still waits for a device id.
        Dart.Reply first = dart.send(MainActivity.EMAS, "register", null);
        Dart.Reply second = dart.send(MainActivity.EMAS, "register", null);
        assertTrue(Dart.idleUntil(() -> first.answered && second.answered));
        assertNotNull(first.value);
        assertEquals(first.value, second.value);
        assertEquals(first.value, PushServiceFactory.getCloudPushService().getDeviceId());
        // asked was cleared in resetStaticState, so true here means this test's registration set
        // it.
        assertTrue(HuaWeiRegister.asked);
        // send does not idle the looper, so answered being true at once shows that a third
        // register is answered synchronously from the cached device id.
        Dart.Reply cached = dart.send(MainActivity.EMAS, "register", null);
        assertTrue(cached.answered);
        assertEquals(first.value, cached.value);
    }

    @Test
    public void tagsAreBoundWithoutBlanksAndUnbound() {
        Dart dart = startDart();
        dart.call(MainActivity.EMAS, "register", null);
        // The whitespace-only tag " " is dropped: stubTags then holds exactly a and b.
        assertEquals(true, dart.call(MainActivity.EMAS, "bindTags",
                Collections.singletonMap("tags", Arrays.asList("a", " ", "b"))).value);
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), stubTags());
        assertEquals(true, dart.call(MainActivity.EMAS, "unbindTags",
                Collections.singletonMap("tags", Collections.singletonList("a"))).value);
        assertEquals(Collections.singleton("b"), stubTags());
        // An empty tag list and missing arguments both answer false, not an error.
        assertEquals(false, dart.call(MainActivity.EMAS, "bindTags",
                Collections.singletonMap("tags", Collections.emptyList())).value);
        assertEquals(false, dart.call(MainActivity.EMAS, "bindTags", null).value);
    }

    @Test
    public void tagsBeforeTheSdkIsInitialisedAnswerFalse() {
        // There is no register call here, and resetStaticState cleared sdkInited, so bindTags runs
        // before initialisation.
        assertEquals(false, startDart().call(MainActivity.EMAS, "bindTags",
                Collections.singletonMap("tags", Collections.singletonList("a"))).value);
    }

    private Set<String> stubTags() {
        // Reads the tag set from CloudPushService's preferences; null means nothing was ever
        // bound.
        return app.getSharedPreferences(CloudPushService.PREFS, Context.MODE_PRIVATE)
                .getStringSet("tags", null);
    }

    @Test
    public void openedNotificationReachesDartOrWaitsUntilTheNextListen() {
        Dart dart = startDart();
        List<Object> events = new ArrayList<>();
        dart.listen(MainActivity.EV, events::add);
        // The number 1 in the ext JSON comes back as the string "1", so the data map holds string
        // values only.
        broadcast(MessageReceiver.ACTION_OPENED, "{\"route\":\"/x\",\"n\":1}");
        assertEquals(Collections.singletonList(Map.of("type", "opened", "data", Map.of("route", "/x", "n", "1"))),
                events);

        // After cancel there is no sink, so the /y open is held as pending and events stays at
        // one. The next listen receives it and clears it, which the third listen confirms by
        // receiving nothing.
        dart.cancel(MainActivity.EV);
        broadcast(MessageReceiver.ACTION_OPENED, "{\"route\":\"/y\"}");
        assertEquals(1, events.size());
        List<Object> later = new ArrayList<>();
        dart.listen(MainActivity.EV, later::add);
        assertEquals(Collections.singletonList(Map.of("type", "opened", "data", Map.of("route", "/y"))), later);
        dart.cancel(MainActivity.EV);
        List<Object> again = new ArrayList<>();
        dart.listen(MainActivity.EV, again::add);
        assertTrue(again.isEmpty());
    }

    @Test
    public void emptyOrInvalidExtSendsNothing() {
        Dart dart = startDart();
        List<Object> events = new ArrayList<>();
        dart.listen(MainActivity.EV, events::add);
        // Neither text that is not JSON nor an empty ext sends an event or sets a pending opened
        // payload.
        broadcast(MessageReceiver.ACTION_OPENED, "not json");
        broadcast(MessageReceiver.ACTION_OPENED, "");
        assertTrue(events.isEmpty());
        assertNull(MainActivity.Companion.getPendingOpened());
    }

    @Test
    public void clickWithNoActionAlsoBringsMainActivityForward() {
        startDart();
        // With no listener attached, a click with no action stores its ext as the pending opened
        // payload. It also starts MainActivity with NEW_TASK, which a start from a non-activity
        // context needs, and SINGLE_TOP.
        broadcast(MessageReceiver.ACTION_CLICKED_NO_ACTION, "{\"job_id\":\"7\"}");
        assertEquals(Map.of("job_id", "7"), MainActivity.Companion.getPendingOpened());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, started.getFlags());
    }

    @Test
    public void popupHandsItsExtrasToMainActivity() {
        // The popup gets title, summary and route, but only route reaches getInitialMessage; title
        // and summary are not passed on.
        Intent popup = new Intent(app, EmasPopupActivity.class)
                .putExtra("title", "台风").putExtra("summary", "登陆").putExtra("route", "/y");
        EmasPopupActivity activity = Robolectric.buildActivity(EmasPopupActivity.class, popup).setup().get();
        // The popup finishes right after handing off, and its started intent becomes the launch
        // intent of a fresh MainActivity.
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        Dart dart = new Dart(Robolectric.buildActivity(MainActivity.class, started).setup().get());
        assertEquals(Map.of("route", "/y"), dart.call(MainActivity.CH, "getInitialMessage", null).value);
    }

    @Test
    public void appStartRegistersEmasOnlyWithConsent() {
        TfsApplication tfs = (TfsApplication) app;
        // This first onCreate runs with no consent flag stored, so EMAS must stay uninitialised.
        tfs.onCreate();
        Dart.idleUntil(() -> true);
        assertFalse(EmasPush.INSTANCE.getSdkInited());

        // The key carries the flutter. prefix that Flutter's shared_preferences plugin puts on
        // stored keys. commit writes synchronously, so the second onCreate sees the flag and may
        // wait up to 10 s for a device id.
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("flutter.privacy_consent_v1", true).commit();
        tfs.onCreate();
        assertTrue(Dart.idleUntil(() -> EmasPush.INSTANCE.getDeviceId() != null));
    }
}
