/*
 * Handles picks in the country spinner of EditAddressActivity. A picked name is stored on the
 * activity's address, the state spinner or the free-text state field is shown according to
 * Country.isAmerica, and the activity then re-checks whether saving is allowed.
 */
package com.renlenor.mybuilder.helpers

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.enums.Country
import com.renlenor.mybuilder.extensions.setShow
import com.renlenor.mybuilder.ui.widgets.TitleTextEdit

class CountrySelectedListener (
        val adapter: ArrayAdapter<*>,
        val activity: EditAddressActivity,
        val countries: List<*>) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
        // Position 0 is ignored, so picking the first entry leaves the stored country and the
        // field visibility as they were.
        if (position > 0) {
            activity.address.country = adapter.getItem(position) as String?

            // states
            val useStates = Country.isAmerica(activity, activity.address.country)
            activity.findViewById<Spinner>(R.id.spinner_states).setShow(useStates)
            activity.findViewById<TitleTextEdit>(R.id.edt_state).setShow(!useStates)

            activity.checkEnabledSave()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) { }
}
