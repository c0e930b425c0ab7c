/*
 * Shows one contact's photo, email addresses and filtered full addresses in two lists, and lets
 * the user pick one of each. Once both are picked, the contact, email and address go to the
 * activity-scoped picker view model. The contact is loaded from the database by the id in the
 * fragment arguments and pushed into the shared contact view model, whose observed details then
 * fill both adapters. While the view exists, verification errors are shown on the address list
 * instead of by the hosting SendSampleActivity, which gets its observation back in onDestroyView.
 */
package com.renlenor.mybuilder.features.samples

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.base.BaseFragment
import com.renlenor.mybuilder.data.database.ContactsDbHelper
import com.renlenor.mybuilder.data.managers.LocalizationManager
import com.renlenor.mybuilder.data.managers.ThemeManager
import com.renlenor.mybuilder.data.remote.ContactDetail
import com.renlenor.mybuilder.features.samples.adapters.ContactDetailsAdapter
import com.renlenor.mybuilder.features.samples.viewmodels.ContactViewModel
import com.renlenor.mybuilder.features.samples.viewmodels.ContactsPickerViewModel
import com.renlenor.mybuilder.features.samples.viewmodels.VerifyViewModel
import com.renlenor.mybuilder.interfaces.ItemClickListener
import com.squareup.picasso.Picasso

class SelectInfoFragment : BaseFragment(), ItemClickListener.OnOneClickListener<ReturnAddressFragment.Address>, ItemClickListener.OnClickListener<String> {

    /**
     * Stays null until an email row is tapped, and then holds index 1 of that row.
     */
    var selectedEmail: String? = null

    /**
     * Stays null until an address row is tapped, and then holds the adapter's entry at its
     * selected index.
     */
    var selectedAddress: ReturnAddressFragment.Address? = null

    private var contactId: String? = null

    private var contactDetail: ContactDetail? = null

    lateinit var emailsAdapter: ContactDetailsAdapter

    lateinit var addressesAdapter: ContactDetailsAdapter

    private lateinit var contactModel: ContactViewModel

    private lateinit var pickerViewModel: ContactsPickerViewModel

    private lateinit var verifyViewModel: VerifyViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All three view models are scoped to the activity, so the same instances are shared with
        // the host and other fragments. activity!! throws if the fragment is not attached.
        contactModel = ViewModelProviders.of(activity!!).get(ContactViewModel::class.java)
        pickerViewModel = ViewModelProviders.of(activity!!).get(ContactsPickerViewModel::class.java)
        verifyViewModel = ViewModelProviders.of(activity!!).get(VerifyViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateMenu(view, LocalizationManager.translate(getString(R.string.title_address_verify_info)))
        setHasOptionsMenu(true)

        // Without arguments, contactDetail stays null, and selectIfNotNull would later throw on
        // contactDetail!!.
        if (arguments != null) {
            contactId = arguments!!.getString(KEY_CONTACT_ID)
            contactDetail = ContactsDbHelper.getContactById(contactId)
        }

        // TextUtils.isEmpty is true for null, so no load is attempted when there is no detail or
        // no photo URL.
        if (!TextUtils.isEmpty(contactDetail?.photoUrl)) {
            Picasso.get().load(contactDetail?.photoUrl).fit().centerCrop()
                    .error(R.drawable.ic_contact_picture_360_holo_light)
                    .into(view.findViewById<ImageView>(R.id.detail_contact_picture))
        }

        view.findViewById<RecyclerView>(R.id.addresses_list).setHasFixedSize(true)
        view.findViewById<RecyclerView>(R.id.addresses_list).addItemDecoration(DividerItemDecoration(context, LinearLayout.VERTICAL))

        addressesAdapter = ContactDetailsAdapter(null, this)

        view.findViewById<RecyclerView>(R.id.addresses_list).adapter = addressesAdapter

        view.findViewById<RecyclerView>(R.id.emails_list).setHasFixedSize(true)
        view.findViewById<RecyclerView>(R.id.emails_list).addItemDecoration(DividerItemDecoration(context, LinearLayout.VERTICAL))

        emailsAdapter = ContactDetailsAdapter(this, null)

        view.findViewById<RecyclerView>(R.id.emails_list).adapter = emailsAdapter

        // Removes the observers owned by the activity so that, while this view lives, only the
        // observer below reacts to verification errors.
        verifyViewModel.getErrorMessage().removeObservers(activity as SendSampleActivity)
        verifyViewModel.getErrorMessage().observe(viewLifecycleOwner, Observer {
            // After the error is shown on the address list, the message is reset so the same error
            // is not handled again.
            if (it != null) {
                addressesAdapter.setAddressError(it.message)
                verifyViewModel.resetMessage()
            }
        })

        // Null details map to empty lists, which clears both adapters.
        contactModel.getContactDetails().observe(viewLifecycleOwner, Observer { contactDetail ->
            emailsAdapter.setEmailsData(contactDetail?.emailAddresses ?: emptyList())
            addressesAdapter.setAddressesData(contactDetail?.fullAddressesFiltered ?: emptyList())
        })

        // Called after the observer is registered, so the database copy reaches both adapters
        // through the observer above.
        contactModel.presetContact(contactDetail)
    }

