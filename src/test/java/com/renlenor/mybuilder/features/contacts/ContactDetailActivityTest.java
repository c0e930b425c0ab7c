/*
 * Opens the contact screen for one remote id through its static launcher, first with the local API
 * server running and then with it stopped, showing that the first open fetches the contact and
 * stores it in the contacts database. The rows of the email and phone lists are then built through
 * their adapters and clicked, and each started intent is reduced to its action and a "scheme:part"
 * string.
 */
package com.renlenor.mybuilder.features.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.renlenor.mybuilder.LocalServers;
import com.renlenor.mybuilder.R;
import com.renlenor.mybuilder.data.database.ContactsDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A contact opened from the feed: fetched once and stored, with mail, call and SMS. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest {

    @Test
    public void showsTheContactStoredOrFetchedAndOpensMailCallAndSms() throws Exception {
        ApiServer server = LocalServers.start();
        // This first open fetches contact 2001 from the server and stores it, as the next line
        // checks.
        ContactDetailActivity activity = open();
        assertNotNull(ContactsDbHelper.getContactById("2001"));
        server.stop(); // the stored contact is shown without the API
        // A second open with the server stopped can only show the stored contact.
        assertEquals("Alice Martin", open().<Toolbar>findViewById(R.id.toolbar).getTitle());

        ListView emails = activity.findViewById(R.id.contact_emails);
        // getView builds a row outside layout; clicking it fires the listener that the adapter
        // bound to it.
        emails.getAdapter().getView(0, null, emails).performClick();
        assertEquals("mailto:alice.martin@example.com", next(activity, Intent.ACTION_SENDTO));
        ListView phones = activity.findViewById(R.id.contact_phones);
        // The phone row has two targets: its container dials and its SMS icon sends a message, so
        // each is clicked separately.
        phones.getAdapter().getView(0, null, phones).findViewById(R.id.llPhoneContainer).performClick();
        assertEquals("tel:+1 555 010 2001", next(activity, Intent.ACTION_DIAL));
        phones.getAdapter().getView(0, null, phones).findViewById(R.id.sms_icon).performClick();
        assertEquals("smsto:+1 555 010 2001", next(activity, Intent.ACTION_SENDTO));
    }

    /**
     * Launches through the static helper so that the extras match what the feed would send.
     */
    private static ContactDetailActivity open() {
        Activity feed = Robolectric.setupActivity(Activity.class);
        ContactDetailActivity.openDetailedContactWithRemoteId(feed, "2001");
        ContactDetailActivity activity = Robolectric.buildActivity(ContactDetailActivity.class,
                shadowOf(feed).getNextStartedActivity()).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Polls up to 50 times, about 2.5 s in total, parking the test thread for real time and
        // then advancing the looper by 50 ms, until the title is filled in.
        for (int i = 0; i < 50 && toolbar.getTitle() == null; i++) {
            LockSupport.parkNanos(50_000_000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return activity;
    }

    private static String next(ContactDetailActivity activity, String action) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        // Rebuilds the data URI without its fragment, e.g. mailto plus the address gives "mailto:"
        // followed by that address.
        return intent.getData().getScheme() + ":" + intent.getData().getSchemeSpecificPart();
    }
}
