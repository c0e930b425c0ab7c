/*
 * UI tests that drive SendSampleActivity through Robolectric against a local API server. setUp
 * saves five seeded contacts into the local database. The helpers start the activity with a sample
 * key, pick recipients through the contacts filter fragment, and click list rows by binding a view
 * holder directly. They also read the fragment at the top of R.id.container and read text views or
 * dialog messages, each waiting with LocalServers.await. The tests cover address editing,
 * restricted states, credits and charges, server-corrected addresses, payment errors and login
 * prompts for credits.
 */
package com.renlenor.mybuilder.features.samples;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renlenor.mybuilder.App;
import com.renlenor.mybuilder.LocalServers;
import com.renlenor.mybuilder.R;
import com.renlenor.mybuilder.data.database.ContactsDbHelper;
import com.renlenor.mybuilder.data.managers.AppConfigManager;
import com.renlenor.mybuilder.features.app_launch.SplashScreenActivity;
import com.renlenor.mybuilder.features.samples.ReturnAddressFragment.Address;
import com.renlenor.mybuilder.features.samples.viewmodels.ContactsPickerViewModel.Recipient;
import com.renlenor.mybuilder.helpers.EditAddressActivity;
import com.squareup.picasso.PicassoProvider;
import com.stripe.android.PaymentSession;
import com.stripe.android.PaymentSessionData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import apiserver.ApiServer;

import static com.renlenor.mybuilder.LocalServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sending a sample against the API replacement and its seeded contacts. */
@RunWith(RobolectricTestRunner.class)
public class SendSampleActivityTest {

