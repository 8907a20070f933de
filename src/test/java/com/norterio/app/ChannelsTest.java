/*
 * Checks, through a Robolectric-built MainActivity and the Dart helper that calls its Flutter
 * channels, that each of four channels answers an unknown method with notImplemented. It also
 * checks that the vendor-push channel answers detect and register with null.
 */
package com.norterio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    @Test
    public void everyChannelAnswersAnUnknownMethodWithNotImplemented() {
        Dart dart = new Dart(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The channel name is passed as the assertion message, so a failure shows which channel
        // gave another reply.
        for (String channel : new String[] {"tfs/push", "tfs/emas", "tfs/update", "tfs/vendor_push"}) {
            assertTrue(channel, dart.call(channel, "noSuchMethod", null).notImplemented);
        }
    }

    @Test
    public void vendorPushWithEmptyCredentialsDetectsAndRegistersNothing() {
        Dart dart = new Dart(Robolectric.buildActivity(MainActivity.class).setup().get());
        Dart.Reply detect = dart.call("tfs/vendor_push", "detect", null);
        // Reply.toString gives "success null" only for a success whose value is null, so this also
        // rules out an error or notImplemented reply.
        assertEquals("success null", detect.toString());
        assertNull(dart.call("tfs/vendor_push", "register", null).value);
    }
}
