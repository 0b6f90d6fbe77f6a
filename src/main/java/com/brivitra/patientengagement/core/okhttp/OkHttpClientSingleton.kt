package com.brivitra.patientengagement.core.okhttp

import okhttp3.OkHttpClient

/**
 * Holder class for client single instance
 */
internal object OkHttpClientSingleton {
    @Volatile
    private var client: OkHttpClient? = null

    /**
     * Provides the shared instance of the OkHttpClient, creating it on first use
     */
    @JvmStatic
    fun getClient(): OkHttpClient = client ?: synchronized(this) {
        // Second null check inside the lock stops two threads that both missed the volatile read
        // from building separate clients.
        client ?: OkHttpClient().also { client = it }
    }
}
