/*
 * Simple XML converters that store an enum as a code string. The generic base writes code(value),
 * and reads back the first of the given constants whose code equals the node text. Each subclass
 * fixes one model enum, with its type property as the code.
 */
package com.evlabex.ecom.api.networking.converter

import com.evlabex.ecom.model.AuthenticationType
import com.evlabex.ecom.model.AvailabilityTime
import com.evlabex.ecom.model.ChallengeIndicator
import com.evlabex.ecom.model.DeliveryTimeframe
import com.evlabex.ecom.model.IsoTransactionType
import com.evlabex.ecom.model.ReorderType
import com.evlabex.ecom.model.ShippingMethod

import org.simpleframework.xml.convert.Converter
import org.simpleframework.xml.stream.InputNode
import org.simpleframework.xml.stream.OutputNode

/**
 * Writes an enum as its type code and reads it back from that code; an unknown code reads null.
 */
open class EnumTypeConverter<T : Enum<T>>(private val values: Array<T>, private val code: (T) -> String) : Converter<T> {

    override fun read(node: InputNode): T? {
        val value = node.value
        // This is a linear scan, so if two constants share a code, the earlier one in values()
        // wins. A null node value matches no constant, because code returns a non-null String.
        return values.firstOrNull { code(it) == value }
    }

    override fun write(node: OutputNode, value: T) {
        node.value = code(value)
    }
}

/**
 * Each subclass has a no-argument constructor, unlike the base.
 */
class AuthenticationTypeConverter : EnumTypeConverter<AuthenticationType>(AuthenticationType.values(), { it.type })

class AvailabilityTimeConverter : EnumTypeConverter<AvailabilityTime>(AvailabilityTime.values(), { it.type })

class ChallengeIndicatorConverter : EnumTypeConverter<ChallengeIndicator>(ChallengeIndicator.values(), { it.type })

class DeliveryTimeframeConverter : EnumTypeConverter<DeliveryTimeframe>(DeliveryTimeframe.values(), { it.type })

class IsoTransactionTypeConverter : EnumTypeConverter<IsoTransactionType>(IsoTransactionType.values(), { it.type })

class ReorderTypeConverter : EnumTypeConverter<ReorderType>(ReorderType.values(), { it.type })

class ShippingMethodConverter : EnumTypeConverter<ShippingMethod>(ShippingMethod.values(), { it.type })
