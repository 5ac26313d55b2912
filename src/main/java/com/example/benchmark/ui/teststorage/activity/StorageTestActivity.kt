/*
 * Runs a storage benchmark screen: four layout-declared fragments (start, progress, result,
 * process) are shown or hidden as the test moves from idle to running to finished or stopped. A
 * start request from the start fragment or the control button goes through a permission check
 * before the view model is started with this activity as its listener. The view model's callbacks
 * post UI work to the main looper, and each ends in loadData, which picks the visible fragment and
 * button look from the result's duration and a state code. Back presses, pauses and button taps
 * all stop a running test through stopTest.
 */
package com.example.benchmark.ui.teststorage.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import app.support.ActivityUtils
import app.support.AlarmScheduler
import app.support.AppVersionUtil
import app.support.BaseActivity
import androidx.core.content.ContextCompat
import app.support.Logger
import app.support.PermissionUtils
import app.support.StoragePermissions
import app.support.ToastHelper
import com.example.ABenchMark.R
import com.example.benchmark.ui.teststorage.fragment.StorageTestProcessFragment
import com.example.benchmark.ui.teststorage.fragment.StorageTestProgressFragment
import com.example.benchmark.ui.teststorage.fragment.StorageTestResultFragment
import com.example.benchmark.ui.teststorage.fragment.StorageTestStartFragment
import com.example.benchmark.ui.teststorage.model.StorageTestViewModel
import com.example.utils.jninew.StorageTest

/**
 * Acts as listener for the start fragment, the control button and the view model's bench
 * callbacks.
 */
