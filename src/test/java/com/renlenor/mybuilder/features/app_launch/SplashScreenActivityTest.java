package com.renlenor.mybuilder.features.app_launch;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.renlenor.mybuilder.LocalServers;
import com.renlenor.mybuilder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void startsOnTheFeedWithItsToolbarTabsAndEmptyState() throws Exception {
        ApiServer server = LocalServers.start();
        server.db.add("messages", new JsonArray());
        SplashScreenActivity activity = Robolectric.setupActivity(SplashScreenActivity.class);
        View loading = activity.findViewById(R.id.news_feed_loading);
        LocalServers.await(() -> loading.getVisibility() != View.VISIBLE);
        server.stop();

        assertEquals(activity.getString(R.string.feed), ((Toolbar) activity.findViewById(R.id.news_feed_toolbar)).getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.news_feed_tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.actions), tabs.getTabAt(0).getText().toString());
        assertTrue(activity.findViewById(R.id.news_feed_empty).isShown());
        assertEquals(activity.getString(R.string.news_no_actions), ((TextView) activity.findViewById(R.id.empty_title)).getText().toString());
    }
}
