/*
 * Gives the ApiClient base the passport host as its apiUrl, through a lazily created shared
 * instance.
 */
package com.example.benchmark.api

import app.support.ApiClient
import kotlin.LazyThreadSafetyMode

class ApiClientOfPassport: ApiClient() {

    /**
     * Returns the same constant on every call.
     */
    override val apiUrl: String
        get() {
            return baseUrl
        }

    companion object {
        @JvmStatic
        val instance: ApiClientOfPassport by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ApiClientOfPassport()
        }

        const val baseUrl = "https://passport.service.example/"
    }
}
