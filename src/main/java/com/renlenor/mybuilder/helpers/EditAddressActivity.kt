/*
 * Edits a recipient's address passed in the launching intent and returns it as the activity
 * result. onCreate reads the extras, sets hints and text watchers, and installs the spinners; the
 * fields are filled from the address only once the country list arrives from
 * ReturnAddressViewModel. Each edit, spinner pick or CountrySelectedListener call writes into the
 * shared address object and calls checkEnabledSave. The view model's answer comes back through
 * isAllInfoPresent and enables or greys out the Save menu item. Choosing Save puts the address in
 * the result intent under EXTRA_ADDRESS and finishes.
 */
package com.renlenor.mybuilder.helpers

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.base.BaseActivityNoAnimation
import com.renlenor.mybuilder.data.managers.LocalizationManager
import com.renlenor.mybuilder.data.managers.ThemeManager
import com.renlenor.mybuilder.features.samples.ReturnAddressFragment
import com.renlenor.mybuilder.features.samples.viewmodels.ContactsPickerViewModel
import com.renlenor.mybuilder.features.samples.viewmodels.ReturnAddressViewModel
import com.renlenor.mybuilder.ui.widgets.TitleTextEdit

class EditAddressActivity : BaseActivityNoAnimation() {
    private var recipient: ContactsPickerViewModel.Recipient? = null
    private var contactId: String? = null
    private lateinit var returnAddressModel: ReturnAddressViewModel

    /**
     * Mutable address shared by CountrySelectedListener, every field watcher and the state
     * spinner. It must be assigned in onCreate before any of them runs, or reading the lateinit
     * throws.
     */
    internal lateinit var address: ReturnAddressFragment.Address

