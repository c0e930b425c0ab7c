/*
 * Shows and edits the signed-in user's contact details: name, email, phone, bio, an optional
 * distributor id, an optional password pair, an optional return address and an avatar photo. It
 * runs in one of three modes, chosen from the hosting activity's intent: plain settings, share
 * setup or account creation. Fields are prefilled from UserManager, and every field watcher and
 * spinner listener re-runs isAllNeededInfoPresent to enable or disable the save button. Address
 * edits collect in `address`, which is both filled from and pushed to the activity-scoped
 * ReturnAddressViewModel. A camera or gallery photo becomes the avatar and its Uri is held in
 * fileUri. UserContactInformationPresenter receives the collected values on save or account
 * creation; it is attached in onViewCreated and detached in onDestroyView.
 */
package com.renlenor.mybuilder.features.account_settings

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.data.managers.LocalizationManager
import com.renlenor.mybuilder.data.managers.ThemeManager
import com.renlenor.mybuilder.data.managers.UserManager
import com.renlenor.mybuilder.extensions.gone
import com.renlenor.mybuilder.extensions.show
import com.renlenor.mybuilder.features.account_settings.contracts.UserContactInformationContract
import com.renlenor.mybuilder.features.account_settings.presenters.UserContactInformationPresenter
import com.renlenor.mybuilder.features.people_feed.FooterPolicyFragment
import com.renlenor.mybuilder.features.samples.ReturnAddressFragment
import com.renlenor.mybuilder.features.samples.viewmodels.ReturnAddressViewModel
import com.renlenor.mybuilder.ui.DialogFactory
import com.renlenor.mybuilder.utils.Utils
import com.renlenor.mybuilder.utils.Validator
import com.renlenor.mybuilder.utils.transformation.CircleTransform
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_contact_info.*

import org.apache.commons.validator.routines.EmailValidator

class UserContactInformationFragment : FooterPolicyFragment(), UserContactInformationContract.View {

    /**
     * True when the activity intent carries "extra_create_account"; only presence is checked. It
     * shows the password fields and routes the save button to createContact instead of
     * saveUserData.
     */
    private var createAccount: Boolean = false
    // true when the hosting activity was started with ACCOUNT_INFO_TITLE
    private var shareSetup: Boolean = false

    /**
     * Used only by isAllNeededInfoPresent to check the email field's syntax.
     */
    private val mEmailValidator: EmailValidator = EmailValidator.getInstance()
    private lateinit var mPresenter: UserContactInformationPresenter
    /**
     * Uri of a newly chosen avatar, handed to the presenter on save or account creation. It stays
     * null while no new photo was picked, is set to an empty Uri when the user deletes the photo,
     * and is cleared again by resetImageUri.
     */
    private var fileUri: Uri? = null
    /**
     * FileProvider Uri given to the camera as EXTRA_OUTPUT. The result is read back through
     * currentPhotoPath, not through this Uri.
     */
    private var photoUri: Uri? = null
    /**
     * Absolute path of the temp file made by createImageFile. Reading it before it is set throws,
     * so the camera branch of onActivityResult needs either createImageFile or the restore in
     * onCreate to have run first.
     */
    private lateinit var currentPhotoPath: String
    /**
     * Most recent progress dialog from showDialog. A null message dismisses only this one.
     */
    private var dialog: ProgressDialog? = null
    /**
     * Chooses which dialog an avatar tap opens: take or upload while true, choose or delete while
     * false.
     */
    private var isDefaultAvatar: Boolean = false

    /**
     * Obtained from the activity rather than from this fragment. Every fragment that asks the same
     * activity for this ViewModel therefore gets the same instance and the same address LiveData.
     */
    private lateinit var returnAddressModel: ReturnAddressViewModel
    /**
     * Working copy of the return address. Address watchers and spinners write into it, and
     * initSaveUi's click handler pushes it to the ViewModel.
     */
    var address: ReturnAddressFragment.Address = ReturnAddressFragment.Address()

    /**
     * Spinners report their first selection when the adapter is set and the address LiveData first
     * fills the fields. These flags let that setup pass without re-checking the save button, and
     * make the address watchers attach only once per view.
     */
    private var addressFirstChange = true
    private var countryFirstChange = true
    private var stateFirstChange = true

