/*
 * Handles push-related method-channel calls by method name and always replies through the supplied
 * Result. "register" passes the application context and a callback to EmasPush.INSTANCE.register,
 * and the callback answers the call with the device id it is given. The tag calls first clean the
 * tag list and then either reply false at once or call the cloud push service. The service's
 * success and failure callbacks reply by posting a ResultTask to the main-thread handler.
 */
package com.norterio.app

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory

import io.flutter.plugin.common.MethodChannel

/**
 * 处理推送通道的方法调用。
 */
class EmasPushBridge(private val ctx: Context) {

    /**
     * Handler bound to the main looper, so the ResultTask posted from the tag callbacks runs on
     * the main thread.
     */
    private val main = Handler(Looper.getMainLooper())

    fun handle(method: String, map: Map<String, Any?>?, result: MethodChannel.Result) {
        when (method) {
            "isConfigured" -> result.success(EmasPush.INSTANCE.configured())

            "register" -> {
                val app = ctx.applicationContext as Application
                EmasPush.INSTANCE.register(app) { deviceId, errMsg ->
                    if (errMsg != null) Log.w("TfsPush", "register err: $errMsg")
                    // Replies with deviceId even when errMsg is set; the error only goes to the
                    // log.
                    result.success(deviceId)
                }
            }

            "bindTags", "unbindTags" -> {
                @Suppress("UNCHECKED_CAST")
                val rawTags = map?.get("tags") as? List<String>
                // Blank tags are dropped, so ["a", " ", ""] becomes ["a"]; a null map, a missing
                // key or a non-list value all give an empty array.
                val tags = rawTags?.filter { it.isNotBlank() }?.toTypedArray() ?: emptyArray()

                // Replies false without touching the service when no tags remain or the SDK has
                // not been initialised.
                if (tags.isEmpty() || !EmasPush.INSTANCE.sdkInited) {
                    result.success(false)
                    return
                }

                val service = PushServiceFactory.getCloudPushService()
                val listener = object : CommonCallback {
                    override fun onSuccess(s: String?) {
                        main.post(ResultTask(result, 1))
                    }

                    override fun onFailed(errorCode: String?, errorMsg: String?) {
                        // Including the method name tells bind and unbind failures apart in the
                        // log.
                        Log.w("TfsPush", "$method failed: $errorCode $errorMsg")
                        main.post(ResultTask(result, 0))
                    }
                }

                // Both branches pass the same arguments and listener; only the service call
                // differs.
                if (method == "bindTags") {
                    service.bindTag(1, tags, null, listener)
                } else {
                    service.unbindTag(1, tags, null, listener)
                }
            }

            else -> result.notImplemented()
        }
    }

    companion object {
        @JvmStatic fun invokeOnSuccess(result: MethodChannel.Result) = result.success(true)

        @JvmStatic fun invokeOnFailed(result: MethodChannel.Result) = result.success(false)
    }
}
