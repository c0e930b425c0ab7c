/*
 * Models a response whose allowances key maps to an allowance summary and whose server key maps to
 * a nullable Server.
 */
package com.renlenor.mybuilder.features.samples.data.Credits

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.renlenor.mybuilder.features.samples.data.Server

open class AllowanceSummaryResponse(
    @Expose @SerializedName("allowances") var allowanceSummary: AllowanceSummary,
    @Expose @SerializedName("server") var server: Server? = null
)
