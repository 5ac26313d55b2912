/*
 * Shows a privacy consent screen with HTML description text whose links respond to taps, and
 * returns the user's choice to the caller as the activity result. Accepting records agreement
 * through PrivacyUtil and finishes with RESULT_OK. Both the quit button and the back key open a
 * non-cancelable confirm dialog: its quit button finishes with RESULT_CANCELED and its ok button
 * only dismisses it. buildIntent gives callers the intent that starts the screen.
 */
package com.example.benchmark.ui.gdpr

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import app.support.BaseActivity
import app.support.PrivacyUtil
import app.support.StatusBarUtil
import club.antutu.benchmark.R
import com.example.commonutil.widget.dialog.CustomDialog

class GDPRActivity : BaseActivity(), View.OnClickListener {
    private var dialog: CustomDialog? = null
    private fun initView() {
        val tv = findViewById<TextView>(R.id.gdpr_desc)
        // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists only from API 24 (N); older
        // releases use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv.text = Html.fromHtml(getString(R.string.gdpr_desc), Html.FROM_HTML_MODE_LEGACY)
        } else {
            tv.text = Html.fromHtml(getString(R.string.gdpr_desc))
        }
        // Without LinkMovementMethod the links in the parsed HTML would not react to taps.
        tv.movementMethod = LinkMovementMethod.getInstance()
        findViewById<View>(R.id.gdpr_next).setOnClickListener(this)
        findViewById<View>(R.id.gdpr_quit).setOnClickListener(this)
    }

    /**
     * Each call builds a new dialog and overwrites the field; the ok listener dismisses whatever
     * dialog the field holds when it is clicked.
     */
    private fun showConfirmDialog() {
        dialog = CustomDialog.Builder(this)
            .setStyle(R.style.CustomDialog)
            .setCancelable(false)
            .setLayout(R.layout.dialog_gdpr)
            .setOnClickListener(R.id.quit_quit) {
                setResult(RESULT_CANCELED)
                finish()
            }
            .setOnClickListener(R.id.quit_ok) { dialog?.dismiss() }
            .create()
        dialog?.show()
    }

    override fun onBackPressed() {
        showConfirmDialog()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.gdpr_next -> {
                // Agreement is stored before the result is set and the activity finishes.
                PrivacyUtil.setPrivacyAgreed(this, true)
                setResult(RESULT_OK)
                finish()
            }
            R.id.gdpr_quit -> showConfirmDialog()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        StatusBarUtil.setFullScreen(this)
        setContentView(R.layout.activity_gdpr)
        initView()
    }

    companion object IntentBuilder {
        private val TAG = GDPRActivity::class.java.simpleName

        @JvmStatic
        fun buildIntent(pContext: Context): Intent {
            return Intent(pContext, GDPRActivity::class.java)
        }
    }
}
