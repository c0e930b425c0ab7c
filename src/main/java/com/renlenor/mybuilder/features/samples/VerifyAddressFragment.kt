/*
 * Shows the recipient's own address next to a suggested address and lets the user pick one before
 * saving. newInstance packs the contact id, recipient, suggested address and a sample key into the
 * arguments, and onCreate takes the view models from the hosting activity. onViewCreated unpacks
 * the arguments, starts with the suggested address selected and lets taps on the two rows switch
 * selectedAddress and the check marks. The save menu item passes contact id, recipient,
 * selectedAddress and the loaded sample to VerifyViewModel.selectVerifiedAddress.
 */
package com.renlenor.mybuilder.features.samples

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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.base.BaseFragment
import com.renlenor.mybuilder.data.managers.LocalizationManager
import com.renlenor.mybuilder.data.managers.ThemeManager
import com.renlenor.mybuilder.extensions.gone
import com.renlenor.mybuilder.extensions.show
import com.renlenor.mybuilder.features.samples.data.Sample
import com.renlenor.mybuilder.features.samples.viewmodels.ContactsPickerViewModel
import com.renlenor.mybuilder.features.samples.viewmodels.SendSampleViewModel
import com.renlenor.mybuilder.features.samples.viewmodels.VerifyViewModel
import com.renlenor.mybuilder.ui.widgets.PaintedImageView
import com.renlenor.mybuilder.ui.widgets.TranslatedText

class VerifyAddressFragment : BaseFragment() {


    /**
     * Filled by the getSample observer. It stays null until that LiveData emits, and a save before
     * then passes null on.
     */
    private var sample: Sample? = null
    private var recipient: ContactsPickerViewModel.Recipient? = null
    private var originalAddress: ReturnAddressFragment.Address? = null
    private var contactId: String? = null
    private var suggestedAddress: ReturnAddressFragment.Address? = null
    private lateinit var model: SendSampleViewModel
    /**
     * Assigned only inside the arguments block of onViewCreated, so it must be set there before a
     * save reads it; otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var selectedAddress: ReturnAddressFragment.Address
    private lateinit var verifyViewModel: VerifyViewModel
    private lateinit var pickContactsModel: ContactsPickerViewModel

    companion object {
        private const val EXTRA_SUGGESTED_ADDRESS = "suggested_address"
        private const val EXTRA_RECIPIENT = "recipient"
        private const val EXTRA_CONTACT_ID = "contact_id"

        /**
         * contactId and suggestedAddress default to null, but onViewCreated dereferences
         * suggestedAddress and recipient with !!, so callers must pass both non-null.
         */
        @JvmStatic
        fun newInstance(
            contactId: String? = null,
            recipient: ContactsPickerViewModel.Recipient?,
            suggestedAddress: ReturnAddressFragment.Address? = null,
            sampleKey: String?
        ): VerifyAddressFragment {
            val verifyAddressFragment = VerifyAddressFragment()
            verifyAddressFragment.arguments = Bundle().apply {
                putParcelable(EXTRA_SUGGESTED_ADDRESS, suggestedAddress)
                putParcelable(EXTRA_RECIPIENT, recipient)
                putString(EXTRA_CONTACT_ID, contactId)
                // The sample key uses a literal rather than a constant; onViewCreated reads the
                // same literal, so both must change together.
                putString("sample_extra", sampleKey)
            }
            return verifyAddressFragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // activity!! requires the fragment to be attached. Models from the activity's store are
        // the same instances that other fragments of that activity receive.
        pickContactsModel = ViewModelProviders.of(activity!!).get(ContactsPickerViewModel::class.java)
        verifyViewModel = ViewModelProviders.of(activity!!).get(VerifyViewModel::class.java)
        model = ViewModelProviders.of(activity!!).get(SendSampleViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_verify_address, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateMenu(view, LocalizationManager.translate(getString(R.string.title_address_verify)))
        setHasOptionsMenu(true)

        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // recreated view registers a fresh one.
        model.getSample(arguments?.getString("sample_extra")).observe(viewLifecycleOwner, Observer {
            sample = it
        })

        arguments?.let { args ->
            suggestedAddress = args.getParcelable(EXTRA_SUGGESTED_ADDRESS)
            recipient = args.getParcelable(EXTRA_RECIPIENT)
            contactId = args.getString(EXTRA_CONTACT_ID)
            // The original address is the recipient's own address; a missing recipient throws
            // here.
            originalAddress = recipient!!.address
            // The starting selection is the suggested address, which matches the single check mark
            // shown at the end of onViewCreated.
            selectedAddress = suggestedAddress!!
        }

        // A null address sets null text, so that row shows nothing.
        requireView().findViewById<TranslatedText>(R.id.tvSuggestedAddress).text = suggestedAddress?.formattedAddress
        requireView().findViewById<TranslatedText>(R.id.tvOriginalAddress).text =
                originalAddress?.formattedAddress
        // Each tap sets the selection and shows exactly one check mark, which keeps the icons in
        // step with selectedAddress. A tap on a missing original address does nothing.
        requireView().findViewById<RelativeLayout>(R.id.llSuggestedAddressContainer).setOnClickListener {
            selectedAddress = suggestedAddress!!
            requireView().findViewById<PaintedImageView>(R.id.ivCheckSuggested).show()
            requireView().findViewById<PaintedImageView>(R.id.ivCheckOriginal).gone()
        }
        requireView().findViewById<RelativeLayout>(R.id.llOriginalAddressContainer).setOnClickListener {
            selectedAddress = originalAddress ?: return@setOnClickListener
            requireView().findViewById<PaintedImageView>(R.id.ivCheckSuggested).gone()
            requireView().findViewById<PaintedImageView>(R.id.ivCheckOriginal).show()
        }

        // Only the suggested check is set here. ivCheckOriginal keeps whatever visibility the
        // layout gives it until a row is tapped.
        requireView().findViewById<PaintedImageView>(R.id.ivCheckSuggested).show()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_verify_address, menu)
        // Tints the save icon with the theme accent. Color.parseColor throws
        // IllegalArgumentException if ACCENT_COLOR() is not a parsable colour string.
        menu?.findItem(com.renlenor.monat.R.id.action_save)?.icon?.colorFilter = PorterDuffColorFilter(
            Color.parseColor(
                ThemeManager.ACCENT_COLOR()
            ), PorterDuff.Mode.SRC_ATOP
        )
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Returning true consumes the save click; any other item falls through to the superclass.
        if (item?.itemId == com.renlenor.monat.R.id.action_save) {
            verifyViewModel.selectVerifiedAddress(
                contactId,
                recipient,
                selectedAddress,
                sample
            )
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
