package com.renlenor.mybuilder.data.remote.users

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson body of users/check.json: the signed-in user.
 */
class CheckResult(
    @Expose
    @SerializedName("user")
    val user: User? = null
)
