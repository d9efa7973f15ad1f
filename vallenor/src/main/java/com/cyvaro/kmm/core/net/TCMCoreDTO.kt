package com.cyvaro.kmm.core.net

import com.cyvaro.kmm.core.Log
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * Shared instance of `JSON` that does not return an error if the JSON Object contains unknown keys.
 */
private val json = Json { ignoreUnknownKeys = true }

/**
 * Transforms the given block that returns a [TCMCoreAPIResponse] into a [T] data transfer object defined by the
 * [KSerializer] being used on this method.
 *
 * @param block Method that will provide the required input for the [fromJSON] method
 *
 * @return The [T] that is returned from the [fromJSON] method
 *
 * @see fromJSON
 */
internal suspend inline fun <T> KSerializer<T>.fromCall(crossinline block: suspend () -> TCMCoreAPIResponse): T = fromJSON(block().data)

/**
 * Transforms the given block that returns a [TCMCoreAPIResponse] into a [T] data transfer object defined by the
 * [KSerializer] being used on this method. Catches client request errors thrown from the given [block] so that the
 * body of a `4xx` response is decoded into [T] instead.
 *
 * @param block Method that will provide the required input for the [fromJSON] method
 *
 * @return The [T] that is returned from the [fromJSON] method
 *
 * @throws ClientRequestException The underlying client request threw an exception
 * @throws SerializationException Thrown from [fromJSON] if the data provided cannot be translated into
 * the given [T]
 *
 * @see fromCall
 */
internal suspend inline fun <T> KSerializer<T>.fromCallOrError(crossinline block: suspend () -> TCMCoreAPIResponse): T = try {
    // Only the data field is parsed; the code field is not inspected here.
    fromJSON(block().data)
} catch(exception: ClientRequestException) {
    val status = exception.response.status
    // The body is read before branching so a 4xx error payload can be decoded into T, which
    // therefore must also fit the error shape.
    val body = exception.response.bodyAsText(Charsets.UTF_8)
    // Integer division groups statuses by class, e.g. 404 / 100 = 4; any other class is rethrown
    // unchanged.
    when(status.value / 100) {
        4 -> fromJSON(body)
        else -> throw exception
    }
}

/**
 * Helper method for receiving a `TCMCoreDTO` from a `JSON`. This performs a default check for `unknown` `JSON` values
 * so that deserialization does not fail.
 *
 * @param data The `JSON` `String` data
 *
 * @return `T` The data transfer object
 *
 * @throws SerializationException Thrown if the data provided could not properly be deserialized
 */
internal fun <T> KSerializer<T>.fromJSON(data: String): T = try {
    // Unknown keys are ignored, so extra server fields never fail decoding; missing required
    // fields or wrong types still throw.
    json.decodeFromString(this, data)
} catch(exception: SerializationException) {
    // The raw payload is logged as a warning before rethrowing, so callers still receive the
    // original exception.
    Log("TCMCodeDTO").withTag("fromJSON").w(data)

    throw exception
}

/**
 * Helper method for serializing a `TCMCoreDTO` to a `JSON` `String`.
 *
 * @return The generated `JSON` `String`
 */
internal fun <T> KSerializer<T>.toJSON(data: T): String = json.encodeToString(this, data)
