package com.renlenor.mybuilder.features.localization_settings.contracts;

import com.renlenor.mybuilder.base.MvpView;
import com.renlenor.mybuilder.data.remote.markets.Market;
import com.renlenor.mybuilder.features.localization_settings.Language;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Contract between the market picker and its presenter.
 */
public class LocalizationMarketsContract {

    public interface View extends MvpView {
        void showMarkets(List<Market> markets);

        /**
         * The tapped market has several tool languages: the user picks one.
         */
        void pickToolLanguage();

        /**
         * The tapped market has this one tool language.
         */
        void autoPickToolLanguage(@NotNull Language toolLanguage);

        void showEmpty();

        void showError();

        void showProgress(boolean show);
    }
}
