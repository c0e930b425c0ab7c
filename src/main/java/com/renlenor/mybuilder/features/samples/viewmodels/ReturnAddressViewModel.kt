package com.renlenor.mybuilder.features.samples.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.renlenor.mybuilder.data.managers.UserManager
import com.renlenor.mybuilder.features.samples.ReturnAddressFragment.Address

import java.util.Locale

/**
 * The return address that samples are sent from, kept in UserManager, and the lists its form
 * picks from.
 */
class ReturnAddressViewModel : ViewModel() {

    /**
     * Country names in English, sorted, after an empty first entry that stands for "none chosen".
     */
    val countries: LiveData<List<String>> = MutableLiveData<List<String>>().apply {
        value = listOf("") + Locale.getISOCountries().map { getFullCountryName(it)!! }.sorted()
    }

    private val mutableReturnAddress = MutableLiveData<Address>()
    val returnAddress: LiveData<Address> = mutableReturnAddress

    private val allInfoPresent = MutableLiveData<Boolean>()

    fun isAllInfoPresent(): LiveData<Boolean> = allInfoPresent

    /**
     * Stores the address as the user's return address and hands it to the observers.
     */
    fun setReturnAddress(address: Address) {
        UserManager.setReturnAddress(Gson().toJson(address))
        mutableReturnAddress.value = address
    }

    /**
     * The street, city, zip and country are required; the second line and the state are not.
     */
    fun checkAllInfoPresent(address: Address) {
        allInfoPresent.value = listOf(address.primary, address.city, address.zip, address.country).none { it.isNullOrBlank() }
    }

    /**
     * "US" gives "United States"; an unknown code comes back as it is.
     */
    fun getFullCountryName(iso2: String?): String? = iso2?.let { Locale("", it).getDisplayCountry(Locale.ENGLISH) }
}
