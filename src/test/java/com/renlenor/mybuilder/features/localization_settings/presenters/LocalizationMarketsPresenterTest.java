/*
 * Calls getToolLanguages for one market id at a time and records every view callback as a short
 * string, so each branch comes out as a list of calls. Each test starts a local API server and
 * adds a market with id 3 and no languages to its fixture, then stops the server after the test.
 * Market 2 is expected to give one language that is picked automatically, market 1 several to
 * choose from, market 3 none, and an unknown id an error. Each result is preceded by progress
 * being shown and then hidden.
 */
package com.renlenor.mybuilder.features.localization_settings.presenters;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renlenor.mybuilder.App;
import com.renlenor.mybuilder.LocalServers;
import com.renlenor.mybuilder.data.remote.markets.Market;
import com.renlenor.mybuilder.features.localization_settings.Language;
import com.renlenor.mybuilder.features.localization_settings.contracts.LocalizationMarketsContract;

import org.jetbrains.annotations.NotNull;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The branches of a tapped market's tool languages: one is picked at once, several are offered, none or an error are shown. */
@RunWith(RobolectricTestRunner.class)
public class LocalizationMarketsPresenterTest {

    /**
     * Started before each test and stopped after it, so no test leaves the server running.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServers.start();
        JsonObject empty = new JsonObject();
        empty.addProperty("id", "3");
        empty.addProperty("name", "Nowhere");
        empty.add("languages", new JsonArray());
        // Market 3 exists but has an empty languages array, which is what reaches the empty
        // branch.
        server.db.getAsJsonArray("markets").add(empty);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void toolLanguagesOfOneSeveralNoneAndAnUnknownMarket() {
        // One language is picked automatically, and its translation is stored in the data manager
        // as a side effect.
        assertEquals(Arrays.asList("progress true", "progress false", "auto fr"), toolLanguages("2"));
        assertEquals("Français", App.getDataManager().getTranslation("fr").getTitle());
        assertEquals(Arrays.asList("progress true", "progress false", "pick"), toolLanguages("1"));
        assertEquals("Español", App.getDataManager().getTranslation("es").getTitle());
        assertEquals(Arrays.asList("progress true", "progress false", "empty"), toolLanguages("3"));
        // Id 99 is not in the fixture, so the request fails and the view shows the error.
        assertEquals(Arrays.asList("progress true", "progress false", "error"), toolLanguages("99"));
    }

    /** The view calls that getToolLanguages makes for the market. */
    private static List<String> toolLanguages(String marketId) {
        List<String> calls = new ArrayList<>();
        // A new presenter and view are made for each market, so the calls recorded never mix
        // between markets.
        LocalizationMarketsPresenter presenter = new LocalizationMarketsPresenter(RuntimeEnvironment.getApplication());
        presenter.attachView(new LocalizationMarketsContract.View() {
            public void showMarkets(List<Market> markets) {
                calls.add("markets");
            }

            public void pickToolLanguage() {
                calls.add("pick");
            }

            public void autoPickToolLanguage(@NotNull Language toolLanguage) {
                calls.add("auto " + toolLanguage.id);
            }

            public void showEmpty() {
                calls.add("empty");
            }

            public void showError() {
                calls.add("error");
            }

            public void showProgress(boolean show) {
                calls.add("progress " + show);
            }
        });
        presenter.getToolLanguages(marketId);
        // Waits up to 100 rounds, roughly 5 s, for three calls; if fewer arrive, the list is
        // returned as it is and the comparison in the test fails.
        for (int i = 0; i < 100 && calls.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Interruption is rethrown as an assertion error, since the helper's signature
                // cannot throw a checked exception.
                throw new AssertionError(e);
            }
        }
        return calls;
    }
}
