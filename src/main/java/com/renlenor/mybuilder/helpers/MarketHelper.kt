package com.renlenor.mybuilder.helpers

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * The market picked in MarketPickActivity, as it is handed back to the caller.
 */
@Parcelize
class MarketHelper(@JvmField val id: String, @JvmField val name: String?, @JvmField val flagUrl: String?) : Parcelable
