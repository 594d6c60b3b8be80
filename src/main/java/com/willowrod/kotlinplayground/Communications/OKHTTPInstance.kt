package com.willowrod.kotlinplayground.Communications

import okhttp3.OkHttpClient

/** The one OkHttp client the app shares (one connection pool and dispatcher for every request). */
object OKHTTPInstance : OkHttpClient()
