package com.cyvaro.kmm.core.net

import kotlinx.serialization.Serializable

/**
 * Class representation of an `API` response.
 *
 * @param code The status code (or error code) of the response
 * @param data The data (or error data) of the response serialized as a `JSON` `string`
 */
@Serializable
internal data class TCMCoreAPIResponse(val code: Int, val data: String)
