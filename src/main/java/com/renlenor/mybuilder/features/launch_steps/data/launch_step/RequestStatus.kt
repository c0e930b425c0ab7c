package com.renlenor.mybuilder.features.launch_steps.data.launch_step

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.renlenor.mybuilder.data.remote.users.User
import com.renlenor.mybuilder.features.localization_settings.Language

/**
 * Gson body of an API response. Only the languages of the languages index and the user that an
 * edit answers are read.
 */
class RequestStatus(
    @Expose
    @SerializedName("languages")
    val languages: List<Language>? = null,

    @Expose
    @SerializedName("user")
    val user: User? = null
)
