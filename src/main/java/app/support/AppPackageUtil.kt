/*
 * Wraps PackageManager lookups and activity launches for other packages in static helpers that
 * Java can also call. The lookup helpers catch the exception thrown for an absent package and
 * return false, null or an empty string instead. The install checks share one flag set, and
 * isPlayStoreInstalled just runs isAppInstalled on the store package. openActivity and openApp log
 * failures through Logger, while goHome lets them propagate.
 */
package app.support

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable

object AppPackageUtil {
    @JvmField
    val TAG: String = AppPackageUtil::class.java.simpleName
    const val PLAY_STORE_PACKAGE = "com.android.vending"


    @JvmStatic
    fun isPlayStoreInstalled(pContext: Context): Boolean {
        return isAppInstalled(pContext, PLAY_STORE_PACKAGE)
    }

    @JvmStatic
    fun getAppIcon(pContext: Context, pAppPackage: String): Drawable? {
        var icon: Drawable? = null
        try {
            // When the package is missing, getApplicationIcon throws and icon stays null.
            icon = pContext.packageManager.getApplicationIcon(pAppPackage)
        } catch (ex: Exception) {
        }
        return icon
    }

    @JvmStatic
    fun getAppName(context: Context?, appPackage: String?): String {
        // A null context or empty package gives the same empty result as a failed lookup, without
        // calling PackageManager.
        if (appPackage.isNullOrEmpty() || context == null) {
            return ""
        }
        var appName = ""
        try {
            val packageManager = context.packageManager
            val applicationInfo = packageManager.getApplicationInfo(
                appPackage, PackageManager.GET_META_DATA or PackageManager.GET_SHARED_LIBRARY_FILES)
            appName = packageManager.getApplicationLabel(applicationInfo).toString()
        } catch (e: Exception) {
        }

        return appName ?: ""
    }

    /**提供包名，检测是否安装，返回第一个已安装的**/
    @JvmStatic
    fun firstInstalledPackage(pContext: Context, vararg pAppPackage: String): String? {
        for (s in pAppPackage) {
            try {
                // The returned info is discarded. Reaching the next line means the package exists,
                // so the expression yields its name; a failed lookup yields null and is skipped.
                pContext.packageManager.getApplicationInfo(s, PackageManager.GET_META_DATA or PackageManager.GET_SHARED_LIBRARY_FILES)
                s
            } catch (ex: Exception) {
               null
            }?.let {
                // Blank names are skipped, and names are checked in argument order: ("a", "b")
                // with only b installed returns "b".
                if (it.isNotBlank()) {
                    return it
                }
            }
        }
        return null
    }

    @JvmStatic
    fun isAppInstalled(pContext: Context, pAppPackage: String): Boolean {
        var isAppInstalled = false
        try {
            pContext.packageManager.getApplicationInfo(pAppPackage, PackageManager.GET_META_DATA or PackageManager.GET_SHARED_LIBRARY_FILES)
            isAppInstalled = true
        } catch (ex: Exception) {
        }
        return isAppInstalled
    }

    @JvmStatic
    fun openActivity(context: Context?, packageName: String?, className: String?) {
        if (context == null || packageName.isNullOrEmpty() || className.isNullOrEmpty()) {
            return
        }
        try {
            val intent = Intent()
            // NEW_TASK allows a non-Activity context to start it. CLEAR_TOP finishes activities
            // above an existing instance of the target.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.component = ComponentName(packageName, className)
            context.startActivity(intent)
        } catch (e: Exception) {
            Logger.exception(TAG, "openActivity", e)
        }
    }

    @JvmStatic
    fun openApp(context: Context?, packageName: String?) {
        try {
            // Opening this app itself does nothing; the names are compared ignoring case.
            if (context == null || packageName == null || context.packageName.equals(packageName, ignoreCase = true)) {
                return
            }
            val intent = context.packageManager.getLaunchIntentForPackage(packageName)
            // The intent is null when the package has no launcher entry, and then nothing starts.
            if (intent != null) {
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            Logger.exception(TAG, "openApp", e)
        }
    }


    @JvmStatic
    fun goHome(context: Context?) {
        if (context != null) {
            val intent = Intent()
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_HOME)
            // Without NEW_TASK, starting an activity from a context that is not an Activity throws,
            // because it has no task to join.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

            context.startActivity(intent)
        }
    }
}
