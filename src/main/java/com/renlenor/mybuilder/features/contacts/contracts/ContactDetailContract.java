/*
 * Declares the MVP pairing for a contact detail screen. View lists the display callbacks a
 * presenter can call, and Presenter, bound to this View through MvpPresenter, lists the actions
 * the screen forwards to it. These are signatures only, with no behaviour.
 */
package com.renlenor.mybuilder.features.contacts.contracts;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.renlenor.mybuilder.base.MvpPresenter;
import com.renlenor.mybuilder.base.MvpView;
import com.renlenor.mybuilder.data.remote.ContactDetail;

import org.jetbrains.annotations.NotNull;

public class ContactDetailContract {

    public interface View extends MvpView {
        void updateUI(ContactDetail contact);

        void showError();

        void initMissingInfo(@NonNull ContactDetail contact);

        void showMissingInfo(@NotNull String text);

        void showContactDeleted(String text);

        void showDestinationButtons(boolean isPhoneAvailable, boolean isEmailAvailable);

        void initDripButton();

        void showConfirmationDialog(Bundle args);
    }

    public interface Presenter extends MvpPresenter<View> {

        /**
         * The overload taking an id and the no-argument overload both return a ContactDetail.
         */
        ContactDetail getContact(String contactId);

        ContactDetail getContact();

        void initFirstContact();

        void deleteContact(ContactDetail contact);

        void openMap(String address);

        void fetchContact(String id);

        /**
         * Both overloads take the key string, and this one also accepts a Runnable supplied by the
         * caller.
         */
        void updateRemoteContact(String keyToReplace, Runnable onResponseCallback);

        void updateRemoteContact(String keyToReplace);

        void hideContact(boolean isHide);

        void checkUserDripsStatus();

        void onDripsCampaignsClick();

        void requestDrips();

    }

}