    companion object {
        val TAG: String = UserContactInformationFragment::class.java.simpleName
        /**
         * Used only as an intent-extra key whose presence turns on share setup; its value is never
         * read.
         */
        const val ACCOUNT_INFO_TITLE = "account_info_title"
        /**
         * Result set on the activity by finish when onBackPressed returns false.
         */
        const val RESULT_CODE = 999111
        /**
         * Request code for the camera capture. The gallery pick uses
         * CAPTURE_PHOTO_ACTIVITY_REQUEST_CODE below.
         */
        private const val CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100
        private const val CAPTURE_PHOTO_ACTIVITY_REQUEST_CODE = 102
        /**
         * Permission request codes. onRequestPermissionsResult maps each one back to the
         * permission it asked for.
         */
        private const val REQUEST_EXTERNAL_PERMISSION = 98
        private const val REQUEST_CAMERA_PERMISSION = 99
        private const val KEY_PHOTO_PATH = "current_photo_path"

        fun newInstance(): UserContactInformationFragment {
            return UserContactInformationFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // activity!! throws if the fragment is not attached; onCreate runs after attachment.
        returnAddressModel = ViewModelProviders.of(activity!!).get(ReturnAddressViewModel::class.java)
        // The camera may outlive this process; its file path comes back with the saved state.
        savedInstanceState?.getString(KEY_PHOTO_PATH)?.let { currentPhotoPath = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The isInitialized check is needed because reading an unset lateinit throws. With no
        // photo taken, nothing is saved.
        if (::currentPhotoPath.isInitialized) outState.putString(KEY_PHOTO_PATH, currentPhotoPath)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contact_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new presenter is made for every view and detached in onDestroyView, so it never
        // outlives the view it updates.
        mPresenter = UserContactInformationPresenter(activity)
        mPresenter.attachView(this)

        setHasOptionsMenu(true)
        // Both modes are read from the activity intent's extras on every view creation.
        shareSetup = activity?.intent?.hasExtra(ACCOUNT_INFO_TITLE) ?: false
        createAccount = activity?.intent?.hasExtra("extra_create_account") ?: false
        // Share setup uses the rectangular contact_info_avatar and hides the round avatar. Other
        // modes show the collapse layout, the round avatar and the divider.
        if (shareSetup) {
            updateMenu(view, LocalizationManager.translate(getString(R.string.share_contact_information)), R.drawable.ic_arrow_back_black_24dp)
            contact_info_avatar_layout.show()
            contact_avatar.gone()
            avatar_divider.gone()
        } else {
            updateMenu(view, LocalizationManager.translate(getString(R.string.share_setup)))
            collapse_layout.show()
            contact_avatar.show()
            avatar_divider.show()
            account_title.setText(LocalizationManager.translate(getString(R.string.share_setup)))
        }
        // This suffix marks every required field. The same suffix is added to the distributor id
        // hint in setUserDetails.
        val asterisk = " " + LocalizationManager.translate(getString(R.string.share_setup_asterisk))
        disclaimer.setText(LocalizationManager.translate(getString(R.string.required)) + asterisk)
        first_name.hint =
            LocalizationManager.translate(getString(R.string.first_name)) + asterisk
        last_name.hint =
            LocalizationManager.translate(getString(R.string.last_name)) + asterisk
        detail_address.hint =
            LocalizationManager.translate(getString(R.string.email_address)) + asterisk
        password.hint = LocalizationManager.translate(getString(R.string.share_setup_password)) + asterisk
        password2.hint = LocalizationManager.translate(getString(R.string.share_setup_confirm_password)) + asterisk

        // Must run before the enableSaveButton call below, because that check reads the fields
        // this fills.
        setUserDetails()
        // In share setup or account creation, save starts disabled until the watchers find every
        // required field filled. In plain settings it starts enabled when the stored details pass,
        // labelled "confirm" unless shareSetup.
        enableSaveButton(!shareSetup && !createAccount && isAllNeededInfoPresent(), !createAccount)
        mPresenter.saveActivityWasInitiated()
        // Spinner adapters must exist before initAddress's observer calls getPosition on them. The
        // states adapter is set at once here, but the countries adapter waits for its LiveData.
        initSpinners()
        initAddress()
        initOnContactImageClick()
        // Account creation sets up its own save handler here. Otherwise the save handler is left
        // to initSaveUi.
        if (createAccount)
            initAccountCreate(mPresenter.isShowSamples())
        else
            mPresenter.checkReturnAddressNeeded()
    }

    override fun onResume() {
        super.onResume()

        // The main watchers are attached in onResume, which comes after onViewCreated. The setText
        // calls made by setUserDetails therefore do not fire them.
        first_name.addTextChangedListener(textWatcher)
        last_name.addTextChangedListener(textWatcher)
        detail_address.addTextChangedListener(textWatcher)
        cell_phone.addTextChangedListener(textWatcher)
        distributor_id.addTextChangedListener(textWatcher)
        bio.addTextChangedListener(bioTextWatcher)
        password.addTextChangedListener(textWatcher)
        password2.addTextChangedListener(textWatcher)
    }

    override fun onPause() {
        super.onPause()

        // Removed in onPause so that onResume can attach them again without stacking duplicate
        // listeners.
        first_name.removeTextChangedListener(textWatcher)
        last_name.removeTextChangedListener(textWatcher)
        detail_address.removeTextChangedListener(textWatcher)
        cell_phone.removeTextChangedListener(textWatcher)
        distributor_id.removeTextChangedListener(textWatcher)
        bio.removeTextChangedListener(bioTextWatcher)
        password.removeTextChangedListener(textWatcher)
        password2.removeTextChangedListener(textWatcher)
    }

    /**
     * Shared by all main text fields. It recomputes the save state after every edit.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            enableSaveButton(isAllNeededInfoPresent())
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    /**
     * Updates the bio counter before re-checking the save button, so a bio over 400 characters
     * turns the counter red and disables save together.
     */
    private val bioTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            setCharacterLimit(s.length)
            enableSaveButton(isAllNeededInfoPresent())
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    /**
     * Account-creation mode. Showing password_layout makes isAllNeededInfoPresent require both
     * password fields, because it tests password_layout.isShown.
     */
    private fun initAccountCreate(showSamples: Boolean = false) {
        account_title.setText(LocalizationManager.translate(getString(R.string.create_account)))
        share_explanation.setText(LocalizationManager.translate(getString(R.string.create_account_desc)))
        if (showSamples) {
            description_not_registered.show()
            description_not_registered.setText(LocalizationManager.translate(getString(R.string.share_setup_not_registered)))
        }
        password_divider.show()
        password_layout.show()
        initOnAlreadyHaveClick()

        // Replaces any earlier click handler. Creating an account sends the passwords through
        // createContact, not saveUserData.
        action_save.setOnClickListener {
            createContact()
        }
        // Address fields appear only when samples are offered. Their values are never sent by
        // createContact.
        address_fields.visibility = if (showSamples) View.VISIBLE else View.GONE
    }

    /**
     * Save handler for settings and share setup. The address reaches the shared ViewModel only
     * when showSamples is true.
     */
    override fun initSaveUi(showSamples: Boolean) {
        address_fields.visibility = if (showSamples) View.VISIBLE else View.GONE

        action_save.setOnClickListener {
            // The user data is handed to the presenter first, then the current address is pushed
            // to the ViewModel in the same click.
            saveUserData()
            if (showSamples)
                returnAddressModel.setReturnAddress(address)
        }
    }

    private fun initSpinners() {
        // Each countries emission builds a new adapter and listener. The first selection callback
        // that follows is the one countryFirstChange skips.
        returnAddressModel.countries.observe(viewLifecycleOwner, Observer { countries ->
            val countryAdapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_item, countries)
            countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinner_countries.adapter = countryAdapter
            spinner_countries.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, l: Long) {
                    // The country name is taken from the adapter item at the selected position.
                    address.country = countryAdapter.getItem(position)?.toString()
                    if (!countryFirstChange)
                        enableSaveButton(isAllNeededInfoPresent())
                    countryFirstChange = false
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {
                }
            }
        })
        // States come from the states_short string array and are set synchronously, unlike
        // countries.
        val stateSpinnerAdapter = ArrayAdapter.createFromResource(
            context!!, R.array.states_short,
            android.R.layout.simple_spinner_item
        )
        stateSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        spinner_states.adapter = stateSpinnerAdapter
        spinner_states.prompt = LocalizationManager.translate(getString(R.string.state_select))
        spinner_states.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, l: Long) {
                // Position 0 is never stored, so choosing it leaves address.state as it was and
                // does not re-check the save button.
                if (position > 0) {
                    address.state = stateSpinnerAdapter.getItem(position)?.toString()
                    if (!stateFirstChange)
                        enableSaveButton(isAllNeededInfoPresent())
                }
                // Cleared even when position 0 arrives, so only the very first callback is
                // skipped.
                stateFirstChange = false
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }
        }
    }

    private fun initAddress() {
        // Each emission overwrites the address fields and the working copy. Later emissions fire
        // the address watchers, which are attached by then, and those re-check the save button.
        returnAddressModel.returnAddress.observe(viewLifecycleOwner, object : Observer<ReturnAddressFragment.Address> {
            override fun onChanged(address: ReturnAddressFragment.Address?) {
                address?.let {
                    address_primary.setText(it.primary)
                    address_secondary.setText(it.secondary)
                    city.setText(it.city)

                    // `?: 0` covers only a missing adapter, for example when the returned address
                    // arrives before any countries emission. In that case position 0 is selected.
                    spinner_countries.setSelection((spinner_countries.adapter as ArrayAdapter<CharSequence>?)?.getPosition(it.country) ?: 0)
                    spinner_states.setSelection((spinner_states.adapter as ArrayAdapter<CharSequence>?)?.getPosition(it.state) ?: 0)
                    // The state goes both to the spinner and to the free-text edt_state field.
                    edt_state.setText(it.state)
                    zip_code.setText(it.zip)

                    // Values are copied field by field into this fragment's own Address instance;
                    // the observed object itself is not kept.
                    this@UserContactInformationFragment.address.primary = it.primary
                    this@UserContactInformationFragment.address.secondary = it.secondary
                    this@UserContactInformationFragment.address.city = it.city
                    this@UserContactInformationFragment.address.zip = it.zip
                    this@UserContactInformationFragment.address.country = it.country
                    this@UserContactInformationFragment.address.state = it.state

                    // The address watchers are attached only after the setText calls above, so the
                    // first fill neither overwrites `address` through them nor re-checks the save
                    // button.
                    if (addressFirstChange) {
                        initFields()
                        addressFirstChange = false
                    }
                }
            }
        })
    }

    /**
     * Each address watcher writes on onTextChanged and maps null text to "". Every keystroke keeps
     * `address` current and re-checks the save button.
     */
    private val primaryWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            address.primary = s?.toString() ?: ""
            enableSaveButton(isAllNeededInfoPresent())
        }
    }

    private val secondaryWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            address.secondary = s?.toString() ?: ""
            enableSaveButton(isAllNeededInfoPresent())
        }
    }

    private val zipWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            address.zip = s?.toString() ?: ""
            enableSaveButton(isAllNeededInfoPresent())
        }
    }

    /**
     * Called once per view, from initAddress's first emission, so each address field carries
     * exactly one watcher.
     */
    private fun initFields() {
        address_primary.addTextChangedListener(primaryWatcher)
        address_secondary.addTextChangedListener(secondaryWatcher)
        city.addTextChangedListener(cityWatcher)
        edt_state.addTextChangedListener(stateWatcher)
        zip_code.addTextChangedListener(zipWatcher)
    }

    private val cityWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            address.city = s?.toString() ?: ""
            enableSaveButton(isAllNeededInfoPresent())
        }
    }

    /**
     * Writes the same address.state as the states spinner does, so whichever changes last decides
     * the value.
     */
    private val stateWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            address.state = s?.toString() ?: ""
            enableSaveButton(isAllNeededInfoPresent())
        }
    }

    private fun isAllNeededInfoPresent(): Boolean {
        val hasFirstName = (first_name.text ?: "").isNotEmpty()
        val hasLastName = (last_name.text ?: "").isNotEmpty()
        val hasDistId = (distributor_id.text ?: "").isNotEmpty()
        // Equivalent to "not required, or present". Example: with the change flag on and the field
        // empty, the result is false.
        val validDistId = (hasDistId && UserManager.isChangeDistributorId()) || !UserManager.isChangeDistributorId()

        val email = detail_address.text?.toString().orEmpty()
        val emailPostfix = "@mailinator.com"
        val validEmail = email.isNotEmpty() && !email.contains(emailPostfix) && mEmailValidator.isValid(email)
        // 400 must match the limit in setCharacterLimit. A 401-character bio fails here and shows
        // red there.
        val validBio = bio.text?.let { it.length <= 400 } ?: true

        var passwordFilled = true
        // isShown is true only when the layout and all its ancestors are visible and attached.
        // Hidden password fields therefore never block save.
        if (password_layout.isShown) {
            // Matching is not checked here; createContact checks it with Validator.checkPasswords.
            passwordFilled = (password.text ?: "").isNotEmpty() && (password2.text ?: "").isNotEmpty()
        }
        return hasFirstName && hasLastName && validDistId && validEmail && validBio && passwordFilled
    }

    /**
     * The label reads "confirm" only when translateConfirm is true and not in share setup.
     * Watchers use the default false, so the first edit switches it to "save".
     */
    private fun enableSaveButton(enable: Boolean, translateConfirm: Boolean = false) {
        action_save.text =
            if (translateConfirm && !shareSetup) LocalizationManager.translate(getString(R.string.confirm))
            else LocalizationManager.translate(getString(R.string.save))
        // Enabled uses ThemeManager's accent color, parsed as a color string; disabled uses
        // lighter_gray.
        action_save.setTextColor(if (enable) Color.parseColor(ThemeManager.ACCENT_COLOR()) else ContextCompat.getColor(context!!, R.color.lighter_gray))
        action_save.isEnabled = enable
    }

    override fun resetImageUri() {
        fileUri = null
    }

    /**
     * Each field is filled only when Utils.isValidString accepts the stored value, so empty stored
     * data leaves hints visible.
     */
    override fun setUserDetails() {
        val firstName = UserManager.getFirstName()
        val lastName = UserManager.getLastName()
        val email = UserManager.getDisplayEmail()
        val phone = UserManager.getDisplayPhone()
        val bio = UserManager.getDisplayBio()

        if (Utils.isValidString(firstName)) first_name.setText(firstName)
        if (Utils.isValidString(lastName)) last_name.setText(lastName)
        // A stored email containing "@mailinator.com" is not shown. The user must type another
        // one, which isAllNeededInfoPresent also requires.
        if (Utils.isValidString(email)) if (!email.contains("@mailinator.com")) detail_address.setText(email)
        if (Utils.isValidString(phone)) cell_phone.setText(phone)
        if (Utils.isValidString(bio)) {
            this@UserContactInformationFragment.bio.setText(bio)
            // The counter is set here because bioTextWatcher is not attached yet and would not
            // fire for this setText.
            setCharacterLimit(bio.length)
        } else setCharacterLimit(0)

        // The distributor field is shown only when the id may be changed. saveUserData and
        // createContact send it only while it is visible.
        if (UserManager.isChangeDistributorId()) {
            val asterisk = " " + LocalizationManager.translate(getString(R.string.share_setup_asterisk))
            distributor_id.hint = LocalizationManager.translate(getString(R.string.distributor_id)) + asterisk
            distributor_id.visibility = View.VISIBLE
            distributor_id_explanation.visibility = View.VISIBLE
            var distId = UserManager.getDistributorId()
            // A stored id starting with "SCU" is shown as empty, which leaves the required field
            // unfilled.
            if (distId != null && distId.startsWith("SCU"))
                distId = ""
            distributor_id.setText(distId)
        }

        initAvatarPhoto()
    }

    /**
     * Avatar precedence: an https URL is loaded first, then a drawable built from the display
     * name, then the locally stored avatar Uri decoded from disk. Only the URL case sets
     * isDefaultAvatar to false. An IOException while decoding is only printed.
     */
    private fun initAvatarPhoto(contactInfo: Boolean = activity?.intent?.hasExtra(ACCOUNT_INFO_TITLE)
        ?: false) {
        val url = UserManager.getAvatarHttps()
        val avatarUri = UserManager.getAvatar(context!!.packageName)
        val nameInitials = UserManager.getDisplayName()

        isDefaultAvatar = true
        if (Utils.isValidString(url)) {
            isDefaultAvatar = false
            // NO_CACHE on both memory and network makes Picasso fetch the URL again instead of
            // reusing a cached image.
            if (contactInfo)
                Picasso.get().load(url).fit().centerCrop(Gravity.CENTER).placeholder(R.drawable.ic_round_contact).memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE).into(contact_info_avatar)
            else
                Picasso.get().load(url).fit().centerInside().transform(CircleTransform()).placeholder(R.drawable.ic_round_contact)
                    .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(contact_avatar)
        } else if (!TextUtils.isEmpty(nameInitials)) {
            setDefaultAvatar(nameInitials)
        } else if (avatarUri != null) {
            try {
                val bitmap = getBitmapFromUri(Uri.parse(avatarUri))
                if (bitmap != null)
                    setImageBitmap(bitmap)
                else
                    setImageResource(R.drawable.ic_round_contact)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    private fun setImageBitmap(photo: Bitmap) {
        if (shareSetup)
            contact_info_avatar.setImageBitmap(photo)
        else
            contact_avatar.setImageBitmap(photo)
    }

    private fun setImageResource(@DrawableRes resourceId: Int) {
        if (shareSetup)
            contact_info_avatar.setImageResource(resourceId)
        else
            contact_avatar.setImageResource(resourceId)
    }

    /**
     * Share setup uses the rectangular initials drawable; other modes use the round one.
     */
    private fun setDefaultAvatar(nameInitials: String) {
        if (shareSetup)
            contact_info_avatar.setImageDrawable(Utils.rectIconFromName(nameInitials))
        else
            contact_avatar.setImageDrawable(Utils.iconFromName(nameInitials))
    }

    /**
     * Handles both CAMERA and READ_EXTERNAL_STORAGE. On grant it opens the camera or the gallery.
     * Otherwise it explains, if Android asks for a rationale, and then requests the permission.
     */
    private fun checkPhotoPermissions(perms: String) {
        // Checked against the application context, so the answer does not depend on this
        // fragment's state.
        val permissionCheck =
            ContextCompat.checkSelfPermission(activity!!.applicationContext, perms)
        // Any permission other than CAMERA, compared ignoring case, is handled as gallery access.
        val isCameraPerms = perms.equals(Manifest.permission.CAMERA, ignoreCase = true)
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            if (isCameraPerms) initCamera()
            else initPhotos()
        } else if (shouldShowRequestPermissionRationale(perms)) {
            // display alert and invoke permission request on success
            val message = if (isCameraPerms) LocalizationManager.translate(
                getString(
                    R.string.permission_camera_explanation
                )
            ) else LocalizationManager.translate(getString(R.string.permission_photo_explanation))
            // The explanation dialog has only a neutral button, which requests the permission and
            // then dismisses the dialog.
            val builder = AlertDialog.Builder(activity)
            builder.setNeutralButton(
                LocalizationManager.translate(getString(R.string.okay)),
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        requestPermissions(
                            arrayOf(perms), if (isCameraPerms) REQUEST_CAMERA_PERMISSION
                            else REQUEST_EXTERNAL_PERMISSION
                        )
                        dialog.dismiss()
                    }
                })
            val dialog = builder.create()
            dialog.setMessage(message)
            dialog.setTitle(LocalizationManager.translate(getString(R.string.permissions_required)))
            dialog.show()
        } else {
            // Reached on a first request, or after the user chose not to be asked again. In that
            // second case Android returns a denial without showing a prompt.
            requestPermissions(
                arrayOf(perms),
                if (isCameraPerms) REQUEST_CAMERA_PERMISSION else REQUEST_EXTERNAL_PERMISSION
            )
        }

    }

    /**
     * Needs an app that handles ACTION_IMAGE_CAPTURE and a temp file to write into. Either failure
     * shows the generic error toast and launches nothing.
     */
    private fun initCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(context!!.packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }

            if (photoFile != null) {
                // The authority comes from the fileprovider string resource and must match the
                // provider declared for the app.
                photoUri = FileProvider.getUriForFile(
                    this.activity!!,
                    activity!!.getString(R.string.fileprovider), photoFile
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                startActivityForResult(takePictureIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE)
            } else {
                Toast.makeText(
                    context,
                    LocalizationManager.translate(getString(R.string.error)),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            Toast.makeText(
                context,
                LocalizationManager.translate(getString(R.string.error)),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Creates a uniquely named file such as JPEG_yyyyMMdd_HHmmss_<random>.jpg in the app's
     * external Pictures directory. It records the path in currentPhotoPath before the camera
     * starts.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = activity!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val imageFile = File.createTempFile(imageFileName, ".jpg", storageDir)
        currentPhotoPath = imageFile.absolutePath
        return imageFile
    }

    /**
     * Opens the gallery picker for external images; the result returns under
     * CAPTURE_PHOTO_ACTIVITY_REQUEST_CODE.
     */
    private fun initPhotos() {
        val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        if (photoPickerIntent.resolveActivity(context!!.packageManager) != null) {
            startActivityForResult(photoPickerIntent, CAPTURE_PHOTO_ACTIVITY_REQUEST_CODE)
        } else {
            Toast.makeText(
                context,
                LocalizationManager.translate(getString(R.string.error)),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Both image paths decode, rotate and crop the image, turn the bitmap into a Uri with
     * Utils.getImageUri, show it, store it via UserManager.setAvatar and keep it in fileUri for
     * the next save.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // An image that cannot be decoded counts as no image, as in the gallery branch.
                val bitmap =
                    Utils.cropAndResize(Utils.rotateBitmap(currentPhotoPath)) ?: return
                // The saved avatar Uri points to the processed bitmap, not to the raw camera file.
                val photo = Utils.getImageUri(activity!!, bitmap)
                setImageBitmap(bitmap)
                UserManager.setAvatar(photo.toString())
                fileUri = photo
                isDefaultAvatar = false
            }
        } else if (requestCode == CAPTURE_PHOTO_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            // data!! assumes the picker always returns an intent on RESULT_OK.
            val uri = data!!.data
            val photo: Bitmap?
            try {
                photo = getBitmapFromUri(uri)
            } catch (e: IOException) {
                e.printStackTrace()
                return
            }

            if (photo == null) {
                return
            }

            setImageBitmap(photo)
            val uriBitmap = Utils.getImageUri(activity!!, photo)
            UserManager.setAvatar(uriBitmap.toString())
            fileUri = uriBitmap
            isDefaultAvatar = false
        }
        // Runs after any RESULT_OK, whatever the request code. A new photo alone cannot enable
        // save while required fields are missing. The early returns above skip this line.
        if (resultCode == Activity.RESULT_OK && isAllNeededInfoPresent()) enableSaveButton(true)
    }

    /**
     * Resolves the Uri to a file path, rotates the decoded image upright and then crops and
     * resizes it. The result can be null.
     */
    @Throws(IOException::class)
    private fun getBitmapFromUri(uri: Uri?): Bitmap? {
        val realPath = Utils.getRealPathFromURI(activity, uri)
        val rotatedBitmap = Utils.rotateBitmap(realPath)
        return Utils.cropAndResize(rotatedBitmap)
    }

    /**
     * A grant calls checkPhotoPermissions again, which now finds the permission granted and opens
     * the camera or gallery. A denial does nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_EXTERNAL_PERMISSION -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                checkPhotoPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
            REQUEST_CAMERA_PERMISSION -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                checkPhotoPermissions(Manifest.permission.CAMERA)
        }
    }


    /**
     * Builds the map the presenter saves. Email and phone are each stored under two keys, and the
     * distributor id is added only while its field is visible.
     */
    private fun saveUserData() {
        val userDataMap = HashMap<String, String>()
        val first = first_name.text.toString()
        val last = last_name.text.toString()
        // Example: "Ann" and "Lee" give "Ann Lee"; "Ann" with an empty last name gives "Ann" with
        // no trailing space.
        val displayName = first + if (last.isNotEmpty()) " $last" else ""
        userDataMap["display_name"] = displayName
        userDataMap["first_name"] = first
        userDataMap["last_name"] = last
        val email = detail_address.text.toString()
        userDataMap["display_email"] = email
        userDataMap["email"] = email
        val phone = cell_phone.text.toString()
        userDataMap["display_phone"] = phone
        userDataMap["phone"] = phone
        userDataMap["display_bio"] = bio.text.toString()
        if (distributor_id.visibility == View.VISIBLE) userDataMap["updated_distributor_id"] =
            distributor_id.text.toString()
        // fileUri is null when no new photo was chosen.
        mPresenter.saveUserData(userDataMap, fileUri)
    }

    /**
     * The bio counter shows the current length against 400 and turns red from 401 characters on.
     */
    private fun setCharacterLimit(current: Int) {
        bioLimit.text = getString(R.string.bio_character_limit, current, 400)
        val color = if (current > 400) R.color.red else R.color.gray
        bioLimit.setTextColor(ContextCompat.getColor(activity!!, color))
    }

    /**
     * A non-null message always creates a new dialog and replaces the reference. A null message
     * dismisses only the latest one.
     */
    override fun showDialog(message: String?) {
        if (message == null) {
            dialog?.dismiss()
        } else {
            dialog = ProgressDialog(context)
            dialog?.setMessage(message)
            dialog?.setCancelable(false)
            dialog?.show()
        }
    }

    /**
     * Checks are done in order: password match, then required fields, then the distributor id. The
     * first failure shows an error toast and stops. Only after all pass is the keyboard hidden and
     * the presenter called.
     */
    private fun createContact() {
        val password = password.text.toString()
        val confirmPassword = password2.text.toString()

        if (!Validator.checkPasswords(password, confirmPassword)) {
            showError(LocalizationManager.translate(getString(R.string.account_settings_passwords_mismatch)))
            return
        }

        val first = first_name.text.toString()
        val last = last_name.text.toString()
        val email = detail_address.text.toString()
        val confirm = password2.text.toString()
        val distId = distributor_id.text.toString()
        val phone = cell_phone.text.toString()
        // trim { it <= ' ' } strips spaces and control characters, so a name made only of spaces
        // counts as empty.
        if (first.trim { it <= ' ' }.isEmpty() || last.trim { it <= ' ' }.isEmpty() || email.trim { it <= ' ' }.isEmpty() || password.trim { it <= ' ' }
                .isEmpty() || confirm.trim { it <= ' ' }.isEmpty()) {
            showError(LocalizationManager.translate(getString(R.string.required)))
            return
        }
        if (distributor_id.visibility == View.VISIBLE && distributor_id.text.toString().trim { it <= ' ' }
                .isEmpty()) {
            showError(LocalizationManager.translate(getString(R.string.required)))
            return
        }
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view?.windowToken, 0)
        // The id sent is null when the field is hidden. Example: visible with "123" sends "123";
        // an empty visible field never gets here.
        var distIdSend = if (distributor_id.visibility == View.VISIBLE) {
            if (distributor_id.text != null) distId else ""
        } else
            null
        // An empty string is turned into null, so the presenter receives either a non-empty id or
        // null.
        distIdSend = if (distIdSend.isNullOrEmpty()) null else distIdSend
        mPresenter.saveUser(first, last, email, phone, password, fileUri, distIdSend)
    }

    /**
     * The round avatar and the pick-photo view share one listener, and isDefaultAvatar is read at
     * tap time.
     */
    private fun initOnContactImageClick() {
        val clickListener = View.OnClickListener {
            if (isDefaultAvatar)
                showTakeOrUploadPhotoDialog()
            else
                showChooseOrDeletePhotoDialog()
        }
        contact_avatar.setOnClickListener(clickListener)
        contact_pick_photo.setOnClickListener(clickListener)
    }

    /**
     * Neutral opens the gallery, positive opens the camera and negative cancels. Both picks go
     * through the permission check first.
     */
    private fun showTakeOrUploadPhotoDialog() {
        val clickListener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_NEUTRAL -> {
                    checkPhotoPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                    dialog.dismiss()
                }
                DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
                DialogInterface.BUTTON_POSITIVE -> {
                    checkPhotoPermissions(Manifest.permission.CAMERA)
                    dialog.dismiss()
                }
            }
        }
        DialogFactory.showTakeOrUploadPhoto(context, clickListener).show()
    }

    /**
     * Neutral deletes the photo: it shows the initials again, clears the stored avatar and sets
     * fileUri to an empty Uri. The empty Uri is different from null, which means no new photo.
     * Positive goes on to the take or upload dialog.
     */
    private fun showChooseOrDeletePhotoDialog() {
        val clickListener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_NEUTRAL -> {
                    isDefaultAvatar = true
                    setDefaultAvatar(UserManager.getDisplayName())
                    UserManager.setAvatar("")
                    fileUri = Uri.parse("")
                    enableSaveButton(isAllNeededInfoPresent())
                    dialog.dismiss()
                }
                DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
                DialogInterface.BUTTON_POSITIVE -> {
                    showTakeOrUploadPhotoDialog()
                    dialog.dismiss()
                }
            }
        }
        DialogFactory.showChooseOrDeletePhoto(context, clickListener).show()
    }

    /**
     * Only the text after the first statement and its trailing space is colored red, so just the
     * log-in label stands out.
     */
    private fun initOnAlreadyHaveClick() {
        already_have_account.visibility = View.VISIBLE
        val logInStatement =
            LocalizationManager.translate(getString(R.string.share_setup_account_already)) + " "
        val spannableString =
            SpannableString(logInStatement + LocalizationManager.translate(getString(R.string.log_in_label)))
        spannableString.setSpan(
            ForegroundColorSpan(Color.RED),
            logInStatement.length, spannableString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        already_have_account.text = spannableString
        already_have_account.setOnClickListener { onAlreadyHaveClick() }
    }

    /**
     * Sends a local broadcast with "broadcast-key" set to "action-logout". Anonymous users also
     * get the "user_wants_to_login_from_anon" flag; the receiver decides what follows.
     */
    private fun onAlreadyHaveClick() {
        val intent = Intent("application-broadcast")
        if (UserManager.isUserAnonymous())
            intent.putExtra("user_wants_to_login_from_anon", true)
        intent.putExtra("broadcast-key", "action-logout")
        LocalBroadcastManager.getInstance(context!!).sendBroadcast(intent)
    }

    override fun showUserUpdateSuccessView() {
        Toast.makeText(activity, LocalizationManager.translate(getString(R.string.profile_update_success)), Toast.LENGTH_LONG).show()
    }

    /**
     * The translated error label is prefixed to the message, so a null error still shows the
     * label, followed by "null".
     */
    override fun showError(error: String?) {
        Toast.makeText(
            context,
            LocalizationManager.translate(getString(R.string.error)) + ": " + error,
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Closes the activity with RESULT_CODE only when the base class's onBackPressed returns false.
     */
    override fun finish() {
        if (!onBackPressed()) {
            activity?.setResult(RESULT_CODE)
            activity?.finish()
        }
    }

    /**
     * Removes the address watchers from the old view and detaches the presenter, so no callback
     * reaches a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        address_primary.removeTextChangedListener(primaryWatcher)
        address_secondary.removeTextChangedListener(secondaryWatcher)
        city.removeTextChangedListener(cityWatcher)
        zip_code.removeTextChangedListener(zipWatcher)
        // A recreated view gets its watchers again from the first emission it observes.
        addressFirstChange = true
        mPresenter.detachView()
    }
}
