/*
 * Maps a Date to yyyy-MM-dd text and back for Simple XML. A missing node value reads as null, and
 * text that doesn't parse throws ParseException.
 */
package com.evlabex.ecom.api.networking.converter

import org.simpleframework.xml.convert.Converter
import org.simpleframework.xml.stream.InputNode
import org.simpleframework.xml.stream.OutputNode

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dates travel as yyyy-MM-dd.
 */
class DateTypeConverter : Converter<Date> {

    /**
     * A fresh formatter is made on every call, since SimpleDateFormat isn't thread-safe.
     */
    private fun format() = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    override fun read(node: InputNode): Date? = node.value?.let { format().parse(it) }

    override fun write(node: OutputNode, value: Date) {
        node.value = format().format(value)
    }
}
