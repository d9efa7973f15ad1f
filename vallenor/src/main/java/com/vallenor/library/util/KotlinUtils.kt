package com.vallenor.library.util

import android.os.Bundle
import android.util.Log

class KotlinUtils {

    companion object {

        /**
         * Two null bundles count as equal, one null and one non-null do not. Values are compared
         * with != except nested bundles, which are compared recursively.
         */
        fun equalBundles(one: Bundle?, two: Bundle?): Boolean {
            if( one == null && two == null ){
                return true
            }

            if(one == null || two == null){
                return false
            }

            if(one.size() != two.size()) {
                return false
            }

            // Union of both key sets, so a key present in only one bundle fails the containsKey
            // check below.
            val bundleKeys = HashSet(one.keySet())
            bundleKeys.addAll(two.keySet())

            for(key in bundleKeys){
                if (one.containsKey(key) && two.containsKey(key)) {
                    val oVal = one[key]
                    val tVal = two[key]

                    if (oVal is Bundle && tVal is Bundle) {
                        // Nested bundles are compared recursively; remaining keys are still compared
                        // when they match.
                        if (!equalBundles(oVal, tVal)) {
                            return false
                        }
                    } else if (oVal != tVal) {
                        return false
                    }
                } else {
                    return false
                }
            }

            return true
        }
    }
}

private const val LOG_TAG = "Vallenor"

/** Logs this string as a debug message under the app's tag. */
fun String.logD() {
    Log.d(LOG_TAG, this)
}

/** Logs the message under this string as tag. */
inline fun String.logD(message: () -> String) {
    Log.d(this, message())
}

fun printVerboseMessage(tag: String, message: String) {
    Log.v(tag, message)
}
