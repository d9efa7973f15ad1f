package com.cyvaro.kmm.core.net

import com.vallenor.library.repository.HttpClientFactory
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.content.TextContent
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import kotlinx.serialization.KSerializer

/**
 * The `HTTP` calls of the services. A non-`2xx` answer throws (`expectSuccess`): a `4xx` one as
 * [io.ktor.client.plugins.ClientRequestException], which [fromCallOrError] turns into the decoded body.
 */
internal object TCMCoreHttp {
    /**
     * Built on first use and shared by every service, so all calls go through one OkHttp engine
     * and its interceptor.
     */
    private val client by lazy {
        HttpClient(OkHttp) {
            // So call() returns only for 2xx answers; any other status throws before call() reads
            // the body.
            expectSuccess = true
            engine { addInterceptor(HttpClientFactory.ServerInterceptor) } // vallenor.server: the loopback stand-in
        }
    }

    /**
     * Sends one request and returns its status and body text.
     *
     * @param bearer The session token sent as `Authorization: Bearer <token>`, if any
     * @param body A `JSON` body, if any
     */
    suspend fun call(method: HttpMethod, url: String, bearer: String? = null, body: String? = null): TCMCoreAPIResponse {
        val response = client.request(url) {
            this.method = method
            bearer?.let { header(HttpHeaders.Authorization, "Bearer $it") }
            body?.let { setBody(TextContent(it, ContentType.Application.Json)) }
        }
        // UTF-8 applies only when the answer's Content-Type names no charset.
        return TCMCoreAPIResponse(response.status.value, response.bodyAsText(Charsets.UTF_8))
    }
}

/**
 * [fromJSON] called with the serializer as its first argument.
 */
internal fun <T> fromJSON(serializer: KSerializer<T>, data: String): T = serializer.fromJSON(data)
