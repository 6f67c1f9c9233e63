/*
 * Describes a device by type and operating system, both optional XML elements.
 */
package com.evlabex.ecom.model

import java.io.Serializable

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "device")
class Device() : Serializable {
    @field:Element(name = "type", required = false)
    var type: String? = null

    @field:Element(name = "operating-system", required = false)
    var operatingSystem: String? = null

    /**
     * The operationSystem parameter fills the operatingSystem field.
     */
    constructor(type: String, operationSystem: String) : this() {
        this.type = type
        this.operatingSystem = operationSystem
    }
}
