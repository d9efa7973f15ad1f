/*
 * Loads text content from HTTP URLs or bundled assets and parses it into a JSON array, a JSON
 * object or an XML element, and posts JSON bodies. Each public getter sets an Accept header and
 * opens a stream through getCachedInputStream. That method sends http URLs to getHttpResponse and
 * asset URLs to the asset manager, and the getter then reads the stream fully with
 * inputStreamToString before parsing. The caller's SOURCE value only matters for HTTP loads, where
 * getHttpResponse turns it into an OkHttp cache directive on the shared client from
 * HttpClientFactory. For NEW_CONTENT_ONLY it uses a per-call client that notices 304 replies.
 */
package com.vallenor.library.repository

import android.util.Log
import android.webkit.URLUtil
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.util.DeviceUtil
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit
import javax.xml.parsers.DocumentBuilder
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.jvm.internal.Ref
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import org.w3c.dom.Document
import org.w3c.dom.Element

class IOUtils(private val mContext: LibApplication) {

    /**
     * Each value is mapped to a cache directive in getHttpResponse; LATEST_CONTENT gets none
     * there, so the client's default HTTP caching decides.
     */
    enum class SOURCE {
        LATEST_CONTENT, // attempt to get new content, fallback to cached content
        NEW_CONTENT_ONLY, // disallows cached content, throws NoNewContent exception
        NETWORK_CONTENT_FALLSBACK_TO_CACHE, // allows cache only if there is no connection
        VALID_CACHED_THEN_NETWORK_CONTENT, // check cache first if exists and not stale, otherwise check network
        ANY_CACHED_THEN_NETWORK_CONTENT, // use cache version if available, ignore staleness
        CACHED_CONTENT_ONLY, // only get cached object
    }

    /**
     * Thrown by getHttpResponse only for NEW_CONTENT_ONLY when the server answered 304, so callers
     * using that mode should expect it besides IOException.
     */
    class NoNewContentException : RuntimeException()

    private val httpClient: OkHttpClient = HttpClientFactory.okHttpClient

    private fun getCachedInputStream(input: String, headers: Map<String, String>, source: SOURCE): InputStream {
        // A prefix test only, so https URLs also match; input that is neither http nor an asset
        // URL ends in IOException.
        return if (input.startsWith("http")) {
            getHttpResponse(input, headers, source).body!!.byteStream()
        } else if (input.startsWith("file:///android_asset/")) {
            val finalPath = input.substring(22)
            return mContext.assets.open(finalPath)
        } else {
            throw IOException("Unknown resource to load. Url: $input")
        }

    }

