/*
 * The screen has one action: a tap on the withdraw view clears the agreed flag through
 * PrivacyUtil, shows a toast and closes, with no confirmation step. createIntent is @JvmStatic so
 * Java code can call it as a plain static method.
 */
package com.example.benchmark.ui.gdpr

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.support.BaseActivity
import app.support.PrivacyUtil
import app.support.ToastHelper
import club.antutu.benchmark.R

/**
 * Data management (from About): the user withdraws the privacy consent given at the first start, which the app then
 * asks for again at its next start.
 */
class DataManagementActivity : BaseActivity(), View.OnClickListener {

    override fun initActionBar() {
        super.initActionBar()
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setTitle(R.string.data_management)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_management)
        initActionBar()
        findViewById<View>(R.id.data_management_withdraw).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        PrivacyUtil.setPrivacyAgreed(this, false)
        ToastHelper.show(this, R.string.data_management_withdrawn)
        // Closing right away sends the user back to the screen that opened this one.
        finish()
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(context, DataManagementActivity::class.java)
    }
}
