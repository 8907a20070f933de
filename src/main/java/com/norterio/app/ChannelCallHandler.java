package com.norterio.app;

/**
 * MethodCallHandler of two channels: kind 0 answers tfs/emas through an EmasPushBridge target,
 * any other kind tfs/update through an UpdateInstaller target.
 */
public final class ChannelCallHandler implements io.flutter.plugin.common.MethodChannel.MethodCallHandler {
  /**
   * target is cast to the type that kind selects, so a mismatched pair throws ClassCastException.
   */
  public final int kind;
  public final Object target;

  public ChannelCallHandler(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

    @Override
    public void onMethodCall(io.flutter.plugin.common.MethodCall call, io.flutter.plugin.common.MethodChannel.Result result) {
       // Any nonzero kind routes to the update installer, not only 1.
       if (this.kind != 0) {
          MainActivity.handleUpdateCall((UpdateInstaller)this.target, call, result);
       } else {
          MainActivity.handleEmasCall((EmasPushBridge)this.target, call, result);
       }
    }
}