    private fun getHttpResponse(url: String, headers: Map<String, String>, source: SOURCE): Response {
        // A mutable holder is needed because the interceptor below sets the flag while execute()
        // runs, and the code after the call reads it.
        val newContentOnly = Ref.BooleanRef().apply { element = false }

        val clientToUse = if (source == SOURCE.NEW_CONTENT_ONLY) {
            val builder = httpClient.newBuilder()
            // A network interceptor sees the raw server reply before OkHttp's cache layer merges a
            // 304 with the stored copy into a successful response, so this is where the 304 is
            // still visible.
            builder.addNetworkInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val response = chain.proceed(chain.request())
                    // 304 Not Modified: the server has nothing newer than the cached copy
                    if (response.code == 304) {
                        newContentOnly.element = true
                    }
                    return response
                }
            })
            builder.build()
        } else {
            httpClient
        }

        val requestBuilder: Request.Builder = Request.Builder().url(url)
        setHeaders(requestBuilder, headers)
        val cacheControl = when (source) {
            SOURCE.NEW_CONTENT_ONLY -> {
                // A max-age of 0 makes every cached copy too old, so the request must reach the
                // server, conditionally when the cached copy has validators.
                CacheControl.Builder()
                        .maxAge(0, TimeUnit.SECONDS)
                        .build()
            }
            SOURCE.NETWORK_CONTENT_FALLSBACK_TO_CACHE -> {
                // Offline uses only-if-cached with unlimited staleness; online returns null and
                // the request carries no directive.
                if (!DeviceUtil.isOnline(mContext)) {
                    CacheControl.FORCE_CACHE
                } else null
            }
            SOURCE.VALID_CACHED_THEN_NETWORK_CONTENT -> {
                // A cached copy up to HTTP_MAX_AGE_IN_SECOND (3600 s) old is served without the
                // network; an older one is fetched again.
                CacheControl.Builder()
                        .maxAge(HTTP_MAX_AGE_IN_SECOND, TimeUnit.SECONDS)
                        .build()
            }
            SOURCE.ANY_CACHED_THEN_NETWORK_CONTENT -> {
                // Accepts a cached copy however stale but leaves out only-if-cached, so a cache
                // miss still goes to the network.
                CacheControl.Builder()
                        .maxStale(CacheControl.FORCE_CACHE.maxStaleSeconds, TimeUnit.SECONDS)
                        .build()

            }
            SOURCE.CACHED_CONTENT_ONLY -> {
                // only-if-cached: a cache miss yields OkHttp's 504, which the status check below
                // turns into IOException.
                CacheControl.FORCE_CACHE
            }
            else -> {
                null
            }
        }
        if (cacheControl != null) {
            requestBuilder.cacheControl(cacheControl)
        }
        val response = clientToUse.newCall(requestBuilder.build()).execute()
        if (!response.isSuccessful) {
            // an error page (or OkHttp's 504 for a cache miss) is no content to parse
            response.close()
            throw IOException("HTTP ${response.code} for $url")
        }
        // With the flag set, the caller is told nothing changed instead of getting the cached body
        // to parse again.
        if (response.isSuccessful && source == SOURCE.NEW_CONTENT_ONLY && newContentOnly.element) {
            throw NoNewContentException()
        }
        return response
    }

    private fun inputStreamToString(inputS: InputStream): String {
        var line: String? = null
        val reader = BufferedReader(InputStreamReader(inputS))
        val sb = StringBuilder()

        // Lines are rejoined with '\n' between them, so "a\r\nb\n" becomes "a\nb" and an empty
        // stream gives ""; bytes are decoded with the platform default charset.
        while ({ line = reader.readLine(); line }() != null) {
            if (sb.isNotEmpty()) sb.append('\n')
            sb.append(line)
        }

        return sb.toString()
    }

    private fun postHttpBase(publishUrl: String, headers: Map<String, String>?, requestBody: RequestBody): Response {
        val builder: Request.Builder = Request.Builder()
                .url(publishUrl)
                .post(requestBody)
        setHeaders(builder, headers)
        val request: Request = builder.build()
        return httpClient.newCall(request).execute()
    }

    private fun postHttpResponse(publishUrl: String, headers: Map<String, String>?, body: String?,
                                 mediaType: MediaType): Response {
        val requestBody = (body ?: "").toRequestBody(mediaType) //make sure possibly null string
        // does not post
        return postHttpBase(publishUrl, headers, requestBody)
    }


    private fun requestToInputStream(response: Response): InputStream {
        try {
            return response.body!!.byteStream()
        } catch (e: Exception) {
            // Reached when the body is null (the !! throws) or the stream cannot be opened; the
            // exception is logged and rethrown unchanged.
            Log.w(TAG, "Error POSTing " + e.localizedMessage)
            throw e
        }

    }


    /**
     * A null map leaves the builder as it is; the same builder is returned for chaining.
     */
    private fun setHeaders(builder: Request.Builder, headers: Map<String, String>?): Request.Builder {
        headers?.let {
            for (head: Map.Entry<String, String> in headers) {
                builder.addHeader(head.key, head.value)
            }
        }
        return builder
    }

    fun getImageURL(churchId: String, urlParam: String): String {
        var url = urlParam
        // A value that is already a valid URL passes through; anything else, such as a bare file
        // name, is formatted into the default_church_image_url resource together with churchId.
        if (!URLUtil.isValidUrl(urlParam)) {
            url = mContext.getString(R.string.default_church_image_url, churchId, urlParam)
        }
        return url
    }

    fun getJSONArrayContent(url: String, source: SOURCE, extraHeaders: Map<String, String>? = null): JSONArray {
        // Copies the caller's map so it is not changed; JSON_CONTENT_HEADERS is applied last, so a
        // caller's Accept is replaced by application/json.
        val mergedHeaders = extraHeaders?.toMutableMap() ?: hashMapOf()
        mergedHeaders.putAll(JSON_CONTENT_HEADERS)
        val input = getCachedInputStream(url, mergedHeaders, source)
        val returnStr = inputStreamToString(input)
        // Throws JSONException when the body is not a JSON array, for example when it is an
        // object.
        return JSONArray(returnStr)
    }

    fun getJSONContent(url: String, source: SOURCE, extraHeaders: Map<String, String>? = null): JSONObject {
        val mergedHeaders = extraHeaders?.toMutableMap() ?: hashMapOf()
        mergedHeaders.putAll(JSON_CONTENT_HEADERS)
        val input = getCachedInputStream(url, mergedHeaders, source)
        val returnStr = inputStreamToString(input)
        return JSONObject(returnStr)
    }

    fun getXMLContent(url: String, source: SOURCE): Element {
        val inputStream = getCachedInputStream(url, XML_CONTENT_HEADERS, source)
        val doc: Document
        val dbFactory: DocumentBuilderFactory = DocumentBuilderFactory.newInstance()
        val docBuilder: DocumentBuilder = dbFactory.newDocumentBuilder()
        doc = docBuilder.parse(inputStream)
        // Merges adjacent text nodes and drops empty ones through the whole tree, so callers see
        // one text node per run of text.
        doc.documentElement.normalize()
        return doc.documentElement
    }

    fun postJSON(endpoint: String, body: String): String {
        // Sends body as application/json with no extra headers and returns the response text.
        val postResponse = postHttpResponse(endpoint, null, body, MEDIA_TYPE_JSON)
        val inputS = requestToInputStream(postResponse)
        return inputStreamToString(inputS)
    }

    
    companion object {
        private val TAG = IOUtils::class.java.simpleName
        private const val DEBUG = false
        private val MEDIA_TYPE_HTML = "application/x-www-form-urlencoded;charset=UTF-8".toMediaType()
        private val MEDIA_TYPE_XML = "text/xml".toMediaType()
        private val MEDIA_TYPE_JSON = "application/json".toMediaType()
        // Expected cache control information for the minimum amount of time that cached content is good. max-age
        private const val HTTP_MAX_AGE_IN_SECOND = 3600
        private const val CONTENT_TYPE_XML = "text/xml"
        private const val CONTENT_TYPE_JSON = "application/json"

        private val XML_CONTENT_HEADERS: Map<String, String> = mapOf(
                "Accept" to CONTENT_TYPE_XML)

        private val JSON_CONTENT_HEADERS: Map<String, String> = mapOf(
                "Accept" to CONTENT_TYPE_JSON)
    }
}
