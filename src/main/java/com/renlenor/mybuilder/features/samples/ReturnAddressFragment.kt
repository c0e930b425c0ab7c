package com.renlenor.mybuilder.features.samples

import android.os.Parcelable

import androidx.fragment.app.Fragment

import kotlinx.android.parcel.Parcelize

class ReturnAddressFragment : Fragment() {

    @Parcelize
    data class Address(
        var primary: String? = null,
        var secondary: String? = null,
        var zip: String? = null,
        var city: String? = null,
        var country: String? = null,
        var state: String? = null
    ) : Parcelable {

        /**
         * Street lines, then "city, state zip", then the country, one a line; blank parts are left
         * out, e.g. "12 Main St Apt 4\nAustin, TX 78701\nUS".
         */
        val formattedAddress: String?
            get() = listOf(
                join(" ", primary, secondary),
                join(", ", city, join(" ", state, zip)),
                country
            ).filterNot { it.isNullOrBlank() }.joinToString("\n")

        private fun join(separator: String, vararg parts: String?) =
            parts.filterNot { it.isNullOrBlank() }.joinToString(separator)
    }
}