    override fun onDestroyView() {
        // Hands error observation back to the activity, undoing the removeObservers call made in
        // onViewCreated.
        super.onDestroyView()
        (activity as SendSampleActivity).observeErrorMessage()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_credit_fragment, menu)
        // Tints the edit icon with the theme accent. Color.parseColor throws
        // IllegalArgumentException if the accent string cannot be parsed.
        menu?.findItem(R.id.action_edit)?.icon?.colorFilter = PorterDuffColorFilter(Color.parseColor(ThemeManager.ACCENT_COLOR()), PorterDuff.Mode.SRC_ATOP)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item != null) {
            when (item.itemId) {
                R.id.action_edit -> {
                    // The fragment itself is passed, so the permission and edit results come back
                    // to the two callbacks below.
                    contactModel.editContact(this)
                    true
                }
                else -> {
                    super.onOptionsItemSelected(item)
                }
            }
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Always returns true, even for a null item, which is ignored.
     */
    override fun onItemClicked(item: ReturnAddressFragment.Address?): Boolean {
        item?.let {
            addressesAdapter.selectAddress(it)
            // The selection is read back from the adapter's list at its selected index rather than
            // taken from the clicked item.
            selectedAddress = addressesAdapter.addresses[addressesAdapter.getSelectedAddressIndex()]
            selectIfNotNull()
        }
        return true
    }

    override fun onItemClick(item: String?) {
        item?.let {
            emailsAdapter.selectEmail(it)
            // Each email entry is indexed, and element 1 becomes the selected value.
            selectedEmail = emailsAdapter.emails[emailsAdapter.getSelectedEmailIndex()][1]
            selectIfNotNull()
        }
    }

    /**
     * Runs after every tap once both values are set, so changing either choice sends the pair
     * again.
     */
    fun selectIfNotNull() {
        if (selectedAddress != null && selectedEmail != null) {
            pickerViewModel.selectContactAddressAndEmail(this.contactDetail!!, selectedEmail!!, selectedAddress!!)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSIONS_REQUEST_EDIT_CONTACT) {
            // An empty grantResults array, as happens when the request is cancelled, is treated
            // like a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                contactModel.editContact(this)
            } else {
                showError(LocalizationManager.translate(getString(R.string.error)))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an edit that returns RESULT_OK reloads the contact; a cancelled edit leaves the
        // lists unchanged.
        if (requestCode == REQUEST_EDIT_CONTACT && resultCode == Activity.RESULT_OK) {
            contactModel.updateContact()
        }
    }

    fun showError(error: String?) {
        // The toast text is the translated error label, a space, and the given text; a null error
        // is printed as "null".
        Toast.makeText(context, LocalizationManager.translate(getString(R.string.error)) + " " + error, Toast.LENGTH_SHORT).show()
    }

    fun showEmpty() {
        Toast.makeText(context, LocalizationManager.translate(getString(R.string.empty)), Toast.LENGTH_SHORT).show()
    }

    companion object {
        private const val KEY_CONTACT_ID = "detail_contact_id"
        private const val PERMISSIONS_REQUEST_EDIT_CONTACT = 4
        private const val REQUEST_EDIT_CONTACT = 10012

        @JvmStatic
        fun newInstance(contactId: String?): SelectInfoFragment {
            val fragment = SelectInfoFragment()
            val args = Bundle()
            args.putString(KEY_CONTACT_ID, contactId)
            fragment.arguments = args
            return fragment
        }
    }
}
