/*
 * Launches the splash activity against a local API server and waits on conditions the activity
 * sets once its background loading finishes. The first test empties the server's messages so that
 * the feed opens on its empty state, then follows the tools button to the add-video screen. The
 * second test checks that the user, market and language from the server end up in UserManager,
 * AppConfigManager and the data manager, and that a contacts sync job is scheduled with a
 * sync_type extra. After a sync is marked complete, a relaunch replaces that job with one that has
 * no such extra.
 */
package com.renlenor.mybuilder.features.app_launch;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.renlenor.mybuilder.App;
import com.renlenor.mybuilder.LocalServers;
import com.renlenor.mybuilder.R;
import com.renlenor.mybuilder.data.database.ContactsJobSyncService;
import com.renlenor.mybuilder.data.managers.AppConfigManager;
import com.renlenor.mybuilder.data.managers.UserManager;
import com.renlenor.mybuilder.features.add_video.AddVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void startsOnTheFeedWithItsToolbarTabsAndEmptyStateWhoseToolsButtonAddsAVideo() throws Exception {
        ApiServer server = LocalServers.start();
        // An empty messages array makes the feed load nothing, so the empty state is what appears.
        server.db.add("messages", new JsonArray());
        SplashScreenActivity activity = Robolectric.setupActivity(SplashScreenActivity.class);
        View loading = activity.findViewById(R.id.news_feed_loading);
        // Loading happens off the main thread; the server is stopped only after the loading
        // indicator hides, so every request has been answered.
        LocalServers.await(() -> loading.getVisibility() != View.VISIBLE);
        server.stop();

        assertEquals(activity.getString(R.string.feed), ((Toolbar) activity.findViewById(R.id.news_feed_toolbar)).getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.news_feed_tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.actions), tabs.getTabAt(0).getText().toString());
        assertTrue(activity.findViewById(R.id.news_feed_empty).isShown());
        assertEquals(activity.getString(R.string.news_no_actions), ((TextView) activity.findViewById(R.id.empty_title)).getText().toString());
        activity.findViewById(R.id.media_button).performClick();
        // The tools button starts the add-video screen, read from the shadow's record of started
        // activities.
        assertEquals(AddVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storesTheUserSetsItsMarketAndLanguageAndSchedulesAFullSyncUntilOneCompletes() throws Exception {
        ApiServer server = LocalServers.start();
        // The fixture's first user is changed before launch, so the language that the activity
        // stores comes from this edit.
        server.db.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("default_language", "es");
        SplashScreenActivity activity = Robolectric.setupActivity(SplashScreenActivity.class);
        // Setting the media language is used as the sign that the user and market have both been
        // stored.
        LocalServers.await(() -> "es".equals(AppConfigManager.MEDIA_LANGUAGE_ID()));

        assertEquals("jdoe D-1001 Jane Doe", UserManager.getUsername() + " " + UserManager.getDistributorId() + " " + UserManager.getDisplayName());
        // The avatar and flag URLs are built on the server's own base URL, so they depend on where
        // it was started.
        assertEquals(server.url() + "/img/avatar_jane.png", UserManager.getAvatarHttps());
        assertTrue(UserManager.isShowSamples());
        assertTrue(UserManager.getReturnAddress().contains("\"country\":\"United States\""));
        assertEquals("1 United States " + server.url() + "/img/flag_us.png",
                AppConfigManager.MARKET_ID() + " " + AppConfigManager.MARKET_NAME() + " " + AppConfigManager.MARKET_URL());
        assertEquals("Español", AppConfigManager.MEDIA_LANGUAGE_NAME());
        assertEquals("English", App.getDataManager().getTranslation("en").getTitle()); // the market's languages are stored
        JobScheduler jobs = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The sync job is the first pending job, and it must run the contacts sync service.
        JobInfo sync = jobs.getAllPendingJobs().get(0);
        assertEquals(ContactsJobSyncService.class.getName(), sync.getService().getClassName());
        assertEquals(5, sync.getExtras().getInt("sync_type"));

        // With a sync marked complete, a second launch should reschedule the job without the
        // sync_type extra.
        UserManager.setSyncCompleted(true);
        Robolectric.setupActivity(SplashScreenActivity.class);
        // Waits until the pending job no longer has the extra, i.e. until the relaunch has
        // rescheduled it.
        LocalServers.await(() -> !jobs.getAllPendingJobs().get(0).getExtras().containsKey("sync_type"));
        server.stop();
        // Only one job is pending, so the new job replaced the first instead of being added next
        // to it.
        assertEquals(1, jobs.getAllPendingJobs().size());
        assertFalse(jobs.getAllPendingJobs().get(0).getExtras().containsKey("sync_type"));
    }
}
