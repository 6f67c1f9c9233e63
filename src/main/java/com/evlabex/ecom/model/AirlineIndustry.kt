/*
 * Maps an airline-industry XML element to and from a serializable bean through Simple XML
 * annotations on each backing field. Every child element is optional, so any value absent from the
 * XML stays null. The nested ticket-issuer, itinerary and non-taxable amount elements map to their
 * own model types. Nothing here validates or converts values: codes, dates and counts are carried
 * as raw text.
 */
package com.evlabex.ecom.model

import java.io.Serializable

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * With strict = false, reading ignores XML children that match no field instead of failing.
 */
@Root(name = "airline-industry", strict = false)
class AirlineIndustry : Serializable {
    /**
     * The field: target places each annotation on the backing field that Simple XML accesses;
     * required = false lets the element be missing on read and leaves it out on write when the
     * value is null.
     */
    @field:Element(name = "airline-code", required = false)
    var airlineCode: String? = null

    @field:Element(name = "airline-name", required = false)
    var airlineName: String? = null

    @field:Element(name = "passenger-code", required = false)
    var passengerCode: String? = null

    @field:Element(name = "passenger-name", required = false)
    var passengerName: String? = null

    @field:Element(name = "passenger-phone", required = false)
    var passengerPhone: String? = null

    @field:Element(name = "passenger-email", required = false)
    var passengerEmail: String? = null

    @field:Element(name = "passenger-ip-address", required = false)
    var passengerIpAddress: String? = null

    @field:Element(name = "ticket-issue-date", required = false)
    var ticketIssueDate: String? = null

    @field:Element(name = "ticket-number", required = false)
    var ticketNumber: String? = null

    @field:Element(name = "ticket-restricted-flag", required = false)
    var ticketRestrictedFlag: String? = null

    @field:Element(name = "pnr-file-key", required = false)
    var pnrFileKey: String? = null

    @field:Element(name = "ticket-check-digit", required = false)
    var ticketCheckDigit: String? = null

    @field:Element(name = "agent-code", required = false)
    var agentCode: String? = null

    @field:Element(name = "agent-name", required = false)
    var agentName: String? = null

    @field:Element(name = "non-taxable-net-amount", required = false)
    var nonTaxableNetAmount: NonTaxableNetAmount? = null

    /**
     * The passenger count stays a string, so no numeric range is enforced.
     */
    @field:Element(name = "number-of-passengers", required = false)
    var numberOfPassengers: String? = null

    @field:Element(name = "reservation-code", required = false)
    var reservationCode: String? = null

    @field:Element(name = "ticket-issuer", required = false)
    var ticketIssuer: TicketIssuer? = null

    @field:Element(name = "itinerary", required = false)
    var itinerary: Itinerary? = null

    /**
     * Lists every field in declaration order; nested objects print through their own toString, and
     * unset ones print as null.
     */
    override fun toString(): String {
        return "AirlineIndustry(airlineCode=$airlineCode, airlineName=$airlineName, " +
                "passengerCode=$passengerCode, passengerName=$passengerName, " +
                "passengerPhone=$passengerPhone, passengerEmail=$passengerEmail, " +
                "passengerIpAddress=$passengerIpAddress, ticketIssueDate=$ticketIssueDate, " +
                "ticketNumber=$ticketNumber, ticketRestrictedFlag=$ticketRestrictedFlag, " +
                "pnrFileKey=$pnrFileKey, ticketCheckDigit=$ticketCheckDigit, " +
                "agentCode=$agentCode, agentName=$agentName, " +
                "nonTaxableNetAmount=$nonTaxableNetAmount, numberOfPassengers=$numberOfPassengers, " +
                "reservationCode=$reservationCode, ticketIssuer=$ticketIssuer, " +
                "itinerary=$itinerary)"
    }
}
