/*
 * Picks one phone-maker push channel (Xiaomi, Honor, OPPO or vivo) and obtains its push token for
 * the Flutter side. detect tries the vendors in a fixed order and caches the first one that is
 * configured and supported. register runs that vendor's SDK flow, queues callers in waiting and
 * arms a 15 s timeout. Every SDK success path goes through onToken, which calls finish to store
 * the token and release all waiters on the main thread, and pushes a vtoken event when the token
 * changed. token, waiting and registering are guarded by the object's monitor, so concurrent
 * register calls share one SDK registration.
 */
package com.norterio.app

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.callback.ICallBackResultService
import com.hihonor.push.sdk.HonorPushCallback
import com.hihonor.push.sdk.HonorPushClient
import com.vivo.push.PushClient
import com.vivo.push.PushConfig
import com.vivo.push.listener.IPushQueryActionListener
import com.vivo.push.util.VivoPushException
import com.xiaomi.mipush.sdk.MiPushClient
import io.flutter.plugin.common.MethodChannel

/**
 * 国内厂商通道（vendor push）—— 小米 / 荣耀 / OPPO / vivo。
 *
 * 凭据为空串时对应厂商视为未配置，不参与检测与注册。
 * 由 MainActivity 的 vendor_push MethodChannel 调用 [handle]；新 token 经 [onToken] 回流前端。
 */
object VendorPush {
    private const val TAG = "TfsPush"

    /** 厂商渠道名。 */
    val CHANNELS = setOf("mipush", "oppo", "vivo", "honor")

    // 各厂商凭据。空串 = 未配置 → 对应厂商 no-op。
    private const val miAppId = ""
    private const val miAppKey = ""
    private const val oppoAppKey = ""
    private const val oppoAppSecret = ""
    private const val vivoAppId = ""
    private const val vivoAppKey = ""
    private const val honorAppId = ""

    /**
     * Waiter callbacks, Xiaomi polling and the timeout all run on this main-thread handler.
     */
    private val main = Handler(Looper.getMainLooper())

    /** 厂商 SDK 已签发的 push token（非空 = 该厂商通道可用）。 */
    @Volatile
    var token: String? = null

    /**
     * Holds the callbacks of register calls made while a registration is in flight; finish empties
     * it.
     */
    private val waiting = mutableListOf<(String?) -> Unit>()
    @Volatile private var registering = false

    /** 结束注册：记下 token，并在主线程回调所有等待者。 */
    private fun finish(t: String?) {
        // Waiters are copied and cleared under the lock, then invoked later on the main thread
        // outside it.
        val fire = synchronized(this) {
            if (t != null) token = t
            // A null result while no registration is running does nothing, so a timeout that fires
            // after a token arrived has no effect. A non-null token is stored even in that case.
            if (!registering && t == null) return
            registering = false
            // A registration that ends early must not leave its timeout to end the next one.
            main.removeCallbacks(timeout)
            val all = waiting.toList()
            waiting.clear()
            all
        }
        // Each waiter receives the new token. On timeout it receives the token stored earlier, if
        // there is one, otherwise null.
        main.post { fire.forEach { it(t ?: token) } }
    }

    // 注册超时：到时仍无 token 则回调 null。
    private const val REG_TIMEOUT_MS = 15000L
    private val timeout = Runnable { finish(null) }

    /**
     * A vendor counts as configured only when every one of its credentials is non-empty.
     */
    fun miConfigured(): Boolean = miAppId.isNotEmpty() && miAppKey.isNotEmpty()
    fun oppoConfigured(): Boolean = oppoAppKey.isNotEmpty() && oppoAppSecret.isNotEmpty()

    /** 小米 regId 轮询 —— 每 500ms 调 getRegId，最多重试 28 次（< 15s 超时）。
     *  失败不报错，拿到即 onToken。 */
    private fun pollMi(ctx: Context, attempt: Int) {
        // Any throw from getRegId is treated the same as "no regId yet".
        val id = try { MiPushClient.getRegId(ctx) } catch (_: Throwable) { null }
        if (!id.isNullOrEmpty()) { onToken("mipush", id); return }
        // 28 retries at 500 ms cover 14 s, just inside the 15 s timeout. Polling also stops early
        // once finish clears registering.
        if (attempt < 28 && registering) {
            main.postDelayed({ pollMi(ctx, attempt + 1) }, 500)
        }
    }

