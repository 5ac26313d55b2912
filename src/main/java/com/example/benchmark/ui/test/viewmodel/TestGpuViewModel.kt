package com.example.benchmark.ui.test.viewmodel

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import androidx.lifecycle.ViewModel
import app.support.AlarmScheduler
import app.support.AppVersionUtil
import app.support.DeviceProfile
import app.support.Logger
import app.support.NetInfoUtil
import app.support.PreferenceStore
import app.support.ToastHelper
import app.support.UrlRouter
import club.antutu.benchmark.R
import com.example.benchmark.ABenchmarkApplication
import com.example.benchmark.service.BenchmarkService
import com.example.commonutil.widget.dialog.CustomDialog
import com.example.utils.downloader.DownloadInfos
import com.example.utils.downloader.DownloadsService
import com.example.utils.downloader.Stop3DPluginActivity
import com.example.utils.jni
import java.io.File
import java.util.HashMap
import java.util.Locale
import kotlin.concurrent.thread

class TestGpuViewModel : ViewModel() {

    override fun onCleared() {
        super.onCleared()
        Logger.info(TAG, "cleared")
    }

    companion object {
        private val TAG = TestGpuViewModel::class.java.simpleName

        private const val KEY_LOAD_TYPE_3D = "load_type_3d"

        private const val KEY_HIDE_ICON = "hide_icon"

        private const val KEY_TEST_MASK = "gpu_test_mask"

        const val sKeyClickMarketDownload = "clickMarketDownload"

        const val T3D_PLUGIN_DOWNLOAD_URL = "https://files.gpu-plugin.example/soft/benchmark_v8_3d.apk"

        var sLocal3DPluginAPkPath: String? = ""

        @JvmStatic
        fun getGpuTestLoadType(context: Context?): Int {
            // A null context reads as load type 0, the same as an unset preference.
            context?.let {
                return PreferenceStore.getInstance(it).getInt(KEY_LOAD_TYPE_3D, 0)
            }
            return 0
        }

        @JvmStatic
        fun setGpuTestLoadType(pContext: Context, type: Int) {
            PreferenceStore.getInstance(pContext).putInt(KEY_LOAD_TYPE_3D, type)
        }

        @JvmStatic
        fun getGpuTestStartType(context: Context?): Int {
            context?.let {
                return PreferenceStore.getInstance(it).getInt(KEY_HIDE_ICON, 0)
            }
            return 0
        }

        @JvmStatic
        fun stopDownload(pContext: Context, pDownloadInfos: DownloadInfos) {
            val intent = Intent()
            intent.setClass(pContext, Stop3DPluginActivity::class.java)
            // pContext may be a non-Activity context, which needs NEW_TASK to start an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("info", pDownloadInfos)
            pContext.startActivity(intent)
        }

        @JvmStatic
        @SuppressLint("PackageManagerGetSignatures")
        fun hasGpuPlugin(context: Context?): Boolean {
            // getPackageInfo throws when the plugin package is not installed. That and any other
            // failure fall through the empty catch and yield false.
            try {
                context?.let {
                    // Global builds skip the package lookup and always report the plugin as
                    // present.
                    if (AppVersionUtil.isGlobalVersion()) {
                        return true
                    }
                    val packageManager = it.packageManager
                    packageManager.getPackageInfo(BenchmarkService.getGpuPackage(it), PackageManager.GET_SIGNATURES)
                    val gpuInfo = packageManager.getPackageInfo(BenchmarkService.getGpuPackage(it), PackageManager.GET_SIGNATURES)
                    val minVersion = if (AppVersionUtil.isBetaVersion()) 8000000L else 80000000L
                    val maxVersion = if (AppVersionUtil.isBetaVersion()) 9000000L else 90000000L
                    // The long version code is read only on API 28 and later. Older releases
                    // expose just the int versionCode.
                    val currentVersion = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                        gpuInfo.longVersionCode
                    } else {
                        gpuInfo.versionCode.toLong()
                    }
                    // The upper bound is exclusive. A non-beta build accepts version codes
                    // 80000000 through 89999999, so 90000000 fails. A beta build accepts 8000000
                    // through 8999999.
                    if (minVersion <= currentVersion && maxVersion > currentVersion) {
                        // Only the first signature is passed to jni.checkPackage, and a result of
                        // 0 counts as a match.
                        val str = gpuInfo.signatures[0].toCharsString()
                        if (jni.checkPackage(str) == 0) {
                            return true
                        }
                    }
                    return false
                }
            } catch (e: Exception) {
            }

            return false
        }

