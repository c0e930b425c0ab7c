/*
 * Runs VerifyViewModel against a local API server, saving seeded contacts 2001 to 2006 to the
 * database before each test. Each non-null state is added to a list as it arrives. verify and
 * settle wait until the list reaches the expected size, so tests read the states by index, in
 * order. The tests cover address outcomes (verified, suggested correction, unable, error with
 * message), checkUserState for restricted samples, and failures when the API URL points at a
 * missing path.
 */
package com.renlenor.mybuilder.features.samples.viewmodels;

import android.os.Looper;

import com.renlenor.mybuilder.App;
import com.renlenor.mybuilder.LocalServers;
import com.renlenor.mybuilder.data.database.ContactsDbHelper;
import com.renlenor.mybuilder.data.managers.AppConfigManager;
import com.renlenor.mybuilder.data.remote.ContactDetail;
import com.renlenor.mybuilder.features.samples.ReturnAddressFragment.Address;
import com.renlenor.mybuilder.features.samples.data.Sample;
import com.renlenor.mybuilder.features.samples.viewmodels.ContactsPickerViewModel.Recipient;
import com.renlenor.mybuilder.features.samples.viewmodels.VerifyViewModel.VerifyState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address and shipping checks against the API replacement's answers for the seeded contacts. */
@RunWith(RobolectricTestRunner.class)
public class VerifyViewModelTest {

    /**
     * The last constructor argument is false here and true for Hair Oil, which is the only sample
     * whose state is checked.
     */
    private static final Sample SHAMPOO = new Sample("5", "myship_asset_5", "Shampoo Sample", null, false);
    private static final Sample HAIR_OIL = new Sample("6", "myship_asset_6", "Hair Oil Sample", null, true);
    private final VerifyViewModel model = new VerifyViewModel();
    /**
     * States are kept in arrival order; null values are skipped.
     */
    private final List<VerifyState> states = new ArrayList<>();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServers.start();
        for (int id = 2001; id <= 2006; id++)
            ContactsDbHelper.saveContact(App.getApiManager().getApiService().getContact("" + id).blockingFirst().getContacts().get(0));
        // observeForever keeps the LiveData active without a lifecycle owner.
        model.getState().observeForever(state -> {
            if (state != null) states.add(state);
        });
        model.getErrorMessage();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void validAddressIsStoredAsVerifiedAndCorrectedOneIsSuggested() {
        verify("2001");
        // A valid address finishes the flow and marks the contact as verified.
        assertTrue(states.get(0) instanceof VerifyState.VerifyFinish);
        assertTrue(ContactsDbHelper.getContactById("2001").isAddressVerified());
        verify("2002"); // 45 oak avenue, austin, texas
        assertEquals(new Address("45 Oak Ave", null, "78701", "Austin", "US", "TX"),
                ((VerifyState.VerifyScreen) states.get(1)).getSuggestedAddress());
    }

    @Test
    public void incompleteAddressWarnsAndUnknownStateIsAnError() {
        verify("2003"); // no ZIP code
        assertTrue(states.get(0) instanceof VerifyState.VerifyUnable);
        verify("2005"); // state ZZ
        assertTrue(states.get(1) instanceof VerifyState.VerifyError);
        assertEquals("2005", model.getErrorMessage().getValue().getContactId());
        assertEquals("\"ZZ\" is not a US state.", model.getErrorMessage().getValue().getMessage());
    }

    @Test
    public void onlyRestrictedSamplesAskWhetherTheStateMayReceiveThem() {
        // No waiting is needed: the unrestricted sample finishes before checkUserState returns.
        model.checkUserState(recipient("2006"), 2006L, SHAMPOO);
        assertTrue(states.get(0) instanceof VerifyState.VerifyFinish);
        model.checkUserState(recipient("2006"), 2006L, HAIR_OIL); // New York
        // Waits for the second state, which comes from the server's answer.
        settle(2);
        assertEquals("Hair Oil Sample can't be shipped to New York.", ((VerifyState.VerifyCantShip) states.get(1)).getMessage());
        model.checkUserState(recipient("2001"), 2001L, HAIR_OIL);
        settle(3);
        assertTrue(states.get(2) instanceof VerifyState.VerifyFinish);
    }

    @Test
    public void failedRequestsEndInTheErrorState() {
        // Points the API at a missing path on the same server, so every request gets a 404.
        AppConfigManager.setApiUrl(server.url() + "/missing");
        verify("2002");
        assertTrue(states.get(0) instanceof VerifyState.VerifyError);
        assertEquals("HTTP 404 Not Found", model.getErrorMessage().getValue().getMessage());
        model.checkUserState(recipient("2006"), 2006L, HAIR_OIL);
        settle(2);
        assertTrue(states.get(1) instanceof VerifyState.VerifyError);
    }

    private void verify(String contactId) {
        // Each verification ends in one state, so the target is one more than the states already
        // recorded.
        int count = states.size() + 1;
        model.startAddressVerification(contactId, recipient(contactId), SHAMPOO);
        settle(count);
    }

    private static Recipient recipient(String contactId) {
        ContactDetail contact = ContactsDbHelper.getContactById(contactId);
        // Builds the recipient from the contact, its main email and its first filtered address.
        return new Recipient(contact, contact.getApiEmailMain(), contact.getFullAddressesFiltered().get(0));
    }

    private void settle(int count) {
        // Tries at most 100 rounds of 30 ms, about 3 s, idling the main looper each round so
        // posted values reach the observer. On timeout it returns quietly, and the caller's index
        // read fails.
        for (int i = 0; i < 100 && states.size() < count; i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
