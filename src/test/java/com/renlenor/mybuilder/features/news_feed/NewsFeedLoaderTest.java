/*
 * Runs the news feed loader against a local API server that is started fresh before each test and
 * stopped after it. Every page load goes through the load helper, which subscribes on an IO thread
 * and pumps the Robolectric main looper until a value or an error arrives. The tests then check
 * the adapter's item count, the next-page counter and reset. They also cover filtering by
 * predicate and by hidden types kept in shared preferences, and the action code the adapter gives
 * each message type.
 */
package com.renlenor.mybuilder.features.news_feed;

import android.content.Context;
import android.os.Looper;

import com.renlenor.mybuilder.LocalServers;
import com.renlenor.mybuilder.features.news_feed.data.Message;
import com.renlenor.mybuilder.features.news_feed.data.MessageItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.concurrent.locks.LockSupport;

import apiserver.ApiServer;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paging, filtering and the row actions of the news feed (the replacement holds 24 messages, 7 reminders on page 1). */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedLoaderTest {

    /**
     * Robolectric's application context. The filter test writes the "news_feed_filter" preferences
     * through this same context, so the loader can pick up the hidden types.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so stopping it partway through one test (as the contact-feed
        // test does) does not affect the others.
        server = LocalServers.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pagesFollowUntilAShortOneAndResetStartsOver() {
        // A null contact id loads the whole feed; the next test passes an id to get one contact's
        // feed.
        NewsFeedLoader loader = new NewsFeedLoader(context, null);
        assertTrue(loader.isEmpty());
        load(loader, 1).assertValue(true);
        assertEquals(20, loader.getAdapter().getItemCount());
        // Page 1 came back full (20 items), so the loader expects page 2 next.
        assertEquals(2, loader.getNextPage());
        load(loader, 2);
        assertEquals(24, loader.getAdapter().getItemCount());
        assertEquals(0, loader.getNextPage()); // 4 < 20: the last page
        // reset clears the adapter and sets the counter back to page 1.
        loader.reset();
        assertTrue(loader.isEmpty());
        assertEquals(1, loader.getNextPage());
    }

    @Test
    public void aContactsFeedHoldsOnlyTheirMessagesAndAFailedPageStopsPaging() {
        NewsFeedLoader loader = new NewsFeedLoader(context, "2001");
        load(loader, 1);
        assertEquals(3, loader.getAdapter().getItemCount());
        // With the server down, the page-2 request fails. The loader must then report no next page
        // (0) and no longer be loading.
        server.stop();
        load(loader, 2).assertError(Exception.class);
        assertEquals(0, loader.getNextPage());
        assertFalse(loader.isLoading());
    }

    @Test
    public void filterKeepsThePredicatesItemsAmongTheChosenTypes() {
        NewsFeedLoader loader = new NewsFeedLoader(context, null);
        load(loader, 1);
        // The predicate alone keeps the 7 reminders out of the 20 page-1 items.
        loader.filter(MessageItem::isReminder);
        assertEquals(7, loader.getAdapter().getItemCount());
        // apply() updates the in-memory preferences at once. The argument-less filter() keeps the
        // reminder predicate and now also drops notification-type items, so the count goes from 7
        // to 4.
        context.getSharedPreferences("news_feed_filter", 0).edit().putStringSet("hidden_types", Set.of("notification")).apply();
        loader.filter();
        assertEquals(4, loader.getAdapter().getItemCount()); // the contact reminders
        // A null predicate drops only the hidden notification type: 20 minus 6 leaves 14.
        loader.filter(null);
        assertEquals(14, loader.getAdapter().getItemCount()); // all but the 6 notifications
    }

    @Test
    public void eachMessageTypeHasItsAction() {
        assertEquals(125, action("interaction"));
        assertEquals(321, action("asset"));
        assertEquals(123, action("contact"));
        assertEquals(124, action("notification"));
        // A null type gets the same code as "notification".
        assertEquals(124, action(null));
    }

    private static int action(String type) {
        // Only the type differs between calls; every other field is null or false.
        return NewsFeedAdapter.actionOf(new MessageItem(new Message("1", type, null, null, null, null, false)));
    }

    private static TestObserver<Boolean> load(FeedLoader loader, int page) {
        // The request runs on an IO thread while this thread waits and pumps the main looper.
        TestObserver<Boolean> result = loader.loadPageObservable(page).subscribeOn(Schedulers.io()).test();
        // Polls at most 100 times at 20 ms each, about 2 s, and idles the main looper each round
        // so work posted to it runs. On timeout it returns an observer with no value or error, and
        // the caller's assertion fails.
        for (int i = 0; i < 100 && result.valueCount() + result.errorCount() == 0; i++) {
            LockSupport.parkNanos(20_000_000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }
}
