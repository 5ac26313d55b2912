/*
 * Holds one lazily created, synchronized shared client and supplies API_URL as the inherited
 * apiUrl property.
 */
package com.example.benchmark.api

import app.support.ApiClient
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

class ApiClientOfYanJi : ApiClient() {
  companion object {
    public const val API_URL = "http://api.benchmark.example/"

    @JvmStatic
    public val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ApiClientOfYanJi() }
  }

  protected override val apiUrl: String
    get() = API_URL
}
