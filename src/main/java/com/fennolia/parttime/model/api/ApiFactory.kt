/*
 * Builds the Retrofit ApiService used for backend calls, with Gson conversion and RxJava2 call
 * adapters. Access goes through the synchronized get(), which creates one factory instance lazily.
 * The base URLs are built from system properties, with defaults when they are unset.
 */
package com.fennolia.parttime.model.api

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * ApiFactory 创建单例
 */

class ApiFactory private constructor(){

    /**
     * Each call builds a new OkHttpClient with 10-second read, write and connect timeouts, and a
     * new Retrofit on top of it.
     */
    private fun getRetrofit():Retrofit{
        val okHttpClient = OkHttpClient.Builder().readTimeout(10,  TimeUnit.SECONDS).writeTimeout(10,  TimeUnit.SECONDS).connectTimeout(10,  TimeUnit.SECONDS)
            .build()
        return Retrofit.Builder().baseUrl(baseUrl)
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Every read of this property calls getRetrofit, so each access creates a new client and
     * service.
     */
    val apiService: ApiService
        get() = getRetrofit().create(ApiService::class.java)

    companion object {

        private var instance: ApiFactory?=null
        // The server's host and ports: system properties parttime.host, parttime.apiPort, parttime.webPort
        private val baseIp = System.getProperty("parttime.host", "http://203.0.113.1")
        // With parttime.apiPort unset, this is the host followed by ":8080/jrjz/"; baseWeb
        // likewise ends in ":8081/azh/".
        val baseUrl = baseIp + ":" + System.getProperty("parttime.apiPort", "8080") + "/jrjz/"
        val baseWeb = baseIp + ":" + System.getProperty("parttime.webPort", "8081") + "/azh/"

        @Synchronized
        fun get(): ApiFactory {
            if (instance == null) {
                instance = ApiFactory()
            }
            return instance!!
        }

        private fun setInstance(factory: ApiFactory){
            instance = factory
        }

    }

}
