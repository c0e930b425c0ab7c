/*
 * Final screen of the send-sample flow: it inflates its layout, and Done finishes the hosting
 * activity, closing the whole flow rather than going back a step.
 */
package com.renlenor.mybuilder.features.samples

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.base.BaseFragment

/**
 * Shown once a sample is sent; Done closes the flow.
 */
class SuccessSampleFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_success_sample, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // activity is null if the fragment is detached, and the tap then does nothing.
        view.findViewById<Button>(R.id.done).setOnClickListener { activity?.finish() }
    }

    companion object {
        @JvmStatic
        fun newInstance() = SuccessSampleFragment()
    }
}
