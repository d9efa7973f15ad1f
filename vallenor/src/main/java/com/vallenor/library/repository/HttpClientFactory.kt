/*
 * Builds one shared OkHttpClient on first use. It has a 10 MiB disk cache under the app cache dir,
 * HTTP/1.1 only, cleartext or compatible TLS, 90-second timeouts, an interceptor that rewrites
 * request addresses, and a bearer-token authenticator. serverUrl decides each request's address.
 * ServerInterceptor applies it to every request of this client, and invalidateCachedFile uses it
 * to match cache entries. AccessTokenAuthenticator answers authentication challenges by retrying
 * with a token from THubManager, refreshing it once when needed.
 */
package com.vallenor.library.repository

import android.os.Build
import android.util.Log

import com.vallenor.library.LibApplication
import com.vallenor.library.features.thub.THubManager

import java.io.IOException

import okhttp3.Authenticator
import okhttp3.Cache
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

import java.util.concurrent.TimeUnit

object HttpClientFactory {
    private val TAG = HttpClientFactory::class.java.simpleName
    private const val DEBUG = false

    private const val CACHE_SIZE: Long = 10 * 1024 * 1024 // 10 MiB
    private const val DEFAULT_CONNECT_TIMEOUT_SECONDS: Long = 90
    private const val DEFAULT_READ_TIMEOUT_SECONDS: Long = 90

    private val mContext = LibApplication.getInstance()

    @JvmStatic
    val FAKE_DESKTOP_USER_AGENT = (
            "Mozilla/5.0 (Linux; Android ${Build.VERSION.RELEASE}; One Build/KTU84L.H4)"
                    + " AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1985.135 Mobile"
                    + " Safari/537.36"
            )

    /**
     * Created on first use by either okHttpClient or invalidateCachedFile, so both work on the
     * same Cache instance.
     */
    private val cache: Cache by lazy {
        mContext.cacheDir.resolve("http").let {
            Cache(it, CACHE_SIZE)
        }
    }

    /**
     * Built once on first access; the same client is returned afterwards.
     */
    @JvmStatic
    val okHttpClient: OkHttpClient by lazy {
        val okBuilder = OkHttpClient.Builder()
        okBuilder
            .addInterceptor(ServerInterceptor)
            .authenticator(AccessTokenAuthenticator())
            .protocols(listOf(Protocol.HTTP_1_1))
            .connectionSpecs(listOf(ConnectionSpec.CLEARTEXT, ConnectionSpec.COMPATIBLE_TLS))
            .connectTimeout(DEFAULT_CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        okBuilder.cache(cache)
        okBuilder.build()
    }

    /**
     * Null or blank URLs are skipped. Each URL is passed through serverUrl because the interceptor
     * runs before the cache, so entries are stored under rewritten addresses. Only the first
     * matching entry is removed. An IOException is logged and the next URL is still processed.
     */
    fun invalidateCachedFile(vararg urlStrings: String?) {
        for (url in urlStrings) {
            if (url == null || url.isBlank()) continue
            try {
                val iterator = cache.urls()
                while (iterator.hasNext()) {
                    val cachedUrl = iterator.next()
                    if (serverUrl(url) == cachedUrl) {
                        iterator.remove()
                        break
                    }
                }
            } catch (e: IOException) {
                Log.w(TAG, "Error invalidating cache file $url")
            }
        }
    }

    fun preloadCachedFile(vararg urlStrings: String?) {
        for (url in urlStrings) {
            if (url == null || url.isBlank()) continue
        }
    }

    /**
     * The address a request for [url] goes to. With the system property `vallenor.server` set to the loopback
     * stand-in server (e.g. "http://127.0.0.1:54321"), a request for `http(s)://HOST/PATH?Q` goes to
     * `<server>/HOST/PATH?Q`, and one already naming the stand-in's address (with either scheme: the settings
     * document's InfoUrl is turned to https) goes to the stand-in as it is; without it, [url] itself.
     */
    @JvmStatic
    fun serverUrl(url: String): String {
        // Without the property set, every URL passes through unchanged.
        val server = System.getProperty("vallenor.server")
        if (server.isNullOrEmpty()) return url
        // URLs that are not http or https do not match and are returned unchanged.
        val match = SERVER_URL.find(url) ?: return url
        val (host, rest) = match.destructured
        val path = if (rest.startsWith("/")) rest else "/$rest"
        // A URL whose host:port already equals the property's text after "://" keeps only its path
        // on the server, whatever its scheme. Any other host becomes the first path segment.
        return if (host == server.substringAfter("://")) server + path else "$server/$host$path"
    }

    /**
     * Group 1 is everything after the scheme up to the first '/', '?' or '#', so a port or user
     * info stays in it. Group 2 is the remainder.
     */
    private val SERVER_URL = Regex("^https?://([^/?#]+)(.*)$", RegexOption.IGNORE_CASE)

    /** Sends each request to [serverUrl] of its address; every client of the app (OkHttp, ktor) adds it. */
    object ServerInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val url = request.url.toString()
            val target = serverUrl(url)
            // When the address is unchanged the original Request object is reused; only rewritten
            // requests are rebuilt.
            return chain.proceed(if (target == url) request else request.newBuilder().url(target).build())
        }
    }

    class AccessTokenAuthenticator : Authenticator {
        private fun isRequestWithAccessToken(response: Response): Boolean {
            val header = response.request.header("Authorization")
            // Only requests that carried a "Bearer…" Authorization header are retried.
            return header != null && header.startsWith("Bearer")
        }

        private fun newRequestWithAccessToken(request: Request, accessToken: String): Request {
            // Sets the header to accessToken exactly as given; no prefix is added here.
            return request.newBuilder()
                .header("Authorization", accessToken)
                .build()
        }

        /**
         * Returning null gives up, and the challenge response is passed on. The token is read
         * before locking so that, inside the lock, a changed value shows another thread already
         * refreshed it; the request is then retried with that token instead of refreshing again.
         */
        override fun authenticate(route: Route?, response: Response): Request? {
            val thubManager = THubManager
            val currentAccessToken = thubManager.getBearerToken()
            return if (!isRequestWithAccessToken(response) || !thubManager.isLoggedIn) {
                null
            } else synchronized(this) {
                val newAccessToken = thubManager.getBearerToken()

                // Access token is refreshed in another thread.
                if (currentAccessToken != newAccessToken) {
                    return newRequestWithAccessToken(response.request, newAccessToken)
                }

                // Need to refresh an access token
                val updatedAccessToken = thubManager.refreshBearerToken()
                // An empty token, or one equal to the token that was just rejected, ends retrying
                // instead of sending the same failing header again.
                if (updatedAccessToken.isEmpty() || updatedAccessToken == newAccessToken) null
                else newRequestWithAccessToken(response.request, updatedAccessToken)
            }

        }
    }
}
