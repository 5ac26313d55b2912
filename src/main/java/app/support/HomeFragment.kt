/*
 * Builds the home screen and keeps it current. The screen holds a three-column grid of main
 * feature tiles, a vertical list of extra features, CPU and battery readouts, and a child slot
 * (home3DContent) that switches between a benchmark card, a finished-run card and a
 * download-progress card. onActivityCreated sets up the views, fills the slot and registers three
 * broadcast receivers; onDestroy unregisters them. Download, OBB and package broadcasts move the
 * slot through currentFragmentType and drive the homePrompt banner. onResume starts CPU polling
 * and battery updates; isPaused, set in onPause, stops the polling chain and feature reloads.
 */
package app.support

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.example.ABenchMark.R
import com.example.benchmark.ABenchmarkApplication
import com.example.benchmark.receiver.BenchmarkReceiver
import com.example.benchmark.service.BenchmarkMainService
import com.example.benchmark.service.BenchmarkService
import com.example.benchmark.ui.home.model.HomeMainFeature
import com.example.benchmark.ui.home.model.HomeMainFeatureEnum
import com.example.benchmark.ui.home.model.HomeMoreFeature
import com.example.benchmark.ui.speedtest.logic.SpeedTestHelper
import com.example.benchmark.ui.test.model.ObbDownloadInfo
import com.example.benchmark.ui.test.viewmodel.TestGpuViewModel
import com.example.benchmark.view.PromptView
import com.example.utils.downloader.DownloadInfos
import com.example.utils.downloader.DownloadsService
import java.io.File

