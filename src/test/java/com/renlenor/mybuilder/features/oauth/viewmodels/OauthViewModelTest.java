/*
 * Tests OauthViewModel against a local API server whose allowances are set to require login before
 * each test. The first credit check stores the allowance summary in the data manager and sets the
 * state to OAuthPrompt. After resetState, a second check sets OAuthNeeded instead, so the prompt
 * comes only once. updateToken sends the stored access token into the server user's custom fields;
 * a credit check after that stores one summary and leaves the state null.
 */
package com.renlenor.mybuilder.features.oauth.viewmodels;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.google.gson.JsonObject;
import com.renlenor.mybuilder.App;
import com.renlenor.mybuilder.LocalServers;
import com.renlenor.mybuilder.data.managers.AppConfigManager;
import com.renlenor.mybuilder.features.samples.data.Credits.AllowanceSummaryRealm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

import static com.renlenor.mybuilder.LocalServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OauthViewModelTest {

    private ApiServer server;
    /**
     * Built at field initialisation; setUp then takes its state LiveData.
     */
    private final OauthViewModel model = new OauthViewModel();
    private LiveData<OauthViewModel.OAuthState> state;

    @Before
    public void setUp() throws Exception {
        server = LocalServers.start();
        // server.db holds the server's JSON data, and this flag makes the allowance answer require
        // login.
        server.db.getAsJsonObject("allowances").addProperty("login_required", true);
        state = model.getState();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void checkCreditsStoresTheSummaryAndPromptsOnceThenTellsLoginIsNeeded() {
        model.checkCreditsUpToDate();
        // await reads the LiveData's latest value; no observer is attached.
        await(() -> state.getValue() != null);
        assertTrue(state.getValue() instanceof OauthViewModel.OAuthState.OAuthPrompt);
        // The stored summary holds 3 credits.
        assertEquals(3, App.getDataManager().getAll(AllowanceSummaryRealm.class).get(0).getCredits());
        // Clears the state so the next await waits for a new value rather than the prompt already
        // set.
        model.resetState();
        model.checkCreditsUpToDate();
        await(() -> state.getValue() != null);
        assertTrue(state.getValue() instanceof OauthViewModel.OAuthState.OAuthNeeded);
    }

    @Test
    public void updateTokenSendsTheStoredTokenSoNoLoginIsNeeded() {
        AppConfigManager.getInstance().setAccessToken("partner-token");
        model.updateToken();
        JsonObject user = server.db.getAsJsonArray("users").get(0).getAsJsonObject();
        // Waits until the server's first user has the token in its custom fields, which only
        // happens once the update request has arrived.
        await(() -> user.has("custom_fields") && user.getAsJsonObject("custom_fields").has("external_access_token"));
        assertEquals("partner-token", user.getAsJsonObject("custom_fields").get("external_access_token").getAsString());
        model.checkCreditsUpToDate();
        await(() -> !App.getDataManager().getAll(AllowanceSummaryRealm.class).isEmpty());
        assertEquals(1, App.getDataManager().getAll(AllowanceSummaryRealm.class).size());
        // A null state means neither a prompt nor a login-needed value was posted.
        assertNull(state.getValue());
    }

    /** Idles the main looper until the condition holds, for up to 3 s. */
}
