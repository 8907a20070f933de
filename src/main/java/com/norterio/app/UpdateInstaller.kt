/*
 * Hands a downloaded APK to the system installer and opens URLs in an external browser. install
 * checks the file, then canInstall; if the per-app "install unknown apps" grant is missing, it
 * calls requestInstallPermission and returns "need_permission", so the caller must retry after the
 * user comes back. openInBrowser gathers the browser activities that are not this app. It tries a
 * remembered default first, then a direct launch when there is only one browser or a chooser that
 * hides this app, and finally each browser in turn. Every launch adds FLAG_ACTIVITY_NEW_TASK
 * because ctx may not be an Activity.
 */
package com.norterio.app

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import java.io.File

/**
 * 安装器 + 浏览器下载 helper。
 *
 * 1. [install]: 打开系统安装页（FileProvider content:// URI）。Android 8.0+ 必须先获准
 *    REQUEST_INSTALL_PACKAGES（用户在设置页逐 app 授权），未授权时先跳设置页。
 * 2. [openInBrowser]: 调用系统浏览器打开 url（不限白名单）—— 应用内"浏览器下载"按钮。
 *    多个浏览器 + 没默认 → 弹系统选择器（chooser）；只有一个浏览器 → 直接拉起，跳过 chooser。
 * 3. [requestInstallPermission]: 跳设置页让用户授权"允许从此来源安装"（REQUEST_INSTALL_PACKAGES）。
 */
class UpdateInstaller(private val ctx: Context) {

    /** 当前是否能直接装 APK（Android 8.0+ 必须先授权 REQUEST_INSTALL_PACKAGES）。 */
    fun canInstall(): Boolean {
        // Below API 26 there is no per-app grant, so installing is always allowed here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true
        return ctx.packageManager.canRequestPackageInstalls()
    }

    /** 弹出系统"安装应用"页 —— 用户点确认后系统自己装。未授权时先跳设置页并返回 need_permission。 */
    fun install(path: String): String {
        val f = File(path)
        // A missing or zero-length file returns "not_found" before any permission prompt is shown.
        if (!f.exists() || f.length() == 0L) return "not_found"
        if (!canInstall()) {
            requestInstallPermission()
            return "need_permission"
        }
        return try {
            // The authority must match a FileProvider declared as packageName plus
            // ".fileprovider"; otherwise getUriForFile throws and the result becomes "error:" plus
            // the message. FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI.
            val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", f)
            val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // "ok" means only that the install screen was started, not that the package was
            // installed.
            ctx.startActivity(intent)
            "ok"
        } catch (e: Exception) {
            "error:${e.message}"
        }
    }

    /** 应用内「浏览器下载」 —— 有默认浏览器则直接拉起，否则弹系统 chooser 让用户挑浏览器。 */
    fun openInBrowser(url: String, title: String = "选择浏览器下载"): Boolean {
        val pm = ctx.packageManager
        val probe = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        // 优先看有没有"默认浏览器"。无默认 → 弹 chooser（但会把自己也列出来，得过滤）。
        val defaultProbe = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com/"))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        // Browsers are found with a fixed https probe rather than the caller's url, so any
        // activity that handles web links counts; this app's own activities are filtered out.
        val activitiesForChooser = pm.queryIntentActivities(defaultProbe, PackageManager.MATCH_ALL)
            .filter { it.activityInfo.packageName != ctx.packageName }
        // When no external browser exists, the result is false and the url is never launched.
        if (activitiesForChooser.isEmpty()) return false

        // 非 Activity context 启动必须加 FLAG_ACTIVITY_NEW_TASK
        probe.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // MATCH_DEFAULT_ONLY returns the handler the user chose to remember, or the system
        // resolver (package "android") when none is set, which is why that package is rejected
        // below.
        val resolved = pm.resolveActivity(defaultProbe, PackageManager.MATCH_DEFAULT_ONLY)
        val defaultPkg = resolved?.activityInfo?.packageName
        val hasDefault = defaultPkg != null
            && defaultPkg != ctx.packageName
            && defaultPkg != "android"  // 系统 "选择您要用的应用" 默认 launcher 占位
            && activitiesForChooser.any { it.activityInfo.packageName == defaultPkg }

        if (hasDefault) {
            // 已记住某浏览器 → 直接拉起；失败则继续走下面的 chooser
            try {
                // setPackage pins the remembered browser. If this launch throws, control falls
                // through to the chooser path.
                ctx.startActivity(Intent(probe).setPackage(defaultPkg))
                return true
            } catch (_: Exception) { }
        }

        return try {
            // 没默认 → 弹系统 chooser
            if (activitiesForChooser.size == 1) {
                // With exactly one browser, the chooser is skipped and that package is targeted
                // directly.
                probe.setPackage(activitiesForChooser[0].activityInfo.packageName)
                ctx.startActivity(probe)
            } else {
                // chooser 中排除本 App 自身的组件
                val chooser = Intent.createChooser(probe, title)
                // This query uses the real url, so it can include this app's own link handlers.
                // Those are collected and passed as EXTRA_EXCLUDE_COMPONENTS so the user cannot
                // pick this app in the chooser.
                val activities = pm.queryIntentActivities(probe, PackageManager.MATCH_ALL)
                val list = activities
                    .filter { it.activityInfo.packageName == ctx.packageName }
                    .map { r -> android.content.ComponentName(
                        r.activityInfo.packageName, r.activityInfo.name) }
                    .toTypedArray()
                if (list.isNotEmpty()) {
                    chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, list)
                }
                // 非 Activity context 启动必须显式带 NEW_TASK
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ctx.startActivity(chooser)
            }
            true
        } catch (e: Exception) {
            // 兜底：逐个试非自身浏览器
            for (r in activitiesForChooser) {
                try {
                    ctx.startActivity(Intent(probe).setPackage(r.activityInfo.packageName))
                    return true
                } catch (_: Exception) { /* 试下一个 */ }
            }
            false
        }
    }

    /** Android 8.0+ 设置页跳转 —— 用户在系统设置里逐 app 授权"安装未知应用"。 */
    fun requestInstallPermission() {
        // Nothing needs to be requested below API 26, which matches canInstall.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // The package: URI opens the settings entry for this app only.
        val intent = Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:${ctx.packageName}"),
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }
}
