/*
 * Serves two roles chosen at construction. As the push channel's MethodCallHandler, its target is
 * the MainActivity and calls go to handlePushCall, whatever the kind. As an HMS
 * OnCompleteListener, its target is the Flutter Result: kind 0 passes the finished task to
 * postSubscribe and any other kind to postUnsubscribe.
 */
package com.norterio.app;

public final class PushCallHandler implements com.huawei.hmf.tasks.OnCompleteListener,
    io.flutter.plugin.common.MethodChannel.MethodCallHandler {
    public final int kind;
    /**
     * Target is cast to the type the calling role expects, so a handler built for one role throws
     * ClassCastException if used in the other.
     */
    public final Object target;
    public final HmsPushBridge bridge;

    public PushCallHandler(HmsPushBridge bridge, Object target, int kind) {
       this.kind = kind;
       this.bridge = bridge;
       this.target = target;
    }

    @Override
    public void onComplete(com.huawei.hmf.tasks.Task task) {
       switch (this.kind) {
          case 0:
             HmsPushBridge.postSubscribe(this.bridge, (io.flutter.plugin.common.MethodChannel.Result)this.target, task);
             return;
          default:
             HmsPushBridge.postUnsubscribe(this.bridge, (io.flutter.plugin.common.MethodChannel.Result)this.target, task);
       }
    }

    @Override
    public void onMethodCall(io.flutter.plugin.common.MethodCall call, io.flutter.plugin.common.MethodChannel.Result result) {
       MainActivity.handlePushCall(this.bridge, (MainActivity)this.target, call, result);
    }
}
