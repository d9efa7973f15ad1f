package com.cyvaro.kmm.core

/**
 * Tagged logger over [android.util.Log].
 *
 * @param tag The tag the messages are logged under
 */
class Log(private val tag: String) {
    /**
     * A logger whose tag is this one's followed by [tag], e.g. `TCMCodeDTO:fromJSON`.
     */
    fun withTag(tag: String): Log = Log("${this.tag}:$tag")

    /**
     * Logs [msg] as a warning.
     */
    fun w(msg: String) {
        android.util.Log.w(tag, msg)
    }
}
