package com.renlenor.mybuilder.data.remote

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One page of the user's contacts, and where it stands in the whole list.
 */
class ContactsWrapper(
    @Expose
    @SerializedName("contacts")
    var contacts: List<ContactDetail>? = null,

    @Expose
    @SerializedName("paging")
    var paging: Paging? = null
) {

    class Paging(
        /**
         * Contacts on all the pages together.
         */
        @Expose
        @SerializedName("count")
        var count: Int = 0,

        @Expose
        @SerializedName("next_page")
        var nextPage: Boolean = false
    )
}
