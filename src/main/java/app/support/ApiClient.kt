package app.support

import com.example.utils.jni
import app.support.h02
import app.support.h62
import app.support.j62
import app.support.l02
import app.support.l32
import app.support.p62
import app.support.r02
import app.support.s02
import app.support.t02
import app.support.w52

/**
 * Retrofit 简单封装
 */
abstract class ApiClient {
	var plainRetrofit: w52? = null
	var gsonRxRetrofit: w52? = null
	var gsonRetrofit: w52? = null
	var encryptedRetrofit: w52? = null

	abstract val baseUrl: String

	val buildPlainRetrofit: w52
		get() {
			var retrofit = plainRetrofit
			if (null == retrofit) {
				retrofit = w52.b()
					.c(baseUrl)
					.j(HttpClientProvider.newBuilder(60L).d())
					.f()
				plainRetrofit = retrofit
			}
			return retrofit
		}

	/**
	 * 加密的 Retrofit。客户端有加密并且需要得到的数据也是加密的，使用此 Retrofit
	 */
	fun buildEncryptedRetrofit(
			): w52 {
		var retrofit = encryptedRetrofit
		if (null == retrofit) {
			retrofit = w52.b()
					.c(baseUrl)
					.j(HttpClientProvider.newBuilder(10L)
							.a(EncryptInterceptor)
							.d()
					)
					.b(j62.f())
					.b(p62.f())
					.a(h62.d())
					.f()
			encryptedRetrofit = retrofit
		}
		return retrofit
	}

	/**
	 * 所请求数据的服务端不需要客户端发送的数据加密但需要的数据解密，可使用此 Retrofit
	 */
	val buildGsonRetrofit: w52
		get() {
			var gsonRetrofit = gsonRetrofit
			if (null == gsonRetrofit) {
				val httpClient = HttpClientProvider.newBuilder()
					.a(DecryptInterceptor).d()
				gsonRetrofit = w52.b()
					.c(baseUrl)
					.j(httpClient)
					.b(j62.f())
					.b(p62.f())
					.f()
				this.gsonRetrofit = gsonRetrofit
			}
			return gsonRetrofit
		}

	/**
	 * 异步的 Retrofit。客户端需要访问的数据服务端既不加密也不解密数据，可使用此 Retrofit
	 */
	val buildGsonRxRetrofit: w52
		get() {
			var gsonRxRetrofit = gsonRxRetrofit
			if (null == gsonRxRetrofit) {
				gsonRxRetrofit = w52.b()
					.c(baseUrl)
					.j(HttpClientProvider.newBuilder().d())
					.a(h62.d())
					.f()
				this.gsonRxRetrofit = gsonRxRetrofit
			}
			return gsonRxRetrofit
		}

	companion object {
		/**
		 * 解密响应数据的拦截器
		 */
		private object DecryptInterceptor : l02 {
			override fun a(chain: l02.a): s02 {
				val request = chain.a()
				val response = chain.h(request)
				if (!response.Z()) {
					return response
				}
				val data: t02? = response.a()?.run {
					t02.F(
							y(), jni.b(Z(), "")
					)
				}
				val newResponse = response.v0()
				if (data != null) {
					newResponse.b(data)
				}
				return newResponse.c()
			}
		}

		/**
		 * 加密网络请求信息的拦截器
		 */
		private object EncryptInterceptor : l02 {
			override fun a(chain: l02.a): s02 {
				val request = chain.a()
				val url = request.k().toString()
				val queryIndex = url.indexOf("?")
				var query: String? = null
				if (queryIndex != -1 && queryIndex != url.length - 1) {
					query = url.substring(queryIndex + 1)
				}
				var urlWithEncryptedGpv = url
				if (!query.isNullOrBlank()) {
					urlWithEncryptedGpv = urlWithEncryptedGpv.removeSuffix(
							query
					) + "gpv=" + jni.a(
							query, ""
					)
				}
				var newRequestBody: r02? = request.a()
				if (newRequestBody is h02
						&& newRequestBody.l() > 0
				) {
					val buffer = l32()
					newRequestBody.h(buffer)
					val data = buffer.S()
					val encryptData = jni.a(data, "")
					newRequestBody = r02.d(newRequestBody.b(), encryptData)
				}

				val newRequestBuilder = request.h()
						.q(urlWithEncryptedGpv)
				if (newRequestBody != null) {
					newRequestBuilder.j(
							request.g(), newRequestBody
					)
				} else {
					newRequestBuilder.j(request.g(), null)
				}
				val newRequest = newRequestBuilder.b()
				val response: s02 = try {
					chain.h(newRequest)
				} catch (e: Exception) {
					chain.h(request.h().b())
				}
				if (!response.Z()) {
					// 请求失败就无需拦截数据，返回
					return response
				}
				val responseBody: t02? = response.a()?.run {
					t02.F(
							y(), jni.b(Z(), "")
					)
				}
				val responseBuilder = response.v0()
				if (responseBody != null) {
					responseBuilder.b(responseBody)
				}
				return responseBuilder.c()
			}
		}
	}
}
