/*
 * Drives the market and language pickers under Robolectric against a local API server that each
 * test starts fresh and stops afterwards. Robolectric does not launch a started activity by
 * itself, so each test builds the next screen from the intent captured on the shadow and hands its
 * result back by hand, through receiveResult or onActivityResult. Loading from the server and
 * Picasso happens off the main thread, so every step that needs loaded data goes through waitFor.
 * The helpers chain together: openMarkets waits for the list, tap waits for the adapter,
 * pickLanguage uses tap and waitForStarted, and all of them rely on waitFor.
 */
package com.renlenor.mybuilder.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renlenor.mybuilder.LocalServers;
import com.renlenor.mybuilder.R;
import com.renlenor.mybuilder.features.add_video.InfoPageFragment;
import com.renlenor.mybuilder.features.localization_settings.Language;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The market and language pickers against the API replacement, and the add-video screen that receives their picks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketPickActivityTest {

    /**
     * Replaced in every setUp; theServerDownShowsTheErrorDialog stops it early, so tearDown then
     * stops it a second time.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServers.start();
        // Creates Picasso's provider so Picasso has an application context for loading the flag
        // images in this test process.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsMarketsWithFlagsAndThePreselectedOneMarked() {
        // Market id "2" turns out to be Canada at row 1, so the check mark must land on row 1 and
        // not on row 0.
        MarketPickActivity activity = openMarkets("2");
        ListView list = activity.findViewById(R.id.market_list);
        // Both rows come from the local server's market list.
        assertEquals(2, list.getAdapter().getCount());
        View us = list.getAdapter().getView(0, null, list);
        View canada = list.getAdapter().getView(1, null, list);
        assertEquals("United States", ((TextView) us.findViewById(R.id.market_name)).getText().toString());
        assertFalse(((CheckedTextView) us.findViewById(R.id.market_name)).isChecked());
        assertTrue(((CheckedTextView) canada.findViewById(R.id.market_name)).isChecked());
        ImageView flag = canada.findViewById(R.id.market_flag);
        // the server's flag is 96 px wide, the world placeholder 48
        waitFor(() -> flag.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) flag.getDrawable()).getBitmap().getWidth() == 96);
        // waitFor gives up silently after its rounds, so this assertion is what fails when the
        // server's flag never replaces the placeholder.
        assertEquals(96, ((BitmapDrawable) flag.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aMarketWithOneLanguageReturnsMarketAndLanguageAtOnce() {
        MarketPickActivity activity = openMarkets(null);
        // Row 1 is Canada, which has a single language, so the picker finishes straight away
        // instead of opening the language list.
        tap(activity, R.id.market_list, 1);
        waitFor(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        MarketHelper market = shadow.getResultIntent().getParcelableExtra(MarketPickActivity.EXTRA_MARKET);
        assertEquals("2", market.id);
        assertEquals("Canada", market.name);
        // The market comes back as a parcelable, but the tool language comes back only as its
        // string id.
        assertEquals("fr", shadow.getResultIntent().getStringExtra(MarketPickActivity.EXTRA_TOOL_LANGUAGE_ID));
    }

    @Test
    public void aMarketWithSeveralLanguagesOpensTheLanguagesAndReturnsThePick() {
        MarketPickActivity activity = openMarkets(null);
        // Row 0 (United States) has several languages, and language row 1 is "es", so the language
        // list is opened and used.
        LanguagePickActivity languages = pickLanguage(activity, 0, 1);
        assertEquals("es", ((Language) shadowOf(languages).getResultIntent()
                .getParcelableExtra(LanguagePickActivity.EXTRA_LANGUAGE)).id);
        // The language result was handed back inside pickLanguage, so the market picker has
        // already set its own result, which combines the market and the language id.
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("1", ((MarketHelper) result.getParcelableExtra(MarketPickActivity.EXTRA_MARKET)).id);
        assertEquals("es", result.getStringExtra(MarketPickActivity.EXTRA_TOOL_LANGUAGE_ID));
    }

    @Test
    public void theTappedMarketOutlivesTheScreenBeingRecreatedWhileTheLanguagesAreOpen() {
        // A controller is kept, unlike openMarkets, so that the same activity can be recreated
        // later.
        ActivityController<MarketPickActivity> controller = Robolectric.buildActivity(MarketPickActivity.class).setup();
        tap(controller.get(), R.id.market_list, 0);
        LanguagePickActivity languages = Robolectric.buildActivity(LanguagePickActivity.class,
                waitForStarted(controller.get()).intent).setup().get();
        tap(languages, R.id.language_list, 1);
        // Recreation happens after market row 0 was tapped and while the language list is open, so
        // the new instance must restore the tapped market from saved state.
        MarketPickActivity recreated = controller.recreate().get();
        // The recreated instance never started the language list itself, so the result is
        // delivered directly, with 1301 as the request code that pickLanguage expects.
        recreated.onActivityResult(1301, Activity.RESULT_OK, shadowOf(languages).getResultIntent());
        // Id "1" is the market at row 0, which was tapped before recreation.
        assertEquals("1", ((MarketHelper) shadowOf(recreated).getResultIntent().getParcelableExtra(MarketPickActivity.EXTRA_MARKET)).id);
    }

    @Test
    public void leavingTheLanguageListReturnsNothing() {
        MarketPickActivity activity = openMarkets(null);
        tap(activity, R.id.market_list, 0);
        ShadowActivity.IntentForResult started = waitForStarted(activity);
        LanguagePickActivity languages = Robolectric.buildActivity(LanguagePickActivity.class, started.intent).setup().get();
        languages.onBackPressed();
        assertTrue(languages.isFinishing());
        // Back gives a cancelled result with no intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(languages).getResultCode());
        assertNull(shadowOf(languages).getResultIntent());
        // A cancelled language pick must leave the market picker open so that another market can
        // be chosen.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theServerDownShowsTheErrorDialog() {
        // The server is stopped before the activity is built, so the market request fails.
        server.stop();
        MarketPickActivity activity = Robolectric.buildActivity(MarketPickActivity.class).setup().get();
        // the progress dialog, then the error dialog
        waitFor(() -> ShadowDialog.getShownDialogs().size() > 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The latest dialog is cast to ProgressDialog, and its message carries the error text.
        assertEquals(activity.getString(R.string.error), shadowOf((ProgressDialog) dialog).getMessage().toString());
    }

    @Test
    public void theAddVideoInfoPageReceivesThePickedLanguageAndMarket() {
        // A plain host activity keeps the started pickers as pending intents on its shadow, where
        // the test can pick them up.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        InfoPageFragment fragment = InfoPageFragment.Companion.newInstance("file:///video.mp4");
        // commitNow attaches the fragment synchronously, so getView is non-null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View page = fragment.getView();

        page.findViewById(R.id.tvLanguage).performClick();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        LanguagePickActivity languages = Robolectric.buildActivity(LanguagePickActivity.class, started.intent).setup().get();
        ListView list = languages.findViewById(R.id.language_list);
        waitFor(() -> list.getAdapter() != null);
        // Row 0 is the language already set on the page, so it is the one that is checked.
        assertTrue("the current language is marked", ((CheckedTextView) list.getAdapter().getView(0, null, list)).isChecked());
        tap(languages, R.id.language_list, 1);
        shadowOf(host).receiveResult(started.intent, shadowOf(languages).getResultCode(), shadowOf(languages).getResultIntent());
        // Language row 1 is shown by its display name.
        assertEquals("Español", ((TextView) page.findViewById(R.id.tvLanguage)).getText().toString());

        page.findViewById(R.id.rlMarketContainer).performClick();
        started = shadowOf(host).getNextStartedActivityForResult();
        MarketPickActivity markets = Robolectric.buildActivity(MarketPickActivity.class, started.intent).setup().get();
        waitFor(() -> ((ListView) markets.findViewById(R.id.market_list)).getAdapter() != null);
        // Market row 1 is Canada, whose single language returns together with the market.
        tap(markets, R.id.market_list, 1);
        waitFor(markets::isFinishing);
        shadowOf(host).receiveResult(started.intent, shadowOf(markets).getResultCode(), shadowOf(markets).getResultIntent());
        assertEquals("Canada", ((TextView) page.findViewById(R.id.tvMarket)).getText().toString());
        // The market pick also sets the language to Canada's one language, which overrides the
        // Spanish picked earlier.
        assertEquals("Français", ((TextView) page.findViewById(R.id.tvLanguage)).getText().toString());
    }

    /** Opens the market picker and waits for its list. */
    static MarketPickActivity openMarkets(String preselected) {
        Intent intent = new Intent().putExtra(MarketPickActivity.EXTRA_PRESELECT_MARKET, preselected);
        MarketPickActivity activity = Robolectric.buildActivity(MarketPickActivity.class, intent).setup().get();
        // The adapter is set only once the markets have arrived from the server.
        waitFor(() -> ((ListView) activity.findViewById(R.id.market_list)).getAdapter() != null);
        return activity;
    }

    /** Taps the market, waits for the language picker it opens, picks the language and hands the result back. */
    static LanguagePickActivity pickLanguage(MarketPickActivity activity, int market, int language) {
        tap(activity, R.id.market_list, market);
        ShadowActivity.IntentForResult started = waitForStarted(activity);
        // 1301 is the request code that the market picker uses for the language list, which the
        // recreation test reuses.
        assertEquals(1301, started.requestCode);
        LanguagePickActivity languages = Robolectric.buildActivity(LanguagePickActivity.class, started.intent).setup().get();
        tap(languages, R.id.language_list, language);
        // Tapping a language finishes the language picker synchronously, with no waiting needed.
        assertTrue(languages.isFinishing());
        // The result is forwarded by hand because Robolectric does not route it to the caller.
        shadowOf(activity).receiveResult(started.intent, shadowOf(languages).getResultCode(), shadowOf(languages).getResultIntent());
        return languages;
    }

    private static ShadowActivity.IntentForResult waitForStarted(Activity activity) {
        // getNextStartedActivityForResult removes the entry it returns, so the value is captured
        // in the same call that tests it; a second call would return the next entry or null.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    private static void tap(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        waitFor(() -> list.getAdapter() != null);
        // The row view, its position, and the position again as the item id are passed, so the
        // list's click listener sees an ordinary tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static void waitFor(BooleanSupplier done) {
        // Runs at most 100 rounds and stops as soon as done holds; each round advances the main
        // looper's clock by 50 ms and also sleeps 50 ms, for about 5 s of real time, so that
        // threads outside the looper can progress.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test as an assertion, since this method declares no
                // checked exceptions.
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever the condition's cause posted to the main thread, such as the
        // results that follow a finish.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
