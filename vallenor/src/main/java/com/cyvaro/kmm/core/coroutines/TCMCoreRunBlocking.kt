package com.cyvaro.kmm.core.coroutines

import kotlinx.coroutines.runBlocking

/**
 * Simple wrapper over [runBlocking].
 */
fun <T> testBlocking(block: suspend () -> T): T = runBlocking { block() }