        @JvmStatic
        fun check3dPlugin(activity: Activity?): Boolean {
            if (activity == null) {
                return false
            }
            // When bit value 2 of DeviceProfile.flagMask is clear, no plugin is required and the
            // test may go ahead.
            if ((DeviceProfile.flagMask and 2) == 0) {
                return true
            }
            if (hasGpuPlugin(activity)) {
                return true
            }
            // A local APK found earlier is installed instead of showing the dialog. Start type 2
            // is stored first, and false keeps the caller from starting the test now.
            if (!sLocal3DPluginAPkPath.isNullOrBlank()) {
                setGpuTestStartType(activity, 2)
                UrlRouter.installFromFile(activity, File(sLocal3DPluginAPkPath))
                return false
            }
            // showInstallPluginDialog always returns false, so this path never lets the test
            // start.
            return showInstallPluginDialog(activity)
        }

        private fun showInstallPluginDialog(activity: Activity?): Boolean {
            activity?.let {
                // dialog is declared before it is built so the click listeners can capture it. It
                // stays null until create() returns.
                var dialog: CustomDialog? = null
                // The direct-download button shows only on the market channel, on Wi-Fi, and after
                // the market button was clicked on an earlier dialog.
                dialog = CustomDialog.Builder(it).setStyle(R.style.CustomDialog).setCancelable(false)
                    .setLayout(R.layout.dialog_gpu_test_plugin)
                    .setViewVisibility(R.id.gpu_plugin_from_org, if (!AppVersionUtil.isMarketChannel() || !NetInfoUtil.isWifiConnected(activity)) View.GONE else if (!PreferenceStore.getInstance(
                            activity
                        ).getBoolean(TestGpuViewModel.sKeyClickMarketDownload, false)
                    ) View.GONE else View.VISIBLE)
                    .setOnClickListener(R.id.gpu_plugin_close) { v ->
                        AlarmScheduler.record(ABenchmarkApplication.getContext(), 2)
                        dialog?.dismiss()
                    }.setOnClickListener(R.id.gpu_plugin_from_org) { v ->
                        if (NetInfoUtil.isNetworkConnected(ABenchmarkApplication.getContext())) {
                            download3DPlugin(activity)
                            ToastHelper.show(ABenchmarkApplication.getContext(), R.string.now_downloading)
                        } else {
                            ToastHelper.show(ABenchmarkApplication.getContext(), com.base.infoc.R.string.network_error)
                        }
                        AlarmScheduler.record(ABenchmarkApplication.getContext(), 20)
                        val params = HashMap<String, String>()
                        params.put(it.getString(R.string.network_env), "WIFI")
                        dialog?.dismiss()
                    }.setOnClickListener(R.id.gpu_plugin_from_market) { v ->
                        if (AppVersionUtil.isMarketChannel()) {
                            val result = UrlRouter.openStore(
                                ABenchmarkApplication.getContext(),
                                "club.antutu.benchmark.gpu"
                            )
                            if (!result) {
                                ToastHelper.show(
                                    ABenchmarkApplication.getContext(),
                                    R.string.not_have_market
                                )
                            }
                            // Setting this flag makes the direct-download button visible the next
                            // time the dialog opens.
                            PreferenceStore.getInstance(
                                ABenchmarkApplication.getContext()
                            ).putBoolean(TestGpuViewModel.sKeyClickMarketDownload, true)
                        } else {
                            UrlRouter.openStore(
                                ABenchmarkApplication.getContext(), "club.antutu.benchmark.gpu"
                            )
                        }
                        AlarmScheduler.record(ABenchmarkApplication.getContext(), 1)
                        val params = HashMap<String, String>()
                        if (NetInfoUtil.isWifiConnected(activity)) {
                            params.put(activity.getString(R.string.network_env), "WIFI")
                        } else {
                            params.put(activity.getString(R.string.network_env), "NOT WIFI")
                        }
                        dialog?.dismiss()
                    }.create()
                dialog?.show()
            }
            return false
        }

