package com.vallenor.library.util

import android.os.Bundle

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
                        // The result of the first nested bundle pair is returned directly, so keys
                        // visited after it are never compared.
                        return equalBundles(oVal, tVal)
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
