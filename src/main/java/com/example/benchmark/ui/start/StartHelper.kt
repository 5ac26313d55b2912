/*
 * Static entry points that the start activity calls to run startup work. This work covers fetching
 * remote data through MainViewModel and HomeViewModel, scheduling reports, reconciling a stored
 * install flag, and holding back permission requests behind a privacy dialog. When
 * checkPermissions shows that dialog it returns at once. The dialog's confirm button later calls
 * checkPermissions again, which then goes on to the runtime permission request or checkKeybox and
 * starts the battery capacity task. The shared dialog field lets the dialog's own button handlers
 * dismiss it.
 */
package com.example.benchmark.ui.start

import android.content.Context
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.support.AlarmScheduler
import support.AppPermissions
import app.support.AppVersionUtil
import support.BatteryTasks
import app.support.CommentsCallback
import androidx.core.content.ContextCompat
import app.support.DeviceProfile
import app.support.HomeViewModel
import app.support.Logger
import app.support.MainViewModel
import app.support.PermissionUtils
import app.support.PreferenceStore
import support.ReportConfig
import club.antutu.benchmark.R
import com.example.ABenchMark.ABenchMarkStart
import com.example.benchmark.ui.browser.WebBrowserActivity
import com.example.benchmark.ui.home.model.IdInfo as AntutuIdInfo
import com.example.benchmark.ui.home.model.HomeMainFeature
import com.example.benchmark.ui.home.model.HomeMoreFeature
import com.example.commonutil.widget.dialog.CustomDialog
import com.example.utils.jni
import kotlin.concurrent.thread

object StartHelper {
    private val TAG = StartHelper::class.java.simpleName

    /**
     * Set each time the privacy dialog is built and read by that dialog's button handlers to
     * dismiss it.
     */
    @JvmField
    var dialog: CustomDialog? = null

    @JvmStatic
    fun checkFakesAndAdSwitch(activity: ABenchMarkStart) {
        // ViewModelProvider scoped to the activity returns the same MainViewModel instance on
        // every call for that activity.
        val model = ViewModelProvider(activity).get(MainViewModel::class.java)
        model.fetchFakesData(activity.applicationContext, object : CommentsCallback<String> {
            override fun onSuccess(message: String?) {
                Logger.info(TAG, message!!)
            }

            override fun onFailure(errorMessage: String) {
                Logger.info(TAG, errorMessage)
            }
        })
        model.checkAdSwitch(activity.applicationContext)
    }

