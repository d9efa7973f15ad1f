/*
 * Serializable holder for a single string named contents.
 */
package com.cyvaro.kmm.core.net

import kotlinx.serialization.Serializable

@Serializable
data class TestDto(val contents: String)
