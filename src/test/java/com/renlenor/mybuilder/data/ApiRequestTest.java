/*
 * Checks that buildApiEndpoint returns the stored API url when it is a full address and falls back
 * to the api_endpoint string resource otherwise.
 */
package com.renlenor.mybuilder.data;

import com.renlenor.mybuilder.App;
import com.renlenor.mybuilder.R;
import com.renlenor.mybuilder.data.managers.AppConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    @Test
    public void buildApiEndpointTakesTheStoredUrlWhenValidElseTheBundledOne() {
        App app = App.getInstance();
        AppConfigManager.setApiUrl("http://localhost:8089");
        assertEquals("http://localhost:8089", ApiRequest.buildApiEndpoint(app));
        // A missing url and one without a scheme, such as localhost:8089, both count as invalid.
        for (String url : new String[]{null, "localhost:8089"}) {
            AppConfigManager.setApiUrl(url);
            assertEquals(app.getString(R.string.api_endpoint), ApiRequest.buildApiEndpoint(app));
        }
    }
}
