/*
 * Points the ApiClient base at the liveupdate host over http via the apiUrl override.
 */
package com.example.benchmark.api

import app.support.ApiClient
import kotlin.LazyThreadSafetyMode

class ApiClientOfLiveUpdate: ApiClient() {

    override val apiUrl: String
        get() {
            return baseUrl
        }

    companion object {
        /**
         * JvmStatic lets Java call getInstance() on the class directly.
         */
        @JvmStatic
        val instance: ApiClientOfLiveUpdate by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ApiClientOfLiveUpdate()
        }

        const val baseUrl = "http://liveupdate.service.example/"
    }
}
