package com.renlenor.mybuilder.data.remote

import android.content.ContentValues
import android.database.Cursor

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.renlenor.mybuilder.features.samples.ReturnAddressFragment

import java.util.Locale

/**
 * A contact as the API sends it and as merged_contacts stores it: one column per field, named as its
 * JSON key, except the API id, which is the row's _id. The lists are stored as JSON text.
 */
class ContactDetail {

    @Expose
    @SerializedName("id")
    var apiContactId: Long? = null

    @Expose
    @SerializedName("first_name")
    var firstName: String? = null

    @Expose
    @SerializedName("last_name")
    var lastName: String? = null

    @Expose
    @SerializedName("email")
    var apiEmailMain: String? = null

    /**
     * [type, email] pairs.
     */
    @Expose
    @SerializedName("emails")
    var emailAddresses: List<Array<String>> = emptyList()

    /**
     * [type, number] pairs.
     */
    @Expose
    @SerializedName("phones")
    var phones: List<Array<String>> = emptyList()

    /**
     * The street lines of the main address on one line.
     */
    @Expose
    @SerializedName("address")
    var address: String? = null

    @Expose
    @SerializedName("city")
    var apiCity: String? = null

    @Expose
    @SerializedName("state")
    var apiState: String? = null

    @Expose
    @SerializedName("zip")
    var apiZip: String? = null

    @Expose
    @SerializedName("country")
    var apiCountry: String? = null

    @Expose
    @SerializedName("addresses")
    var addresses: List<ReturnAddressFragment.Address> = emptyList()

    /**
     * "1" once the main address has been verified.
     */
    @Expose
    @SerializedName("address_verified")
    private var addressVerified: String? = null

    @Expose
    @SerializedName("photo_url")
    var photoUrl: String? = null

    val isAddressVerified: Boolean
        get() = addressVerified == "1"

    fun setAddressVerified(verified: String) {
        addressVerified = verified
    }

    /**
     * The addresses that have a street line, each once.
     */
    val fullAddressesFiltered: List<ReturnAddressFragment.Address>
        get() = addresses.filterNot { it.primary.isNullOrBlank() }.distinct()

    fun toContentValues() = ContentValues().apply {
        put("_id", apiContactId)
        put("first_name", firstName)
        put("last_name", lastName)
        put("email", apiEmailMain)
        put("emails", GSON.toJson(emailAddresses))
        put("phones", GSON.toJson(phones))
        put("address", address)
        put("city", apiCity)
        put("state", apiState)
        put("zip", apiZip)
        put("country", apiCountry)
        put("addresses", GSON.toJson(addresses))
        put("address_verified", addressVerified)
        put("photo_url", photoUrl)
    }

    companion object {
        private val GSON = Gson()
        private val PAIRS = object : TypeToken<ArrayList<Array<String>>>() {}.type
        private val ADDRESSES = object : TypeToken<List<ReturnAddressFragment.Address>>() {}.type

        /**
         * The contact in the cursor's current row, which holds every column.
         */
        @JvmStatic
        fun fromCursor(cursor: Cursor) = ContactDetail().apply {
            fun text(column: String): String? = cursor.getString(cursor.getColumnIndexOrThrow(column))
            apiContactId = text("_id")?.toLong()
            firstName = text("first_name")
            lastName = text("last_name")
            apiEmailMain = text("email")
            emailAddresses = GSON.fromJson<List<Array<String>>>(text("emails"), PAIRS) ?: emptyList()
            phones = GSON.fromJson<List<Array<String>>>(text("phones"), PAIRS) ?: emptyList()
            address = text("address")
            apiCity = text("city")
            apiState = text("state")
            apiZip = text("zip")
            apiCountry = text("country")
            addresses = GSON.fromJson<List<ReturnAddressFragment.Address>>(text("addresses"), ADDRESSES) ?: emptyList()
            addressVerified = text("address_verified")
            photoUrl = text("photo_url")
        }

        /**
         * The ISO 3166 alpha-2 code of a country given by code (alpha-2 or alpha-3) or English
         * name, e.g. "United States" or "USA" give "US"; anything else is returned as it is.
         */
        fun tryToFormatCountry(country: String?): String? {
            val name = country?.trim() ?: return null
            return Locale.getISOCountries().firstOrNull { code ->
                val locale = Locale("", code)
                code.equals(name, true) || locale.isO3Country.equals(name, true) ||
                        locale.getDisplayCountry(Locale.US).equals(name, true)
            } ?: country
        }
    }
}
