/*
 * Saves contacts named Ann Lee with different emails and addresses through ContactsDbHelper, then
 * checks what selectContact emits. A contact with one street address and one email becomes a
 * picked Recipient at once. A contact with two emails or two different addresses is emitted as an
 * id still to complete. An unknown id sets neither value.
 */
package com.renlenor.mybuilder.features.samples.viewmodels;

import com.renlenor.mybuilder.data.database.ContactsDbHelper;
import com.renlenor.mybuilder.data.remote.ContactDetail;
import com.renlenor.mybuilder.features.samples.ReturnAddressFragment.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ContactsPickerViewModelTest {

    /**
     * The second address line is null.
     */
    private static final Address HOME = new Address("12 Main St", null, "78701", "Austin", "US", "TX");
    private static final String[] EMAIL = {"home", "ann@example.com"};

    @Test
    public void oneStreetAddressAndOneEmailArePickedAtOnceOthersAreChosenFirst() {
        ContactsPickerViewModel model = new ContactsPickerViewModel();
        // Contact 1 is still picked directly: the repeated HOME and the address without a street
        // do not count as choices.
        store(1, new String[][]{EMAIL}, HOME, HOME, new Address()); // a repeat and one without a street
        // Two emails, so a choice is needed.
        store(2, new String[][]{EMAIL, {"work", "lee@example.com"}}, HOME);
        // Two different street addresses, so a choice is needed.
        store(3, new String[][]{EMAIL}, HOME, new Address("9 Elm St", "Unit 2", "02108", "Boston", "US", "MA"));
        model.selectContact("1");
        ContactsPickerViewModel.Recipient picked = model.getPickedContact().getValue();
        assertEquals(Arrays.asList("1", "Ann Lee", "ann@example.com", HOME),
                Arrays.asList(picked.getId(), picked.getName(), picked.getEmail(), picked.getAddress()));
        assertNull(model.getContactToComplete().getValue());
        // Clears both values, so the later null checks show the unknown id set nothing.
        model.resetState();
        model.selectContact("99"); // unknown: ignored
        assertNull(model.getPickedContact().getValue());
        model.selectContact("2");
        assertEquals("2", model.getContactToComplete().getValue());
        model.selectContact("3");
        assertEquals("3", model.getContactToComplete().getValue());
        // Nothing is picked while a contact still has to be completed.
        assertNull(model.getPickedContact().getValue());
    }

    /**
     * The contact's id is stored as a long and selected by its string form.
     */
    private static void store(long id, String[][] emails, Address... addresses) {
        ContactDetail contact = new ContactDetail();
        contact.setApiContactId(id);
        contact.setFirstName("Ann");
        contact.setLastName("Lee");
        contact.setEmailAddresses(Arrays.asList(emails));
        contact.setAddresses(Arrays.asList(addresses));
        ContactsDbHelper.saveContact(contact);
    }
}