class StorageTestActivity : BaseActivity(),
    StorageTestStartFragment.Listener, View.OnClickListener, StorageTestViewModel.Listener {

    private lateinit var mStartFragment: StorageTestStartFragment
    private lateinit var mProgressFragment: StorageTestProgressFragment
    private lateinit var mResultFragment: StorageTestResultFragment
    private lateinit var mProcessFragment: StorageTestProcessFragment
    /**
     * Obtained through ViewModelProvider, so it is retained across configuration changes and a
     * finished result can survive a recreate.
     */
    private var mStorageTestViewModel: StorageTestViewModel? = null

    /**
     * Time in milliseconds of the last back press; starting at 0 makes the first press while
     * running always show the toast.
     */
    private var mBackPressed = 0L
    /**
     * Set when back is pressed and read in onBenchStop to finish leaving the screen once the stop
     * completes; startTest clears it.
     */
    private var mBeBackPressed = false

    /**
     * Order matters: loadData reads both the view model and the lateinit fragments, so initData
     * and initView must run first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_storage_test)
        initActionBar()
        initData()
        initView()
        // With a retained result whose duration is above 0 this shows the result without
        // animation; otherwise the start fragment with the button hidden.
        loadData(0)
    }

    override fun onStorageTestStart() {
        checkPermissions()
        AlarmScheduler.record(this, 1)
    }

    override fun initActionBar() {
        super.initActionBar()
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowTitleEnabled(true)
        // Title is the storage test string followed by "v" and the version name.
        actionBar.title =
            "${this@StorageTestActivity.resources.getString(R.string.storage_test)} v${AppVersionUtil.getVersionName()}"
    }

    fun initData() {
        this.mStorageTestViewModel = ViewModelProvider(this).get(
            StorageTestViewModel::class.java
        )
    }

    private fun initView() {
        // The fragments come from the layout by id; a missing or different fragment makes the cast
        // throw here.
        this.mStartFragment =
            supportFragmentManager.findFragmentById(R.id.fragmentStorageTestStart) as StorageTestStartFragment
        this.mProgressFragment =
            supportFragmentManager.findFragmentById(R.id.fragmentStorageTestProgress) as StorageTestProgressFragment
        this.mResultFragment =
            supportFragmentManager.findFragmentById(R.id.fragmentStorageTestResult) as StorageTestResultFragment
        this.mProcessFragment =
            supportFragmentManager.findFragmentById(R.id.fragmentStorageTestProcess) as StorageTestProcessFragment

        findViewById<View>(R.id.storageTestControl).setOnClickListener(this)
    }

    /**
     * Clears the pending back-press exit, resets the previous result, then starts the view model
     * and switches to the progress view.
     */
    private fun startTest() {
        mBeBackPressed = false
        // The listener is removed then added again so a repeated start does not add this activity
        // on top of an earlier registration.
        mStorageTestViewModel?.removeListener(this)
        mStorageTestViewModel?.result?.reset()

        mStorageTestViewModel?.addListener(this)
        mStorageTestViewModel?.start(this)
        loadData(1)
    }

    /**
     * Starts directly, or after a runtime permission request whose answer arrives in
     * onRequestPermissionsResult.
     */
    private fun checkPermissions() {
        // Runtime permissions exist only from API 23, so on API 22 and lower the test starts
        // without asking.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            startTest()
            return
        }

        if (!PermissionUtils.hasPermissions(this@StorageTestActivity, *StoragePermissions.permissions())) {
            PermissionUtils.requestPermissions(
                this@StorageTestActivity,
                REQUEST_PERMISSION_CODE,
                *StoragePermissions.permissions()
            )
        } else {
            startTest()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Any answer to request code 450 starts the test; grantResults is not inspected.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (REQUEST_PERMISSION_CODE == requestCode) {
            startTest()
        }
    }

    /**
     * Leaving the foreground stops a running test with source code 4.
     */
    override fun onPause() {
        super.onPause()
        stopTest(4)
    }

    /**
     * Acts only while the button is enabled and the test runs; controlBtn(3) then disables the
     * button, so a second call during stopping (say a pause after a tap) does nothing more. The
     * from code (2 tap, 3 back, 4 pause) is passed to AlarmScheduler.record.
     */
    private fun stopTest(from: Int) {
        val control = findViewById<Button>(R.id.storageTestControl)
        if (control.isEnabled) {
            if (mStorageTestViewModel?.storageTest?.beRunning == true) {
                controlBtn(3)
                AlarmScheduler.record(this, from)
                mStorageTestViewModel?.requestStop(this)
            }
        }
    }


    override fun onBenchStart() {

    }

    /**
     * Posted to the main looper so fragment updates run on the UI thread whichever thread delivers
     * the callback.
     */
    override fun onBenchProgress(storageTest: StorageTest, progress: Int) {
        Handler(Looper.getMainLooper()).post {
            mProgressFragment.updateProgress(progress)
            mProcessFragment.setStorageTest(storageTest)
        }
    }

    /**
     * loadData(2) is posted, while ActivityUtils.onTestFinished runs at once on the calling
     * thread, so it may run before the screen switches to the result.
     */
    override fun onBenchFinish() {
        Handler(Looper.getMainLooper()).post {
            loadData(2)
            AlarmScheduler.record(this, 5)
        }
        ActivityUtils.onTestFinished(this, true)
    }

    /**
     * The result is reset and the stop reported before the posted loadData(3) reads it; if back
     * was pressed, the activity then leaves through the base handler.
     */
    override fun onBenchStop() {
        Logger.log(TAG, "onBenchStop()……")
        mStorageTestViewModel?.result?.reset()
        val notifier = StorageTestViewModel.notifier
        notifier.notifyStopped(this, mStorageTestViewModel?.result)
        Handler(Looper.getMainLooper()).post {
            loadData(3)
            if (this.mBeBackPressed) {
                super.onBackPressed()
                this.mBeBackPressed = false
            }
        }
    }

    /**
     * Needs two presses within 2000 ms while running. Example: press at 10000 gives 2000 < 10000,
     * so only a toast; press at 11500 gives 12000 < 11500 false, so stopTest(3). When idle, back
     * leaves at once.
     */
    override fun onBackPressed() {
        mBeBackPressed = true
        if (mStorageTestViewModel?.storageTest?.beRunning == true) {
            if (mBackPressed + 2000 < System.currentTimeMillis()) {
                ToastHelper.show(
                    this,
                    R.string.press_back_again_to_exit_speed_test
                )
            } else {
                stopTest(3)
            }
        } else {
            super.onBackPressed()
        }
        // Updated on every press, so a press 2500 ms after the last one shows the toast again.
        mBackPressed = System.currentTimeMillis()
    }

    /**
     * A result duration above 0 means a finished test: the result fragment shows, animated only
     * for state 2, with the test-again button. Otherwise state 1 shows progress with the stop
     * button, and any other state shows the start fragment, animated only for state 3, with the
     * button hidden.
     */
    private fun loadData(state: Int = 0) {
        val isFinish = (mStorageTestViewModel?.result?.duration ?: 0L) > 0L
        if (isFinish) {
            Logger.log(TAG, "loadData(): show result : $state ")
            this.mProcessFragment.setResult(mStorageTestViewModel?.result)
            this.showResultFragment(state == 2)
            mResultFragment.updateView(mStorageTestViewModel?.result?.duration ?: 0L)
            controlBtn(2)
        } else {
            mProgressFragment.updateProgress(0)
            mProcessFragment.setResult(mStorageTestViewModel?.result)
            if (state == 1) {
                Logger.log(TAG, "loadData(): show start : $state ")
                showProgressFragment(true)
                controlBtn(state)
            } else {
                Logger.log(TAG, "loadData(): show stop : ${mStorageTestViewModel?.result} ")
                showStartFragment(state == 3)
                controlBtn(0)
            }
        }
    }

    /**
     * Each show method shows one of the three main fragments and hides the other two in one
     * transaction; the process fragment is never toggled here.
     */
    private fun showProgressFragment(anim: Boolean = false) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        if (anim) {
            fragmentTransaction.setCustomAnimations(
                R.anim.fragment_fade_in,
                R.anim.fragment_fade_out
            )
        }
        fragmentTransaction.show(this.mProgressFragment)
        fragmentTransaction.hide(this.mStartFragment)
        fragmentTransaction.hide(this.mResultFragment)
        fragmentTransaction.commit()
    }

    private fun showResultFragment(anim: Boolean = false) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        if (anim) {
            fragmentTransaction.setCustomAnimations(
                R.anim.fragment_fade_in,
                R.anim.fragment_fade_out
            )
        }
        fragmentTransaction.show(this.mResultFragment)
        fragmentTransaction.hide(this.mStartFragment)
        fragmentTransaction.hide(this.mProgressFragment)
        fragmentTransaction.commit()
    }

    private fun showStartFragment(anim: Boolean = false) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        if (anim) {
            fragmentTransaction.setCustomAnimations(
                R.anim.fragment_fade_in,
                R.anim.fragment_fade_out
            )
        }
        fragmentTransaction.show(this.mStartFragment)
        fragmentTransaction.hide(this.mProgressFragment)
        fragmentTransaction.hide(this.mResultFragment)
        fragmentTransaction.commit()
    }

    /**
     * While running, the button stops the test with code 2; otherwise it starts through the
     * permission check and records code 6.
     */
    override fun onClick(view: View?) {
        if (view?.id == R.id.storageTestControl) {
            if (mStorageTestViewModel?.storageTest?.beRunning == true) {
                stopTest(2)
            } else {
                checkPermissions()
                AlarmScheduler.record(this, 6)
            }
        }
    }

    /**
     * States: 0 hides the button but leaves it enabled, 1 shows Stop, 2 shows test again, 3 shows
     * a disabled stopping label; any other value changes nothing.
     */
    private fun controlBtn(state: Int = 0) {
        when (state) {
            0 -> {
                findViewById<Button>(R.id.storageTestControl).apply {
                    this.visibility = View.GONE
                    this.isEnabled = true
                }
            }
            1 -> {
                findViewById<Button>(R.id.storageTestControl).apply {
                    this.visibility = View.VISIBLE
                    this.isEnabled = true
                    this.setBackgroundResource(R.drawable.selector_storage_test_stop_btn)
                    this.text = getString(R.string.stop)
                    this.setTextColor(ContextCompat.getColor(this@StorageTestActivity,R.color.storage_test_primary))
                }
            }
            3 -> {
                findViewById<Button>(R.id.storageTestControl).apply {
                    this.visibility = View.VISIBLE
                    this.isEnabled = false
                    this.setBackgroundResource(R.drawable.selector_storage_test_rest_btn)
                    this.text = getString(R.string.storage_stopping)
                    this.setTextColor(ContextCompat.getColor(this@StorageTestActivity,R.color.white))
                }
            }
            2 -> {
                findViewById<Button>(R.id.storageTestControl).apply {
                    this.visibility = View.VISIBLE
                    this.isEnabled = true
                    this.setBackgroundResource(R.drawable.selector_storage_test_rest_btn)
                    this.text = getString(R.string.test_again)
                    this.setTextColor(ContextCompat.getColor(this@StorageTestActivity,R.color.white))
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
    }



    companion object {
        private val TAG = StorageTestActivity::class.java.simpleName

        /**
         * Matched in onRequestPermissionsResult to tell this screen's permission request apart.
         */
        const val REQUEST_PERMISSION_CODE = 450

        /**
         * Starts this activity from any Context.
         */
        @JvmStatic
        fun start(context: Context) {
            val starter = Intent(context, StorageTestActivity::class.java)
            context.startActivity(starter)
        }
    }
}
