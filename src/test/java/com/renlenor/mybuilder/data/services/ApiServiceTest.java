/*
 * Uses MockWebServer to check that the login check and JWT renewal calls of ApiService post the
 * username and password as a form body. The check also makes sure the password stays out of the
 * request path.
 */
package com.renlenor.mybuilder.data.services;

import com.renlenor.mybuilder.App;
import com.renlenor.mybuilder.data.managers.AppConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    private final MockWebServer web = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        web.shutdown();
    }

    @Test
    public void passwordsTravelInThePostedFormNotInTheUrl() throws Exception {
        // Queues one empty JSON response per call, since the server answers requests in order.
        for (int i = 0; i < 3; i++) web.enqueue(new MockResponse().setBody("{}"));
        AppConfigManager.setApiUrl(web.url("/").toString());
        ApiService api = App.getApiManager().getApiService();
        // The observable calls block on their first item and the Call is executed, so each request
        // has reached the server before takeRequest reads it.
        api.getLoginDetails("jdoe", "pw-1").blockingFirst();
        api.getLoginDetails("jdoe", "pw-2", null, null).blockingFirst();
        api.renewJwt("jdoe", "pw-3", "jwt-1").execute();
        for (String expected : new String[]{"POST /v9/users/check_login_details.json?source=android username=jdoe&password=pw-1",
                "POST /v9/users/check_login_details.json?source=android username=jdoe&password=pw-2",
                "POST /v9/jwt/renew.json?jwt=jwt-1 username=jdoe&password=pw-3"}) {
            RecordedRequest request = web.takeRequest();
            // The path carries only the query; the body holds username and password.
            assertEquals(expected, request.getMethod() + " " + request.getPath() + " " + request.getBody().readUtf8());
        }
    }
}
