/*
 * Shows the sample named by the KEY_SAMPLE argument, its recipients and what sending costs. All
 * state lives in view models scoped to SendSampleActivity, so fragments the activity opens write
 * into the same models. A recipient verified through VerifyViewModel is added to
 * SendSampleViewModel, whose recipients and charges redraw this screen. Charges enable Send, which
 * shows progress and calls pay; a failure comes back through the payment error. Navigation always
 * goes through the host's onItemClicked.
 */
package com.renlenor.mybuilder.features.samples

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.base.BaseFragment
import com.renlenor.mybuilder.data.managers.LocalizationManager
import com.renlenor.mybuilder.features.samples.viewmodels.ContactsPickerViewModel
import com.renlenor.mybuilder.features.samples.viewmodels.SendSampleViewModel
import com.renlenor.mybuilder.features.samples.viewmodels.VerifyViewModel
import com.squareup.picasso.Picasso

/**
 * The sample, the recipients it goes to and what that costs; recipients are added through the
 * contacts filter, and Send pays and sends.
 */
class SendSampleFragment : BaseFragment() {

    private lateinit var model: SendSampleViewModel
    private lateinit var pickerViewModel: ContactsPickerViewModel
    private lateinit var verifyViewModel: VerifyViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        model = ViewModelProviders.of(activity!!).get(SendSampleViewModel::class.java)
        pickerViewModel = ViewModelProviders.of(activity!!).get(ContactsPickerViewModel::class.java)
        verifyViewModel = ViewModelProviders.of(activity!!).get(VerifyViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_send_sample, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateMenu(view, LocalizationManager.translate(getString(R.string.send_sample_title)))
        val host = activity as SendSampleActivity

        // With no arguments the sample key is null.
        model.getSample(arguments?.getString(KEY_SAMPLE)).observe(viewLifecycleOwner, Observer { sample ->
            view.findViewById<TextView>(R.id.sample_title).text = sample?.title
            // A picture is loaded only for a non-empty address; otherwise the image view is left
            // as it is.
            if (!sample?.previewUrl.isNullOrEmpty()) {
                Picasso.get().load(sample?.previewUrl).into(view.findViewById<ImageView>(R.id.sample_image))
            }
        })
        // A recipient whose address passed verification joins the list once.
        verifyViewModel.getVerifiedRecipient().observe(viewLifecycleOwner, Observer { recipient ->
            if (recipient != null) {
                model.addRecipient(recipient)
                // Resetting stops the same recipient from being added again when the last value is
                // redelivered, such as after the view is recreated.
                verifyViewModel.resetContact()
            }
        })
        model.getRecipients().observe(viewLifecycleOwner, Observer { recipients ->
            view.findViewById<TextView>(R.id.recipients).text =
                recipients?.joinToString("\n\n") { "${it.name}\n${it.email}\n${it.address?.formattedAddress}" }
        })
        model.getCharges().observe(viewLifecycleOwner, Observer { charges ->
            view.findViewById<TextView>(R.id.charges).text =
                charges?.let { getString(R.string.sample_charges, it.creditsUsed, it.creditsAvailable, it.amount / 100.0) }
            // Send stays disabled until charges have been computed.
            view.findViewById<Button>(R.id.send).isEnabled = charges != null
        })
        model.getPaymentError().observe(viewLifecycleOwner, Observer { error ->
            if (error != null) {
                // An empty message means the server gave none, so the translated generic failure
                // text is shown; the error is then reset so it appears once.
                host.showError(if (error.isEmpty()) LocalizationManager.translate(getString(R.string.payment_failed)) else error)
                model.resetError()
            }
        })
        // A contact chosen from a message may need its address and email chosen.
        pickerViewModel.getContactToComplete().observe(viewLifecycleOwner, Observer { contactId ->
            if (contactId != null) {
                pickerViewModel.resetState()
                // A contact that needs its address and email chosen opens SelectInfoFragment; the
                // state is reset first so it fires once.
                host.onItemClicked(SelectInfoFragment.newInstance(contactId))
            }
        })

        view.findViewById<Button>(R.id.add_recipient).setOnClickListener {
            // Each tap opens a new filter fragment.
            host.onItemClicked(ContactsFilterFragment())
        }
        view.findViewById<Button>(R.id.send).setOnClickListener {
            // Progress is shown before pay starts; the outcome comes back through the model's
            // observers.
            host.showProgress(true)
            model.pay()
        }
    }

    companion object {
        private const val KEY_SAMPLE = "sample_extra"
        private const val KEY_CONTACT_ID = "detail_contact_id"

        /**
         * Either value may be null, and it is then stored as null in the arguments.
         */
        @JvmStatic
        fun newInstance(sampleKey: String?, contactId: String?) = SendSampleFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_SAMPLE, sampleKey)
                putString(KEY_CONTACT_ID, contactId)
            }
        }
    }
}
