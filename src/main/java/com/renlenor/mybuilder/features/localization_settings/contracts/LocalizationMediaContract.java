/*
 * Callbacks the language picker's presenter makes once a language request ends: a non-empty list,
 * an empty answer, or a failure.
 */
package com.renlenor.mybuilder.features.localization_settings.contracts;

import com.renlenor.mybuilder.base.MvpView;
import com.renlenor.mybuilder.features.localization_settings.Language;

import java.util.List;

/**
 * Contract between the language picker and its presenter.
 */
public class LocalizationMediaContract {

    public interface View extends MvpView {
        void showLanguages(List<Language> languages);

        void showEmpty();

        void showError();
    }
}
