package com.norterio.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.function.BooleanSupplier;

/** Plays the Dart side of MainActivity's channels, for the tests and Launch. */
final class Dart {
    private final BinaryMessenger messenger;

    Dart(MainActivity activity) {
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /** Calls method on channel and idles the main looper until the reply comes, up to 10 s. */
    Reply call(String channel, String method, Object arguments) {
        Reply reply = send(channel, method, arguments);
        idleUntil(() -> reply.answered);
        return reply;
    }

    /** Calls method on channel and returns at once; the reply may come later. */
    Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        messenger.invokeMethod(channel, method, arguments, reply);
        return reply;
    }

    void listen(String channel, EventChannel.EventSink sink) {
        messenger.listen(channel, null, sink);
    }

    void cancel(String channel) {
        messenger.cancel(channel, null);
    }

    /** Idles the main looper until done holds, up to 10 s; returns whether it held. */
    static boolean idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** One reply of a method call. */
    static final class Reply implements MethodChannel.Result {
        volatile boolean answered;
        /** The thread the reply came on. */
        Thread thread;
        boolean notImplemented;
        Object value;
        String error;

        @Override
        public void success(Object result) {
            value = result;
            thread = Thread.currentThread();
            answered = true;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            error = errorCode + " " + errorMessage;
            answered = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            answered = true;
        }

        @Override
        public String toString() {
            if (!answered) return "no reply";
            if (notImplemented) return "notImplemented";
            return error != null ? "error " + error : "success " + value;
        }
    }
}
