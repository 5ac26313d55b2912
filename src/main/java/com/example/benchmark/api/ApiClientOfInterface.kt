/*
 * Supplies the interface host, over http, as apiUrl for the ApiClient base.
 */
package com.example.benchmark.api

import app.support.ApiClient
import kotlin.LazyThreadSafetyMode

class ApiClientOfInterface: ApiClient() {

    override val apiUrl: String
        get() {
            return baseUrl
        }

    companion object {
        /**
         * Synchronized lazy init: threads racing on first access get one object.
         */
        @JvmStatic
        val instance: ApiClientOfInterface by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ApiClientOfInterface()
        }

        const val baseUrl = "http://interface.service.example/"
    }
}
