package com.evlabex.ecom.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import java.io.Serializable

/**
 * A segment is a leg of a ticket flight, relating to a two point (from-to) itinerary.
 */
@Root(name = "segment", strict = false)
class Segment : Serializable {

    /**
     * Code to identify the destination airport.
     */
    @field:Element(name = "arrival-airport-code", required = false)
    var arrivalAirportCode: String? = null

    /**
     * Code to identify the destination city.
     */
    @field:Element(name = "arrival-city-code", required = false)
    var arrivalCityCode: String? = null

    /**
     * Date of arrival at the destination airport.
     */
    @field:Element(name = "arrival-date", required = false)
    var arrivalDate: String? = null

    /**
     * Code to identify the carrier (airline).
     */
    @field:Element(name = "carrier-code", required = false)
    var carrierCode: String? = null

    /**
     * Code to identify the departure airport.
     */
    @field:Element(name = "departure-airport-code", required = false)
    var departureAirportCode: String? = null

    /**
     * Code to identify the origin city.
     */
    @field:Element(name = "departure-city-code", required = false)
    var departureCityCode: String? = null

    /**
     * Date of departure from the origin airport.
     */
    @field:Element(name = "departure-date", required = false)
    var departureDate: String? = null

    /**
     * Fare basis for the carrier and route.
     */
    @field:Element(name = "fare-basis", required = false)
    var fareBasis: String? = null

    /**
     * Service class for the carrier and route.
     */
    @field:Element(name = "fare-class", required = false)
    var fareClass: String? = null

    /**
     * Flight number as provided by the carrier for each leg.
     */
    @field:Element(name = "flight-number", required = false)
    var flightNumber: String? = null

    /**
     * Stop-over code for the carrier and route.
     */
    @field:Element(name = "stop-over-code", required = false)
    var stopOverCode: String? = null

    /**
     * Amount of tax on the carrier and route.
     */
    @field:Element(name = "tax-amount", required = false)
    var taxAmount: String? = null
}
