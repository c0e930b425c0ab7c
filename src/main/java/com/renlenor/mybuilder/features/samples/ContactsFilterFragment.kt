/*
 * Lists the stored contacts and narrows them as the user types: each change of the search text
 * runs ContactsDbHelper.searchContacts on an IO thread, then hands the result to the adapter on
 * the main thread. Tapping a row passes the contact's id to the ContactsPickerViewModel shared
 * through the activity. When that model marks the contact as needing its address and email chosen,
 * this fragment opens SelectInfoFragment for it. The text subscription is held in a
 * CompositeDisposable that is cleared when the view goes away.
 */
package com.renlenor.mybuilder.features.samples

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.jakewharton.rxbinding2.widget.RxTextView
import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.base.BaseFragment
import com.renlenor.mybuilder.data.database.ContactsDbHelper
import com.renlenor.mybuilder.data.managers.LocalizationManager
import com.renlenor.mybuilder.data.remote.ContactDetail
import com.renlenor.mybuilder.features.samples.viewmodels.ContactsPickerViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The stored contacts, narrowed by the search box; tapping one picks it as a recipient.
 */
class ContactsFilterFragment : BaseFragment() {

    private lateinit var pickerViewModel: ContactsPickerViewModel
    private val disposable = CompositeDisposable()
    private val adapter = ContactsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this fragment and SendSampleFragment share one picker state.
        pickerViewModel = ViewModelProviders.of(activity!!).get(ContactsPickerViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_contacts_filter, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateMenu(view, LocalizationManager.translate(getString(R.string.select_contact)))
        view.findViewById<RecyclerView>(R.id.contacts_list).adapter = adapter
        val search = view.findViewById<EditText>(R.id.search)
        search.hint = LocalizationManager.translate(getString(R.string.search_contacts))
        // RxBinding emits the current text on subscribe, so the list fills with the results for
        // the initial (usually empty) text before any typing.
        disposable.add(RxTextView.textChanges(search)
            .observeOn(Schedulers.io())
            .map { ContactsDbHelper.searchContacts(it.toString()) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                adapter.contacts = it
                adapter.notifyDataSetChanged()
            })
        // A contact with several addresses or emails has them chosen first.
        pickerViewModel.getContactToComplete().observe(viewLifecycleOwner, Observer { contactId ->
            if (contactId != null) {
                // Reset before navigating, because LiveData hands its last value to every new
                // observer, and a recreated view would otherwise open the same contact again.
                pickerViewModel.resetState()
                (activity as SendSampleActivity).onItemClicked(SelectInfoFragment.newInstance(contactId))
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() rather than dispose() keeps the CompositeDisposable usable, so a recreated view
        // can add a new subscription.
        disposable.clear()
    }

    private inner class ContactsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Replaced whole by each search result, followed by a full redraw.
         */
        var contacts: List<ContactDetail> = emptyList()

        override fun getItemCount() = contacts.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val contact = contacts[position]
            // Non-null names are joined with a space: first "Ann" and last null gives "Ann", and
            // both null gives an empty line.
            holder.itemView.findViewById<TextView>(android.R.id.text1).text =
                listOfNotNull(contact.firstName, contact.lastName).joinToString(" ")
            holder.itemView.findViewById<TextView>(android.R.id.text2).text = contact.apiEmailMain
            // A null API id is passed on as null.
            holder.itemView.setOnClickListener { pickerViewModel.selectContact(contact.apiContactId?.toString()) }
        }
    }
}
