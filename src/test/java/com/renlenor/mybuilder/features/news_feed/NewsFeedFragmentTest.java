/*
 * Drives the news feed inside the splash activity against the local API server: page loading and
 * refresh, the reminders and social tabs, the saved type filter, each row's click target, a view
 * rebuilt after detach and attach, and a failed load. open() builds the activity and fills the
 * shared fields; every other helper reads from them, so open() must run first in each test.
 * Loading is asynchronous, so each step that triggers a load is followed by settle(), which polls
 * until the loading indicator is hidden. Rows are bound by hand through the adapter, so rows
 * outside the visible area can be read and clicked as well.
 */
package com.renlenor.mybuilder.features.news_feed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.renlenor.mybuilder.LocalServers;
import com.renlenor.mybuilder.R;
import com.renlenor.mybuilder.data.managers.AppConfigManager;
import com.renlenor.mybuilder.features.app_launch.SplashScreenActivity;
import com.renlenor.mybuilder.features.asset_detail.AssetDetailActivity;
import com.renlenor.mybuilder.features.contacts.ContactDetailActivity;
import com.renlenor.mybuilder.features.news_feed.data.Message;
import com.renlenor.mybuilder.features.news_feed.data.MessageItem;
import com.renlenor.mybuilder.features.samples.SendSampleActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news feed as the launcher shows it, against the API replacement (24 messages, 20 a page). */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedFragmentTest {

    private ApiServer server;
    /**
     * The controller is kept so that a test can pause and resume the activity to make it reload.
     */
    private ActivityController<SplashScreenActivity> controller;
    private SplashScreenActivity activity;
    private NewsFeedFragment fragment;
    /**
     * Replaced whenever the fragment's view is rebuilt, since the old RecyclerView goes away with
     * the old view.
     */
    private RecyclerView feed;

    @Before
    public void setUp() throws Exception {
        server = LocalServers.start();
        Robolectric.setupContentProvider(PicassoProvider.class); // gives Picasso its context, as on a device
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadsTheFirstPageTheNextOnScrollingAndPageOneOnPullToRefresh() {
        open();
        assertEquals(20, count());
        // Scrolling to index 19, the last item of the first page, loads the second page: 20 plus
        // the remaining 4 gives 24.
        feed.scrollToPosition(19);
        settle();
        assertEquals(24, count());
        // A refresh reloads page one only, so the count drops back to 20.
        fragment.onRefresh();
        settle();
        assertEquals(20, count());
    }

    @Test
    public void remindersTabShowsOnlyRemindersElseItsEmptyState() {
        open();
        selectTab(NewsFeedFragment.POSITION_REMINDERS_TAB);
        assertEquals(7, count());
        for (int i = 0; i < 7; i++) assertTrue(text(row(i), R.id.news_item_title).startsWith("Reminder:"));

        fragment.getContext().getSharedPreferences("news_feed_filter", 0).edit()
                .putStringSet("hidden_types", java.util.Set.of("contact", "notification")).apply();
        // Switching away and back makes the tab read the saved filter again.
        selectTab(NewsFeedFragment.POSITION_ALL_TAB);
        selectTab(NewsFeedFragment.POSITION_REMINDERS_TAB);
        assertEquals(0, count());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.news_feed_empty).getVisibility());
        assertEquals(activity.getString(R.string.no_reminders), text(activity.getWindow().getDecorView(), R.id.empty_title));
    }

    @Test
    public void socialTabListsTheInstagramPosts() {
        open();
        selectTab(NewsFeedFragment.POSITION_SOCIAL_TAB);
        assertEquals(3, count());
        View post = row(0);
        assertEquals("New season, new routine. #haircare", text(post, R.id.social_text));
        post.performClick();
        // Clicking a post opens its link as the data of the started intent.
        assertEquals("https://www.instagram.com/p/Cx1AaBbCc01/?taken-by=renlenor", next().getDataString());
    }

    @Test
    public void filterMenuOpensFilterFeedWhoseSavedChoiceNarrowsTheAllTab() {
        open();
        ((Toolbar) activity.findViewById(R.id.news_feed_toolbar)).getMenu().performIdentifierAction(R.id.action_filter_done, 0);
        Intent intent = next();
        assertEquals(FilterFeedActivity.class.getName(), intent.getComponent().getClassName());
        LinearLayout types = Robolectric.buildActivity(FilterFeedActivity.class, intent).setup().get().findViewById(R.id.filter_types);
        ((CheckBox) types.getChildAt(0)).setChecked(false); // interactions
        // Pausing and resuming makes the feed load again with the filter that was just saved.
        controller.pause().resume();
        assertEquals(16, count());
    }

    @Test
    public void eachItemActionOpensItsScreenWithTheItemsData() {
        open();
        row(0).performClick();
        Intent sample = next();
        assertEquals(SendSampleActivity.class.getName(), sample.getComponent().getClassName());
        // The sample screen gets the asset from the message and the contact id it came from.
        assertEquals("myship_asset_6 2003", sample.getStringExtra("sample_extra") + " " + sample.getStringExtra("detail_contact_id"));

        row(2).performClick();
        Intent interactions = next();
        // The interactions screen receives the whole message as a parcelable extra, here with id
        // 302.
        assertEquals("302", ((Message) interactions.getParcelableExtra("extra::message")).getId());
        assertEquals("Opened the website action", open(InteractionListActivity.class, interactions, R.id.interaction_title));
        row(3).performClick();
        assertEquals("Product tour", open(AssetDetailActivity.class, next(), R.id.asset_title));
        row(4).performClick();
        assertEquals("frank.ortiz@example.com", open(ContactDetailActivity.class, next(), R.id.list_item_contact_value));
        row(5).performClick();
        assertEquals("Rutina de la mañana", open(AssetDetailActivity.class, next(), R.id.asset_title));
    }

    @Test
    public void contactActionWithoutTriggerOrDetailIdOpensWhatItCan() {
        open();
        // A contact message with a detail id but no trigger still opens the contact screen.
        fragment.onItemClicked(new MessageItem(new Message(null, "contact", null, null, "2004", null, false)), null, 123);
        assertEquals(ContactDetailActivity.class.getName(), next().getComponent().getClassName());
        // With a trigger but no detail id, trigger request_sample_6 becomes sample extra
        // myship_asset_6, and the contact id stays null.
        fragment.onItemClicked(new MessageItem(new Message(null, "contact", null, null, null, "request_sample_6", false)), null, 123);
        Intent sample = next();
        assertEquals("myship_asset_6 null", sample.getStringExtra("sample_extra") + " " + sample.getStringExtra("detail_contact_id"));
    }

    @Test
    public void aRecreatedViewShowsTheAllTabsFeed() {
        open();
        selectTab(NewsFeedFragment.POSITION_SOCIAL_TAB);
        // Detaching and attaching rebuilds the fragment's view; the rebuilt view starts on the all
        // tab with its first page.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        feed = activity.findViewById(R.id.news_feed_recycler_view);
        settle();
        assertEquals(NewsFeedFragment.POSITION_ALL_TAB, ((TabLayout) activity.findViewById(R.id.news_feed_tab_layout)).getSelectedTabPosition());
        assertEquals(20, count());
    }

    @Test
    public void serverErrorShowsTheError() {
        // Pointing the API at a path the server does not serve makes the load fail with 404, whose
        // message the error dialog shows.
        AppConfigManager.setApiUrl(server.url() + "/missing");
        open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("HTTP 404 Not Found", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    private void open() {
        // Setup runs the activity through create, start and resume; the feed fragment is looked up
        // in android.R.id.content.
        controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        activity = controller.get();
        fragment = (NewsFeedFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        feed = activity.findViewById(R.id.news_feed_recycler_view);
        settle();
    }

    /** Waits until the page being loaded is shown. */
    private void settle() {
        waitFor(() -> activity.findViewById(R.id.news_feed_loading).getVisibility() != View.VISIBLE);
    }

    /**
     * Tries 50 times, about 2.5 s, advancing the looper's clock by 50 ms and also parking for real
     * time; it returns quietly on timeout, so the caller's asserts report the failure.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return;
            LockSupport.parkNanos(50_000_000);
        }
    }

    private void selectTab(int position) {
        ((TabLayout) activity.findViewById(R.id.news_feed_tab_layout)).getTabAt(position).select();
        settle();
    }

    private int count() {
        return feed.getAdapter().getItemCount();
    }

    @SuppressWarnings("unchecked")
    private View row(int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = feed.getAdapter();
        // Creates and binds a fresh holder outside layout, so any position can be read and the
        // click listeners bound to it will fire.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(feed, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the screen of the intent and answers the text that its data fills in. */
    private static String open(Class<? extends Activity> screen, Intent intent, int id) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        View root = Robolectric.buildActivity(screen, intent).setup().get().getWindow().getDecorView();
        waitFor(() -> root.findViewById(id) != null && text(root, id).length() > 0);
        return text(root, id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
