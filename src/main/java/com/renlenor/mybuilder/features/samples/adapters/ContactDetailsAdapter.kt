/*
 * Whether emailListener is non-null, fixed at construction, decides whether the list shows emails
 * or addresses. In email mode each row shows the email part of a [type, email] pair; in address
 * mode, the formatted address. Selection is kept as an index with -1 for none, and every change
 * redraws all rows. The address error shows only under the selected row, and a tap hands the row's
 * value, not its index, to the listener of the current mode.
 */
package com.renlenor.mybuilder.features.samples.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.features.samples.ReturnAddressFragment
import com.renlenor.mybuilder.interfaces.ItemClickListener
import com.renlenor.mybuilder.ui.widgets.PaintedImageView

/**
 * A contact's emails (with an email listener) or addresses (with an address listener); the chosen
 * row is checked, and an address error shows under the chosen address.
 */
class ContactDetailsAdapter(
    private val emailListener: ItemClickListener.OnClickListener<String>?,
    private val addressListener: ItemClickListener.OnOneClickListener<ReturnAddressFragment.Address>?
) : RecyclerView.Adapter<ContactDetailsAdapter.ViewHolder>() {

    /**
     * If both listeners are given, emails win; if neither is, addresses are shown and taps do
     * nothing.
     */
    private val showsEmails = emailListener != null

    /**
     * [type, email] pairs.
     */
    var emails: List<Array<String>> = emptyList()
        private set
    var addresses: List<ReturnAddressFragment.Address> = emptyList()
        private set
    /**
     * -1 matches no position, so no row is checked.
     */
    private var selectedEmailIndex = -1
    private var selectedAddressIndex = -1
    private var addressError: String? = null

    fun getSelectedEmailIndex() = selectedEmailIndex

    fun getSelectedAddressIndex() = selectedAddressIndex

    fun setEmailsData(emails: List<Array<String>>) {
        this.emails = emails
        notifyDataSetChanged()
    }

    fun setAddressesData(addresses: List<ReturnAddressFragment.Address>) {
        this.addresses = addresses
        notifyDataSetChanged()
    }

    fun selectEmail(email: String) {
        // Matches on the email part (index 1) and takes the first match; an unknown email gives -1
        // and clears the check.
        selectedEmailIndex = emails.indexOfFirst { it[1] == email }
        notifyDataSetChanged()
    }

    /**
     * Choosing an address clears the error of the one chosen before.
     */
    fun selectAddress(address: ReturnAddressFragment.Address) {
        // indexOf uses the data class equals, so an equal copy of a listed address selects it; an
        // unknown one gives -1.
        selectedAddressIndex = addresses.indexOf(address)
        addressError = null
        notifyDataSetChanged()
    }

    fun setAddressError(error: String?) {
        addressError = error
        notifyDataSetChanged()
    }

    override fun getItemCount() = if (showsEmails) emails.size else addresses.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_contact_detail, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The comparison is made against the whole if-expression: in email mode with
        // selectedEmailIndex 2, only position 2 is selected.
        val selected = position == if (showsEmails) selectedEmailIndex else selectedAddressIndex
        holder.value.text = if (showsEmails) emails[position][1] else addresses[position].formattedAddress
        holder.check.visibility = if (selected) View.VISIBLE else View.INVISIBLE
        // The text is set on every row but shown only on the selected one, so a recycled row never
        // keeps a stale error visible.
        holder.error.text = addressError
        holder.error.visibility = if (selected && addressError != null) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            // The two listener types name their methods differently: onItemClick for emails,
            // onItemClicked for addresses.
            if (showsEmails) emailListener?.onItemClick(emails[position][1])
            else addressListener?.onItemClicked(addresses[position])
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val value: TextView = view.findViewById(R.id.detail_value)
        val error: TextView = view.findViewById(R.id.detail_error)
        val check: PaintedImageView = view.findViewById(R.id.detail_check)
    }
}