    companion object {
        private const val EXTRA_CONTACT_ID = "contact_id"
        private const val EXTRA_RECIPIENT = "recipient"
        const val EXTRA_ADDRESS = "address"

        @JvmStatic
        fun newInstance(act: AppCompatActivity, contactId: String? = null, recipient: ContactsPickerViewModel.Recipient?): Intent {
            return Intent(act, EditAddressActivity::class.java).apply {
                putExtra(EXTRA_CONTACT_ID, contactId)
                putExtra(EXTRA_RECIPIENT, recipient)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_address)
        returnAddressModel = ViewModelProviders.of(this).get(ReturnAddressViewModel::class.java)

        initToolbar()
        // init field
        intent.extras?.run {
            contactId = getString(EXTRA_CONTACT_ID)
            recipient = getParcelable(EXTRA_RECIPIENT)
            address = recipient?.address!!
        }

        initFields()
        initSpinners()

        // Each new value from the view model restyles the Save item, and a null value counts as
        // false.
        returnAddressModel.isAllInfoPresent().observe(this, Observer {
            initSaveButton(it == true)
        })
    }

    /**
     * Copies the address into the widgets. It needs the countries adapter to exist, so it is
     * called from the countries observer. Each setText fires the watchers from initFields, which
     * write the same text back into address and re-run checkEnabledSave.
     */
    fun initAddress() {
        findViewById<TitleTextEdit>(R.id.address_primary).setText(address.primary)
        findViewById<TitleTextEdit>(R.id.address_secondary).setText(address.secondary)
        findViewById<TitleTextEdit>(R.id.city).setText(address.city)

        // country
        var pos = (findViewById<Spinner>(R.id.spinner_countries).adapter as ArrayAdapter<String>?)?.getPosition(address.country) ?: 0
        // check if country is abbr
        if (pos < 1 && address.country?.length == 2) {
            // getPosition returns -1 when the value is missing, and ?: 0 only covers a missing
            // adapter. So a two-letter country that is not found, or that matches index 0, is
            // looked up again by the full name from the view model.
            pos = (findViewById<Spinner>(R.id.spinner_countries).adapter as ArrayAdapter<String>?)?.getPosition(returnAddressModel.getFullCountryName(address.country)) ?: 0
        }
        findViewById<Spinner>(R.id.spinner_countries).setSelection(pos)

        // state
        val statePos = (findViewById<Spinner>(R.id.spinner_states).adapter as ArrayAdapter<CharSequence>?)?.getPosition(address.state) ?: 0
        // The state is set on both the spinner and the text field, because which one is shown
        // depends on the country handled by CountrySelectedListener.
        findViewById<Spinner>(R.id.spinner_states).setSelection(statePos)
        findViewById<TitleTextEdit>(R.id.edt_state).setText(address.state)

        findViewById<TitleTextEdit>(R.id.zip_code).setText(address.zip)
    }

    fun initToolbar() {
        setSupportActionBar(findViewById(R.id.main_toolbar))
        // The !! needs setSupportActionBar above to have installed main_toolbar from the layout.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = LocalizationManager.translate(getString(R.string.title_address_verify))
        findViewById<Toolbar>(R.id.main_toolbar)
                .setBackgroundColor(Color.parseColor(ThemeManager.HEADER_BACKGROUND()))
        findViewById<Toolbar>(R.id.main_toolbar)
                .navigationIcon?.setColorFilter(Color.parseColor(ThemeManager.ACCENT_COLOR()), PorterDuff.Mode.SRC_ATOP)
    }

    fun initFields() {
        // Hints for the required fields are the translated label, a space and the translated
        // asterisk string; address_secondary and the state field get no hint here.
        findViewById<TitleTextEdit>(R.id.address_primary).hint = LocalizationManager.translate(getString(R.string.sample_address)) + " " + LocalizationManager.translate(getString(R.string.share_setup_asterisk))
        findViewById<TitleTextEdit>(R.id.city).hint = LocalizationManager.translate(getString(R.string.city)) + " " + LocalizationManager.translate(getString(R.string.share_setup_asterisk))
        findViewById<TitleTextEdit>(R.id.zip_code).hint = LocalizationManager.translate(getString(R.string.zip_postal_code)) + " " + LocalizationManager.translate(getString(R.string.share_setup_asterisk))

        // Each watcher updates its address property on every keystroke, storing an empty string
        // for null text, then asks the view model to re-check completeness.
        findViewById<TitleTextEdit>(R.id.address_primary).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                address.primary = s?.toString() ?: ""
                checkEnabledSave()
            }
        })

        findViewById<TitleTextEdit>(R.id.address_secondary).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                address.secondary = s?.toString() ?: ""
                checkEnabledSave()
            }
        })

        findViewById<TitleTextEdit>(R.id.city).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                address.city = s?.toString() ?: ""
                checkEnabledSave()
            }
        })

        findViewById<TitleTextEdit>(R.id.edt_state).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                address.state = s?.toString() ?: ""
                checkEnabledSave()
            }
        })

        findViewById<TitleTextEdit>(R.id.zip_code).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                address.zip = s?.toString() ?: ""
                checkEnabledSave()
            }

        })
    }

    private fun initSpinners() {
        // countries
        returnAddressModel.countries.observe(this, Observer { countries ->
            countries?.let {
                // A null list is skipped. Otherwise the adapter and the listener are rebuilt on
                // each emission, and initAddress then refills every field from address, which by
                // then holds any edits made so far.
                val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, it)
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                findViewById<Spinner>(R.id.spinner_countries).adapter = adapter
                findViewById<Spinner>(R.id.spinner_countries).onItemSelectedListener = CountrySelectedListener(adapter, this, it)
                initAddress()
            }
        })

        // states
        val stateAdapter = ArrayAdapter.createFromResource(this, R.array.states_short, android.R.layout.simple_spinner_item)
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // States come from a fixed resource array, while countries come from the view model.
        findViewById<Spinner>(R.id.spinner_states).adapter = stateAdapter
        findViewById<Spinner>(R.id.spinner_states).prompt = LocalizationManager.translate(getString(R.string.state_select))
        findViewById<Spinner>(R.id.spinner_states).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
                // As with countries, position 0 never updates address.state.
                if (position > 0) {
                    address.state = stateAdapter.getItem(position)?.toString()
                    checkEnabledSave()
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) { }
        }

    }

    fun checkEnabledSave() {
        // Called by the field watchers, both spinner listeners and CountrySelectedListener. The
        // result is not returned here; it arrives through the isAllInfoPresent observer set up in
        // onCreate.
        returnAddressModel.checkAllInfoPresent(address)
    }

    // region options menu
    var save: MenuItem? = null
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_send_sample_fragment, menu)
        // This id comes from com.renlenor.monat.R and must match the one checked in
        // onOptionsItemSelected.
        save = menu?.findItem(com.renlenor.monat.R.id.action_save)
        // save stays null until this runs, so earlier initSaveButton calls have no effect. The
        // button starts from the last isAllInfoPresent value and then follows the next ones.
        initSaveButton(returnAddressModel.isAllInfoPresent().value == true)
        return true
    }

    /**
     * Colours the whole Save title with the accent colour when enabled and grey otherwise, then
     * sets isEnabled. While save is still null, both assignments are skipped.
     */
    private fun initSaveButton(enabled: Boolean) {
        val menuItemTitle = LocalizationManager.translate(getString(R.string.save))
        val spannableTitle = SpannableString(menuItemTitle)
        spannableTitle.setSpan(ForegroundColorSpan(if (enabled) Color.parseColor(ThemeManager.ACCENT_COLOR()) else Color.GRAY), 0, spannableTitle.length, 0)
        save?.title = spannableTitle
        save?.isEnabled = enabled
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            item.itemId == com.renlenor.monat.R.id.action_save -> {
                // The edited address goes back to the caller under EXTRA_ADDRESS with RESULT_OK,
                // and the activity closes right after.
                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra(EXTRA_ADDRESS, address)
                })
                finish()
                true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
    // endregion options menu

}
