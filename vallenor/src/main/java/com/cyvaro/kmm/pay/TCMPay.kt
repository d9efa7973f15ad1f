package com.cyvaro.kmm.pay

/**
 * The giving (payments) API.
 */
object TCMPay {
    /**
     * The environments the giving API serves.
     */
    enum class ENV { PRODUCTION }
}
