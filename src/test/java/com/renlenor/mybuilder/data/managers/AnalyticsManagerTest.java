/*
 * Calls a series of AnalyticsManager methods and writes each recorded FirebaseAnalytics event as
 * its name plus its parameters sorted by key. The result is compared with one expected string.
 */
package com.renlenor.mybuilder.data.managers;

import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renlenor.mybuilder.App;
import com.renlenor.mybuilder.features.samples.data.Sample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    @Test
    public void eachCallLogsItsEventNameAndParams() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(App.getInstance());
        // The analytics instance is shared across the app, so earlier events are cleared before
        // these are read.
        analytics.events.clear();
        // The distributor id shows up only in the contacts_sync event's parameters.
        UserManager.setDistributorId("D-7");
        AnalyticsManager.INSTANCE.likeAsset(new Sample("s1", "k1", "Sample", null, false));
        // A null asset logs no event: nothing for it appears in the expected list.
        AnalyticsManager.INSTANCE.viewAsset(null);
        AnalyticsManager.INSTANCE.swipeOnListing("video");
        AnalyticsManager.INSTANCE.topSearch();
        AnalyticsManager.INSTANCE.contactsSyncAll();
        AnalyticsManager.INSTANCE.contactEdit();
        AnalyticsManager.INSTANCE.settingsClearCache();
        AnalyticsManager.INSTANCE.logVideo("v1", "Video", "60", "42");
        List<String> logged = new ArrayList<>();
        for (Pair<String, Bundle> event : analytics.events) {
            // TreeSet sorts entries such as id=s1 and title=Sample, so the comparison does not
            // depend on Bundle key order.
            TreeSet<String> params = new TreeSet<>();
            if (event.second != null) for (String key : event.second.keySet()) params.add(key + "=" + event.second.get(key));
            // An event logged without a bundle, such as top_search, is written as its bare name.
            logged.add(event.first + (event.second == null ? "" : " " + params));
        }
        assertEquals("[asset_like [id=s1, title=Sample, type=myship_asset], swipe_on_listing [value=video], top_search, "
                + "contacts_sync [distributor_id=D-7, value=contacts_sync_all], contact_details [value=edit_contact], "
                + "settings_click [value=clear_cache], "
                + "video_watched [id=v1, title=Video, total_length=60, watched_length=42]]", logged.toString());
    }
}
