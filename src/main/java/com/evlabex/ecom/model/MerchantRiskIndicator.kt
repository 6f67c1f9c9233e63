/*
 * Gathers optional risk details for an order under a risk-info element: availability, delivery
 * email and timeframe, gift, preorder date and reorder status. Four fields are typed values whose
 * XML text is written and read by the converter named in their Convert annotation rather than by
 * default mapping, while deliveryMail and gift use plain mapping.
 */
package com.evlabex.ecom.model

import com.evlabex.ecom.api.networking.converter.AvailabilityTimeConverter
import com.evlabex.ecom.api.networking.converter.DateTypeConverter
import com.evlabex.ecom.api.networking.converter.DeliveryTimeframeConverter
import com.evlabex.ecom.api.networking.converter.ReorderTypeConverter

import java.io.Serializable
import java.util.Date

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import org.simpleframework.xml.convert.Convert

@Root(name = "risk-info")
class MerchantRiskIndicator : Serializable {

    @field:Element(name = "availability", required = false)
    @field:Convert(AvailabilityTimeConverter::class)
    var availability: AvailabilityTime? = null

    @field:Element(name = "delivery-mail", required = false)
    var deliveryMail: String? = null

    @field:Element(name = "delivery-timeframe", required = false)
    @field:Convert(DeliveryTimeframeConverter::class)
    var deliveryTimeframe: DeliveryTimeframe? = null

    @field:Element(name = "gift-type", required = false)
    var gift: Gift? = null

    /**
     * Stored as a Date; its text format is set by DateTypeConverter, not here.
     */
    @field:Element(name = "preorder-date", required = false)
    @field:Convert(DateTypeConverter::class)
    var preorderDate: Date? = null

    @field:Element(name = "reorder-items", required = false)
    @field:Convert(ReorderTypeConverter::class)
    var reorderItems: ReorderType? = null
}