    /** 荣耀 (com.hihonor.push.sdk.HonorPushClient)。 */
    fun honorConfigured(): Boolean = honorAppId.isNotEmpty()

    @Volatile private var honorInited = false
    private fun honorInit(ctx: Context) {
        // Honor's SDK is initialised only here, on the register path; detect queries support
        // without calling this.
        if (!honorInited) {
            HonorPushClient.getInstance().init(ctx, true)
            honorInited = true
        }
    }

    /** OPPO (com.heytap.msp.push.HeytapPushManager)。 */
    @Volatile private var oppoInited = false
    private fun oppoInit(ctx: Context) {
        if (!oppoInited) {
            // The flag keeps HeytapPushManager.init to one call, whether detect or register
            // reaches it first.
            HeytapPushManager.init(ctx, false)  // false = 不开 debug 日志
            oppoInited = true
        }
    }

    /** vivo (com.vivo.push.PushClient)。 */
    fun vivoConfigured(): Boolean = vivoAppId.isNotEmpty() && vivoAppKey.isNotEmpty()

    @Volatile private var vivoInited = false
    @Throws(VivoPushException::class)
    private fun vivoInit(ctx: Context) {
        if (vivoInited) return
        // vivo SDK 初始化需声明已同意隐私协议。
        val cfg = PushConfig.Builder().agreePrivacyStatement(true).build()
        // vivoInited is set only after initialize returns, so a throw here leaves the flag false
        // and the next call retries.
        PushClient.getInstance(ctx).initialize(cfg)
        vivoInited = true
    }

    // ── 统一封装：detect / register / token 回流 ───────────────────────────

    /** 厂商能力检测：异常记日志并视为不支持。 */
    private inline fun safe(block: () -> Boolean): Boolean =
        try {
            block()
        } catch (e: Throwable) {
            // Catching Throwable rather than Exception means errors raised by a vendor SDK also
            // count as "not supported".
            Log.w(TAG, "vendor check: ${e.message}"); false
        }

    /**
     * 选厂商：按 小米 → 荣耀 → OPPO → vivo 的顺序，取第一个已配置且 SDK 支持的；
     * 都不满足 → null。结果只计算一次并缓存。
     */
    @Volatile private var detected: String? = null
    @Volatile private var detectDone = false

    @Synchronized
    fun detect(ctx: Context): String? {
        // The first call's result, including null, is cached for the life of the process.
        // @Synchronized stops concurrent first calls from probing twice.
        if (detectDone) return detected
        val app = ctx.applicationContext
        detected = try {
            // The order decides the winner: when several probes would succeed, the earlier vendor
            // is chosen. OPPO and vivo need init before their support check, so init runs inside
            // the probe.
            when {
                miConfigured() && safe { MiPushClient.shouldUseMIUIPush(app) } -> "mipush"
                honorConfigured() && safe { HonorPushClient.getInstance().checkSupportHonorPush(app) } -> "honor"
                oppoConfigured() && safe {
                    oppoInit(app)
                    HeytapPushManager.isSupportPush(app)
                } -> "oppo"
                vivoConfigured() && safe {
                    vivoInit(app)
                    PushClient.getInstance(app).isSupport
                } -> "vivo"
                else -> null
            }
        } catch (t: Throwable) { Log.w(TAG, "vendor detect: ${t.message}"); null }
        detectDone = true
        Log.i(TAG, "vendor detect = $detected")
        return detected
    }

    /**
     * 供 MainActivity 的 vendor_push MethodChannel 处理器调用：
     *   detect   → 选出的厂商 channel（null = 无）
     *   register → 对选出的厂商注册并在 token 落地后回调；已有 token 立即回调。
     */
    fun handle(ctx: Context, method: String, result: MethodChannel.Result) {
        // For "register", result is answered exactly once per call: with the token, or with null
        // when there is no vendor, a synchronous failure or a timeout.
        when (method) {
            "detect" -> result.success(detect(ctx))
            "register" -> register(ctx.applicationContext as Application) { result.success(it) }
            else -> result.notImplemented()
        }
    }

