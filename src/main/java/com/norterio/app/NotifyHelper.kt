/*
 * Shared helper for notification channels and permission: it creates the two channels, reports
 * whether notifications are enabled, opens the app's notification settings, and runs the
 * POST_NOTIFICATIONS request. The request spans two calls. request stores the MethodChannel result
 * in pendingResult and shows the system dialog with REQ_CODE. onRequestResult, called after the
 * dialog returns, takes that result, clears it and replies. Every reply reports
 * areNotificationsEnabled, which is not the same as the permission grant result.
 */
package com.norterio.app

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import io.flutter.plugin.common.MethodChannel

/**
 * 通知权限 + 通知渠道的共用 helper。
 */
object NotifyHelper {
    /**
     * Request code passed to requestPermissions so the dialog's callback can be told apart from
     * other permission requests.
     */
    const val REQ_CODE = 7301

    /**
     * Channel ids identify existing channels on the device. A new id creates a separate channel,
     * and the channel under the old id keeps its settings.
     */
    const val CH_ALERT = "typhoon_alert"
    const val CH_INFO = "typhoon_info"

    @Volatile
    var pendingResult: MethodChannel.Result? = null

    /**
     * App-wide switch only; a single channel can still be off while this returns true.
     */
    fun enabled(ctx: Context) = NotificationManagerCompat.from(ctx).areNotificationsEnabled()

    /**
     * 建 / 更新通知渠道（Android 8.0 以下没有渠道，直接返回）。两个渠道都使用
     * 系统默认通知音。
     */
    fun ensureChannels(ctx: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val defaultTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val toneAttrs = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        val alert = NotificationChannel(
            CH_ALERT,
            "台风告警",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "热带气旋关键事件推送（承接、横穿、登陆预测）"
            // Set before enableVibration(false): a non-empty pattern turns vibration back on.
            vibrationPattern = longArrayOf(0)
            enableVibration(false)
            setSound(defaultTone, toneAttrs)
            setBypassDnd(false)
        }
        // Calling this again with the same id updates only the name and description. The sound,
        // vibration and importance set here apply only when the channel is first created.
        nm.createNotificationChannel(alert)

        val info = NotificationChannel(
            CH_INFO,
            "台风资讯",
            NotificationManager.IMPORTANCE_DEFAULT,
        ).apply {
            description = "日常资讯、状态更新、无声打扰"
            // Same tone as the alert channel, at default importance, with vibration left at the
            // system default.
            setSound(defaultTone, toneAttrs)
        }
        nm.createNotificationChannel(info)
    }

    /**
     * 系统权限对话框返回后由 Activity 转发，按当前授权态回复挂起的结果。
     */
    fun onRequestResult(ctx: Context) {
        val res = pendingResult ?: return
        // Cleared before replying so that a second forwarded callback cannot answer the same
        // Result twice.
        pendingResult = null
        res.success(enabled(ctx))
    }

    /**
     * Android 13 (Tiramisu) 起 POST_NOTIFICATIONS 是运行时权限。低版本或已经授权时
     * 直接回 enabled 状态，不再调系统对话框。
     */
    fun request(act: Activity, result: MethodChannel.Result) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val perm = Manifest.permission.POST_NOTIFICATIONS
            if (ContextCompat.checkSelfPermission(act, perm) == PackageManager.PERMISSION_GRANTED) {
                result.success(enabled(act))
                return
            }
            // 丢掉上一个 pending 再挂新的
            pendingResult?.success(enabled(act))
            // From here on, only the newest request is answered by onRequestResult.
            pendingResult = result
            act.requestPermissions(arrayOf(perm), REQ_CODE)
            return
        }
        // Below Android 13 there is no runtime permission to ask for, so the call only reports the
        // current state.
        result.success(enabled(act))
    }

    /**
     * 跳到本 app 的通知设置页；Android 8.0 以下跳到本 app 详情页。
     */
    fun openSettings(ctx: Context): Boolean = try {
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, ctx.packageName)
        } else {
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:${ctx.packageName}"),
            )
        }
        // NEW_TASK lets a non-Activity context start the settings screen. Any exception, such as
        // no activity handling the intent, makes this return false.
        ctx.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (_: Exception) { false }
}
