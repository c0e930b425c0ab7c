/*
 * Shows the recipient's current address and lets the user replace it through EditAddressActivity
 * before confirming. The arguments carry the contact id, the recipient and a sample key, and the
 * view models come from the hosting activity. Tapping the address row starts EditAddressActivity
 * with request code 1400. A RESULT_OK reply that carries an "address" extra swaps recipient for a
 * new Recipient built from the old one and that address, and updates the label to match. Save
 * sends the recipient and its current address to selectVerifiedAddress.
 */
package com.renlenor.mybuilder.features.samples

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.base.BaseFragment
import com.renlenor.mybuilder.data.managers.LocalizationManager
import com.renlenor.mybuilder.data.managers.ThemeManager
import com.renlenor.mybuilder.features.samples.data.Sample
import com.renlenor.mybuilder.features.samples.viewmodels.ContactViewModel
import com.renlenor.mybuilder.features.samples.viewmodels.ContactsPickerViewModel
import com.renlenor.mybuilder.features.samples.viewmodels.SendSampleViewModel
import com.renlenor.mybuilder.features.samples.viewmodels.VerifyViewModel
import com.renlenor.mybuilder.helpers.EditAddressActivity
import com.renlenor.mybuilder.ui.widgets.TranslatedText

class VerifyInfoFragment : BaseFragment() {


    private var sample: Sample? = null
    /**
     * Replaced on a successful edit result, and its address is what save sends, so there is no
     * separate selection field.
     */
    private var recipient: ContactsPickerViewModel.Recipient? = null
    private var contactId: String? = null
    private lateinit var model: SendSampleViewModel
    private lateinit var contactModel: ContactViewModel
    private lateinit var verifyViewModel: VerifyViewModel

    companion object {
        private const val EXTRA_RECIPIENT = "recipient"
        private const val EXTRA_CONTACT_ID = "contact_id"

        @JvmStatic
        fun newInstance(
            contactId: String? = null,
            recipient: ContactsPickerViewModel.Recipient?,
            sampleKey: String?
        ): VerifyInfoFragment {
            val verifyInfoFragment = VerifyInfoFragment()
            verifyInfoFragment.arguments = Bundle().apply {
                putString(EXTRA_CONTACT_ID, contactId)
                putParcelable(EXTRA_RECIPIENT, recipient)
                putString("sample_extra", sampleKey)
            }
            return verifyInfoFragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        verifyViewModel = ViewModelProviders.of(activity!!).get(VerifyViewModel::class.java)
        contactModel = ViewModelProviders.of(activity!!).get(ContactViewModel::class.java)
        model = ViewModelProviders.of(activity!!).get(SendSampleViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_verify_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateMenu(view, LocalizationManager.translate(getString(R.string.title_address_verify)))
        setHasOptionsMenu(true)

        // The fragment itself is the lifecycle owner, so this observer lives as long as the
        // fragment rather than its view.
        model.getSample(arguments?.getString("sample_extra")).observe(this, Observer {
            sample = it
        })

        arguments?.let { args ->
            recipient = args.getParcelable(EXTRA_RECIPIENT)
            contactId = args.getString(EXTRA_CONTACT_ID)
        }

        // If either recipient or its address is null, the label gets null text.
        requireView().findViewById<TranslatedText>(R.id.tvSelectedAddress).text =
                recipient?.address?.formattedAddress

        requireView().findViewById<RelativeLayout>(R.id.llSelectedAddressContainer).setOnClickListener {
            // The host must be an AppCompatActivity or the cast throws. The 1400 request code must
            // match the check in onActivityResult.
            startActivityForResult(
                EditAddressActivity.newInstance(activity!! as AppCompatActivity, contactId, recipient),
                1400
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled edit, another request code or a missing Intent leaves recipient and the
        // label unchanged.
        if (requestCode == 1400 && resultCode == Activity.RESULT_OK && data != null) {
            val address = data.getParcelableExtra<ReturnAddressFragment.Address>("address")
            if (address != null) {
                // Requires a recipient from the arguments. The label is refreshed too, so the
                // screen shows the address that save will send.
                recipient = ContactsPickerViewModel.Recipient(recipient!!, address)
                requireView().findViewById<TranslatedText>(R.id.tvSelectedAddress).text = address.formattedAddress
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_verify_address, menu)
        // Same accent tint as the address-choice screen; an unparsable ACCENT_COLOR() throws there
        // as well.
        menu?.findItem(com.renlenor.monat.R.id.action_save)?.icon?.colorFilter = PorterDuffColorFilter(
            Color.parseColor(
                ThemeManager.ACCENT_COLOR()
            ), PorterDuff.Mode.SRC_ATOP
        )
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == com.renlenor.monat.R.id.action_save) {
            // recipient?.address!! throws a NullPointerException when the recipient or its address
            // is null, so save needs both to be set.
            verifyViewModel.selectVerifiedAddress(
                contactId,
                recipient,
                recipient?.address!!,
                sample
            )
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
