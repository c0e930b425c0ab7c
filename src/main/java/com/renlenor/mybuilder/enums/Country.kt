package com.renlenor.mybuilder.enums

import android.content.Context

import java.util.Locale

/**
 * Countries that samples are sent to, by ISO 3166 two-letter code and English name.
 */
enum class Country(val iso2: String, val fullName: String) {
    US("US", "United States"),
    CA("CA", "Canada"),
    MX("MX", "Mexico"),
    GB("GB", "United Kingdom"),
    AU("AU", "Australia");

    companion object {
        /**
         * True for the United States, whose addresses take a state from the list of US states. The
         * country may be given by its code, its English name or its name in the device's language.
         */
        @JvmStatic
        fun isAmerica(context: Context, country: String?): Boolean =
            listOf(US.iso2, US.fullName, Locale("", US.iso2).getDisplayCountry(context.resources.configuration.locale))
                .any { it.equals(country, ignoreCase = true) }
    }
}
