package com.telrilio.english.http

import com.telrilio.english.common.MyApp

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import java.util.concurrent.TimeUnit

/**
 * The one Retrofit of the app. The API base URL is read when the instance is built, so a switched
 * environment applies after a restart.
 */
class HttpClient private constructor() {

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(MyApp.getInstance().mApiUrl)
        .client(
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(BasicParamsInterceptor(MyApp.getInstance()))
                .build()
        )
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    fun <T> createService(service: Class<T>): T = retrofit.create(service)

    companion object {
        private var instance: HttpClient? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): HttpClient {
            return instance ?: HttpClient().also { instance = it }
        }
    }
}