    @JvmStatic
    fun checkPermissions(activity: ABenchMarkStart) {
        Logger.debug(TAG, "checkPermissions")
        // Returns early while the dialog is up; its confirm button stores the acknowledgement and
        // re-enters this method, so permissions are requested only after consent.
        val hasShownPrivacy = showStartPrivacyPolicyDialog(activity)
        if (hasShownPrivacy) {
            return
        }
        // Runtime permissions apply only above API 22; on older devices, or when every permission
        // is already granted, control goes straight to checkKeybox.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !PermissionUtils.hasPermissions(activity, *AppPermissions.getPermissions())) {
            PermissionUtils.requestPermissions(activity, 53, *AppPermissions.getPermissions())
        } else {
            activity.checkKeybox(false, false)
        }
        // Runs after either branch, but not when the privacy dialog was shown.
        updateDesignBatteryCapacity(activity)
    }

    @JvmStatic
    fun infocReport(context: Context) {
        Logger.debug(TAG, "infocReport")
        AlarmScheduler.setEnabled(context, 1)
        // Report scheduling runs on a new background thread so the caller is not blocked.
        thread { AlarmScheduler.scheduleReport(context, ReportConfig.getConfig()) }

        // A flag of zero or less selects alarm type 1. A flag below 8040400 selects alarm type 2,
        // and it may also trigger a score reset. Either way the flag then becomes 8040400, so
        // later calls change nothing here.
        if (DeviceProfile.getOverwriteInstallFlag(context) <= 0) {
            AlarmScheduler.setAlarmType(context, 1)
            DeviceProfile.setOverwriteInstallFlag(context, 8040400)
        } else {
            if (DeviceProfile.getOverwriteInstallFlag(context) < 8040400) {
                // Worked example: with no first run the threshold is 8000000, so a stored 5000000
                // triggers the reset but 8000500 only sets alarm type 2. On a first run the
                // threshold is 80000000, so every flag below 8040400 resets.
                val threshold = if (AppVersionUtil.isFirstRun()) 80000000L else  (80000000 / 10).toLong()
                if (DeviceProfile.getOverwriteInstallFlag(context) < threshold) {
                    DeviceProfile.setDeleteUnityPrefs(context, true)
                    // A failure in either native call is logged and does not stop the alarm type
                    // and flag update below.
                    try {
                        jni.benchmarkReset()
                        jni.benchmarkUpdateScore(context)
                    } catch (e: Exception) {
                        Logger.error(TAG, " Reset Score: ", e)
                    }

                }
                AlarmScheduler.setAlarmType(context, 2)
                DeviceProfile.setOverwriteInstallFlag(context, 8040400)
            }
        }
    }

    @JvmStatic
    fun initModelId(activity: ABenchMarkStart) {
        // Starts the ID info update; neither callback acts on the result.
        val model = ViewModelProvider(activity).get(MainViewModel::class.java)
        model.updateInfo(activity, object : CommentsCallback<AntutuIdInfo> {
            override fun onSuccess(message: AntutuIdInfo) {

            }

            override fun onFailure(errorMessage: String) {

            }

        })
    }

    @JvmStatic
    fun showStartPrivacyPolicyDialog(activity: ABenchMarkStart): Boolean {
        Logger.debug(TAG, "showStartPrivacyPolicyDialog")
        // The dialog is considered only until privacy is accepted. The StartPrivacyPolicyDialog
        // flag, stored by the confirm button, also suppresses it, and returning false lets
        // checkPermissions continue.
        if (!AppVersionUtil.isPrivacyAccepted(activity)) {
            val preferenceStore = PreferenceStore.getInstance(activity)
            val isShowTips = preferenceStore.getBoolean("StartPrivacyPolicyDialog", false)
            if (isShowTips) return false
            val text =
                String.format("您选择了【我知道】即表示充分阅读、理解并接受示例测评的%1\$s和%2\$s。", "用户协议", "隐私政策")

            // indexOf finds each term where String.format inserted it, and each end index is that
            // start plus the term's length.
            val start1 = text.indexOf("用户协议")
            val spanStyle1 = ForegroundColorSpan(ContextCompat.getColor(activity, R.color.primary_blue))
            val end1 = start1 + "用户协议".length
            val privacyStyle = ForegroundColorSpan(ContextCompat.getColor(activity, R.color.primary_blue))
            val start2 = text.indexOf("隐私政策")
            val end2 = start2 + "隐私政策".length
            val style = SpannableStringBuilder(text)
            style.setSpan(spanStyle1, start1, end1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            style.setSpan(privacyStyle, start2, end2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            // Each term gets both a colour span and a clickable span over the same range;
            // updateDrawState sets the colour again after the default link styling.
            style.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val url = "http://www.bench-site.example/" + activity.getString(R.string.antutu_tos_privacy_cn_url)
                    WebBrowserActivity.open(activity, url, "用户协议")
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(activity, R.color.primary_blue)
                }
            }, start1, end1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            style.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebBrowserActivity.open(activity, "http://www.bench-site.example/" + activity.getString(R.string.antutu_privacy_policyl_cn_ur),
                            activity.getString(R.string.privacy_policy))
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(activity, R.color.primary_blue)
                }
            }, start2, end2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

            // The dialog cannot be cancelled, so the user must choose: confirm stores the flag and
            // re-runs checkPermissions, which now skips the dialog, while quit finishes the
            // activity.
            dialog = CustomDialog.Builder(activity)
                    .setStyle(R.style.CustomDialogFullScreen)
                    .setCancelable(false)
                    .setLayout(R.layout.dialog_privacy_policy)
                    .setText(R.id.start_privacy_policy_desc, style)
                    .setOnClickListener(R.id.start_privacy_policy_ok) {
                        PreferenceStore.getInstance(activity).putBoolean("StartPrivacyPolicyDialog", true)
                        if (dialog != null) {
                            dialog!!.dismiss()
                        }
                        checkPermissions(activity)
                    }
                    .setOnClickListener(R.id.start_privacy_policy_quit) {
                        if (dialog != null) {
                            dialog!!.dismiss()
                        }
                        activity.finish()
                    }
                    .create()
            dialog?.show()
            dialog?.setCancelable(false)
            return true
        }
        return false
    }

    /**
     * execute() starts a new task each time checkPermissions gets past the privacy dialog.
     */
    private fun updateDesignBatteryCapacity(context: Context) {
        BatteryTasks.DesignBatteryCapacityTask(context).execute()
    }

    @JvmStatic
    fun updateHomeFeaturesData(activity: ABenchMarkStart) {
        Logger.debug(TAG, "updateHomeFeaturesData")
        // Both loads start on the same activity-scoped HomeViewModel; their callbacks take no
        // action on the results.
        val featuresViewModel = ViewModelProvider(activity).get(HomeViewModel::class.java)
        featuresViewModel.loadMainFeatures(activity, object : CommentsCallback<ArrayList<HomeMainFeature>> {
            override fun onSuccess(message: ArrayList<HomeMainFeature>) {
            }

            override fun onFailure(errorMessage: String) {
            }
        })

        featuresViewModel.loadMoreFeatures(activity, object : CommentsCallback<ArrayList<HomeMoreFeature>> {
            override fun onSuccess(t: ArrayList<HomeMoreFeature>) {

            }

            override fun onFailure(m: String) {
            }
        })
    }
}
