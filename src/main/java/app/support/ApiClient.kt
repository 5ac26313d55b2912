/*
 * Builds and caches four Retrofit instances for the base URL from HostSetting.url(apiUrl), each
 * with its own OkHttp client from HttpClientProvider. Subclasses supply apiUrl. Each getter or
 * builder creates its instance on first use, stores it in the matching nullable field and returns
 * the stored one after that. The encrypted variant sends query strings and form bodies through
 * jni.a and successful response bodies through jni.b. The Gson variant passes only response bodies
 * through jni.b, while the plain and Gson-Rx variants leave traffic unchanged.
 */
package app.support

import com.example.utils.jni
import okhttp3.FormBody
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import okhttp3.Interceptor
import okio.Buffer
import retrofit2.converter.scalars.ScalarsConverterFactory
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import retrofit2.Retrofit

/**
 * Retrofit 简单封装
 */
abstract class ApiClient {
	/**
	 * These fields are caches: setting one to null makes the next access rebuild it, and a value
	 * assigned from outside is returned as it is.
	 */
	var plainRetrofit: Retrofit? = null
	var gsonRxRetrofit: Retrofit? = null
	var gsonRetrofit: Retrofit? = null
	var encryptedRetrofit: Retrofit? = null

	/**
	 * Read only when an instance is first built, so a later change does not reach instances
	 * already cached.
	 */
	protected abstract val apiUrl: String

	val buildPlainRetrofit: Retrofit
		get() {
			var retrofit = plainRetrofit
			if (null == retrofit) {
				// No converter or call adapter is added, so services on this instance are limited
				// to Retrofit's built-in types such as Call and ResponseBody.
				retrofit = Retrofit.Builder()
					.baseUrl(HostSetting.url(apiUrl))
					.client(HttpClientProvider.newBuilder(60L).build())
					.build()
				plainRetrofit = retrofit
			}
			return retrofit
		}

	/**
	 * 加密的 Retrofit。客户端有加密并且需要得到的数据也是加密的，使用此 Retrofit
	 */
	fun buildEncryptedRetrofit(
			): Retrofit {
		var retrofit = encryptedRetrofit
		if (null == retrofit) {
			retrofit = Retrofit.Builder()
					.baseUrl(HostSetting.url(apiUrl))
					.client(HttpClientProvider.newBuilder(10L)
							.addInterceptor(EncryptInterceptor)
							.build()
					)
					.addConverterFactory(GsonConverterFactory.create())
					.addConverterFactory(ScalarsConverterFactory.create())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
					.build()
			encryptedRetrofit = retrofit
		}
		return retrofit
	}

	/**
	 * 所请求数据的服务端不需要客户端发送的数据加密但需要的数据解密，可使用此 Retrofit
	 */
	val buildGsonRetrofit: Retrofit
		get() {
			var gsonRetrofit = gsonRetrofit
			if (null == gsonRetrofit) {
				val httpClient = HttpClientProvider.newBuilder()
					.addInterceptor(DecryptInterceptor).build()
				gsonRetrofit = Retrofit.Builder()
					.baseUrl(HostSetting.url(apiUrl))
					.client(httpClient)
					.addConverterFactory(GsonConverterFactory.create())
					.addConverterFactory(ScalarsConverterFactory.create())
					.build()
				// The prefix this. is required because the local variable of the same name shadows
				// the field.
				this.gsonRetrofit = gsonRetrofit
			}
			return gsonRetrofit
		}

	/**
	 * 异步的 Retrofit。客户端需要访问的数据服务端既不加密也不解密数据，可使用此 Retrofit
	 */
	val buildGsonRxRetrofit: Retrofit
		get() {
			var gsonRxRetrofit = gsonRxRetrofit
			if (null == gsonRxRetrofit) {
				gsonRxRetrofit = Retrofit.Builder()
					.baseUrl(HostSetting.url(apiUrl))
					.client(HttpClientProvider.newBuilder().build())
					.addConverterFactory(GsonConverterFactory.create())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
					.build()
				this.gsonRxRetrofit = gsonRxRetrofit
			}
			return gsonRxRetrofit
		}

	companion object {
		/**
		 * 解密响应数据的拦截器
		 */
		private object DecryptInterceptor : Interceptor {
			override fun intercept(chain: Interceptor.Chain): Response {
				val request = chain.request()
				val response = chain.proceed(request)
				// Failed responses pass through with their body untouched.
				if (!response.isSuccessful) {
					return response
				}
				// string() reads the whole body into memory and consumes the original, and the
				// replacement keeps its content type. With no body, data is null and the response
				// is rebuilt unchanged.
				val data: ResponseBody? = response.body()?.run {
					ResponseBody.create(
							contentType(), jni.b(string(), "")
					)
				}
				val newResponse = response.newBuilder()
				if (data != null) {
					newResponse.body(data)
				}
				return newResponse.build()
			}
		}

		/**
		 * 加密网络请求信息的拦截器
		 */
		private object EncryptInterceptor : Interceptor {
			override fun intercept(chain: Interceptor.Chain): Response {
				val request = chain.request()
				val url = request.url().toString()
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
				var newRequestBody: RequestBody? = request.body()
				// Only non-empty FormBody bodies are replaced; other body types and empty forms
				// are sent as they are.
				if (newRequestBody is FormBody
						&& newRequestBody.size() > 0
				) {
					val buffer = Buffer()
					// writeTo emits the form-encoded "k=v&k2=v2" text, which is read back as UTF-8
					// before going to jni.a.
					newRequestBody.writeTo(buffer)
					val data = buffer.readUtf8()
					val encryptData = jni.a(data, "")
					newRequestBody = RequestBody.create(newRequestBody.contentType(), encryptData)
				}

				val newRequestBuilder = request.newBuilder()
						.url(urlWithEncryptedGpv)
				// The method is set again so that the replaced body goes with the rebuilt request.
				// A null body suits methods such as GET.
				if (newRequestBody != null) {
					newRequestBuilder.method(
							request.method(), newRequestBody
					)
				} else {
					newRequestBuilder.method(request.method(), null)
				}
				val newRequest = newRequestBuilder.build()
				val response: Response = chain.proceed(newRequest)
				if (!response.isSuccessful) {
					// 请求失败就无需拦截数据，返回
					return response
				}
				// Handled the same way as in DecryptInterceptor: the body is read fully, passed to
				// jni.b and rewrapped with its content type.
				val responseBody: ResponseBody? = response.body()?.run {
					ResponseBody.create(
							contentType(), jni.b(string(), "")
					)
				}
				val responseBuilder = response.newBuilder()
				if (responseBody != null) {
					responseBuilder.body(responseBody)
				}
				return responseBuilder.build()
			}
		}
	}
}
