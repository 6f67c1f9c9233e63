/*
 * Pairs a string key with a nullable value; covariant out T lets an Extra<String> serve as an
 * Extra<Serializable>.
 */
package com.evlabex.ecom.core

import java.io.Serializable

data class Extra<out T>(val key: String, val value: T?): Serializable
