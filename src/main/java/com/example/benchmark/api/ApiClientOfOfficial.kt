/*
 * Directs the ApiClient base to the www host over http by overriding apiUrl.
 */
package com.example.benchmark.api

import app.support.ApiClient
import kotlin.LazyThreadSafetyMode

class ApiClientOfOfficial: ApiClient() {

    override val apiUrl: String
        get() {
            return baseUrl
        }

    companion object {
        /**
         * Built on first read, then reused by every later read.
         */
        @JvmStatic
        val instance: ApiClientOfOfficial by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ApiClientOfOfficial()
        }

        const val baseUrl = "http://www.service.example/"
    }
}
