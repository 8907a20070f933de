/*
 * Runnable that answers a Flutter result when run: kind 0 reports an EMAS failure, kind 1 an EMAS
 * success, and any other kind sends HmsPushBridge's null-token reply.
 */
package com.norterio.app;

public final class ResultTask implements Runnable {
  public final int kind;
  public final io.flutter.plugin.common.MethodChannel.Result result;

  public ResultTask(io.flutter.plugin.common.MethodChannel.Result result, int kind) {
    this.kind = kind;
    this.result = result;
  }

    @Override
    public final void run() {
       switch (this.kind) {
          case 0:
             EmasPushBridge.invokeOnFailed(this.result);
             return;
          case 1:
             EmasPushBridge.invokeOnSuccess(this.result);
             return;
          default:
             HmsPushBridge.replyNullToken(this.result);
       }
    }
}
