/*
 * Checks MainActivity's HMS methods on its method channel, and the token events from
 * HmsPushService, under Robolectric. Availability follows an installed package named
 * com.huawei.hwid, which installHmsCore adds to the shadow package manager. Without that package,
 * isHmsAvailable, getToken and the topic calls answer false or null. New tokens go to the event
 * channel, or wait in MainActivity's pending token until the next listen.
 */
package com.norterio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HmsPushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Dart dart;

    @Before
    public void startMainActivity() {
        // The event sink and pending token are static on MainActivity, so they are cleared before
        // each test; this keeps a token from an earlier test out of later listens.
        MainActivity.Companion.setEventSink(null);
        MainActivity.Companion.setPendingToken(null);
        dart = new Dart(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private void installHmsCore() {
        PackageInfo hms = new PackageInfo();
        hms.packageName = "com.huawei.hwid";
        hms.applicationInfo = new ApplicationInfo();
        hms.applicationInfo.packageName = hms.packageName;
        shadowOf(app.getPackageManager()).installPackage(hms);
    }

    @Test
    public void hmsIsAvailableOnceHmsCoreIsInstalled() {
        assertEquals(false, dart.call(MainActivity.CH, "isHmsAvailable", null).value);
        installHmsCore();
        assertEquals(true, dart.call(MainActivity.CH, "isHmsAvailable", null).value);
    }

    @Test
    public void tokenIsAnsweredOnTheMainThreadAndStaysTheSame() {
        installHmsCore();
        Dart.Reply first = dart.call(MainActivity.CH, "getToken", null);
        assertNotNull(first.value);
        // call idles the main looper on the test thread, so getting this same thread object shows
        // the token reply was posted to the main thread rather than answered from a worker thread.
        assertSame(Thread.currentThread(), first.thread);
        assertEquals(first.value, dart.call(MainActivity.CH, "getToken", null).value);
    }

    @Test
    public void tokenWithoutHmsCoreIsNull() {
        Dart.Reply reply = dart.call(MainActivity.CH, "getToken", null);
        assertTrue(reply.answered);
        assertNull(reply.value);
    }

    @Test
    public void topicsNeedHmsCoreAndATopic() {
        Map<String, Object> typhoon = Collections.singletonMap("topic", "typhoon");
        assertEquals(false, dart.call(MainActivity.CH, "subscribe", typhoon).value);
        installHmsCore();
        assertEquals(true, dart.call(MainActivity.CH, "subscribe", typhoon).value);
        assertEquals(true, dart.call(MainActivity.CH, "unsubscribe", typhoon).value);
        // An empty topic and missing arguments answer false, even with the HMS package installed.
        assertEquals(false, dart.call(MainActivity.CH, "subscribe", Collections.singletonMap("topic", "")).value);
        assertEquals(false, dart.call(MainActivity.CH, "unsubscribe", null).value);
    }

    @Test
    public void newTokenIsSentOrWaitsForTheNextListen() {
        HmsPushService service = Robolectric.buildService(HmsPushService.class).create().get();
        List<Object> events = new ArrayList<>();
        dart.listen(MainActivity.EV, events::add);
        // onNewToken is called directly on the built service. The empty token is not sent, so
        // events holds only t1.
        service.onNewToken("t1");
        service.onNewToken("");
        assertEquals(Collections.singletonList(Map.of("type", "token", "token", "t1")), events);

        // With no listener, t2 is held as pending. The next listen delivers it once and clears it,
        // and the third listen, receiving nothing, confirms the clearing.
        dart.cancel(MainActivity.EV);
        service.onNewToken("t2");
        assertEquals(1, events.size());
        List<Object> later = new ArrayList<>();
        dart.listen(MainActivity.EV, later::add);
        assertEquals(Collections.singletonList(Map.of("type", "token", "token", "t2")), later);
        dart.cancel(MainActivity.EV);
        List<Object> again = new ArrayList<>();
        dart.listen(MainActivity.EV, again::add);
        assertTrue(again.isEmpty());
    }
}
