/*
 * Hosts the send-sample flow in one container view and swaps fragments there as view-model
 * LiveData emit. onCreate attaches the observers. A picked contact starts address verification,
 * and the resulting state opens a verify screen, an info screen or a can't-ship dialog. A
 * ready-to-pay signal starts a Stripe PaymentSession, and a payment success clears the back stack
 * and shows the success fragment. Google Pay and Stripe results both return through
 * onActivityResult, and OAuth responses arrive through onNewIntent.
 */
package com.renlenor.mybuilder.features.samples

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.base.BaseActivityNoAnimation
import com.renlenor.mybuilder.data.managers.LocalizationManager
import com.renlenor.mybuilder.features.app_launch.contracts.OauthLoginFragmentContract
import com.renlenor.mybuilder.features.downline_reporting.OauthManager
import com.renlenor.mybuilder.features.oauth.viewmodels.OauthViewModel
import com.renlenor.mybuilder.features.samples.data.Sample
import com.renlenor.mybuilder.features.samples.viewmodels.ContactsPickerViewModel
import com.renlenor.mybuilder.features.samples.viewmodels.SendSampleViewModel
import com.renlenor.mybuilder.features.samples.viewmodels.VerifyViewModel
import com.renlenor.mybuilder.interfaces.ItemClickListener
import com.renlenor.mybuilder.ui.ConfirmationDialog
import com.stripe.android.PaymentSession
import com.stripe.android.PaymentSessionConfig
import com.stripe.android.PaymentSessionData

/**
 * Acts as the navigation listener that fragments call through onItemClicked, and as the OAuth view
 * that OauthManager is built with.
 */
