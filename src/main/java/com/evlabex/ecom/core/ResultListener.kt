/*
 * Receives Payment results through onNext, an error string through onError, and a completion
 * signal through onComplete.
 */
package com.evlabex.ecom.core

import com.evlabex.ecom.model.Payment

interface ResultListener {

    fun onNext(response: Payment)

    fun onError(errorResponse: String)

    fun onComplete()
}