    /**
     * Save comes from the com.renlenor.monat R class. It is clicked both in the address editor's
     * menu and in the send activity's menu.
     */
    private static final int SAVE = com.renlenor.monat.R.id.action_save;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServers.start();
        // Registers Picasso's content provider so Picasso has an application context when the
        // activities load images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Each contact is fetched synchronously from the server's contact endpoint, and the first
        // contact in the reply is saved.
        for (int id = 2001; id <= 2006; id++)
            if (id != 2003) // Carla is fetched when her feed request opens
                ContactsDbHelper.saveContact(App.getApiManager().getApiService().getContact("" + id).blockingFirst().getContacts().get(0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void feedRequestEditsUnverifiableAddressThenCantShip() {
        // The splash screen activity shows the news feed list whose first row is clicked.
        SplashScreenActivity feed = Robolectric.setupActivity(SplashScreenActivity.class);
        RecyclerView messages = feed.findViewById(R.id.news_feed_recycler_view);
        await(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() > 0);
        click(messages, 0); // Carla (no ZIP code, in CA) asks for the Hair Oil Sample
        // Opens the activity that the row click started, using the same intent.
        SendSampleActivity a = open(shadowOf(feed).getNextStartedActivity());
        await(() -> top(a) instanceof VerifyInfoFragment);
        // Tapping the selected address starts the address editor for a result. Its intent is built
        // into a separate EditAddressActivity.
        a.findViewById(R.id.llSelectedAddressContainer).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, request).setup().get();
        // Save starts disabled because the address has no ZIP code.
        assertFalse(edit.getSave().isEnabled());
        edit.invalidateOptionsMenu(); // a menu made after the address was checked
        shadowOf(Looper.getMainLooper()).idle();
        // Save stays disabled after the menu is rebuilt.
        assertFalse(edit.getSave().isEnabled());
        Spinner countries = edit.findViewById(R.id.spinner_countries);
        // For Canada, the free-text state field replaces the states spinner.
        countries.setSelection(((ArrayAdapter<String>) countries.getAdapter()).getPosition("Canada"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, edit.findViewById(R.id.spinner_states).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edt_state).getVisibility());
        // Switching back to the United States and entering a ZIP brings the spinner back and
        // enables Save.
        countries.setSelection(((ArrayAdapter<String>) countries.getAdapter()).getPosition("United States"));
        ((TextView) edit.findViewById(R.id.zip_code)).setText("95814");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.spinner_states).getVisibility());
        assertTrue(edit.getSave().isEnabled());
        shadowOf(edit).clickMenuItem(SAVE);
        // The editor's result is passed to the send activity by hand, since the two activities
        // were built separately.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("77 Pine Rd\nSacramento, CA 95814\nUnited States", text(a, R.id.tvSelectedAddress));
        shadowOf(a).clickMenuItem(SAVE);
        // Saving now checks the state: Hair Oil Sample is refused for California.
        assertEquals("Hair Oil Sample can't be shipped to California.", dialogMessage());
    }

    @Test
    public void bareStartSendsWithCreditsToVerifiedAndInternationalAddresses() {
        // No sample key opens the default sample, the Shampoo Sample.
        SendSampleActivity a = start(null);
        assertEquals("Shampoo Sample", text(a, R.id.sample_title));
        pick(a, "Alice");
        pick(a, "David");
        // Two recipients use 2 of the 3 available credits.
        await(() -> text(a, R.id.charges).contains("2 of 3"));
        // One block per recipient, with a blank line between blocks.
        assertEquals("Alice Martin\nalice.martin@example.com\n120 Main St\nSpringfield, IL 62701\nUS\n\n"
                + "David Smith\ndavid.smith@example.co.uk\n10 Downing Street\nLondon, SW1A 2AA\nGB", text(a, R.id.recipients));
        assertFalse(ContactsDbHelper.getContactById("2004").isAddressVerified()); // not sent for verification
        a.findViewById(R.id.send).performClick();
        await(() -> top(a) instanceof SuccessSampleFragment);
        // After sending, the server's total for product 9001 has gone from 3 to 1.
        assertEquals(1, product().get("total").getAsInt());
    }

    @Test
    public void chosenAddressIsCorrectedByTheServer() {
        // Opens the Hair Oil Sample by its key.
        SendSampleActivity a = start("myship_asset_6");
        pick(a, "Bob");
        click(a.findViewById(R.id.addresses_list), 0);
        click(a.findViewById(R.id.emails_list), 1);
        await(() -> top(a) instanceof VerifyAddressFragment);
        assertEquals("45 Oak Ave\nAustin, TX 78701\nUS", text(a, R.id.tvSuggestedAddress));
        // Taps the original address and then the suggested one, so the suggestion is selected when
        // Save is pressed.
        a.findViewById(R.id.llOriginalAddressContainer).performClick();
        a.findViewById(R.id.llSuggestedAddressContainer).performClick();
        shadowOf(a).clickMenuItem(SAVE);
        await(() -> text(a, R.id.recipients) != null && !text(a, R.id.recipients).isEmpty());
        assertEquals("Bob Chen\nbchen@work.example.com\n45 Oak Ave\nAustin, TX 78701\nUS", text(a, R.id.recipients));
        // The street saved on the contact is checked exactly, including its trailing space.
        assertEquals("45 Oak Ave ", ContactsDbHelper.getContactById("2002").getAddress());
    }

    @Test
    public void uncoveredChargeEndsInThePaymentError() {
        // With no credits left, David's sample must be paid for: $5.00.
        product().addProperty("total", 0);
        SendSampleActivity a = start(null);
        pick(a, "David");
        await(() -> a.findViewById(R.id.send).isEnabled());
        assertEquals("Credits used: 0 of 0. To pay: $5.00", text(a, R.id.charges));
        a.findViewById(R.id.send).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error The payment did not go through.", ShadowToast.getTextOfLatestToast());
        // Gets the private Stripe payment session and its listener by reflection, so the test can
        // report a chosen payment method itself.
        PaymentSession.PaymentSessionListener session = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "mPaymentSession"), "listener");
        session.onPaymentSessionDataChanged(new PaymentSessionData("pm_card")); // then the test chooses a card
        await(() -> ShadowToast.getTextOfLatestToast().contains("credits"));
        // Once a card is given, the order still fails because 1 credit is needed and 0 are left.
        assertEquals("Error Your credits do not cover this order (1 needed, 0 left).", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOnAMissingOriginalAddressKeepsTheSuggestedOne() {
        SendSampleActivity a = start(null);
        // Opens verification with a suggested address but a null original one.
        a.onItemClicked(VerifyAddressFragment.newInstance("2002", new Recipient("2002", "Bob Chen", "bob@example.com", null),
                new Address("45 Oak Ave", null, "78701", "Austin", "US", "TX"), null));
        await(() -> top(a) instanceof VerifyAddressFragment);
        a.findViewById(R.id.llOriginalAddressContainer).performClick();
        // Tapping the missing original must leave the suggested address checked.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivCheckSuggested).getVisibility());
    }

    @Test
    public void creditsNeedingLoginPromptOnceThenTell() {
        server.db.getAsJsonObject("allowances").addProperty("login_required", true);
        // The first activity shows the sign-in prompt as a dialog.
        start(null);
        assertEquals("Sign in to your company account so that your sample credits stay up to date.", dialogMessage());
        // A second activity, started after the prompt was shown, shows a toast instead of the
        // dialog.
        ActivityController<SendSampleActivity> second = Robolectric.buildActivity(SendSampleActivity.class).setup();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Sign in to your company account to update your sample credits.", ShadowToast.getTextOfLatestToast());
        // Delivers an authorization response whose JSON carries an access token. The test waits
        // until the server clears login_required, then checks that the token was stored.
        second.newIntent(new Intent().putExtra("net.openid.appauth.AuthorizationResponse", "{\"access_token\":\"partner-token\"}"));
        await(() -> !server.db.getAsJsonObject("allowances").get("login_required").getAsBoolean());
        assertEquals("partner-token", AppConfigManager.getInstance().getAccessToken());
    }

    private JsonObject product() {
        return server.db.getAsJsonObject("allowances").getAsJsonObject("products").getAsJsonObject("9001");
    }

    private static SendSampleActivity start(String sampleKey) {
        // A null key puts a null "sample_extra" into the intent.
        return open(new Intent(App.getInstance(), SendSampleActivity.class).putExtra("sample_extra", sampleKey));
    }

    private static SendSampleActivity open(Intent intent) {
        SendSampleActivity a = Robolectric.buildActivity(SendSampleActivity.class, intent).setup().get();
        // Waits until the title view is gone or filled in. Another fragment may already be on top,
        // as with the verification opened from the feed.
        await(() -> text(a, R.id.sample_title) == null || !text(a, R.id.sample_title).isEmpty());
        return a;
    }

    private static void pick(SendSampleActivity a, String name) {
        // Adding a recipient puts ContactsFilterFragment on top of the container.
        a.findViewById(R.id.add_recipient).performClick();
        await(() -> top(a) instanceof ContactsFilterFragment);
        ((TextView) a.findViewById(R.id.search)).setText(name);
        RecyclerView contacts = a.findViewById(R.id.contacts_list);
        // The search must narrow the list to exactly one contact.
        await(() -> contacts.getAdapter().getItemCount() == 1);
        click(contacts, 0);
        // Done when the filter fragment has gone and either another step, such as choosing an
        // address or verifying, is on top or the send screen lists the name.
        await(() -> !(top(a) instanceof ContactsFilterFragment) && (!(top(a) instanceof SendSampleFragment)
                || text(a, R.id.recipients).contains(name)));
    }

    @SuppressWarnings("unchecked")
    private static void click(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    private static Fragment top(SendSampleActivity a) {
        // The container holds the fragment for the current step.
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(Activity a, int id) {
        View view = a.findViewById(id);
        // Returns null when the current screen has no such view; otherwise the view must be a
        // TextView.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private static String dialogMessage() {
        // Waits until the latest dialog is showing, then reads its standard message view.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