        private fun download3DPlugin(context: Context) {
            val downloadInfos = DownloadInfos()
            downloadInfos.setFileHash(T3D_PLUGIN_DOWNLOAD_URL)
            downloadInfos.setStatus(1010)
            downloadInfos.setProgress(1)
            downloadInfos.setFileName(context.getString(R.string.cancel_download_canot_test))
            DownloadsService.startDownload(context, downloadInfos)
        }


        @JvmStatic
        fun setLocalGpuPluginAPkPath(pContext: Context) {
            // hasGpuPlugin and the directory scan do package-manager and file work, so they run in
            // the background. The stored path stays unchanged when the plugin is already
            // installed.
            thread {
                if (!hasGpuPlugin(pContext.applicationContext)) {
                    sLocal3DPluginAPkPath = find3dPluginAPK(pContext.applicationContext)
                }
            }
        }

        /**
         * Returns the first match in search-path order. It returns an empty string when nothing
         * matches, which check3dPlugin treats the same as no local file.
         */
        private fun find3dPluginAPK(context: Context): String? {
            val pathArr = UrlRouter.getSearchPaths(context)
            pathArr.forEach {
                Logger.debug(TAG, it)
                val dir = File(it)
                if (dir.exists()) {
                    try {
                        // listFiles returns null when the path is not a readable directory.
                        val fileArr = dir.listFiles()
                        if (fileArr != null && fileArr.isNotEmpty()) {
                            for (file in fileArr) {
                                // The extension check ignores case, so ".APK" also matches.
                                if (file.name.toLowerCase(Locale.getDefault()).endsWith(".apk") && isGpuPluginApk(
                                        context,
                                        file
                                    )
                                ) {
                                    return file.absolutePath
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }

                }
            }
            return ""
        }

        private fun isGpuPluginApk(context: Context?, file: File): Boolean {
            try {
                context?.let {
                    val packageManage = it.packageManager
                    if (packageManage != null) {
                        val info =
                            packageManage.getPackageArchiveInfo(
                                file.absolutePath,
                                PackageManager.GET_ACTIVITIES or PackageManager.GET_SIGNATURES
                            )
                        if (info != null) {
                            val gpuPackage = BenchmarkService.getGpuPackage(context)
                            // Only archives whose package name equals the installed-plugin package
                            // are considered.
                            if (gpuPackage == info.packageName) {
                                val minVersion = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                                    info.longVersionCode
                                } else {
                                    info.versionCode.toLong()
                                }
                                // An archive file only has to reach 80000000. There is no upper
                                // bound and no beta range here, and jni.checkAPK must also return
                                // 0.
                                if (80000000L <= minVersion && jni.checkAPK(file.absolutePath) == 0) {
                                    return true
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
            return false
        }

        private fun setGpuTestStartType(context: Context, type: Int) {
            PreferenceStore.getInstance(context).putInt(KEY_HIDE_ICON, type)
        }

        /** The 3D sub-tests the plugin is to run this time (bits as BenchmarkService.run3DTest sets them). */
        @JvmStatic
        fun saveTestMask(context: Context, mask: Int) {
            PreferenceStore.getInstance(context).putInt(KEY_TEST_MASK, mask)
        }

        @JvmStatic
        fun getLocal3DPluginApkPath(): String? {
            return sLocal3DPluginAPkPath
        }
    }
}
