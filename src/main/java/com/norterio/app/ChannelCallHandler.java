package com.norterio.app;

import X0.i_2;

import android.util.Log;
import android.view.View;

import com.google.android.gms.location.LocationSettingsStates;

import io.flutter.embedding.android.KeyChannelResponder;
import io.flutter.embedding.android.KeyboardManager;
import io.flutter.embedding.engine.systemchannels.KeyEventChannel;
import io.flutter.util.ViewUtils;

import s0.g_2;

/** Shared callback whose behaviour depends on the interface it is invoked through and on kind. */
public final class ChannelCallHandler implements io.flutter.plugin.common.MethodChannel.MethodCallHandler,
    KeyEventChannel.EventResponseHandler, ViewUtils.ViewVisitor, X0.a_2, X0.b_2 {
  /**
   * Each interface method casts target to its own expected type. An instance must therefore only
   * be invoked through the interface matching its target, or the cast throws ClassCastException.
   */
  public final int kind;
  public final Object target;

  public ChannelCallHandler(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

    @Override
    public void a(i_2 task) {
       boolean successful = task.b();
       u0.a_2 callback = (u0.a_2)this.target;
       if (!successful) {
          String code = B.a_2.c(3);
          String message = B.a_2.b(3);
          callback.a.error(code, message, null);
       }

       U0.b_2 response = (U0.b_2)task.a();
       if (response != null) {
          LocationSettingsStates states = response.a.b;
          // A null states object counts as unusable. The reply is true when either GPS or network
          // location is usable.
          boolean gpsUsable = states != null && states.a;
          boolean networkUsable = states != null && states.b;
          Boolean available = gpsUsable || networkUsable;
          callback.a.success(available);
          return;
       }
       String code = B.a_2.c(3);
       String message = B.a_2.b(3);
       callback.a.error(code, message, null);
    }

    @Override
    public void b(Exception e) {
       Log.e("Geolocator", "Error trying to get last the last known GPS location");
       ((g_2)this.target).onError(2);
    }

   @Override
   public void onFrameworkResponse(boolean handled) {
      KeyChannelResponder.a((KeyboardManager.Responder.OnKeyEventHandledCallback)this.target, handled);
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

   @Override
   public boolean run(View view) {
      return ViewUtils.b((Class[])this.target, view);
   }
}