class SendSampleActivity : BaseActivityNoAnimation(),
    ItemClickListener.OnOneClickListener<Fragment>,
    OauthLoginFragmentContract.View {

    /**
     * Latest data reported by the payment session; only its selected payment method id is read.
     */
    private var mPaymentSessionData: PaymentSessionData? = null
    /**
     * Stays null until readyToPay emits true, so onActivityResult and onDestroy must null-check
     * it.
     */
    private var mPaymentSession: PaymentSession? = null

    private lateinit var model: SendSampleViewModel
    private lateinit var pickerViewModel: ContactsPickerViewModel
    private lateinit var verifyViewModel: VerifyViewModel

    private lateinit var googlePayManager: GooglePayManager

    internal lateinit var oauthViewModel: OauthViewModel
    lateinit var oauthManager: OauthManager

    /**
     * Payment and verification progress use separate fields so each can be dismissed on its own;
     * showing again creates a new dialog and overwrites the field.
     */
    private var progressDialog: ProgressDialog? = null
    private var verifyAddressProgressDialog: ProgressDialog? = null

    /**
     * Filled by the getSample observer and read when verification starts; it is still null, and is
     * passed as null, if a contact is picked before the sample arrives.
     */
    private var currentSample: Sample? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_samples)

        oauthManager = OauthManager(this, this)

        // Providers scoped to this activity return the same instances after configuration changes,
        // so state survives recreation.
        model = ViewModelProviders.of(this).get(SendSampleViewModel::class.java)
        pickerViewModel = ViewModelProviders.of(this).get(ContactsPickerViewModel::class.java)
        verifyViewModel = ViewModelProviders.of(this).get(VerifyViewModel::class.java)
        oauthViewModel = ViewModelProviders.of(this).get(OauthViewModel::class.java)

        // After recreation the fragment manager restores the existing fragment, and adding another
        // here would stack a duplicate in the container. This initial fragment is not on the back
        // stack.
        if (savedInstanceState == null) {
            val contactId: String? = intent.getStringExtra("detail_contact_id")
            supportFragmentManager.beginTransaction()
                .add(
                    R.id.container,
                    SendSampleFragment.newInstance(intent.getStringExtra("sample_extra"), contactId)
                )
                .commit()

        }

        // Every emission hides the payment progress, including false and null; only true resets
        // the flag and navigates.
        model.getPaymentSuccess().observe(this, object : Observer<Boolean> {
            override fun onChanged(success: Boolean?) {
                showProgress(false)
                if (success == true) {
                    model.resetSuccess()
                    // A null name with the inclusive flag pops every back-stack entry. The success
                    // fragment then replaces the container without being added to the back stack,
                    // so Back cannot return to the form.
                    supportFragmentManager.popBackStack(
                        null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                    )
                    supportFragmentManager.beginTransaction()
                        .setCustomAnimations(
                            R.anim.slide_in_bottom,
                            R.anim.stay
                        )
                        .replace(R.id.container, SuccessSampleFragment.newInstance())
                        .commit()
                }
            }
        })

        model.getReadyToPay().observe(this, object : Observer<Boolean> {
            override fun onChanged(readyToPay: Boolean?) {
                if (readyToPay == true) {
                    setupPaymentSession()
                }
            }
        })
        // init and isReadyToPay run before the googlePay observer is attached.
        googlePayManager = GooglePayManager(this, model)
        googlePayManager.init()
        googlePayManager.isReadyToPay()

        // Each true value starts one Google Pay request, and the flag is then set back to false.
        model.getGooglePay().observe(this, object : Observer<Boolean> {
            override fun onChanged(googlePay: Boolean?) {
                if (googlePay == true) {
                    googlePayManager.pay()
                    model.payWithGooglePay(false)
                }
            }
        })

        model.getSample(intent?.getStringExtra("sample_extra")).observe(this, object : Observer<Sample> {
            override fun onChanged(sample: Sample?) {
                currentSample = sample
                // hasExtra is checked rather than the value, so an extra present with a null value
                // is still removed without selecting anything.
                if (intent.hasExtra("detail_contact_id")) {
                    if (intent.getStringExtra("detail_contact_id") != null) {
                        pickerViewModel.selectContact(intent.getStringExtra("detail_contact_id"))
                    }
                    // Preselect the contact only once
                    intent.removeExtra("detail_contact_id")
                }
            }
        })

        // A non-null recipient shows the verification dialog, passes the recipient id, the
        // recipient and the current sample to verification, and then clears the picker state.
        pickerViewModel.getPickedContact().observe(this, object : Observer<ContactsPickerViewModel.Recipient> {
            override fun onChanged(recipient: ContactsPickerViewModel.Recipient?) {
                recipient?.let {
                    showVerifyAddressProgress(true)
                    verifyViewModel.startAddressVerification(recipient!!.id!!, recipient, currentSample)
                    pickerViewModel.resetState()
                }
            }
        })

        observeErrorMessage()

        // Each non-null state ends with the verification progress dismissed and the view model
        // reset, so a state is acted on once. Screens are opened through onItemClicked, which puts
        // them on the back stack.
        verifyViewModel.getState().observe(this, object : Observer<VerifyViewModel.VerifyState> {
            override fun onChanged(state: VerifyViewModel.VerifyState?) {
                state?.let {
                    if (state is VerifyViewModel.VerifyState.VerifyScreen) {
                        onItemClicked(
                            VerifyAddressFragment.newInstance(
                                state.contactId,
                                state.recipient,
                                state.suggestedAddress,
                                currentSample?.key
                            )
                        )
                    }
                    // Pops back to the back-stack entry with id 0 and, because the flag is
                    // inclusive, that entry too, leaving the initial fragment added in onCreate.
                    if (state is VerifyViewModel.VerifyState.VerifyFinish) {
                        supportFragmentManager.popBackStack(
                            0,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE
                        )
                    }
                    if (state is VerifyViewModel.VerifyState.VerifyCantShip) {
                        showVerifyAddressProgress(false)
                        ConfirmationDialog.cantShipToAddress(
                            this@SendSampleActivity,
                            state.message
                        ).show()
                    }
                    if (state is VerifyViewModel.VerifyState.VerifyError) {

                    }
                    if (state is VerifyViewModel.VerifyState.VerifyUnable) {
                        onItemClicked(
                            VerifyInfoFragment.newInstance(
                                state.contactId,
                                state.recipient,
                                currentSample?.key
                            )
                        )
                    }
                    showVerifyAddressProgress(false)
                    verifyViewModel.reset()
                }
            }
        })

        // The credit check starts on every onCreate, including recreation, and its outcome reaches
        // OauthStateObserver through the state LiveData.
        oauthViewModel.getState().observe(this, OauthStateObserver(this))
        oauthViewModel.checkCreditsUpToDate()
    }

    override fun initOauthLogin(oauth: String?) {

    }

    /**
     * The OAuth redirect arrives at this existing activity, and the response must be parsed by
     * oauthManager before the view model is asked to update the token.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        if (intent.hasExtra("net.openid.appauth.AuthorizationResponse")) {
            oauthManager.parseOauthToken(
                intent.getStringExtra("net.openid.appauth.AuthorizationResponse")
            )
            oauthViewModel.updateToken()
        }
    }

    /**
     * Non-null error models are forwarded to postEditContact; null emissions are ignored.
     */
    fun observeErrorMessage() {
        verifyViewModel.getErrorMessage().observe(this, object : Observer<VerifyViewModel.ErrorModel> {
            override fun onChanged(errorModel: VerifyViewModel.ErrorModel?) {
                if (errorModel != null) {
                    verifyViewModel.postEditContact(errorModel)
                }
            }
        })
    }

    /**
     * Each call builds a new session with a default config and replaces the field, so later
     * results go only to the newest session.
     */
    private fun setupPaymentSession() {
        mPaymentSession = PaymentSession(this)
        mPaymentSession?.init(
            object : PaymentSession.PaymentSessionListener {
                override fun onCommunicatingStateChanged(isCommunicating: Boolean) {}
                // Session errors are shown as a toast; the error code is not used.
                override fun onError(errorCode: Int, errorMessage: String?) {
                    showError(errorMessage)
                }

                override fun onPaymentSessionDataChanged(data: PaymentSessionData) {
                    mPaymentSessionData = data
                    // addCard gets the payment method each time the session reports one; with
                    // none chosen the payment fails.
                    model.addCard(mPaymentSessionData?.selectedPaymentMethodId)
                }
            },
            PaymentSessionConfig.Builder()
                .build()
        )
    }

    /**
     * The message is appended after the translated error label and a space; a null message becomes
     * the text "null" through string concatenation.
     */
    fun showError(message: String?) {
        Toast.makeText(
            this@SendSampleActivity,
            LocalizationManager.translate(getString(R.string.error)) + " " + message,
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Showing builds a fresh cancelable dialog, so Back can close it. Hiding dismisses only the
     * dialog currently held in the field.
     */
    fun showProgress(show: Boolean) {
        if (show) {
            progressDialog = ProgressDialog(this@SendSampleActivity)
            progressDialog?.setMessage(
                LocalizationManager.translate(
                    getString(R.string.payment_progress)
                )
            )
            progressDialog?.setCancelable(true)
            progressDialog?.show()
        } else if (!show) {
            progressDialog?.dismiss()
        }
    }

    /**
     * Works like showProgress, but uses the verification label and a separate field.
     */
    fun showVerifyAddressProgress(show: Boolean) {
        if (show) {
            verifyAddressProgressDialog = ProgressDialog(this@SendSampleActivity)
            verifyAddressProgressDialog?.setMessage(
                LocalizationManager.translate(
                    getString(R.string.verify_address_loader_label)
                )
            )
            verifyAddressProgressDialog?.setCancelable(true)
            verifyAddressProgressDialog?.show()
        } else if (!show) {
            verifyAddressProgressDialog?.dismiss()
        }
    }

    /**
     * Every fragment replaces the container and is added to the back stack, so Back returns to the
     * previous screen. The filter fragment gets only enter and exit animations, which means no
     * custom pop animation. The result is always true.
     */
    override fun onItemClicked(item: Fragment): Boolean {
        if (item is ContactsFilterFragment) {
            supportFragmentManager.beginTransaction()
                .addToBackStack(null)
                .setCustomAnimations(
                    R.anim.slide_in_bottom,
                    R.anim.fade_out
                )
                .replace(R.id.container, item)
                .commit()
        } else
            supportFragmentManager.beginTransaction()
                .addToBackStack(null)
                .setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
                )
                .replace(R.id.container, item)
                .commit()
        return true
    }

    /**
     * Every result goes to the Google Pay manager regardless of request code. The Stripe session
     * gets it only once it exists and the data intent is non-null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        googlePayManager.handleResult(requestCode, resultCode, data)
        if (mPaymentSession != null && data != null) {
            mPaymentSession?.handlePaymentData(
                requestCode,
                resultCode,
                data
            )
        }
    }

    /**
     * Dialogs still showing when the activity is destroyed would leak their window, so both are
     * dismissed here, after the Google Pay and Stripe resources are released.
     */
    override fun onDestroy() {
        super.onDestroy()
        googlePayManager.clear()
        mPaymentSession?.onDestroy()
        progressDialog?.dismiss()
        verifyAddressProgressDialog?.dismiss()
    }

    companion object {
        const val LOAD_PAYMENT_DATA_REQUEST_CODE = 333
    }
}
