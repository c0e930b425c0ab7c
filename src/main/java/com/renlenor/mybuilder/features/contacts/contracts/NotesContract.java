/*
 * Declares the MVP pairing for a notes screen: the View shows and supplies note text and reports
 * outcomes, while the Presenter also receives runtime permission results.
 */
package com.renlenor.mybuilder.features.contacts.contracts;

import androidx.annotation.NonNull;

import com.renlenor.mybuilder.base.MvpPresenter;
import com.renlenor.mybuilder.base.MvpView;

public class NotesContract {

    public interface View extends MvpView {
        void showSuccess();

        void showError();

        void finishView();

        void setNotesText(String notes);

        String getTextNotes();
    }

    public interface Presenter extends MvpPresenter<View> {
        void getNotes();

        void saveNotesClick();

        /**
         * Parameters mirror Android's permission-result callback so a screen can forward it
         * unchanged.
         */
        void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                        @NonNull int[] grantResults);
    }

}
