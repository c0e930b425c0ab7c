/*
 * Checks that InstagramNetwork reads posts out of a profile page. The page comes either from the
 * local API server, through the configured Instagram URL, or from a MockWebServer that the URL is
 * pointed at with setInstagramUrl. Each failing source must give an empty list rather than throw:
 * no page, a 404, a page without shared data, truncated JSON, or a ProfilePage of the wrong shape.
 */
package com.renlenor.mybuilder.features.news_feed.networks;

import com.renlenor.mybuilder.LocalServers;
import com.renlenor.mybuilder.data.managers.AppConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import apiserver.ApiServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Reading the posts out of an Instagram profile page. */
@RunWith(RobolectricTestRunner.class)
public class InstagramNetworkTest {

    /**
     * Queued responses are served in order, one per request. The server is shut down after each
     * test.
     */
    private final MockWebServer web = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        web.shutdown();
    }

    @Test
    public void readsTheProfilesPostsWithCaptionsAlsoAfterOtherScripts() throws Exception {
        // Only this test needs the API server, and it stops the server once the raw page has been
        // fetched.
        ApiServer server = LocalServers.start();
        // Asks for page 1 with up to 20 items.
        List<SocialFeedItem> posts = network().loadPage(1, 20);
        assertEquals(3, posts.size()); // the seed's third post has no caption
        assertEquals("https://www.instagram.com/p/Cx1AaBbCc01/?taken-by=renlenor", posts.get(0).getLink());
        // The post's time in epoch milliseconds.
        assertEquals(1719828000000L, posts.get(0).getTimeMillis());

        // Fetches the raw profile page so it can be served again from the mock server with another
        // script tag placed first. The parser must still find the shared data after that earlier
        // script.
        String page = new OkHttpClient().newCall(new Request.Builder().url(AppConfigManager.INSTAGRAM_URL()).build())
                .execute().body().string();
        server.stop();
        assertEquals(3, serve("<script>start();</script>" + page).size());
    }

    @Test
    public void aBadPageGivesNoPosts() throws Exception {
        assertTrue(network().loadPage(1, 20).isEmpty()); // no page set up
        web.enqueue(new MockResponse().setResponseCode(404));
        // The response is queued first, then the URL is pointed at the mock server so loadPage's
        // request takes it.
        AppConfigManager.setInstagramUrl(web.url("/renlenor/").toString());
        assertTrue(network().loadPage(1, 20).isEmpty());
        assertTrue(serve("<html>no shared data</html>").isEmpty());
        String data = "<script type=\"text/javascript\">window._sharedData = ";
        // Truncated JSON that cannot be parsed.
        assertTrue(serve(data + "{\"entry_data\": [;</script>").isEmpty());
        // Parses, but ProfilePage is an empty array.
        assertTrue(serve(data + "{\"entry_data\": {\"ProfilePage\": []}};</script>").isEmpty());
    }

    /**
     * Queues one response per call and points the URL at it, so each call serves exactly one page.
     */
    private List<SocialFeedItem> serve(String page) throws Exception {
        web.enqueue(new MockResponse().setBody(page));
        AppConfigManager.setInstagramUrl(web.url("/renlenor/").toString());
        return network().loadPage(1, 20);
    }

    private static InstagramNetwork network() {
        return new InstagramNetwork(RuntimeEnvironment.getApplication(), new OkHttpClient());
    }
}
