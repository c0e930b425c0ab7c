/*
 * Stores one product's credit allowance as a Realm object that can also be parcelled and built
 * from JSON. The custom deserialize reads a flat JSON object: known keys set the counters, and
 * every other key becomes a ProductExpireDate. The RealmList field is parcelled through the nested
 * parceler object.
 */
package com.renlenor.mybuilder.features.samples.data.Credits

import android.os.Parcelable

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.renlenor.mybuilder.interfaces.RealmListParceler

import io.realm.RealmList
import io.realm.RealmObject

import java.lang.reflect.Type

import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.WriteWith

@Parcelize
open class ProductAllowance(
        @Expose
        @SerializedName("id") var id: String? = null,

        @Expose
        @SerializedName("total") var total: Int = 0,

        @Expose
        @SerializedName("points") var points: Int? = null,

        @Expose
        @SerializedName("points_per_credit") var pointsPerCredit: Int? = null,

        @Expose
        @SerializedName("no-expiration") var noExpiration: Int = 0,

        @SerializedName("product_expire_dates") var productExpireDates: @WriteWith<ProductAllowance.ProductAllowanceListParceler> RealmList<ProductExpireDate> = RealmList()

) : RealmObject(), Parcelable, JsonDeserializer<ProductAllowance> {

    /**
     * Writes into and returns this same instance rather than a new one, and never sets id; if json
     * is not a JsonObject, the instance comes back unchanged.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ProductAllowance {

        val jsonObject = json as? JsonObject
        if (jsonObject != null){

            // Reset so that a repeated call does not append dates to an earlier list.
            productExpireDates = RealmList()
            for (prop in jsonObject.entrySet()){
                // For {"total": 5, "k": 3}, total becomes 5 and one ProductExpireDate("k", 3) is
                // added; a value that asInt cannot read throws.
                when(prop.key){
                    "total" -> total = prop.value.asInt
                    "points" -> points = prop.value.asInt
                    "points_per_credit" -> pointsPerCredit = prop.value.asInt
                    "no-expiration" -> noExpiration = prop.value.asInt
                    // any other key is an expiry date mapped to its credit value
                    else -> productExpireDates.add(ProductExpireDate(prop.key, prop.value.asInt))

                }
            }

        }

        return this
    }

    /**
     * Supplies the element class that RealmListParceler needs to parcel productExpireDates.
     */
    object ProductAllowanceListParceler : RealmListParceler<ProductExpireDate> {
        override val clazz = ProductExpireDate::class.java

    }

}
