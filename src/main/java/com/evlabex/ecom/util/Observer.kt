/*
 * Declares a single-callback listener that receives a non-null event of type T.
 */
package com.evlabex.ecom.util

interface Observer<T : Any> {
    fun onObserve(eventMessage: T)
}