    fun register(app: Application, cb: ((String?) -> Unit)?) {
        val ch = detect(app)
        // When no vendor was detected, the reply is null at once and no state changes.
        if (ch == null) { cb?.invoke(null); return }
        synchronized(this) {
            // Because let is inline, this return exits register. An existing token is answered
            // immediately, which makes repeated calls idempotent.
            token?.let { cb?.invoke(it); return } // 已有 token，幂等
            cb?.let { waiting.add(it) }
            // If a registration is already running, this caller only waits for its result.
            if (registering) return
            registering = true
        }
        // The timeout is armed before any SDK call, so a vendor that never answers still releases
        // the waiters with null.
        main.postDelayed(timeout, REG_TIMEOUT_MS) // 超时 → 回调 null，清 registering
        // If any SDK call throws synchronously, the catch below ends the registration at once with
        // finish(null).
        try {
            when (ch) {
                "mipush" -> {
                    // registerPush 后轮询 MiPushClient.getRegId 取 token。
                    MiPushClient.registerPush(app, miAppId, miAppKey)
                    pollMi(app, 0)
                }
                "oppo" -> {
                    oppoInit(app)
                    HeytapPushManager.register(app, oppoAppKey, oppoAppSecret, object : ICallBackResultService {
                        override fun onRegister(code: Int, regId: String?, pkg: String?, msg: String?) {
                            // A non-zero code is only logged; the waiters are then resolved by the
                            // timeout.
                            if (code == 0 && !regId.isNullOrEmpty()) { onToken("oppo", regId) }
                            else { Log.w(TAG, "oppo register code=$code") }
                        }
                        override fun onUnRegister(code: Int, pkg: String?, msg: String?) {}
                        override fun onSetPushTime(code: Int, pkg: String?) {}
                        override fun onGetPushStatus(code: Int, status: Int) {}
                        override fun onGetNotificationStatus(code: Int, status: Int) {}
                        override fun onError(code: Int, pkg: String?, regId: String?, msg: String?) {
                            Log.w(TAG, "oppo error $code $pkg")
                        }
                    })
                }
                "vivo" -> {
                    vivoInit(app)
                    // The regId is requested only after turnOnPush answers, even when its state is
                    // non-zero.
                    PushClient.getInstance(app).turnOnPush { state ->
                        if (state != 0) Log.w(TAG, "vivo turnOnPush state=$state")
                        // 拿 regId（异步 token）
                        PushClient.getInstance(app).getRegId(object : IPushQueryActionListener {
                            override fun onSuccess(regId: String?) { if (!regId.isNullOrEmpty()) onToken("vivo", regId) }
                            override fun onFail(reason: Int?) { Log.w(TAG, "vivo getRegId fail $reason") }
                        })
                    }
                }
                "honor" -> {
                    honorInit(app)
                    HonorPushClient.getInstance().getPushToken(object : HonorPushCallback<String> {
                        override fun onSuccess(t: String?) { if (!t.isNullOrEmpty()) onToken("honor", t) }
                        override fun onFailure(code: Int, msg: String?) {
                            Log.w(TAG, "honor token fail $code $msg")
                        }
                    })
                }
            }
        } catch (t: Throwable) { Log.w(TAG, "vendor register $ch: ${t.message}"); finish(null) }
    }

    /** 厂商 SDK 回调的 token 入口：完成等待中的 register；token 变更时在主线程向前端推 vtoken 事件。 */
    fun onToken(ch: String, t: String) {
        // wasNew is read before finish overwrites token. It is true only when a different token
        // was already stored: stored "A" followed by "B" emits an event, while null followed by
        // "A" does not.
        val wasNew = token != null && token != t
        finish(t)
        if (wasNew) main.post { MainActivity.emit(mapOf("type" to "vtoken", "channel" to ch, "token" to t)) }
    }
}
