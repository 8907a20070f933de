/*
 * Defers a reply for an HMS topic task to HmsPushBridge until the Runnable is run: kind 0 sends
 * the subscribe outcome for the task, and any other kind sends the unsubscribe outcome.
 */
package com.norterio.app;

public final class HmsResultTask implements Runnable {
  public final int kind;
  public final io.flutter.plugin.common.MethodChannel.Result result;
  public final com.huawei.hmf.tasks.Task task;

  public HmsResultTask(io.flutter.plugin.common.MethodChannel.Result result, com.huawei.hmf.tasks.Task task, int kind) {
    this.kind = kind;
    this.result = result;
    this.task = task;
  }

    @Override
    public final void run() {
       switch (this.kind) {
          case 0:
             HmsPushBridge.replySubscribeResult(this.result, this.task);
             return;
          default:
             HmsPushBridge.replyUnsubscribeResult(this.result, this.task);
       }
    }
}
