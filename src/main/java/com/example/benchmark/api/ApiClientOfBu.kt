/*
 * Supplies the bu host constant to the ApiClient base through apiUrl.
 */
package com.example.benchmark.api

import app.support.ApiClient
import kotlin.LazyThreadSafetyMode

class ApiClientOfBu: ApiClient() {

    override val apiUrl: String
        get() {
            return baseUrl
        }

    companion object {
        /**
         * Created on first use, then shared by every later read of instance.
         */
        @JvmStatic
        val instance: ApiClientOfBu by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ApiClientOfBu()
        }

        const val baseUrl = "https://bu.service.example/"
    }
}
