/*
 * Sends the user's contact details to the server and copies what was accepted into UserManager.
 * Both saves build an Observable of RequestStatus and hand it to send, which runs it on the io
 * thread behind a progress dialog. On success, send stores the fields, clears the chosen photo and
 * closes the view; on failure, it dismisses the dialog and shows the error. A view must be
 * attached for anything to show, detaching cancels pending requests, and the activity must be
 * non-null for any save or for checkReturnAddressNeeded, since each uses it with !!.
 */
package com.renlenor.mybuilder.features.account_settings.presenters

import android.net.Uri

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.renlenor.mybuilder.App
import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.data.managers.LocalizationManager
import com.renlenor.mybuilder.data.managers.UserManager
import com.renlenor.mybuilder.data.remote.users.User
import com.renlenor.mybuilder.features.account_settings.contracts.UserContactInformationContract
import com.renlenor.mybuilder.features.launch_steps.data.launch_step.RequestStatus
import com.renlenor.mybuilder.features.samples.ReturnAddressFragment
import com.renlenor.mybuilder.features.samples.viewmodels.ReturnAddressViewModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UserContactInformationPresenter(private val activity: FragmentActivity?) : UserContactInformationContract.Presenter {

    /**
     * Null after detachView, so every callback reaches the view through safe calls.
     */
    private var view: UserContactInformationContract.View? = null
    /**
     * Holds each request sent; clearing it in detachView disposes the ones still running, so no
     * result arrives for a gone view.
     */
    private val disposable = CompositeDisposable()

    companion object {
        /** The multipart name of the photo, and the field that, sent empty, removes it. */
        const val AVATAR = "avatar"
    }

    override fun attachView(view: UserContactInformationContract.View) {
        this.view = view
    }

    override fun detachView() {
        disposable.clear()
        view = null
    }

    override fun saveActivityWasInitiated() {
        UserManager.setContactInfoInitiated(true)
    }

    override fun isShowSamples(): Boolean = UserManager.isShowSamples()

    override fun checkReturnAddressNeeded() {
        val showSamples = isShowSamples()
        if (showSamples) {
            // With none stored, an empty address is emitted, so the form's watchers still attach.
            val stored = Gson().fromJson(UserManager.getReturnAddress(), ReturnAddressFragment.Address::class.java)
            // The view model is scoped to the activity, so a fragment of the same activity that
            // asks for ReturnAddressViewModel sees this address.
            ViewModelProviders.of(activity!!).get(ReturnAddressViewModel::class.java)
                .setReturnAddress(stored ?: ReturnAddressFragment.Address())
        }
        view?.initSaveUi(showSamples)
    }

    override fun saveUserData(userData: HashMap<String, String>, fileUri: Uri?) {
        val api = App.apiManager.getApiService()
        // Three cases by fileUri: null sends only the fields, a Uri whose text is empty adds
        // avatar as an empty field, and any other Uri adds the image as a multipart part.
        val request = when {
            fileUri == null -> api.editUser(userData)
            fileUri.toString().isEmpty() -> api.editUser(userData.apply { put(AVATAR, "") })
            // The photo is read on the io thread too.
            else -> Observable.defer { api.editUser(userData, imagePart(fileUri)) }
        }
        send(request, userData, fileUri)
    }

    /**
     * Adds the account, then uploads its photo if one was chosen.
     */
    override fun saveUser(first: String, last: String, email: String, phone: String, password: String, fileUri: Uri?, distributorId: String?) {
        // display_name adds a space and the last name only when one is given, e.g. "Ann" and "Lee"
        // give "Ann Lee" but "Ann" and "" give "Ann".
        val user = hashMapOf(
            "first_name" to first, "last_name" to last, "display_name" to first + if (last.isNotEmpty()) " $last" else "",
            "email" to email, "display_email" to email, "phone" to phone, "display_phone" to phone, "password" to password
        )
        if (distributorId != null) user["distributor_id"] = distributorId
        val api = App.apiManager.getApiService()
        // An empty Uri counts as no photo here, unlike in saveUserData, and goes on as null, so
        // storeUser leaves the stored avatar alone.
        val photo = fileUri?.takeIf { it.toString().isNotEmpty() }
        // The photo upload starts only after addUser succeeds, and its status replaces the add's;
        // without a photo, the add's own status reaches send.
        send(api.addUser(user).flatMap { if (photo == null) Observable.just(it) else api.editUser(imagePart(photo)) }, user, photo)
    }

    private fun imagePart(fileUri: Uri): MultipartBody.Part {
        // Reads the whole image into memory inside the subscription, so on the io thread; a stream
        // that cannot be opened throws, and the error callback receives it.
        val bytes = activity!!.contentResolver.openInputStream(fileUri)!!.use { it.readBytes() }
        return MultipartBody.Part.createFormData(AVATAR, "avatar.jpg", RequestBody.create(MediaType.parse("image/jpeg"), bytes))
    }

    private fun send(request: Observable<RequestStatus>, user: Map<String, String>, fileUri: Uri?) {
        // Shown before subscribing, so it covers the whole request; both outcomes dismiss it by
        // passing null.
        view?.showDialog(LocalizationManager.translate(activity!!.getString(R.string.account_saving)))
        disposable.add(request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // Runs on the main thread because of observeOn, and stores the fields before the view
            // is closed.
            storeUser(user, fileUri, it.user)
            view?.showDialog(null)
            view?.resetImageUri()
            view?.showUserUpdateSuccessView()
            view?.finish()
        }, {
            view?.showDialog(null)
            view?.showError(it.message)
        }))
    }

    /**
     * Keeps what the server accepted as the stored user. A new photo's address is the one the
     * server answers; a removed photo also drops its address.
     */
    private fun storeUser(user: Map<String, String>, fileUri: Uri?, answered: User?) {
        // Only keys present in the map are written, so a field left out keeps its stored value; an
        // updated_distributor_id key, when present, wins over distributor_id.
        user["first_name"]?.let { UserManager.setFirstName(it) }
        user["last_name"]?.let { UserManager.setLastName(it) }
        user["display_name"]?.let { UserManager.setDisplayName(it) }
        user["display_email"]?.let { UserManager.setDisplayEmail(it) }
        user["display_phone"]?.let { UserManager.setDisplayPhone(it) }
        user["display_bio"]?.let { UserManager.setDisplayBio(it) }
        (user["updated_distributor_id"] ?: user["distributor_id"])?.let { UserManager.setDistributorId(it) }
        // A null fileUri means the photo was untouched; an empty one stores empty text for both
        // the local photo and its https address.
        if (fileUri != null) {
            UserManager.setAvatar(fileUri.toString())
            if (fileUri.toString().isEmpty()) UserManager.setAvatarHttps("")
            else answered?.avatarHttps?.let { UserManager.setAvatarHttps(it) }
        }
    }
}
