/*
 * Collects the given strings in order, skipping nulls, empty strings and whitespace-only strings.
 */
package com.vallenor.library.util

fun listOfNotNullOrBlank(vararg elements: String?): List<String>{
    val list = mutableListOf<String>()
    elements.forEach {
        if(!it.isNullOrBlank()){
            list.add(it)
        }
    }
    return list
}
