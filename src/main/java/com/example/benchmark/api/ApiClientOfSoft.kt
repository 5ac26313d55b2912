/*
 * Supplies the soft host to the ApiClient base as apiUrl; instance holds one lazily built copy.
 */
package com.example.benchmark.api

import app.support.ApiClient
import kotlin.LazyThreadSafetyMode

class ApiClientOfSoft: ApiClient() {

    override val apiUrl: String
        get() {
            return baseUrl
        }

    companion object {
        /**
         * The first read builds it under a lock.
         */
        @JvmStatic
        val instance: ApiClientOfSoft by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ApiClientOfSoft()
        }

        const val baseUrl = "https://soft.service.example/"
    }
}
