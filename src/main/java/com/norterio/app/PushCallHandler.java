package com.norterio.app;

/**
 * MethodCallHandler of tfs/push. kind is ignored and target must be MainActivity.
 */
public final class PushCallHandler implements io.flutter.plugin.common.MethodChannel.MethodCallHandler {
    public final int kind;
    public final Object target;
    public final HmsPushBridge bridge;

    public PushCallHandler(HmsPushBridge bridge, Object target, int kind) {
       this.kind = kind;
       this.bridge = bridge;
       this.target = target;
    }

    @Override
    public void onMethodCall(io.flutter.plugin.common.MethodCall call, io.flutter.plugin.common.MethodChannel.Result result) {
       MainActivity.handlePushCall(this.bridge, (MainActivity)this.target, call, result);
    }
}
