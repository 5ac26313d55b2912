/*
 * Supplies the autovote host as apiUrl to the ApiClient base.
 */
package com.example.benchmark.api

import app.support.ApiClient
import kotlin.LazyThreadSafetyMode

class ApiClientOfAutoVote: ApiClient() {

    override val apiUrl: String
        get() {
            return baseUrl
        }

    companion object {
        /**
         * Built lazily once under a lock; Java callers see a static getter.
         */
        @JvmStatic
        val instance: ApiClientOfAutoVote by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ApiClientOfAutoVote()
        }

        const val baseUrl = "https://autovote.service.example/"
    }
}