class HomeFragment : BaseFragment(), View.OnClickListener, BatteryInfo.BatteryListener,
    NetInfoReceiver.NetChangeListener {
    /**
     * Set true by onPause and onDestroy and false by onResume. The 5-second CPU poll and
     * loadFeatureData read it, so neither keeps running while the fragment is paused.
     */
    private var isPaused = false
    /**
     * Stays null unless AppVersionUtil.isPackageMonitorEnabled() was true at registration, so
     * onDestroy unregisters it only in that case.
     */
    private var packageReceiver: BroadcastReceiver? = null
    private var benchmarkFragment: BenchmarkFragment? = null
    /**
     * Always the most recent TestDownloadFragment put into the slot. Download and OBB progress
     * broadcasts report to this instance.
     */
    private var downloadFragment: TestDownloadFragment? = null
    private var unityFragment: TestFinishFragment? = null
    private var downloadReceiver: BroadcastReceiver? = null
    private var obbReceiver: BroadcastReceiver? = null
    /**
     * Last plugin download info taken from a download broadcast. startDownload reuses its status
     * and fileHash to restart that transfer.
     */
    private var downloadInfos: DownloadInfos? = null
    /**
     * True from ACTION_DOWNLOAD_START until an interrupt or finish broadcast arrives. onDestroy
     * reads it to restore the slot and prompt.
     */
    private var isDownloading = false
    private var networkMonitor: NetInfoReceiver? = null
    private var batteryMonitor: BatteryInfo? = null
    /**
     * Wall-clock milliseconds of the last successful main-feature load or failed more-feature
     * load. Score and type-change refreshes are skipped for 10 seconds after it, and 0 forces the
     * next refresh.
     */
    private var lastUpdateTime: Long = 0
    /**
     * Taken from the "source" extra of the main-start broadcast, with -1 when the extra is absent.
     * Passed to the validate dialog once OBB validation finishes.
     */
    private var source: Int = -1
    private var listener: HomeListener? = null
    /**
     * Which card the slot holds: 0 is BenchmarkFragment, 1 is TestFinishFragment and 2 is
     * TestDownloadFragment. Set at the same time as each replace is committed.
     */
    private var currentFragmentType = 0
    /**
     * Cleared when a hint timer starts and set by the UNITY3D_OPENED broadcast. The timer reads it
     * to decide whether to show its toast.
     */
    private var unityOpened = false
    private var argumentsBundle: Bundle? = null
    /**
     * requireContext throws when the fragment is not attached, so receivers and delayed callbacks
     * that read this need the fragment attached at that moment.
     */
    private val mContext: Context get() = requireContext()
    /**
     * Null whenever the fragment is detached. It is passed as-is to the dialog and toast helpers.
     */
    private val mActivity: Activity? get() = activity

    override fun getScreenTitle(): String {
        return TAG
    }

    /**
     * Runs once from onActivityCreated, before the adapters are set and the receivers start. It
     * wires click targets, picks labels and installs the layout managers that setMainFeatures and
     * setMoreFeatures rely on.
     */
    private fun setupViews() {
        // Making the scroll view focusable and scrolling it to 0,0 keeps the page opening at its
        // top.
        if (view?.findViewById<ScrollView?>(R.id.homeScrollView) != null) {
            view?.findViewById<ScrollView?>(R.id.homeScrollView)?.setFocusable(true)
        }
        if (view?.findViewById<ScrollView?>(R.id.homeScrollView) != null) {
            view?.findViewById<ScrollView?>(R.id.homeScrollView)?.smoothScrollTo(0, 0)
        }

        // The three click targets registered here are the views that onClick routes by id.
        if (view?.findViewById<LinearLayout?>(R.id.homeDevice) != null) {
            view?.findViewById<LinearLayout?>(R.id.homeDevice)?.setOnClickListener(this)
        }

        if (view?.findViewById<RelativeLayout?>(R.id.homeBatteryTemp) != null) {
            view?.findViewById<RelativeLayout?>(R.id.homeBatteryTemp)
                ?.setOnClickListener(this)
        }

        if (view?.findViewById<LinearLayout?>(R.id.homePublic) != null) {
            view?.findViewById<LinearLayout?>(R.id.homePublic)?.setOnClickListener(this)
        }

        // Global builds hide the public-account row; other builds show it.
        if (AppVersionUtil.isGlobalVersion()) {
            if (view?.findViewById<LinearLayout?>(R.id.homePublic) != null) {
                view?.findViewById<LinearLayout?>(R.id.homePublic)
                    ?.setVisibility(View.GONE)
            }
        } else {
            if (view?.findViewById<LinearLayout?>(R.id.homePublic) != null) {
                view?.findViewById<LinearLayout?>(R.id.homePublic)
                    ?.setVisibility(View.VISIBLE)
            }
        }

        // The label must match the reading that updateCpuLoadText shows on the same SDK test.
        // Above API 25 (N_MR1) that reading is a temperature; on API 25 and below it is a load
        // percentage.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1) {
            if (view?.findViewById<TextView?>(R.id.homeCpuLoadDesc) != null) {
                view?.findViewById<TextView?>(R.id.homeCpuLoadDesc)
                    ?.setText(R.string.cpu_detail_temp)
            }
        } else {
            if (view?.findViewById<TextView?>(R.id.homeCpuLoadDesc) != null) {
                view?.findViewById<TextView?>(R.id.homeCpuLoadDesc)
                    ?.setText(R.string.cpu_detail_load)
            }
        }

        // Three columns here must equal the columns value inside the decoration below, because the
        // decoration finds the last row from that count.
        if (view?.findViewById<RecyclerView?>(R.id.homeMainFeatures) != null) {
            view?.findViewById<RecyclerView?>(R.id.homeMainFeatures)
                ?.setLayoutManager(StaggeredGridLayoutManager(3, RecyclerView.VERTICAL))
        }
        if (view?.findViewById<RecyclerView?>(R.id.homeMainFeatures) != null) {
            view?.findViewById<RecyclerView?>(R.id.homeMainFeatures)
                ?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    // The 15 dp gap is converted to pixels once, when the decoration is created.
                    // At a density of 2 it becomes 30 px, so each half-gap is 15 px.
                    val spacing: Int = DisplayUtils.dp2px(mContext!!, 15f)
                    val columns = 3

                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        val adapter = parent.getAdapter()
                        // A RecyclerView without an adapter counts as zero items.
                        val itemCount: Int = if (adapter != null) adapter.getItemCount() else 0

                        // Gives RecyclerView.NO_POSITION (-1) for a view that is being removed,
                        // and -1 falls into the first branch.
                        val position = parent.getChildAdapterPosition(view)

                        // All rows but the last get spacing on top, the last row at the bottom
                        if (position < (itemCount - columns)) {
                            // Padding is set on the item view itself in both branches. The offsets
                            // then add spacing between cells.
                            view.setPadding(0, spacing / 2, 0, spacing / 2)
                            outRect.set(0, spacing / 2, 0, 0)
                        } else {
                            view.setPadding(0, spacing / 2, 0, spacing / 2)
                            outRect.set(0, 0, 0, spacing / 2)
                        }
                    }
                })
        }

        // More features are a single vertical column, not a grid.
        if (view?.findViewById<RecyclerView?>(R.id.homeMoreFeatures) != null) {
            view?.findViewById<RecyclerView?>(R.id.homeMoreFeatures)
                ?.setLayoutManager(LinearLayoutManager(context!!).apply {
                    this.setOrientation(LinearLayoutManager.VERTICAL)
                })
        }

        // Html.fromHtml renders the markup stored in the no_public string resource, so the text is
        // shown styled rather than as raw tags.
        if (view?.findViewById<TextView?>(R.id.homeNOPublic) != null) {
            view?.findViewById<TextView?>(R.id.homeNOPublic)?.setText(
                Html.fromHtml(
                    getString(
                        R.string.no_public
                    )
                )
            )
        }
    }

    /**
     * A null list means "use the defaults from HomeViewModel.getMainFeatures". Each call installs
     * a new MainFeatureAdapter, and updateFeatureScores then writes the device, rank and speed
     * values into that new adapter. Those values must be filled again after every swap.
     */
    private fun setMainFeatures(features: ArrayList<HomeMainFeature>?) {
        if (features == null) {
            if (view?.findViewById<RecyclerView?>(R.id.homeMainFeatures) != null) {
                val defaults =
                    HomeViewModel.getMainFeatures(context!!)

                // 更新 UI
                view?.findViewById<RecyclerView?>(R.id.homeMainFeatures)
                    ?.setAdapter(
                        MainFeatureAdapter(defaults)
                    )
            }
        } else {
            if (view?.findViewById<RecyclerView?>(R.id.homeMainFeatures) != null) {
                view?.findViewById<RecyclerView?>(R.id.homeMainFeatures)
                    ?.setAdapter(
                        MainFeatureAdapter(features)
                    )
            }
        }


        // This must follow setAdapter, because updateFeatureScores writes into whatever adapter
        // the grid holds when its results arrive.
        updateFeatureScores()
    }

    /**
     * Works like setMainFeatures: null falls back to HomeViewModel.getMoreFeatures. These tiles
     * carry no scores, so no refresh follows.
     */
    private fun setMoreFeatures(features: ArrayList<HomeMoreFeature>?) {
        if (features == null) {
            if (view?.findViewById<RecyclerView?>(R.id.homeMoreFeatures) != null) {
                val defaults =
                    HomeViewModel.getMoreFeatures(context!!)

                // 更新 UI
                view?.findViewById<RecyclerView?>(R.id.homeMoreFeatures)
                    ?.setAdapter(
                        MoreFeatureAdapter(defaults)
                    )
            }
        } else {
            if (view?.findViewById<RecyclerView?>(R.id.homeMoreFeatures) != null) {
                view?.findViewById<RecyclerView?>(R.id.homeMoreFeatures)
                    ?.setAdapter(
                        MoreFeatureAdapter(features)
                    )
            }
        }
    }

    /**
     * Shows either CPU temperature (above API 25) or CPU load (API 25 and below). It first reads
     * BenchmarkMainService's cached value; a negative value means the service has none, and the
     * value is then read through CpuFrequencyHelper.
     */
    private fun updateCpuLoadText() {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1) {
            var temperature = BenchmarkMainService.cpuTemperature
            if (temperature < 0) {
                temperature = CpuFrequencyHelper.getTemperature(mContext)
            }

            if (view?.findViewById<TextView?>(R.id.homeCpuLoadCurrent) != null) {
                view?.findViewById<TextView?>(R.id.homeCpuLoadCurrent)
                    ?.setText(":" + ValueFormatter.formatTemperature(temperature.toDouble()))
            }
        } else {
            var percent: Int = BenchmarkMainService.cpuLoadPercent
            if (percent < 0) {
                // refresh is called before getCurrentLoadPercent so the percentage comes from a
                // new sample.
                CpuFrequencyHelper.refresh(mContext)
                percent = CpuFrequencyHelper.getCurrentLoadPercent()
            }

            if (view?.findViewById<TextView?>(R.id.homeCpuLoadCurrent) != null) {
                view?.findViewById<TextView?>(R.id.homeCpuLoadCurrent)?.setText(
                    ":" + getString(R.string.percent_coordinate, percent.toString())
                )
            }
        }

        // Refresh every 5 seconds until the fragment is paused
        Handler().postDelayed({
            // The reschedule loop ends here. onPause sets isPaused, and the next 5-second tick
            // returns without posting again.
            if (isPaused) {
                return@postDelayed
            }
            this.updateCpuLoadText()
        }, 5000L)
    }

    /**
     * Reacts when the GPU test package gets installed. On a match it hides the prompt, puts the
     * benchmark or finished card back in the slot and opens the feature dialog.
     */
    private fun registerPackageReceiver() {
        if (AppVersionUtil.isPackageMonitorEnabled()) {
            packageReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (Intent.ACTION_PACKAGE_ADDED == intent.getAction()) {
                        // Strip the "package:" prefix
                        val pkg: String = intent.getDataString()!!.substring(8)
                        // Only the package name returned by BenchmarkService.getGpuPackage
                        // triggers the UI change. Other installs are ignored.
                        if (BenchmarkService.getGpuPackage(mContext) == pkg) {
                            showDownloadPrompt()
                            if (view?.findViewById<PromptView?>(R.id.homePrompt) != null) {
                                view?.findViewById<PromptView?>(R.id.homePrompt)?.hide()
                            }

                            showBenchmarkFragment()
                            DialogHelper.showFeatureDialog(
                                mActivity,
                                17
                            )
                        }
                    }
                }
            }
            mContext.registerReceiver(packageReceiver, IntentFilter().also {
                it.addAction(Intent.ACTION_PACKAGE_ADDED)
                // Package broadcasts carry a package: URI as their data. An IntentFilter without a
                // data scheme does not match intents that have data, so this line is needed for
                // ACTION_PACKAGE_ADDED to arrive.
                it.addDataScheme("package")
            })
        }
    }


    /**
     * Handles two actions. The first is the app-scoped download message (package name plus
     * DownloadsService.MESSAGE_SUFFIX), whose "action" extra moves the plugin download through
     * start, progress, interrupt and finish. The second is the hardware-config update, which
     * rebinds the device name.
     */
    private fun registerDownloadReceiver() {
        downloadReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action: String? = intent.getAction()
                if (mContext.packageName + DownloadsService.MESSAGE_SUFFIX == action) {
                    // The stage travels in an extra named "action", separate from the intent
                    // action matched above.
                    val status = intent.getStringExtra("action")
                    downloadInfos = intent.getParcelableExtra("info")
                    if (downloadInfos == null) {
                        return
                    }
                    // Download broadcasts for any other file are ignored. Only a fileHash equal to
                    // the plugin's download address drives the plugin UI below.
                    if (TestGpuViewModel.T3D_PLUGIN_DOWNLOAD_URL != downloadInfos?.fileHash) {
                        return
                    }

                    if (status != null) {
                        when (status) {
                            "ACTION_DOWNLOAD_START" -> {
                                // isDownloading stays true until an interrupted or finished
                                // broadcast clears it. onDestroy checks it to restore the slot.
                                isDownloading = true
                                if (view?.findViewById<PromptView?>(R.id.homePrompt) != null) {
                                    view?.findViewById<PromptView?>(R.id.homePrompt)
                                        ?.setText(R.string.downloading_3d_plugin_tips)
                                }
                                if (view?.findViewById<PromptView?>(R.id.homePrompt) != null) {
                                    view?.findViewById<PromptView?>(R.id.homePrompt)
                                        ?.show()
                                }
                            }

                            "ACTION_DOWNLOAD_DOWNLOADING_PERCENT" -> {
                                Logger.debug(
                                    "Download3d",
                                    "download persent " + downloadInfos!!.flags
                                )
                                // flags carries the percent. Worked example: flags 42 while the
                                // slot is type 0 calls showDownloadFragment, and the slot becomes
                                // type 2. The next broadcast with flags 43 sees type 2 and does
                                // not replace the card again. A broadcast with flags 100 never
                                // switches the slot.
                                if (currentFragmentType != 2) {
                                    if (downloadInfos!!.flags != 100) {
                                        showDownloadFragment()
                                    }
                                }
                                // Progress goes to the last download card created, even when the
                                // slot no longer shows it.
                                if (downloadFragment != null) {
                                    downloadFragment?.setTitle(
                                        mContext
                                            .getString(R.string.downloading)
                                    )
                                }
                                if (downloadFragment != null) {
                                    downloadFragment?.showDownloadProgress(
                                        mContext.getString(
                                            R.string.downloading_percent,
                                            downloadInfos!!.flags
                                        ), downloadInfos!!
                                    )
                                }

                                // The prompt text is set and shown only when the prompt is hidden,
                                // so each progress tick does not reset it.
                                if (view?.findViewById<PromptView?>(R.id.homePrompt) != null
                                    && view?.findViewById<PromptView?>(R.id.homePrompt)
                                        ?.isShowing() == false
                                ) {
                                    if (view?.findViewById<PromptView?>(R.id.homePrompt) != null) {
                                        view?.findViewById<PromptView?>(R.id.homePrompt)
                                            ?.setText(R.string.downloading_3d_plugin_tips)
                                    }
                                    if (view?.findViewById<PromptView?>(R.id.homePrompt) != null) {
                                        view?.findViewById<PromptView?>(R.id.homePrompt)
                                            ?.show()
                                    }
                                }
                            }

                            "ACTION_DOWNLOAD_INTERRUPTTED" -> {
                                isDownloading = false
                                // Only a download card in the slot is swapped back. A benchmark or
                                // finished card stays as it is.
                                if (currentFragmentType == 2) {
                                    showBenchmarkFragment()
                                }
                                if (downloadFragment != null) {
                                    downloadFragment?.notifyDownloadPaused()
                                }
                                if (view?.findViewById<PromptView?>(R.id.homePrompt) != null) {
                                    view?.findViewById<PromptView?>(R.id.homePrompt)?.hide()
                                }
                                // After the prompt is hidden, showDownloadPrompt may show it again
                                // with the install text, depending on its own checks.
                                showDownloadPrompt()
                                ToastHelper.show(
                                    mActivity,
                                    R.string.canceled_download
                                )
                            }

                            "ACTION_DOWNLOAD_FINISHED" -> {
                                isDownloading = false
                                if (currentFragmentType == 2) {
                                    showBenchmarkFragment()
                                }
                                // savePath is stored as the local plugin APK path, and
                                // showDownloadFinishedPrompt later opens that path when the prompt
                                // is clicked.
                                TestGpuViewModel.sLocal3DPluginAPkPath = downloadInfos!!.savePath
                                showDownloadFinishedPrompt()
                                if (view?.findViewById<PromptView?>(R.id.homePrompt) != null) {
                                    view?.findViewById<PromptView?>(R.id.homePrompt)
                                        ?.show()
                                }
                            }
                        }
                    }
                } else if (HardwareConfigFragment.UPDATE_ACTION == action) {
                    // Rebinds the device name when HardwareConfigFragment broadcasts its update
                    // action.
                    HomeViewModel.bindDeviceText(
                        view?.findViewById<TextView?>(R.id.homeDeviceName),
                        false
                    )
                }
            }
        }
        mContext.registerReceiver(downloadReceiver, IntentFilter().also {
            it.addAction(mContext.packageName + DownloadsService.MESSAGE_SUFFIX)
            it.addAction(HardwareConfigFragment.UPDATE_ACTION)
        }, Context.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Tracks the 3D run's OBB download and validation steps. The receiver swaps the slot to a
     * download card while work is running, reports titles and progress, and puts the benchmark
     * card back on interrupt, error or validation end.
     */
    private fun registerObbReceiver() {
        // Returning early when a receiver already exists stops a second registration. Without it,
        // each broadcast would be handled twice.
        if (obbReceiver != null) {
            return
        }

        obbReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                if (intent == null) {
                    return
                }

                val action = intent.getAction() ?: return
                when (action) {
                    // Stores the launch source for the later validate dialog and starts the
                    // 2-second hint timer.
                    BenchmarkReceiver.ACTION_MAIN_START + BenchmarkReceiver.INTERNAL_SUFFIX -> {
                        source = intent.getIntExtra("source", -1)
                        showUnityHintAfterStart()
                    }

                    BenchmarkReceiver.ACTION_OBB_DOWNLOAD_START + BenchmarkReceiver.INTERNAL_SUFFIX -> {
                        // Always puts a new download card in the slot, replacing any card that is
                        // already there.
                        showDownloadFragment()
                        if (downloadFragment == null) {
                            return
                        }
                        val step =
                            intent.getStringExtra("step")
                        // A null or blank step leaves the card's current title unchanged.
                        if (!step.isNullOrBlank()) {
                            downloadFragment?.setTitle(step)
                        }
                    }

                    BenchmarkReceiver.ACTION_OBB_DOWNLOAD_PERCENT + BenchmarkReceiver.INTERNAL_SUFFIX -> {
                        // Only switches the slot when it is not already showing a download card,
                        // so progress ticks do not rebuild the card.
                        if (currentFragmentType != 2) {
                            showDownloadFragment()
                        }
                        // A progress intent without an "info" parcel is dropped before any UI
                        // changes.
                        val info =
                            intent.getParcelableExtra<ObbDownloadInfo>("info")
                                ?: return
                        if (downloadFragment == null) {
                            return
                        }
                        val step =
                            intent.getStringExtra("step")
                        if (!step.isNullOrBlank()) {
                            downloadFragment?.setTitle(step)
                            if (view?.findViewById<PromptView?>(R.id.homePrompt)
                                    ?.isShowing() != true
                            ) {
                                if (view?.findViewById<PromptView?>(R.id.homePrompt) != null) {
                                    view?.findViewById<PromptView?>(R.id.homePrompt)
                                        ?.show()
                                }
                            }
                            if (view?.findViewById<PromptView?>(R.id.homePrompt) != null) {
                                // The prompt text is the step followed by the current and total
                                // texts from the info, separated by single spaces.
                                view?.findViewById<PromptView?>(R.id.homePrompt)?.setText(
                                    step + " " + info.currentText + " " + info.totalText
                                )
                            }
                        }
                        Logger.debug("3dValidate", "validate persent " + info.progress)
                        // Percent is downloadedSize * 100 / totalSize. For example, 30 of 120
                        // gives 3000 / 120 = 25.
                        downloadFragment?.showObbProgress(
                            mContext.getString(
                                R.string.downloading_percent,
                                info.downloadedSize * 100 / info.totalSize
                            ), info
                        )
                    }

                    BenchmarkReceiver.ACTION_OBB_DOWNLOAD_INTERRUPTED + BenchmarkReceiver.INTERNAL_SUFFIX -> if (currentFragmentType == 2) {
                        showBenchmarkFragment()
                    }

                    BenchmarkReceiver.ACTION_OBB_DOWNLOAD_ERROR + BenchmarkReceiver.INTERNAL_SUFFIX -> {
                        // A non-blank "state_desc" is shown in the prompt. The slot is reset
                        // either way.
                        val description =
                            intent.getStringExtra("state_desc")
                        if (!description.isNullOrBlank()) {
                            if (view?.findViewById<PromptView?>(R.id.homePrompt) != null) {
                                view?.findViewById<PromptView?>(R.id.homePrompt)
                                    ?.setText(description)
                            }
                            if (view?.findViewById<PromptView?>(R.id.homePrompt) != null) {
                                view?.findViewById<PromptView?>(R.id.homePrompt)?.show()
                            }
                        }

                        if (currentFragmentType == 2) {
                            showBenchmarkFragment()
                        }
                    }

                    // Finishing the OBB download needs no UI change here; validation broadcasts
                    // follow it.
                    BenchmarkReceiver.ACTION_OBB_DOWNLOAD_FINISHED + BenchmarkReceiver.INTERNAL_SUFFIX -> {}
                    BenchmarkReceiver.ACTION_UNITY3D_OPENED + BenchmarkReceiver.INTERNAL_SUFFIX -> {
                        // Setting this flag stops the pending hint toast from showInfoHint-style
                        // timer and hides the prompt.
                        unityOpened = true
                        if (view?.findViewById<PromptView?>(R.id.homePrompt) != null) {
                            view?.findViewById<PromptView?>(R.id.homePrompt)?.hide()
                        }
                    }

                    BenchmarkReceiver.ACTION_OBB_VALIDATE_START + BenchmarkReceiver.INTERNAL_SUFFIX -> {
                        showDownloadFragment()
                        if (downloadFragment == null) {
                            return
                        }
                        val step =
                            intent.getStringExtra("step")
                        if (!step.isNullOrBlank()) {
                            downloadFragment?.setTitle(step)
                        }
                    }

                    BenchmarkReceiver.ACTION_OBB_VALIDATE_ERROR + BenchmarkReceiver.INTERNAL_SUFFIX -> {
                        if (currentFragmentType == 2) {
                            showBenchmarkFragment()
                        }
                    }

                    // Ends the OBB flow: hides the prompt, restores the card and opens the
                    // validate dialog with the source saved at main start.
                    BenchmarkReceiver.ACTION_OBB_VALIDATE_FINISHED + BenchmarkReceiver.INTERNAL_SUFFIX -> {
                        if (view?.findViewById<PromptView?>(R.id.homePrompt) != null) {
                            view?.findViewById<PromptView?>(R.id.homePrompt)?.hide()
                        }
                        if (currentFragmentType == 2) {
                            showBenchmarkFragment()
                        }
                        DialogHelper.showValidateDialog(mActivity, source)
                    }
                }
            }
        }
        // Every action handled in the when block above must appear in this filter, or it will
        // never be delivered.
        val filter = IntentFilter().also {
            it.addAction(BenchmarkReceiver.ACTION_MAIN_START + BenchmarkReceiver.INTERNAL_SUFFIX)
            it.addAction(BenchmarkReceiver.ACTION_UNITY3D_OPENED + BenchmarkReceiver.INTERNAL_SUFFIX)
            it.addAction(BenchmarkReceiver.ACTION_OBB_DOWNLOAD_START + BenchmarkReceiver.INTERNAL_SUFFIX)
            it.addAction(BenchmarkReceiver.ACTION_OBB_DOWNLOAD_PERCENT + BenchmarkReceiver.INTERNAL_SUFFIX)
            it.addAction(BenchmarkReceiver.ACTION_OBB_DOWNLOAD_INTERRUPTED + BenchmarkReceiver.INTERNAL_SUFFIX)
            it.addAction(BenchmarkReceiver.ACTION_OBB_DOWNLOAD_ERROR + BenchmarkReceiver.INTERNAL_SUFFIX)
            it.addAction(BenchmarkReceiver.ACTION_OBB_DOWNLOAD_FINISHED + BenchmarkReceiver.INTERNAL_SUFFIX)
            it.addAction(BenchmarkReceiver.ACTION_OBB_VALIDATE_START + BenchmarkReceiver.INTERNAL_SUFFIX)
            it.addAction(BenchmarkReceiver.ACTION_OBB_VALIDATE_ERROR + BenchmarkReceiver.INTERNAL_SUFFIX)
            it.addAction(BenchmarkReceiver.ACTION_OBB_VALIDATE_FINISHED + BenchmarkReceiver.INTERNAL_SUFFIX)
        }
        mContext.registerReceiver(obbReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Clears unityOpened and then checks it 2 seconds later. If no UNITY3D_OPENED broadcast
     * arrived and the fragment is still added, it shows the allow-open toast.
     */
    private fun showUnityHintAfterStart() {
        unityOpened = false
        Handler().postDelayed({
            // The isAdded check also keeps mContext, which uses requireContext, from being read
            // while the fragment is detached.
            if (!unityOpened && isAdded) {
                ToastHelper.show(mContext, R.string.allow_open_unity3d)
            }
        }, 2000)
    }

    /**
     * Shows 0.0 when no battery monitor exists, which is the case before the first onResume and
     * after release.
     */
    private fun updateBatteryTemp() {
        if (view?.findViewById<TextView?>(R.id.homeBatteryCurrentTemp) != null) {
            view?.findViewById<TextView?>(R.id.homeBatteryCurrentTemp)
                ?.setText(":" + ValueFormatter.formatTemperature((if (batteryMonitor == null) 0.0 else batteryMonitor!!.temperatureValue)))
        }
    }

    /**
     * Fetches main and more features through the view model and refills both lists. On failure
     * each list falls back to its defaults.
     */
    private fun loadFeatureData() {
        if (isPaused) {
            return
        }
        Logger.debug(TAG, "updateHomeFeaturesData")

        // ViewModelProvider(this) scopes the view model to this fragment, so repeated calls get
        // the same instance.
        val homeViewModel =
            ViewModelProvider(this).get(HomeViewModel::class.java)

        homeViewModel.loadMainFeatures(
            mContext!!,
            object : CommentsCallback<ArrayList<HomeMainFeature>> {
                override fun onFailure(errorMessage: String) {
                    setMainFeatures(null)
                }

                override fun onSuccess(message: ArrayList<HomeMainFeature>) {
                    setMainFeatures(message)
                    // Only a main-feature success and a more-feature failure update the timestamp.
                    // That timestamp is what the 10-second checks measure.
                    lastUpdateTime = System.currentTimeMillis()
                }
            })

        homeViewModel.loadMoreFeatures(
            mContext!!,
            object : CommentsCallback<ArrayList<HomeMoreFeature>> {
                override fun onFailure(errorMessage: String) {
                    setMoreFeatures(null)
                    lastUpdateTime = System.currentTimeMillis()
                }

                override fun onSuccess(message: ArrayList<HomeMoreFeature>) {
                    setMoreFeatures(message)
                }
            })
    }

    /**
     * Locks on the fragment instance, so calls from onResume, refresh and setMainFeatures do not
     * overlap. The device score is fetched only when more than 10 seconds have passed since
     * lastUpdateTime, while rank text and speed are refreshed on every call.
     */
    @Synchronized
    private fun updateFeatureScores() {
        // Example: lastUpdateTime 0 (after refresh) always passes; a successful load 4 seconds ago
        // skips the score fetch.
        if (TimeUtil.secondsSince(lastUpdateTime) > 10) {
            HomeViewModel.loadDeviceScore(mContext,
                object : CommentsCallback<String?> {
                    public override fun onSuccess(t: String?) {
                        // The result is posted to the main looper, so the adapter is only touched
                        // on the UI thread whatever thread the callback runs on.
                        android.os.Handler(Looper.getMainLooper()).post(Runnable {
                            if (view?.findViewById<RecyclerView?>(R.id.homeMainFeatures) != null) {
                                (view?.findViewById<RecyclerView?>(R.id.homeMainFeatures)?.getAdapter() as? MainFeatureAdapter)
                                    ?.updateValue(HomeMainFeatureEnum.DEVICE.getAlias(), t)
                            }
                        })
                    }

                    override fun onFailure(s: String?) {
                    }
                })
        }

        HomeViewModel.loadDeviceRankText(mContext,
            object : CommentsCallback<String?> {
                public override fun onSuccess(text: String?) {
                    android.os.Handler(Looper.getMainLooper()).post(Runnable {
                        if (view?.findViewById<RecyclerView?>(R.id.homeMainFeatures) != null) {
                            (view?.findViewById<RecyclerView?>(R.id.homeMainFeatures)?.getAdapter() as? MainFeatureAdapter)?.updateValue(
                                HomeMainFeatureEnum.VERIFY.getAlias(), text,
                                getString(R.string.verify_test_used_desc)
                            )
                        }
                    })
                }

                override fun onFailure(s: String?) {}
            })
        // Reads the last saved speed test. A negative average means no result, so the NET tile is
        // left as it is.
        val speedTestHelper = SpeedTestHelper.loadResult(mContext)

        if (speedTestHelper.downloadAvgMibps >= 0) {
            if (view?.findViewById<RecyclerView?>(R.id.homeMainFeatures) != null) {
                (view?.findViewById<RecyclerView?>(R.id.homeMainFeatures)?.getAdapter() as? MainFeatureAdapter)?.updateValue(
                    HomeMainFeatureEnum.NET.getAlias(),
                    getString(R.string.unit_m_bit_per_second_with_int, speedTestHelper.downloadAvgMibps.toInt()),
                    getString(R.string.net_test_used_desc)
                )
            }
        }
    }

    /**
     * Order matters: views and layout managers first, then the slot, then the receivers, and
     * finally the default adapters. setMainFeatures(null) also starts the first score update.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViews()
        showBenchmarkFragment()
        registerDownloadReceiver()
        registerObbReceiver()
        registerPackageReceiver()
        HomeViewModel.bindDeviceText(
            view?.findViewById<TextView?>(R.id.homeDeviceName)
        )

        networkMonitor = NetInfoReceiver()
        // This fragment is the network listener, so network type changes arrive in onTypeChanged.
        networkMonitor?.register(mContext!!, this)

        setMainFeatures(null)
        setMoreFeatures(null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity is used as listener only if it implements HomeListener. Otherwise
        // listener stays null.
        if (context is HomeListener) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the bundle given to newInstance.
        argumentsBundle = getArguments()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared on detach so the host activity is not held after it goes away.
        listener = null
    }

    /**
     * If a download is still running, it tears down the download UI before the receivers go away.
     * The slot is only replaced when the child manager has not saved its state, because commit
     * throws after state is saved.
     */
    override fun onDestroy() {
        if (isDownloading) {
            isDownloading = false
            if (currentFragmentType == 2 && !getChildFragmentManager().isStateSaved()) {
                showBenchmarkFragment()
            }
            if (view?.findViewById<PromptView?>(R.id.homePrompt) != null) {
                view?.findViewById<PromptView?>(R.id.homePrompt)?.hide()
            }
            showDownloadPrompt()
        }

        if (networkMonitor != null) {
            networkMonitor?.unregister(mContext)
        }

        if (packageReceiver != null) {
            mContext.unregisterReceiver(packageReceiver)
        }

        if (downloadReceiver != null) {
            mContext.unregisterReceiver(downloadReceiver)
        }

        if (obbReceiver != null) {
            mContext.unregisterReceiver(obbReceiver)
        }

        // Setting isPaused here also stops any CPU polling tick that is still pending.
        isPaused = true
        super.onDestroy()
    }

    /**
     * Called by NetInfoReceiver when the network type changes. It reloads features only for a
     * non-empty type and when more than 10 seconds have passed since lastUpdateTime.
     */
    override fun onTypeChanged(type: String?) {
        if (!type.isNullOrEmpty() && TimeUtil.secondsSince(lastUpdateTime) > 10) {
            loadFeatureData()
        }
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    /**
     * Lets the host ask whether a plugin download is running.
     */
    fun isDownloadingState(): Boolean {
        return isDownloading
    }

    /**
     * Starts the resume-time updates: battery listener, CPU polling and feature scores.
     */
    override fun onResume() {
        super.onResume()
        // Gets the shared BatteryInfo with the application context and adds this fragment as
        // listener. onBatteryUpdated then redraws the temperature.
        batteryMonitor =
            BatteryInfo.getInstance(ABenchmarkApplication.getApplication()).also {
                it.addListener(this)
            }
        // isPaused must be false before updateCpuLoadText starts, because its delayed tick stops
        // when it sees true.
        isPaused = false

        updateCpuLoadText()
        updateBatteryTemp()
        updateFeatureScores()
    }

    /**
     * Puts a new, empty download card in the slot and marks the slot as type 2. commit is
     * asynchronous, so the replace lands after this method returns.
     */
    fun showDownloadFragment() {
        val transaction = getChildFragmentManager().beginTransaction()
        downloadFragment = TestDownloadFragment.newInstance(Bundle())
        transaction.replace(
            R.id.home3DContent,
            downloadFragment!!,
            BenchmarkFragment.TAG
        )
        transaction.commit()
        currentFragmentType = 2
    }

    fun showBenchmarkFragment() {
        val transaction = getChildFragmentManager().beginTransaction()

        // With a finished run's score, the slot holds TestFinishFragment as type 1. Otherwise it
        // holds BenchmarkFragment as type 0.
        if (!ConfigManager.Companion.getInstance(mContext).hasResult(
                mContext
            )
        ) {
            benchmarkFragment = BenchmarkFragment.Companion.newInstance(Bundle())
            transaction.replace(
                R.id.home3DContent,
                benchmarkFragment!!,
                BenchmarkFragment.Companion.TAG
            )
            currentFragmentType = 0
        } else {
            unityFragment = TestFinishFragment.newInstance(Bundle())
            transaction.replace(
                R.id.home3DContent,
                unityFragment!!,
                TestFinishFragment.TAG
            )
            currentFragmentType = 1
        }
        transaction.commit()

        // Runs whenever a benchmark card has been created, whichever branch ran above.
        if (benchmarkFragment != null) {
            benchmarkFragment?.startBenchmark()
        }
    }

    /**
     * Handles the three click targets wired in setupViews: device info, battery monitoring and
     * copying the public-account text.
     */
    override fun onClick(v: View?) {
        when (v?.getId()) {
            R.id.homeDevice -> HomeViewModel.openDeviceInfo(
                mContext,
                1,
                15
            )

            R.id.homeBatteryTemp -> HomeViewModel.openMonitoring(mContext)
            R.id.homePublic -> MainViewModel.copyText(mContext)
        }
    }

    /**
     * Each battery broadcast redraws the temperature from batteryMonitor rather than from the
     * intent.
     */
    override fun onBatteryUpdated(intent: Intent?) {
        updateBatteryTemp()
    }

    /**
     * Shows the finished text and sets a click handler on the prompt. The handler installs the APK
     * at the path saved by the finished broadcast, then hides the prompt. This listener replaces
     * any earlier one on homePrompt.
     */
    fun showDownloadFinishedPrompt() {
        if (view?.findViewById<PromptView?>(R.id.homePrompt) != null) {
            view?.findViewById<PromptView?>(R.id.homePrompt)
                ?.setText(R.string.download_3d_plugin_tips_finished)
        }
        if (view?.findViewById<PromptView?>(R.id.homePrompt) != null) {
            view?.findViewById<PromptView?>(R.id.homePrompt)?.show()
        }
        if (view?.findViewById<PromptView?>(R.id.homePrompt) != null) {
            view?.findViewById<PromptView?>(R.id.homePrompt)
                ?.setOnClickListener(object : View.OnClickListener {
                    public override fun onClick(v: View) {
                        if (!TestGpuViewModel.sLocal3DPluginAPkPath.isNullOrBlank()) {
                            UrlRouter.installFromFile(
                                mContext,
                                File(TestGpuViewModel.sLocal3DPluginAPkPath)
                            )
                        }
                        // The prompt is hidden even when no APK path is stored.
                        v.setVisibility(View.GONE)
                    }
                })
        }
    }

    override fun onSignalChanged(signal: Int, description: String?) {
    }

    /**
     * Shows the install prompt only when the GPU package is missing and the "clickMarketDownload"
     * preference is true. Otherwise the prompt is left as it is.
     */
    fun showDownloadPrompt() {
        val pkg: String = BenchmarkService.getGpuPackage(mContext)
        if (!AppPackageUtil.isAppInstalled(mContext, pkg)) {
            val preferenceStore: PreferenceStore =
                PreferenceStore.getInstance(mContext)
            if (preferenceStore.getBoolean("clickMarketDownload", false)) {
                if (view?.findViewById<PromptView?>(R.id.homePrompt) != null) {
                    view?.findViewById<PromptView?>(R.id.homePrompt)
                        ?.setText(R.string.download_and_install_to_test)
                }
                if (view?.findViewById<PromptView?>(R.id.homePrompt) != null) {
                    view?.findViewById<PromptView?>(R.id.homePrompt)?.show()
                }
            }
        }
    }

    /**
     * Does nothing until a download broadcast has stored downloadInfos. After that it restarts
     * with that info's status and fileHash.
     */
    fun startDownload() {
        if (downloadInfos != null) {
            DownloadsService.start(
                mContext,
                downloadInfos!!.status,
                downloadInfos!!.fileHash
            )
        }
    }

    /** After a run (the host calls it): the 3D slot shows the run's card and the tiles fetch their values again. */
    fun refresh() {
        if (!isAdded) {
            return
        }
        showBenchmarkFragment()
        // Zero makes secondsSince exceed 10, so updateFeatureScores fetches the device score
        // again.
        lastUpdateTime = 0
        updateFeatureScores()
    }

    /** When the app is left (the host calls it): the battery readings stop. */
    fun release() {
        // Releases the shared battery monitor. The battery text reads 0.0 until onResume gets a
        // new monitor.
        batteryMonitor?.release(ABenchmarkApplication.getApplication())
        batteryMonitor = null
    }

    /**
     * A host activity implementing this is stored as listener in onAttach.
     */
    interface HomeListener {
        fun onHomeAction(action: String)
    }

    companion object {
        /**
         * Also returned by getScreenTitle as the screen title.
         */
        @JvmField
        val TAG: String = HomeFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(pBundle: Bundle): HomeFragment {
            val fragment = HomeFragment()
            fragment.setArguments(pBundle)
            return fragment
        }
    }
}
