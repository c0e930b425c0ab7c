/*
 * Runs ContactsJobSyncService against a local API server as user jdoe and checks what a sync
 * leaves behind. That means rows in the contacts provider, the progress notification, the sync
 * flags and timestamp kept by UserManager, and the job's finish state. The service works on other
 * threads and completes through the main looper. So tests poll with waitFor, which leaves the main
 * queue alone, to see intermediate state, and with LocalServers.await, which idles it, to let
 * completion run.
 */
package com.renlenor.mybuilder.data.database;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.os.PersistableBundle;

import com.renlenor.mybuilder.LocalServers;
import com.renlenor.mybuilder.data.managers.UserManager;
import com.renlenor.mybuilder.data.remote.ContactDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contacts sync job against the API replacement (user jdoe has six contacts, changed from 2024-05-02 to 2024-06-07). */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobSyncServiceTest {

    private ApiServer server;
    private ContactsJobSyncService service;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        server = LocalServers.start();
        UserManager.setUsername("jdoe");
        Robolectric.setupContentProvider(ContactsContentProvider.class, "renlenor.monat");
        // rows() reads the synced contacts back through the provider, so it is registered in
        // setUp.
        service = Robolectric.buildService(ContactsJobSyncService.class).create().get();
        notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        server.stop();
        ContactsDbHelper.getDatabase().close();
    }

    @Test
    public void aFullSyncStoresEveryContactWithItsProgressShown() {
        // A last sync date later than every change would leave nothing for an incremental sync;
        // sync_type 5 still stores all six contacts, so it ignores this date.
        UserManager.setLastContactsSync("2030-01-01 00:00:00");
        // Returning true from onStartJob tells JobScheduler the work goes on elsewhere, so the
        // sync is not yet completed here.
        assertTrue("still running", service.onStartJob(job(5)));
        assertFalse(UserManager.isSyncCompleted());
        assertTrue(notification().extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));

        // Polling without idling the main looper sees progress at 100 before the completion step
        // runs. That step, which needs the main looper, then resets progress to 0 and removes the
        // notification.
        waitFor(() -> UserManager.getSyncProgress() == 100);
        assertEquals(100, notification().extras.getInt(Notification.EXTRA_PROGRESS));
        LocalServers.await(UserManager::isSyncCompleted);
        assertTrue(UserManager.isSyncCompleted());
        assertEquals(0, UserManager.getSyncProgress());
        assertNull(notification());
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        assertEquals(6, rows());
        ContactDetail bob = ContactsDbHelper.getContactById("2002");
        // get(1) is the second entry; in each email entry, index 1 holds the address.
        assertEquals("bchen@work.example.com", bob.getEmailAddresses().get(1)[1]);
        assertEquals("Unit 2", bob.getAddresses().get(1).getSecondary());
    }

    @Test
    public void anIncrementalSyncFetchesWhatChangedSinceTheLastSyncAndRecordsItsStartInUtc() {
        TimeZone zone = TimeZone.getDefault();
        // A default zone far from UTC makes a local-time stamp differ from a UTC one by twelve
        // hours or more, so the range check below can tell them apart.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
        try {
            UserManager.setLastContactsSync("2024-06-02 00:00:00");
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Both stamps use the fixed yyyy-MM-dd HH:mm:ss layout, so string comparison orders
            // them by time. The one-second margins on each side allow for truncation to whole
            // seconds.
            String before = utc.format(new Date(System.currentTimeMillis() - 1000));
            service.onStartJob(job(null));
            waitFor(() -> !"2024-06-02 00:00:00".equals(UserManager.getLastContactsSync()));
            // Only the three contacts changed after 2024-06-02 are fetched.
            assertEquals(3, rows());
            String recorded = UserManager.getLastContactsSync();
            assertTrue(recorded, recorded.compareTo(before) >= 0
                    && recorded.compareTo(utc.format(new Date(System.currentTimeMillis() + 1000))) <= 0);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void stoppingTheJobDropsTheSyncAndItsNotification() throws InterruptedException {
        service.onStartJob(job(5));
        // The job is stopped straight after starting, and the notification goes at once. Even
        // after half a second plus an idle of the main looper, the sync has neither completed nor
        // recorded a last sync time.
        service.onStopJob(job(5));
        assertNull(notification());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserManager.isSyncCompleted());
        assertNull(UserManager.getLastContactsSync());
    }

    private static JobParameters job(Integer syncType) {
        PersistableBundle extras = new PersistableBundle();
        if (syncType != null) extras.putInt("sync_type", syncType);
        // Only the job id and extras are set. sync_type is left out entirely when null, which the
        // incremental test relies on.
        return new JobParameters(null, null, 1, extras, null, null, 0, false, false, false, null, null, null);
    }

    private Notification notification() {
        // Returns the first posted notification, or null once the service has cancelled it.
        return notifications.getAllNotifications().isEmpty() ? null : notifications.getAllNotifications().get(0);
    }

    private static int rows() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(ContactsContentProvider.PEOPLE_CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** Waits up to 5 s for the background sync, without running the main thread's queue. */
    private static void waitFor(BooleanSupplier done) {
        // Makes 100 polls of 50 ms and returns silently on timeout, leaving failure to the
        // caller's assertions.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
